package app.sms;

import app.account.AuthenticateData;
import app.account.StorageData;
import app.account.StorageMap;
import app.account.UserInfo;
import app.webview.LoggerFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is an abstraction providing read-through/write-through caching for specific authentication/security
 * data.  When performing write-through two things happen:
 * <ol>
 * <li> The data is validated </li>
 * <li> An {@link ErrorCollector} reflects successes and failures for {@link #applyUpdates(StorageMap) overall update} </li>
 * </ol>
 */
public abstract class CredentialCache
{
    /**
     * This holds the errors that occur during {@link CredentialCache#applyUpdates(StorageMap) CredentialCache.applyUpdates},
     * as well as successes.
     */
    public final class ErrorCollector
    {
        boolean hasErrors;
        public final Map<String, String> successes = new LinkedHashMap<String, String>();
        private final Set<String> errorTypes = new LinkedHashSet<String>();
        public final Map<String, List<String>> errors = new LinkedHashMap<String, List<String>>();

        final void addError(final String type, final String message)
        {
            this.errorTypes.add(type);

            List<String> messages = this.errors.get(type);
            if(messages == null)
            {
                messages = new ArrayList<String>();
                this.errors.put(type, messages);
            }
            messages.add(message);
            this.hasErrors = true;
        }
        
        public final boolean noErrors()
        {
            return this.errorTypes.isEmpty();
        }

        public final List<String> getErrorTypes()
        {
            return new ArrayList<String>(this.errorTypes);
        }

        /**
         * Used to note the fact that a mutation for the given type has succeeded
         * @param type {@link String} holding the credential type
         * @param mode {@link String} holding the operation that succeeded
         */
        final void addSuccess(final String type, final String mode)
        {
            if(this.errorTypes.contains(type))
            {
                throw new IllegalStateException("Cannot succeed and fail (type='" + type + "'), reason(s) for failure: " + this.errors.get(type));
            }
            this.successes.put(type, mode);
        }
    }

    private OriginCore host;
    protected final BridgeLogger log;
    private final Map<String, AuthenticateData> cache;

    /**
     * Create an instance with an empty in-memory cache.
     *
     * @param host Used to look up the Facebook bridge.
     * @param loggerName Name of the logger to use.
     */
    protected CredentialCache(final OriginCore host, final String loggerName)
    {
        this(host, loggerName, new ConcurrentHashMap<String, AuthenticateData>());
    }

    private  CredentialCache(final OriginCore host, final String loggerName, final Map<String, AuthenticateData> cache)
    {
        this.host = host;
        this.log = LoggerFactory.createLogger(loggerName);
        this.cache = cache;
    }

    /**
     * This method performs the actual changes specified by an explicit 'store'/'update', starting with the current
     * contents of the cache, and processing against the new data to be applied.
     */
    private void applyChange(final ErrorCollector errors, final String type, final AuthenticateData data, AuthenticateData current, final String mode)
    {
        errors.hasErrors = false;
        if(data == null)
        {
            // Do nothing
        }
        else
        {
            String accessToken = data.accessToken;
            if(accessToken != null && accessToken.length() == 0)
            {
                // Invalid!
                errors.addError(type, "access token : zero length invalid");
            }
            String expiryDate = data.expiryDate;
            if(expiryDate != null && expiryDate.length() == 0)
            {
                expiryDate = null;
                this.log.debug("Empty date received - converted to 'null' field");
            }
            else if(expiryDate != null && !DateUtils.isIso8601(expiryDate))
            {
                errors.addError(type, "expiry date : not an acceptable ISO8601 DateTime string");
            }
            UserInfo userInfo = data.user;
            if(userInfo != null)
            {
                String id = userInfo.id;
                if(id != null && id.length() == 0)
                {
                    errors.addError(type, "user id : zero length invalid");
                }
                String fname = userInfo.first_name;
                if(fname != null && fname.length() == 0)
                {
                    errors.addError(type, "user first name : zero length invalid");
                }
                String lname = userInfo.last_name;
                if(lname != null && lname.length() == 0)
                {
                    errors.addError(type, "user last name : zero length invalid");
                }
                String name = userInfo.name;
                if(name != null && name.length() == 0)
                {
                    errors.addError(type, "user name : zero length invalid");
                }
                String email = userInfo.email;
                if(email != null && (email.length() < 5 || email.indexOf('@') == -1))
                {
                    errors.addError(type, "user email : not a valid email address");
                }
                String birthday = userInfo.birthday;
                if(birthday != null && !DateUtils.isDateOnly(birthday))
                {
                    errors.addError(type, "user birthday : not an acceptable ISO8601 Date string");
                }
                String gender = userInfo.gender;
                if(gender != null && gender.length() == 0)
                {
                    errors.addError(type, "user gender : zero length invalid");
                }
                final boolean installed = userInfo.installed;
                String picture = userInfo.picture;
                if(picture != null)
                {
                    if(picture.length() == 0)
                    {
                        errors.addError(type, "user picture : zero length invalid");
                    }
                    else
                    {
                        // Verify it parses to a URL
                        try
                        {
                            new URL(picture);
                        }
                        catch(MalformedURLException mex)
                        {
                            errors.addError(type, "user picture : invalid URL");
                        }
                    }
                }
                if(current != null)
                {
                    UserInfo currUserInfo = current.user;
                    if(currUserInfo != null)
                    {
                        id = id != null ? id : currUserInfo.id;
                        fname = fname != null ? fname : currUserInfo.first_name;
                        lname = lname != null ? lname : currUserInfo.last_name;
                        name = name != null ? name : currUserInfo.name;
                        email = email != null ? email : currUserInfo.email;
                        birthday = birthday != null ? birthday : currUserInfo.birthday;
                        gender = gender != null ? gender : currUserInfo.gender;
                        picture = picture != null ? picture : currUserInfo.picture;
                    }
                }
                userInfo = new UserInfo(id, name, fname, lname, email, birthday, gender, installed, picture);
            }
            if(current != null)
            {
                expiryDate = expiryDate != null ? expiryDate : current.expiryDate;
                accessToken = accessToken != null ? accessToken : current.accessToken;
                userInfo = userInfo != null ? userInfo : current.user;
            }
            this.log.debug(">>> change : " + expiryDate + " " + (accessToken != null ? "<token>" : null) + " " + userInfo);
            current =  new AuthenticateData(expiryDate, accessToken, userInfo);
        }
        if(!errors.hasErrors)
        {
            this.log.debug(">>> write : " + current);
            setCachedData(type, current);
            writeAndRecord(errors, type, mode);
        }
    }

    /**
     * Persists the type's cached data and records the mode as a success, or an error if it was not persisted.
     */
    private void writeAndRecord(final ErrorCollector errors, final String type, final String mode)
    {
        if(writeCredentials(type))
        {
            errors.addSuccess(type, mode);
        }
        else
        {
            errors.addError(type, "credentials : could not be persisted");
        }
    }

    private static void putIfNotNull(final Map<String, String> map, final String key, final Object value)
    {
        if(value != null)
        {
            map.put(key, String.valueOf(value));
        }
    }

    /**
     * Responsible for actually updating the cache and also persisting the data. I.e. this is the main
     * 'write-through' method used when login data is communicated back.
     */
    final ErrorCollector applyUpdates(final StorageMap allData)
    {
        final ErrorCollector errors = new ErrorCollector();
        for(final Map.Entry<String, StorageData> perTypeData : allData.entrySet())
        {
            final String type = perTypeData.getKey();
            final AuthenticateData data = perTypeData.getValue();
            String mode;
            if(data == null)
            {
                mode = null;
            }
            else
            {
                mode = perTypeData.getValue().storageMode;
            }
            // Verify the combo where there is no mode or empty data
            if(mode == null || mode.length() == 0)
            {
                if(data == null || (data.accessToken == null && data.expiryDate == null && data.user == null))
                {
                    mode = "delete";
                }
                else
                {
                    mode = "update";
                }
            }
            else
            {
                mode = mode.toLowerCase();
            }
            // Delete, store or update
            if("delete".equals(mode))
            {
                // This storage type not required any more - we don't issue warnings if it is not present, as this is an idempotent operation
                setCachedData(type, null);
                writeAndRecord(errors, type, "delete");
            }
            else if("logout".equals(mode))
            {
                setCachedData(type, null);
                writeAndRecord(errors, type, "logout");
                final String lowerCaseType = type.toLowerCase();
                if("facebook".equals(lowerCaseType))
                {
                    final FacebookBridge fb = this.host.getFacebookBridge();
                    if(fb != null)
                    {
                        fb.logout();
                    }
                    else
                    {
                        this.log.warn("Attempt to logout of Facebook failed as Facebook not enabled");
                    }
                }
                else
                {
                    this.log.warn("Request to log out of '" + type + "' received, but do not know how to handle it");
                }
            }
            else if("store".equals(mode))
            {
                applyChange(errors, type, data, null, "store");
            }
            else if("update".equals(mode))
            {
                // Load current data, when changing the data
                final AuthenticateData current = getCachedData(type);
                applyChange(errors, type, data, current, "update");
            }
            else
            {
                // Do not know - problem, but it does not need to cause exceptional behaviour other than noting it
                errors.addError(type, "unknown mode '" + mode + "'");
                this.log.warn("unknown mode '" + mode + "' attempted to be applied to '" + type + "' - ignoring");
            }
        }
        return errors;
    }

    /**
     * Get a set of the configured types.
     *
     * @return A non-null, possibly empty set of type names.
     */
    public final Set<String> getTypes()
    {
        final Set<String> types = new HashSet<String>(this.cache.keySet());
        if(this.host.getFacebookBridge() != null)
        {
            // Facebook is enabled so the auth ui elements exist.
            types.add("facebook");
        }
        else
        {
            // Facebook is disabled but there may be stale information in the auth cache.
            types.remove("facebook");
        }
        return types;
    }

    protected final void setCachedData(final String type, final AuthenticateData data)
    {
        if(data == null)
        {
            this.log.debug("setCachedData: removing '" + type + "' credentials");
            this.cache.remove(type);
        }
        else
        {
            this.log.debug("setCachedData: storing '" + type + "' credentials");
            this.cache.put(type, data);
        }
    }

    /**
     * Write credentials for a single type.
     * This method is for internal use of the implementing classes, the outside world is not expected to use this
     * @param type  the credential type to write
     * @return true when the data has been persisted, otherwise false.
     */
    protected abstract boolean writeCredentials(String type);

    /**
     * Get the credential data for a given authorisation type.
     * 
     * @param type The auth type.
     *
     * @return An {@link AuthenticateData} object or {@code null} if nothing is available for the given type.
     */
    public final AuthenticateData getCachedData(final String type)
    {
        AuthenticateData data = this.cache.get(type);
        if("facebook".equals(type) && this.host.getFacebookBridge() == null)
        {
            // The auth ui elements would only be present if facebook is enabled
            data = null;
            this.log.debug("getCachedData: facebook disabled - data not to be returned");
        }
        this.log.debug("getCachedData: loading '" + type + "' credentials - " + (data == null ? "none found" : "successfully retrieved"));
        return data;
    }

    public final Map<String, Map<String, String>> toMap()
    {
        final Map<String, Map<String, String>> ret = new HashMap<String, Map<String, String>>();
        for(final String curtype : getTypes())
        {
            final AuthenticateData data = getCachedData(curtype);
            final Map<String, String> curmap = new LinkedHashMap<String, String>();
            if(data != null)
            {
                putIfNotNull(curmap, "accessToken", data.accessToken);
                putIfNotNull(curmap, "expiryDate", data.expiryDate);
                final UserInfo user = data.user;
                if(user != null)
                {
                    putIfNotNull(curmap, "user.id", user.id);
                    putIfNotNull(curmap, "user.first_name", user.first_name);
                    putIfNotNull(curmap, "user.last_name", user.last_name);
                    putIfNotNull(curmap, "user.name", user.name);
                    putIfNotNull(curmap, "user.gender", user.gender);
                    putIfNotNull(curmap, "user.birthday", user.birthday);
                    putIfNotNull(curmap, "user.email", user.email);
                    putIfNotNull(curmap, "user.picture", user.picture);
                }
            }
            ret.put(curtype, curmap);
        }
        return ret;
    }
}
