/*
 * Closes the player settings help dialog, which shows the page from h1013(), when its close image
 * is clicked; nothing else happens.
 */
package net.evrora.list;

import android.app.Dialog;
import android.view.View;

class HelpSettingCloseListener implements View.OnClickListener {
    final MainActivity activity;
    final Dialog dialog;

    HelpSettingCloseListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
