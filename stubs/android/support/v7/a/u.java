/*
 * Stand-in for the support library's activity base class under the name the app's shrunk build
 * gives it (no registry serves that name). Only the member the app calls.
 */
package android.support.v7.a;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class u extends Activity {

    /**
     * Makes the layout's toolbar this activity's action bar, so the options menu shows on it.
     */
    public void setupToolbar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
