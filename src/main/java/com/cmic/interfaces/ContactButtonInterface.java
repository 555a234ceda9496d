/*
 * Callbacks for a contact's mobile, work-phone and image buttons, plus notice when an image loads
 * onto the image button.
 */
package com.cmic.interfaces;

import com.cmic.ObjectClass.Contacts;

public interface ContactButtonInterface {

    void onMobileButtonPressed(Contacts contactObj);
    void onWorkPhoneButtonPressed(Contacts contactObj);
    void onImageButtonPressed(Contacts contactObj);

    void onImageLoadedOnImageButton(Contacts contactObj);
}
