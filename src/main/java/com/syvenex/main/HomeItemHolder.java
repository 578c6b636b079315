/*
 * Binds one cake item to a list row. Text fields are filled directly, and the small tag image
 * named by flag_path comes from a cache shared by all holders or is requested from the activity's
 * image controller. getHolderView must run before bindData, since it finds the views that bindData
 * writes to. onMessage receives the image response, caches it, and on the UI thread shows it only
 * if the holder still shows the position it was requested for.
 */
package com.syvenex.main;

import android.graphics.Bitmap;
import android.mysupport.v4.app.MyFragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privino.cake.R;
import com.ralririo.base.BaseItemData;
import com.ralririo.product.cackeItemData;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.net.DataCache.DataCache;
import com.fenvatix.net.DataCache.ImageController;
import com.fenvatix.net.http.Response;
import com.fenvatix.net.callback_interface.MessageCallback;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.ui.MyView.MyImageView;
import com.module.baselist.BaseListItemHolder;

import java.io.UnsupportedEncodingException;

public class HomeItemHolder extends BaseListItemHolder implements MessageCallback {
	private MyImageView imageView;
	private TextView nameView,                                         
	descView,
	brandView,
	priceView,
	marketPriceView,
	countView;                  
	private MyFragment fragment;
	/**
	 * This cache is static, so every holder shares one cache of capacity 10, keyed by tag image
	 * URL. An evicted bitmap is not recycled, as a row may still show it or be about to; the
	 * garbage collector frees it once no view holds it.
	 */
	private static DataCache<String, Bitmap> imageCache = new DataCache<String, Bitmap>(10);
	/**
	 * Taken from the fragment at construction, so the fragment must already be attached to an
	 * activity.
	 */
	private MyFragmentActivity activity;
	private MyImageView tagView;
    
	@Override
	public void setHolderWithDataAndEvent(BaseItemData data, int positon,
			View holderView) {
		bindData((cackeItemData)data, positon, holderView);
	}

	public HomeItemHolder(MyFragment fg) {
		this.fragment = fg;
		activity = (MyFragmentActivity) fragment.getActivity();
	}

	@Override
	public View getHolderView(ViewGroup listView, int positon) {
		// The view fields always point at the row inflated last.
		View view = LayoutInflater.from(activity).inflate(R.layout.item_home,
				null);
		nameView = (TextView) view.findViewById(R.id.tv_item_home_pname);
		descView = (TextView) view.findViewById(R.id.tv_item_home_desc);
		brandView = (TextView) view.findViewById(R.id.tv_item_home_brand);
		priceView = (TextView) view.findViewById(R.id.tv_item_home_price);
		marketPriceView = (TextView) view.findViewById(R.id.tv_item_price_m);
		countView = (TextView) view.findViewById(R.id.tv_item_home_count);
		imageView = (MyImageView) view.findViewById(R.id.iv_item_home_img);
		tagView = (MyImageView) view.findViewById(R.id.iv_item_home_tag);
		// The main image view is handed to the inherited setImageView.
		setImageView(imageView);
		return view;
	}
	
	public void bindData(cackeItemData coupon, int position, View holderView){
		String content, price, count, bName, pName, flagUrl;
		// The resource strings are format patterns. price is reused to hold the formatted market
		// price, while priceView shows coupon.price without formatting.
		content = activity.getResources().getString(R.string.buy_count);
		price = activity.getResources().getString(R.string.protect_price);
		count = String.format(content, coupon.buy_count);
		price = String.format(price, coupon.market_price);
		bName = coupon.brand_name;
		pName = coupon.title;
		flagUrl = coupon.flag_path;
		nameView.setText(pName);
		brandView.setText(coupon.brand_name);//品牌
		// The tag is hidden and cleared first, so a reused row shows no old tag until its own one
		// loads.
		tagView.setVisibility(View.GONE);
		tagView.setImageBitmap(null);
		try {
			// 按品牌名的字节长度在描述前补空格
			int num=bName.getBytes("GB2312").length;
			// Two spaces per GB2312 byte, then one more if that is at most 8, or one fewer if it
			// is at least 16. A two-character Chinese brand is 4 bytes, giving 9 spaces; a
			// four-character one is 8 bytes, giving 15; ABC gives 7.
			num=2*num;
			if(num<=8){
				num++;
			}
			if(num>=16){
				num--;
			}
			StringBuffer sb = new StringBuffer();
			for(int i=0;i<num;i++){
				sb.append(" ");
			}
			// With no recommend_reason the description view is cleared.
			if(coupon.recommend_reason!=null){
				descView.setText(sb.toString()+coupon.recommend_reason);
			}else{
				descView.setText("");
			}
			
		} catch (UnsupportedEncodingException e) {
		}
		priceView.setText(coupon.price);//价格
		marketPriceView.setText(price);//市场价
		countView.setText(count);//买的人数
		if (!TextUtils.isEmpty(flagUrl)) {
			PadMessage msgs = new PadMessage();
			// The message carries the tag view, the current position and the URL in that order;
			// onMessage reads them back by index.
			msgs.obj = new Object[] { tagView, this.position, flagUrl };
			Bitmap bmp = imageCache.get(flagUrl);
			if (bmp != null) {
				tagView.setImageBitmap(bmp);
				tagView.setVisibility(View.VISIBLE);
			} else {
				// 请求标签图片
				activity.getImageController().requestImage(this, msgs, flagUrl);
			}
		}
	}

	@Override
	public void onMessage(PadMessage message) {

		PadMessage myMessage = ImageController.getRequestMessage(message);

		Response responseData = ImageController.getResponse(message);

		// Only a response of type 3 is used, and nothing is done once the activity is destroyed.
		if (responseData.type != 3 || activity.isDestroy()) {

			return;

		}
		
				final Bitmap bm = (Bitmap) responseData.data;

				Object[] obj = (Object[]) myMessage.obj;

				final ImageView iv = (ImageView) obj[0];

				final int pos = (Integer) obj[1];

				if(bm == null || bm.isRecycled() || activity.isDestroy())
					return ;
				

				// The bitmap is cached before the position check, so a later bind of the same URL
				// finds it even if this row has moved on.
				imageCache.put((String) obj[2], bm);
				
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Log.e("com.module.baseListFragment.BaseListItmeHolder",
								"标签："+pos + ","+HomeItemHolder.this.position);
						
						// The holder may have been rebound to another row while the image loaded;
						// the tag is set only if its position is unchanged.
						if(pos == HomeItemHolder.this.position){
							iv.setVisibility(View.VISIBLE);
							iv.setImageBitmap(bm);
						}
							
					}
				});
		
	}

}
