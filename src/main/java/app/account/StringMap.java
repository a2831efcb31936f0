/*
 * Insertion-ordered map of string keys to string values, adding no behavior.
 */
package app.account;

import java.util.LinkedHashMap;

public class StringMap extends LinkedHashMap<String, String>
{

}
