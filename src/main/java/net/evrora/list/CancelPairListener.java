/*
 * Sends the unpair request from the cancel-pair dialog. Once the hub connection future has
 * finished, it invokes the hub method named by hnv1248() with the activity's pairUser and
 * pairCode. It then shows a success toast and dismisses the dialog on the UI thread. If the
 * connection has not finished, only a server-not-found toast appears. The dialog stays open
 * whenever the call fails.
 */
package net.evrora.list;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.github.signalr4j.client.Action;
import com.github.signalr4j.client.ErrorCallback;

class CancelPairListener implements View.OnClickListener {
    final MainActivity activity;
    final Dialog dialog;

    CancelPairListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Requires connectFuture to be set.
        if (activity.connectFuture.isDone()) {
            // If either value is null, the click does nothing at all: no hub call, no toast, and
            // the dialog stays open.
            if (activity.pairUser != null && activity.pairCode != null) {
                // Returns at once; the toast and the dismissal follow on the UI thread when the hub
                // call completes. A failed call prints its stack trace and shows a toast.
                activity.hubProxy.invoke(activity.hnv1248(), activity.pairUser, activity.pairCode).done(new Action<Void>() {
                    @Override
                    public void run(Void obj) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity.context, "Gửi yêu cầu thành công...", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });
                    }
                }).onError(new ErrorCallback() {
                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity.context, "Không tìm thấy máy chủ, vui lòng thử lại sau...", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        } else {
            // isDone() is false while the connection attempt is still running, so a click made
            // before it finishes lands here instead of waiting for it.
            Toast.makeText(activity.context, "Không tìm thấy máy chủ, vui lòng thử lại sau...", Toast.LENGTH_SHORT).show();
        }
    }
}
