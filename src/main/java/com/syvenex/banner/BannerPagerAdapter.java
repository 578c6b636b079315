/*
 * Supplies a pager with a fixed pool of image views that are built and sent off for loading in the
 * constructor. Each page position is mapped back onto that pool with a modulo. Once there are two
 * or more views the adapter reports an effectively endless count. Each image request carries its
 * target view as the message tag. onMessage gets the response back on whichever thread the image
 * controller uses and hands the bitmap to the UI thread. destroyItem does nothing, so a view stays
 * in the container until instantiateItem moves it to a new position.
 */
package com.syvenex.banner;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralririo.product.ProductInfoImage;
import com.fenvatix.net.DataCache.ImageController;
import com.fenvatix.net.callback_interface.MessageCallback;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.net.http.Response;
import com.fenvatix.ui.MyView.MyImageView;
import com.lanrilix.app.baseActivity.MonitoredActivity;

import java.util.ArrayList;

/**
 * Builds one image view per product image up front, or two per image when there are exactly two
 * images so that neighbouring pages never share a view. Every repeating position reuses these same
 * views instead of creating new ones.
 */
public class BannerPagerAdapter extends PagerAdapter implements MessageCallback {
	public final String TAG = "com.fenvatix.zixun.advert.AdvertPageAdapter";
	private MonitoredActivity activity;
	private ArrayList<ProductInfoImage> images;
	private ArrayList<MyImageView> imageViews;
	private int pageCount;

	public BannerPagerAdapter(ArrayList<ProductInfoImage> images, MonitoredActivity activity) {
		this.activity = activity;
		this.images = images;

		imageViews = new ArrayList<MyImageView>();

		// Zero images leave the loop empty, so no `i % 0` is ever evaluated and pageCount becomes
		// 0. With two images, views 0..3 take images 0, 1, 0, 1.
		int viewCount = images.size() == 2 ? 4 : images.size();
		for (int i = 0; i < viewCount; i++) {
			ProductInfoImage item = images.get(i % images.size());
			MyImageView view = new MyImageView(activity);
			imageViews.add(view);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);

			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			view.setLayoutParams(lp);
			// Loading is asynchronous; the view stays blank until onMessage delivers its bitmap.
			loadImage(item.getPhotoUrl(), view);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		}
		// This counts views, not images, so two images give a pageCount of 4.
		pageCount = imageViews.size();
	}

	// 页数：多于一张时无限循环
	@Override
	public int getCount() {
		// Counts of 0 and 1 are reported as they are, so a single image does not swipe. From 2
		// views upward the pager sees Integer.MAX_VALUE pages.
		return pageCount < 2 ? pageCount : Integer.MAX_VALUE;
	}

	// 判断页面视图是否对应该对象
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void startUpdate(View container) {

	}

	@Override
	public void destroyItem(View container, int position, Object object) {

	}

	@Override
	public void finishUpdate(View container) {
	}

	// 页面标题
	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	// 取出对应位置的图片并加入容器
	@Override
	public Object instantiateItem(View container, int position) {
		// For example, position 1003 with 4 pooled views gives 1003 % 4 = 3, which reuses view 3.
		int i = position % pageCount;
		ImageView view = imageViews.get(i);
		try {
			// A pooled view may still sit in the container at an older position because
			// destroyItem leaves it there. A view can have only one parent, so it is detached
			// before being added again. Any exception here is swallowed and the view is still
			// returned.
			if ((ViewGroup) view.getParent() != null)
				((ViewGroup) view.getParent()).removeView(view);
			((ViewGroup) container).addView(view);
		} catch (Exception ex) {
		}
		return view;
	}

	// 保存状态
	@Override
	public Parcelable saveState() {
		return null;
	}

	// 恢复状态
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * A null or blank URL sends no request, so that view keeps no image.
	 */
	private void loadImage(String url, ImageView view) {
		if (!TextUtils.isEmpty(url)) {
			url = url.trim();
			PadMessage mesange = new PadMessage();
			mesange.tag = view;
			// The message tag carries the view so that onMessage knows where the bitmap belongs.
			activity.getImageController().requestImage(this, mesange, url);
		}
	}

	@Override
	public void onMessage(PadMessage message) {
		// The original request message is recovered to get back the view stored in its tag.
		final PadMessage mymessage = ImageController.getRequestMessage(message);
		Response responseHeadData = ImageController.getResponse(message);
		// 类型3的响应携带图片数据
		if (responseHeadData.type == 3) {
			// A response that arrives after the activity is gone is dropped before any UI work is
			// posted.
			if (activity.isDestroy())
				return;
			final Bitmap bm = (Bitmap) responseHeadData.data;
			final ImageView view = (ImageView) mymessage.tag;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The checks are repeated on the UI thread because the activity can be
					// destroyed, or the bitmap recycled, between posting and running.
					if (bm != null && !bm.isRecycled() && !activity.isDestroy()) {
						view.setScaleType(ImageView.ScaleType.CENTER_CROP);
						view.setImageBitmap(bm);
					}
				}
			});
		}
	}
}
