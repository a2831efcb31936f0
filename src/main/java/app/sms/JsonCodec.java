/*
 * Wraps one Gson instance for typed conversion in both directions, and separately turns arbitrary
 * JSON text into plain Java values. Arrays become lists, objects become insertion-ordered maps,
 * primitives become Boolean, Number or String, and JSON null becomes null. parse reads the text
 * with Gson's JsonParser and hands the tree to a recursive walk that builds those values, while
 * fromJson and toJson delegate straight to Gson.
 */
package app.sms;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
    /**
     * Used only to warn about JSON element kinds the walk does not recognise.
     */
    private final BridgeLogger logger = LoggerFactory.createLogger("Origin_JW");
    final     Gson gson;
    
    public  JsonCodec()
    {
        this(new Gson());
    }
    
    private JsonCodec(final Gson gson)
    {
        this.gson = gson;
    }

    /**
     * Recurses depth-first: for example [1, {"a": true}] yields a list holding a Number and a map
     * from "a" to Boolean.TRUE. Raw collection types let mixed element types share one list or
     * map, hence the unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    private Object fromJsonElement(final JsonElement element)
    {
        Object result = null;
        if(element.isJsonArray())
        {
            // It's an array
            final JsonArray array = element.getAsJsonArray();
            final List list = new ArrayList(array.size());
            for(final JsonElement next : array)
            {
                list.add(this.fromJsonElement(next));
            }
            result = list;
        }
        else if(element.isJsonObject())
        {
            // It's an object
            final Set<Map.Entry<String, JsonElement>> entrySet = element.getAsJsonObject().entrySet();
            // LinkedHashMap keeps the key order of the JSON object.
            result = new LinkedHashMap(entrySet.size());
            final Map resultMap = (Map)result;
            for(final Map.Entry<String, JsonElement> entry : entrySet)
            {
                resultMap.put(entry.getKey(), this.fromJsonElement(entry.getValue()));
            }
        }
        else if(element.isJsonPrimitive())
        {
            // It's primitive
            final JsonPrimitive primativeJson = element.getAsJsonPrimitive();
            if(primativeJson.isBoolean())
            {
                result = primativeJson.getAsBoolean();
            }
            else if(primativeJson.isNumber())
            {
                // The number is returned as whatever Number subtype Gson holds, with no conversion
                // to int, long or double.
                result = primativeJson.getAsNumber();
            }
            else if(primativeJson.isString())
            {
                result = primativeJson.getAsString();
            }
            else
            {
                this.logger.warn("Unknown primativeJSON type: " + primativeJson.getClass().getName());
                result = null;
            }
        }
        else if(element.isJsonNull())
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
        // Syntax errors surface as Gson exceptions thrown to the caller, since nothing here
        // catches them.
        final JsonElement element = JsonParser.parseReader(stringReader);
        return this.fromJsonElement(element);
    }

    public final <T> T fromJson(final String json, final Class<T> classOfT)
    {
        return this.gson.fromJson(json, classOfT);
    }

    public final String toJson(final Object obj)
    {
        return this.gson.toJson(obj);
    }
}
