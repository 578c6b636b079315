/*
 * Product detail screen. onCreate reads the arguments and finds the matching item in the passed
 * wrapper. onActivityCreated sets up the title bar and calls loadProduct, which requests the
 * product through ProductRequests with the shared handler. The handler routes each result by arg2
 * and what: product data goes to bindProductInfo, which builds the banner, adds three child
 * fragments and wires the buy, quantity and like controls. Buy and add-to-cart call ApiClient2
 * directly, and quantity changes are written back into the wrapper and set as the activity result.
 * The ordering flag and lastBuyClickTime stop a second order from starting while one is pending.
 */
package com.syvenex.productInfo;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.banner.ProductBannerView;
import com.syvenex.common.PageLayout;
import com.syvenex.common.PageLayout.RetryListener;
import com.syvenex.main.CakePopupWindow;
import com.syvenex.main.ProductMoreFragment;
import com.syvenex.productInfo.ProductBaseFragment.QuantityListener;
import com.syvenex.productInfo.ProductBaseFragment.ReloadListener;
import com.syvenex.tbviewer.MyScrollView;
import com.syvenex.tbviewer.ScrollViewContainer;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.bread.BuyBreadDataWraper;
import com.ralririo.product.ProductInfo;
import com.ralririo.product.ProductInfo.productData;
import com.ralririo.product.ProductInfoImage;
import com.ralririo.product.cackeItemData;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.login.LoginActivity;
import com.ralririo.ui.main.CartFragment;
import com.ralririo.ui.main.MainActivity;
import com.ralririo.ui.order.OrderCreateFragment3;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.net.request.BaseNetRequest.NetResponse;
import com.fenvatix.net.request.ProductRequests;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailFragment extends MyFragment implements OnClickListener {
	public final String className = "com.syvenex.product.ProductInfo";
	private MyScrollView scrollView;
	private ProductBannerView headerView;

	private View rootView, commonGroup, loadingView, errorView, likeButton, buyButton, addCartButton;

	/**
	 * hasShownLikeState keeps the first like-state display after a bind silent, while later
	 * toggles show a toast; ordering is set while an order check is pending and cleared by each
	 * callback and by onPause.
	 */
	private boolean hasShownLikeState, ordering;
	private String productId, title;
	private PageLayout pageController;
	private MyFragmentActivity activity;
	private ProductInfo productInfo;
	/**
	 * cartCount mirrors the session count; quantity is copied from descFragment by the quantity
	 * listener and stays 0 until that listener runs.
	 */
	private int cartCount, quantity;
	int resultCode;
	BuyBreadDataWraper breadWraper;
	cackeItemData currentItem;
	private TextView titleText;
	private ProductRequests productRequester;
	private long lastBuyClickTime;
	private AppPrefs userSession;

	public static ProductDetailFragment newInstance(String productId,
			String title, int resultCode, BuyBreadDataWraper breadWraper) {
		ProductDetailFragment frag = new ProductDetailFragment();
		Bundle bun = new Bundle();
		bun.putString("id", productId);
		bun.putString("title", title);
		bun.putInt("resultCode", resultCode);
		bun.putParcelable("breadWraper", breadWraper);
		frag.setArguments(bun);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userSession = AppPrefs.getInstance(getActivity());
		ScrollViewContainer.reset();
		Bundle bun = getArguments();

		activity = (MyFragmentActivity) getActivity();
		productRequester = new ProductRequests(activity);
		if (bun != null) {
			productId = bun.getString("id");
			title = bun.getString("title");
			resultCode = bun.getInt("resultCode");
			breadWraper = (BuyBreadDataWraper) bun.getParcelable("breadWraper");
			// Finds the wrapper item whose id equals productId (TextUtils.equals, so two nulls
			// also match); the first match wins, and with none currentItem stays null, so quantity
			// starts at 1 and no result is returned.
			if (breadWraper != null && breadWraper.cakes != null) {
				for (int i = 0; i < breadWraper.cakes.size(); i++) {
					cackeItemData item = breadWraper.cakes.get(i);
					String itemId = item.id;
					if (TextUtils.equals(productId, itemId)) {
						currentItem = item;
						break;
					}
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pageController = PageLayout.create(activity, inflater, container);
		ViewGroup group = pageController.getContentContainer();
		rootView = inflater.inflate(R.layout.product_info_bread_fragment,
				group, false);
		scrollView = (MyScrollView) rootView.findViewById(R.id.myScrollView);
		addCartButton = rootView.findViewById(R.id.add_cart);
		addCartButton.setOnClickListener(this);
		rootView.findViewById(R.id.product_shop_cart).setOnClickListener(this);
		commonGroup = rootView.findViewById(R.id.product_info_common_group1);
		errorView = rootView.findViewById(R.id.error_page_content);
		loadingView = rootView.findViewById(R.id.loading);
		titleText = (TextView) rootView.findViewById(R.id.tv1);
		errorView.setOnClickListener(this);
		// The product layout goes inside the PageLayout content container, and the PageLayout root
		// is returned, so showLoading, showContent and showError can switch around it.
		group.addView(rootView);
		return pageController.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pageController.setTitle(title);
		pageController.showBackButton(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		ViewGroup view = (ViewGroup) pageController.getTitleGroup()
				.findViewById(R.id.fh_page_title_right_group);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ProductMoreFragment fragment = ProductMoreFragment
						.newInstance(productId);
				// The "more" fragment is laid over the whole content area and pushed on the back
				// stack, so back removes it.
				ft.add(android.R.id.content, fragment);
				ft.addToBackStack(ProductMoreFragment.class.getSimpleName());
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
			}
		});
		loadProduct();
	}

	public void showLikeState(productData data) {
		View like = rootView.findViewById(R.id.like_button);
		if (data.liked) {
			like.setSelected(true);
			if (hasShownLikeState) {
				Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
			}
		} else {
			like.setSelected(false);
			if (hasShownLikeState) {
				Toast.makeText(getActivity(), "取消成功", Toast.LENGTH_SHORT).show();
			}
		}
		hasShownLikeState = true;
		like.setTag(data);
		like.setOnClickListener(createLikeClickListener());
	}

	private ProductBaseFragment descFragment;
	private boolean showBuyButton = false;

	private void bindProductInfo(ProductInfo data) {
		productInfo = data;
		if (data != null) Log.e(className, productInfo.product.toJsonString());
		// Content is shown first; for null data, showError then replaces it.
		pageController.showContent();
		if (data == null) {
			pageController.showError(new RetryListener() {
				@Override
				public void onRetry() {

				}
			}, "无内容");
		} else {
			ViewGroup head = (ViewGroup) rootView
					.findViewById(R.id.product_info_headgroup);

			if (data.images != null) {
				// The banner is built once, sized from the first image; later binds reuse it and
				// only swap the images.
				if (headerView == null) {
					ProductInfoImage img = data.images.get(0);
					headerView = new ProductBannerView(head, activity,
							img.m_width, img.m_height);
				}
				headerView.setImages(data.images);
				// Reset so the initial like state is drawn without a toast.
				hasShownLikeState = false;
				showLikeState(data.product);
			} else {
				head.setVisibility(View.GONE);
			}

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ProductContentImagesFragment contentFragment = ProductContentImagesFragment
					.newInstance();

			// The summed height becomes the group's fixed height; 0 (null list) hides the group
			// and the content fragment is not added.
			int imgH = contentFragment.layoutImages(data.contentImages,
					activity);
			if (imgH > 0) {
				ft.add(R.id.product_info_common_group1, contentFragment);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, imgH);
				commonGroup.setLayoutParams(params);
			} else {
				commonGroup.setVisibility(View.GONE);
			}
			ProductDesFragment2 desFragment = ProductDesFragment2
					.newInstance(true);
			desFragment.setProductInfo(data);
			ft.add(R.id.product_info_common_group2, desFragment);

			// descFragment is kept across binds, and the isAdded check stops the same instance
			// from being added twice on a reload.
			if (descFragment == null) {
				descFragment = ProductBaseFragment.newInstance(showBuyButton,
						null, title);
			}
			if (!descFragment.isAdded()) {
				ft.add(R.id.product_info_des_group, descFragment);
			}
			ft.commit();
			descFragment.setProductInfo(productInfo);
			// the base fragment binds its quantity buttons to the spec popup's as well, so it gets one
			descFragment.setSpecInfo(new CakePopupWindow(activity, null, data.images, data, -1, "", "", "", ""), "", "");
			buyButton = rootView.findViewById(R.id.phone_buy_button);
			// can_buy false only greys the buttons; clicks still arrive, and startOrder and
			// add_cart show the hint instead.
			if (!data.product.can_buy) {
				buyButton.setBackgroundResource(R.color.fh_bdbdbd_color);
				addCartButton.setBackgroundResource(R.color.fh_bdbdbd_color);
			}

			buyButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// A click is ignored while an order is pending or within 1000 ms of the last
					// accepted one: clicks at 0 and 800 ms start one order, and one at 1200 ms is
					// accepted only once ordering is false.
					if (!ordering
							&& System.currentTimeMillis() - lastBuyClickTime > 1000) {
						lastBuyClickTime = System.currentTimeMillis();
						startOrder();
					}

				}
			});
			// The starting quantity is the wrapper item's buyNums when the product was found
			// there, otherwise 1.
			int currNums = 1;
			if (currentItem != null) {
				currNums = currentItem.buyNums;
			}
			descFragment.initQuantity(new QuantityListener() {

				@Override
				public void onQuantityChanged() {
					// Each change is copied into quantity and then pushed back to the caller
					// through returnResult.
					quantity = descFragment.getQuantity();
					returnResult();
				}
			}, currNums);

			descFragment.setReloadListener(new ReloadListener() {

				@Override
				public void onReload() {
					titleText.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
				}
			});
			rootView.findViewById(R.id.lay_order_info_bottom).setVisibility(
					View.VISIBLE);
		}
	}

	public OnClickListener createLikeClickListener() {
		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!userSession.isLoggedIn()) {
					LoginActivity.launchLogin(getActivity());
				} else {
					productData data = (productData) v.getTag();
					// Both branches send the same like request; the handler flips liked when it
					// succeeds.
					if (data.liked) {
						favoriteProduct(data);
					} else {
						productRequester.getProductLiked(handler, data, data.id);
					}
				}
			}
		};
		return click;
	}

	private void returnResult() {
		// Acts only when launched with a positive resultCode and the product was found in the
		// wrapper: buyNums is updated on that item in place, and the whole wrapper is set as the
		// result, so resultCode 3 with quantity 2 returns the wrapper with buyNums 2.
		if (currentItem != null && resultCode > 0) {
			currentItem.buyNums = quantity;
			if (breadWraper != null) {
				Intent data = new Intent();
				data.putExtra("breadWraper", breadWraper);
				activity.setResult(resultCode, data);
			}
		}
		if (quantity < 0) {

		}
	}

	private void startOrder() {
		if (!productInfo.product.can_buy) {
			activity.showToast(R.string.product_canbuy_hint);
		} else {

			// Set before the request so the buy listener rejects further clicks until a callback
			// clears it.
			ordering = true;
			Toast.makeText(getActivity(), "正在生成订单中", Toast.LENGTH_SHORT).show();
			Bundle params = AppPrefs.getInstance(getActivity())
					.buildRequestParams();
			params.putString("product_ids", productInfo.product.id);
			// The order always uses the first spec and the current quantity as a string.
			params.putString("spec_ids", productInfo.specs.get(0).id);
			params.putString("quantitys", quantity + "");

			ApiClient2.getInstance(getActivity()).invoke(
					"cart.check_promotion", params, new ApiInvokeListener() {
						@Override
						public void onProgressUpdate(String apiName, String who,
								int progress) {
						}

						@Override
						public void onException(String apiName, Exception e) {
							if (e instanceof JSONException) {
								activity.showToast(R.string.ui_e_msg_json);
							} else if (e instanceof ApiNetException) {
								activity.showToast(e.getMessage());
							}

							Log.e("com.syvenex.product.ProductInfo", Log
									.getStackTraceString(e));

							ordering = false;
						}

						@Override
						public void onComplete(String apiName, JSONObject result) {
							CommFragmentActivity.start(getActivity(),
									OrderCreateFragment3.newInstance(productInfo.product.distribution_rule_id,
											productInfo.specs.get(0).id,
											quantity + ""));
							ordering = false;

						}

						@Override
						public void onApiError(String apiName, ApiError2 error) {
							// Codes 107 and 108 open login, 2002 and 1 show fixed toasts, and any
							// other code shows "code:message".
							if (error.getCode() == 107
									|| error.getCode() == 108) {
								LoginActivity.launchLogin(getActivity());
							} else if (error.getCode() == 2002) {
								activity.showToast("已售馨");
							} else if (error.getCode() == 1) {
								activity.showToast("");
							} else {
								activity.showToast(error.getCode() + ":"
										+ error.getMessage());
							}
							// Each outcome clears ordering, so the buy button works again
							// afterwards.
							ordering = false;
						}
					});
		}
	}

	/**
	 * Every request on this screen reports here; messages are dropped once the activity is
	 * destroyed. arg2 998 is the success path, where what 202 is a like toggle and anything else
	 * is product data; 999 and 997 are failure paths, and other arg2 values are ignored.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!activity.isDestroy()) {
				NetResponse response = (NetResponse) msg.obj;
				if (msg.arg2 == 998) {
					if (msg.what == 202) {
						productData data = (productData) response.tag;
						// liked is flipped on the tagged object rather than read from the
						// response; hasShownLikeState is already true, so a toast follows.
						data.liked = !data.liked;
						showLikeState(data);
					} else {
						bindProductInfo((ProductInfo) response.data);
					}
				} else if (msg.arg2 == 999 || msg.arg2 == 997) {
					// 999 also switches the page to the error view; both report the message
					if (msg.arg2 == 999) {
						loadingView.setVisibility(View.GONE);
						errorView.setVisibility(View.VISIBLE);
					}
					if (msg.what == 202) {
						activity.showToast((String) response.data);
					} else {
						pageController.showError(new RetryListener() {

							@Override
							public void onRetry() {
								loadProduct();
							}
						}, (String) response.data);
					}
				}

			}
		};
	};

	/**
	 * The error view is hidden and loading is shown before the request; the result arrives in the
	 * handler.
	 */
	private void loadProduct() {
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		pageController.showLoading();
		productRequester.getProductInfo(handler, null, productId);
	}

	@Override
	public void onReleaseSource() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.error_page_content:
			loadProduct();
			break;

		case R.id.product_shop_cart:
			CommFragmentActivity.start(getActivity(),
					CartFragment.newInstance(1));
			break;
		case R.id.add_cart:
			if (!productInfo.product.can_buy) {
				activity.showToast(R.string.product_canbuy_hint);
			} else {
				// The local count grows only on success, when it is written to userSession,
				// and onResume reloads it from the session.
				addToCart();
			}
			break;
		}
	}

	protected void favoriteProduct(final productData data) {
		productRequester.getProductLiked(handler, data, data.id);
	}

	public void addToCart() {
		Bundle params = AppPrefs.getInstance(getActivity())
				.buildRequestParams();
		params.putString("product_ids", productInfo.product.id);
		params.putString("spec_id", productInfo.specs.get(0).id);
		params.putString("quantity", quantity + "");
		// The quantity is captured when the request is sent, so a later change does not alter the
		// increment: with cartCount 5 and quantity 2, the value 7 is stored on success.
		final int added = quantity;
		params.putString("type", "add");
		ApiClient2.getInstance(getActivity()).invoke("cart.update_item",
				params, new ApiInvokeListener() {
					@Override
					public void onProgressUpdate(String apiName, String who,
							int progress) {

					}

					@Override
					public void onException(String apiName, Exception e) {
						Toast.makeText(activity, "加入失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onComplete(String apiName, JSONObject result) {
						Toast.makeText(activity, "加入成功", Toast.LENGTH_SHORT)
								.show();
						cartCount += added;
						userSession.setCartCount(cartCount);

					}

					@Override
					public void onApiError(String apiName, ApiError2 error) {
						activity.showToast(error.getMessage());
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on each resume, so the local increments start from the stored session count.
		int cartCounts = userSession.getCartCount();
		cartCount = cartCounts;

	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleared on pause so that leaving during a pending order check does not leave the buy
		// button blocked.
		ordering = false;
	}

}
