package app.account;

import app.sms.NativeResponse;

/**
 * Use this class to add a "type" field to an existing AuthenticateData object.
 */
public final class TypedAuthenticateData extends AuthenticateData implements NativeResponse
{
    private final String type;

    public TypedAuthenticateData(String type, AuthenticateData src)
    {
        super(src);
        this.type = type;
    }
}
