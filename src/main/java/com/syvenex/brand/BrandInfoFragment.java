/*
 * Shows a topic page: a header image sized to the screen width, an optional description, the title
 * and a paged product list from ProductFragment. onCreate reads the TopicItemData argument and
 * builds request parameters only when a topic is present. onActivityCreated finishes the host
 * activity if no request was built; otherwise it fills the header and calls reloadData, which
 * resets to page 1 and sends getTopicProducts through initListView. List results return through
 * the handler, while the header bitmap returns separately through onMessage and is posted to the
 * UI thread.
 */
package com.syvenex.brand;

import android.graphics.Bitmap;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privino.cake.R;
import com.syvenex.common.PageLayout;
import com.syvenex.product.ProductFragment;
import com.ralririo.Topic.TopicItemData;
import com.ralririo.product.cakeListData;
import com.fenvatix.net.DataCache.ImageController;
import com.fenvatix.net.http.Response;
import com.fenvatix.net.callback_interface.MessageCallback;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.net.request.ProductRequests;

public class BrandInfoFragment extends ProductFragment implements MessageCallback{
	
	public final String tag3 = "com.syvenex.brand.brandInfoFragment";

	/**
	 * Stores the topic under the "data" key that onCreate reads back; a fragment built without it
	 * ends up with a null request, and its activity is finished.
	 */
	public static BrandInfoFragment newInstance(TopicItemData data) {
		BrandInfoFragment fragment = new BrandInfoFragment();
		Bundle bun = new Bundle();
		bun.putParcelable("data", data);
		fragment.setArguments(bun);
		return fragment;
	}

	/**
	 * Stays null until a topic is found; reloadData and initListView share this one object, which
	 * carries topicId and the current page.
	 */
	private ProductRequests.TopicParams request;
	private TopicItemData topic;
	private ProductRequests loader3;
	private MyFragmentActivity hostActivity;
	private PageLayout pageContent;

	private ViewGroup infoPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = (MyFragmentActivity) getActivity();

		Bundle bun = getArguments();
		if (bun != null) {
			topic = bun.getParcelable("data");
			if (topic != null ) {
				request = new ProductRequests.TopicParams();
				request.topicId = topic.id;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		pageContent = PageLayout.create(hostActivity, inflater, container);
		// Inflated with attachToRoot false and then handed to PageLayout, so PageLayout decides
		// where the page sits.
		infoPage = (ViewGroup) inflater.inflate(R.layout.discover_info_page,
				pageContent.getContentContainer(), false);
		pageContent.setContentView(infoPage);

		ViewGroup container1 = (ViewGroup) infoPage.findViewById(R.id.discover_info_group);

		// The parent's list view is built with container1 as its parent and then added to it
		// explicitly.
		View list = super.onCreateView(inflater, container1,
				savedInstanceState);
		container1.addView(list);
		return pageContent.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		// Without a topic there is nothing to show, so the activity closes and the header code,
		// which reads topic fields, is skipped.
		if (request == null) {
			hostActivity.finish();
		}else{
			
			ImageView topic_head_img = (ImageView) infoPage.findViewById(R.id.topic_head_img);
			
			// scale the head image to the screen width, keeping its aspect ratio
			if (topic.head_image_width != 0) {
				// Example: screen width 1080 and an image of 750x500 give 1080*500/750 = 720.
				// Multiplying before dividing keeps integer precision, and the zero-width guard
				// avoids division by zero, leaving the layout's own size in that case.
				int NewimgH = hostActivity.getWidth()*topic.head_image_height/topic.head_image_width;
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, NewimgH);
				topic_head_img.setLayoutParams(params);
			}
			
			loadHeadImage(topic.getPhotoUrl(), topic_head_img);
			TextView topic_des = (TextView) infoPage
					.findViewById(R.id.topic_des);

			if (TextUtils.isEmpty(topic.description)) {
				topic_des.setVisibility(View.GONE);
			} else {
				topic_des.setText(topic.description);
			}

			reloadData();

			pageContent.showBackButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hostActivity.finish();
				}
			});

			pageContent.setTitle(topic.title);
		}
	}

	@Override
	public void onReleaseSource() {
	}

	@Override
	protected void initListView() {

		// Created once and reused by later reloads.
		if (loader3 == null) {
			loader3 = new ProductRequests(hostActivity);
		}
		// Passes the shared request object to the parent before each load.
		setPageParams(request);
		// The loading view is shown only when there is no data, so a reload keeps the current list
		// until the response arrives.
		if (!hasData()) {
			showLoading();
		}
		loader3.getTopicProducts(handler, null, request);
	}

	private void loadHeadImage(String imageUrl, ImageView view) {
		if (!TextUtils.isEmpty(imageUrl)) {
			// A null or empty URL sends no request, so the view keeps the layout's default image.
			String newUrl = imageUrl.trim();
			PadMessage mesange = new PadMessage();
			// The target carries the ImageView so that onMessage knows where to put the returned
			// bitmap.
			mesange.target = view;
			hostActivity.getImageController().requestImage(this, mesange, newUrl);
		}
	}

	@Override
	public void onMessage(PadMessage message) {
		// Recovers the original request message to reach its target view.
		PadMessage mymessage = ImageController.getRequestMessage(message);
		Response responseHeadData = ImageController.getResponse(message);
		// type 3 carries a bitmap
		if (responseHeadData.type == 3
				&& !hostActivity.isDestroy()) {
			final Bitmap bm = (Bitmap) responseHeadData.data;
			ImageView view = (ImageView) mymessage.target;
			hostActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The activity is checked again here because it can be destroyed between
					// posting and running; a recycled bitmap is never set.
					if (bm != null && !bm.isRecycled()
							&& !hostActivity.isDestroy()) {
						view.setImageBitmap(bm);
					}
				}
			});
		}

	}

	@Override
	public void reloadData() {
		// Resetting to page 1 makes a reload fetch the first page again.
		request.page = 1;
		initListView();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Called before the result is examined, so the loading state also ends for errors and
			// for codes that match no case.
			onLoadComplete();
			BaseNetRequest.NetResponse result = (BaseNetRequest.NetResponse) msg.obj;

			// 997 and 999 carry an error message, 998 the loaded list
			switch (msg.arg2) {

			case 997:
			case 999:
				String errorMsg = (String) (result.data);
				showErrorMessage(errorMsg);
				break;
			case 998:
				showListData((cakeListData) result.data);
				break;

			}
		}
	};

}
