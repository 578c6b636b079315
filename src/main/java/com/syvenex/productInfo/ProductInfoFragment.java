/*
 * Drives a product detail page: onCreate reads the arguments and matches a preset item,
 * onCreateView wires the layout, and onActivityCreated sets up the title bar and calls
 * loadProduct, whose reply reaches the Handler and, on success, bindProduct. bindProduct builds a
 * spec popup with a grid backed by SpecAdapter, fills the banner and three child fragment slots,
 * and links quantity changes in the detail fragment to updateTotalPrice. Spec taps in onItemClick
 * set specName, specId and price, which createOrder and addToCart then send through ApiClient2 as
 * cart.check_promotion and cart.update_item. Buy clicks share lastClickTime and isBuying as a
 * debounce, and the static needsReload flag together with pendingOrder lets onResume replay an
 * order.
 */
package com.syvenex.productInfo;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.banner.ProductBannerView;
import com.syvenex.common.PageLayout;
import com.syvenex.main.CakePopupWindow;
import com.syvenex.main.ProductMoreFragment;
import com.syvenex.tbviewer.MyScrollView;
import com.syvenex.tbviewer.MyScrollView.OnScrollListener;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.bread.BuyBreadDataWraper;
import com.ralririo.product.ProductInfo;
import com.ralririo.product.ProductInfo.productData;
import com.ralririo.product.ProductInfoImage;
import com.ralririo.product.ProductInfoSpecsItem;
import com.ralririo.product.cackeItemData;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.login.LoginActivity;
import com.ralririo.ui.main.CartFragment;
import com.ralririo.ui.main.MainActivity;
import com.ralririo.ui.order.OrderCreateFragment3;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.net.request.ProductRequests;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the click, grid-item and scroll callbacks itself, so one onClick switch serves both
 * the page buttons and the popup buttons registered in bindProduct.
 */
