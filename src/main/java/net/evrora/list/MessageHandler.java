package net.evrora.list;

import com.github.signalr4j.client.hubs.SubscriptionHandler3;

/**
 * Receives the hub "msg" event and turns each one into a notification.
 */
class MessageHandler implements SubscriptionHandler3<String, String, String> {
    final MainActivity activity;

    MessageHandler(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Hands the message, its title and url on to NotificationTask, which posts them.
     */
    public void onMessage(String msg, String title, String url) {
        new NotificationTask(this, msg, title, url).execute(title);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run(final String msg, final String title, final String url) {
        onMessage(msg, title, url);
    }
}
