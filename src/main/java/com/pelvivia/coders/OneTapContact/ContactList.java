/*
 * A mutable list of contacts passed among the loader, the adapter and the selection.
 */
package com.pelvivia.coders.OneTapContact;

import java.util.ArrayList;

public class ContactList {
    public ArrayList<Contact> items = new ArrayList<>();
}
