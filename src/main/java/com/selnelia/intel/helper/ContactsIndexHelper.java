package com.selnelia.intel.helper;

import com.selnelia.intel.model.Contacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Puts the contacts in the order of the quick letter bar: A to Z by the first letter of the name,
 * then "#" for names that start with anything else.
 */
public class ContactsIndexHelper {

    private static ContactsIndexHelper instance;

    public static synchronized ContactsIndexHelper getInstance() {
        if (instance == null) {
            instance = new ContactsIndexHelper();
        }
        return instance;
    }

    public void praseContacts(List<Contacts> contacts) {
        if (contacts == null) {
            return;
        }
        List<Contacts> sorted = new ArrayList<>(contacts);
        Collections.sort(sorted, (a, b) -> {
            int c = Character.compare(indexLetter(a), indexLetter(b));
            return c != 0 ? c : String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
        });
        contacts.clear();
        contacts.addAll(sorted);
    }

    /** 'A'..'Z', or '[' (sorts just after 'Z', shown as '#') when the name starts with no Latin letter. */
    private static char indexLetter(Contacts contacts) {
        String name = contacts.getName();
        char first = name == null || name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
        return first >= 'A' && first <= 'Z' ? first : '[';
    }
}
