/*
 * Click handler that keeps the activity only for its context field: a click dismisses the dialog
 * it was given, then shows a short toast with fixed text.
 */
package net.evrora.list;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

/**
 * Closes the pairing dialog and shows a toast; the activity stays.
 */
class ClosePairListener implements View.OnClickListener {
    final MainActivity activity;
    final Dialog dialog;

    ClosePairListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Toast.makeText(activity.context, "Thoát...", Toast.LENGTH_SHORT).show();
    }
}
