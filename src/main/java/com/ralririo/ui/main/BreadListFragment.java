/*
 * Shows one brand's breads as a list of tag header rows and product rows, and lets the user add
 * products to the cart. The list request goes out in onCreate, and onComplete hands the parsed
 * items to the inner adapter. Each add button sends a cart update, either at once or after a spec
 * is chosen in a dialog. When the cart responds, a small image flies from the tapped button toward
 * the cart count badge, and the badge shows the returned total. The adapter shares the fragment's
 * request client, preferences, badge view and fly image fields.
 */
package com.ralririo.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.common.CommFragmentActivityOld;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.data.Product;
import com.ralririo.data.TagShowItem;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.common.CommonPageView;
import com.ralririo.ui.login.LoginActivity;
import com.ralririo.utils.AsyncImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment listens for its own back and cart clicks, list row taps, dialog buttons and the
 * list request; the adapter handles the cart requests.
 */
public class BreadListFragment extends BaseFragment implements DialogInterface.OnClickListener, View.OnClickListener,
		AdapterView.OnItemClickListener, ApiInvokeListener {

	final static String TAG = BreadListFragment.class.getSimpleName();

	/**
	 * Set in onAttach only when the host is a BaseActivity; the toast paths here and the adapter's
	 * cast assume such a host.
	 */
	private BaseActivity activity;

	private ApiClient2 apiClient;
	/**
	 * One object serves two roles: it builds the common request parameters and it holds the cart
	 * count that the badge shows.
	 */
	private AppPrefs cartManager;

	private CommonPageView contentLayout;
	private View contentView;

	private ListView listView;
	private BreadListAdapter adapter;
	private TextView totalCountView;
	private View cartView;

	/**
	 * Stays null until the list response is parsed; the adapter reports zero rows while it is
	 * null.
	 */
	private ArrayList<TagShowItem> items;

	private String brandId;
	private String brandName;

	/**
	 * Static, so all instances share it; each product row built in getView overwrites it with that
	 * row's measured height.
	 */
	public static int itemHeight;

	/**
	 * Created on each add tap and again after each cart response, so every animation gets a view
	 * that is not yet in a layer.
	 */
	private ImageView flyImage;
	private ViewGroup animLayer;

	/**
	 * True from showLoading in onCreateView until the list response arrives; onException uses it
	 * to choose the page error over a toast.
	 */
	private boolean loading = false;

	/**
	 * onCreate reads the arguments back under these same keys, so the keys must stay in step.
	 */
	public static BreadListFragment newInstance(String brandId, String title) {
		BreadListFragment fragment = new BreadListFragment();
		Bundle args = new Bundle();
		args.putString("brand_id", brandId);
		args.putString("brand_name", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof BaseActivity) {
			this.activity = (BaseActivity) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list request starts here, before onCreateView builds the adapter; its rows reach the
		// adapter through onComplete.
		apiClient = ApiClient2.getInstance(getActivity());
		cartManager = AppPrefs.getInstance(getActivity());

		brandId = getArguments().getString("brand_id");
		brandName = getArguments().getString("brand_name");

		Bundle params = cartManager.buildRequestParams();
		params.putString("brand_id", brandId);
		params.putString("cat_id", "2");
		apiClient.invoke("product.bread_lst", params, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		// The back view's clicks reach onClick, whose first case matches lay_title_bar_back.
		contentLayout = CommonPageView.create(getActivity(), inflater,
				container);
		contentLayout.setContentLayout(R.layout.fragment_bread_list);
		contentLayout.setTitle(brandName);
		contentLayout.setBackClickListener(this);

		contentView = contentLayout.getContentView();

		listView = (ListView) contentView.findViewById(R.id.lv_bread_list);
		totalCountView = (TextView) contentView
				.findViewById(R.id.tv_bread_total_counts);
		cartView = contentView.findViewById(R.id.lay_bread_shopping_cart);
		// The adapter's constructor calls getActivity(), so it can only be created after the
		// fragment is attached.
		adapter = new BreadListAdapter(this);

		cartView.setOnClickListener(this);

		adapter.setItems(items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		contentLayout.showLoading();
		loading = true;

		return contentLayout.getRootView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on resume so that changes made on the cart screen show here. A count of 3
		// shows "3"; a count of 0 hides the badge.
		if (cartManager.getCartCount() > 0) {
			totalCountView.setText(cartManager.getCartCount() + "");
			totalCountView.setVisibility(View.VISIBLE);
		} else
			totalCountView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_title_bar_back:
			finish();
			break;
		case R.id.lay_bread_shopping_cart:
			CommFragmentActivity.start(getActivity(),
					CartFragment.newInstance(1));
			MobclickAgent.a(getActivity(), "click_bread_cart");
			break;
		}
	}

	@Override
	public void onComplete(String api, JSONObject result) {
		// Only the list request is handled here; the adapter handles cart updates with its own
		// listener.
		switch (api) {
		case "product.bread_lst":
			// loading is cleared before parsing, so a JSONException passed to onException ends as
			// a toast rather than the page error.
			loading = false;
			contentLayout.showContent();
			try {
				items = TagShowItem.parseItems(result);
				adapter.setItems(items);
				adapter.notifyDataSetChanged();

			} catch (JSONException e) {
				onException(api, e);
			}
			break;
		}
	}

	@Override
	public void onProgressUpdate(String api, String name, int progress) {

	}

	@Override
	public void onException(String api, Exception e) {
		// Each of the three error kinds (JSON, network, other) shows in the page while the first
		// load is pending and as a toast afterwards.
		if (e instanceof JSONException) {
			if (loading)
				contentLayout
						.showError((CharSequence) getString(R.string.ui_e_msg_json));
			else
				activity.showToast(R.string.ui_e_msg_json);
		} else if (e instanceof ApiNetException) {
			if (loading)
				contentLayout
						.showError((CharSequence) "无法连接网络，请检查您的网络设置后重试");
			else
				activity.showToast("无法连接网络，请检查您的网络设置后重试");
		} else {
			if (loading)
				contentLayout.showError((CharSequence) "请求出错");
			else
				activity.showToast("请求出错");
		}
		Log.e(TAG, Log.getStackTraceString(e));
	}

	@Override
	public void onApiError(String api, ApiError2 error) {
		// Shows code and message joined by a colon; code 12 with message "busy" gives "12:busy".
		activity.showToast(new StringBuilder().append(error.getCode())
				.append(":").append(error.getMessage()).toString());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TagShowItem item = adapter.getItemAt(position);
		// Only product rows open the detail screen; taps on tag header rows do nothing.
		if (item.isProductItem()) {
			CommFragmentActivityOld.startProductInfoBread(getActivity(), item
					.getProduct().getProductId(), item.getProduct().getTitle(),
					null, 100, 500);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button acts, opening the login screen; the other buttons are ignored.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			LoginActivity.launchLogin(getActivity());
			break;
		}
	}

	/**
	 * Builds product rows and tag header rows, and owns the add-to-cart flow: the spec dialog, the
	 * cart update request and its response.
	 */
	private class BreadListAdapter extends BaseAdapter implements
			android.view.View.OnClickListener, ApiInvokeListener,
			AsyncImageLoader.OnImageLoadedListener {

		private BreadListFragment fragment;
		private BaseActivity activity;
		private LayoutInflater inflater;
		private AsyncImageLoader imageLoader;
		private ArrayList<TagShowItem> items;

		public BreadListAdapter(BreadListFragment fragment) {
			this.fragment = fragment;
			// The cast requires the host activity to be a BaseActivity.
			this.activity = (BaseActivity) this.fragment.getActivity();
			this.inflater = activity.getLayoutInflater();
			this.imageLoader = AsyncImageLoader.getInstance(activity);
		}

		/**
		 * Stores the reference only; the caller must call notifyDataSetChanged to redraw.
		 */
		public void setItems(ArrayList<TagShowItem> data) {
			items = data;
		}

		public TagShowItem getItemAt(int position) {
			return items.get(position);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View v;
			TagShowItem item = items.get(position);
			if (item.isProductItem()) {
				v = inflater.inflate(R.layout.item_bread_list, null);
				v.setTag(true);
				// Measuring with UNSPECIFIED specs gives the row's natural height before any
				// layout pass.
				int w = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				v.measure(w, h);
				itemHeight = v.getMeasuredHeight();

				// specImage is a field, so after each call it points at the image of the last
				// product row built; onImageLoaded compares against its tag.
				specImage = (ImageView) v.findViewById(R.id.iv_item_bread_icon);
				TextView tvBreadName = (TextView) v
						.findViewById(R.id.tv_item_bread_name);
				TextView tvBreadDesc = (TextView) v
						.findViewById(R.id.tv_item_bread_desc);
				TextView tvBreadPrice = (TextView) v
						.findViewById(R.id.tv_item_bread_price);
				View clickAdd = v.findViewById(R.id.lay_item_bread_add);

				specImage.setTag(item.getProduct().getImagePath());
				tvBreadName.setText(item.getProduct().getTitle());
				// When the product has specs, the first spec's stock status appears in place of
				// the product description.
				tvBreadDesc
						.setText(item.getProduct().hasSpec() ? item.getProduct()
								.getSpecs().get(0).stockStatus : item
								.getProduct().getDescription());
				tvBreadPrice.setText(item.getProduct().getPrice());
				clickAdd.setOnClickListener(this);
				// onClick reads this Product tag back; the two keyed tags add the brand id and the
				// row position.
				clickAdd.setTag(item.getProduct());
				clickAdd.setTag(R.id.item_tag_a, item.getProduct().getBrandId());
				clickAdd.setTag(R.id.item_tag_b, position);

				// Each row's callback sets the bitmap on that row's own image view.
				final ImageView rowImage = specImage;
				imageLoader.loadImage(item.getProduct().getImagePath(),
						new AsyncImageLoader.OnImageLoadedListener() {
							@Override
							public void onImageLoaded(String url, Bitmap bmp) {
								rowImage.setImageBitmap(bmp);
							}
						});
			} else {
				v = inflater.inflate(R.layout.item_bread_list_group, null);
				v.setTag(false);
				TextView tvGroupName = (TextView) v
						.findViewById(R.id.tv_item_bread_group);
				tvGroupName.setText(item.getTag().getName());
			}

			return v;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			// Returns 0 for a null or empty list and the size otherwise.
			return (items == null || items.size() == 0) ? 0 : items.size();
		}

		private ImageView specImage;
		private AlertDialog specDialog;
		/**
		 * An empty value means no spec is chosen; the dialog's confirm button refuses to send
		 * while it is empty.
		 */
		private String selectedSpecId = "";
		/**
		 * Set when the dialog opens. The first spec row bound fills the preview fields and clears
		 * it, but the spec is not selected until it is tapped.
		 */
		private boolean specPending = false;
		/**
		 * Window coordinates of the tapped add button; the cart response uses them as the
		 * animation start.
		 */
		int[] startLocation;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lay_item_bread_add:
				final Product item = (Product) v.getTag();
				// The start point and fly image are kept in fields for the cart response; if
				// several adds overlap, the animation starts where the latest click stored, and
				// each response takes a fresh fly image for the next one.
				startLocation = new int[2];
				v.getLocationInWindow(startLocation);
				flyImage = new ImageView(activity);
				flyImage.setImageResource(R.drawable.birthday_tip_icon);

				// Three cases by spec count: no spec sends the product id as spec_id, a single
				// spec sends its own id, and several specs open a choice dialog.
				if (!item.hasSpec()) {
					// 无分类
					Bundle params = cartManager.buildRequestParams();
					params.putString("spec_id", item.getProductId());
					params.putString("quantity", "1");
					params.putString("type", "add");
					apiClient.invoke("cart.update_item", params, this);
				} else if (item.getSpecCount() == 1) {
					String specId = item.getSpecs().get(0).getSpecId();
					// 单一规格
					Bundle params = cartManager.buildRequestParams();
					params.putString("spec_id", specId);
					params.putString("quantity", "1");
					params.putString("type", "add");
					apiClient.invoke("cart.update_item", params, this);
				} else {
					// 多规格
					specPending = true;
					View laySpec = inflater.inflate(R.layout.layout_spec_list,
							null);
					View clickAdd = laySpec
							.findViewById(R.id.lay_spec_list_add);
					final TextView tvName = (TextView) laySpec
							.findViewById(R.id.tv_spec_list_name);
					final TextView tvDesc = (TextView) laySpec
							.findViewById(R.id.tv_spec_list_desc);
					final TextView tvPrice = (TextView) laySpec
							.findViewById(R.id.tv_spec_list_price);
					GridView gvSpecList = (GridView) laySpec
							.findViewById(R.id.gv_spec_list);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					// Not cancelable, so the key listener handles back itself: on key down it
					// dismisses the dialog and clears the choice.
					builder.setCancelable(false);
					builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& event.getAction() == KeyEvent.ACTION_DOWN) {
								dialog.dismiss();
								selectedSpecId = "";
								return true;
							}
							return false;
						}
					});
					specDialog = builder.create();
					specDialog.setView(laySpec, 0, 0, 0, 0);
					specDialog.show();

					// The confirm button routes back into this same onClick under
					// lay_spec_list_add.
					clickAdd.setOnClickListener(this);
					clickAdd.setTag(item);

					gvSpecList
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int pos, long id) {
									Product.ProductSpec spec = (Product.ProductSpec) parent
											.getAdapter().getItem(pos);
									tvName.setText(spec.getName());
									tvDesc.setText(spec.getDescription());
									tvPrice.setText(spec.getPrice());
									// Storing the id and then calling notifyDataSetChanged redraws
									// the grid, which moves the highlight to the tapped spec.
									selectedSpecId = spec.getSpecId();
									((BaseAdapter) parent.getAdapter())
											.notifyDataSetChanged();
								}
							});
					gvSpecList.setAdapter(new BaseAdapter() {
						@Override
						public int getCount() {
							return item.getSpecs().size();
						}

						public Product.ProductSpec getSpec(int position) {
							return item.getSpecs().get(position);
						}

						@Override
						public Object getItem(int position) {
							return getSpec(position);
						}

						@Override
						public long getItemId(int position) {
							// The spec id is parsed as a number; a non-numeric id throws
							// NumberFormatException.
							return Long.valueOf(getSpec(position).getSpecId());
						}

						@Override
						public View getView(int position, View view,
								ViewGroup parent) {
							SpecViewHolder holder;
							Product.ProductSpec spec = item.getSpecs().get(
									position);
							// Recycled cells keep their holder in the tag, which avoids repeated
							// findViewById calls.
							if (view == null) {
								view = inflater.inflate(
										R.layout.item_spec_list, parent, false);
								holder = new SpecViewHolder();
								holder.nameView = (TextView) view
										.findViewById(R.id.tv_item_spec_list_name);
								view.setTag(holder);
							} else {
								holder = (SpecViewHolder) view.getTag();
							}

							holder.nameView.setText(spec.getName());
							if (specPending) {
								specPending = false;
								tvName.setText(spec.getName());
								tvDesc.setText(spec.getDescription());
								tvPrice.setText(spec.getPrice());
							}
							// The grey unselected state is reset first because a recycled cell may
							// still show an earlier highlight.
							holder.nameView.setSelected(false);
							holder.nameView.setTextColor(Color.rgb(109, 109,
									109));
							if (selectedSpecId.equals(spec.getSpecId())) {
								holder.nameView.setSelected(true);
								holder.nameView.setTextColor(Color.rgb(255,
										255, 255));
							}
							return view;
						}

						class SpecViewHolder {
							TextView nameView;
						}
					});
				}

				// Logged on every add tap, including taps that only open the spec dialog.
				MobclickAgent.a(getActivity(), "click_bread_cart_add");

				break;
			case R.id.lay_spec_list_add:
				// With no spec chosen, a toast is shown and the dialog stays open.
				if (TextUtils.isEmpty(selectedSpecId)) {
					activity.showToast("请选择规格");
					break;
				}
				Bundle params = cartManager.buildRequestParams();
				params.putString("spec_id", selectedSpecId);
				params.putString("quantity", "1");
				params.putString("type", "add");
				apiClient.invoke("cart.update_item", params, this);
				// The dialog closes as soon as the request is sent; onComplete handles the result.
				specDialog.dismiss();
				selectedSpecId = "";
				break;
			}
		}

		@Override
		public void onComplete(String api, JSONObject result) {
			switch (api) {
			case "cart.update_item":
				// The animation starts from the location stored by the latest add tap.
				animateAddToCart(flyImage, startLocation);
				// The used fly image now sits in this response's layer, so a later response gets its own.
				flyImage = new ImageView(activity);
				flyImage.setImageResource(R.drawable.birthday_tip_icon);
				activity.showToast("加入成功");
				// If cart_total is missing or is not an int, the stored count is written back
				// unchanged.
				try {
					cartManager.setCartCount(result.getInt("cart_total"));
				} catch (JSONException e) {
					cartManager.setCartCount(cartManager.getCartCount());
				}
				// Same badge rule as onResume: the badge shows only when the count is positive.
				if (cartManager.getCartCount() > 0) {
					totalCountView.setText(cartManager.getCartCount() + "");
					totalCountView.setVisibility(View.VISIBLE);
				} else
					totalCountView.setVisibility(View.GONE);
				break;
			}
		}

		@Override
		public void onProgressUpdate(String api, String name, int progress) {

		}

		@Override
		public void onException(String api, Exception e) {

		}

		@Override
		public void onApiError(String api, ApiError2 error) {
			// Only the message is shown here, without the code that the fragment's handler adds.
			activity.showToast(error.getMessage());
		}

		@Override
		public void onImageLoaded(String url, Bitmap bmp) {
			// Matches only the image of the last product row built, then redraws the list.
			if (specImage.getTag().equals(url)) {
				specImage.setImageBitmap(bmp);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Each call puts the fly view in a new overlay, places it at the start point through margins,
	 * and plays two translations together.
	 */
	private void animateAddToCart(final View flyView, int[] start_location) {
		animLayer = null;
		animLayer = addAnimationLayer();
		animLayer.addView(flyView);
		final View view = placeViewAt(animLayer, flyView, start_location);
		int[] end_location = new int[2];
		totalCountView.getLocationInWindow(end_location);
		// For a start at x 300, endX is -300 + 90 = -210, so the image ends 90 px from the left
		// edge. For a start y of 800 and a badge y of 1200, endY is 400.
		int endX = 0 - start_location[0] + 90;// 横向移动到距左边 90 像素处
		int endY = end_location[1] - start_location[1];// 纵向移动到购物车数量的位置

		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
				0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0,
				endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);

		// false lets each child keep its own interpolator, a linear X and an accelerating Y, which
		// gives a curved path; the 400 ms duration applies to both children.
		AnimationSet set = new AnimationSet(false);
		// Without fill-after on the set the view would jump back to its start at the end, so the
		// listener hides it when the animation ends.
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(400);
		view.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				flyView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				flyView.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * A full-size transparent LinearLayout is added to the window's decor view on each call, so
	 * the flying image can move over all content.
	 */
	private ViewGroup addAnimationLayer() {
		ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * The margins are the window coordinates, because the overlay fills the decor view; the same
	 * view is returned with its new layout params.
	 */
	private View placeViewAt(ViewGroup container, View view, int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

}
