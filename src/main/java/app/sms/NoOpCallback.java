/*
 * Callback that discards both outcomes: results produce a null response and errors are ignored.
 */
package app.sms;

@SuppressWarnings({"raw", "javadoc"})
final class NoOpCallback extends ResponseCallback<Object>
{

    NoOpCallback(Class responseType)
    {
        super(responseType);
    }

    @Override
    public final NativeResponse handleResult(Object result)
    {
        return null;
    }

    @Override
    public final void handleError(Object errorObj)
    {
    }
}
