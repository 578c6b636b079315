/*
 * Sizes three brand images as equal squares across the width reported by the hosting activity once
 * inflation finishes, and hands them out through getImages.
 */
package com.fenvatix.ui.MyView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privino.cake.R;
import com.fenvatix.util.DensityUtils;
import com.lanrilix.app.baseActivity.MonitoredActivity;

import java.util.ArrayList;

@SuppressLint({ "NewApi", "Instantiatable" })
public class BrandsLinearLayout extends LinearLayout
{
	
	public final String TAG = BrandsLinearLayout.class.getName ( );	
	private MonitoredActivity activity;
	// Starts in dp and is replaced with the pixel value in onFinishInflate.
	private int itempSpace=2;
	private int viewWidth;
	private ArrayList<ImageView> imgs;
	public BrandsLinearLayout(Context context) {
		super(context);
	}

	public BrandsLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BrandsLinearLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	// Runs once the child views exist, and the context must be a MonitoredActivity. Two item
	// spaces are subtracted before dividing by three; e.g. a 1080 px width with a 6 px space gives
	// 1068 / 3 = 356 px squares. All three images share one LayoutParams object.
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		activity=(MonitoredActivity) getContext();
		itempSpace=DensityUtils.dpToPxFromContext(itempSpace,activity);
		imgs=new ArrayList<ImageView>();
		imgs.add((ImageView) findViewById(R.id.brand_img1));
		imgs.add((ImageView) findViewById(R.id.brand_img2));
		imgs.add((ImageView) findViewById(R.id.brand_img3));
		int displayW=activity.getWidth()-itempSpace*2;
		viewWidth=displayW/3;
		LayoutParams params=new LayoutParams(viewWidth,viewWidth);
		for (int i = 0; i <imgs.size(); i++) {
			imgs.get(i).setLayoutParams(params);
		}
	}
	public ArrayList<ImageView> getImages() {
		return imgs;
	}

}
