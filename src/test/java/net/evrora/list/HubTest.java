/*
 * Exercises the hub from the device side against the Portal: pairing and unpairing through the
 * menu dialogs, the check on the six-digit code, a hub that never finishes negotiating, pushed
 * messages turned into a notification, and the connection closing when the activity is destroyed.
 * Hub calls are held at /signalr/send, so a test can see that a dialog stays open until the call
 * returns before releasing it. Results show up as toasts, saved preferences and the page the
 * restarted activity loads.
 */
package net.evrora.list;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HubTest extends AppTestBase {

    @Test
    public void pairingThenCancellingRestartsIntoEachScreen() throws Exception {
        startPortal();
        // Makes player1 with a random six-digit code; the reply's code, user and url drive the
        // rest of the test.
        JSONObject player = post("/players", "");
        MainActivity activity = launch();

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextPair)).setText(player.getString("code"));
        // Holding the send keeps the pair call pending, so the assertion below shows the click
        // waits on the hub's answer before closing the dialog.
        hold("/signalr/send");
        dialog.findViewById(R.id.buttonActiv).performClick();
        assertTrue("the click waited for the hub", dialog.isShowing());
        release();
        waitFor(() -> ShadowToast.showedToast("sendsuccess"));
        assertEquals("true", activity.getSharedPreferences("DevicePair", 0).getString("Request", null));
        assertFalse(dialog.isShowing());

        // The portal pushed the pairing to this device and the activity restarts; the new one's
        // device query now finds the pairing, so it opens the player's page under /hnv1229/.
        MainActivity paired = restarted(activity);
        assertTrue(ShadowToast.showedToast("Đã ghép đôi với " + player.getString("user")));
        String url = player.getString("url");
        assertEquals(PORTAL + "/hnv1229/" + url, shadowOf((WebView) paired.findViewById(R.id.webViewLoad)).getLastLoadedUrl());
        View refresh = paired.findViewById(R.id.buttonrfform);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        Toolbar toolbar = paired.findViewById(R.id.toolbar);
        // The toolbar menu is filled after later looper work, so the cancel item is polled for.
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_cancelpair) != null);
        assertEquals(url, ((TextView) paired.findViewById(R.id.txtispairvv)).getText().toString());
        // The refresh button also restarts the activity, into the same paired screen.
        refresh.performClick();
        paired = restarted(paired);

        shadowOf(paired).clickMenuItem(R.id.action_cancelpair);
        dialog = ShadowDialog.getLatestDialog();
        // This button closes the dialog with the same toast text that ClosePairListener shows.
        dialog.findViewById(R.id.buttonBackHomeCancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Thoát...", ShadowToast.getTextOfLatestToast());
        shadowOf(paired).clickMenuItem(R.id.action_cancelpair);
        dialog = ShadowDialog.getLatestDialog();
        hold("/signalr/send");
        // This sends the unpair call, which the portal answers by dropping the pairing and pushing
        // the change to the device.
        dialog.findViewById(R.id.buttonActiveCancel).performClick();
        assertTrue("the click waited for the hub", dialog.isShowing());
        release();
        waitFor(() -> ShadowToast.showedToast("Gửi yêu cầu thành công..."));
        assertFalse(dialog.isShowing());

        // With no pairing left, the restarted activity is back on /linkab with refresh hidden.
        MainActivity unpaired = restarted(paired);
        assertTrue(ShadowToast.showedToast("Hủy ghép đôi thành công, đang kết nối lại...!"));
        assertEquals(PORTAL + "/linkab", shadowOf((WebView) unpaired.findViewById(R.id.webViewLoad)).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, unpaired.findViewById(R.id.buttonrfform).getVisibility());
    }

    @Test
    public void pairingCodeMustBeSixDigitsAndRight() throws Exception {
        startPortal();
        String code = post("/players", "").getString("code");
        // One more than the code modulo a million, padded to six digits: 999999 gives 000000, so
        // with a single player it never matches.
        String wrongCode = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        MainActivity activity = launch();

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.editTextPair);
        // A letter and a five-digit code are both refused before anything is sent, and the dialog
        // stays open.
        for (String notSixDigits : new String[] {"12a456", "12345"}) {
            field.setText(notSixDigits);
            dialog.findViewById(R.id.buttonActiv).performClick();
            assertEquals("onlyacceptnumber", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        field.setText(wrongCode);
        hold("/signalr/send");
        // Enter in the field submits the code just as the button does.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue("Enter waited for the hub", dialog.isShowing());
        release();
        // The send itself succeeds, but the portal finds no player with that code and pushes the
        // refusal, so the activity is not restarted.
        waitFor(() -> ShadowToast.showedToast("sendsuccess") && ShadowToast.showedToast("Mã ghép đôi không đúng"));
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonClosePair).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Thoát...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pairingWaitsForTheHub() throws Exception {
        // Every request gets this device-query reply, while negotiation is held, so the hub never
        // finishes connecting during the test.
        startOwnServer(new String[] {"{\"hnv1223\":\"hnv1221\"}"});
        hold("/signalr/negotiate");
        MainActivity activity = launch();
        assertEquals(PORTAL + "/linkab", shadowOf((WebView) activity.findViewById(R.id.webViewLoad)).getLastLoadedUrl());
        // The first page is loaded although connecting is still pending: the future has neither
        // completed nor failed.
        assertFalse("the screen waited for the hub", activity.connectFuture.isDone() || activity.connectFuture.errorWasTriggered());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // While the hub is not connected, the settings item shows this toast instead of opening
        // the pairing dialog.
        assertEquals("Không tìm thấy máy chủ, vui lòng thử lại sau...", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void messagesShowAsOneNotificationThatViewsTheUrl() throws Exception {
        startPortal();
        MainActivity activity = launch();
        ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));
        String url = PORTAL + "/song/1";

        // The url is encoded so its colon and slashes survive the form decoding in Portal.
        post("/push", "device=" + deviceId() + "&msg=Bai+moi&title=Tin&url=" + URLEncoder.encode(url, UTF_8));
        waitFor(() -> notifications.getNotification(48879) != null);
        Notification notification = notifications.getNotification(48879);
        assertEquals("Tin", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Bai moi", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.appicon, notification.getSmallIcon().getResId());
        Intent view = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(url), view.getData());

        post("/push", "device=" + deviceId() + "&msg=Next&title=Tin&url=" + URLEncoder.encode(url, UTF_8));
        // A second message under the same id replaces the notification in place, so the manager
        // still holds only one.
        waitFor(() -> "Next".equals(notifications.getNotification(48879).extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        assertEquals(1, notifications.size());
    }

    @Test
    public void leavingClosesTheHubConnection() throws Exception {
        startPortal();
        launch();
        String push = "device=" + deviceId() + "&msg=m";
        // sent counts the open connections registered to this device: one after launch.
        assertEquals(1, post("/push", push).getInt("sent"));

        // After destroy the portal drops the device's connection, on an abort or on a failed
        // write, so the count is polled until it reaches zero.
        controllers.get(0).pause().stop().destroy();
        waitFor(() -> post("/push", push).optInt("sent") == 0);
    }
}
