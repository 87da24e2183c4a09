package net.evrora.list;

import com.github.signalr4j.client.hubs.SubscriptionHandler4;

/**
 * Takes the four-argument pair event from the hub and hands it to PairResultTask, which shows it
 * from onPostExecute.
 */
class PairSubscriptionHandler implements SubscriptionHandler4<String, String, String, String> {
    final PairingTask pairingTask;

    PairSubscriptionHandler(PairingTask task) {
        pairingTask = task;
    }

    /**
     * Only status and message are used.
     */
    public void onPairMessage(String user, String url, String message, String status) {
        PairResultTask pairResultTask = new PairResultTask(this, status, message);
        pairResultTask.execute(message);
    }

    @Override
    public void run(String user, String url, String message, String status) {
        onPairMessage(user, url, message, status);
    }
}
