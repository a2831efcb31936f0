package app.sms;

import android.webkit.WebView;

import app.account.ApiError;
import app.account.ApiResult;
import app.webview.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This handles calls between native code and the JavaScript that is being executed within the
 * {@link WebView web} container.
 */
public final class WebViewJsBridge
{
    /**
     * Passes a native result to the named JavaScript function.
     */
    public final class JsCallbackListener
        implements ResponseListener
    {
        private WebViewJsBridge outer;
        private final String methodName;
        private final String functionName;
        
        public JsCallbackListener(String methodName, String functionName)
        {
            this.outer = WebViewJsBridge.this;
            this.methodName = methodName;
            this.functionName = functionName;
        }
        
        @Override
        public void onResult(NativeResponse resp)
        {
            ApiResult jsResult = new ApiResult(resp);
            String jsonResult = this.outer.codec.toJson(jsResult);
            this.outer.logger.debug("JS CALLBACK ('" + this.methodName + "') to '" + this.functionName + "(" + jsonResult + ")");
            this.outer.postJs(this.functionName + "(" + jsonResult + ")");
        }   
    }

    private final Map<String, ResponseCallback> pendingCallbacks;
    private final AtomicLong callbackIdSeq;
    private final OriginCore core;
    final WebView webView;
    final BridgeLogger logger;
    final JsonCodec codec;

    /**
     * @param core the core the JavaScript is run through
     * @param webView the view that executes the JavaScript
     */
    public WebViewJsBridge(final OriginCore core, final WebView webView)
    {
        this.pendingCallbacks = new HashMap<String, ResponseCallback>();
        this.callbackIdSeq = new AtomicLong(0L);
        this.core = core;
        this.webView = webView;
        this.logger = LoggerFactory.createLogger("Origin_JSB");
        this.codec = core.getJsonConverter();
    }

    private void executeJs(final String executable)
    {
        // Do not run the JS before the core has been initialised
        if(!this.core.isInitialised())
        {
            // Defer execution of the JS until such time as the core context is initialised
            this.logger.verbose("Deferring execution of JS: " + executable);
            this.core.postWhenInitialised(this.jsRunnable(executable));
        }
        else
        {
            postJs(executable);
        }
    }

    /**
     * Creates a task that loads the given JavaScript into the web view.
     */
    private Runnable jsRunnable(final String js)
    {
        return new Runnable()
        {
            @Override
            public final void run()
            {
                WebViewJsBridge.this.webView.loadUrl("javascript:" + js);
            }
        };
    }

    /**
     * Inserts a backslash in front of every double quote.
     * 
     * @param value
     * @return
     */
    private static String escapeQuotes(String value)
    {
        int index = value.indexOf('"');
        
        if(index == -1)
        {
            return value;
        }
        
        StringBuilder buffer = new StringBuilder();
        
        while(index != -1)
        {
            buffer.append(value.substring(0, index));
            buffer.append("\\\"");
            index += 1; // char is a double quote mark
            value = value.substring(index);
            index = value.indexOf('"');
        }
        buffer.append(value);
        
        return buffer.toString();
    }

    final String toJson(final NativeResponse callbackResult)
    {
        final ApiResult apiResult = new ApiResult(callbackResult);
        return this.codec.toJson(apiResult);
    }

    final String handleCallbackResponse(final String callId, final String json)
    {
        final ResponseCallback callback = takeCallback(callId);
        String response;

        // If we have no callback, we can tell the interface that it's dead in the water
        if(callback == null)
        {
            this.logger.debug("Unknown callbackid : " + callId);
            response = toJson(new ApiError("Invalid callback"));
        }
        else
        {
            Object data = null;
            if(!"undefined".equals(json))
            {
                try
                {
                    if(callback.responseType != null)
                    {
                        data = this.codec.fromJson(json, callback.responseType);
                    }
                    else
                    {
                        data = this.codec.parse(json);
                    }
                }
                catch(final Exception e)
                {
                    e.printStackTrace();
                    callback.handleError(e.getMessage());
                    return toJson(new ApiError("Could not parse the 'json' response - " + e.getMessage()));
                }
            }
            this.logger.verbose("about to make native callback (id '" + callId + "') for response: " + json);
            response = toJson(callback.handleResult(data));
        }
        return response;
    }

    /**
     * Calls a JavaScript function with the JSON form of the given arguments; when a callback is given, the call is
     * wrapped so that its result or exception is passed back through the native bridge.
     */
    final <T> void invokeJs(final ResponseCallback<T> callback, final String methodName, final Object... args)
    {
        final StringBuilder call = new StringBuilder();
        call.append(methodName).append('(');
        String argSep = "";
        for(final Object arg : args)
        {
            call.append(argSep).append(this.codec.toJson(arg));
            argSep = ", ";
        }
        call.append(')');

        //If there was no callback just send the script, don't wrap
        if(callback == null)
        {
            this.logger.verbose("About to execute without callback: " + call.toString());
            executeJs(call.toString());
        }
        else
        {
            String callId = "_CB$" + this.callbackIdSeq.getAndIncrement();
            this.logger.verbose("About to execute with callback (" + callId + "): " + call.toString());
            this.pendingCallbacks.put(callId, callback);
            executeJs(
                    "(function () {" +
                            "\nvar callId = \"" + escapeQuotes(callId) + "\";" +
                            "\ntry {" +
                            "\nvar response = " + call.toString() + ";" +
                            "\nnativeBridge._callback(callId, JSON.stringify(response));\n" +
                            "} catch (e) {" +
                            "\nnativeBridge._exception(callId, (typeof e)+':'+JSON.stringify(e));\n" +
                            "}" +
                            "\n})();");
        }
    }

    final void postJs(final String js)
    {
        this.core.postToUiThread(jsRunnable(js));
    }

    /**
     * Removes and returns the callback registered under the given id.
     * 
     * @param <T>
     * @param callId the callback id.
     * @return the callback, or null if none is registered.
     */
    final <T> ResponseCallback<T> takeCallback(final String callId)
    {
        return this.pendingCallbacks.remove(callId);
    }
}
