/*
 * Shows a list of ImageViews as a full-screen, swipeable popup with one dot indicator per image.
 * The constructor inflates the layout, builds the dots, attaches the pager adapter, then sets the
 * window's size, focus, animation and translucent background. Page selection moves the highlight
 * from the dot at lastPage to the newly selected one. A touch release on the root view closes the
 * window.
 */
package com.syvenex.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.privino.cake.R;

import java.util.ArrayList;
import java.util.List;

public class CommentPictureWindow extends PopupWindow {

	private View rootView;
	private LinearLayout dotsLayout;
	private Activity activity;
	private List<View> dotViews;


	List<ImageView> imageViews;


	/**
	 * Index of the page last reported by the pager; public so callers can read which image is
	 * showing.
	 */
	public int currentPage = 0;

	/**
	 * Dot currently drawn as focused; starts at 0 because addDots highlights the first dot.
	 */
	private int lastPage = 0;

	public CommentPictureWindow(Activity context,
								View.OnClickListener itemsOnClick, List<ImageView> ImageList) {
		super(context);
		this.activity = context;
		this.imageViews = ImageList;
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.comment_picture, null);
		final MyCommentViewPager viewPager = (MyCommentViewPager) rootView.findViewById(R.id.view_pager);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		dotsLayout = (LinearLayout) rootView.findViewById(R.id.dots_ll);
		// Dots are built from the same list the adapter pages through, so dot indexes match page
		// positions.
		addDots(ImageList.size());

		PicturePagerAdapter pagerAdapter = new PicturePagerAdapter();
		viewPager.setAdapter(pagerAdapter);


		// 设置弹出窗体的View
		this.setContentView(rootView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);

		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// Applies alpha 100 (of 255) to the background drawable set just above.
		this.getBackground().setAlpha(100);

		// 触摸消失
		rootView.setOnTouchListener(new View.OnTouchListener() {

			// Consumes every touch on the root by returning true, and dismisses on ACTION_UP when
			// the touch's y coordinate is below 10000.
			public boolean onTouch(View v, MotionEvent event) {

				int height = rootView.findViewById(R.id.ll_pt)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y<10000) {
						dismiss();
					}
				}
				return true;
			}
		});
	}


	/**
	 * ViewPager页面切换监听
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Highlights the new dot, then resets the previous one; e.g. swiping from page 0 to 2
		 * focuses dot 2, clears dot 0 and stores 2 in lastPage.
		 */
		@Override
		public void onPageSelected(int position) {
			currentPage = position;
			if(dotViews!=null){
				dotViews.get(position).setBackgroundResource(R.drawable.dot_focus);
				dotViews.get(lastPage).setBackgroundResource(R.drawable.dot_normal);
			}
			lastPage = position;
		}
	}

	/**
	 * 添加页签
	 */
	private void addDots(int count) {
		// A fresh list plus removeAllViews means a repeat call replaces the dots instead of
		// appending to them.
		dotViews = new ArrayList<View>();
		dotsLayout.removeAllViews();
		for (int i = 0; i < count; i++) {
			// Dots are 6dp squares, while the 5-unit side margins below are raw pixels.
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(dpToPx(activity,6), dpToPx(activity,6));
			View dotView = new View(activity);
			mParams.setMargins(5, 0, 5, 0);
			dotView.setLayoutParams(mParams);
			if (i == 0) {
				dotView.setBackgroundResource(R.drawable.dot_focus);
			} else {
				dotView.setBackgroundResource(R.drawable.dot_normal);
			}
			dotViews.add(dotView);
			dotsLayout.addView(dotView);
		}
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 6dp at density 2.625 gives
	 * 15.75 + 0.5 = 16.25, so 16.
	 */
	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 图片ViewPager适配器
	 */
	class PicturePagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return imageViews.size();
		}
		/**
		 * Adds the caller's prebuilt ImageView itself and returns it as the page key, which
		 * isViewFromObject matches by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view=imageViews.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
								Object object) {
			// Removing the view on destroy lets the same ImageView be added again when its page
			// comes back, since a view can have only one parent.
			View view =(View) object;
			container.removeView(view);
		}
	}

}
