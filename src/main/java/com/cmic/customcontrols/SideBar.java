/*
 * Draws each character of a section string, top to bottom in equal cells, and on touch scrolls a
 * ListView to the section under the finger. setListView supplies both the list and the characters,
 * and until it gives a non-empty string, touches do nothing. For a touch to move the list, the
 * list's adapter must implement SectionIndexer, after any header wrapper is removed.
 */
package com.cmic.customcontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/* Column of section letters; touching a letter scrolls the list to its section. */
public class SideBar extends View {

	private ListView list;
	private String sections = "";
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListView(ListView listView, String sections) {
		list = listView;
		this.sections = sections;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content is two letters wide
		setMeasuredDimension(resolveSize((int) (paint.getTextSize() * 2), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The divisor is at least 1, so an empty string causes no division by zero. With 26
		// letters in a 520 px view, each cell is 20 px.
		float cell = (float) getHeight() / Math.max(sections.length(), 1);
		for (int i = 0; i < sections.length(); i++) {
			// The baseline is the cell top plus half of cell height plus text size, which roughly
			// centres the glyph: a 20 px cell and 12 px text put it 16 px down the cell.
			canvas.drawText(sections.substring(i, i + 1), getWidth() / 2f,
					cell * i + (cell + paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Only down and move pick a section; other actions are consumed with no effect, and
		// returning true keeps the rest of the gesture coming here.
		if (sections.length() == 0 || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)) {
			return true;
		}
		// Maps the touch height to a cell and clamps touches above or below the view: y 515 in a
		// 520 px view with 26 letters gives 25.
		int index = (int) (event.getY() * sections.length() / getHeight());
		index = Math.max(0, Math.min(index, sections.length() - 1));

		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof SectionIndexer) {
			// the section is the letter's char code, as ContactListAdapter expects
			list.setSelection(((SectionIndexer) adapter).getPositionForSection(sections.charAt(index)));
		}
		return true;
	}
}
