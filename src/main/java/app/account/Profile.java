/*
 * Public profile fields; the only constructor is private, so outside code cannot call new.
 */
package app.account;

/**
 * The Profile data type.
 */
public class Profile
{
    public String id;
    public String name;
    public String type;
    public String firstName;
    public String lastName;
    public String avatarURL;

    private Profile() {}
}
