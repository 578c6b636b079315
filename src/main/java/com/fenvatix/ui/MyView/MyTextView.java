/*
 * Text view that calls a listener once, at its first layout, so the caller can inspect the
 * laid-out text.
 */
package com.fenvatix.ui.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
	public final String TAG = MyTextView.class.getName ( );
	
	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private int lines;
	private MoreLineListener listener;
	private boolean show;
	/**
	 * Must be called before the first layout, because the one-time check runs then whether or not
	 * a listener is set.
	 */
	public void setLine(int line,MoreLineListener listener) {
		this.lines=line;
		this.listener=listener;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// The flag is never cleared, so later layouts do not call check again; check runs before
		// super.onLayout.
		if (!show) {
			show=true;
			if (listener!=null) {
				listener.check();
			}
		}
		super.onLayout(changed, left, top, right, bottom);
	}
	public interface MoreLineListener
	{
		/**
		 * 首次布局时调用
		 */
		public void check();	
	}

}
