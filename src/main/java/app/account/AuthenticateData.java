/*
 * Holds an expiry date, access token and user info as a mutable NativeResponse; the protected copy
 * constructor lets subclasses start from another instance's values.
 */
package app.account;

import app.sms.NativeResponse;

public class AuthenticateData implements NativeResponse
{
    public String expiryDate;
    public String accessToken;
    public UserInfo user;

    AuthenticateData() {}

    /**
     * Copies both strings and gives the copy its own UserInfo, so editing the copy's user leaves
     * the source untouched; a null source leaves every field null.
     */
    protected AuthenticateData(AuthenticateData src)
    {
        if(src != null)
        {
            this.expiryDate = src.expiryDate;
            this.accessToken = src.accessToken;
            this.user = ( src.user != null ) ? new UserInfo(src.user) : null;
        }
        else
        {
            this.expiryDate = null;
            this.accessToken = null;
            this.user = null;
        }
    }

    public AuthenticateData(String expiryDate, String accessToken, UserInfo user)
    {
        this.expiryDate = expiryDate;
        this.accessToken = accessToken;
        this.user = user;
    }

    @Override
    public String toString()
    {
        return "AuthenticateData:{expiryDate=" + expiryDate + ";" +
                "accessToken=" + accessToken + ";" +
                "user=" + user +
                "}";
    }
}
