/*
 * Popup with a single non-cyclic wheel for choosing one item from a list, shown at the bottom of
 * the activity's content view. setItems installs the list, the starting index and the listener.
 * Every wheel change updates selectedIndex. The complete button dismisses the popup and reports
 * the item at that index, while the cancel button only dismisses.
 */
package com.c.a.popup;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.privino.cake.R;
import com.fenvatix.util.CommonUtils;
import com.fenvatix.ui.wheel.ArrayWheelAdapter;
import com.fenvatix.ui.wheel.OnWheelChangedListener;
import com.fenvatix.ui.wheel.WheelView;
import com.lanrilix.app.baseActivity.MyBaseActivity;

import java.util.ArrayList;

public class WheelPopup<T> extends PopupWindow {
    private MyBaseActivity activity;
    private T[] arrayItems;
    private ArrayList<T> items;
    private OnItemSelectedListener<T> selectListener;
    private int selectedIndex;
    private WheelView wheel;
    public final String tag = "com.module.module.jiajiaoShaixuan.WhellManager";

    public interface OnItemSelectedListener<T> {
        void onItemSelected(int index, T item);
    }

    public WheelPopup(MyBaseActivity activity) {
        super(activity.getLayoutInflater().inflate(R.layout.fh20_choosecity_wheel_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        initPopup();
    }

    public void show() {
        CommonUtils.hideSoftInput(this.activity);
        // The wheel is reset to the last selected index each time, so reopening shows the previous
        // choice.
        this.wheel.setCurrentItem(this.selectedIndex);
        showAtLocation(this.activity.get_ContentView(), 81, 0, 0);
    }

    /**
     * defaultSelect should be a valid index into datas, because complete reads the list at
     * selectedIndex, which stays at defaultSelect until the wheel moves.
     */
    public void setItems(ArrayList<T> datas, int defaultSelect, OnItemSelectedListener<T> selectListener) {
        this.selectListener = selectListener;
        this.items = datas;
        this.selectedIndex = defaultSelect;
        // A fresh adapter is built on every call, so the wheel always shows the latest list.
        this.wheel.setViewAdapter(new ArrayWheelAdapter<>(this.activity, datas));
        this.wheel.setCurrentItem(defaultSelect);
    }

    private void initPopup() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
        ColorDrawable dw = new ColorDrawable(-1342177280);
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);
        initViews(getContentView());
    }

    private void initViews(View contentView) {
        final View fh_wheel_cancel = contentView.findViewById(R.id.fh_wheel_cancel);
        final View fh_wheel_complete = contentView.findViewById(R.id.fh_wheel_complete);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                T item;
                // The popup is dismissed before the listener runs, and cancel stops here.
                WheelPopup.this.dismiss();
                if (v == fh_wheel_complete && WheelPopup.this.selectListener != null) {
                    // arrayItems is read when non-null, otherwise the list. selectListener is only
                    // set by setItems together with the list, so the list exists whenever the
                    // listener does.
                    if (WheelPopup.this.arrayItems == null) {
                        item = WheelPopup.this.items.get(WheelPopup.this.selectedIndex);
                    } else {
                        item = WheelPopup.this.arrayItems[WheelPopup.this.selectedIndex];
                    }
                    WheelPopup.this.selectListener.onItemSelected(WheelPopup.this.selectedIndex, item);
                }
            }
        };
        fh_wheel_cancel.setOnClickListener(click);
        fh_wheel_complete.setOnClickListener(click);
        this.wheel = (WheelView) contentView.findViewById(R.id.fh_wheel_group);
        this.wheel.setCyclic(false);
        this.wheel.setVisibleItems(7);
        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Tracking newValue on every change means complete reports wherever the wheel last
                // stopped.
                WheelPopup.this.selectedIndex = newValue;
            }
        };
        this.wheel.addChangingListener(wheelListener);
    }
}
