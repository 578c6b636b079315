/*
 * Builds the product detail body. onActivityCreated reads the ProductInfo handed in through
 * setProductInfo and fills in the title, prices, brand block, delivery tags, selling points and
 * description, then puts the comment and recommendation child fragments into their containers.
 * setSpecInfo and setReloadListener must both be called before that callback, because the stepper
 * wiring reads the spec popup's views unguarded and the reload callback is fired without a null
 * check. One click listener drives the inline stepper and the popup stepper over the shared
 * quantity field, and it reports each click to the QuantityListener. On the isBread path a timer
 * counts down to the promotion end, and onDestroyView cancels it and drops the cart registration.
 */
package com.syvenex.productInfo;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentTransaction;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privino.cake.R;
import com.syvenex.common.CommFragmentActivityOld;
import com.syvenex.main.CakePopupWindow;
import com.ralririo.cart.ShoppingCart;
import com.ralririo.cart.ShoppingCart.OnCartDataChangedLister;
import com.ralririo.data.Product;
import com.ralririo.product.ProductInfo;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.main.BreadListFragment;
import com.ralririo.ui.map.MapActivity;
import com.ralririo.ui.search.SearchActivity;
import com.fenvatix.app.baseFragment.MyFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情页装饰布局fragment
 * */
public class ProductBaseFragment extends MyFragment implements
		OnClickListener, OnCartDataChangedLister {

	/** 其他控件 */
	private MyFragmentActivity hostActivity;
	private ImageView subtractButton;
	/**
	 * Spec label and spec count label. They are public and only looked up in onActivityCreated, so
	 * they stay null unless productInfo was set before that callback.
	 */
	public TextView normsView, buyNumsView;
	private TextView buyNumsText;
	private TextView countDownView;
	private LinearLayout tagsLayout;
	private TextView pickupView;
	private TextView deliveryView;
	private TextView expressView;
	private TextView extraView;
	/**
	 * Popup given by setSpecInfo. Its steppers mirror the inline stepper, and its button layouts
	 * are switched by the spec title click.
	 */
	private CakePopupWindow specPopup;

	/** 其他参数 */
	private String productType;
	private String bannerTitle;
	/**
	 * Set true on the isBread path when exactly one spec exists and it has been preselected, and
	 * false when there are several. It is left untouched when specs is null or on the other path.
	 */
	public boolean hasSingleSpec;
	private boolean isBread;

	/**
	 * Remembered spec name. An empty value means nothing is chosen, and onActivityCreated then
	 * resets price to -2; a non-empty value is shown together with cakeSize.
	 */
	private String norms = "";
	private String cakeSize;// 尺寸+详情

	/** 视图 */
	private View specsTitleView;
	private View rootView;

	/** 数据参数 */
	private ProductInfo productInfo;
	private String productTitle;

	private ReloadListener reloadListener;
	private QuantityListener quantityListener;

	/** 参数 */
	private int quantity = 0;
	/**
	 * Milliseconds from the truncated current time to the promotion end. It is zero or negative
	 * when the end time has already passed.
	 */
	private long countDownMillis;

	public ProductBaseFragment() {
	}

	public final String fragmentTag = "com.syvenex.productInfo.ProductBaseFragment";

	/**
	 * 新建fragment
	 */
	public static ProductBaseFragment newInstance(boolean ifbread, String type,
			String title) {
		ProductBaseFragment fragment = new ProductBaseFragment();
		Bundle bun = new Bundle();
		// These keys must match the ones read back in onCreate.
		bun.putBoolean("whetherbread", ifbread);
		bun.putString("type", type);
		bun.putString("title", title);
		fragment.setArguments(bun);
		return fragment;
	}

	public void setProductInfo(ProductInfo data) {
		productInfo = data;
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException for any other host type. The host's getWidth is used
		// later to measure the spec view.
		hostActivity = (MyFragmentActivity) getActivity();
		Bundle bun = getArguments();
		// Without arguments, isBread stays false and type and title stay null, so the non-isBread
		// layout branch is taken.
		if (bun != null) {
			isBread = bun.getBoolean("whetherbread");
			productType = bun.getString("type");
			bannerTitle = bun.getString("title");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		rootView = inflater.inflate(R.layout.product_baseinfo_fragment,
				container, false);
		return rootView;
	}

	public void initQuantity(QuantityListener listener, int currNums) {
		// Only a positive count replaces the current one, so 0 or a negative value keeps the
		// previous quantity. This must run before onActivityCreated for the inline count and the
		// first listener call to reflect it.
		this.quantityListener = listener;
		if (currNums > 0)
			this.quantity = currNums;
	}

	public void setReloadListener(ReloadListener cakeload) {
		this.reloadListener = cakeload;
	}

	/**
	 * The click handler stops subtracting at 1 or below, so it does not take quantity below 0.
	 * Reads still clamp a negative value back to 0 and refresh the inline count.
	 */
	public int getQuantity() {
		if (quantity < 0) {
			quantity = 0;
			buyNumsText.setText(quantity + "");
		}
		return quantity;
	}

	/**
	 * 获取控件 & 添加监听器
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When productInfo is null, nothing is bound, no click listeners are attached and the
		// reload callback never fires.
		if (productInfo != null) {
			/** 将解析的数据绑定到实体对象中 */
			try {
				// Product is re-parsed from the product's JSON form. On a JSONException it stays
				// null and binding carries on.
				product = Product.parse2(new JSONObject(productInfo.product
						.toJsonString()));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			RelativeLayout order_time_rl = (RelativeLayout) rootView
					.findViewById(R.id.order_time_rl);
			TextView order_time = (TextView) rootView
					.findViewById(R.id.order_time);
			View flag_rl = rootView.findViewById(R.id.flag_rl);

			TextView flag_tv = (TextView) rootView.findViewById(R.id.flag_tv);
			// The flag badge stays in its layout state unless flag data exists.
			if (productInfo.product.flagdata != null) {
				flag_tv.setText(productInfo.product.flagdata.productFlag);
				flag_rl.setVisibility(View.VISIBLE);
			}
			/** 添加描述事件 */
			rootView.findViewById(R.id.commodity_describe).setOnClickListener(
					this);
			if (productInfo.product.delivery_msg != null) {
				order_time_rl.setVisibility(View.VISIBLE);
				order_time.setText(productInfo.product.delivery_msg);
			}
			/** 替换评论fragment */
			final FragmentTransaction ft = getFragmentManager().beginTransaction();
			CommentFragment cfragment = CommentFragment
					.newInstance(productInfo.product.id);
			ft.replace(R.id.comment_fragment, cfragment);
			GuessYouLikeFragment gylfragment = GuessYouLikeFragment
					.newInstance(productInfo.product.id, productInfo.product.title);
			ft.replace(R.id.guess_you_like_fragment, gylfragment);
			ft.commit();
			normsView = (TextView) rootView.findViewById(R.id.cake_norms);
			buyNumsView = (TextView) rootView.findViewById(R.id.buy_nums);
			tagsLayout = (LinearLayout) rootView.findViewById(R.id.ll_tags);
			deliveryView = (TextView) rootView.findViewById(R.id.tv_peisong);
			expressView = (TextView) rootView.findViewById(R.id.tv_kuaidi);
			pickupView = (TextView) rootView.findViewById(R.id.tv_ziti);
			extraView = (TextView) rootView.findViewById(R.id.tv_extra);
			/** 中间部分控件 */
			if (productInfo.brand.supportsDelivery == true
					&& "1".equals(productInfo.product.cat_id + "")) {
				// cat_id is compared as a string. With delivery support, category "1" shows the
				// delivery tag and any other category shows the express tag. The tag row becomes
				// visible as soon as any one tag applies.
				tagsLayout.setVisibility(View.VISIBLE);
				deliveryView.setVisibility(View.VISIBLE);
			}
			if (productInfo.brand.supportsDelivery == true
					&& !"1".equals(productInfo.product.cat_id + "")) {
				tagsLayout.setVisibility(View.VISIBLE);
				expressView.setVisibility(View.VISIBLE);
			}
			// Pickup is independent of delivery, so both kinds of tag can show together.
			if (productInfo.brand.supportsPickup == true) {

				tagsLayout.setVisibility(View.VISIBLE);
				pickupView.setVisibility(View.VISIBLE);
			}

			// The extra tag shows only for non-null, non-empty benefit text.
			if (!TextUtils.isEmpty(productInfo.product.discount_benifit)) {
				tagsLayout.setVisibility(View.VISIBLE);
				extraView.setVisibility(View.VISIBLE);
				extraView.setText(productInfo.product.discount_benifit);
			}

			specsTitleView = rootView.findViewById(R.id.product_specs_title);
			specsTitleView.setOnClickListener(this);

			// 全部商品和品牌介绍
			View all_commodity = rootView.findViewById(R.id.all_commodity);
			View brand_introduces = rootView
					.findViewById(R.id.brand_introduces);
			all_commodity.setOnClickListener(this);
			brand_introduces.setOnClickListener(this);

			/** 配送范围等 */
			final View show_map = rootView.findViewById(R.id.show_map);
			// Only the value 1 shows the map entry, and the look_scope click checks the same flag.
			if (1 == productInfo.product.show_map)
				show_map.setVisibility(View.VISIBLE);
			final View look_scope = rootView.findViewById(R.id.look_scope);
			look_scope.setOnClickListener(this);

			stockStatusView = (TextView) rootView
					.findViewById(R.id.stock_status);

			TextView delivery_message = (TextView) rootView
					.findViewById(R.id.delivery_message);
			TextView store_name = (TextView) rootView
					.findViewById(R.id.store_name);
			TextView short_description = (TextView) rootView
					.findViewById(R.id.short_description);
			// The full description is the fallback only for a null short description, so an empty
			// short text is shown as is.
			if (productInfo.brand.shortDescription != null) {
				short_description.setText(productInfo.brand.shortDescription);
			} else {
				short_description.setText(productInfo.brand.description);
			}

			/** 商品卖点 */
			final View product_angle_rl = rootView
					.findViewById(R.id.product_angle_rl);
			final TextView product_angle_one = (TextView) rootView
					.findViewById(R.id.product_angle_one);
			final TextView product_angle_two = (TextView) rootView
					.findViewById(R.id.product_angle_two);

			ImageView logo_iv = (ImageView) rootView.findViewById(R.id.logo_iv);
			countDownView = (TextView) rootView.findViewById(R.id.count_down);

			// 获取店铺图标
			ImageLoader.getInstance().displayImage(productInfo.brand.logoUrl, logo_iv);
			store_name.setText(productInfo.brand.name);
			// The fixed notice replaces only an exactly empty delivery message; any other value,
			// including null, goes straight to setText.
			if ("".equals(productInfo.brand.deliveryMessage)) {
				delivery_message.setText("不支持配送服务");
			} else {
				delivery_message.setText(productInfo.brand.deliveryMessage);
			}

			if (isBread) {

				if (productInfo.product.promotion != null) {// 秒杀商品
					countDownView.setVisibility(View.VISIBLE);
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// The current time is formatted and parsed back, so its milliseconds drop off
					// and the difference is whole seconds. For example, an end of 12:00:00 and a
					// now of 11:59:30.700 give 30000 ms.
					String nowTime = (sDateFormat).format(new Date());
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date now = null;
					Date date = null;
					try {
						now = sDateFormat.parse(nowTime);
						// A null endAt leaves date null, so no timer starts even though the
						// countdown view was made visible.
						if (productInfo.product.promotion.endAt != null)
							date = df.parse(productInfo.product.promotion.endAt);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (date != null && now != null) {
						countDownMillis = date.getTime() - now.getTime();
						countDownTimer = new ProductCountDownTimer(countDownMillis,
								1000);
						countDownTimer.start();
					}
				}
				rootView.findViewById(R.id.chooseNum).setVisibility(View.GONE);// 隐藏数量选择控件
				View kong = rootView.findViewById(R.id.kong);// 空白占位布局
				kong.setVisibility(View.GONE);
				if (productInfo.specs != null) {// 只有一个规格时直接选中该规格
					// With a single spec, its name and description are shown, its price is taken
					// and the spec count label is revealed. Float.valueOf throws
					// NumberFormatException on a non-numeric price.
					if (1 == productInfo.specs.size()) {
						normsView.setText(productInfo.specs.get(0).name + " "
								+ productInfo.specs.get(0).description);
						normsView.setTextColor(Color.BLACK);
						buyNumsView.setVisibility(View.VISIBLE);
						norms = productInfo.specs.get(0).name;
						price = Float.valueOf(productInfo.specs.get(0).price);
						hasSingleSpec = true;
					} else {
						// 保持之前的选择记忆
						String cakeNormsHistory = norms;
						String cakeSizeHistory = cakeSize;
						if (!"".equals(cakeNormsHistory)) {
							normsView.setText(cakeNormsHistory + " "
									+ cakeSizeHistory);
							normsView.setTextColor(Color.BLACK);
						} else {
							norms = "";
							price = -2;
						}
						hasSingleSpec = false;
					}
				}
			} else {
				// The non-isBread path hides the spec title and shows the stepper. It reads the
				// stock status from the first spec, so specs must be non-null and non-empty here.
				specsTitleView.setVisibility(View.GONE);
				rootView.findViewById(R.id.chooseNum).setVisibility(
						View.VISIBLE);// 显示数量选择控件
				stockStatusView.setText(productInfo.specs.get(0).stock_status);
				View kong = rootView.findViewById(R.id.kong);// 空白占位布局
				kong.setVisibility(View.GONE);
			}
			final TextView product_name = (TextView) rootView
					.findViewById(R.id.product_name);
			productTitle = productInfo.product.title;
			// The title is shown as "title(brand name)".
			product_name.setText(productTitle + "(" + productInfo.brand.name + ")");

			// 卖点
			if (null != productInfo.product.product_angle) {
				// Only lists of size 1 or 2 fill the texts; any other size leaves them as laid
				// out, yet the row is still shown.
				if (1 == productInfo.product.product_angle.size())
					product_angle_one
							.setText(productInfo.product.product_angle.get(0));
				if (2 == productInfo.product.product_angle.size()) {
					product_angle_one
							.setText(productInfo.product.product_angle.get(0));
					product_angle_two
							.setText(productInfo.product.product_angle.get(1));
				}
				product_angle_rl.setVisibility(View.VISIBLE);
			}

			// 设置价格
			/** 初始化构造数据 */
			// 商品当前售价
			final TextView product_price = (TextView) rootView
					.findViewById(R.id.product_price);
			product_price.setText(productInfo.product.sale_price);
			// 商品原价
			final TextView product_market_price = (TextView) rootView
					.findViewById(R.id.product_market_price);
			product_market_price.setText(productInfo.product.sale_market_price);

			// 商品详细描述
			final TextView product_moredes = (TextView) rootView
					.findViewById(R.id.product_description);
			product_moredes.setText(productInfo.product.description);
			/** 规格视图 */
			LayoutInflater inflater = LayoutInflater.from(hostActivity);
			View view = inflater.inflate(R.layout.product_spec_view,
					(ViewGroup) rootView, false);
			// The spec view is measured at the host's full width with unbounded height.
			view.measure(MeasureSpec.makeMeasureSpec(hostActivity.getWidth(),
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			subtractButton = (ImageView) rootView
					.findViewById(R.id.product_subtract_button);
			View product_subtract_add = rootView
					.findViewById(R.id.product_subtract_add);
			buyNumsText = (TextView) rootView.findViewById(R.id.product_buynums);
			// Shows the count set by initQuantity, or 0.
			buyNumsText.setText(quantity + "");
			// Paired with the unregister call in onDestroyView.
			cart.registerOnCartDataChangedLister(this);

			// One listener serves four buttons. The two minus buttons subtract, and any other view
			// it is attached to counts as an add.
			OnClickListener click = new OnClickListener() {

				@Override
				public void onClick(View v) {
					/** 加减 */
					if (v == subtractButton
							|| v == specPopup.productSubtractButton) {
						// At 1 or below the count is not lowered, only shown again with the plain
						// minus icon, so 1 stays 1 and 0 stays 0. The listener is still notified.
						if (quantity <= 1) {
							buyNumsText.setText(quantity + "");
							subtractButton.setImageResource(R.drawable.subtract);
							// The popup stepper is mirrored only when its count view exists.
							if (specPopup.buyNumsView != null) {
								specPopup.buyNumsView.setText(quantity + "");
								specPopup.productSubtractButton
										.setImageResource(R.drawable.subtract);
							}
							if (quantityListener != null)
								quantityListener.onQuantityChanged();
						} else {
							// Lowering to exactly 1 switches both minus icons to the plain
							// drawable. For example, 3 becomes 2 and keeps the other icon, while 2
							// becomes 1 and switches.
							quantity--;
							if (quantity == 1) {
								subtractButton
										.setImageResource(R.drawable.subtract);
								if (specPopup.buyNumsView != null) {
									specPopup.productSubtractButton
											.setImageResource(R.drawable.subtract);
								}
							}
							buyNumsText.setText(quantity + "");
							if (specPopup.buyNumsView != null) {
								specPopup.buyNumsView.setText(quantity + "");
							}
							if (quantityListener != null)
								quantityListener.onQuantityChanged();
						}
					} else {
						// Adding has no upper bound. It sets the active minus drawable on both
						// steppers and mirrors the new count.
						quantity++;
						subtractButton.setImageResource(R.drawable.subtracts);
						buyNumsText.setText(quantity + "");
						if (specPopup.buyNumsView != null) {
							specPopup.buyNumsView.setText(quantity + "");
							specPopup.productSubtractButton.setImageResource(R.drawable.subtracts);
						}
						if (quantityListener != null)
							quantityListener.onQuantityChanged();
					}
				}
			};
			subtractButton.setOnClickListener(click);
			product_subtract_add.setOnClickListener(click);
			// The popup buttons are wired only when the popup's add button exists.
			if (specPopup.cakeSubtractAddButton != null) {
				specPopup.cakeSubtractAddButton.setOnClickListener(click);
				specPopup.productSubtractButton.setOnClickListener(click);
			}

			// The initial count is reported once after binding.
			if (quantityListener != null)
				quantityListener.onQuantityChanged();
			// This is called without a null check, so setReloadListener must have run first.
			reloadListener.onReload();
		}
	}

	/**
	 * Fired after every stepper click, including clicks at the lower bound that change nothing,
	 * and once at the end of binding.
	 */
	public interface QuantityListener {
		public void onQuantityChanged();
	}

	@Override
	public void onReleaseSource() {
	}

	/** 视图 */
	private TextView stockStatusView;
	private ProductCountDownTimer countDownTimer;
	/**
	 * Shared cart singleton. This fragment registers on it while its view exists.
	 */
	ShoppingCart<Product> cart = ShoppingCart.getInstance();
	Product product = null;
	/**
	 * A value of -2 marks that no spec price is chosen. It is set from a single spec or reset when
	 * no spec name is remembered.
	 */
	public float price = -2;

	/**
	 * 倒计时
	 */
	class ProductCountDownTimer extends CountDownTimer {

		public ProductCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, minus one, are split into hours, minutes and seconds without
			// zero padding. For example, 3725999 ms gives 3725 s, then 3724, shown as 1:2:4. At 1
			// second or less the text reads zero and the view is hidden.
			long millis = millisUntilFinished / 1000;
			if (millis - 1 > 0) {
				long hour = (millis - 1) / 3600;
				long min = ((millis - 1) / 60) % 60;
				long s = (millis - 1) % 60;
				countDownView.setText("剩余秒杀时间:" + hour + ":" + min + ":" + s);
			} else {
				countDownView.setText("剩余秒杀时间:0:0:0");
				countDownView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fired once at the end of onActivityCreated, and only when productInfo was set.
	 */
	public interface ReloadListener {
		public void onReload();
	}

	/**
	 * All three button layouts of the popup are hidden so that the spec title click can then show
	 * the one it needs.
	 */
	public void hideSpecViews() {
		specPopup.promptlyBuyLayout.setVisibility(View.GONE);
		specPopup.addShopCartLayout.setVisibility(View.GONE);
		specPopup.buyShopCartLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_commodity:
			// On the isBread path this opens search filtered by brand and category. Otherwise it
			// opens the brand's bread list fragment in a generic host activity.
			if (isBread) {
				Intent intent = new Intent(hostActivity, SearchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", productInfo.brand.name);
				bundle.putString("brandid", productInfo.brand.brandId);
				bundle.putString("tags_name", "");
				bundle.putString("cat_id", productInfo.product.cat_id);
				bundle.putString("ground_id", "");
				intent.putExtras(bundle);
				hostActivity.startActivity(intent);
			} else {
				BreadListFragment fragment = BreadListFragment.newInstance(
						productInfo.brand.brandId, productInfo.brand.name);
				CommFragmentActivity.start(getActivity(), fragment);
			}
			MobclickAgent.a(getActivity(), "click_product_brand_products");
			break;
		case R.id.brand_introduces:
			// Opens the map activity for the brand, with a check-type label that selects the store
			// info mode.
			Intent intent = new Intent(hostActivity, MapActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("needid", productInfo.brand.brandId);
			bundle.putString("checktype", "查看店面信息");
			intent.putExtras(bundle);
			hostActivity.startActivity(intent);
			MobclickAgent.a(getActivity(), "click_product_brand_info");
			break;
		case R.id.commodity_describe:
			// Passes the content images, extra data and the banner title from the arguments to the
			// image-text screen.
			CommFragmentActivityOld.startImageText(hostActivity,
					productInfo.contentImages, productInfo.product.extra, bannerTitle);
			MobclickAgent.a(getActivity(), "click_product_describe");
			break;
		case R.id.product_specs_title:
			hideSpecViews();
			// Both product types show the add-to-cart and buy buttons of the popup.
			if (!"甜品".equals(productType)) {
				specPopup.buyShopCartLayout.setVisibility(View.VISIBLE);
			} else {
				specPopup.buyShopCartLayout.setVisibility(View.VISIBLE);
			}
			// The popup is anchored at the bottom centre of the host's llll view, so the host
			// layout must contain that id.
			specPopup
					.showAtLocation((View) hostActivity.findViewById(R.id.llll),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			MobclickAgent.a(getActivity(), "click_product_select_spec");
			break;

		case R.id.look_scope:
			// The scope map opens only when show_map is 1, but the event is logged on every click.
			if (1 == productInfo.product.show_map) {
				Intent intentLookScope = new Intent(hostActivity,
						MapActivity.class);
				Bundle bundleLookScope = new Bundle();
				bundleLookScope.putString("needid", productInfo.brand.brandId);
				bundleLookScope.putString("checktype", "范围查找");
				bundleLookScope.putString("product_id", productInfo.product.id);
				intentLookScope.putExtras(bundleLookScope);
				hostActivity.startActivity(intentLookScope);
			}
			MobclickAgent.a(getActivity(), "click_product_delivery_scope");
			break;
		default:
			break;
		}
	}

	@Override
	public void onCartDataChanged(int totoalCounts, String totalPrices) {
	
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// The timer is cancelled so that no tick reaches countDownView after the view is gone.
		// Setting it to null lets a later onActivityCreated create a fresh one.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		cart.unregisterOnCartDataChangedLister(this);
		super.onDestroyView();
	}

	public void setSpecInfo(CakePopupWindow cakePopupWindow, String name,
			String recordCakeSize) {
		// Must run before onActivityCreated. The stored name and size are what that method shows
		// again as the remembered choice.
		this.specPopup = cakePopupWindow;
		this.norms = name;
		this.cakeSize = recordCakeSize;

	}
}
