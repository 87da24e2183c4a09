/*
 * Keeps link navigation inside the WebView: each clicked URL is loaded into the same view, and
 * true marks the load as handled.
 */
package net.evrora.list;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class UrlOpenerClient extends WebViewClient {
    final MainActivity activity;

    UrlOpenerClient(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
