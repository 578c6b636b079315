/*
 * Shows a paged, pull-to-refresh list of dessert products and lets the user add them to the
 * shopping cart. requestList sends the current page number to "product.dessert_home". The
 * fragment's onComplete either builds listData fresh for page 1 or parses the response together
 * with the existing listData for later pages, then hands the product list to SweetListAdapter. The
 * requesting and loadingMore flags stop requests from overlapping, and every listener callback
 * clears them. The adapter sends its own "cart.update_item" requests, stores the returned cart
 * total in AppPrefs and refreshes the cart badge.
 */
package com.ralririo.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.productInfo.ProductInfoActivity;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.data.Product;
import com.ralririo.data.SweetListData;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.common.CommonPageView;
import com.ralririo.ui.login.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SweetListFragment extends BaseFragment implements DialogInterface.OnClickListener, View.OnClickListener,
		AdapterView.OnItemClickListener, ApiInvokeListener, PullToRefreshBase.OnLastItemVisibleListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private static final String TAG = SweetListFragment.class.getSimpleName();

	/**
	 * Set only when the host is a BaseActivity, and null otherwise; the toasts in this class go
	 * through it.
	 */
	private BaseActivity activity;

	private ApiClient2 api;
	private AppPrefs session;
	private CommonPageView pageView;

	private View rootView;
	/**
	 * Loading row that loadNextPage appends below the list and onComplete removes once a later
	 * page arrives.
	 */
	private View footerView;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private SweetListAdapter adapter;
	private View cartLayout;
	private TextView totalCountText;

	/**
	 * Parsed server data for every page loaded so far. onLastItemVisible asks it whether more
	 * pages exist.
	 */
	private SweetListData listData;

	/**
	 * Page to request next, starting at 1. Pull-down refresh resets it to 1 and loadNextPage
	 * increments it, so the value tells onComplete whether to start over or extend listData.
	 */
	private int page = 1;
	/**
	 * True while a list request is in flight; requestList sets it and every listener callback
	 * clears it.
	 */
	private boolean requesting = false;
	/**
	 * True from loadNextPage until the next page's response or failure arrives, so that scrolling
	 * to the end twice cannot skip a page.
	 */
	private boolean loadingMore = false;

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
		api = ApiClient2.getInstance(getActivity());
		session = AppPrefs.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		pageView = CommonPageView.create(getActivity(), inflater, container);
		pageView.setContentLayout(R.layout.fragment_sweet_list);
		pageView.setTitleRes(R.string.ui_sweet_list_title);
		pageView.setBackClickListener(this);
		pageView.setRetryListener(this);
		rootView = pageView.getContentView();

		// Inflated once and reused, since the same view is added and removed for each page.
		footerView = inflater.inflate(R.layout.base_footer_load_loading_process, null);

		pullListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_sweet_list);
		listView = pullListView.getRefreshableView();
		adapter = new SweetListAdapter(getActivity());
		cartLayout = rootView.findViewById(R.id.lay_sweet_list_shopping_cart);
		totalCountText = (TextView) rootView.findViewById(R.id.tv_sweet_list_total_counts);

		// Only pull-down refresh is enabled; further pages load through onLastItemVisible, not
		// pull-up, which is why onPullUpToRefresh is empty.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullListView.setOnLastItemVisibleListener(this);
		pullListView.setOnRefreshListener(this);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		cartLayout.setOnClickListener(this);

		// Seeds the cart badge from the stored count before any cart update arrives.
		totalCountText.setText(session.getCartCount() + "");
		// The request is sent before the loading state is shown; pageView.showContent in
		// onComplete replaces it later.
		requestList();
		pageView.showLoading();
		return pageView.getRootView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// region > 内部逻辑

	private void requestList() {
		// Drops the call while a request is pending. This covers retry taps, pull-down refresh and
		// paging arriving together.
		if (requesting) {
			return;
		}

		requesting = true;

		// Session parameters plus page and a fixed cat_id of "1". For example, after one
		// loadNextPage the body carries page "2".
		Bundle request = session.buildRequestParams();
		request.putString("page", page + "");
		request.putString("cat_id", "1");

		api.invoke("product.dessert_home", request, this);
	}

	private void loadNextPage() {
		// Refuses while any request is running, so page is only incremented when a request will
		// actually be sent.
		if (loadingMore || requesting) {
			return;
		}
		loadingMore = true;
		// Incremented before the request, so onComplete sees page > 1 and takes the append path.
		page++;
		listView.addFooterView(footerView);
		requestList();
	}

	/**
	 * Binds products to rows and handles the add-to-cart buttons. For a product with several specs
	 * it builds a spec-picker dialog. It is also the listener for its own cart requests, separate
	 * from the fragment's list listener.
	 */
	private class SweetListAdapter extends BaseAdapter implements View.OnClickListener, ApiInvokeListener {

		private LayoutInflater inflater;
		private BaseActivity activity;
		private ArrayList<Product> products;

		private AlertDialog specDialog;
		/**
		 * Spec id chosen in the dialog; empty means none chosen. It is reset when the dialog is
		 * closed with Back or after a successful add.
		 */
		private String selectedSpecId = "";
		/**
		 * Set when a dialog opens so that the first spec row the grid binds fills the dialog's
		 * name, description and price texts.
		 */
		private boolean specChanged = false;

		public SweetListAdapter(Activity act) {
			// The cast requires the host to be a BaseActivity and throws otherwise.
			activity = (BaseActivity) act;
			inflater = activity.getLayoutInflater();
		}

		public void setProducts(ArrayList<Product> data) {
			products = data;
		}

		/**
		 * Uses the same placeholder drawable while loading, for an empty URI and on failure,
		 * caches in memory and on disk, and rounds the corners with radius 5.
		 */
		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaultplace)
				.showImageForEmptyUri(R.drawable.defaultplace).showImageOnFail(R.drawable.defaultplace).cacheInMemory().cacheOnDisc()
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(5)).build();

		@Override
		public Object getItem(int position) {
			return getProduct(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Product item = products.get(position);
			ProductViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_bread_list, parent, false);
				holder = new ProductViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.iv_item_bread_icon);
				holder.name = (TextView) convertView.findViewById(R.id.tv_item_bread_name);
				holder.desc = (TextView) convertView.findViewById(R.id.tv_item_bread_desc);
				holder.price = (TextView) convertView.findViewById(R.id.tv_item_bread_price);
				holder.addButton = convertView.findViewById(R.id.lay_item_bread_add);
				// Measures each newly inflated row with unconstrained specs and publishes its
				// height through the static BreadListFragment.itemHeight, shared across classes;
				// recycled rows skip this.
				int itemWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int itemHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				convertView.measure(itemWidthSpec, itemHeightSpec);
				BreadListFragment.itemHeight = convertView.getMeasuredHeight();
				convertView.setTag(holder);
			} else {
				holder = (ProductViewHolder) convertView.getTag();
			}
			holder.name.setText(item.getTitle());
			holder.desc.setText(item.getDescription());
			holder.price.setText(item.getPrice());
			holder.addButton.setOnClickListener(this);
			// The product rides on the button's tag so onClick can tell which row was tapped.
			holder.addButton.setTag(item);
			ImageLoader.getInstance().displayImage(item.getImagePath(), holder.image, imageOptions);
			return convertView;
		}

		public Product getProduct(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The product id string is parsed as a long, so a non-numeric id throws
			// NumberFormatException here.
			return Long.valueOf(products.get(position).getProductId());
		}

		@Override
		public int getCount() {
			// Returns 0 before setProducts has been called, when products is still null.
			return products != null ? products.size() > 0 ? products.size() : 0 : 0;
		}

		@Override
		public void onClick(final View view) {
			switch (view.getId()) {
			case R.id.lay_item_bread_add:
				Product item = (Product) view.getTag();
				// Three paths. Without specs, the product id itself is sent as spec_id. With
				// exactly one spec, that spec's id is sent directly. With more, a dialog asks the
				// user to pick one.
				if (!item.hasSpec()) {
					Bundle request = session.buildRequestParams();
					request.putString("spec_id", item.getProductId());
					request.putString("quantity", "1");
					request.putString("type", "add");
					api.invoke("cart.update_item", request, this);
				} else {
					if (item.getSpecCount() == 1) {
						String specId = item.getSpecs().get(0).getSpecId();
						Bundle request = session.buildRequestParams();
						request.putString("spec_id", specId);
						request.putString("quantity", "1");
						request.putString("type", "add");
						api.invoke("cart.update_item", request, this);
					} else {
						specChanged = true;
						View specLayout = inflater.inflate(R.layout.layout_spec_list, null);
						View addButton = specLayout.findViewById(R.id.lay_spec_list_add);
						final TextView tvName = (TextView) specLayout.findViewById(R.id.tv_spec_list_name);
						final TextView tvDesc = (TextView) specLayout.findViewById(R.id.tv_spec_list_desc);
						final TextView tvPrice = (TextView) specLayout.findViewById(R.id.tv_spec_list_price);
						GridView gridView = (GridView) specLayout.findViewById(R.id.gv_spec_list);

						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						// Not cancelable, so only Back (handled below) or a successful add closes
						// the dialog.
						builder.setCancelable(false);
						builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								// Reacts only to the Back key-down event, clearing any half-made
								// choice so the next dialog starts unselected.
								if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
									dialog.dismiss();
									selectedSpecId = "";
									return true;
								}
								return false;
							}
						});
						specDialog = builder.create();
						specDialog.setView(specLayout, 0, 0, 0, 0);
						specDialog.show();
						// The dialog's add button shares this onClick and is routed by its id,
						// lay_spec_list_add.
						addButton.setOnClickListener(this);
						addButton.setTag(item);

						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Product.ProductSpec spec = (Product.ProductSpec) parent.getAdapter().getItem(position);
								tvName.setText(spec.getName());
								tvDesc.setText(spec.getDescription());
								tvPrice.setText(spec.getPrice());
								// notifyDataSetChanged rebinds the grid so the highlight moves to
								// the newly chosen spec.
								selectedSpecId = spec.getSpecId();
								((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
							}
						});

						gridView.setAdapter(new BaseAdapter() {

							@Override
							public Object getItem(int position) {
								return getSpec(position);
							}

							@Override
							public View getView(int position, View convertView, ViewGroup parent) {
								Product.ProductSpec spec = item.getSpecs().get(position);
								SpecViewHolder holder;
								if (convertView == null) {
									convertView = inflater.inflate(R.layout.item_spec_list, parent, false);
									holder = new SpecViewHolder();
									holder.nameText = (TextView) convertView.findViewById(R.id.tv_item_spec_list_name);
									convertView.setTag(holder);
								} else {
									holder = (SpecViewHolder) convertView.getTag();
								}
								holder.nameText.setText(spec.getName());

								// Fills the header texts only once per dialog. Until the user taps
								// a spec, selectedSpecId stays empty and adding is still refused.
								if (specChanged) {
									specChanged = false;
									tvName.setText(spec.getName());
									tvDesc.setText(spec.getDescription());
									tvPrice.setText(spec.getPrice());
								}

								// Rows are recycled, so the selected state and colour are reset
								// before the chosen spec is highlighted white, with the others in
								// grey.
								holder.nameText.setSelected(false);
								holder.nameText.setTextColor(Color.rgb(109, 109, 109));
								if (selectedSpecId.equals(spec.getSpecId())) {
									holder.nameText.setSelected(true);
									holder.nameText.setTextColor(Color.rgb(255, 255, 255));
								}
								return convertView;
							}

							class SpecViewHolder {
								TextView nameText;
							}

							@Override
							public long getItemId(int position) {
								// Same numeric-parse rule as the product adapter: a non-numeric
								// spec id throws.
								return Long.valueOf(getSpec(position).getSpecId());
							}

							public Product.ProductSpec getSpec(int position) {
								return item.getSpecs().get(position);
							}

							@Override
							public int getCount() {
								return item.getSpecs().size();
							}
						});
					}
				}
				break;
			case R.id.lay_spec_list_add:
				// Adding without a tapped spec only shows a toast asking the user to choose one,
				// and the dialog stays open.
				if (TextUtils.isEmpty(selectedSpecId)) {
					activity.showToast("请选择规格");
				} else {
					Bundle request = session.buildRequestParams();
					request.putString("spec_id", selectedSpecId);
					request.putString("quantity", "1");
					request.putString("type", "add");
					api.invoke("cart.update_item", request, this);
					// The dialog is dismissed right after sending, without waiting for the
					// server's answer.
					specDialog.dismiss();
					selectedSpecId = "";
				}
				break;
			}
		}

		@Override
		public void onProgressUpdate(String api, String label, int current) {
		}

		@Override
		public void onComplete(String api, JSONObject result) {
			switch (api) {
			case "cart.update_item":
				activity.showToast("加入成功");
				try {
					// When the response has no "cart_total", the catch stores the current count
					// again, so the badge keeps its old value.
					session.setCartCount(result.getInt("cart_total"));
				} catch (JSONException e) {
					session.setCartCount(session.getCartCount());
				}
				totalCountText.setText(session.getCartCount() + "");
				break;

			}
		}

		@Override
		public void onException(String api, Exception e) {
		}

		@Override
		public void onApiError(String api, ApiError2 error) {
		}

		class ProductViewHolder {
			ImageView image;
			TextView name;
			TextView desc;
			TextView price;
			View addButton;
		}

	}
	// endregion

	// region > View.OnClickListener
	@Override
	public void onClick(View view) {
		// The title back button closes the screen, the error view retries page loading, and the
		// cart area opens CartFragment.newInstance(1) in a host activity.
		switch (view.getId()) {
		case R.id.lay_title_bar_back:
			finish();
			break;
		case R.id.lay_error_main:
			requestList();
			pageView.showLoading();
			break;
		case R.id.lay_sweet_list_shopping_cart:
			CommFragmentActivity.start(getActivity(), CartFragment.newInstance(1));
			break;
		}
	}
	// endregion

	// region > ApiInvokeListener
	@Override
	public void onComplete(String api, JSONObject result) {
		// Flags are cleared before parsing so that a later refresh or next page is never blocked,
		// even when parsing fails.
		requesting = false;
		loadingMore = false;
		// A page above 1 means loadNextPage added the footer, so it is removed here.
		if (page > 1) {
			listView.removeFooterView(footerView);
		}
		pageView.showContent();
		try {
			if (page > 1) {
				pullListView.k();
				// For later pages the previous listData is passed in with the new response. Page 1
				// starts from the response alone.
				listData = SweetListData.parse(result, listData);
			} else {
				pullListView.k();
				listData = SweetListData.parse(result);
			}
			adapter.setProducts(listData.getListData());
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			// A malformed response takes the same error path as a transport failure.
			onException(api, e);
		}
	}

	@Override
	public void onProgressUpdate(String api, String stage, int current) {
	}

	@Override
	public void onException(String api, Exception e) {
		requesting = false;
		loadingMore = false;
		pullListView.k();
		// A JSON failure shows the generic JSON message, and ApiNetException shows its own
		// message. Any other exception type is only logged.
		if (e instanceof JSONException) {
			activity.showToast(R.string.ui_e_msg_json);
			pageView.showError(getString(R.string.ui_e_msg_json));
		} else if (e instanceof ApiNetException) {
			activity.showToast(e.getMessage());
			pageView.showError(e.getMessage());
		}
		Log.e(TAG, Log.getStackTraceString(e));
	}

	@Override
	public void onApiError(String api, ApiError2 error) {
		requesting = false;
		loadingMore = false;
		pullListView.k();
		// Shown as code and message joined by a colon; for example, code 401 with message
		// "expired" gives "401:expired".
		String message = new StringBuilder(String.valueOf(error.getCode())).append(":").append(error.getMessage())
				.toString();
		activity.showToast(message);
		pageView.showError(message);
	}

	// endregion

	// region > DialogInterface.OnClickListener
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// Only the positive button acts, opening login; other buttons do nothing.
		case AlertDialog.BUTTON_POSITIVE:
			LoginActivity.launchLogin(getActivity());
			break;
		}
	}

	// endregion

	// region > AdapterView.OnItemClickListener
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list reports positions counting one row above the products, so position 1 maps to
		// product 0.
		Product item = adapter.getProduct(position - 1);
		ProductInfoActivity.launch(getActivity(), item.getProductId(), item.getTitle(), "甜品");
	}

	// endregion

	// region > PullToRefreshBase.OnRefreshListener2
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (requesting) {
			return;
		}
		// Resetting to page 1 makes onComplete build listData afresh instead of extending it.
		page = 1;
		requestList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	// endregion

	// region > PullToRefreshBase.OnLastItemVisibleListener
	@Override
	public void onLastItemVisible() {
		// When the data reports no further page, a "no more data" toast is shown instead of a
		// request.
		if (listData.hasNext()) {
			loadNextPage();
		} else {
			activity.showToast("没有更多数据了...");
		}
	}
	// endregion
}
