/*
 * Lets the enter key in the pairing dialog's code field send the pairing request without a tap on
 * the activate button. The request matches ActivatePairListener's. It carries a device identifier
 * built from hnv1249(), the CRC-32 of the Android ID formatted by strfm() and Build.SERIAL, plus
 * the six-digit code and Build.MODEL. It goes to the hub method named by hnv1231(). A successful
 * call stores "Request" as "true" in the "DevicePair" preferences and dismisses the dialog.
 */
package net.evrora.list;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.github.signalr4j.client.Action;
import com.github.signalr4j.client.ErrorCallback;

/**
 * MainActivity attaches this to the same EditText and Dialog that it gives to the
 * ActivatePairListener on the activate button. Either path therefore reads the same code and
 * closes the same dialog.
 */
class KeyPairListener implements View.OnKeyListener {

    final MainActivity activity;
    final EditText editT;
    final Dialog dialog;

    KeyPairListener(MainActivity activity, EditText editT, Dialog dialog) {
        this.activity = activity;
        this.editT = editT;
        this.dialog = dialog;
    }

    /**
     * Each press of enter also brings an ACTION_UP event. Acting only on ACTION_DOWN sends one
     * request per press instead of two, and the up event falls through to return false.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // If the event is a key-down event on the "enter" button
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            // Perform action on key press
            String res = MainActivity.hnv1249() + String.format(MainActivity.strfm(), MainActivity.crcOf(Settings.Secure.getString(activity.context.getContentResolver(), Settings.Secure.ANDROID_ID))) + Build.SERIAL;
            String typ = Build.MODEL;
            // This is the same six-digit rule as the activate button. "004821" is sent, while
            // "4821" or "48 21" get the only-numbers toast and no hub call.
            if (editT.getText().toString().matches("[0-9]+") && editT.getText().length() == 6) {
                // Returns at once; the result is shown on the UI thread when the hub call
                // completes. On failure a toast shows, the dialog stays open and nothing is stored.
                activity.hubProxy.invoke(activity.hnv1231(), res, editT.getText().toString(), typ).done(new Action<Void>() {
                    @Override
                    public void run(Void obj) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity.context, activity.sendsuccess(), Toast.LENGTH_SHORT).show();

                                // Mode 0 is MODE_PRIVATE. The file name and key match
                                // ActivatePairListener's, so both paths set the same flag.
                                SharedPreferences prefs = activity.context.getSharedPreferences("DevicePair", 0);
                                SharedPreferences.Editor editor1;
                                editor1 = prefs.edit();
                                editor1.putString("Request", "true");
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
                Toast.makeText(activity.context, activity.onlyacceptnumber(), Toast.LENGTH_SHORT).show();
            }
            // Enter is consumed even when the code is rejected, so the EditText gets no default
            // handling of that key.
            return true;
        }
        // Every other key, and every ACTION_UP, goes on to the EditText, so typing digits works
        // normally.
        return false;
    }
}
