/*
 * Shows the shopping cart: each onResume requests "cart.cart_info", and the reply is parsed into
 * cartItems, a list of groups that each hold a rule and its items. The user can check items,
 * switch edit mode, delete items, move them to favorites, change quantities and check out. The
 * current choice is kept in three lists: checked spec ids, rule ids and favorite product ids. The
 * adapter and the click handlers change these lists, and updateSelectionState and updateTotalPrice
 * read them to set the buttons and the price text. Every request names this fragment as its
 * listener and posts a delayed dialog message, which onComplete, onException and onApiError all
 * cancel before they handle the reply. Values a reply needs are saved in fields before the request
 * is sent.
 */
package com.ralririo.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiNetException;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.data.CartGroup;
import com.ralririo.data.CartItem;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.common.CommonPageView;
import com.ralririo.ui.login.LoginActivity;
import com.ralririo.ui.order.OrderCreateFragment3;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CartFragment extends BaseFragment implements DialogInterface.OnClickListener, View.OnClickListener, ApiInvokeListener {

	private static final String TAG = CartFragment.class.getSimpleName();

	/**
	 * Stays null when the host is not a BaseActivity; the cart_info branch checks it before
	 * changing the title text.
	 */
	private BaseActivity activity;
	private CommonPageView pageView;
	private ApiClient2 apiClient;
	private AppPrefs userManager;

	/**
	 * True until the first cart_info reply arrives; while true, failures replace the page with the
	 * error view instead of showing a toast.
	 */
	private boolean needsRefresh = false;

	private View contentView;

	private ListView listView;
	private View bottomBar, emptyView;

	private ImageView selectAllIcon;
	private TextView selectAllText;
	private Button storeButton, deleteButton, checkoutButton;
	private Button goShoppingButton;

	private ProgressDialog progressDialog;

	/**
	 * editMode decides which bottom button is visible, delete or checkout; allSelected is set to
	 * true by updateSelectionState only when every item's spec id is checked.
	 */
	private boolean editMode = false;
	private boolean allSelected = false;

	private CartAdapter adapter;

	// 商品总价格
	private TextView totalPriceText, totalPriceExtrasText;

	// 标记是否显示返回按钮
	private int showType;
	/**
	 * showType only ever holds one of these two values, because newInstance maps anything else to
	 * NOT_SHOW_BACK.
	 */
	private static final int SHOW_BACK = 0x01, NOT_SHOW_BACK = 0x00;

	// 标识是否触发结算操作，用于登录成功后自动触发结算
	private boolean resumeCheckout = false;
	/**
	 * Saved by checkout so the later cart.check_promotion reply can pass them to the order screen;
	 * cartId also survives a login round trip.
	 */
	private String cartId, promotionRuleIds, checkedSpecIdList, quantityList;

	// 存放商品列表
	private ArrayList<CartGroup> cartItems;

	// 已勾选商品的规则id、规格id、商品id
	private ArrayList<String> ruleIds, checkedSpecIds, favoriteProductIds;
	/**
	 * Saved before a quantity or delete request, because the reply carries no ids; the delete
	 * branch splits pendingSpecId on commas, and the update branch compares it whole.
	 */
	private String pendingSpecId;
	private int pendingQuantity;

	// 延迟显示的网络请求提示
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each request posts one of these codes with a 500 ms delay, so the dialog appears
			// only for slow replies. 10 is posted by quantity, delete and favorite requests, and
			// 12 by checkout.
			switch (msg.what) {
			case 10:
				progressDialog.setMessage(getString(R.string.ui_cart_update));
				progressDialog.show();
				break;
			case 11:
				progressDialog.setMessage(getString(R.string.ui_cart_refresh));
				progressDialog.show();
				break;
			case 12:
				progressDialog.setMessage(getString(R.string.ui_cart_check));
				progressDialog.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast is kept only for a BaseActivity host; showToast and launchLogin later go
		// through this field.
		if (activity instanceof BaseActivity) {
			this.activity = (BaseActivity) activity;
		}
	}

	/**
	 * Any value other than SHOW_BACK falls to the default case, so newInstance(5) gives
	 * NOT_SHOW_BACK and hides the title back button.
	 */
	public static CartFragment newInstance(int showType) {
		CartFragment cartFragment = new CartFragment();
		switch (showType) {
		case SHOW_BACK:
			// 显示标题栏返回按钮
			cartFragment.showType = showType;
			break;
		default:
			// 隐藏标题栏返回按钮
			cartFragment.showType = NOT_SHOW_BACK;
			break;
		}

		return cartFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both clients are fetched here, so they exist before onResume sends the first request.
		apiClient = ApiClient2.getInstance(getActivity());
		userManager = AppPrefs.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		pageView = CommonPageView.create(getActivity(), inflater, container);
		pageView.setContentLayout(R.layout.fragment_cart);
		pageView.setTitleRes(R.string.ui_cart_title);
		pageView.setBackClickListener(this);
		pageView.setRetryListener(this);
		pageView.setRightText(getString(R.string.ui_cart_edit), this);
		// The right title button starts hidden, and the empty-cart branches hide it again.
		pageView.getRootView().findViewById(R.id.lay_title_bar_right).setVisibility(View.GONE);
		// 根据不同情况显示标题栏中的返回按钮
		switch (showType) {
		case SHOW_BACK:
			// 显示标题栏返回按钮
			pageView.getRootView().findViewById(R.id.lay_title_bar_back).setVisibility(View.VISIBLE);
			break;
		case NOT_SHOW_BACK:
			// 隐藏标题栏返回按钮
			pageView.getRootView().findViewById(R.id.lay_title_bar_back).setVisibility(View.GONE);
			break;
		default:
			break;
		}
		contentView = pageView.getContentView();

		listView = (ListView) contentView.findViewById(R.id.lv_cart);

		// 页面底部栏
		bottomBar = contentView.findViewById(R.id.lay_cart_bottom);
		// 购物车数据为空时显示
		emptyView = contentView.findViewById(R.id.lay_cart_empty);

		// 底部栏中的全选按钮
		selectAllIcon = (ImageView) bottomBar.findViewById(R.id.iv_cart_selector_all);
		selectAllText = (TextView) bottomBar.findViewById(R.id.tv_cart_selector_all);
		// 底部栏中的收藏按钮
		storeButton = (Button) bottomBar.findViewById(R.id.btn_cart_store);
		// 底部栏中的删除按钮
		deleteButton = (Button) bottomBar.findViewById(R.id.btn_cart_delete);
		// 底部栏中的结算按钮
		checkoutButton = (Button) bottomBar.findViewById(R.id.btn_cart_jiesuan);
		// 商品总价格
		totalPriceText = (TextView) bottomBar.findViewById(R.id.tv_all_price);
		totalPriceExtrasText = (TextView) bottomBar.findViewById(R.id.tv_all_price_extras);
		// 购物车数据为空时，显示的立即购买按钮
		goShoppingButton = (Button) emptyView.findViewById(R.id.btn_cart_go);

		// 设置购物车列表适配器
		adapter = new CartAdapter(this);
		listView.setAdapter(adapter);

		checkoutButton.setOnClickListener(this);

		selectAllIcon.setOnClickListener(this);
		selectAllText.setOnClickListener(this);

		storeButton.setOnClickListener(this);

		deleteButton.setOnClickListener(this);

		goShoppingButton.setOnClickListener(this);
		emptyView.setOnClickListener(this);

		// The dialog is not cancelable, but the key listener below still lets BACK close it.
		// Closing it does not cancel the request, whose reply is still handled.
		progressDialog = new ProgressDialog(getActivity());
		// 不允许点击屏幕外或按BACK 关闭对话框
		progressDialog.setCancelable(false);
		// 监听BACK键，用于强制关闭网络请求对话框
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Returns true only for a BACK key press, so other keys get the dialog's default
				// handling.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					dialog.dismiss();
					flag = true;
				}
				return flag;
			}
		});

		// 首次进入时，显示加载视图
		needsRefresh = true;

		return pageView.getRootView();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only the first load shows the full loading view; later resumes refresh quietly behind
		// the current content.
		if (needsRefresh) {
			pageView.showLoading();
		}

		// 查询购物车中的商品列表数据
		apiClient.invoke("cart.cart_info", userManager.buildRequestParams(), this);

		// Set by checkout when the user was not logged in. The flag is cleared first so checkout
		// runs at most once, and only if login succeeded. The selection is not cleared in this
		// branch, so the items chosen before login are still checked. In every other resume, the
		// choice and the checkout button are reset.
		if (resumeCheckout) {
			resumeCheckout = false;
			if (userManager.isLoggedIn()) {
				checkout(cartId);
			}
		} else {
			// 清空所有选择的列表数据
			clearSelection();
			selectAllIcon.setSelected(false);
			checkoutButton.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		// One listener serves the title bar, the retry area, the bottom bar and the empty view, so
		// the cases are told apart by view id.
		switch (v.getId()) {
		case R.id.lay_title_bar_back:
			// 标题栏中的返回按钮
			finish();
			break;
		case R.id.lay_error_main:
			// 加载错误时的刷新按钮
			pageView.showLoading();
			apiClient.invoke("cart.cart_info", userManager.buildRequestParams(), this);
			break;
		case R.id.lay_title_bar_right:
			// 标题栏中的编辑按钮
			if (editMode) {
				editMode = false;
				adapter.setEditMode(editMode);

				// 标题栏右侧编辑按钮
				pageView.setRightText(getString(R.string.ui_cart_edit), this);

				// 底部栏
				bottomBar.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.GONE);
				checkoutButton.setVisibility(View.VISIBLE);

				// 收藏按钮不可用
				storeButton.setEnabled(false);
				// 结算按钮不可用
				checkoutButton.setEnabled(false);

				if (allSelected) {
					allSelected = false;

					// 取消全选图标勾选
					selectAllIcon.setSelected(false);
					// 清空选中商品id集合(规则-规格id-商品id)
					clearSelection();
					// 设置商品列表为非全选状态
					adapter.notifyDataSetChanged();
				}

				MobclickAgent.onEvent(getActivity(), "click_cart_done");
			}

			// 切换为编辑模式
			else {
				// Entering edit mode swaps checkout for delete. The adapter is always refreshed,
				// and updateSelectionState turns the buttons back on if a partial choice remains.
				editMode = true;
				adapter.setEditMode(editMode);

				// 标题栏右侧编辑按钮
				pageView.setRightText(getString(R.string.ui_cart_done), this);

				// 底部栏
				bottomBar.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				checkoutButton.setVisibility(View.GONE);

				storeButton.setEnabled(false);

				deleteButton.setEnabled(false);
				if (allSelected) {
					allSelected = false;

					// 取消全选图标勾选
					selectAllIcon.setSelected(false);
					// 清空选中商品id集合(规则-规格id-商品id)
					clearSelection();
				}
				adapter.notifyDataSetChanged();
				updateSelectionState();

				MobclickAgent.onEvent(getActivity(), "click_cart_edit");
			}
			break;
		// 底部栏中的全选按钮
		case R.id.iv_cart_selector_all:
			// 全选文字
		case R.id.tv_cart_selector_all:

			// The icon's current state decides the branch: an unchecked icon selects every item,
			// and a checked one clears the choice.
			allSelected = true;
			if (!selectAllIcon.isSelected()) {

				selectAllIcon.setSelected(!selectAllIcon.isSelected());

				// 所有选项可用
				// 移到收藏可用
				storeButton.setEnabled(true);
				// 删除可用
				deleteButton.setEnabled(true);
				// 结算可用
				checkoutButton.setEnabled(true);

				// 遍历所有商品
				if (cartItems != null) {
					ArrayList<CartItem> products;
					CartItem product;
					int size1 = cartItems.size();
					if (size1 > 0) {
						// 重置所有选中商品的信息
						clearSelection();
						// 遍历所有商品，设置勾选状态
						for (int x = 0; x < size1; x++) {
							// Lists are rebuilt in group order with one rule entry per item. For
							// example, group A with items a1 and a2 and group B with b1 give specs
							// [a1,a2,b1] and rules [rA,rA,rB], so checkout can pair index i of
							// both lists. Each addCheckedSpecId also reruns updateSelectionState.
							products = cartItems.get(x).getItems();
							if (products != null) {
								int size2 = products.size();
								if (size2 > 0) {
									// 记录选中商品的所有信息，以便进行操作时使用
									for (int y = 0; y < size2; y++) {
										product = products.get(y);
										addCheckedSpecId(-1, product.getSpecId());
										addRuleId(cartItems.get(x).getRule().getRuleId());
										addFavoriteProductId(-1, product.getProductId());

									}
								}
							}
						}
					}
				}

				// 刷新总价
				updateTotalPrice();
			} else {

				selectAllIcon.setSelected(!selectAllIcon.isSelected());

				// 移到收藏不可用
				storeButton.setEnabled(false);
				// 删除不可用
				deleteButton.setEnabled(false);
				// 结算不可用
				checkoutButton.setEnabled(false);

				// 清空选中商品id集合(规则-规格id-商品id)
				clearSelection();
				// 刷新总价
				updateTotalPrice();
			}
			// 使选择状态重新生效
			adapter.notifyDataSetChanged();

			break;
		// 点击删除 删除选中的商品
		case R.id.btn_cart_delete:
			deleteSelected();
			MobclickAgent.onEvent(getActivity(), "click_cart_delete");
			break;
		// 点击收藏 收藏选中的商品
		case R.id.btn_cart_store:
			favoriteSelected();
			MobclickAgent.onEvent(getActivity(), "click_cart_collect");
			break;
		// 点击结算
		case R.id.btn_cart_jiesuan:

			if (cartItems != null && !cartItems.isEmpty()) {
				// 临时获取第一个的cartId
				this.cartId = cartItems.get(0).getCartId();
			}
			checkout(cartId);
			MobclickAgent.onEvent(activity, "click_cart_submit");
			break;
		case R.id.btn_cart_go:
			// 点击立即购买
			switch (showType) {
			case NOT_SHOW_BACK:
				// 判断是否有主页的宿主activity
				if (getActivity() instanceof MainActivity) {
					// 切换到主页中的tabFragment
					((MainActivity) getActivity()).tabFragment.selectTab(0);
				} else {
					// 除主页，其它页面打开时均需要启动Activity
					MainActivity.launch(getActivity());
				}
				break;
			default:
				MainActivity.launch(getActivity());
				break;
			}

			MobclickAgent.onEvent(getActivity(), "click_cart_gone");
			break;
		default:
			break;
		}
	}

	// ===================================
	// 状态与价格
	// ===================================
	private void updateSelectionState() {

		// Counts every item and the checked ones, then sets the buttons and the select-all icon
		// from the two counts. For example, 2 checked out of 3 turns the buttons on but leaves the
		// icon unchecked, and 0 checked turns everything off.
		allSelected = false;
		// 统计已选商品数量，以便判断全选状态
		int size = 0;
		// 总商品数
		int productCount = 0;
		if (cartItems != null) {
			int size1 = cartItems.size();
			ArrayList<CartItem> products;
			CartItem product;
			int size2 = 0;
			if (size1 > 0) {
				for (int x = 0; x < size1; x++) {
					products = cartItems.get(x).getItems();
					if (products != null) {
						size2 = products.size();
						if (size2 > 0) {
							for (int y = 0; y < size2; y++) {
								product = products.get(y);
								productCount++;
								// 如果规格id包含在已选列表中
								if (isSpecChecked(product.getSpecId())) {
									size++;
								}
							}
						}

					}

				}
			}
		}

		if (size > 0) {
			storeButton.setEnabled(true);
			// 删除可用
			deleteButton.setEnabled(true);
			// 结算可用
			checkoutButton.setEnabled(true);
			if (size == productCount) {
				allSelected = true;
				// 设置全选图标为选中状态
				selectAllIcon.setSelected(true);
			} else {
				selectAllIcon.setSelected(false);
			}
		} else {
			storeButton.setEnabled(false);
			// 删除不可用
			deleteButton.setEnabled(false);
			// 结算不可用
			checkoutButton.setEnabled(false);
			selectAllIcon.setSelected(false);
		}
	}

	// ===================================
	// 选项操作
	// ===================================
	public int addRuleId(String ruleId) {
		// Duplicates are allowed, one per checked item, and a repeated id is inserted just after
		// its last copy so equal ids stay together. For example, [r1,r2] plus r1 gives [r1,r1,r2]
		// and returns 0, the index of the earlier copy. A new id is appended and its own index is
		// returned.
		int ret = 0;
		if (ruleIds == null) {
			ruleIds = new ArrayList<String>();
		}
		if (ruleIds.contains(ruleId)) {
			int idx = ruleIds.lastIndexOf(ruleId);
			ruleIds.add(idx + 1, ruleId);
			ret = idx;
		} else {
			ruleIds.add(ruleId);
			ret = ruleIds.size() - 1;
		}
		return ret;
	}

	/**
	 * A spec id already present is ignored. A negative position appends; any other position is
	 * passed to ArrayList.add, which throws if it is larger than the list size. The button state
	 * is refreshed every time.
	 */
	public void addCheckedSpecId(int position, String sepcId) {
		if (checkedSpecIds == null) {
			checkedSpecIds = new ArrayList<String>();
		}
		if (!checkedSpecIds.contains(sepcId)) {
			if (position < 0) {
				checkedSpecIds.add(sepcId);
			} else {
				checkedSpecIds.add(position, sepcId);
			}
		}
		// 更新UI状态
		updateSelectionState();
	}

	/**
	 * Same rules as addCheckedSpecId, without a UI refresh; favoriteSelected reads this list.
	 */
	public void addFavoriteProductId(int position, String productId) {
		if (favoriteProductIds == null) {
			favoriteProductIds = new ArrayList<String>();
		}
		if (!favoriteProductIds.contains(productId)) {
			if (position < 0) {
				favoriteProductIds.add(productId);
			} else {
				favoriteProductIds.add(position, productId);
			}
		}
	}

	public void removeRuleId(String ruleId) {
		if (ruleIds != null) {
			// Removes only the first match, since one rule id is stored for each checked item of
			// that rule. ruleId must not be null, because equals is called on it.
			Iterator<String> iterator = ruleIds.iterator();
			while (iterator.hasNext()) {
				String rid = iterator.next();
				if (ruleId.equals(rid)) {
					iterator.remove();
					break;
				}
			}
		}
	}

	/**
	 * Unchecking refreshes the buttons at once, even before any delete reply arrives.
	 */
	public void removeCheckedSpecId(String sepcId) {
		if (checkedSpecIds != null) {
			if (checkedSpecIds.contains(sepcId)) {
				checkedSpecIds.remove(sepcId);
			}
		}
		// 更新UI状态
		updateSelectionState();
	}

	public void removeFavoriteProductId(String productId) {
		if (favoriteProductIds != null) {
			if (favoriteProductIds.contains(productId)) {
				favoriteProductIds.remove(productId);
			}
		}
	}

	/**
	 * Returns false while the list has never been created.
	 */
	public boolean isSpecChecked(String specId) {
		return checkedSpecIds != null && checkedSpecIds.contains(specId);
	}

	/**
	 * The lists are emptied but kept. Only the price text is reset here, so callers set the icon
	 * and buttons themselves.
	 */
	public void clearSelection() {
		if (checkedSpecIds != null) {
			checkedSpecIds.clear();
		}
		if (ruleIds != null) {
			ruleIds.clear();
		}
		if (favoriteProductIds != null) {
			favoriteProductIds.clear();
		}
		totalPriceText.setText("￥0.00");
		totalPriceExtrasText.setText("总额:￥0.00  不含运费");
	}

	public void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	// ===================================
	// 加减操作——增加／减少商品数量
	// ===================================
	public void updateQuantity(String specId, int quantity) {
		// The local quantity changes only in the cart.update_item reply, so the list keeps the old
		// number if the server rejects the change.
		this.pendingSpecId = specId;
		this.pendingQuantity = quantity;
		// 显示提示
		handler.sendEmptyMessageDelayed(10, 500);

		Bundle params = userManager.buildRequestParams();
		params.putString("spec_id", specId);
		params.putString("quantity", quantity + "");

		apiClient.invoke("cart.update_item", params, this);
	}

	// ===================================
	// 删除操作
	// ===================================
	public void deleteItem(String specId) {
		// 删除已勾选集合中的商品id
		this.removeCheckedSpecId(specId);
		pendingSpecId = specId;

		// 显示提示
		handler.sendEmptyMessageDelayed(10, 500);

		Bundle params = userManager.buildRequestParams();
		params.putString("spec_ids", specId);
		apiClient.invoke("cart.delete_items", params, this);

	}

	public void deleteSelected() {
		if (checkedSpecIds != null) {
			// 获取规格商品主键id
			int size = checkedSpecIds.size();
			if (size > 0) {
				// Joins the checked spec ids with commas, for example [s1,s2] gives "s1,s2". The
				// same string is sent and saved for the delete reply. Nothing is sent when nothing
				// is checked.
				StringBuffer buffer = new StringBuffer();
				boolean isNeed = false;
				for (int i = 0; i < size; i++) {
					if (isNeed) {
						buffer.append(",");
					}
					isNeed = true;
					buffer.append(checkedSpecIds.get(i));
				}
				pendingSpecId = buffer.toString();
				// 显示提示
				handler.sendEmptyMessageDelayed(10, 500);

				Bundle params = userManager.buildRequestParams();
				params.putString("spec_ids", buffer.toString());
				apiClient.invoke("cart.delete_items", params, this);
			}
		}
	}

	// 计算选中商品的总价格
	public void updateTotalPrice() {

		// For each checked spec, scans every group and adds quantity times the parsed price
		// string; a non-numeric price makes Double.parseDouble throw. For example, 2 × "12.5" plus
		// 1 × "3.333" is 28.333, which is rounded half-up and shown as ￥28.33. The text is
		// rewritten after each spec, so the last pass shows the full sum.
		double price = 0;
		if (checkedSpecIds != null && !checkedSpecIds.isEmpty()) {
			CartItem cartItem;
			ArrayList<CartItem> products;
			for (int a = 0; a < checkedSpecIds.size(); a++) {
				if (cartItems != null && !cartItems.isEmpty()) {
					for (int b = 0; b < cartItems.size(); b++) {
						products = cartItems.get(b).getItems();
						if (products != null) {
							int size2 = products.size();
							if (size2 > 0) {
								for (int x = 0; x < size2; x++) {
									cartItem = products.get(x);
									if (cartItem.getSpecId().equals(checkedSpecIds.get(a))) {
										price += cartItem.getQuantity() * Double.parseDouble(cartItem.getPrice());
									}
								}
							}
						}
					}
					BigDecimal b = new BigDecimal(price);
					String f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
					totalPriceText.setText("￥" + f1);
					totalPriceExtrasText.setText("总额:￥" + f1 + "  不含运费");
				}

			}

		} else {
			totalPriceText.setText("￥0.00");
			totalPriceExtrasText.setText("总额:￥0.00  不含运费");
		}

	}

	// ===================================
	// 结算 促销检测
	// ===================================
	public void checkout(String cartId) {

		// 判断是否已登录，如果登录则进入确认订单界面，否则启动Login界面 && 执行后续业务
		if (!userManager.isLoggedIn()) {
			// Saves the cart id and sets the flag, so onResume runs checkout again after the login
			// screen returns.
			resumeCheckout = true;
			this.cartId = cartId;

			LoginActivity.launchLogin(activity);
		} else {

			if (checkedSpecIds != null) {
				int size = checkedSpecIds.size();
				if (size > 0) {

					StringBuffer rids = new StringBuffer();
					StringBuffer pids = new StringBuffer();
					StringBuffer sids = new StringBuffer();
					StringBuffer quantitys = new StringBuffer();
					boolean isNeed = false;

					String rid, sid;
					// Builds four comma lists in step. Spec i and rule i come from the two lists
					// by index, so ruleIds must hold at least as many entries as checkedSpecIds.
					// Product id and quantity come from the items whose spec matches.
					for (int i = 0; i < size; i++) {
						if (isNeed) {
							rids.append(",");
							pids.append(",");
							sids.append(",");
							quantitys.append(",");
						}
						isNeed = true;

						sid = checkedSpecIds.get(i);
						sids.append(sid);
						rid = ruleIds.get(i);
						rids.append(rid);

						if (cartItems != null) {
							int groupSize = cartItems.size();
							ArrayList<CartItem> products;
							CartItem product;
							if (groupSize > 0) {
								for (int j = 0; j < groupSize; j++) {
									products = cartItems.get(j).getItems();
									if (products != null) {
										int productSize = products.size();
										if (productSize > 0) {
											for (int k = 0; k < productSize; k++) {
												product = products.get(k);
												if (product.getSpecId().equals(sid)) {
													pids.append(product.getProductId());
													quantitys.append(product.getQuantity());
												}
											}
										}
									}
								}
							}
						}

					}
					// Only the rule, spec and quantity strings and cartId are kept; the
					// check_promotion reply hands them to the order screen.
					this.cartId = cartId;
					promotionRuleIds = rids.toString();
					checkedSpecIdList = sids.toString();
					quantityList = quantitys.toString();
					handler.sendEmptyMessageDelayed(12, 500);
					Bundle params = userManager.buildRequestParams();
					params.putString("product_ids", pids.toString());
					params.putString("spec_ids", checkedSpecIdList);
					params.putString("quantitys", quantityList);
					apiClient.invoke("cart.check_promotion", params, this);

					// 记录结算事件
					try {
						HashMap<String, String> ac = new HashMap<String, String>();
						ac.put("event_id", "cart_checkout");
						ac.put("event_params",
								"spec_ids="+(TextUtils.isEmpty(checkedSpecIdList) ? "" : URLEncoder.encode(checkedSpecIdList, "UTF-8"))
								+"&user_id="
										+ (TextUtils.isEmpty("AppConfig.getConfig(ct).getUid()") ? "" : URLEncoder.encode(
												AppPrefs.getInstance(activity).getUid(), "UTF-8")));
						ac.put("um_title", "购物车结算");
						ac.put("timestamp", System.currentTimeMillis() / 1000 + "");
						AppPrefs.addRecord(ac);

					} catch (UnsupportedEncodingException e) {
					}

				}
			}

		}

	}

	// ===================================
	// 收藏操作
	// ===================================
	public void favoriteSelected() {
		if (favoriteProductIds != null) {
			int size = favoriteProductIds.size();
			if (size > 0) {
				// Joins the checked product ids with commas. The like.batch_like reply calls
				// deleteSelected, which removes the same items from the cart by their spec ids.
				StringBuffer buffer = new StringBuffer();
				boolean isNeed = false;
				for (int i = 0; i < size; i++) {
					if (isNeed) {
						buffer.append(",");
					}
					isNeed = true;
					buffer.append(favoriteProductIds.get(i));
				}

				// 显示提示
				handler.sendEmptyMessageDelayed(10, 500);

				// 调用批量收藏API,收藏成功后会自动删除收藏的商品
				Bundle params = userManager.buildRequestParams();
				params.putString("product_ids", buffer.toString());
				apiClient.invoke("like.batch_like", params, this);
			}
		}
	}

	// ===================================
	// OnInvokeListener
	// ===================================
	@Override
	public void onComplete(String api, JSONObject result) {

		// 移除延迟显示的progressDialog消息
		if (handler.hasMessages(10)) {
			// Pending dialog messages are removed first, so a fast reply never opens a dialog
			// after the work is done.
			handler.removeMessages(10);
		}

		if (handler.hasMessages(11)) {
			handler.removeMessages(11);
		}

		if (handler.hasMessages(12)) {
			handler.removeMessages(12);
		}

		// 如果对话框显示着，关闭它
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// The API name passed to invoke selects which reply branch runs.
		switch (api) {
		case "cart.cart_info":
			// 标识第一次加载已经完成
			needsRefresh = false;
			pageView.showContent();

			try {
				// 释放原商品列表，重新赋值
				cartItems = null;

				cartItems = CartGroup.parseGroups(result);

				if (cartItems != null && cartItems.size() > 0) {
					emptyView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					adapter.setItems(cartItems);
					adapter.notifyDataSetChanged();
					if (editMode) {
						if (activity != null) {
							pageView.setRightText(getString(R.string.ui_cart_done), this);
						}
						bottomBar.setVisibility(View.VISIBLE);
					} else {
						if (activity != null) {
							// getString needs an attached fragment; when it is not attached, the
							// literal label is used instead.
							if (isAdded()) {
								pageView.setRightText(getString(R.string.ui_cart_edit), this);
							} else {
								pageView.setRightText("编辑", this);
							}
						}

						bottomBar.setVisibility(View.VISIBLE);
					}

				}
				// 购物车为空
				else {
					emptyView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					bottomBar.setVisibility(View.GONE);

					// 隐藏编辑按钮
					pageView.getRootView().findViewById(R.id.lay_title_bar_right).setVisibility(View.GONE);
				}

			} catch (JSONException e) {
				onException(api, e);
			}
			break;
		case "cart.delete_items":
			// 遍历刚删除的商品id，目的是在原列表中删除商品
			int count = 0;
			// Each item is compared with every deleted id. On a match, the rule entry is dropped
			// only if the spec is still checked, the spec and product are unchecked, and the item
			// is removed. j is moved back so the item that shifts into its slot is not skipped.
			String[] ids = pendingSpecId.split(",");
			// 在原列表中删除商品
			if (cartItems != null) {
				int size1 = cartItems.size(), size2;
				CartGroup group;
				ArrayList<CartItem> products;
				CartItem product;
				if (size1 > 0) {
					for (int i = 0; i < size1; i++) {
						group = cartItems.get(i);
						products = group.getItems();
						if (products != null) {
							size2 = products.size();
							if (size2 > 0) {
								for (int j = 0; j < size2; j++) {
									product = products.get(j);
									for (int x = 0; x < ids.length; x++) {
										if (product.getSpecId().equals(ids[x])) {
											if (isSpecChecked(ids[x])) {
												removeRuleId(group.getRule().getRuleId());
											}
											removeCheckedSpecId(ids[x]);
											removeFavoriteProductId(product.getProductId());
											products.remove(product);
											size2 = products.size();
											j--;
											break;
										}
									}
								}

								// 组内商品全部删除后，移除该组
								if (products.size() <= 0) {
									// A group left with no items is removed, and i is moved back
									// for the same reason.
									cartItems.remove(i);
									size1 = cartItems.size();
									i--;
								}

							}
						}
					}
				}
			}

			// 统计商品总数目
			if (cartItems != null) {
				// Sums the quantities still in the cart, for example 2 + 3 gives 5, and stores the
				// sum as the cart count.
				int size1 = cartItems.size(), size2, x;
				ArrayList<CartItem> list;
				if (size1 > 0) {
					for (int i = 0; i < size1; i++) {
						list = cartItems.get(i).getItems();
						list.size();
						if (list != null) {
							size2 = list.size();
							if (size2 > 0) {
								for (x = 0; x < size2; x++) {
									count += list.get(x).getQuantity();
								}
							}
						}
					}
				}
			}

			// 更新UI状态
			updateSelectionState();

			// 同步购物车商品数量
			userManager.setCartCount(count);

			if (cartItems != null && cartItems.size() > 0) {
				adapter.setItems(cartItems);
				adapter.notifyDataSetChanged();
			}
			// 购物车为空
			else {
				clearSelection();
				userManager.setCartCount(0);
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				bottomBar.setVisibility(View.GONE);

				// 隐藏编辑按钮
				pageView.getRootView().findViewById(R.id.lay_title_bar_right).setVisibility(View.GONE);
			}
			updateTotalPrice();
			break;
		case "like.batch_like":
			// Favorites were saved; the checked items are then deleted from the cart.
			activity.showToast("收藏成功！");
			deleteSelected();
			break;
		case "cart.update_item":
			if (cartItems != null) {
				int size1 = cartItems.size();
				CartGroup group;
				ArrayList<CartItem> products;
				CartItem product;
				int size2;
				if (size1 > 0) {
					for (int i = 0; i < size1; i++) {
						group = cartItems.get(i);
						products = group.getItems();
						if (products != null) {
							size2 = products.size();
							if (size2 > 0) {
								for (int j = 0; j < size2; j++) {
									product = products.get(j);
									// Only the first item with the saved spec id in each group
									// gets the new quantity.
									if (product.getSpecId().equals(pendingSpecId)) {
										product.setQuantity(pendingQuantity);
										break;
									}
								}
							}
						}
					}
				}
			}

			adapter.setItems(cartItems);
			// 修改过数量以后要重新计算总价
			updateTotalPrice();
			// 更新商品视图
			adapter.notifyDataSetChanged();
			try {
				// Uses the server's cart_total; if the field is missing, the stored count is
				// written back unchanged.
				int cartTotal = result.getInt("cart_total");
				Log.d(TAG, "^o^ -- 更改后数量：" + cartTotal);

				// 修改数量后，更新标题中的购物车商品数量
				userManager.setCartCount(cartTotal);
			} catch (JSONException e1) {
				userManager.setCartCount(userManager.getCartCount());
			}

			break;
		case "cart.check_promotion":
			// Opens order creation with the values checkout saved.
			CommFragmentActivity.start(getActivity(),
					OrderCreateFragment3.newInstance(cartId, promotionRuleIds, checkedSpecIdList, quantityList));
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressUpdate(String api, String filePath, int percent) {

	}

	@Override
	public void onException(String api, final Exception ex) {

		if (handler.hasMessages(10)) {
			handler.removeMessages(10);
		}

		if (handler.hasMessages(11)) {
			handler.removeMessages(11);
		}

		if (handler.hasMessages(12)) {
			handler.removeMessages(12);
		}

		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// The message depends on the error type, and needsRefresh decides between the error page
		// and a toast.
		if (ex instanceof JSONException) {
			if (needsRefresh) {
				pageView.showError("数据错误");
			} else {
				activity.showToast("数据错误");
			}
		} else if (ex instanceof ApiNetException) {
			if (needsRefresh) {
				pageView.showError("当前网络无法连接" + "\n请点击屏幕重新加载");
			} else {
				activity.showToast("无法连接网络，请检查您的网络设置后重试");
			}
		} else {
			if (needsRefresh) {
				pageView.showError("网络不给力，加载失败" + "\n请点击屏幕重新加载");
			} else {
				activity.showToast("请求出错");
			}
		}

		Log.e(TAG, com.alipay.mobilesecuritysdk.a.f.a(ex));

	}

	@Override
	public void onApiError(String api, final ApiError2 error) {

		if (handler.hasMessages(10)) {
			handler.removeMessages(10);
		}

		if (handler.hasMessages(11)) {
			handler.removeMessages(11);
		}

		if (handler.hasMessages(12)) {
			handler.removeMessages(12);
		}

		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		switch (error.getCode()) {

		// 未登录
		case 107:
		// Codes 107 and 108 show the error page and a login prompt whose buttons are handled by
		// onClick(DialogInterface, int).
		case 108:
			pageView.showError(error.getMessage());
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setCancelable(false);
			builder.setTitle("温馨提示");
			builder.setMessage("您需要登录！");
			builder.setNegativeButton(R.string.ui_common_cancel, this);
			builder.setPositiveButton(R.string.ui_common_confirm, this);
			builder.show();
			break;
		default:
			if (needsRefresh) {
				pageView.showError(error.getMessage());
			} else {
				activity.showToast(error.getMessage());
			}
			break;
		}

	}

	// 登录提示对话框的按钮点击
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancel only closes the prompt, and also closes the page when a back button is shown.
		// Confirm opens login without setting resumeCheckout, so the next resume only reloads the
		// cart.
		switch (which) {
		case AlertDialog.BUTTON_NEGATIVE:
			switch (showType) {
			case NOT_SHOW_BACK:
				dialog.dismiss();
				break;
			case SHOW_BACK:
				dialog.dismiss();
				finish();
				break;
			}
			break;
		case AlertDialog.BUTTON_POSITIVE:
			LoginActivity.launchLogin(activity);
			break;
		}
	}

}
