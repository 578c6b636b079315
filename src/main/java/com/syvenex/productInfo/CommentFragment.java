/*
 * Previews the comments for one product. onCreate reads the product id and onCreateView finds the
 * views. onCreateView also works out the thumbnail size and sends the comment.lst request for a
 * page of 2. The request's callbacks switch between the loading, content and error states through
 * the three show methods, and tapping the error view sends the request again. onComplete parses
 * the JSON with Gson and builds one row per comment, with a rating, text, optional reply and up to
 * five thumbnails. Tapping a row opens a picture window that holds all of that comment's images.
 */
package com.syvenex.productInfo;

import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.common.CommFragmentActivityOld;
import com.syvenex.main.CommentData;
import com.syvenex.main.CommentData.Comments;
import com.syvenex.main.CommentData.Images;
import com.syvenex.main.CommentPictureWindow;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.util.DensityUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentFragment extends MyFragment implements OnClickListener,
		ApiInvokeListener {
	/**
	 * Set in onCreate and used for resources, inflation, strings and navigation.
	 */
	private MyFragmentActivity activity;

	public CommentFragment() {

	}

	public static CommentFragment newInstance(String id) {
		CommentFragment fragment = new CommentFragment();
		Bundle bun = new Bundle();
		bun.putString("id", id);
		fragment.setArguments(bun);
		return fragment;
	}

	public final String tag = "com.syvenex.productInfo.CommentFragment";
	private LinearLayout loadingView;
	private View errorView;
	private View rootView;
	private String productId;
	private TextView totalNumText;
	private LinearLayout emptyHint;
	private TextView avgScoreText;
	private LinearLayout commentsContainer;
	private View commentListView;
	/**
	 * Parsed comments are added here and every row is built from this list; it is emptied in
	 * onDestroy.
	 */
	private List<Comments> comments;
	/**
	 * Rebuilt on each row tap from that comment's image paths and passed to the picture window.
	 */
	private List<ImageView> imageViews;

	private AppPrefs cakeParams;
	private ApiClient2 apiClient;
	private int itemWidth;
	/**
	 * Thumbnails are cached in memory and on disk and drawn with rounded corners of radius 5.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory()
			.cacheOnDisc().displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(5)).build();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		activity = (MyFragmentActivity) getActivity();
		cakeParams = AppPrefs.getInstance(getActivity());
		apiClient = ApiClient2.getInstance(getActivity());
		// The id comes from the bundle that newInstance builds.
		productId = getArguments().getString("id");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.comment_fragment, container, false);
		avgScoreText = (TextView) rootView.findViewById(R.id.synthesize_grade);
		commentsContainer = (LinearLayout) rootView
				.findViewById(R.id.commonlists);
		loadingView = (LinearLayout) rootView.findViewById(R.id.loading);
		errorView = rootView.findViewById(R.id.error_page_content);
		totalNumText = (TextView) rootView.findViewById(R.id.total_num);
		emptyHint = (LinearLayout) rootView.findViewById(R.id.kong);
		commentListView = rootView.findViewById(R.id.com_list);
		int pading = DensityUtils.dpToPxFromContext(15.0F, activity);
		int pading3 = DensityUtils.dpToPxFromContext(3.0F, activity);
		// Five square thumbnails fit in a row with 15 dp padding on each side and four 3 dp gaps.
		// Example: screen width 1080, 15 dp = 45 px, 3 dp = 9 px gives (1080 - 90 - 36) / 5 = 190 px,
		// using integer division.
		itemWidth = (activity.getResources().getDisplayMetrics().widthPixels - pading * 2 - pading3 * 4) / 5;
		comments = new ArrayList<Comments>();
		// Both the error view and the "check all" view are handled by onClick.
		errorView.setOnClickListener(this);
		rootView.findViewById(R.id.check_total_evaluate).setOnClickListener(
				this);
		// The request is sent only after every view field is set, because the show methods and
		// onComplete use them.
		loadComments();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		if (imageViews != null) {
			imageViews.clear();
		}
		if (comments != null) {
			comments.clear();
		}
		super.onDestroy();
	}

	@Override
	public void onReleaseSource() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_total_evaluate:
			// Opens the full comment list for the same product and logs an analytics event.
			CommFragmentActivityOld.startCakeCommonList(activity, productId);
			MobclickAgent.a(getActivity(), "click_product_comments_all");
			break;
		case R.id.error_page_content:
			// A tap on the error page retries the same request.
			loadComments();
			break;
		default:
			break;
		}

	}

	private void loadComments() {
		showLoading();
		// The base request params come from AppPrefs; the product id and a page size of 2 are
		// added to them.
		Bundle params = cakeParams.buildRequestParams();
		params.putString("product_id", productId);
		params.putString("page_size", "2");
		// This fragment is the listener, so the reply arrives in onComplete, onException or
		// onApiError.
		apiClient.invoke("comment.lst", params, this);
	}

	@Override
	public void onComplete(String api, JSONObject result) {
		// Switches to the content state before parsing, so the list shows even if it is about to
		// be hidden.
		showContent();
		Gson gson = new Gson();
		CommentData newsCenter = gson.fromJson(result.toString(),
				CommentData.class);

		// With no comments the list is hidden and no rows are added.
		if (newsCenter.comments != null && newsCenter.comments.size() > 0) {
			comments.addAll(newsCenter.comments);
			if (newsCenter.avg_score != null) {
				avgScoreText.setText(newsCenter.avg_score);
			}
			String args1 = activity.getString(R.string.check_evaluate);
			// The localized format string is filled with the server's total count.
			args1 = String.format(args1, newsCenter.total);
			totalNumText.setText(args1);
			for (int i = 0; i < comments.size(); i++) {
				View commoncake_item = View.inflate(activity,
						R.layout.commoncake_item, null);

				// The row's tag holds its comment, so the shared click handler knows which images
				// to show.
				commoncake_item.setTag(comments.get(i));
				commoncake_item.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Comments data = (Comments) v.getTag();
						List<Images> imgurs = data.images;
						// Rows with no images ignore taps.
						if (imgurs == null || imgurs.size() == 0) {
							return;
						}
						imageViews = new ArrayList<ImageView>();
						for (int i = 0; i < imgurs.size(); i++) {
							String photoUrl = imgurs.get(i).m_path;
							// Entries with an empty path get no image view.
							if (!"".equals(photoUrl)) {
								ImageView imageView = new ImageView(
										getActivity());
								ImageLoader.getInstance().displayImage(photoUrl, imageView);
								imageViews.add(imageView);
							}
						}
						CommentPictureWindow commentWindow = new CommentPictureWindow(
								getActivity(), null, imageViews);
						commentWindow.showAtLocation(
								(View) getActivity().findViewById(android.R.id.content),
								Gravity.CENTER, 0, 0);

					}
				});

				// 星星
				RatingBar my_rating_bar = (RatingBar) commoncake_item
						.findViewById(R.id.rating_bar);
				if (!TextUtils.isEmpty(comments.get(i).score)) {
					// The score is parsed as a float, rounded and clamped to 0 to 5. For example,
					// "4.6" becomes 5 and "7" is clamped to 5.
					int star = Math.round(Float.parseFloat(comments.get(i).score));
					if (star > 5) {
						star = 5;
					} else if (star < 0) {
						star = 0;
					}
					my_rating_bar.setRating(star);
				} else {
					my_rating_bar.setRating(0f);
				}
				RelativeLayout ll_comment = (RelativeLayout) commoncake_item
						.findViewById(R.id.ll_comment);

				TextView tv_comment_reply = (TextView) commoncake_item
						.findViewById(R.id.tv_comment_reply);
				// The reply block appears only when the comment has a non-empty reply.
				if (!TextUtils.isEmpty(comments.get(i).reply)) {
					ll_comment.setVisibility(View.VISIBLE);
					tv_comment_reply.setText(comments.get(i).reply);
				} else {
					ll_comment.setVisibility(View.GONE);
				}

				TextView username1 = (TextView) commoncake_item
						.findViewById(R.id.username);
				username1.setText(comments.get(i).username);

				TextView grade = (TextView) commoncake_item
						.findViewById(R.id.grade);
				grade.setText(comments.get(i).score + "");

				TextView spec1 = (TextView) commoncake_item
						.findViewById(R.id.spec);
				spec1.setText(comments.get(i).spec);

				TextView created_at1 = (TextView) commoncake_item
						.findViewById(R.id.created_at);
				created_at1.setText(comments.get(i).created_at);

				TextView content1 = (TextView) commoncake_item
						.findViewById(R.id.content);
				content1.setText(comments.get(i).content);

				ImageView content_imgs1 = (ImageView) commoncake_item
						.findViewById(R.id.content_imgs1);
				ImageView content_imgs2 = (ImageView) commoncake_item
						.findViewById(R.id.content_imgs2);
				ImageView content_imgs3 = (ImageView) commoncake_item
						.findViewById(R.id.content_imgs3);
				ImageView content_imgs4 = (ImageView) commoncake_item
						.findViewById(R.id.content_imgs4);
				ImageView content_imgs5 = (ImageView) commoncake_item
						.findViewById(R.id.content_imgs5);
				// All five thumbnails are set to itemWidth by itemWidth, so a row of five fills
				// the width worked out in onCreateView.
				ViewGroup.LayoutParams params1 = content_imgs1
						.getLayoutParams();
				params1.width = itemWidth;
				params1.height = itemWidth;

				params1 = content_imgs2.getLayoutParams();
				params1.width = itemWidth;
				params1.height = itemWidth;
				params1 = content_imgs3.getLayoutParams();
				params1.width = itemWidth;
				params1.height = itemWidth;
				params1 = content_imgs4.getLayoutParams();
				params1.width = itemWidth;
				params1.height = itemWidth;
				params1 = content_imgs5.getLayoutParams();
				params1.width = itemWidth;
				params1.height = itemWidth;

				// Image indexes 0 to 4 fill the matching slots and make them visible. Any further
				// images are not shown in the row, but a tap still puts them in the picture
				// window.
				if (comments.get(i).images != null) {
					for (int y = 0; y < comments.get(i).images.size(); y++) {
						if (y == 0) {
							ImageLoader.getInstance().displayImage(comments.get(i).images.get(y).m_path,
									content_imgs1, imageOptions);
							content_imgs1.setVisibility(View.VISIBLE);
						} else if (1 == y) {
							ImageLoader.getInstance().displayImage(comments.get(i).images.get(y).m_path,
									content_imgs2, imageOptions);
							content_imgs2.setVisibility(View.VISIBLE);
						} else if (2 == y) {
							ImageLoader.getInstance().displayImage(comments.get(i).images.get(y).m_path,
									content_imgs3, imageOptions);
							content_imgs3.setVisibility(View.VISIBLE);
						} else if (3 == y) {
							ImageLoader.getInstance().displayImage(comments.get(i).images.get(y).m_path,
									content_imgs4, imageOptions);
							content_imgs4.setVisibility(View.VISIBLE);
						} else {
							if (4 == y) {
								ImageLoader.getInstance().displayImage(comments.get(i).images.get(y).m_path,
										content_imgs5, imageOptions);
								content_imgs5.setVisibility(View.VISIBLE);
							}
						}

					}
				}
				commentsContainer.addView(commoncake_item);

			}
			// The view found as R.id.kong is made visible when comments exist and hidden in the
			// else branch.
			emptyHint.setVisibility(View.VISIBLE);
		} else {
			commentListView.setVisibility(View.GONE);
			emptyHint.setVisibility(View.GONE);
		}
	}

	@Override
	public void onProgressUpdate(String api, String name, int progress) {

	}

	@Override
	public void onException(String api, Exception e) {
		if (e instanceof JSONException) {

		} else if (e instanceof ApiNetException) {

		}
		// Every exception, whatever its type, ends in the error state, where a tap retries.
		showError();
	}

	@Override
	public void onApiError(String api, ApiError2 error) {
		showError();
	}

	/**
	 * Each of the three state methods shows exactly one of the loading, error and list views;
	 * emptyHint is not changed by any of them.
	 */
	public void showContent() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		commentListView.setVisibility(View.VISIBLE);
	}

	public void showError() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		commentListView.setVisibility(View.GONE);
	}

	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		commentListView.setVisibility(View.GONE);
	}

}
