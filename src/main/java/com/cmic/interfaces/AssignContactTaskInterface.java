/*
 * Callback that receives the string result once a contact-assignment task finishes.
 */
package com.cmic.interfaces;

public interface AssignContactTaskInterface {
    void onAssignContactTaskComplete(String result);
}
