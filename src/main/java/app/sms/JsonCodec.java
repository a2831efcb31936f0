package app.sms;

import _O.a.aa;
import _O.a.ab;
import _O.a.l;
import _O.a.o;
import _O.a.u;
import app.webview.LoggerFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Converts between JSON strings and Java objects.
 */
public final class JsonCodec
{
    private final BridgeLogger logger = LoggerFactory.createLogger("Origin_JW");
    final     l gson;
    
    public  JsonCodec()
    {
        this(new l());
    }
    
    private JsonCodec(final l gson)
    {
        this.gson = gson;
        new aa();
    }

    @SuppressWarnings("unchecked")
    private Object fromJsonElement(final u element)
    {
        Object result = null;
        if(element.o())
        {
            // It's an array
            final o array = element.t();
            final List list = new ArrayList(array.a());
            for(final u next : array)
            {
                list.add(this.fromJsonElement(next));
            }
            result = list;
        }
        else if(element.p())
        {
            // It's an object
            final Set<Map.Entry<String, u>> entrySet = element.s().a();
            result = new LinkedHashMap(entrySet.size());
            final Map resultMap = (Map)result;
            for(final Map.Entry<String, u> entry : entrySet)
            {
                resultMap.put(entry.getKey(), this.fromJsonElement(entry.getValue()));
            }
        }
        else if(element.q())
        {
            // It's primitive
            final ab primativeJson = element.u();
            if(primativeJson.a())
            {
                result = primativeJson.m();
            }
            else if(primativeJson.v())
            {
                result = primativeJson.b();
            }
            else if(primativeJson.w())
            {
                result = primativeJson.c();
            }
            else
            {
                this.logger.warn("Unknown primativeJSON type: " + primativeJson.getClass().getName());
                result = null;
            }
        }
        else if(element.r())
        {
            // It's null
            result = null;
        }
        else
        {
            // Unknown element type
            this.logger.warn("Unknown JSON type: " + element.getClass().getName());
            result = null;
        }
        return result;
    }
    
    /**
     * Parse the given string into a Java object whose type is unknown.
     */
    public final Object parse(final String input)
    {
        final StringReader stringReader = new StringReader(input);
        final u element = aa.a(stringReader);
        return this.fromJsonElement(element);
    }

    public final <T> T fromJson(final String json, final Class<T> classOfT)
    {
        return this.gson.a(json, classOfT);
    }

    public final String toJson(final Object obj)
    {
        return this.gson.a(obj);
    }
}
