/*
 * Builds a receiver for connectivity-change broadcasts that pushes the current online state into a
 * WebView, registers it on the given activity, and returns it. The state comes from the
 * broadcast's no-connectivity extra when that is set, otherwise from whether the active network
 * reports itself connected. One filter, built once in the constructor, is shared by every
 * registration.
 */
package app.webview;

import app.sms.BridgeLogger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

/**
 * Registers broadcast receivers for network connectivity changes and
 * passes the current network state on to a WebView.
 */

public final class ConnectivityReceiverFactory {

    private final IntentFilter connectivityFilter;
    final BridgeLogger log;

    public ConnectivityReceiverFactory() {
        log = LoggerFactory.createLogger("Origin_CBR");
        connectivityFilter = IntentFilters.create(
                ConnectivityManager.CONNECTIVITY_ACTION );
    }

    public final BroadcastReceiver register(
            Activity activity, final WebView view) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                log.info("Network connectivity change");

                boolean networkAvail = false;

                // A true no-connectivity flag settles the answer without querying the
                // ConnectivityManager, and the view is told false.
                if ( intent.getExtras().getBoolean(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false ) ) {
                    networkAvail = false;
                    log.info("There's no network connectivity");
                    view.setNetworkAvailable ( false );
                }
                else {
                    ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

                    // No active network counts as offline, the same as a network that exists but
                    // is not connected.
                    if (activeNetwork != null) {
                        networkAvail = activeNetwork.isConnected();
                        log.info("Active network " + activeNetwork.getTypeName() + " isConnected="+networkAvail);
                    }
                    else {
                        networkAvail = false;
                    }
                }

                view.setNetworkAvailable ( networkAvail );
            }
        };

        activity.registerReceiver(receiver, connectivityFilter);

        // The caller keeps the returned receiver and needs it to unregister from the activity
        // later.
        return receiver;
    }
}
