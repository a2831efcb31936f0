/*
 * Creates a host layout for a WebView and provides a network check that logs detailed state.
 * isNetworkAvailable asks the ConnectivityManager for the active network and logs its flags by
 * type. It then logs one line for every network the manager knows. Finally it decides availability
 * from the active network alone. The two loggers are created per instance.
 */
package app.webview;

import app.sms.BridgeLogger;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.FrameLayout;

/**
 * Creates the layout for a WebView and reports on the network state.
 *
 */
public final class WebViewHost {

    private final BridgeLogger logger;
    final BridgeLogger chromeLog;

    public WebViewHost() {
        logger = LoggerFactory.createLogger("Origin_WVF");
        chromeLog = LoggerFactory.createLogger("OriginWebChromeClient");
    }

    /**
     * A plain FrameLayout with the activity as context. No views or layout params are added here.
     */
    public static FrameLayout createLayout(Activity parent) {
        return new FrameLayout(parent);
    }

    private void log(String string) {
        logger.info(string);
    }

    public final boolean isNetworkAvailable(Activity activity){
        boolean wasAvailable = false;

        ConnectivityManager cm=(ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if ( activeNetwork != null ) {
            log("NETWORK : available="+activeNetwork.isAvailable());

            // Only mobile and Wi-Fi get extra detail; other types log just the availability line.
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    log("NETWORK MOBILE : connected="+activeNetwork.isConnected());
                    log("NETWORK MOBILE : subtype="+activeNetwork.getSubtype());
                    log("NETWORK MOBILE : isRoaming="+activeNetwork.isRoaming());
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    log("NETWORK WIFI : connected="+activeNetwork.isConnected());
            }
        }
        else {
            log("NO ACTIVE NETWORK RETURNED");
        }

        // This loop is diagnostic only and does not affect the returned value.
        NetworkInfo[] allInfo = cm.getAllNetworkInfo();
        if (allInfo != null) {
            for (int idx = 0; idx < allInfo.length; idx++) {
                NetworkInfo ni = allInfo[idx];
                // Each line reads like NETWORK #0: type=<code> ('<name>') subtype=<code>
                // ('<name>') available=true connected=true roaming=false. extraInfo is appended
                // only when present.
                StringBuilder logline = new StringBuilder("NETWORK #");
                logline.append(idx)
                    .append(": type=")
                    .append(ni.getType())
                    .append(" ('")
                    .append(ni.getTypeName())
                    .append("')")
                    .append(" subtype=")
                    .append(ni.getSubtype())
                    .append(" ('")
                    .append(ni.getSubtypeName())
                    .append("')")
                    .append(" available=")
                    .append(ni.isAvailable())
                    .append(" connected=")
                    .append(ni.isConnected())
                    .append(" roaming=")
                    .append(ni.isRoaming())
                    .append(ni.getExtraInfo() == null ? "" : " extraInfo="+ni.getExtraInfo());

                log(logline.toString());
            }
        }

        // Availability here means connected, not merely available: an active network with
        // isAvailable true but isConnected false still returns false.
        if ( activeNetwork != null && activeNetwork.isConnected() ) {
            wasAvailable = true;
        }

        return wasAvailable;
    }

}