public class ProductInfoFragment extends MyFragment implements
		OnClickListener, OnItemClickListener, OnScrollListener {
	/**
	 * Sentinel compared with the detail fragment's price; while that price still equals it,
	 * updateTotalPrice keeps the current price field instead of overwriting it.
	 */
	private static final float DEFAULT_PRICE = -2.0f;
	/**
	 * Static, so it is shared by every instance; onCreate clears it, and onResume reads it while
	 * an order is pending to choose between replaying createOrder and dropping the pending flag.
	 */
	public static boolean needsReload = false;
	/**
	 * Assigned in onResume, so the reload listener set in bindProduct depends on onResume having
	 * run before it fires.
	 */
	public TextView dragHint;
	/**
	 * Created once in bindProduct and reused on later binds; it supplies the quantity, the price,
	 * the hasSingleSpec flag and the text views this fragment writes spec details into.
	 */
	private ProductBaseFragment detailFragment;
	private ProductInfo productInfo;
	private String productId;
	private String productTitle;
	public final String productClassName = "com.syvenex.product.ProductInfo";

	int resultCode;
	BuyBreadDataWraper breadWraper;
	/**
	 * Entry from the passed wrapper whose id matches productId; when set, its buyNums becomes the
	 * starting quantity in bindProduct.
	 */
	cackeItemData presetItem;
	/**
	 * Quantity as text, written by updateTotalPrice and consumed once by bindProduct as the
	 * starting quantity, then cleared; it must hold digits because bindProduct parses it as an
	 * int.
	 */
	private String quantityText = "";
	private String productType;
	private View layoutView;
	private int cartCount;
	private boolean likeChecked;
	private ProductBannerView headerBanner;
	private int quantity;
	private String specId;
	private View commonGroup1;
	private MyScrollView scrollView;
	private List<ProductInfoSpecsItem> specList;
	/**
	 * Set by createOrder; onResume either replays the order when needsReload is set or clears this
	 * flag.
	 */
	private boolean pendingOrder = false;
	private SpecAdapter specAdapter;

	public CakePopupWindow specPopup;
	public List<ProductInfoImage> images;
	/** 已选择的商品规格 */
	private String selectedName;
	private ProductInfoSpecsItem clickedSpec;
	private float totalMoney;
	/** 已选择的商品规格 */
	private ProductInfoSpecsItem selectedSpec;

	private View loadFailView;
	private View loadingView;
	private View contentView;
	private View cartHintView;
	private TextView loadFailText;
	/**
	 * Receives ProductRequests replies; msg.arg2 picks the branch, and msg.what 202 separates
	 * replies to like requests from the product load.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every branch touches views, so replies that arrive after the host activity is
			// destroyed are dropped.
			if (activity.isDestroy()) {
				return;
			}
			BaseNetRequest.NetResponse response = (BaseNetRequest.NetResponse) msg.obj;
			switch (msg.arg2) {
			case 999:
				// A response code of "0" shows a no-connection text and any other code a generic
				// load-failure text; both hide the content and show the retry view, whose click
				// calls loadProduct.
				String code = response.code;
				if ("0".equals(code)) {
					pageController.hideLoading();
					loadingView.setVisibility(View.GONE);
					contentView.setVisibility(View.GONE);
					loadFailText.setText("当前网络无法连接");
					loadFailView.setVisibility(View.VISIBLE);
				} else {
					pageController.hideLoading();
					loadingView.setVisibility(View.GONE);
					contentView.setVisibility(View.GONE);
					loadFailText.setText("网络不给力，加载失败");
					loadFailView.setVisibility(View.VISIBLE);
				}
				break;
			case 997: {
				String error = (String) response.data;
				// For a like request only a toast is shown; for the product load the PageLayout
				// error state is shown with a retry that reloads.
				if (msg.what == 202) {
					activity.showToast(error);
				} else {
					pageController.showError(new PageLayout.RetryListener() {
						@Override
						public void onRetry() {
							loadProduct();
						}

					}, error);
				}
			}
				break;
			case 998: {
				if (msg.what == 202) {
					productData data = (productData) response.tag;
					// The liked flag is flipped locally on the tagged data object and the button
					// is refreshed from it.
					data.liked = !data.liked;// new like state
					updateLikeButton(data);
				} else if (response != null) {
					// On a successful product load, response.data carries the ProductInfo that
					// bindProduct renders.
					bindProduct((ProductInfo) response.data);
				}
			}
				break;
			}
		}

	};

	private PageLayout pageController;
	private MyFragmentActivity activity;
	private String description = "";
	/**
	 * Copy of lastTotalText taken in onResume; the next updateTotalPrice shows it once in the
	 * total label instead of the freshly computed value, then clears it.
	 */
	private String restoredPrice = "";
	/** 规格名称 */
	private String specName = "";
	/** 购买商品数量 */
	private float price;
	/**
	 * Unit price multiplied by quantity in updateTotalPrice; set from a tapped spec or taken from
	 * the detail fragment.
	 */
	private String totalText;
	private boolean isBuying;

	private View promptBuyView;
	/**
	 * Time of the last accepted buy click; the buy handlers ignore a click within 1000 ms of it.
	 */
	private long lastClickTime;
	private View addCartView;
	private String buyName;
	/**
	 * -1 means no spec row is chosen; bindProduct sets 0 for a lone spec, onItemClick sets the
	 * tapped index, and SpecAdapter highlights this row.
	 */
	private int selectedPosition = -1;
	/** 系统缓存 */
	private AppPrefs userSession;
	private ProductRequests requestManager;
	private View totalMoneyGroup;
	private View bottomGroup;
	private ViewGroup headGroup;
	/**
	 * Last formatted total, or empty when it was "0.00"; handed to the popup on the next bind and
	 * restored into the label on resume.
	 */
	private String lastTotalText = "";
	/**
	 * Passed unchanged to ProductBaseFragment.newInstance.
	 */
	private boolean initialFlag = true;

	public ProductInfoFragment() {
	}

	/**
	 * Packs the arguments into a Bundle under the keys onCreate reads back: id, title, resultCode,
	 * breadWraper and type.
	 */
	public static ProductInfoFragment newInstance(String cakeId,
			String cakeTitle, int resultCode, BuyBreadDataWraper buyBreadWraper,
			String productType) {
		ProductInfoFragment fragment = new ProductInfoFragment();
		Bundle bun = new Bundle();
		bun.putString("id", cakeId);
		bun.putString("title", cakeTitle);
		bun.putInt("resultCode", resultCode);
		bun.putParcelable("breadWraper", buyBreadWraper);
		bun.putString("type", productType);
		fragment.setArguments(bun);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userSession = AppPrefs.getInstance(getActivity());
		needsReload = false;
		Bundle bun = getArguments();
		activity = (MyFragmentActivity) getActivity();
		// The request manager is built before the arguments check, so it exists even when the
		// fragment has no arguments.
		requestManager = new ProductRequests(activity);
		if (null == bun) {
			return;
		}
		productId = bun.getString("id");
		productTitle = bun.getString("title");
		resultCode = bun.getInt("resultCode");
		breadWraper = (BuyBreadDataWraper) bun.getParcelable("breadWraper");
		productType = bun.getString("type");
		if (breadWraper == null || breadWraper.cakes == null)
			return;
		// Looks up this product in the wrapper's list; the first entry whose id matches wins and
		// later duplicates are ignored.
		for (int j = 0; j < breadWraper.cakes.size(); j++) {
			cackeItemData item = breadWraper.cakes.get(j);
			String id = item.id;
			if (TextUtils.equals(productId, id)) {
				presetItem = item;
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// PageLayout supplies the root view, title bar and loading and error states; the inflated
		// layout goes into its content container and the PageLayout root is returned.
		pageController = PageLayout.create(activity, inflater, container);

		ViewGroup group = pageController.getContentContainer();
		layoutView = inflater.inflate(R.layout.product_info_fragment, group, false);

		contentView = layoutView.findViewById(R.id.llll);
		scrollView = (MyScrollView) layoutView.findViewById(R.id.myScrollView);
		addCartView = layoutView.findViewById(R.id.add_cart);
		promptBuyView = layoutView.findViewById(R.id.pi_promptly_buy);
		View product_shop_cart = layoutView.findViewById(R.id.product_shop_cart);
		commonGroup1 = layoutView.findViewById(R.id.product_info_common_group1);
		bottomGroup = layoutView.findViewById(R.id.lay_order_info_bottom);
		totalMoneyGroup = layoutView.findViewById(R.id.phone_buy_total_money_group);
		loadFailView = layoutView.findViewById(R.id.anew_to_load_page);
		cartHintView = layoutView.findViewById(R.id.shop_cart_hint);
		loadingView = layoutView.findViewById(R.id.loading);
		loadFailText = (TextView) layoutView.findViewById(R.id.anew_to_load_tv);
		// Each of these views routes to this fragment's onClick switch, which branches on the view
		// id.
		loadFailView.setOnClickListener(this);
		scrollView.setOnScrollListener(this);
		addCartView.setOnClickListener(this);
		promptBuyView.setOnClickListener(this);
		product_shop_cart.setOnClickListener(this);
		group.addView(layoutView);
		return pageController.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Title bar setup needs the PageLayout built in onCreateView, and the load is started
		// last, once all views exist.
		pageController.setTitle(productTitle);
		pageController.showBackButton(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ViewGroup view = (ViewGroup) pageController.getTitleGroup()
				.findViewById(R.id.fh_page_title_right_group);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds the more-info fragment over the activity's content root in its own
				// transaction.
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ProductMoreFragment fragment = ProductMoreFragment
						.newInstance(productId);
				ft.add(android.R.id.content, fragment);
				ft.commit();
			}
		});
		ViewGroup fh_page_home_group = (ViewGroup) pageController
				.getTitleGroup().findViewById(R.id.fh_page_home_group);
		fh_page_home_group.setVisibility(View.VISIBLE);
		fh_page_home_group.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.launch(getActivity());
				MobclickAgent.a(getActivity(), "click_product_home");

			}
		});
		loadProduct();
	}

	/**
	 * Sets the like button's selected state from data.liked; the toast is skipped on the first
	 * call after a bind, where likeChecked was reset to false, and shown on later calls. The data
	 * is stored as the view's tag, which the click listener reads back.
	 */
	public void updateLikeButton(productData data) {
		View like = layoutView.findViewById(R.id.like_button);
		if (data.liked) {
			like.setSelected(true);
			if (likeChecked)// after like + 1 state, tip success
				Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT)
						.show();
		} else {
			like.setSelected(false);
			if (likeChecked)// after like - 1 state, tip failure
				Toast.makeText(getActivity(), "取消成功", Toast.LENGTH_SHORT)
						.show();
		}
		likeChecked = true;
		like.setTag(data);
		like.setOnClickListener(createLikeListener());
	}

	/**
	 * Sends the like toggle request with the data as payload; the reply comes back to the handler.
	 */
	protected void requestLike(productData data) {
		requestManager.getProductLiked(handler, data, data.id);
	}

	/**
	 * Renders a loaded product: rebuilds the spec and image lists, creates a new spec popup,
	 * auto-selects a lone spec, sizes the grid, fills the banner and child fragment slots, then
	 * gives the detail fragment its starting quantity. It runs on every successful load, so the
	 * popup and adapter are replaced each time while detailFragment and headerBanner are reused.
	 */
	private void bindProduct(final ProductInfo data) {
		specList = new ArrayList<ProductInfoSpecsItem>();
		images = new ArrayList<ProductInfoImage>();
		specList.clear();
		if (data.images != null) {
			images.addAll(data.images);
		}
		// The popup receives the current selection, total, quantity and spec text, so a reload
		// keeps what the user had chosen.
		specPopup = new CakePopupWindow(activity, null, images, data,
				selectedPosition, lastTotalText, quantityText, specName,
				description);
		if (data.specs != null) {
			specList.addAll(data.specs);
			// With exactly one spec it is chosen automatically: specId, specName, quantity 1 and
			// position 0 are set so the buy path does not ask for a choice.
			if (1 == data.specs.size()) {
				specId = data.specs.get(0).id;
				specName = data.specs.get(0).name;
				
				quantity = 1;
			selectedPosition = 0;
			specPopup.descriptionView.setText(data.specs.get(0).description);
			specPopup.nameView.setText(data.specs.get(0).name);

			}
		}
		specAdapter = new SpecAdapter();
		specPopup.promptlyBuyLayout.setOnClickListener(this);
		specPopup.scpPromptlyBuyLayout.setOnClickListener(this);
		specPopup.addShopCartLayout.setOnClickListener(this);
		specPopup.scpAddShopCartLayout.setOnClickListener(this);
		
		specPopup.gridView.setOnItemClickListener(this);
		specPopup.gridView.setAdapter(specAdapter);
		// 控制规格的下拉显示
		if (specList.size() > 8) {
			// With more than 8 specs the grid height is capped at four 40 dp rows plus 51 dp and
			// 26 dp of extra space; at density 2.0 that is 80 * 4 + 102 + 52 = 474 px.
			int height = dpToPx(activity, 40);
			int kong_height = dpToPx(activity, 51);
			int interval_height = dpToPx(activity, 26);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) specPopup.gridView
					.getLayoutParams();
			linearParams.height = height * 4 + kong_height + interval_height;
			specPopup.gridView.setLayoutParams(linearParams);
		}

		productInfo = data;
		pageController.showContent();
		headGroup = (ViewGroup) layoutView.findViewById(R.id.product_info_headgroup);

		// The banner is created once, sized from the first image's m_width and m_height, and only
		// receives new images on later binds. The like button is refreshed only when images exist,
		// with likeChecked reset so this refresh shows no toast.
		if (data.images != null) {
			if (headerBanner == null) {
				ProductInfoImage img = data.images.get(0);
				headerBanner = new ProductBannerView(headGroup, activity,
						img.m_width, img.m_height);
			}
			headerBanner.setImages(data.images);
			likeChecked = false;
			updateLikeButton(data.product);
		} else {
			headGroup.setVisibility(View.GONE);
		}
		// All three fragment slots are replaced in one transaction and committed together.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ProductContentImagesFragment pcfragment = ProductContentImagesFragment
				.newInstance();
		// layoutImages returns the height needed for the content images; when positive the slot
		// gets exactly that height with a width of -1, which is MATCH_PARENT, otherwise the slot
		// is hidden.
		int imgH = pcfragment.layoutImages(data.contentImages, activity);
		if (imgH > 0) {
			ft.replace(R.id.product_info_common_group1, pcfragment);
			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
					-1, imgH);
			commonGroup1.setLayoutParams(parms);
		} else {
			commonGroup1.setVisibility(View.GONE);
		}
		ProductDesFragment2 pdfragment = ProductDesFragment2.newInstance(true);
		pdfragment.setProductInfo(data);
		ft.replace(R.id.product_info_common_group2, pdfragment);
		if (detailFragment == null) {
			detailFragment = ProductBaseFragment.newInstance(initialFlag,
					productType, productTitle);
		}
        detailFragment.setProductInfo(data);
        detailFragment.setSpecInfo(specPopup, specName, description);
		
		ft.replace(R.id.product_info_des_group, detailFragment);
		ft.commit();
		
		View phone_buy_button = layoutView.findViewById(R.id.phone_buy_button);
		// Unbuyable products only get grey buttons; their listeners stay, and onBuyClicked,
		// createOrder and addToCart check can_buy again to show a hint.
		if (!data.product.can_buy) {
			phone_buy_button.setBackgroundResource(R.color.fh_cfcfcf_color);
			promptBuyView.setBackgroundResource(R.color.fh_cfcfcf_color);
			addCartView.setBackgroundResource(R.color.fh_cfcfcf_color);
		}

		phone_buy_button.setOnClickListener(this);
		// Starting quantity is 1, or the saved quantityText, which is consumed once, and a preset
		// entry from the wrapper overrides both; for example quantityText "3" with a preset
		// buyNums of 2 starts at 2.
		int currNums = 1;
		String buyCakeHistory = quantityText;
		if (!"".equals(buyCakeHistory)) {
			currNums = Integer.parseInt(buyCakeHistory);
			quantityText = "";
		}
		if (null != presetItem) {
			currNums = presetItem.buyNums;
		}
		// Each quantity change in the detail fragment copies the new count here and recomputes the
		// totals.
		detailFragment.initQuantity(new ProductBaseFragment.QuantityListener() {
			@Override
			public void onQuantityChanged() {
				quantity = detailFragment.getQuantity();
				updateTotalPrice();
				
			}
		}, currNums);
		detailFragment.setReloadListener(new ProductBaseFragment.ReloadListener() {
			@Override
			public void onReload() {
				// Shows the content and hides the loading view; dragHint must already have been
				// set by onResume.
				contentView.setVisibility(View.VISIBLE);
				dragHint.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Without login the listener opens the login screen; otherwise both liked states send the same
	 * toggle request, and only adding a favourite also logs an analytics event with the product
	 * name and id.
	 */
	public OnClickListener createLikeListener() {
		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!userSession.isLoggedIn()) {
					LoginActivity.launchLogin(getActivity());
				} else {
					productData data = (productData) v.getTag();
					if (data.liked) {
						requestLike(data);
					} else {
						requestManager.getProductLiked(handler, data, data.id);
						// 添加收藏
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("product_name", data.title);
						map.put("product_id", data.id);
						MobclickAgent.a(getActivity(),
								"click_product_favorite", map);
					}
				}
			}
		};
		return click;
	}

	/**
	 * Takes the unit price from the detail fragment unless it still equals DEFAULT_PRICE, then for
	 * quantity 1 or more formats quantity × price to two decimals rounded half up, e.g. 3 × 12.5
	 * gives "37.50". A quantity below 1 leaves every view and field unchanged.
	 */
	private void updateTotalPrice() {
		float cakePriceHistory;
		cakePriceHistory = detailFragment.price;
		if (DEFAULT_PRICE != cakePriceHistory) {
			price = cakePriceHistory;
		}
		if (quantity >= 1) {
			try {
				TextView phone_buy_total_money = (TextView) layoutView
						.findViewById(R.id.phone_buy_total_money);
				float cackeMoney = price;
				totalMoney = quantity * cackeMoney;
				totalText = new BigDecimal(totalMoney).setScale(2,
						BigDecimal.ROUND_HALF_UP).toEngineeringString();
				
				selectedName = specName;
				// The popup price and the " xN" count are updated only once a spec name has been
				// chosen.
				if (!"".equals(selectedName)) {
					specPopup.priceView.setText(totalText);
					detailFragment.buyNumsView.setVisibility(View.VISIBLE);
					detailFragment.buyNumsView.setText(" x" + quantity);
				}
				String args = activity
						.getString(R.string.buy_product_value);
				// A total restored in onResume is shown once in place of the computed one, then
				// cleared so later updates show live values.
				if (!"".equals(restoredPrice)) {
					args = String.format(args, restoredPrice);
					restoredPrice = "";
				} else {
					args = String.format(args, totalText);
				}
				phone_buy_total_money.setText(args);
				// A zero total is remembered as empty, and the quantity is kept as text for the
				// next bind.
				if ("0.00".equals(totalText)) {
					lastTotalText = "";
				} else {
					lastTotalText = totalText;
				}
				quantityText = new StringBuilder(String.valueOf(quantity)).toString();
				
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Entry point for the buy buttons: an unbuyable product shows a hint, a chosen spec name goes
	 * straight to createOrder, and otherwise the spec popup opens at the bottom of the content
	 * view.
	 */
	private void onBuyClicked() {
		int cakeHistory = selectedPosition;
		selectedName = specName;

		if (productInfo != null && !productInfo.product.can_buy) {
			activity.showToast(R.string.product_canbuy_hint);
		} else if (!"".equals(selectedName)) {
			buyName = selectedName;
			createOrder();
		} else {
			// When a row position is remembered, the popup labels are refreshed from the current
			// name and description before it is shown.
			if (-1 != cakeHistory) {
				specPopup.nameView.setText(selectedName);
				specPopup.descriptionView.setText(description);
				
			}
			if (specPopup != null) {
				specPopup.showAtLocation((View) activity.findViewById(R.id.llll),
								Gravity.CENTER | Gravity.BOTTOM, 0, 0);
			}
		}
	}

	/**
	 * Shows the loading state and requests the product; the result arrives in the handler. Used
	 * for the first load and for every retry.
	 */
	private void loadProduct() {
		loadFailView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		pageController.showLoading();
		requestManager.getProductInfo(handler, null, productId);
	}

	@Override
	public void onReleaseSource() {
	}

	@Override
	public void onResume() {
		// Syncs the cart badge with the stored count and arms restoredPrice for the next total
		// update.
		super.onResume();
		int cartCounts = userSession.getCartCount();
		if (cartCounts == 0) {
			cartHintView.setVisibility(View.GONE);
		} else {
			cartHintView.setVisibility(View.VISIBLE);
		}
		this.cartCount = cartCounts;
		restoredPrice = lastTotalText;
		// With a pending order and needsReload set, the order is rebuilt and the method returns
		// early, skipping the bottom-bar setup and the isBuying reset; without needsReload the
		// pending flag is dropped.
		if (pendingOrder) {
			if (needsReload) {
				loadingView.setVisibility(View.VISIBLE);
				createOrder();
				// 取消对订单页面的刷新
				needsReload = false;
				return;
			} else {
				pendingOrder = false;
			}
		}
		dragHint = (TextView) layoutView.findViewById(R.id.goondrag);
		// Dessert products ("甜品") show bottomGroup; every other type shows the total-money group.
		if (!"甜品".equals(productType)) {
			totalMoneyGroup.setVisibility(View.VISIBLE);
		} else {
			bottomGroup.setVisibility(View.VISIBLE);
		}
		isBuying = false;
	}

	@Override
	public void onScroll(int scrollY) {
	}

	/**
	 * Dispatches by view id, covering both the page buttons and the popup's buy and cart layouts
	 * registered in bindProduct.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.anew_to_load_page:
			loadProduct();
			break;
		case R.id.promptlybuy:
			// Buy clicks are ignored while an order request is running or within 1000 ms of the
			// last accepted click.
			if (!isBuying && (System.currentTimeMillis() - lastClickTime) > 1000) {
				lastClickTime = System.currentTimeMillis();
				createOrder();
			}
			break;
		case R.id.addshopcart:
			// Popup add-to-cart requires a spec picked in the grid; cartCount is raised up front
			// and addToCart subtracts the amount again if the request fails.
			if (selectedSpec != null) {
				cartCount += quantity;
				addToCart();
				specPopup.dismiss();
			} else {
				Toast.makeText(activity, "请选择规格", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.scp_addshopcart:
			// When the detail fragment reports hasSingleSpec, no grid choice is required before
			// adding.
			if (detailFragment.hasSingleSpec) {
				cartCount += quantity;
				addToCart();
				specPopup.dismiss();
			} else if (selectedSpec != null) {
				cartCount += quantity;
				addToCart();
				specPopup.dismiss();
			} else {
				Toast.makeText(activity, "请选择规格", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.scp_promptlybuy:
			if (!isBuying && (System.currentTimeMillis() - lastClickTime) > 1000) {
				lastClickTime = System.currentTimeMillis();
				createOrder();
			}
			break;
		case R.id.phone_buy_button:
			// For non-dessert types the popup is set to show only its buy layout.
			if (!"甜品".equals(productType)) {
				if (specPopup.promptlyBuyLayout != null) {
					hideBuyButtons();
					specPopup.promptlyBuyLayout.setVisibility(View.VISIBLE);
				}
			}
			if (!isBuying) {
				// a repeated click within a second is ignored without analytics
				if ((System.currentTimeMillis() - lastClickTime) <= 1000) {
					break;
				}
				lastClickTime = System.currentTimeMillis();
				onBuyClicked();

			}
			MobclickAgent.a(getActivity(), "click_product_buy");
			break;
		case R.id.product_shop_cart:
			CommFragmentActivity.start(getActivity(), CartFragment.newInstance(1));
			MobclickAgent.a(getActivity(), "click_product_cart");
			break;
		case R.id.add_cart:
			if (detailFragment != null) {
				// Adds directly when hasSingleSpec is set or a specId is known, and only the
				// hasSingleSpec path dismisses the popup; with neither, the popup opens with only
				// its add-to-cart layout visible.
				if (detailFragment.hasSingleSpec) {
					cartCount += quantity;
					addToCart();
					specPopup.dismiss();
				} else if (specId != null) {
					cartCount += quantity;
					addToCart();
				} else {
					if (specPopup.addShopCartLayout != null) {
						hideBuyButtons();
						specPopup.addShopCartLayout.setVisibility(View.VISIBLE);
					}
					specPopup.showAtLocation((View) activity
							.findViewById(R.id.llll), Gravity.CENTER
							| Gravity.BOTTOM, 0, 0);
				}
			}
			MobclickAgent.a(getActivity(), "click_product_cart_add");
			break;
		case R.id.pi_promptly_buy:
			// The popup is prepared to show only its buy layout before the debounced onBuyClicked.
			if (specPopup.promptlyBuyLayout != null) {
				hideBuyButtons();
				specPopup.promptlyBuyLayout.setVisibility(View.VISIBLE);
			}
			if (!isBuying) {
				if ((System.currentTimeMillis() - lastClickTime) > 1000) {
					lastClickTime = System.currentTimeMillis();
					onBuyClicked();
				}

			}
			break;
		}
	}

	/**
	 * Records the tapped row and redraws the grid even for an unavailable spec, but only a spec
	 * with non-zero can_buy becomes the selection, setting name, description, price and id and
	 * then recomputing the totals and filling the popup and detail labels.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedPosition = position;
		specAdapter.notifyDataSetChanged();
		clickedSpec = specList.get(position);
		if (clickedSpec.can_buy != 0) {
			selectedSpec = clickedSpec;
			specName = selectedSpec.name;
			description = selectedSpec.description;
			price = Float.valueOf(selectedSpec.price);
			specId = selectedSpec.id;
			buyName =selectedSpec.name;
			updateTotalPrice();
			specPopup.nameView.setText(selectedSpec.name);
			specPopup.descriptionView.setText(selectedSpec.description);
			showPriceViews();
			// The detail view shows "name description" in black once a spec is chosen.
			String name_description = new StringBuilder().append(
					selectedSpec.name).append(" ").append(
							selectedSpec.description).toString();
			detailFragment.normsView.setText(name_description);
			detailFragment.normsView.setTextColor(Color.BLACK);
			detailFragment.buyNumsView.setVisibility(View.VISIBLE);
			// An empty promotion_tag hides the promotion label; any other text is shown in it.
			if (!"".equals(selectedSpec.promotion_tag)) {
				specPopup.seckillView.setText(selectedSpec.promotion_tag);
				specPopup.seckillView.setVisibility(View.VISIBLE);
			} else {
				specPopup.seckillView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// isBuying is cleared on pause as well as on resume, so leaving the page does not keep buy
		// clicks blocked.
		isBuying = false;
	}

	/**
	 * Grid adapter over specList; it highlights the row at selectedPosition in red and gives rows
	 * with can_buy 0 a separate background.
	 */
	class SpecAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return specList.size();
		}

		@Override
		public Object getItem(int position) {
			return specList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SpecViewHolder holder = null;
			int cakeHistory = selectedPosition;
			
			// Row views are recycled through a SpecViewHolder stored as the view's tag.
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.gridview_item, null);
				holder = new SpecViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				holder.normView = convertView.findViewById(R.id.cake_norms_item);
				convertView.setTag(holder);
			} else {
				holder = (SpecViewHolder) convertView.getTag();
			}
			if (1 == specList.size()) {
				holder.normView.setSelected(true);
				holder.nameText.setTextColor(Color.rgb(246, 88, 88));
			}
			if (cakeHistory == position) {
				holder.normView.setSelected(true);
				holder.nameText.setTextColor(Color.rgb(246, 88, 88));
			} else {
				holder.normView.setSelected(false);
				holder.nameText.setTextColor(Color.BLACK);
			}
			if (position >= 0 && position < specList.size()) {
				// The label is the name alone when the description is empty, else
				// "name(description)", e.g. "Large(8 inch)".
				if ("".equals(specList.get(position).description)) {
					holder.nameText.setText(specList.get(position).name);
				} else {
					holder.nameText.setText(new StringBuilder().append(
							specList.get(position).name).append("(").append(
							specList.get(position).description).append(")").toString());
				}
			}
			if (specList.get(position).can_buy == 0) {
				holder.normView.setBackgroundResource(R.drawable.no_cake_select);
			}
			return convertView;
		}
	}

	public class SpecViewHolder {
		public TextView nameText;
		public View normView;
	}
	
	/**
	 * Needs a chosen spec name, which onBuyClicked and updateTotalPrice copy from specName; then
	 * it sets isBuying and pendingOrder, sends cart.check_promotion and, on success, opens
	 * OrderCreateFragment3 with the same rule, spec and quantity. The success, exception and
	 * API-error callbacks each clear isBuying.
	 */
	public void createOrder() {
		if ("".equals(selectedName)) {
			Toast.makeText(getActivity(), "请选择规格", Toast.LENGTH_SHORT).show();
			return;
		} else {
			buyName = selectedName;
			if (productInfo != null && !productInfo.product.can_buy) {
				activity.showToast(R.string.product_canbuy_hint);
			} else {
				isBuying = true;
				pendingOrder = true;
				Toast.makeText(activity, "正在生成订单中", Toast.LENGTH_SHORT).show();
				// Parameters start from AppPrefs.buildRequestParams and add the rule, product and
				// spec ids, with the quantity sent as text.
				Bundle params = AppPrefs.getInstance(getActivity())
						.buildRequestParams();
				params.putString("rule_ids",
						productInfo.product.distribution_rule_id);
				params.putString("product_ids", productInfo.product.id);
				params.putString("spec_ids", specId);
				params.putString("quantitys",
						new StringBuilder(String.valueOf(quantity)).toString());
	

				ApiClient2.getInstance(getActivity()).invoke(
						"cart.check_promotion", params, new ApiInvokeListener() {
							@Override
							public void onComplete(String api, JSONObject result) {
								CommFragmentActivity.start(activity,
										OrderCreateFragment3.newInstance(
												productInfo.product.distribution_rule_id, specId, new StringBuilder(String
														.valueOf(quantity))
														.toString()));
								specPopup.dismiss();
								isBuying = false;
								loadingView.setVisibility(View.GONE);

							}

							@Override
							public void onProgressUpdate(String api, String filePath,
									int progress) {
							}

							@Override
							public void onException(String api, Exception e) {
								// JSON errors, network errors and other exceptions each get their
								// own toast, and the stack trace is logged.
								if (e instanceof org.json.JSONException) {
									activity.showToast(R.string.ui_e_msg_json);
								} else if (e instanceof ApiNetException) {
									activity.showToast("当前网络无法连接");
								} else {
									activity.showToast("网络不给力，请重试");
								}
								Log.e(productClassName,
										Log.getStackTraceString(e));
								isBuying = false;
							}

							@Override
							public void onApiError(String api, ApiError2 error) {
								if (specPopup != null) {
									specPopup.dismiss();
								}
								// Codes 107 and 108 open the login screen, 2002 shows a fixed
								// toast, and codes without their own branch show "code:message".
								if (error.getCode() == 107
										|| error.getCode() == 108) {
									LoginActivity.launchLogin(getActivity());
								} else if (error.getCode() == 2002) {
									activity.showToast("已售馨");
								} else if (error.getCode() == 1) {
									activity.showToast("");
								} else {
									activity.showToast(new StringBuilder().append(error.getCode()).append(":").append(error.getMessage()).toString());
								}
								isBuying = false;
							}
						});

			}
		}
	}
	/**
	 * Makes the popup's price, name, description and extra text visible once a spec has been
	 * picked.
	 */
	public void showPriceViews() {
		specPopup.priceView.setVisibility(View.VISIBLE);
		specPopup.nameView.setVisibility(View.VISIBLE);
		specPopup.descriptionView.setVisibility(View.VISIBLE);
		specPopup.extraTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides all three popup button layouts so the caller can then show exactly one.
	 */
	public void hideBuyButtons() {
		specPopup.promptlyBuyLayout.setVisibility(View.GONE);
		specPopup.addShopCartLayout.setVisibility(View.GONE);
		specPopup.buyShopCartLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Sends cart.update_item with type add for the current spec and quantity. On success the
	 * cartCount already raised by the caller is saved and the badge shown; on failure it is
	 * reduced again.
	 */
	public void addToCart() {
		if (productInfo != null 
				) {
			if (productInfo.product.can_buy) {
				Bundle params = AppPrefs.getInstance(getActivity()).buildRequestParams();
				params.putString("product_ids", productInfo.product.id);
				params.putString("spec_id", specId);
				params.putString("quantity", new StringBuilder(String.valueOf(quantity)).toString());
				// Captured now so the rollback subtracts the amount sent even if quantity changes
				// before the reply.
				final int addedCount = quantity;
				params.putString("type", "add");	
				StringBuilder sbONJson = new StringBuilder();
				sbONJson.append("[");
				// The shared recentRecords are copied and written as a JSON array of objects, e.g.
				// "[{...},{...}]", which is sent Base64-encoded without line wraps as
				// order_source.
				ArrayList<HashMap<String,String>> oNList = new ArrayList<HashMap<String,String>>(AppPrefs.recentRecords);
		 		int oNSize = oNList.size();
		 		for (int i = 0; i < oNSize; i ++) {
		 			if (i > 0) {
		 				sbONJson.append(",");
		 			}
		 			sbONJson.append(new JSONObject(oNList.get(i)).toString());
		 		}
		 		sbONJson.append("]");
		 		params.putString("order_source", Base64.encodeToString(sbONJson.toString().getBytes(), Base64.NO_WRAP));
				ApiClient2.getInstance(getActivity()).invoke("cart.update_item", params,
						new ApiInvokeListener() {
							@Override
							public void onComplete(String api, JSONObject result) {
								Toast.makeText(activity, "加入成功",Toast.LENGTH_SHORT).show();
								userSession.setCartCount(cartCount);
								cartHintView.setVisibility(View.VISIBLE);
							}

							@Override
							public void onProgressUpdate(String api, String filePath,
									int progress) {
							}

							@Override
							public void onException(String api, Exception e) {
								if (e instanceof org.json.JSONException) {
									activity.showToast(R.string.ui_e_msg_json);
								} else if (e instanceof ApiNetException) {
									activity.showToast("当前网络无法连接");
								} else {
									activity.showToast("网络不给力，请重试");
								}
								cartCount -= addedCount;

							}

							@Override
							public void onApiError(String api, ApiError2 error) {
								activity.showToast(error.getMessage());
								cartCount -= addedCount;
							}

						});

			} else {
				activity.showToast(R.string.product_canbuy_hint);
			}
		}
	}
	
	/**
	 * Converts dp to pixels with the display density, adding 0.5 before truncation to round; e.g.
	 * 40 dp at density 1.5 gives (int) 60.5 = 60.
	 */
	public int dpToPx(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
