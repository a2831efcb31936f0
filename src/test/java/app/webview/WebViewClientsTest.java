/*
 * Checks three WebView helpers. A receiver from ConnectivityReceiverFactory mirrors connectivity
 * broadcasts into WebView.setNetworkAvailable. ChromeClient turns a JavaScript confirm into an
 * alert dialog and grows the app cache quota. PageClient keeps followed links in the same view.
 * Broadcasts and dialog clicks are delivered through the main looper, so the tests idle it before
 * reading any result.
 */
package app.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewClientsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Written only by the overridden setNetworkAvailable, so it holds the last state the receiver
     * reported.
     */
    private boolean network;

    private boolean broadcast(Intent intent) {
        activity.sendBroadcast(intent);
        // The receiver runs on the main looper; without idling, network would still hold the
        // previous value.
        shadowOf(Looper.getMainLooper()).idle();
        return network;
    }

    @Test
    public void connectivityBroadcastsSetTheWebViewNetworkState() {
        new ConnectivityReceiverFactory().register(activity, new WebView(activity) {
            @Override
            public void setNetworkAvailable(boolean available) {
                network = available;
            }
        });
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        assertTrue(broadcast(change));
        // The broadcasts flip the state between available and not, and a repeated broadcast sets
        // it again rather than being skipped.
        assertFalse(broadcast(new Intent(change).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true)));
        assertTrue(broadcast(change));
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network, a broadcast that claims connectivity still reports false, so the
        // receiver also asks ConnectivityManager.
        assertFalse(broadcast(change));
    }

    @Test
    public void chromeClientAsksTheUserToConfirmAndDoublesTheCacheQuota() {
        ChromeClient chrome = new ChromeClient(new WebViewHost());
        WebView view = new WebView(activity);
        JsResult yes = new JsResult(r -> { });
        JsResult no = new JsResult(r -> { });
        // One result per way of closing the dialog: confirm, decline, and cancel as the back key
        // would.
        JsResult back = new JsResult(r -> { });
        for (JsResult result : new JsResult[] {yes, no, back}) {
            assertTrue(chrome.onJsConfirm(view, "http://127.0.0.1/", "Download the update?", result));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Download the update?", shadowOf(dialog).getMessage().toString());
            if (result == back) {
                dialog.cancel();
            } else {
                dialog.getButton(result == yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the confirmed result carries true and was not cancelled; declining and cancelling
        // both end as cancelled.
        assertTrue(yes.getResult() && !shadowOf(yes).wasCancelled());
        assertTrue(shadowOf(no).wasCancelled());
        assertTrue(shadowOf(back).wasCancelled());
        long[] quota = new long[1];
        // A required size of 3000 with a current quota of 0 gives 6000, twice the required size.
        chrome.onReachedMaxAppCacheSize(3000, 0, q -> quota[0] = q);
        assertEquals(6000, quota[0]);
    }

    @Test
    public void pageClientLoadsFollowedLinksInTheSameView() {
        WebView view = new WebView(activity);
        // Returning true tells the WebView the client handled the link itself by loading it into
        // the same view.
        assertTrue(new PageClient().shouldOverrideUrlLoading(view, "https://example.test/next"));
        assertEquals("https://example.test/next", shadowOf(view).getLastLoadedUrl());
    }
}
