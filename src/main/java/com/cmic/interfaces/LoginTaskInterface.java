/*
 * Callback told whether login succeeded. It returns a Boolean to whoever calls it.
 */
package com.cmic.interfaces;

public interface LoginTaskInterface {
    Boolean onLoginTaskComplete(Boolean loginSucceeded);
}
