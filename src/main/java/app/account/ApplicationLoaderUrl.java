/*
 * Carries a single application loader URL string as a NativeResponse, stored exactly as passed.
 */
package app.account;

import app.sms.NativeResponse;

public final class ApplicationLoaderUrl implements NativeResponse
{
    public final String applicationLoaderUrl;

    public ApplicationLoaderUrl(String applicationLoaderUrl)
    {
        this.applicationLoaderUrl = applicationLoaderUrl;
    }
}
