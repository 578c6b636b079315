/*
 * Shows a full-screen, dimmed popup holding a list and a cancel button. The list is published
 * through a static field so outside code can fill it. The popup closes on cancel, or when a tap is
 * released above a marker view.
 */
package com.syvenex.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.privino.cake.R;

//弹出选择周几的气泡
public class DaySelectPopup extends PopupWindow {

	private View contentView;
	/**
	 * Static, so each new popup replaces this reference, and it always points at the list of the
	 * most recently built popup.
	 */
	public static ListView dayListView;

	public DaySelectPopup(final Activity context) {
		super(context);
		
		//获取LayoutInflater实例
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//调用inflate方法
		contentView = inflater.inflate(R.layout.daytype_pop_layout, null);
		dayListView = (ListView) contentView.findViewById(R.id.select_day_lv);
		contentView.findViewById(R.id.cancel_tx).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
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

		// Consumes every touch on the content view. Only a release whose y lies above the top of
		// the marker view closes the popup; for example, with the marker's top at 400, a release
		// at y 120 dismisses and a release at y 500 does not.
		contentView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent me) {
				int height = contentView.findViewById(R.id.fh_birthdy5_newspush).getTop();//获取定义好的id的分类为小，大最上边
			    int y=(int) me.getY();  //获取各个触摸点中Y的坐标
			    if (me.getAction() == MotionEvent.ACTION_UP){//移除触摸点的状态
			     if (y<height){
			     dismiss();
			    }
			   }
			   return true;
			}
			});
	
	}


}
