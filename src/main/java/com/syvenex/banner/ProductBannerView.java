/*
 * Inflates the banner layout at index 0 of the given container. The pager and its indicator
 * overlay are sized to the activity width, with a height taken from a ratio. setImages must come
 * after construction because it finds its views in rootView. It attaches a BannerPagerAdapter, a
 * current/total number readout and a circle indicator, then starts a five-second auto-advance
 * driven by a main-looper Handler. The Handler is created once and rescheduled on every tick.
 */
package com.syvenex.banner;

import android.mysupport.v4.app.MyFragmentActivity;
import android.support.v4.view.ViewPager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privino.cake.R;
import com.ralririo.product.ProductInfoImage;
import com.fenvatix.ui.Specil.CirclePageIndicator;

import java.util.ArrayList;

public class ProductBannerView {

	/**
	 * This field is static, so it is shared by all instances. It is written only when a positive
	 * width is passed; the default-ratio path leaves it unchanged.
	 */
	public static float bannerHeight;
	private MyFragmentActivity activity;
	private View rootView;

	public ProductBannerView(ViewGroup viewGroup, MyFragmentActivity activity, int width, int height) {
		this.activity = activity;
		rootView = activity.getLayoutInflater().inflate(R.layout.fh20_product_lunbo_group_layout_item, null);
		viewGroup.addView(rootView, 0);
		viewGroup.setVisibility(View.VISIBLE);

		// 默认banner比例是32：9，传入宽高时按传入比例
		float w = activity.getWidth();
		// For example, a width of 1080 gives a default height of 9 * 1080 / 32 = 303.75. Passing
		// 750x300 gives 300 * 1080 / 750 = 432 instead.
		float h = 9 * w / 32;
		if (width > 0) {
			h = height * w / width;
			bannerHeight = h;
		}

		// The pager and the indicator group get the same size, so the overlay covers the banner
		// exactly.
		RelativeLayout.LayoutParams ly = new RelativeLayout.LayoutParams((int) w, (int) h);
		ViewPager fh20_viewPager_ad = (ViewPager) rootView.findViewById(R.id.fh20_viewPager_ad);
		fh20_viewPager_ad.setLayoutParams(ly);
		View fh20_indicator_ad_group = rootView.findViewById(R.id.fh20_indicator_ad_group);
		fh20_indicator_ad_group.setLayoutParams(ly);
	}

	private ArrayList<ProductInfoImage> images;
	private TextView newNumberText;
	private TextView totalNumberText;

	public void setImages(ArrayList<ProductInfoImage> images) {
		this.images = images;
		ViewPager fh20_viewPager_ad = (ViewPager) rootView.findViewById(R.id.fh20_viewPager_ad);
		BannerPagerAdapter adapter = new BannerPagerAdapter(images, activity);
		fh20_viewPager_ad.setAdapter(adapter);
		CirclePageIndicator indicator = (CirclePageIndicator) rootView.findViewById(R.id.fh20_viewPager_ad_choose_indicator);

		RelativeLayout slash_rl = (RelativeLayout) rootView.findViewById(R.id.slash_rl);
		newNumberText = (TextView) rootView.findViewById(R.id.new_number);
		totalNumberText = (TextView) rootView.findViewById(R.id.total_number);

		// An alpha of 100 out of 255 makes the number background semi-transparent.
		slash_rl.getBackground().setAlpha(100);

		int size = images.size();
		totalNumberText.setText(size + "");

		indicator.setCount(size);
		indicator.setBackgroundResource(R.drawable.wheel_product_val);
		indicator.getBackground().setAlpha(50);
		startAutoScroll(fh20_viewPager_ad);

		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Positions are endless, so they are reduced to the image count. Position 3001
				// with 3 images shows "2". With 2 images the adapter pools 4 views, yet position %
				// 2 still matches the alternating image.
				newNumberText.setText(position % images.size() + 1 + "");
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// 从中间位置开始，便于左右循环滑动
		fh20_viewPager_ad.setCurrentItem(size * 1000);
		// The indicator is set to the first dot before it is bound to the pager.
		indicator.onPageSelected(0);
		indicator.setViewPager(fh20_viewPager_ad);

	}

	private Handler autoScrollHandler = null;
	/**
	 * This message code identifies the pending auto-advance, so it can be removed before it is
	 * queued again.
	 */
	private int autoScrollWhat = 10000;

	// 每5秒自动翻到下一页
	private void startAutoScroll(final ViewPager pager) {
		// The Handler is built only on the first call and keeps the pager passed at that time.
		if (autoScrollHandler == null) {
			autoScrollHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// Once the activity is finishing, nothing is rescheduled, which ends the loop.
					if (activity.isFinishing()) {
						return;
					}
					pager.setCurrentItem(pager.getCurrentItem() + 1, true);
					// Removing any queued tick before sending a new one keeps at most one
					// auto-advance pending.
					autoScrollHandler.removeMessages(autoScrollWhat);
					autoScrollHandler.sendEmptyMessageDelayed(autoScrollWhat, 5000);
				}
			};
		}
		// Calling this again restarts the five-second wait from now.
		autoScrollHandler.removeMessages(autoScrollWhat);
		autoScrollHandler.sendEmptyMessageDelayed(autoScrollWhat, 5000);
	}

}
