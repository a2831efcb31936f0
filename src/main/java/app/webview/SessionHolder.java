/*
 * Reads the bridge from the given core once at construction and exposes it as a final field.
 */
package app.webview;

import app.sms.OriginCore;
import app.sms.WebViewJsBridge;

public final class SessionHolder {

    public final WebViewJsBridge jsBridge;

    public SessionHolder( OriginCore core ) {
        this.jsBridge = core.getJsBridge();
    }

}
