/*
 * Persists each credential type as a JSON string in a private SharedPreferences file, under a key
 * made of a fixed prefix plus the type name. On construction it reads every stored key and, for
 * those carrying the prefix, strips it and loads the decoded data into the inherited cache.
 * writeCredentials is called by the base class after it changes the cache; it reads the type's
 * current cached value back and either removes the key when that value is null or stores its JSON,
 * then commits synchronously.
 */
package app.sms;

import android.content.Context;
import android.content.SharedPreferences;

import app.account.AuthenticateData;

/**
 * Keeps the login credentials of each type in shared preferences and loads all of them into the cache
 * on creation.
 */
public final class PersistentLoginStore extends CredentialCache {
    /**
     * Length of the key prefix, used to cut it off stored keys and recover the type name; for
     * example origin_login_type_facebook gives facebook.
     */
    private static final int typePrefixLength = "origin_login_type_".length();

    private final SharedPreferences prefs;

    @SuppressWarnings("boxing")
    public PersistentLoginStore(final OriginCore host) {
        super(host, "Origin_BLSM");
        this.prefs = host.getActivity().getSharedPreferences("origin_login_data_store", Context.MODE_PRIVATE);
        // Assigned before the load loop below, which needs it to decode the stored JSON.
        this.jsonCodec = host.getJsonConverter();

        this.log.debug("readAllFromPersistantStorage: attempting to read from bundle all credentials");
        java.util.Map<String, ?> allStored = this.prefs.getAll();
        for(String type : allStored.keySet()) {
            if(type.startsWith("origin_login_type_")) {
                loadCredentials(type.substring(typePrefixLength));
            }
        }
    }

    private boolean loadCredentials(String type) {

        String stored = this.prefs.getString(storageKey(type), null);

        try {
            this.log.debug("readFromPersistantStorage: attempting to read from bundle credentials for type '" + type + "'");
            // A null stored string clears the type from the cache. A decode failure throws before
            // setCachedData, so the cache stays unchanged for that type, and the constructor
            // ignores the false result.
            setCachedData(type, (stored != null) ? this.jsonCodec.fromJson(stored, AuthenticateData.class) : null);
            return true;
        }
        catch(final Exception e) {
            this.log.error("Could not load data for type '" + type + "', used delete to remove", e);
            return false;
        }
    }

    private final JsonCodec jsonCodec;

    private static String storageKey(String type) {
        return "origin_login_type_" + type;
    }

    /**
     * Write the current authorisation data of the given type to preference storage.
     *
     * @param type the credential type to write.
     * @return true if the data has been committed, otherwise false.
     */
    @Override
    protected final boolean writeCredentials(final String type) {

        // getCachedData returns null for facebook when the host has no Facebook bridge, so in that
        // case the stored entry is removed.
        final AuthenticateData cachedData = getCachedData(type);

        // if null remove the preference rather than storing null
        this.log.debug("writeToPersistantStorage: attempting to write to bundle credentials for type '" + type + "'");
        this.log.verbose("writeToPersistantStorage:/t/t=> " + cachedData);

        final SharedPreferences.Editor edit = this.prefs.edit();
        if(cachedData == null) {
            edit.remove(storageKey(type));
        } else {

            try {
                final String stored = this.jsonCodec.toJson(cachedData);
                this.log.verbose("writeToPersistantStorage:/t/t=> JSON length:" + stored.length());
                edit.putString(storageKey(type), stored);
            } catch(final Exception e) {
                this.log.error("Could not save data for type '" + type + "'", e);
                return false;
            }
        }
        boolean ret;
        // commit writes synchronously and reports success, which becomes the method's result.
        if(!(ret = edit.commit())) {
            this.log.warn("writeToPersistantStorage: failed to commit credentials for type '" + type + "'");
        }
        else {
            this.log.debug("writeToPersistantStorage: data written (re-read): " + (this.prefs.getString(storageKey(type), null) != null ? "present" : "null"));
        }
        return ret;
    }
}
