package net.evrora.list;

import com.github.signalr4j.client.hubs.SubscriptionHandler3;

/**
 * Takes the three-argument cancel event. Only the message is passed on, and CancelResultTask never
 * reads it.
 */
class CancelSubscriptionHandler implements SubscriptionHandler3<String, String, String>  {
    final PairingTask pairingTask;
    CancelSubscriptionHandler(PairingTask task) {
        pairingTask = task;
    }
    public void onCancelMessage(String user, String url, String message) {

        CancelResultTask notiTask = new CancelResultTask(this);
        notiTask.execute(message);
    }

    @Override
    public void run(String user, String url, String message) {
        onCancelMessage(user, url, message);
    }
}
