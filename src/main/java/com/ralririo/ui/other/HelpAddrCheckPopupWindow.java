/*
 * Popup window that shows the layout_help_addr_check layout at its natural size, built through the
 * create factory.
 */
package com.ralririo.ui.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.privino.cake.R;

public class HelpAddrCheckPopupWindow extends PopupWindow {

  private Context        context;
  private LayoutInflater inflater;

  private View contentView;

  public HelpAddrCheckPopupWindow() {
  }

  public HelpAddrCheckPopupWindow(Context context) {
    super(context);
  }

  public HelpAddrCheckPopupWindow(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public HelpAddrCheckPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Only this factory fills in the content view and size; an instance made through the
   * constructors alone has no content. measure(0, 0) passes UNSPECIFIED specs for both sides, so
   * the measured width and height are what the layout asks for.
   */
  public static HelpAddrCheckPopupWindow create(Context context) {
    HelpAddrCheckPopupWindow window = new HelpAddrCheckPopupWindow(context);

    window.context = context;
    window.inflater = LayoutInflater.from(window.context);

    window.contentView = window.inflater.inflate(R.layout.layout_help_addr_check, null);
    window.setContentView(window.contentView);

    window.contentView.measure(0, 0);
    window.setWidth(window.contentView.getMeasuredWidth());
    window.setHeight(window.contentView.getMeasuredHeight());

    // The transparent background means only the inflated layout is visible, and focusable lets the
    // popup take input focus.
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    window.setFocusable(true);

    return window;
  }
}
