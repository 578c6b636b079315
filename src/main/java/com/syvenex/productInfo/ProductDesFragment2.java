/*
 * Fills a product panel with material, taste, sweetness, storage and packaging text, hiding each
 * group whose text is empty. It also wires two entries that open MapActivity and differ only in
 * the checktype extra. setProductInfo or setExtraData must be called before onActivityCreated, and
 * a product's own extra takes the place of any extraData set directly. The show_image_text
 * argument from newInstance is read in onCreate; when it is false, the extra group, the promise
 * view and the divider are hidden. onMessage takes image responses and sets the bitmap on the
 * requesting ImageView on the UI thread.
 */
package com.syvenex.productInfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privino.cake.R;
import com.ralririo.product.ProductInfo;
import com.ralririo.ui.map.MapActivity;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.net.DataCache.ImageController;
import com.fenvatix.net.callback_interface.MessageCallback;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.net.http.Response;
import com.umeng.analytics.MobclickAgent;

public class ProductDesFragment2 extends MyFragment implements MessageCallback{
	private View rootView,promiseView;
	private boolean showImageText;
	private ProductInfo productInfo;
	private ProductInfo.extra_data extraData;
	public final String className="com.syvenex.productInfo.ProductDesFragment";
	
	
	public ProductDesFragment2(){
		
	}
	
	public static ProductDesFragment2 newInstance(boolean imagetext){
		ProductDesFragment2 frag = new ProductDesFragment2();
		Bundle bun = new Bundle();
		bun.putBoolean("show_image_text", imagetext);
		frag.setArguments(bun);
		return frag;
	}
	
	
	public void setProductInfo(ProductInfo data){
		this.productInfo=data;
	}
	public void setExtraData(ProductInfo.extra_data extra){
		this.extraData=extra;
	}

	private MyFragmentActivity activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity= (MyFragmentActivity) getActivity();
		// Arguments are only set by newInstance, so a fragment built with the plain constructor
		// has none to read here.
		showImageText=getArguments().getBoolean("show_image_text");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		rootView = inflater.inflate(R.layout.product_info_des_fragment, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		promiseView=rootView.findViewById(R.id.problem_promise);
		// With neither value set, the layout stays as inflated and the two entries below get no
		// click listener.
		if(productInfo==null&&extraData==null)
			return;
		if(productInfo!=null){
			// productInfo wins: its product.extra overwrites any extraData passed through
			// setExtraData.
			extraData=productInfo.product.extra;
		}
		if(!showImageText){
			View product_info_extra_group=rootView.findViewById(R.id.product_info_extra_group);
			View xian=rootView.findViewById(R.id.xian);
			product_info_extra_group.setVisibility(View.GONE);
			promiseView.setVisibility(View.GONE);
			xian.setVisibility(View.GONE);
		}
		if(extraData!=null){
			TextView material_text = (TextView) rootView
					.findViewById(R.id.material_text);
			if (!TextUtils.isEmpty(extraData.material)) {
				material_text.setText(extraData.material);
			} else {
				rootView.findViewById(R.id.material_text_group).setVisibility(
						View.GONE);
			}

			TextView taste_text = (TextView) rootView
					.findViewById(R.id.taste_text);
			TextView sweetness = (TextView) rootView.findViewById(R.id.sweetness);
			// Sweetness text is set even when the taste group is hidden below.
			sweetness.setText(extraData.sweetnessText);
			if (!TextUtils.isEmpty(extraData.taste)) {
				taste_text.setText(extraData.taste);
				RatingBar my_rating_bar = (RatingBar) rootView.findViewById(R.id.rating_bar);
				if (!TextUtils.isEmpty(extraData.sweetness)) {
					int star;
					try {
						// Sweetness is read as a whole star count and clamped to 0..5, so "7"
						// gives 5, "-2" gives 0, and "3.5" or "abc" fail parsing and give 0.
						star = Integer.parseInt(extraData.sweetness);
					} catch (NumberFormatException e) {
						star = 0;
					}
					if (star > 5) {
						star = 5;
					} else if (star < 0) {
						star = 0;
					}
					my_rating_bar.setRating(star);
				} else {
					my_rating_bar.setRating((float) 0.0);
				}

			} else {
				rootView.findViewById(R.id.taste_text_group).setVisibility(
						View.GONE);
			}

			TextView storage_text = (TextView) rootView
					.findViewById(R.id.storage_text);
			if (!TextUtils.isEmpty(extraData.storage)) {
				storage_text.setText(extraData.storage);
			} else {
				rootView.findViewById(R.id.storage_text_group).setVisibility(
						View.GONE);
			}

			TextView package_text = (TextView) rootView
					.findViewById(R.id.package_text);
			if (!TextUtils.isEmpty(extraData.packaging)) {
				package_text.setText(extraData.packaging);
			} else {
				rootView.findViewById(R.id.package_text_group).setVisibility(
						View.GONE);
			}
		}else{
			// Without extra data the whole extra group is hidden, just as when showImageText is
			// false.
			rootView.findViewById(R.id.product_info_extra_group).setVisibility(View.GONE);
		}
		
		View service_promise=rootView.findViewById(R.id.service_promise);
		View familier_problem=rootView.findViewById(R.id.familier_problem);
		
		OnClickListener click = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// One listener serves both views, so any view other than service_promise takes the
				// second branch; both launch MapActivity with an empty needid.
				if(v==service_promise){
					Intent intent = new Intent(activity,MapActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("needid", "");
					bundle.putString("checktype", "服务承诺");
					intent.putExtras(bundle);
					activity.startActivity(intent);
					MobclickAgent.a(getActivity(), "click_product_service");
				}
				else{
					Intent intent = new Intent(activity,MapActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("needid", "");
					bundle.putString("checktype", "常见问题");
					intent.putExtras(bundle);
					activity.startActivity(intent);
					MobclickAgent.a(getActivity(), "click_product_question");
				}
			}
			
		};
		service_promise.setOnClickListener(click);
		familier_problem.setOnClickListener(click);
	}

	@Override
	public void onReleaseSource() {
		
	}

	@Override
	public void onMessage(PadMessage message) {	
		final PadMessage mymessage = ImageController.getRequestMessage(message);
		Response responseHeadData = ImageController.getResponse(message);
		// type 3 carries a decoded bitmap
		if(responseHeadData.type == 3&&!activity.isDestroy()){
			final Bitmap bm = ((Bitmap)responseHeadData.data);
			// The request message's target is taken to be the ImageView that asked for the image.
			final ImageView view = (ImageView)mymessage.target;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(bm != null && !bm.isRecycled()&&!activity.isDestroy()){
						view.setImageBitmap(bm);
					}
				}
			});
		}		
	}
}
