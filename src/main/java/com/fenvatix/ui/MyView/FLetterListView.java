/*
 * Draws a narrow vertical strip of 27 labels ("#" then A to Z) in equal rows and turns a touch's Y
 * position into a row index. onTouchEvent keeps the touched row in chosen, calls the listener only
 * when the row changes, and invalidates so onDraw repaints that label in the highlight color.
 * Lifting or cancelling the touch resets chosen to -1, so no label stays highlighted.
 */
package com.fenvatix.ui.MyView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter bar beside an index list: "#" and A to Z from top to bottom. Touching or sliding
 * over it reports each letter the finger reaches.
 */
public class FLetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no row is touched; it never equals a valid index, so the first touch of each
	 * gesture always reports a letter.
	 */
	private int chosen = -1;

	public FLetterListView(Context context) {
		super(context);
	}

	public FLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The preferred width is 24dp in pixels (72px at density 3), but resolveSize lets an exact
		// width from the layout win; the height is whatever the parent gives.
		int w = (int) (24 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float rowHeight = (float) getHeight() / LETTERS.length;
		// Text is 80% of a row, capped at 14dp: a 540px bar has 20px rows, so 16px text, well
		// under the 42px cap at density 3.
		paint.setTextSize(Math.min(rowHeight * 0.8f, 14 * getResources().getDisplayMetrics().density));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == chosen ? 0xFFFF6A6A : 0xFF666666);
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			canvas.drawText(LETTERS[i], x, rowHeight * i + rowHeight * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The index is proportional to Y: at height 540, y = 100 gives 100 / 540 * 27 = 5.0, so
		// index 5 ("E"); a drag past the bottom yields 27 or more, which the range check below
		// drops.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Moves within the same row change nothing, so the listener hears each letter once per
			// entry rather than on every move event.
			if (index != chosen && index >= 0 && index < LETTERS.length) {
				chosen = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			// Consuming ACTION_DOWN is what keeps the later MOVE and UP events of the gesture
			// coming to this view.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			chosen = -1;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
