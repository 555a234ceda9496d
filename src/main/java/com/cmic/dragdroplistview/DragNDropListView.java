/*
 * Turns a touch that starts on a row's handle into a drag of that row and reports the start and
 * drop positions. setDragNDropAdapter must be used in place of setAdapter, since it also stores
 * the handle's view id and makes the adapter the listener. On ACTION_DOWN, startDrag checks
 * whether the touch is on the handle. While a row is dragged, the row only follows the finger
 * through its translation and every event is consumed. On release the row goes back in place and
 * onItemDrop gets both positions; moving the data is left to the listener.
 */
package com.cmic.dragdroplistview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/* ListView whose rows are dragged by their handle view and dropped at another position. */
public class DragNDropListView extends ListView {

	public interface OnItemDragNDropListener {
		void onItemDrag(DragNDropListView parent, View view, int position, long id);

		void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id);
	}

	private OnItemDragNDropListener mListener;
	private int mHandler;
	private View mDragView;
	private int mStartPosition;
	private float mStartY;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragNDropAdapter(DragNDropAdapter adapter) {
		mHandler = adapter.getDragHandler();
		mListener = adapter;
		setAdapter(adapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Runs on every down, so mDragView is set only when this gesture began on a handle;
			// otherwise the list scrolls and clicks as usual.
			startDrag(x, y);
		}
		if (mDragView == null) {
			return super.onTouchEvent(ev);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Only the row's drawing moves; its layout slot and the adapter's data stay as they
			// are during the drag.
			mDragView.setTranslationY(y - mStartY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// back in place first, as pointToPosition sees the moved row
			View view = mDragView;
			view.setTranslationY(0);
			mDragView = null;
			// A cancelled gesture puts the row back without reporting a drop.
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				int endPosition = pointToPosition(x, y);
				if (endPosition == INVALID_POSITION) {
					// dropped outside the rows: the first or last visible row
					endPosition = y < getChildAt(0).getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
				}
				// The id comes from the start position, which is the dragged row.
				mListener.onItemDrop(this, view, mStartPosition, endPosition, getItemIdAtPosition(mStartPosition));
			}
			break;
		}
		return true;
	}

	// Starts a drag when (x, y) is on the handle of a row
	private void startDrag(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return;
		}
		// Child views exist only for visible rows, so the adapter position becomes a child index
		// by subtracting the first visible position.
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row.findViewById(mHandler);
		if (handle == null) {
			return;
		}
		Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
		// The handle's bounds are in its own coordinates; moving them into the list's coordinates
		// lets them be compared with the touch point.
		offsetDescendantRectToMyCoords(handle, rect);
		if (rect.contains(x, y)) {
			mDragView = row;
			mStartPosition = position;
			mStartY = y;
			mListener.onItemDrag(this, row, position, getItemIdAtPosition(position));
		}
	}
}
