/*
 * Stand-in for the support library's notification builder under the name the app's shrunk build
 * gives it, handing on to the platform's Notification.Builder. Only the members NotificationTask
 * calls.
 */
package android.support.v4.b;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class bk {
    private final Notification.Builder builder;

    public bk(Context context) {
        builder = new Notification.Builder(context);
    }

    /** Small icon. */
    public bk a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** Ticker text. */
    public bk c(CharSequence ticker) {
        builder.setTicker(ticker);
        return this;
    }

    /** Content text. */
    public bk a(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** Content title. */
    public bk b(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** Intent sent when the notification is tapped. */
    public bk a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** Time shown. */
    public bk a(long when) {
        builder.setWhen(when);
        return this;
    }

    /** Whether the time is shown. */
    public bk a(boolean show) {
        builder.setShowWhen(show);
        return this;
    }

    /** Whether a tap removes the notification. */
    public bk b(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public Notification a() {
        return builder.build();
    }
}
