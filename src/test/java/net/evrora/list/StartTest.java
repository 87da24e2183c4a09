/*
 * Covers the three ways the first screen comes up: offline gives the testconnect layout, whose
 * button restarts; a good device query loads /linkab and joins the hub; a refused or unreadable
 * query loads /linkab without a hub.
 */
package net.evrora.list;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void offlineShowsTestconnectWhoseButtonRestarts() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectionChecker.check gets null info and answers false.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity activity = launch();

        assertNull(activity.findViewById(R.id.webViewLoad));
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The reconnect button is found by position, as the second child of the layout's root, so
        // reordering that layout breaks this test.
        Button reconnect = (Button) screen.getChildAt(1);
        reconnect.performClick();
        MainActivity again = restarted(activity);
        // Still offline, so the restarted activity shows testconnect again.
        assertNull(again.findViewById(R.id.webViewLoad));
    }

    @Test
    public void onlineNotPairedLoadsFirstPageAndJoinsHub() throws Exception {
        startPortal();
        MainActivity activity = launch();

        WebView webView = activity.findViewById(R.id.webViewLoad);
        assertEquals(PORTAL + "/linkab", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonrfform).getVisibility());
        assertEquals("cnss", ShadowToast.getTextOfLatestToast());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getMenu().size() > 0);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_settings));
        // The app's hub connection registered under deviceId(), so exactly one connection gets the
        // push.
        assertEquals(1, post("/push", "device=" + deviceId() + "&msg=m").getInt("sent"));
    }

    @Test
    public void replyNotOkLoadsFirstPageWithoutHub() throws Exception {
        String[] reply = {"{\"hnv1223\":\"hnv1222\"}"};
        List<String> requests = startOwnServer(reply);
        for (String text : new String[] {reply[0], "not JSON"}) {
            reply[0] = text;
            // Cleared per launch so the comparison below sees only that launch's requests: a
            // single device query and no /signalr request.
            requests.clear();
            MainActivity activity = launch();

            WebView webView = activity.findViewById(R.id.webViewLoad);
            assertEquals(PORTAL + "/linkab", shadowOf(webView).getLastLoadedUrl());
            assertNull(activity.connectFuture);
            assertEquals(List.of("/lnkc?dvid=" + deviceId() + "&dvnm=robolectric&appver=1.0"), requests);
        }
        // Only the last launch's toast is checked, the one after the unreadable reply.
        assertEquals("Không tìm thấy máy chủ, không thể ghép đôi...", ShadowToast.getTextOfLatestToast());
    }
}
