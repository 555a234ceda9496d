/*
 * Callback that receives the list of contacts produced by a search.
 */
package com.cmic.interfaces;

import com.cmic.ObjectClass.Contacts;

import java.util.ArrayList;

public interface ContactHeaderListInterface {
    void onSearchList(ArrayList<Contacts> contactArrayList);
}
