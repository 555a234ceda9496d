package com.cmic.interfaces;

/**
 * Callback giving the position of the selected navigation drawer item.
 */
public interface NavigationDrawerCallbacks {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onNavigationDrawerItemSelected(int position);
}
