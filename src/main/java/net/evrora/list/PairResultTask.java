package net.evrora.list;

import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Does no work in the background; it exists so the message is shown from onPostExecute.
 */
class PairResultTask extends AsyncTask<String, Void, String> {
    final PairSubscriptionHandler handler;
    final String message;
    final String status;

    PairResultTask(PairSubscriptionHandler handler, String status, String message) {
        this.handler = handler;
        this.status = status;
        this.message = message;
    }

    protected String computeResult(String... params) {
        return "";
    }

    /**
     * A status equal to hnv1227() shows the message, then restarts the activity with its own
     * intent. Any other status only shows the message. The status must not be null.
     */
    protected void showResult(String result) {
        if (status.equals(handler.pairingTask.activity.hnv1227())) {
            Toast.makeText(handler.pairingTask.activity.context,message, Toast.LENGTH_SHORT).show();
            handler.pairingTask.activity.finish();
            handler.pairingTask.activity.startActivity(handler.pairingTask.activity.getIntent());
        } else {
            Toast.makeText(handler.pairingTask.activity.context,message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected String doInBackground(String[] params) {
        return computeResult(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }


}
