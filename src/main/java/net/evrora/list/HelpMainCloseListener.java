/*
 * Closes the main help dialog, which shows the page from h1016(), when its close image is clicked;
 * nothing else happens.
 */
package net.evrora.list;

import android.app.Dialog;
import android.view.View;

class HelpMainCloseListener implements View.OnClickListener {
    final MainActivity activity;
    final Dialog dialog;

    HelpMainCloseListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
