/*
 * Builds a transparent, focusable popup that shows the layout_help_mine_rp layout at the size the
 * layout asks for. The static create method is the only path that sets the context, inflater and
 * content view; the public constructors only forward to PopupWindow and leave those fields null
 * and the window empty.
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

/**
 *  红包页面的说明
 */
public class HelpMineRedPacketPopupWindow extends PopupWindow{
    private Context context;
    private LayoutInflater inflater;
    private View contentView;

    public HelpMineRedPacketPopupWindow() {
        super();
    }

    public HelpMineRedPacketPopupWindow(Context context) {
        super(context);
    }

    public HelpMineRedPacketPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelpMineRedPacketPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflation, measuring and sizing must run in this order: the view is measured only after
     * inflation, and the window size is copied from that measurement.
     */
    public static HelpMineRedPacketPopupWindow create(Context context){
        HelpMineRedPacketPopupWindow helpMineRedPacketPopupWindow = new HelpMineRedPacketPopupWindow(context);
        helpMineRedPacketPopupWindow.context = context;
        helpMineRedPacketPopupWindow.inflater  =(LayoutInflater)LayoutInflater.from(helpMineRedPacketPopupWindow.context);
        helpMineRedPacketPopupWindow.contentView = helpMineRedPacketPopupWindow.inflater.inflate(R.layout.layout_help_mine_rp, null);
        helpMineRedPacketPopupWindow.setContentView(helpMineRedPacketPopupWindow.contentView);
        // Passing 0 for both specs means UNSPECIFIED, so the layout measures to its natural size
        // with no parent limit.
        helpMineRedPacketPopupWindow.contentView.measure(0, 0);
        helpMineRedPacketPopupWindow.setWidth(helpMineRedPacketPopupWindow.contentView.getMeasuredWidth());
        helpMineRedPacketPopupWindow.setHeight(helpMineRedPacketPopupWindow.contentView.getMeasuredHeight());
        helpMineRedPacketPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        helpMineRedPacketPopupWindow.setFocusable(true);
        return helpMineRedPacketPopupWindow;
    }
}
