/*
 * Hosts many unrelated screens in one activity. Each static start helper builds an Intent with its
 * own action string and a set of extras. onCreate matches that action, reads the extras back under
 * the same keys, and builds a single MyFragment that it adds over the window content. If no
 * fragment is built, the activity finishes at once. This happens for a null intent, an unknown
 * action, a bind page with type 0, and the two actions that only launch another activity. Back-key
 * handling depends on which fragment type was built, and both it and finish() consult cityRequired
 * together with the stored login city.
 */
package com.syvenex.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.privino.cake.R;
import com.syvenex.Coupon.BindCouponFragment;
import com.syvenex.Coupon.CouponFragment;
import com.syvenex.Coupon.PayCouponFragment;
import com.syvenex.Coupon.PayCouponSuccessFragment;
import com.syvenex.Coupon.RechargeableListFragment;
import com.syvenex.address.AddressManagerFragment;
import com.syvenex.address.AddressManagerFragment2;
import com.syvenex.address.CreateAddressFragment;
import com.syvenex.bindphone.BindPhoneFragment;
import com.ralririo.ui.memorial.AddBirthdayActivity;
import com.ralririo.ui.memorial.DynamicActivity;
import com.syvenex.birthdy.EditUserInfoFragment;
import com.syvenex.fragment.BrandInfoFragment;
import com.syvenex.cart.CartChooseCouponFragment;
import com.syvenex.cart.CartChooseShopFragment;
import com.syvenex.intention.IntentionListFragment;
import com.syvenex.main.SearchFragment;
import com.syvenex.main.ShareSelectFragment;
import com.syvenex.member.MyMemberCoupons;
import com.syvenex.message.MyMessageFragment;
import com.syvenex.orderInfo.AddOrderCommanFragment;
import com.syvenex.orderInfo.OrderInfoFragment;
import com.syvenex.orderInfo.OrderInfoFragment2;
import com.syvenex.orderInfo.OrderPaySuccessFragment;
import com.syvenex.password.ChangePasswordFragment;
import com.syvenex.personal.PersonalSettingsFragment;
import com.syvenex.product.BreadFragment;
import com.syvenex.product.SiftProductFragment;
import com.syvenex.product.SiftProductListFragment;
import com.syvenex.productInfo.ProductDetailFragment;
import com.syvenex.productInfo.ProductDesFragment;
import com.syvenex.productInfo.ProductImageTextFragment;
import com.syvenex.productInfo.ProductInfoFragment;
import com.syvenex.shop.NearShopSearchFragment;
import com.syvenex.shop.NearbyShopFragment;
import com.syvenex.ui.AppDownloadFragment;
import com.syvenex.ui.SettingsFragment;
import com.syvenex.ui.WebViewFragment;
import com.ralririo.Topic.TopicItemData;
import com.ralririo.addr.AddrsItemData;
import com.ralririo.bread.BuyBreadDataWraper;
import com.ralririo.coupon.CouponItemData;
import com.ralririo.member.MemberInfoData;
import com.ralririo.order.OrderInfoData;
import com.ralririo.product.ProductInfo;
import com.ralririo.product.ProductInfoImage;
import com.ralririo.shop.shopItemData;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.net.login.RequestUtils;
import com.lanrilix.app.baseActivity.MonitoredActivity;

import java.util.ArrayList;

/**
 * The action string set by each start helper is the only thing that picks the screen, so a helper
 * and its onCreate branch must agree on the action and on every extra key and type; a misspelt key
 * silently yields null or the default value.
 */
public class CommFragmentActivityOld extends MyFragmentActivity {

	/**
	 * Back presses made while a city is required but missing. The first press shows a toast and
	 * raises it to 1, and a later press exits the process.
	 */
	private int exitPressCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because the platform rejects window
		// features once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The fragment is later added to android.R.id.content, the window's root container, so it
		// is laid out inside or over whatever this layout provides.
		setContentView(R.layout.fh20_comm_fragment);

		Intent intent = getIntent();
		FragmentManager fm = getSupportFragmentManager();
		// The transaction is opened before the screen is known and is committed only when a
		// fragment was built; on every finish-early path it is simply dropped without being
		// committed.
		FragmentTransaction fragmentTransaction = fm.beginTransaction();

