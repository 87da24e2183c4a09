/*
 * Closes the cancel-pair dialog from its back image without sending any request, then shows a
 * short exit toast.
 */
package net.evrora.list;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

class BackHomeListener implements View.OnClickListener {
    final MainActivity activity;
    final Dialog dialog;

    BackHomeListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Toast.makeText(activity.context, "Thoát...", Toast.LENGTH_SHORT).show();
    }
}
