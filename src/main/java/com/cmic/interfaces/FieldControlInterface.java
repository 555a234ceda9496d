/*
 * Callback that is handed the list of fields once they are received.
 */
package com.cmic.interfaces;

import com.cmic.ObjectClass.Fields;

import java.util.ArrayList;

public interface FieldControlInterface {
    void onFieldArrayListReceived(ArrayList<Fields> fieldList);
}
