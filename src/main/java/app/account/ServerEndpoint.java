/*
 * Carries a single server endpoint URL as a NativeResponse, stored exactly as passed.
 */
package app.account;

import app.sms.NativeResponse;

public final class ServerEndpoint implements NativeResponse
{
    public final String serverEndpointUrl;

    public ServerEndpoint(String serverEndpointUrl)
    {
        this.serverEndpointUrl = serverEndpointUrl;
    }
}
