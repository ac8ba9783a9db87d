/*
 * An immutable pair that MixedListAdapter binds into a row, the number into one text view and the
 * name into another.
 */
package com.pelvivia.coders.OneTapContact;

/** A row of the scan result list: a contact's name and its number in the list. */
public class ContactItem {
    public final String name;
    public final String number;

    public ContactItem(String name, String number) {
        this.name = name;
        this.number = number;
    }
}
