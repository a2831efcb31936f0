/*
 * Carries a single app mode string as a NativeResponse.
 */
package app.account;

import app.sms.NativeResponse;

public final class AppMode implements NativeResponse
{
    public final String appMode;

    public AppMode(String appMode)
    {
        this.appMode = appMode;
    }
}
