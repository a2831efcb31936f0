package app.account;

import app.sms.NativeResponse;

/**
 * Represents an error in the API.
 */
public class ApiError implements NativeResponse
{
    /** An error code value for this data type. */
    public final Integer code;

    /** A human readable error message. */
    public final String message;

    public ApiError(Integer code, String message)
    {
        this.code = code;
        this.message = message;
    }

    public ApiError(String message)
    {
        this(null, message);
    }
}
