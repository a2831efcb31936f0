/*
 * Wraps a list of contacts as a read-only NativeResponse.
 */
package app.account;

import app.sms.NativeResponse;

import java.util.Collections;
import java.util.List;

/**
 * The result of the Contact List information.
 */
public final class ContactList implements NativeResponse
{
    public final List<Contact> contacts;

    public ContactList(List<Contact> contacts)
    {
        // Unlike Contact, null or empty input becomes an empty list, never null, so contacts can
        // always be iterated.
        this.contacts = (contacts != null && !contacts.isEmpty()) ? Collections.unmodifiableList(contacts) : Collections.<Contact>emptyList();
    }
}
