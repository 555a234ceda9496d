/*
 * A list adapter that also receives the list view's item drag-and-drop events and supplies an int
 * through getDragHandler.
 */
package com.cmic.dragdroplistview;

import android.widget.ListAdapter;

public interface DragNDropAdapter extends ListAdapter,
        DragNDropListView.OnItemDragNDropListener {
    public int getDragHandler();
}
