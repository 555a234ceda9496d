/*
 * Callback that receives a contact oraseq string when its task completes.
 */
package com.cmic.interfaces;

public interface ContactOraseqTaskInterface {
    void onContactOraseqTaskComplete(String contactOraseq);
}
