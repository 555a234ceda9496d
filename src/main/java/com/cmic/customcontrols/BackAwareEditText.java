/*
 * Passes the Back key, caught before the input method handles it, to a listener set through
 * setBackPressedListener, then lets EditText handle the key as usual.
 */
package com.cmic.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.cmic.contactmanager.LoginActivity;

/* EditText that reports the keyboard being closed with Back. */
public class BackAwareEditText extends EditText {

	private LoginActivity.BackPressedListener mListener;

	public BackAwareEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBackPressedListener(LoginActivity.BackPressedListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the key release is reported, so one Back press gives one call; with no listener
		// set, the key just goes to the normal handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mListener != null) {
			mListener.onImeBack(this);
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
