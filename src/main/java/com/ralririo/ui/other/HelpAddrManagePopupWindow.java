/*
 * Declares a PopupWindow subclass whose three constructors only forward to the matching
 * PopupWindow constructors, so it sets no content view, size or behavior of its own.
 */
package com.ralririo.ui.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.PopupWindow;

/**
 * 地址管理的帮助提示窗口
 */

public class HelpAddrManagePopupWindow extends PopupWindow {
    public HelpAddrManagePopupWindow() {
        super();
    }

    public HelpAddrManagePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelpAddrManagePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
