/*
 * Callback that is handed the contact list when a contact-list task completes.
 */
package com.cmic.interfaces;

import com.cmic.ObjectClass.Contacts;

import java.util.ArrayList;

public interface ContactTaskInterface {
    void onContactListTaskComplete(ArrayList<Contacts> contactArrayList);
}
