/*
 * Holds one contact's name with read-only views of its email and phone lists.
 */
package app.account;

import java.util.Collections;
import java.util.List;

/**
 * Represents an entry in the contact list.
 */
public final class Contact
{
    public final String name;
    public final List<String> emails;
    public final List<String> phones;

    public Contact(String name, List<String> emails, List<String> phones)
    {
        this.name = name;
        // A null or empty list becomes null, so callers test for null rather than emptiness; the
        // view still shows later changes to the caller's list.
        this.emails = (emails != null && !emails.isEmpty()) ? Collections.unmodifiableList(emails) : null;
        this.phones = (phones != null && !phones.isEmpty()) ? Collections.unmodifiableList(phones) : null;
    }
}
