package net.evrora.list;

import android.os.AsyncTask;
import android.widget.Toast;

/**
 * The background step does nothing. onPostExecute shows a fixed toast, then finishes the activity
 * and starts it again with its original intent.
 */
class CancelResultTask extends AsyncTask<String, Void, String> {
    final CancelSubscriptionHandler cancelHandler;

    CancelResultTask(CancelSubscriptionHandler cancelHandler) {
        this.cancelHandler = cancelHandler;
    }

    protected String computeResult(String... params) {
        return "";
    }

    protected void showCancelResult(String result) {
        Toast.makeText(cancelHandler.pairingTask.activity.context,"Hủy ghép đôi thành công, đang kết nối lại...!", Toast.LENGTH_SHORT).show();
        cancelHandler.pairingTask.activity.finish();
        cancelHandler.pairingTask.activity.startActivity(cancelHandler.pairingTask.activity.getIntent());
    }

    @Override
    protected String doInBackground(String[] params) {
        return computeResult(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showCancelResult(result);
    }


}