		// With a null intent no branch runs, contentFragment stays null and the check after the
		// chain closes the activity.
		if (intent != null) {

			// TextUtils.equals accepts a null action and then matches no branch, so an intent
			// without an action falls through to the finish path just like an unknown action.
			if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivitybreaddelivery")) {
				contentFragment = BreadFragment.newInstance();
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivityh5")) {
				// Missing extras arrive as null and are passed on unchanged; this branch does no
				// validation, so WebViewFragment receives whatever the caller supplied.
				String url = intent.getStringExtra("url");
				String title = intent.getStringExtra("title");
				contentFragment = WebViewFragment.newInstance(url, title);
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivitysearchsiftproduce")) {
				contentFragment = SiftProductFragment.newInstance();
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivityshopnearby")) {
				// 附近蛋糕店
				contentFragment = NearbyShopFragment.newInstance();
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivityshareselect")) {
				// Only the pid extra is read here, and this file has no start helper for this
				// action.
				String pid = intent.getStringExtra("pid");
				contentFragment = ShareSelectFragment.newInstance(pid);
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivitycakecommonlist")) {
				// 蛋糕详情
				String id = intent.getStringExtra("id");
				// Fed by startCakeCommonList, which puts only the id extra.
				contentFragment = ProductDesFragment.newInstance(id);
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivitysiftproduct")) {
				// 搜索
				String Searchkey = intent.getStringExtra("Searchkey");
				// The key is Searchkey with a capital S, matching startSiftProduct exactly; any
				// other spelling would read null.
				String brand_id = intent.getStringExtra("brand_id");
				String tag_ids = intent.getStringExtra("tag_ids");
				contentFragment = SiftProductListFragment.newInstance(
						Searchkey, brand_id, tag_ids);
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivitybrandinfo")) {
				// 品牌详情
				String id = intent.getStringExtra("id");
				// Uses the BrandInfoFragment imported from com.syvenex.fragment, while the
				// discoverinfo branch below builds the com.syvenex.brand class of the same simple
				// name, so the two brand actions open different screens.
				String name = intent.getStringExtra("name");
				contentFragment = BrandInfoFragment.newInstance(id, name);
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivitydiscoverinfo")) {
				// 品牌专场详情
				TopicItemData data = intent.getParcelableExtra("data");
				// The TopicItemData comes back as a Parcelable, which startDiscoverInfo put under
				// the key data.
				contentFragment = com.syvenex.brand.BrandInfoFragment.newInstance(data);
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivitycouponinfo")) {
				// Defaults to 0 when the caller omits nums; startCouponInfo always supplies it.
				int nums = intent.getIntExtra("nums", 0);
				contentFragment = CouponFragment.newInstance(nums);
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivitycouponbrand")) {
				// 选择品牌以后
				String brand_id = intent.getStringExtra("brand_id");
				String title = intent.getStringExtra("title");
				// The first argument is the fixed string "1" for this action, while brand_id and
				// title come from startCouponBrand.
				contentFragment = RechargeableListFragment.newInstance("1", brand_id,
						title);
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivitycouponbuys")) {
				// 买券类型
				CouponItemData data = intent.getParcelableExtra("data");
				// Defaults to 1 here, while the bind-page branch defaults its type to 0 and treats
				// that value as a reason to close.
				int type = intent.getIntExtra("type", 1);
				contentFragment = PayCouponFragment.newInstance(data, type);
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivitycouponbuySucess")) {
				// 买单成功后
				CouponItemData data = intent.getParcelableExtra("data");
				// Defaults to 1 item bought and to isCoupon true, so a caller that omits both
				// extras gets a one-coupon success screen.
				int nums = intent.getIntExtra("nums", 1);// 购买数量
				boolean isCoupon = intent.getBooleanExtra("isCoupon", true);
				contentFragment = PayCouponSuccessFragment.newInstance(data,
						nums, isCoupon);
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivityproductInfo")) {
				// 产品详情
				String id = intent.getStringExtra("id");
				String title = intent.getStringExtra("title");
				// resultCode is plain data for the fragment and has nothing to do with how this
				// activity was started. For example, startProductInfoBread(a, "12", "Toast", w, 5,
				// 7) starts with request code 5 but hands 7 to the fragment.
				int resultCode = intent.getIntExtra("resultCode", 0);
				BuyBreadDataWraper breadWraper = intent
						.getParcelableExtra("breadWraper");
				// This action and productInfoSweet read the same four extras and differ only in
				// the category label passed as the last argument.
				contentFragment = ProductInfoFragment.newInstance(id, title,
						resultCode, breadWraper, "蛋糕");
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivityproductInfoSweet")) {
				// 产品详情
				String id = intent.getStringExtra("id");
				String title = intent.getStringExtra("title");
				int resultCode = intent.getIntExtra("resultCode", 0);
				BuyBreadDataWraper breadWraper = intent
						.getParcelableExtra("breadWraper");
				// Same as the cake branch above, except for the label.
				contentFragment = ProductInfoFragment.newInstance(id, title,
						resultCode, breadWraper, "甜品");
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivityproductInfobread")) {
				// 产品详情
				String id = intent.getStringExtra("id");
				String title = intent.getStringExtra("title");
				int resultCode = intent.getIntExtra("resultCode", 0);
				BuyBreadDataWraper breadWraper = intent
						.getParcelableExtra("breadWraper");
				// Only this product action, reached through startProductInfoBread, uses
				// ProductDetailFragment, and it passes no category label.
				contentFragment = ProductDetailFragment.newInstance(id, title,
						resultCode, breadWraper);
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivitywodeset")) {
				// 设置
				contentFragment = SettingsFragment.newInstance();
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivitywodeapp")) {
				// 应用列表
				contentFragment = AppDownloadFragment.newInstance();
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivitywodebindpage")) {
				int type = intent.getIntExtra("type", 0);
				int resultCode = intent.getIntExtra("resultCode", 0);
				// Type 0 is also the default for a missing extra, so a bind request without a
				// type, or with type 0, closes before any fragment is built.
				if (type == 0) {
					finish();
					// Returning here skips the null check and the commit below; the opened
					// transaction is left uncommitted.
					return;
				}
				contentFragment = BindCouponFragment.newInstance(resultCode,
						type);
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivityfriendpage")) {
				// Acts only as a relay: DynamicActivity is started, contentFragment stays null,
				// and this activity then finishes itself.
				startActivity(new Intent(this, DynamicActivity.class));
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivityaddbirthday")) {
				// 添加生日
				Bundle bun = intent.getBundleExtra("bun");
				// If the bun Bundle is absent, null is passed as the friend. Otherwise its data
				// entry is cast to FriendItemData, so the Serializable stored there must be that
				// type. This branch also builds no fragment and finishes.
				AddBirthdayActivity.startWithFriend(this, bun == null ? null : (com.ralririo.friend.FriendItemData) bun.getSerializable("data"));
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivitymembercoupons")) {
				// 我的礼券
				int type = intent.getIntExtra("type", 0);
				// Reached through startMemberCoupons; the type defaults to 0 when absent.
				contentFragment = MyMemberCoupons.newInstance(type);
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivityaddressManager")) {
				// 地址管理
				int resultCode = intent.getIntExtra("resultCode", -1);
				// Address branches default resultCode to -1 rather than 0. startAddressListPage
				// supplies no extras at all, so it yields -1 and null for every string below.
				String brand_id = intent.getStringExtra("brand_id");
				String order_amount = intent.getStringExtra("order_amount");
				String adres_id = intent.getStringExtra("adres_id");
				String spec_ids = intent.getStringExtra("spec_ids");
				String tips = intent.getStringExtra("tips");
				contentFragment = AddressManagerFragment2.newInstance(
						resultCode, brand_id, order_amount, adres_id, spec_ids,
						tips);
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivityaddressList")) {
				// 地址列表
				int resultCode = intent.getIntExtra("resultCode", -1);
				// startAddressListPage and startAddressSelect both use this action. Only
				// startAddressSelect fills these keys, including select_addrid, which the manager
				// action does not read.
				String brand_id = intent.getStringExtra("brand_id");
				String order_amount = intent.getStringExtra("order_amount");
				String adres_id = intent.getStringExtra("adres_id");
				String spec_ids = intent.getStringExtra("spec_ids");
				String tips = intent.getStringExtra("tips");
				String select_addrid = intent.getStringExtra("select_addrid");
				contentFragment = AddressManagerFragment.newInstance(
						resultCode, brand_id, order_amount, adres_id, spec_ids,
						tips, select_addrid);
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivityaddresscreate")) {
				// 添加地址
				AddrsItemData data = intent.getParcelableExtra("data");
				// needCity defaults to true when absent; startAddressCreate always supplies it.
				boolean needCity = intent.getBooleanExtra("needCity", true);
				String brand_id = intent.getStringExtra("brand_id");
				String spec_ids = intent.getStringExtra("spec_ids");
				String order_amount = intent.getStringExtra("order_amount");
				String adres_id = intent.getStringExtra("adres_id");
				contentFragment = CreateAddressFragment.newInstance(data,
						needCity, brand_id, spec_ids, order_amount, adres_id);
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivityimagetext")) {
				// 图文详情页
				Bundle bun = intent.getBundleExtra("bun");
				// The whole Bundle is forwarded, so its inner keys are a contract between
				// startImageText and ProductImageTextFragment; this activity never opens it.
				contentFragment = ProductImageTextFragment.newInstance(bun);
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivityCartChooseCoupon")) {
				// 订单选择代金券页面
				int bf_select = intent.getExtras().getInt("bf_select");
				// getExtras() must not be null here, which holds for intents from
				// startCartChooseCoupon because it always puts bf_select. Bundle.getInt returns 0
				// if the key is missing.
				contentFragment = CartChooseCouponFragment
						.newInstance(bf_select);
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivitycartchooseshop")) {
				// 购物车－选择店铺
				int resultCode = intent.getIntExtra("resultCode", -1);
				String brand_id = intent.getStringExtra("brand_id");
				// chooseItem may be null when the caller has no current shop; it is passed through
				// as is.
				shopItemData chooseItem = intent
						.getParcelableExtra("chooseItem");
				contentFragment = CartChooseShopFragment.newInstance(
						resultCode, brand_id, chooseItem);
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivityorderInfoPage")) {
				// 订单页
				OrderInfoData orderInfo = intent
						.getParcelableExtra("orderInfo");
				String orderId = intent.getStringExtra("orderId");
				// Both the Parcelable order and the orderId string are forwarded, and either may
				// be null if the caller omits it.
				contentFragment = OrderInfoFragment.newInstance(orderInfo, orderId);
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivityorderPaySucess")) {
				// 订单支付成功
				String orderId = intent.getStringExtra("orderId");
				// Only the order id is passed; the success screen gets no order object from here.
				contentFragment = OrderPaySuccessFragment.newInstance(orderId);
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivitymyOrderList")) {
				// 我的订单
				contentFragment = OrderInfoFragment2.newInstance();
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivitymyoneselfset")) {
				// 我的－设置
				contentFragment = PersonalSettingsFragment.newInstance();
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivitymyThirdSet")) {
				// 我的－第三方绑定
				contentFragment = PersonalSettingsFragment.newInstance();
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivitymyalterpassword")) {
				// 我的－修改密码
				contentFragment = ChangePasswordFragment.newInstance();
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivitymyBindingPhone")) {
				// 我的－绑定手机
				contentFragment = BindPhoneFragment.newInstance();
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivitymyMessageList")) {
				// 消息
				contentFragment = MyMessageFragment.newInstance();
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivityaddordercomman")) {
				// 添加心意墙
				Bundle bun = intent.getBundleExtra("bun");
				// As with the image-text page, the Bundle from startAddOrderComment is forwarded
				// unopened; its data entry holds the OrderInfoData.
				contentFragment = AddOrderCommanFragment.newInstance(bun);
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivityupdatauserinfo")) {
				// 生日修改
				Bundle bun = intent.getBundleExtra("bun");
				// Only the bun Bundle, holding memberInfo, is forwarded. The type extra that
				// startUpdateUserInfo also puts is not read in this branch.
				contentFragment = EditUserInfoFragment.newInstance(bun);
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivityAction_SearchPage")) {
				// 搜索
				int resultCode = intent.getIntExtra("resultCode", -1);
				// startSearchPage never puts resultCode, so searches it opens always see -1.
				String search_word = intent.getStringExtra("search_word");
				String type = intent.getStringExtra("type");
				String cat_id = intent.getStringExtra("cat_id");
				contentFragment = SearchFragment.newInstance(resultCode,
						search_word, type, cat_id);
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivityAction_NearShopPage")) {
				// 搜索门店
				String city = intent.getStringExtra("city");
				// city is read here, but startNearShopPage supplies no extras, so via that helper
				// it is null.
				contentFragment = NearShopSearchFragment.newInstance(city);
			} else if (TextUtils.equals(intent.getAction(),
					"CommFragmentActivityAction_GiveIntention")) {
				// 心意列表
				contentFragment = IntentionListFragment.newInstance();
			}

		}

		// Reached for a null intent, an unknown action, or the two relay actions that start other
		// activities. finish() may still keep the activity open when a city is required.
		if (contentFragment == null) {
			finish();
			return;
		} else {
			fragmentTransaction.add(android.R.id.content, contentFragment);
			// commit schedules the add asynchronously, so the fragment's view exists only after
			// the transaction runs, not when onCreate returns.
			fragmentTransaction.commit();
		}
	}

	public int mode = -1;

	/**
	 * Set at most once, in onCreate. onKeyDown checks its runtime type to decide who handles the
	 * back key.
	 */
	public MyFragment contentFragment = null;

	/**
	 * When true, finish() and onKeyDown both require a non-empty first entry in the login city
	 * info before the activity may close normally.
	 */
	private boolean cityRequired;

	@Override
	public void onReleaseSource() {
	}

	@Override
	public void finish() {
		// Checks only the first element of the city array; a null array or an empty first entry
		// counts as no city chosen.
		if (cityRequired) {
			String[] city = RequestUtils.getLoginInfo(this).getCityInfo();
			if (city == null || TextUtils.isEmpty(city[0])) {
				// The close request is dropped and only a hint toast shows, so callers of finish()
				// cannot assume the activity has ended.
				showToast(R.string.choose_city_hint);
			} else {
				super.finish();
			}
		} else {
			super.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// This check runs for every key, not only back, and before the back handling below.
		if (cityRequired) {
			// 选择城市
			String[] city = RequestUtils.getLoginInfo(this).getCityInfo();
			if (city != null && !TextUtils.isEmpty(city[0])) {
				// 城市已选择
			} else {
				// For example, with no city stored, the first back press shows the toast, sets the
				// count to 1, and then falls through to finish(), which refuses again. The second
				// press calls System.exit(0) and ends the whole process.
				if (exitPressCount == 0) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序",
							Toast.LENGTH_SHORT).show();
					exitPressCount++;
				} else if (exitPressCount == 1) {
					System.exit(0);
				}
			}
		}

		// Only the first down event of a back press is handled here; auto-repeats from a held key
		// and all other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {

			// The address-creation and intention-wall fragments run their own back logic and
			// decide whether to close; every other fragment closes through finish().
			if (contentFragment instanceof CreateAddressFragment) {
				((CreateAddressFragment) contentFragment).goBack();
			} else if (contentFragment instanceof AddOrderCommanFragment) {
				// 如果是心意墙
				((AddOrderCommanFragment) contentFragment).onBackPressed();
			} else {
				finish();
			}
			// Returning true consumes the event so the default back behaviour does not also close
			// the activity.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 代金券绑定
	 * 
	 * @param context
	 * @param type
	 */
	public static void startWodeBindPage(Context context, int type) {
		// FLAG_ACTIVITY_NEW_TASK lets a non-activity Context, such as the application, start this
		// activity. Most helpers that take a plain Context add it.
		Intent intent = new Intent(context, CommFragmentActivityOld.class);
		// The type must be non-zero, since onCreate closes immediately on type 0.
		intent.putExtra("type", type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("CommFragmentActivitywodebindpage");
		context.startActivity(intent);
	}

	/**
	 * 代金券绑定
	 * 
	 * @param activity
	 * @param type
	 * @param requestCode
	 * @param resultCpde
	 */
	public static void startWodeBindPageForResult(MonitoredActivity activity,
			int type, int requestCode, int resultCpde) {
		// This variant adds no new-task flag, so the result goes back to the calling activity with
		// the given request code.
		Intent intent = new Intent(activity, CommFragmentActivityOld.class);
		intent.putExtra("type", type);
		// Stored under resultCode, so the parameter spelled resultCpde is what onCreate forwards
		// to BindCouponFragment.
		intent.putExtra("resultCode", resultCpde);
		activity.overridePendingTransition(R.anim.roll_up, R.anim.still_when_up);
		intent.setAction("CommFragmentActivitywodebindpage");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 设置
	 * 
	 * @param context
	 */
	public static void startWodeSet(Context context) {
		Intent intent = new Intent(context, CommFragmentActivityOld.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("CommFragmentActivitywodeset");
		context.startActivity(intent);
	}

	/**
	 * 面包跳转产品详情页
	 * 
	 * @param activity
	 * @param id
	 * @param title
	 * @param breadWraper
	 * @param requestCode
	 * @param resultCode
	 */
	public static void startProductInfoBread(Activity activity, String id,
			String title, BuyBreadDataWraper breadWraper, int requestCode,
			int resultCode) {
		// Without a new-task flag the caller receives a result for requestCode, while resultCode
		// is only forwarded to ProductDetailFragment as data.
		Intent intent = new Intent(activity, CommFragmentActivityOld.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		intent.putExtra("breadWraper", breadWraper);
		intent.putExtra("resultCode", resultCode);
		intent.setAction("CommFragmentActivityproductInfobread");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 品牌详情
	 * 
	 * @param context
	 * @param id
	 * @param name
	 */
	public static void startBrandInfo(Context context, String id, String name) {
		// Pairs with the brandinfo branch, which reads exactly id and name.
		Intent intent = new Intent(context, CommFragmentActivityOld.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("CommFragmentActivitybrandinfo");
		context.startActivity(intent);
	}

	/**
	 * 跳转品牌页
	 * 
	 * @param context
	 * @param brand_id
	 * @param title
	 */
	public static void startCouponBrand(Context context, String brand_id,
			String title) {
		// Opens the rechargeable list, which onCreate always starts with the fixed first argument.
		Intent intent = new Intent(context, CommFragmentActivityOld.class);
		intent.putExtra("brand_id", brand_id);
		intent.putExtra("title", title);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("CommFragmentActivitycouponbrand");
		context.startActivity(intent);
	}

	/**
	 * 买券
	 * 
	 * @param context
	 * @param data
	 */
	public static void startCouponBuys(Context context, CouponItemData data,
			int type) {
		// type reaches PayCouponFragment; onCreate would substitute 1 only if it were missing.
		Intent intent = new Intent(context, CommFragmentActivityOld.class);
		intent.putExtra("data", data);
		intent.putExtra("type", type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("CommFragmentActivitycouponbuys");
		context.startActivity(intent);
	}

	/**
	 * 买券成功后
	 * 
	 * @param context
	 * @param data
	 */
	public static void startCouponBuySuccess(Context context,
			CouponItemData data, int nums, boolean isCoupon) {
		// All three extras are always written, so the defaults in onCreate do not apply to
		// launches from here.
		Intent intent = new Intent(context, CommFragmentActivityOld.class);
		intent.putExtra("data", data);
		intent.putExtra("nums", nums);
		intent.putExtra("isCoupon", isCoupon);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("CommFragmentActivitycouponbuySucess");
		context.startActivity(intent);
	}

	public static void startCouponInfo(Context context, int nums) {
		// nums is always written here, so the 0 default in onCreate is not used on this path.
		Intent intent = new Intent(context, CommFragmentActivityOld.class);
		intent.putExtra("nums", nums);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("CommFragmentActivitycouponinfo");
		context.startActivity(intent);
	}

	/**
	 * 附近蛋糕店
	 * 
	 * @param context
	 */
	public static void startShopNearby(Context context) {
		// Carries no extras; NearbyShopFragment is built with no arguments.
		Intent intent = new Intent(context, CommFragmentActivityOld.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("CommFragmentActivityshopnearby");
		context.startActivity(intent);
	}

	/**
	 * 品牌专场展示的详情
	 * 
	 * @param context
	 * @param data
	 */
	public static void startDiscoverInfo(Context context, TopicItemData data) {
		// TopicItemData travels as a Parcelable under data.
		Intent intent = new Intent(context, CommFragmentActivityOld.class);
		intent.putExtra("data", data);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("CommFragmentActivitydiscoverinfo");
		context.startActivity(intent);
	}

	/**
	 * 搜索结果
	 * 
	 * @param context
	 * @param Searchkey
	 * @param brand_id
	 * @param tag_ids
	 */
	public static void startSiftProduct(Context context, String Searchkey,
			String brand_id, String tag_ids) {
		// Any of the three strings may be null; onCreate forwards them unchanged to
		// SiftProductListFragment.
		Intent intent = new Intent(context, CommFragmentActivityOld.class);
		intent.putExtra("Searchkey", Searchkey);
		intent.putExtra("brand_id", brand_id);
		intent.putExtra("tag_ids", tag_ids);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("CommFragmentActivitysiftproduct");
		context.startActivity(intent);
	}

	/**
	 * 蛋糕详情页面
	 * 
	 * @param context
	 * @param id
	 */
	public static void startCakeCommonList(Context context, String id) {
		// Opens ProductDesFragment for the given id.
		Intent intent = new Intent(context, CommFragmentActivityOld.class);
		intent.putExtra("id", id);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("CommFragmentActivitycakecommonlist");
		context.startActivity(intent);
	}

	/**
	 * 跳转生日好友页
	 * 
	 * @param context
	 */
	public static void startFriendPage(Context context) {
		// Goes through this activity only to reach DynamicActivity; onCreate builds no fragment
		// and closes immediately.
		Intent intent = new Intent(context, CommFragmentActivityOld.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("CommFragmentActivityfriendpage");
		context.startActivity(intent);
	}

	/**
	 * 跳转我的礼券
	 * 
	 * @param context
	 */
	public static void startMemberCoupons(Context context, int type) {
		// The type given here becomes MyMemberCoupons' argument.
		Intent intent = new Intent(context, CommFragmentActivityOld.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("CommFragmentActivitymembercoupons");
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	/**
	 * 跳转地址列表
	 * 
	 * @param context
	 */
	public static void startAddressListPage(Context context) {
		// Puts no extras, so the list opens with resultCode -1 and null order fields, unlike
		// startAddressSelect, which shares the same action.
		Intent intent = new Intent(context, CommFragmentActivityOld.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("CommFragmentActivityaddressList");
		context.startActivity(intent);
	}

	/**
	 * 选择地址
	 * 
	 * @param activity
	 * @param requestCode
	 * @param resultCode
	 * @param order_amount
	 * @param spec_ids
	 * @param adres_id
	 */
	public static void startAddressSelect(Activity activity, int requestCode,
			int resultCode, String brand_id, String order_amount,
			String adres_id, String spec_ids, String tips, String select_addrid) {
		// Uses the same action as startAddressListPage but fills the order and selection keys and
		// waits for a result.
		Intent intent = new Intent(activity, CommFragmentActivityOld.class);
		intent.putExtra("resultCode", resultCode);
		intent.putExtra("brand_id", brand_id);
		intent.putExtra("order_amount", order_amount);
		intent.putExtra("adres_id", adres_id);
		intent.putExtra("spec_ids", spec_ids);
		intent.putExtra("tips", tips);
		intent.putExtra("select_addrid", select_addrid);
		intent.setAction("CommFragmentActivityaddressList");
		activity.startActivityForResult(intent, requestCode);
		// The slide-up transition is requested right after the launch.
		activity.overridePendingTransition(R.anim.roll_up, R.anim.still_when_up);
	}

	/**
	 * 地址管理
	 * 
	 * @param activity
	 * @param requestCode
	 * @param resultCode
	 * @param order_amount
	 * @param spec_ids
	 * @param adres_id
	 */
	public static void startAddressManager(Activity activity, int requestCode,
			int resultCode, String brand_id, String order_amount,
			String adres_id, String spec_ids, String tips) {
		// Uses the manager action, which reads these extras except select_addrid.
		Intent intent = new Intent(activity, CommFragmentActivityOld.class);
		intent.putExtra("resultCode", resultCode);
		intent.putExtra("brand_id", brand_id);
		intent.putExtra("order_amount", order_amount);
		intent.putExtra("adres_id", adres_id);
		intent.putExtra("spec_ids", spec_ids);
		intent.putExtra("tips", tips);
		intent.setAction("CommFragmentActivityaddressManager");

		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 地址创建
	 * 
	 * @param context
	 */
	public static void startAddressCreate(Context context, AddrsItemData data,
			boolean needCity, String brand_id, String spec_ids,
			String order_amount, String adres_id) {
		// Starts as a new task, so any result from the created address cannot come back through
		// onActivityResult to the caller.
		Intent intent = new Intent(context, CommFragmentActivityOld.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("CommFragmentActivityaddresscreate");
		intent.putExtra("data", data);
		intent.putExtra("needCity", needCity);
		intent.putExtra("brand_id", brand_id);
		intent.putExtra("spec_ids", spec_ids);
		intent.putExtra("order_amount", order_amount);
		intent.putExtra("adres_id", adres_id);
		context.startActivity(intent);
	}

	public static void startImageText(Context context,
			ArrayList<ProductInfoImage> data,
			ProductInfo.extra_data extradata, String title) {
		Intent intent = new Intent(context, CommFragmentActivityOld.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("CommFragmentActivityimagetext");
		// The three values are packed into one Bundle under bun instead of as separate extras,
		// because onCreate forwards that Bundle whole to the fragment.
		Bundle bun = new Bundle();
		bun.putParcelableArrayList("ProductInfoImage", data);
		bun.putParcelable("extradata", extradata);
		bun.putString("title", title);
		intent.putExtra("bun", bun);
		context.startActivity(intent);
	}

	/**
	 * 选择代金券页面 CartChooseCouponFragment
	 * 
	 * @param activity
	 * @param requestCode
	 * @param bf_select
	 */
	public static void startCartChooseCoupon(Activity activity,
			int requestCode, int bf_select) {
		// bf_select is the only extra; onCreate reads it through getExtras(), which is non-null
		// because it was put here.
		Intent intent = new Intent(activity, CommFragmentActivityOld.class);
		intent.putExtra("bf_select", bf_select);
		intent.setAction("CommFragmentActivityCartChooseCoupon");
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.roll_up, R.anim.still_when_up);
	}

	/**
	 * 购物车 － 选择门店
	 * 
	 * @param activity
	 * @param requestCode
	 * @param resultCode
	 * @param brand_id
	 */
	public static void startCartChooseShop(Activity activity, int requestCode,
			int resultCode, String brand_id, shopItemData chooseItem) {
		// Launches for a result; resultCode and chooseItem are forwarded to
		// CartChooseShopFragment.
		Intent intent = new Intent(activity, CommFragmentActivityOld.class);
		intent.putExtra("resultCode", resultCode);
		intent.putExtra("brand_id", brand_id);
		intent.putExtra("chooseItem", chooseItem);
		intent.setAction("CommFragmentActivitycartchooseshop");
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.roll_up, R.anim.still_when_up);
	}

	/**
	 * 申请订单页面
	 * 
	 * @param context
	 * @param orderInfo
	 */
	public static void startOrderInfoPage(Context context,
			OrderInfoData orderInfo, String orderId) {
		// Both the order object and its id are sent; either may be null.
		Intent intent = new Intent(context, CommFragmentActivityOld.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("CommFragmentActivityorderInfoPage");
		intent.putExtra("orderInfo", orderInfo);
		intent.putExtra("orderId", orderId);
		context.startActivity(intent);
	}

	/**
	 * 下单成功页面
	 * 
	 * @param context
	 */
	public static void startOrderPaySuccess(Context context, String orderId) {
		// Only the order id is carried to the success page.
		Intent intent = new Intent(context, CommFragmentActivityOld.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("CommFragmentActivityorderPaySucess");
		intent.putExtra("orderId", orderId);
		context.startActivity(intent);
	}

	/**
	 * 我的订单列表
	 * 
	 * @param context
	 */
	public static void startMyOrderList(Context context) {
		// Carries no extras; the order list fragment takes none.
		Intent intent = new Intent(context, CommFragmentActivityOld.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("CommFragmentActivitymyOrderList");
		context.startActivity(intent);
	}

	/**
	 * 我的 － 设置
	 * 
	 * @param context
	 */
	public static void startMyOneselfSet(Context context) {
		// Same fragment as the myThirdSet action, which has no start helper in this file.
		Intent intent = new Intent(context, CommFragmentActivityOld.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("CommFragmentActivitymyoneselfset");
		context.startActivity(intent);
	}

	/**
	 * 我的 － 修改密码
	 * 
	 * @param context
	 */
	public static void startMyAlterPassword(Context context) {
		// Carries no extras.
		Intent intent = new Intent(context, CommFragmentActivityOld.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("CommFragmentActivitymyalterpassword");
		context.startActivity(intent);
	}

	/**
	 * 添加心意墙
	 * 
	 * @param context
	 */
	public static void startAddOrderComment(Context context,
			OrderInfoData data) {
		// The order is wrapped in a Bundle under data, which onCreate passes whole to
		// AddOrderCommanFragment.
		Intent intent = new Intent(context, CommFragmentActivityOld.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("CommFragmentActivityaddordercomman");

		Bundle bun = new Bundle();
		bun.putParcelable("data", data);
		intent.putExtra("bun", bun);
		context.startActivity(intent);
	}

	/**
	 * 生日修改
	 * 
	 * @param context
	 */
	public static void startUpdateUserInfo(Context context,
			MemberInfoData memberInfo, int type) {
		// memberInfo goes inside bun, which is forwarded, while type sits directly on the intent
		// outside that Bundle.
		Intent intent = new Intent(context, CommFragmentActivityOld.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("CommFragmentActivityupdatauserinfo");
		Bundle bun = new Bundle();
		bun.putParcelable("memberInfo", memberInfo);
		intent.putExtra("bun", bun);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	/**
	 * 搜索页面
	 * 
	 * @param activity
	 * @param search_word
	 * @param requestCode
	 * @param type
	 * @param cat_id
	 */
	public static void startSearchPage(Activity activity, String search_word,
			int requestCode, String type, String cat_id) {
		// No resultCode extra is put, so SearchFragment receives -1 from onCreate's default.
		Intent intent = new Intent(activity, CommFragmentActivityOld.class);
		intent.setAction("CommFragmentActivityAction_SearchPage");
		intent.putExtra("search_word", search_word);
		intent.putExtra("type", type);
		intent.putExtra("cat_id", cat_id);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 搜索门店
	 * 
	 * @param activity
	 * @param requestCode
	 */
	public static void startNearShopPage(Activity activity, int requestCode) {
		// Puts no city extra, so NearShopSearchFragment receives null for it.
		Intent intent = new Intent(activity, CommFragmentActivityOld.class);
		intent.setAction("CommFragmentActivityAction_NearShopPage");
		activity.startActivityForResult(intent, requestCode);
	}
}
