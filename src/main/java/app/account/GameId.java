/*
 * Carries a single game ID string as a NativeResponse.
 */
package app.account;

import app.sms.NativeResponse;

public final class GameId implements NativeResponse
{
    public final String gameID;

    public GameId(String gameID)
    {
        this.gameID = gameID;
    }
}
