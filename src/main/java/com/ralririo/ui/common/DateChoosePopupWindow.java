/*
 * PopupWindow subclass that adds no behaviour of its own; its constructors pass their arguments
 * unchanged to PopupWindow.
 */
package com.ralririo.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.PopupWindow;

public class DateChoosePopupWindow extends PopupWindow {
	
	public DateChoosePopupWindow(){
		
	}
	
	public DateChoosePopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	public DateChoosePopupWindow(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

	}

}
