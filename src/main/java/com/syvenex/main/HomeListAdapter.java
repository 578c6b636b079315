/*
 * Adapts a list of cake items to a SuiteHelper list, with row holders supplied by an
 * AdapterCallback and item clicks and scroll positions passed on to it. setViewData binds text and
 * any cached images, and onStartImage requests the images missing from this adapter's own cache
 * through the activity's image controller. Responses come back to onMessage, which caches each
 * bitmap and posts it through imageHandler, so setHeadImage runs on the thread that built the
 * adapter. The activity's release hook clears the cache with recycling switched on.
 */
package com.syvenex.main;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralririo.base.BaseItemData;
import com.ralririo.product.cackeItemData;
import com.fenvatix.net.DataCache.DataCache;
import com.fenvatix.net.DataCache.ImageController;
import com.fenvatix.net.http.Response;
import com.fenvatix.net.callback_interface.MessageCallback;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.ui.Listview.SuiteHelper;
import com.lanrilix.app.baseActivity.ActivityHost;
import com.lanrilix.app.baseActivity.MonitoredActivity;

import java.util.ArrayList;

public class HomeListAdapter extends SuiteHelper.MyBaseAdapter implements MessageCallback{
   
	private ArrayList<cackeItemData> items;
	private AdapterCallback callback;
	private ViewGroup listParent;
	/**
	 * The what value for messages sent to imageHandler; it is separate from pendingRequestId.
	 */
	public final int imageMessageWhat = 10;
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (callback != null) {
				// The row's position comes from SuiteHelper; the id passed on is always 0.
				callback.onItemClick(listParent, v, SuiteHelper.getPosition(v), 0);
			}
		}
	};
	private MonitoredActivity monitoredActivity;
	/**
	 * Every request is sent with this id as its what, and onMessage drops any response whose
	 * what differs. The value is never changed here.
	 */
	private int pendingRequestId = -100;
	private ImageController imageController;
	private DataCache<String, Bitmap> imageCache;
	/**
	 * Set on release and never cleared here, so after a release every later removal recycles its
	 * bitmap.
	 */
	private boolean releasingCache;
	
	public HomeListAdapter(SuiteHelper.SuiteImp suiteImp, AdapterCallback callback) {
		super(suiteImp);
		this.callback = callback;
		this.listParent = (ViewGroup) suiteImp;
		// suiteImp must be a ViewGroup whose context is a MonitoredActivity, or these casts throw.
		this.monitoredActivity = (MonitoredActivity)this.listParent.getContext();
		this.imageController = monitoredActivity.getImageController();
		// Capacity 10, keyed by image URL. The listener below recycles bitmaps cleared on release.
		imageCache = new DataCache<String, Bitmap>(10);
		imageCache.setOnRemoveListener(new DataCache.OnRemoveListener<String, Bitmap>() {

			@Override
			public void onRemove(String key, Bitmap value) {
				// Outside a release, bitmaps that leave the cache are not recycled, since a row
				// may still draw them.
				if (!releasingCache || value == null || value.isRecycled())
					return;
				value.recycle();
			}
		});
        //activity释放资源时清空图片缓存
		new ActivityHost.LifeCycleAdapter(monitoredActivity){
			@Override
			public void onReleaseSource() {
				releasingCache = true;
				if (imageCache != null)
					imageCache.clear();
			}
		};
	}

	@Override
	public SuiteHelper.Holder createNewHolder() {
		// Returns null when there is no callback.
		return obtainHolder();
	}

	public void setItems(ArrayList<cackeItemData> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public ArrayList<cackeItemData> getItems() {
		return items;
	}

	@Override
	protected void onScrollPosition(int firstVisibleItem, int visibleItemCount) {
		super.onScrollPosition(firstVisibleItem, visibleItemCount);
		if (callback != null) {
			callback.onScrollPosition(firstVisibleItem, visibleItemCount);
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Null for any position outside the list, or when no items are set.
		return items == null || position >= items.size() || position < 0 ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onStartImage(int position,View view, SuiteHelper.Holder holder) {

		cackeItemData item = (cackeItemData) getItem(position);
		ArrayList<String> imgurs = item.getImages();
		// Custom mode asks the controller for 384 by 384 images instead of the default size.
		boolean needThimalImage = callback == null ? false : callback.isCustomMode();
		ArrayList<ImageView> imglist = holder.getImageViewList();
		HomeItemHolder mHolder = (HomeItemHolder) holder;
		if (mHolder != null && imglist != null) {
			// An item with no image list resets every image view of the holder.
			if (imgurs == null) {
				mHolder.ResetImageView();
				return;
			}
			for (int i = 0; i < imgurs.size(); i++) {
				// 已设置过的图片不再重新加载
				if (mHolder.getImageSetting(i)) {
					continue;
				}
				String photoUrl = imgurs.get(i);
				if (TextUtils.isEmpty(photoUrl)) {
					// 如果照片URL为空，那么重新设置图片
					mHolder.ResetImageView(i);
					mHolder.setRequestImageing(true, i);
				} else {
					// 图片URL不为空，从缓存中取得
					Bitmap bitmap = imageCache.get(photoUrl);
					// A recycled cached bitmap counts as a miss and is requested again; meanwhile
					// the view is reset and marked as requesting until onMessage clears the mark.
					if (bitmap == null || bitmap.isRecycled()) {
						// 请求服务器获得图片
						requestImage(photoUrl, mHolder, item, position, i,
								needThimalImage);
						// 从图片缓存中取不到的时候更换请求标记
						mHolder.ResetImageView(i);
						mHolder.setRequestImageing(true, i);
					} else {
						mHolder.setHeadImage(bitmap, position, i);
					}

				}
			}
		}
	}

	@Override
	public void setViewData(int position, View view, ViewGroup parent,SuiteHelper.Holder holder) {
		cackeItemData item = (cackeItemData) getItem(position);
		if (item != null) {
			HomeItemHolder listholder = (HomeItemHolder) holder;
			view.setOnClickListener(itemClickListener);
			listholder.bindData(item,position,view);
			// Cached bitmaps are applied here, and a miss passes null to setHeadImage; requests
			// for misses are made only in onStartImage.
			ArrayList<String> imgurs = item.getImages();
			ArrayList<ImageView> imglist = listholder.getImageViewList();
			if (imgurs == null || imglist == null)return;
			Bitmap bit;
			for (int i = 0; i < imgurs.size(); i++) {
				final String photoUrl = imgurs.get(i);
				if (!TextUtils.isEmpty(photoUrl)) {
					 bit = imageCache.get(photoUrl);
					 this.applyImage(bit, position, listholder, i);
				}
			}
		}
		
		
	}
	
	private void applyImage(Bitmap bit,int position,HomeItemHolder listholder,int i) {
		HomeItemHolder mHolder = (HomeItemHolder) listholder;
		mHolder.setHeadImage(bit, position, i);
	}

	public HomeItemHolder obtainHolder() {
		return callback == null ? null : callback.createHolder();
	}

	public static interface AdapterCallback {

		public void onScrollPosition(int first, int visibleCount);

		public void onItemClick(View adapterView, View view, int position, long id);

		public HomeItemHolder createHolder();

		public boolean isCustomMode();
	}

	@Override
	public void onMessage(PadMessage message) {
		PadMessage mymessage = ImageController.getRequestMessage(message);

		Response responseHeadData = ImageController.getResponse(message);

		// Every request is sent with the same id, so this check only drops messages that
		// requestImage did not send.
		if (mymessage.what == pendingRequestId) {
			Object[] objs = (Object[]) mymessage.obj;

			HomeItemHolder holder = (HomeItemHolder) objs[0];

			int position = (Integer) objs[2];
			
			int index = (Integer) objs[3];
			final String photoUrl = (String) objs[4];
			// The requesting mark is cleared whether or not the load succeeded.
			holder.setRequestImageing(false, index);
			// Only a type 3 response that arrives while the activity is alive is cached and shown.
			if (responseHeadData.type == 3 && !monitoredActivity.isDestroy()) {
				Bitmap bm = (Bitmap) responseHeadData.data;
				imageCache.put(photoUrl, bm);
				postImage(position, bm, holder,index);
			}
		}

	}

	private void requestImage(String url, HomeItemHolder holder, BaseItemData baseItemData, int position, int index,
			boolean needThimalImage) {
		PadMessage message = new PadMessage(pendingRequestId);
		// The order matters: onMessage reads the holder at 0, position at 2, index at 3 and
		// URL at 4. Index 1 is carried but not read.
		message.obj = new Object[] { holder, baseItemData, position, index, url};
		if (needThimalImage == true) {
			imageController.requestImage(this, message, url, 384, 384);
		} else {
			imageController.requestImage(this, message, url);
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == imageMessageWhat) {
				Object[] objs = (Object[]) msg.obj;
				int position = (Integer) objs[0];
				Bitmap bit = (Bitmap) objs[1];
				HomeItemHolder holder = (HomeItemHolder) objs[2];
				int index = (Integer) objs[3];
				holder.setHeadImage(bit, position, index);
			}

		}
	};

	private void postImage(int position, Bitmap bm, HomeItemHolder holder, int index) {
		Message msg = Message.obtain();
		msg.what =  imageMessageWhat;
		// The order here must match the indexes that handleMessage reads.
		msg.obj = new Object[] { position, bm, holder,index };
		imageHandler.sendMessage(msg);
	}
}
