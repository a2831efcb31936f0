/*
 * Wraps any NativeResponse in a status envelope: an ApiError gives status "error" with error set,
 * and anything else gives "success" with the response as data.
 */
package app.account;

import app.sms.NativeResponse;

public final class ApiResult
{
    final String status;
    final ApiError error;
    final Object data;

    public ApiResult(NativeResponse response)
    {
        if(response instanceof ApiError)
        {
            this.status = "error";
            this.error = (ApiError) response;
            this.data = null;
        }
        else
        {
            this.status = "success";
            this.error = null;
            this.data = response;
        }
    }
}
