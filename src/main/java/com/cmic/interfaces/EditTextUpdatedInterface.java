/*
 * Callback that passes an edit text's new text along with the position of its field.
 */
package com.cmic.interfaces;

public interface EditTextUpdatedInterface {

     void onUpdateEditText(String updatedText,int fieldPosition);
}
