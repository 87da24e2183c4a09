package net.evrora.list;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import com.github.signalr4j.client.hubs.HubConnection;
import com.github.signalr4j.client.transport.ServerSentEventsTransport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the pairing reply on a worker thread, then builds the main screen from it on the UI
 * thread.
 */
class PairingTask extends AsyncTask<Void, Void, String> {

    final MainActivity activity;

    PairingTask(MainActivity mainActivity) {
        activity = mainActivity;
    }

    /**
     * Sends device id, name and app version. Any network or I/O failure returns null, which
     * handleServerResponse treats as "do nothing".
     */
    protected String fetchServerResponse(Void... Paramkhongdung) {
        long l = System.currentTimeMillis();
        InputStream in = null;
        HttpURLConnection connection = null;

        MainActivity.configureKeepAlive();

        String serverResponse = "";
        try {
            QueryParams queryParams = MainActivity.collectDeviceInfoLite(activity.context);
            // The same encoded query is appended to the base link and also written as the request
            // body, so both carry identical values.
            String query = new Uri.Builder().appendQueryParameter(activity.dvid(), queryParams.getDeviceId())
                    .appendQueryParameter(activity.dvnm(), queryParams.getDeviceName())
                    .appendQueryParameter(activity.appver(), String.valueOf(queryParams.getAppVersion())).build()
                    .getEncodedQuery();
            connection = (HttpURLConnection) new URL(
                    activity.lnkc() + query).openConnection();
            // 13 seconds for connecting and for each read; a timeout is caught and becomes a null
            // result.
            connection.setConnectTimeout(13000);
            connection.setReadTimeout(13000);
            connection.setRequestMethod(activity.requestmt());
            connection.setRequestProperty(activity.contenttyperq(), activity.jtype());
            connection.setRequestProperty(activity.xlrw(), activity.xlrq());
            connection.setDoInput(true);
            // Output must be enabled before getOutputStream, which itself opens the connection;
            // the later connect() call is then ignored.
            connection.setDoOutput(true);
            PrintWriter writer = new PrintWriter(connection.getOutputStream());
            writer.print(query);
            writer.close();
            connection.connect();
            in = new BufferedInputStream(connection.getInputStream());
            serverResponse = MainActivity.readStream(in);
            in.close();
            connection.disconnect();
        } catch (MalformedURLException e) {
            return null;
        } catch (SocketTimeoutException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            long l2 = System.currentTimeMillis() - l;
            if (connection != null) {
                connection.disconnect();
            }
        }
        return serverResponse;
    }

    /**
     * Runs on the UI thread. A null or empty response leaves the current screen untouched. If the
     * JSON fails to parse, the status keeps its hnv1222() default and the other fields stay empty.
     */
    protected void handleServerResponse(String serverResponse) {
        String rspstt = activity.hnv1222();
        String rspPaired = "";
        String rspUrl = "";
        if (serverResponse != null && !serverResponse.equals("")) {
            try {
                JSONObject serverJSONObject = new JSONObject(serverResponse);
                rspstt = serverJSONObject.optString(activity.hnv1223()).toString();
                rspPaired = serverJSONObject.optString(activity.hnv1224()).toString();
                String rspUser = serverJSONObject.optString(activity.hnv1225().toString());
                rspUrl = serverJSONObject.optString(activity.hnv1226()).toString();
                String socketId = Build.SERIAL;
                activity.pairUser = rspUser;
                // The pair code joins a prefix, the formatted checksum of ANDROID_ID and the
                // hardware serial.
                activity.pairCode = MainActivity.hnv1249() + String.format(MainActivity.strfm(), MainActivity.crcOf(Settings.Secure.getString(activity.context.getContentResolver(), Settings.Secure.ANDROID_ID))) + socketId;
            } catch (JSONException e) {
                Toast.makeText(activity.context, "Không tìm thấy máy chủ, không thể ghép đôi...", Toast.LENGTH_SHORT).show();
            }
            //Kết nối SignalR server
            if (rspstt.equals(activity.hnv1221())) {
                HubConnection connection = new HubConnection(MainActivity.HuUrl());
                activity.hubProxy = connection.createHubProxy(MainActivity.HuName());
                activity.connectFuture = connection.start(new ServerSentEventsTransport(connection.getLogger()));
                // Event handlers are attached after start() but before get() waits, so events
                // arriving right after connecting are not missed.
                activity.hubProxy.on(activity.r122sksp(), new PairSubscriptionHandler(this), String.class, String.class, String.class, String.class);
                activity.registerMessageHandler();
                activity.hubProxy.on(activity.hnv1247(), new CancelSubscriptionHandler(this), String.class, String.class, String.class);
                final Runnable connectFailed = new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity.context, "Không thể kết nối với máy chủ...", Toast.LENGTH_SHORT).show();
                    }
                };
                // Waits for the hub connection on a worker thread, so the UI thread goes on to show
                // the page; a failed start surfaces as ExecutionException and shows connectFailed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            activity.connectFuture.get();
                            if (activity.connectFuture != null) {
                                if (activity.connectFuture.isDone()) {
                                    activity.invokeAndToast(activity.hubProxy, String.format(MainActivity.strfm(), MainActivity.crcOf(Settings.Secure.getString(activity.context.getContentResolver(), Settings.Secure.ANDROID_ID))), MainActivity.hnv1230(), activity.context, activity.cnss());
                                } else {
                                    activity.runOnUiThread(connectFailed);
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            activity.runOnUiThread(connectFailed);
                        }
                    }
                }).start();
            }
            // Shows the paired page only when both the status and the paired flag match. Otherwise
            // it loads linkab() and hides buttonrfform.
            if (rspstt.equals(activity.hnv1221()) && rspPaired.equals(activity.hnv1228())) {
                activity.pairStatus = rspUrl + "";
                activity.paired = true;
                activity.setContentView(R.layout.activity_main);
                Toolbar mToolbar = (Toolbar) activity.findViewById(R.id.toolbar);
                activity.setSupportActionBar(mToolbar);
                WebView mWebView = (WebView) activity.findViewById(R.id.webViewLoad);
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.setWebChromeClient(new WebChromeClient());
                ImageView button = (ImageView)activity.findViewById(R.id.buttonrfform);
                button.setVisibility(View.VISIBLE);
                mWebView.setWebViewClient(new UrlOpenerClient(activity));
                // The URL from the reply is appended to the hnv1229() prefix.
                String toloadurl = activity.hnv1229() + rspUrl;
                mWebView.loadUrl(toloadurl);
            } else {

                activity.paired = false;
                activity.setContentView(R.layout.activity_main);
                Toolbar mToolbar = (Toolbar) activity.findViewById(R.id.toolbar);
                activity.setSupportActionBar(mToolbar);
                WebView mWebView = (WebView) activity.findViewById(R.id.webViewLoad);
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.setWebChromeClient(new WebChromeClient());
                mWebView.setWebViewClient(new UrlOpenerClient(activity));
                ImageView button = (ImageView)activity.findViewById(R.id.buttonrfform);
                button.setVisibility(View.INVISIBLE);
                mWebView.loadUrl(activity.linkab());
            }
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        // Runs on the AsyncTask worker thread; the result goes to onPostExecute.
        return fetchServerResponse(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleServerResponse(result);
    }

    @Override
    protected void onPreExecute() {
    }


}
