package net.evrora.list;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import java.util.concurrent.ExecutionException;

/**
 * Sends the cancel-pair request for the stored pairUser and pairCode.
 */
class CancelPairListener implements View.OnClickListener {
    final MainActivity activity;
    final Dialog dialog;

    CancelPairListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            // Requires connectFuture to be set; only interruption and execution failures are
            // caught here.
            if (activity.connectFuture.isDone()) {
                // If either value is null, nothing is sent, no toast shows and the dialog stays
                // open.
                if (activity.pairUser != null && activity.pairCode != null) {
                    activity.hubProxy.invoke(activity.hnv1248(), activity.pairUser, activity.pairCode).get();
                    Toast.makeText(activity.context, "Gửi yêu cầu thành công...", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            } else {
                Toast.makeText(activity.context, "Không tìm thấy máy chủ, vui lòng thử lại sau...", Toast.LENGTH_SHORT).show();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }
}
