/*
 * Wraps a name-to-response map as a NativeResponse; the caller's map is stored directly, not
 * copied.
 */
package app.account;

import app.sms.NativeResponse;

import java.util.Map;

/**
 * Holds the providers by name.
 */
public final class ProviderMap implements NativeResponse
{
    private final Map providers;

    public ProviderMap(Map<String, NativeResponse> providers)
    {
        this.providers = providers;
    }
}
