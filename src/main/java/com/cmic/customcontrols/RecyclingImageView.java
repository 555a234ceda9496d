/*
 * Gives the view an oval outline the size of the view and clips drawing to it, so the image shows
 * as a circle, or an ellipse if the view is not square; below API 21 it draws as a plain
 * ImageView.
 */
package com.cmic.customcontrols;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/* Contact image clipped to a circle (API 21 and above). */
@SuppressLint("NewApi")
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setOutlineProvider(new ViewOutlineProvider() {
				@Override
				public void getOutline(View view, Outline outline) {
					// The oval is worked out from the current width and height each time the
					// outline is asked for, so it follows size changes.
					outline.setOval(0, 0, view.getWidth(), view.getHeight());
				}
			});
			setClipToOutline(true);
		}
	}
}
