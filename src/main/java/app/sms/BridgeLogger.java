/*
 * Forwards messages at error, warning, info, debug and verbose levels to android.util.Log under
 * the tag given at construction, with an optional throwable for errors.
 */
package app.sms;

import android.util.Log;

/**
 * This is a simple wrapper around android logging with a fixed tag.
 */
public final class BridgeLogger
{
    /**
     * Set once in the constructor and passed unchanged as the tag of every log call.
     */
    final String tag;
    
    public BridgeLogger(String tag)
    {
        this.tag = tag;
    }

    public final void error(final String msg)
    {
        Log.e(this.tag, msg);
    }

    public final void error(final String msg, final Throwable t)
    {
        Log.e(this.tag, msg, t);
    }

    public final void warn(final String msg)
    {
        Log.w(this.tag, msg);
    }

    public final void info(final String msg)
    {
        Log.i(this.tag, msg);
    }

    public final void debug(final String msg)
    {
        Log.d(this.tag, msg);
    }

    public final void verbose(final String msg)
    {
        Log.v(this.tag, msg);
    }
}
