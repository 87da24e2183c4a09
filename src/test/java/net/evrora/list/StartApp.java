/*
 * Launches the app without starting any server, so it relies on a portal already listening at
 * PORTAL, and prints the first screen: the layout, the loaded URL, whether refresh shows, the
 * paired text, the last toast and the toolbar's menu entries. It asserts nothing beyond what
 * launch and waitFor check.
 */
package net.evrora.list;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app against the stand-in portal that the README's command runs, and prints what its
 * first screen shows. Not part of the suite: run it by name (mvn test -Dtest=StartApp).
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        MainActivity activity = launch();
        WebView webView = activity.findViewById(R.id.webViewLoad);
        // The offline layout has no webViewLoad, so a null here identifies it.
        if (webView == null) {
            System.out.println("Layout: testconnect");
            return;
        }
        System.out.println("Layout: activity_main");
        System.out.println("WebView: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("Refresh button shown: " + (activity.findViewById(R.id.buttonrfform).getVisibility() == View.VISIBLE));
        System.out.println("Paired with: " + ((TextView) activity.findViewById(R.id.txtispairvv)).getText());
        if (activity.connectFuture != null) {
            // The hub joins on a worker thread; its toast follows.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        }
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar menu is filled later, so it is awaited before listing.
        waitFor(() -> toolbar.getMenu().size() > 0);
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            MenuItem item = toolbar.getMenu().getItem(i);
            System.out.println("Menu: " + activity.getResources().getResourceEntryName(item.getItemId()) + " (" + item.getTitle() + ")");
        }
    }
}
