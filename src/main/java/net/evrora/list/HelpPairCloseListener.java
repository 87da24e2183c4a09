/*
 * Closes the pairing help dialog, which shows the page from h1014(), when its close image is
 * clicked; nothing else happens.
 */
package net.evrora.list;

import android.app.Dialog;
import android.view.View;

class HelpPairCloseListener implements View.OnClickListener {
    final MainActivity activity;
    final Dialog dialog;

    HelpPairCloseListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
