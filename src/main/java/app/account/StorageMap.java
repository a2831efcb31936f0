/*
 * Insertion-ordered map from string keys to StorageData, adding no behavior.
 */
package app.account;

import java.util.LinkedHashMap;

public class StorageMap extends LinkedHashMap<String, StorageData>
{

}
