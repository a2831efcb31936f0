/*
 * Keeps link navigation inside this WebView by loading each URL itself.
 */
package app.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PageClient extends WebViewClient {

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
