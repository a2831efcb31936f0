/*
 * Sends the page's JavaScript console output to the host's chrome logger, and answers JavaScript
 * confirm() calls with a native yes/no dialog whose buttons resolve the page's pending JsResult.
 */
package app.webview;

import app.sms.BridgeLogger;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

public final class ChromeClient extends WebChromeClient {

    public ChromeClient(WebViewHost host) {
        // The logger is read from the host once, here, so the host's chromeLog must be set before
        // this client is built.
        this.chromeLog = host.chromeLog;
    }

    private final BridgeLogger chromeLog;

    @Override
    public final boolean onConsoleMessage(ConsoleMessage msg) {

        chromeLog.debug(msg.messageLevel().name() + " : " + msg.message() + " -- From line "
                     + msg.lineNumber() + " of "
                     + msg.sourceId() );

        // Returning true marks the message as handled, so WebView does not also log it by itself.
        return true;
    }

    @Override
    public final boolean onJsConfirm(
            WebView view, String url, String message, final JsResult result) {

        // The dialog opens without blocking this method; returning true below tells WebView that
        // the answer will come later through result, and the script waits until then.
        new AlertDialog.Builder(view.getContext())
                .setTitle("Update")
                .setMessage(message)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(
                                    DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(
                                    DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                .setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog with back counts as No; without this, the
                                // JsResult would never be answered and the page would stay
                                // blocked.
                                result.cancel();
                            }
                        }).create().show();

        return true;
    }

    // This methods sets the cache size to 2x the required size
    @Override
    public final void onReachedMaxAppCacheSize(
            long spaceNeeded, long totalUsedQuota,
            WebStorage.QuotaUpdater quotaUpdater) {
        // INCREASE THE SIZE OF THE HTML 5 CACHE !!
        quotaUpdater.updateQuota(spaceNeeded << 1);
    }

}
