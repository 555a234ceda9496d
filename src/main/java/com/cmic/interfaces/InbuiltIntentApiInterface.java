/*
 * Callback for an intent button press, giving an API type string and the row position.
 */
package com.cmic.interfaces;

public interface InbuiltIntentApiInterface {
    void onIntentButtonPressed(String apiType, int position);
}
