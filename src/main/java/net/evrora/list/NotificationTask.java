/*
 * Posts a pushed hub message as a system notification. doInBackground only calls doWork, and
 * onPostExecute then builds the notification on the UI thread. The notification uses the message
 * as text, the title as heading and MainActivity.iconRes as icon. Tapping it fires an ACTION_VIEW
 * intent carrying the url. The handler is used only to reach the activity's Context.
 */
package net.evrora.list;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

class NotificationTask extends AsyncTask<String, Void, String> {
    final MessageHandler handler;
    final String message;
    final String title;
    final String url;

    NotificationTask(MessageHandler handler, String message, String title, String url) {
        super();
        this.handler = handler;
        this.message = message;
        this.title = title;
        this.url = url;
    }

    protected String doWork(String... params) {
        return "";
    }

    protected void showNotification(String result) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) handler.activity.context.getSystemService(ns);

        // Set the icon, scrolling text and timestamp
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
        // With a null url the intent has no data, so a tap sends a bare ACTION_VIEW.
        if (url != null) {
            notificationIntent.setData(Uri.parse(url));
        }
        // Request code 0 and flags 0 are passed on every call; the system resolves the tap through
        // this PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(handler.activity.context, 0, notificationIntent, 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(handler.activity.context);
        mBuilder.setSmallIcon(MainActivity.iconRes);
        mBuilder.setTicker("Message");
        mBuilder.setContentText(message);
        mBuilder.setContentTitle(title);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setWhen(System.currentTimeMillis());
        // Auto-cancel removes the notification once the user taps it.
        mBuilder.setAutoCancel(true);
        mBuilder.setShowWhen(true);
        Notification notification = mBuilder.build();
        // Because the id is fixed, a newer message replaces the notification still shown instead
        // of adding a second one.
        mNotificationManager.notify(MainActivity.notificationId, notification);
    }

    @Override
    protected String doInBackground(String... params) {
        return doWork(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showNotification(result);
    }
}
