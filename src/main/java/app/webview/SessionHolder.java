package app.webview;

import app.sms.OriginCore;
import app.sms.WebViewJsBridge;

public final class SessionHolder {

    public final WebViewJsBridge session;

    public SessionHolder( OriginCore core ) {
        this.session = core.getJsBridge();
    }

}
