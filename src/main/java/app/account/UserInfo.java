/*
 * Holds mutable user profile fields, set from explicit values or copied from another instance; the
 * no-argument constructor is private.
 */
package app.account;

public final class UserInfo
{
    public String id;
    public String name;
    public String first_name;
    public String last_name;
    public String email;
    public String birthday;
    public String gender;
    public boolean installed;
    public String picture;

    private UserInfo() {}

    /**
     * Package-private copy used by AuthenticateData; every field is a String or a boolean, so
     * copying field by field gives an independent object. A null source throws
     * NullPointerException, so callers check for null first.
     */
    UserInfo(UserInfo src)
    {
        this.id = src.id;
        this.name = src.name;
        this.first_name = src.first_name;
        this.last_name = src.last_name;
        this.email = src.email;
        this.birthday = src.birthday;
        this.gender = src.gender;
        this.installed = src.installed;
        this.picture = src.picture;
    }

    public UserInfo(String id, String name, String first_name, String last_name, String email, String birthday, String gender, boolean installed, String picture)
    {
        this.id = id;
        this.name = name;
        this.first_name = first_name;
        this.last_name = last_name;
        this.email = email;
        this.birthday = birthday;
        this.gender = gender;
        this.installed = installed;
        this.picture = picture;
    }
}
