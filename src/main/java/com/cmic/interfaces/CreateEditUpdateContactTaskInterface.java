/*
 * Callbacks for a contact create or update message, an address-row edit and its mode, an image
 * fetched from the server or database, and whether an upload succeeded.
 */
package com.cmic.interfaces;

import android.view.View;

import com.cmic.ObjectClass.Contacts;

public interface CreateEditUpdateContactTaskInterface {
    void onCreateUpdateContactTaskComplete(String message);
    void onAddressRowOfContactEdited(View rowView, boolean isEditMode);
    void onContactImageRetrievedFromServerORDatabase(Contacts contactObject);
    void onContactImageUploadedToServer(boolean isUploaded);
}
