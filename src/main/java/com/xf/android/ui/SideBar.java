/*
 * Draws the index letters A–Z plus # in equal bands down the view and reports the letter under the
 * finger. onTouchEvent maps the touch y onto the same bands and calls the listener, if one is set,
 * on every touch event. A move within one band therefore reports the same letter repeatedly.
 */
package com.xf.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.xf.utils.CommonParam;

import java.util.List;

/**
 * 列表右侧的字母索引条：A–Z 和 #，触摸某个字母时通知监听者
 */
public class SideBar extends View {
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	/**
	 * CHAR_LIST builds a new list on each call, so adding # here does not change other bars.
	 */
	private final List<String> letters = CommonParam.CHAR_LIST();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener listener;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		letters.add("#");
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getResources().getDisplayMetrics().density * 11);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example: a 270 px bar with 27 letters has 10 px cells, and letter i is drawn with its
		// baseline at 10*(i+1) - 2.5.
		float cell = (float) getHeight() / letters.size();
		for (int i = 0; i < letters.size(); i++) {
			canvas.drawText(letters.get(i), getWidth() / 2f, cell * (i + 1) - cell / 4, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Same banding: y 35 on that bar gives index 3, "D". Indexes outside 0 to 26, from touches
		// well above or below, are ignored, but a y just above the top truncates to 0 and selects
		// A.
		int index = (int) (event.getY() / getHeight() * letters.size());
		if (listener != null && index >= 0 && index < letters.size()) {
			listener.onTouchingLetterChanged(letters.get(index));
		}
		// Always consumes the event, so later moves of the same gesture keep arriving.
		return true;
	}
}
