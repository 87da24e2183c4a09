/*
 * Sends a pairing request when the pairing dialog's activate button is clicked. The request
 * carries a device identifier, the typed code and the device model. The identifier is hnv1249(),
 * then the CRC-32 of the Android ID formatted by strfm(), then Build.SERIAL. The code must be
 * exactly six digits before the hub method named by hnv1231() is invoked. A successful call
 * records the request in the "DevicePair" preferences and closes the dialog. KeyPairListener runs
 * the same steps when enter is pressed in the code field.
 */
package net.evrora.list;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.github.signalr4j.client.Action;
import com.github.signalr4j.client.ErrorCallback;

class ActivatePairListener implements View.OnClickListener {
    final MainActivity activity;
    final EditText editT;
    final Dialog dialog;

    ActivatePairListener(MainActivity activity, EditText editT, Dialog dialog) {
        this.activity = activity;
        this.editT = editT;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // This is built the same way as the device id in MainActivity.collectDeviceInfo and
        // collectDeviceInfoLite, so all three produce one value for a given device.
        String res = MainActivity.hnv1249() + String.format(MainActivity.strfm(), MainActivity.crcOf(Settings.Secure.getString(activity.context.getContentResolver(), Settings.Secure.ANDROID_ID))) + Build.SERIAL;
        String typ = Build.MODEL;
        // Both tests are needed. The pattern admits only the digits 0 to 9, and it also rejects an
        // empty field. The length test pins the count. So "004821" is sent, while "4821" or
        // "48a21" fall to the toast in the else branch.
        if (editT.getText().toString().matches("[0-9]+") && editT.getText().length() == 6) {
            // Returns at once; the result is shown on the UI thread when the hub call completes. On
            // failure the stack trace is printed, a toast shows and the dialog stays open.
            activity.hubProxy.invoke(activity.hnv1231(), res, editT.getText().toString(), typ).done(new Action<Void>() {
                @Override
                public void run(Void obj) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity.context, activity.sendsuccess(), Toast.LENGTH_SHORT).show();

                            SharedPreferences prefs = activity.context.getSharedPreferences("DevicePair", 0);
                            SharedPreferences.Editor editor1;
                            editor1 = prefs.edit();
                            // The flag is stored as the string "true", not as a boolean, so code
                            // reading "DevicePair" has to use getString for "Request".
                            editor1.putString("Request", "true");
                            // commit() writes synchronously before dismiss() runs, so the flag is
                            // on disk by the time the dialog closes.
                            editor1.commit();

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
        } else {
            // Any input that is not six digits lands here; no hub call is made and the dialog
            // stays open.
            Toast.makeText(activity.context, activity.onlyacceptnumber(), Toast.LENGTH_SHORT).show();
        }
    }
}
