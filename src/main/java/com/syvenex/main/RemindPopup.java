/*
 * Shows three reminder switches in a full-screen dimmed popup, seeded from the notify_1, notify_3
 * and notify_5 strings. A click on a switch flips its own flag and mirrors the flag in the view's
 * selected state. It then reports the clicked view and the new value to the callback, so the
 * caller tells the switches apart by view. A tap released above the marker view closes the popup.
 */
package com.syvenex.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.privino.cake.R;

public class RemindPopup extends PopupWindow {

	private View contentView;
	private OnSwitchChangeListener listener;
	/**
	 * Current state of each switch. Each starts from its constructor string and changes only when
	 * its own switch is clicked.
	 */
	private boolean notify1Enabled;
	private boolean notify3Enabled;
	private boolean notify5Enabled;

	public RemindPopup(final Activity context,
			View.OnClickListener itemsOnClick,
			String notify_1, String notify_3, String notify_5,
			final OnSwitchChangeListener myButtonOnClickListener) {
		super(context);
		listener = myButtonOnClickListener;
		// Only the exact string "1" enables a switch; null, "0" or any other value leaves it off.
		notify1Enabled = TextUtils.equals("1", notify_1);
		notify3Enabled = TextUtils.equals("1", notify_3);
		notify5Enabled = TextUtils.equals("1", notify_5);
		//获取LayoutInflater实例
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//调用inflate方法
		contentView = inflater.inflate(R.layout.remind_pop_layout, null);
		
		final ImageView fh_notifity_push1 = (ImageView) contentView.findViewById(R.id.fh_notifity_push1);
		final ImageView fh_notifity_push3 = (ImageView) contentView.findViewById(R.id.fh_notifity_push3);
		final ImageView fh_notifity_push5 = (ImageView) contentView.findViewById(R.id.fh_notifity_push5);
		fh_notifity_push1.setSelected(notify1Enabled);
		fh_notifity_push3.setSelected(notify3Enabled);
		fh_notifity_push5.setSelected(notify5Enabled);
		fh_notifity_push1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The flag is flipped before the view and callback are updated so both see the new
				// value; for example, a switch that was on becomes off and the listener receives
				// false.
				notify1Enabled = !notify1Enabled;
				fh_notifity_push1.setSelected(notify1Enabled);
				myButtonOnClickListener.onSwitchChanged(v, notify1Enabled);
			}});
		fh_notifity_push3.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				notify3Enabled = !notify3Enabled;
				fh_notifity_push3.setSelected(notify3Enabled);
				myButtonOnClickListener.onSwitchChanged(v, notify3Enabled);
			}});
		fh_notifity_push5.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				notify5Enabled = !notify5Enabled;
				fh_notifity_push5.setSelected(notify5Enabled);
				myButtonOnClickListener.onSwitchChanged(v, notify5Enabled);
			}});
		//设置弹出窗体的View
		this.setContentView(contentView);
		//设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		//设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		this.getBackground().setAlpha(100);
		contentView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent me) {
				// The threshold is the top of the marker view, and a release at a smaller y, above
				// it, dismisses the popup.
				int height = contentView.findViewById(R.id.fh_birthdy1_newspush).getTop();//获取定义好的id的分类为小，大最上边
			    int y=(int) me.getY();  //获取各个触摸点中Y的坐标
			    if (me.getAction() == MotionEvent.ACTION_UP){//移除触摸点的状态
			     if (y<height){
			     dismiss();
			    }
			   }
			   // Returning true consumes every touch on the content view, including touches below
			   // the marker.
			   return true;
			}
			});
	}
	/**
	 * Called after each toggle with the switch view that was clicked and its new state.
	 */
	public interface OnSwitchChangeListener{
		public void onSwitchChanged(View switchView, boolean isChecked);
	}
}
