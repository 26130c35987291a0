/*
 * In onSizeChanged, compares each new height with the old one. When the change is at least a
 * quarter of the old height, it calls every listener in the order added: shown when the layout
 * shrank, hidden when it grew.
 */
package com.galderix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Tells its listeners when the soft keyboard shows or hides, from its own height: it shrinks by
 * more than a quarter when the keyboard shows and grows back when the keyboard hides.
 */
public class KeyboardDetectorRelativeLayout extends RelativeLayout {

	public interface IKeyboardChanged {
		void onKeyboardShown();

		void onKeyboardHidden();
	}

	private ArrayList<IKeyboardChanged> keyboardListeners = new ArrayList<IKeyboardChanged>();

	public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addKeyboardStateChangedListener(IKeyboardChanged listener) {
		keyboardListeners.add(listener);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh is 0 on the first layout, which is skipped. From a height of 1600, a drop to 1000
		// (600, at least 400) counts as shown, while a drop to 1300 (300) is ignored.
		if (oldh == 0 || Math.abs(h - oldh) < oldh / 4) {
			return;
		}
		for (IKeyboardChanged listener : keyboardListeners) {
			if (h < oldh) {
				listener.onKeyboardShown();
			} else {
				listener.onKeyboardHidden();
			}
		}
	}
}
