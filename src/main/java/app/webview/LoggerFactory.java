/*
 * Creates a new BridgeLogger for the given name on every call; nothing is cached.
 */
package app.webview;

import app.sms.BridgeLogger;

public final class LoggerFactory {

    public static BridgeLogger createLogger(String name) {
        return new BridgeLogger(name);
    }
}
