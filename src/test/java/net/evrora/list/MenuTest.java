/*
 * Checks the toolbar menu's dialogs and smaller behaviours of a connected, unpaired launch: help
 * pages and their close images, the about dialog, leaving on a second back press, links kept in
 * the main WebView, and update notices written to the log.
 */
package net.evrora.list;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTestBase {
    MainActivity activity;

    @Before
    public void start() throws Exception {
        startPortal();
        activity = launch();
    }

    @Test
    public void helpItemsOpenTheirPagesAndClose() {
        // menu item, the dialog's WebView, its close image, the page it loads
        Object[][] helps = {
                {R.id.helpmain, R.id.wvAboutPlayer, R.id.buttonHelpMain, "/h1016"},
                {R.id.helpfunction, R.id.wvAboutHelpFunction, R.id.buttonHelpFunction, "/h1015"},
                {R.id.helppair, R.id.wvAboutPair, R.id.buttonHelpPair, "/h1014"},
                {R.id.help_open_settingplayer, R.id.wvAboutPlayerSetting, R.id.buttonHelpSettingPlayer, "/h1013"}};
        for (Object[] help : helps) {
            // The table cells are boxed Integers, so each is cast back to int for the view
            // lookups.
            shadowOf(activity).clickMenuItem((int) help[0]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Each help dialog loads its page from the portal, whose default route answers with a
            // plain HTML page.
            assertEquals(PORTAL + help[3], shadowOf((WebView) dialog.findViewById((int) help[1])).getLastLoadedUrl());
            dialog.findViewById((int) help[2]).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void aboutShowsTheVersionAndCloses() {
        shadowOf(activity).clickMenuItem(R.id.about);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Phiên bản:1.0", ((TextView) dialog.findViewById(R.id.txtaboutvs)).getText().toString());
        assertEquals("Website: http://music-portal.example", ((TextView) dialog.findViewById(R.id.txtaboutws)).getText().toString());
        assertEquals("", ((TextView) dialog.findViewById(R.id.txtaboutfb)).getText().toString());
        dialog.findViewById(R.id.buttonAppInfo).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backTwiceLeaves() {
        // The first back press only shows a toast; the second, with no time passing, finishes the
        // activity.
        activity.onBackPressed();
        assertEquals("bkout", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksLoadInTheSameWebView() {
        WebView webView = activity.findViewById(R.id.webViewLoad);
        String link = PORTAL + "/h1016";
        // true tells the WebView the app handled the link; the check below shows it was loaded in
        // this same WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void updateNoticesAreLogged() {
        activity.update(null, "autoupdate_got_update");
        activity.update(null, "autoupdate_have_update");
        List<String> logged = ShadowLog.getLogsForTag("AutoUpdateApkActivity").stream().map(log -> log.msg).collect(Collectors.toList());
        // Both notices go to the same tag, in the order the calls came.
        assertEquals(List.of("Have just received update!", "There's an update available!"), logged);
    }
}
