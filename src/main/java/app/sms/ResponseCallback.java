package app.sms;

/**
 * Callback for the result or the exception of a JavaScript call made from native code.
 */
@SuppressWarnings({"javadoc"})
public abstract class ResponseCallback<T>
{
    final Class<T> responseType;
    
    protected ResponseCallback(Class<T> responseType)
    {
        this.responseType = responseType;
    }
    
    public abstract NativeResponse handleResult(T result);
    public abstract void handleError(Object errorObj);
    
}
