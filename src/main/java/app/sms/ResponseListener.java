package app.sms;

/**
 * Receives the result of a native operation.
 */
public interface ResponseListener
{
    public void onResult(NativeResponse result);
}
