/*
 * Checkout screen that loads an order preview from the server and lets the user pick a receiving
 * address, shipping or pickup for each group, times, stores, notes, accessories, a coupon,
 * balance, points and a payment method, then submits the order and starts payment. onResume sends
 * cart.direct_checkout or cart.checkout, chosen by the submit_type argument. onComplete rewrites
 * the reply's JSON, parses it with Gson into newFormdata, and builds the list from
 * OrderProductAdapter plus a header and footer view. Per-group state lives in collections kept
 * parallel to groupLists by index: comms, access_pay, shopItems, orderGroups, charge_ids and
 * cquantitys. getFinalAmount recomputes the payable total whenever a deduction, accessory or
 * payment method changes. getSendOrderMsg serializes the choices into the Base64 order_data sent
 * with order.submit; that reply starts one of the pay tool classes, whose callbacks close the
 * screen.
 */
package com.ralririo.ui.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.DeviceInfo;
import com.privino.cake.R;
import com.syvenex.common.CommFragmentActivityOld;
import com.syvenex.main.DayTimePopup;
import com.syvenex.main.MyOrderHintDialog;
import com.syvenex.productInfo.ProductInfoActivity;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.cart.NewFormData;
import com.ralririo.cart.NewFormData.DefaultAddrBean;
import com.ralririo.cart.NewFormData.GroupsBean;
import com.ralririo.cart.NewFormData.PayWaysBean;
import com.ralririo.pay.AlipayTools;
import com.ralririo.pay.BestPayTools;
import com.ralririo.pay.BfPayTools;
import com.ralririo.pay.PayListener;
import com.ralririo.pay.UnionPayTools;
import com.ralririo.pay.WxPayTools;
import com.ralririo.shop.shopItemData;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.common.CommWebFragment;
import com.ralririo.ui.common.CommonPageView;
import com.ralririo.utils.LogUtils;
import com.ralririo.view.CommentDialog;
import com.fenvatix.app.launch.CommentLauncher;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, preference changes, API replies and payment results. The
 * dialog-click and item-click callbacks have empty bodies, so the buttons of the login prompt
 * built in onApiError only close that dialog.
 */
public class OrderCreateFragment2 extends BaseFragment implements
        DialogInterface.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener, AdapterView.OnItemClickListener, ApiInvokeListener,
        PayListener {
    /**
     * Buyer note for each group, indexed like groupLists. An entry stays null until the note
     * dialog or AccessoryActivity supplies text, and getView only shows non-empty entries.
     */
    private ArrayList<String> comms = new ArrayList<String>();

    /**
     * Accessory cost for each group, 0.0 until AccessoryActivity returns an allPrice.
     * getFinalAmount and getAmountWithoutPayWay add all entries onto the server's final amount,
     * and getView adds the group's entry to its subtotal.
     */
    private ArrayList<Double> access_pay = new ArrayList<Double>();
    private BigDecimal amountGoods = new BigDecimal(0).setScale(2); // 商品总金额
    private BigDecimal amountAccessory = new BigDecimal(0).setScale(2); // 配件金额
    private BigDecimal amountShip = new BigDecimal(0).setScale(2); // 配送费
    private BigDecimal amountCoupon = new BigDecimal(0).setScale(2); // 抵用券
    private BigDecimal amountBalance = new BigDecimal(0).setScale(2); // 余额抵用
    private BigDecimal amountRedpacket = new BigDecimal(0).setScale(2); // 代金券抵用
    private BigDecimal amountUsed = new BigDecimal(0).setScale(2); // 已使用的总抵（余额和代金券任一使用的抵用部分即为已抵用）
    private BigDecimal amountPay = new BigDecimal(0).setScale(2); // 本次需支付的金额（商品总金额+配送费-优惠券抵用-已抵用）
    private BigDecimal amountPromotion = new BigDecimal(0).setScale(2);

    /**
     * cartId, ruleIds, specIds and quantity are copied from the arguments in onResume. They are
     * sent back verbatim both in the checkout request and in the order JSON.
     */
    private String cartId;
    private String ruleIds;
    private String specIds;
    private String quantity;
    private String receiveName;
    private String receivePhone;
    private String receiveAddr;
    private String cShopId = "";
    private String cShopName = "";
    private String cShopAddr = "";
    private String cCouponId = ""; // 优惠券id
    private String mShipType = "";
    private String mOrderType = "1";
    /**
     * Id of the chosen receiving address. An empty value means none is chosen, and the
     * same-as-receiver phone toggle refuses to act while it is empty.
     */
    private String receiveAddrId;
    private String receiveDate;
    private String receiveTime;
    private String receiveCity;
    private String receiveAera;
    private String buyer_phone;
    private String pay_type;
    /**
     * Filled from the default address's getLat() value or from the picker's select_addrid extra.
     * It is passed back to the address picker as its current selection.
     */
    private String select_addrid;

    private static final String TAG = OrderCreateFragment2.class
            .getSimpleName();
    /**
     * The submit_type argument picks the checkout API: SUBMIT_TYPE_NORMAL calls
     * cart.direct_checkout, and SUBMIT_TYPE_CART calls cart.checkout with the cart id added.
     */
    private static final int SUBMIT_TYPE_NORMAL = 1;
    private static final int SUBMIT_TYPE_CART = 2;

    /**
     * One request code is shared by the address, coupon and shop pickers. onActivityResult tells
     * their replies apart by the RESULT_CODE_* values below, which it checks before looking at the
     * request code.
     */
    private static final int REQUEST_CODE = 100;
    private static final int REQUEST_CODE_CAMERA = 101;
    private static final int REQUEST_CODE_PHOTO = 102;
    private static final int RESULT_CODE_COUPON = 230;
    private static final int RESULT_CODE_SHOP = 330;
    private static final int RESULT_CODE_ADDR = 430;// 收货地址


    /**
     * Pickup shop chosen for each group, null until the shop picker returns. The current entry is
     * handed back to the picker, so reopening it shows the earlier choice.
     */
    private ArrayList<shopItemData> shopItems = new ArrayList<shopItemData>();
    private shopItemData shopItem;
    /**
     * Passed to the coupon chooser and replaced by the chooser's bf_select extra, which falls back
     * to -1 when the extra is absent.
     */
    private int bf_select = -1;

    CommentDialog inputDialog;
    private boolean useBalanceSelected = false;
    /**
     * True until the first usable checkout reply arrives. It makes the header, footer, payment
     * rows and adapter get attached only once.
     */
    private boolean isFristLoad = true;

    /**
     * Accessory charge ids and quantities for each group, as strings returned by
     * AccessoryActivity. Both arrays are resized to the group count on each checkout reply, and
     * getSendOrderMsg joins them with commas.
     */
    private String[] charge_ids;
    private String[] cquantitys;

    /**
     * final_amount and favourable are recomputed by getFinalAmount on every call; original_amount
     * holds the server's final amount at scale 2.
     */
    private BigDecimal final_amount = new BigDecimal(0).setScale(2);
    private BigDecimal original_amount = new BigDecimal(0).setScale(2);
    private BigDecimal favourable = new BigDecimal(0).setScale(2);
    private static final int REQUEST_CODE_ACCESSORY = 103;

    private OrderProductAdapter adapter;

    private ApiClient2 mApiClient;
    private AppPrefs mAppConfig;
    /**
     * b_temp is the balance actually applied and jf_temp is the points value divided by 100 that
     * is applied. getFinalAmount overwrites both and copies them into user_money_paid and
     * user_points for the order JSON.
     */
    private double b_temp;
    private double jf_temp;
    private double user_money_paid;
    private double user_points;
    /**
     * Non-cancelable progress dialog shown while order.submit runs. onComplete, onException and
     * onApiError each dismiss it if it is showing.
     */
    private Dialog pDialog;
    private Dialog exitDialog;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is built on every view creation, but data is only requested later in
        // onResume.
        initLayout(inflater,container);
        return mRootManager.getRootView();

    }

    private CommonPageView mRootManager;
    private RelativeLayout lay_order_receive_addr;
    private Button btn_order_submit;
    private TextView tv_order_receive_name;
    private TextView tv_order_receive_addr;
    private TextView tv_all_price;
    private RelativeLayout rl_other_pay;
    private FrameLayout lay_order_use_coupon;
    private FrameLayout lay_order_use_balance;
    private ImageView iv_order_use_balance_select;
    private FrameLayout lay_order_use_integral;
    private ImageView iv_order_use_integral_select;
    private TextView tv_order_coupon_name;
    private TextView tv_order_coupon_detail;
    private TextView tv_order_integral_detail;
    private TextView tv_order_balance_detail;
    private TextView tv_use_points;
    private LinearLayout ll_default_common_type;
    private LinearLayout ll_other_common_type;
    private LinearLayout ll_same_to_userphone;
    private EditText et_receiver_phone;
    private TextView default_hint;
    private ImageView iv_same_to_userphone;
    private TextView tv_order_balance_title;
    private ProgressBar pbOrder;
    private View mContentView;
    private View headView;
    private View footView;
    private ListView lv_order_list;
    private ScrollView svMain;
    private TextView tv_order_integral_title;
    private TextView tv_all_price_extras;
    private TextView tv_order_receive_tips;
    private ImageView iv_order_more_flag;
    private ArrayList<ImageView> lv_imageviews = new ArrayList<ImageView>();

    private void initLayout(LayoutInflater inflater, @Nullable ViewGroup container) {
        // CommonPageView supplies the title bar and content area. The back control reports to this
        // fragment's onClick as lay_title_bar_back.
        mRootManager = CommonPageView.create(getActivity(), inflater, container);
        mRootManager.setContentLayout(R.layout.fragment_order_new);
        mRootManager.setTitleRes(R.string.ui_order_title);
        mRootManager.setBackClickListener(this);
        mContentView = mRootManager.getContentView();
        // Head and foot views are inflated apart from the list and are only added as its header
        // and footer when the first checkout reply arrives.
        headView =View.inflate(mActivity, R.layout.item_order_head,null);
        footView =View.inflate(mActivity,R.layout.item_order_fotter,null);
        pbOrder = (ProgressBar) mContentView.findViewById(R.id.pb_order);
        tv_all_price = (TextView) mContentView.findViewById(R.id.tv_all_price);
        tv_all_price_extras = (TextView) mContentView.findViewById(R.id.tv_all_price_extras);
        lv_order_list = (ListView) mContentView.findViewById(R.id.lv_order_list);


        lay_order_receive_addr = (RelativeLayout) headView
                .findViewById(R.id.lay_order_receive_addr);
        tv_order_receive_tips = (TextView) headView.findViewById(R.id.tv_order_receive_tips);
        default_hint = (TextView) headView.findViewById(R.id.default_hint);
        tv_order_receive_name = (TextView) headView
                .findViewById(R.id.tv_order_receive_name);
        tv_order_receive_addr = (TextView) headView
                .findViewById(R.id.tv_order_receive_addr);
        et_receiver_phone = (EditText) headView.findViewById(R.id.et_receiver_phone);
        ll_same_to_userphone = (LinearLayout) headView.findViewById(R.id.ll_same_to_userphone);
        iv_same_to_userphone = (ImageView) headView.findViewById(R.id.iv_same_to_userphone);

        btn_order_submit = (Button) mContentView
                .findViewById(R.id.btn_order_submit);

        lay_order_use_coupon = (FrameLayout) footView
                .findViewById(R.id.lay_order_use_coupon);
        iv_order_more_flag = (ImageView) footView
                .findViewById(R.id.iv_order_more_flag);
        tv_order_coupon_name = (TextView) footView
                .findViewById(R.id.tv_order_coupon_name);
        tv_order_coupon_detail = (TextView) footView
                .findViewById(R.id.tv_order_coupon_detail);
        lay_order_use_balance = (FrameLayout) footView
                .findViewById(R.id.lay_order_use_balance);
        tv_order_balance_title = (TextView) footView.findViewById(R.id.tv_order_balance_title);
        tv_order_balance_detail = (TextView) footView.findViewById(R.id.tv_order_balance_detail);
        iv_order_use_balance_select = (ImageView) footView
                .findViewById(R.id.iv_order_use_balance_select);
        lay_order_use_integral = (FrameLayout) footView
                .findViewById(R.id.lay_order_use_integral);
        tv_order_integral_title = (TextView) footView.findViewById(R.id.tv_order_integral_title);
        tv_order_integral_detail = (TextView) footView.findViewById(R.id.tv_order_integral_detail);
        iv_order_use_integral_select = (ImageView) footView
                .findViewById(R.id.iv_order_use_integral_select);
        // Hidden until a checkout reply reports at least 1000 points; the integral click and
        // getFinalAmount both ignore the selector while it is hidden.
        iv_order_use_integral_select.setVisibility(View.GONE);
        ll_default_common_type = (LinearLayout) footView.findViewById(R.id.ll_default_common_type);
        ll_other_common_type = (LinearLayout) footView.findViewById(R.id.ll_other_common_type);
        tv_use_points = (TextView) footView.findViewById(R.id.tv_use_points);
        rl_other_pay = (RelativeLayout) footView.findViewById(R.id.rl_other_pay);

        // Note-entry dialog attached to the fragment_order container. Its send listener below
        // writes the text back to the row that opened it.
        inputDialog = new CommentDialog(getActivity()).attachTo(mContentView,
                R.id.fragment_order);

        lay_order_receive_addr.setOnClickListener(this);
        ll_same_to_userphone.setOnClickListener(this);
        iv_same_to_userphone.setOnClickListener(this);

        lay_order_use_coupon.setOnClickListener(this);
        lay_order_use_balance.setOnClickListener(this);
        iv_order_use_balance_select.setOnClickListener(this);
        lay_order_use_integral.setOnClickListener(this);
        iv_order_use_integral_select.setOnClickListener(this);
        btn_order_submit.setOnClickListener(this);

        // Full-screen, non-cancelable dialog, so the user cannot interact while an order is being
        // submitted.
        pDialog = new Dialog(getActivity(), R.style.order_dialog);
        View vDialog = inflater.inflate(R.layout.layout_order_dialog, null);
        pDialog.setContentView(vDialog, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        pDialog.setCancelable(false);

        // Confirmation shown on back: the OK button closes the screen through finish(), and the
        // cancel button only dismisses the dialog.
        exitDialog = new MyOrderHintDialog(getActivity(),
                R.style.CustomDialog, new MyOrderHintDialog.OrderHintCallback() {

            @Override
            public void OkDown() {
                exitDialog.dismiss();
                finish();
            }

            @Override
            public void CancleDown() {
                exitDialog.dismiss();
            }
        }, "确定要放弃填写订单吗?", "稍后再订", "继续填写");

        pbOrder.setVisibility(View.VISIBLE);
        // Makes the first onResume send the checkout request. onComplete clears the flag, so
        // returning from other screens does not reload unless an address result sets it again.
        isNeedRrefresh = true;

        // Depends on currentPosition and currentHolder, which the row's note click sets before
        // showing the dialog. The text goes into both comms and the group's buyer_msg, and
        // currentHolder is cleared once it has been updated.
        inputDialog.setOnSendClickListener(new CommentDialog.OnSendClickListener() {

            @Override
            public void onSendClick(String content) {
                comms.set(currentPosition, content);
                orderGroups.get(currentPosition).setBuyer_msg(
                        content);
                if (comms.get(currentPosition) != null
                        && !TextUtils.isEmpty(comms.get(currentPosition))) {
                    currentHolder.et_what_want_say.setText(comms.get(currentPosition));
                }
                currentHolder = null;

            }
        });
    }



    private boolean isNeedRrefresh = false;

    /**
     * Arguments for a direct purchase: cart_id is stored empty and submit_type selects
     * cart.direct_checkout.
     */
    public static OrderCreateFragment2 newInstance(String ruleIds,
                                                   String specId, String quantity) {
        OrderCreateFragment2 fragment = new OrderCreateFragment2();
        Bundle args = new Bundle();
        args.putString("cart_id", "");
        args.putString("rule_id", ruleIds);
        args.putString("spec_id", specId);
        args.putString("quantity", quantity);
        args.putInt("submit_type", SUBMIT_TYPE_NORMAL);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Arguments for checking out from the cart: cart_id is kept and submit_type selects
     * cart.checkout, which also receives the cart id.
     */
    public static OrderCreateFragment2 newInstance(String cartId,
                                                   String ruleIds, String specIds, String quantity) {
        OrderCreateFragment2 fragment = new OrderCreateFragment2();
        Bundle args = new Bundle();
        args.putString("cart_id", cartId);
        args.putString("rule_id", ruleIds);
        args.putString("spec_id", specIds);
        args.putString("quantity", quantity);
        args.putInt("submit_type", SUBMIT_TYPE_CART);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * mActivity is only assigned when the host is a BaseActivity; the toasts, the receiver
     * registration and the row inflation all go through it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BaseActivity) {
            mActivity = (BaseActivity) activity;
        }
    }

    /**
     * The API client and preferences come from shared getInstance accessors and are ready before
     * onResume needs them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApiClient = ApiClient2.getInstance(getActivity());
        mAppConfig = AppPrefs.getInstance(getActivity());
    }


    /**
     * The checkout request is rebuilt from the arguments each time isNeedRrefresh is set, so
     * choosing a new address reloads prices and delivery data for it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getArguments() != null && isNeedRrefresh) {
            cartId = getArguments().getString("cart_id");
            ruleIds = getArguments().getString("rule_id");
            specIds = getArguments().getString("spec_id");
            quantity = getArguments().getString("quantity");
            int type = getArguments().getInt("submit_type");
            Bundle params = mAppConfig.buildRequestParams();
            params.putString("rule_ids", ruleIds);
            params.putString("spec_ids", specIds);
            params.putString("quantitys", quantity);
            // Empty on the first load. After an address is picked or a default one arrives, it
            // carries that id so the server can price delivery for it.
            params.putString("addr_id", addr_id);
            switch (type) {
                case SUBMIT_TYPE_NORMAL:
                    mApiClient
                            .invoke("cart.direct_checkout", params, this);
                    break;
                case SUBMIT_TYPE_CART:
                    params.putString("cart_id", cartId);
                    mApiClient.invoke("cart.checkout", params, this);
                    break;
            }
        }
    }



    /**
     * Clears the chosen address ids but still shows the last receiver name and address text in the
     * hint line. It also unchecks the same-phone toggle, putting the user's login name back in the
     * phone field only when it passes checkPhoneNo.
     */
    public void resetAddr() {
        receiveAddrId = "";
        select_addrid = "";
        tv_order_receive_name.setText(receiveName
                + (TextUtils.isEmpty(receivePhone) ? "" : " " + receivePhone));
        default_hint.setVisibility(View.VISIBLE);
        default_hint.setText(receiveAddr);
        tv_order_receive_addr.setVisibility(View.GONE);
        tv_order_receive_addr.setText(receiveCity + " " + receiveAera + " "
                + receiveAddr);
        tv_order_receive_addr.setTextColor(Color.rgb(0, 0, 0));
        // Once the address is cleared, the copied receiver phone no longer applies. The field
        // falls back to the login name or empty, and the toggle is unchecked.
        if (iv_same_to_userphone.isSelected()) {
            if (checkPhoneNo(mAppConfig.getUserName())) {
                et_receiver_phone.setText(mAppConfig.getUserName());
            } else {
                et_receiver_phone.setText("");
            }
            iv_same_to_userphone.setSelected(false);
            iv_same_to_userphone.setFocusable(true);
            iv_same_to_userphone.setFocusableInTouchMode(true);
        }
    }

    /**
     * The back key shows the exit confirmation instead of leaving directly; other keys go to the
     * base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((KeyEvent.KEYCODE_BACK == keyCode)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            exitDialog.show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_bar_back:// 返回
                exitDialog.show();
                break;
            case R.id.lay_order_receive_addr:// 收货地址
                // The preference listener and the address broadcast receiver are both registered
                // before the picker opens. isRegist tells onDestroy that the receiver needs
                // unregistering.
                mAppConfig.registerListener(this);
                IntentFilter filter = new IntentFilter();
                filter.addAction("updateaddress");
                // Highest priority puts this receiver first for the ordered updateaddress
                // broadcast, which it then aborts.
                filter.setPriority(Integer.MAX_VALUE);
                mActivity.registerReceiver(myReceiver, filter);
                isRegist = true;
                // newFormdata must already be loaded here, since the brand ids, product amounts
                // and address spec ids for the picker come from it.
                CommentLauncher.startAddressSelect(getActivity(), REQUEST_CODE,
                        RESULT_CODE_ADDR, newFormdata.getBrand_ids(),
                        newFormdata.getProduct_amounts(), receiveAddrId,
                        newFormdata.getAddr_spec_ids(), "", select_addrid);
                MobclickAgent.onEvent(getActivity(), "click_order_create_receive");
                break;
            case R.id.lay_order_use_coupon:
                // bf_select carries the previous choice to the coupon chooser. Its answer arrives
                // in onActivityResult as RESULT_CODE_COUPON.
                CommentLauncher.startCartChooseCoupon(getActivity(), REQUEST_CODE,
                        bf_select);
                MobclickAgent.onEvent(getActivity(), "click_order_create_coupon");
                break;
            case R.id.lay_order_use_balance:
            // The row and the check icon share one toggle. Flipping the selection then recomputing
            // is enough, because getFinalAmount reads the balance choice from the icon's selected
            // state.
            case R.id.iv_order_use_balance_select:
                if (iv_order_use_balance_select.isSelected()) {
                    iv_order_use_balance_select.setSelected(false);
                } else {
                    iv_order_use_balance_select.setSelected(true);
                }
                getFinalAmount();
                break;


            // checkSubmit shows its own toast on failure. On success the order JSON is Base64
            // encoded with NO_WRAP, so it is one line without breaks, and sent as order_data while
            // the blocking dialog shows.
            case R.id.btn_order_submit:
                if (checkSubmit()) {
                    String str = getSendOrderMsg();
                    String str1 = Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
                    Bundle params = mAppConfig.buildRequestParams();
                    params.putString("order_data", str1);
                    mApiClient.invoke("order.submit", params, this);
                    pDialog.show();
                }
                break;
            case R.id.lay_order_use_integral:
            case R.id.iv_order_use_integral_select:
                // Points can only be toggled while the selector is visible, which needs at least
                // 1000 points in the last reply.
                if (iv_order_use_integral_select.getVisibility() == View.VISIBLE) {
                    if (iv_order_use_integral_select.isSelected()) {
                        iv_order_use_integral_select.setSelected(false);
                        tv_use_points.setVisibility(View.GONE);
                    } else {
                        double currentOrder = getAmountWithoutPayWay();
                        iv_order_use_integral_select.setSelected(true);
                        tv_use_points.setVisibility(View.VISIBLE);
                        // The label shows whichever is smaller, points divided by 100 in whole
                        // units or the payable amount. With 2500 points jf is 25, so an 18.5 order
                        // shows the order amount of 18.5, while a 40 order shows 25.00.
                        int jf = Integer.parseInt(newFormdata.getPoints()) / 100;
                        if (jf > currentOrder) {
                            tv_use_points.setText("订单金额：￥" + currentOrder);
                        } else {
                            tv_use_points.setText("积分抵扣：￥" + jf + ".00");
                        }
                    }
                    getFinalAmount();
                }
                break;
            // The listener for this row is attached in addPayWayFooter. Each tap toggles the
            // non-default payment list and swaps the arrow icon.
            case R.id.rl_other_pay:
                if (ll_other_common_type.getVisibility() == View.GONE) {
                    ll_other_common_type.setVisibility(View.VISIBLE);
                    iv_order_more_flag.setImageResource(R.drawable.icon_tag_up);
                } else {
                    ll_other_common_type.setVisibility(View.GONE);
                    iv_order_more_flag.setImageResource(R.drawable.icon_tag_down);
                }
                break;
            // Checked state copies the receiver's phone and locks the field against editing;
            // unchecking clears it and unlocks it. Checking requires a chosen address, otherwise a
            // toast appears and nothing changes.
            case R.id.ll_same_to_userphone:
            case R.id.iv_same_to_userphone:
                if (iv_same_to_userphone.isSelected()) {
                    et_receiver_phone.setText("");
                    iv_same_to_userphone.setSelected(false);
                    et_receiver_phone.setFocusable(true);
                    et_receiver_phone.setFocusableInTouchMode(true);
                } else {
                    if (TextUtils.isEmpty(receiveAddrId)) {
                        mActivity.showToast("请选择收货人");
                        return;
                    }
                    et_receiver_phone.setText(receivePhone);
                    iv_same_to_userphone.setSelected(true);
                    et_receiver_phone.setFocusable(false);
                    et_receiver_phone.setFocusableInTouchMode(false);
                }
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    /**
     * Row view cache keyed by position. getView ignores the recycled view it is given and keeps
     * one inflated row per position, so each holder belongs to exactly one group index.
     */
    HashMap<Integer, View> lmap = new HashMap<Integer, View>();

    /**
     * Adapter over groupLists that renders each group's products, subtotal, shipping or pickup
     * choice, time, store and note. It writes the resulting ship type into the matching
     * orderGroups entry, and a single onClick serves all row controls through view tags.
     */
    class OrderProductAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            // Zero rows until the first checkout reply sets groupLists.
            return groupLists == null ? 0 : groupLists.size();
        }

        @Override
        public NewFormData.GroupsBean getItem(int position) {
            return groupLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView tv_group_name;
            TextView tv_access_pay;
            ListView lv_item_order;
            LinearLayout ll_charge_tips;
            LinearLayout choose_order_send_style;
            ImageView choose_send_icon;
            LinearLayout choose_order_get_style;
            ImageView choose_get_icon;
            TextView tv_delivery_text ;
            LinearLayout ll_content_send;
            TextView tv_delivery_fee;
            LinearLayout ll_delivery_time;
            TextView tv_delivery_time;
            LinearLayout ll_content_get;
            LinearLayout ll_get_store;
            TextView tv_get_store;
            LinearLayout ll_get_time;
            TextView tv_get_time;
            LinearLayout ll_send_express;
            TextView tv_pay_express;
            TextView et_what_want_say;
            TextView tv_product_num;
            TextView tv_product_price;
            LinearLayout ll_double_type;
            View line_double_type;

        }

        /**
         * The first call for a position inflates item_order_new and stores it in lmap; later calls
         * reuse that view and rebind it. Every call also reassigns tags and listeners, and updates
         * orderGroups with the ship type the row implies.
         */
        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            final ViewHolder holder;
            View view;
            if (lmap.get(position) == null) {
                holder = new ViewHolder();
                view = View.inflate(mActivity, R.layout.item_order_new, null);
                holder.tv_group_name = (TextView) view
                        .findViewById(R.id.tv_group_name);
                holder.tv_access_pay = (TextView) view
                        .findViewById(R.id.tv_access_pay);
                holder.lv_item_order = (ListView) view
                        .findViewById(R.id.lv_item_order);
                holder.ll_charge_tips = (LinearLayout) view
                        .findViewById(R.id.ll_charge_tips);
                holder.choose_order_send_style = (LinearLayout) view
                        .findViewById(R.id.choose_order_send_style);
                holder.choose_send_icon = (ImageView) view.findViewById(R.id.choose_send_icon);
                holder.choose_order_get_style = (LinearLayout) view
                        .findViewById(R.id.choose_order_get_style);
                holder.choose_get_icon = (ImageView) view.findViewById(R.id.choose_get_icon);
                holder.tv_delivery_text = (TextView) view.findViewById(R.id.tv_delivery_text);
                holder.ll_content_send = (LinearLayout) view.findViewById(R.id.ll_content_send);
                holder.tv_delivery_fee = (TextView) view.findViewById(R.id.tv_delivery_fee);
                holder.ll_delivery_time = (LinearLayout) view.findViewById(R.id.ll_delivery_time);
                holder.tv_delivery_time = (TextView) view.findViewById(R.id.tv_delivery_time);
                holder.ll_content_get = (LinearLayout) view.findViewById(R.id.ll_content_get);
                holder.ll_get_store = (LinearLayout) view.findViewById(R.id.ll_get_store);
                holder.tv_get_store = (TextView) view.findViewById(R.id.tv_get_store);
                holder.ll_get_time = (LinearLayout) view.findViewById(R.id.ll_get_time);
                holder.tv_get_time = (TextView) view.findViewById(R.id.tv_get_time);
                holder.ll_send_express = (LinearLayout) view.findViewById(R.id.ll_send_express);
                holder.tv_pay_express = (TextView) view.findViewById(R.id.tv_pay_express);
                holder.et_what_want_say = (TextView) view
                        .findViewById(R.id.et_what_want_say);
                holder.tv_product_num = (TextView) view
                        .findViewById(R.id.tv_product_num);
                holder.tv_product_price = (TextView) view
                        .findViewById(R.id.tv_product_price);
                holder.ll_double_type = (LinearLayout) view.findViewById(R.id.ll_double_type);
                holder.line_double_type = view.findViewById(R.id.line_double_type);

                lmap.put(position, view);
                view.setTag(holder);
            } else {
                view = lmap.get(position);
                holder = (ViewHolder) view.getTag();
            }

            final NewFormData.GroupsBean groupBean =
                    getItem(position);
            // The accessory row appears only for groups that have charges.
            if (groupBean.getCharges() == null || groupBean.getCharges().isEmpty()) {
                holder.ll_charge_tips.setVisibility(View.GONE);
            } else {
                holder.ll_charge_tips.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(comms.get(position))) {
                holder.et_what_want_say.setText(comms.get(position));
            }
            holder.tv_group_name.setText(groupBean.getRule().getRule_name());
            holder.tv_product_num.setText("共" + groupBean.getTotal_num() + "件商品");
            holder.tv_delivery_text.setText(groupBean.getDistribution().getDelivery_text());
            // Accessory cost shown at two decimals, rounded half up, and hidden when the group has
            // none.
            if (access_pay.get(position) > 0) {
                holder.tv_access_pay.setVisibility(View.VISIBLE);
                holder.tv_access_pay.setText("￥" + new BigDecimal(access_pay.get(position)).setScale(2, RoundingMode.HALF_UP));
            } else {
                holder.tv_access_pay.setVisibility(View.GONE);
            }
            // The subtotal is the product amount plus accessories, printed as a raw double. For
            // example "88.00" plus 12.0 shows "小计:￥100.0", with the price part colored red by the
            // span.
            String str1 = "小计:";
            double p_all_amount = Double.parseDouble(groupBean.getProduct_amount()) + access_pay.get(position);
            String str2 = "￥" + p_all_amount;
            SpannableString span = new SpannableString(str1 + str2);
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.m_main_red)), str1.length(), (str1 + str2).length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tv_product_price.setText(span);

            // Each row gets a fresh nested adapter over the group's products, so rebinding
            // rebuilds the product list.
            final OrderItemAdapter adapter = new OrderItemAdapter(
                    (ArrayList<NewFormData.GroupsBean.ProductsBean>) groupBean.getProducts(),
                    mActivity);
            holder.lv_item_order.setAdapter(adapter);

            // The callback's position indexes the group's products, not groups, and opens that
            // product's detail screen.
            holder.lv_item_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NewFormData.GroupsBean.ProductsBean item = ((ArrayList<NewFormData.GroupsBean.ProductsBean>) groupBean.getProducts()).get(position);
                    ProductInfoActivity.launch(getActivity(),
                            item.getId(), item.getTitle()
                            , "甜品");
                }
            });

            // Distribution flags choose the layout; can_ship and can_take are strings parsed with
            // Integer.parseInt, which throws on non-numeric text.
            int can_same = groupBean.getDistribution().getCan_same();
            groupBean.getDistribution().getCan_stable();
            int can_ship = Integer.parseInt(groupBean.getDistribution().getCan_ship());
            int can_take = Integer.parseInt(groupBean.getDistribution().getCan_take());
            String amount = groupBean.getDistribution().getDelivery_amount();
            holder.line_double_type.setVisibility(View.VISIBLE);
            // Pickup allowed: with no shipping the row is pickup-only and the ship type becomes
            // "shop". With shipping too, both choices are shown and groupBean.isShip decides which
            // is selected.
            if (can_take == 1) {
                 if (can_ship == 0) {
                    holder.choose_order_send_style.setVisibility(View.GONE);
                    holder.choose_order_get_style.setVisibility(View.VISIBLE);
                    holder.choose_get_icon.setSelected(true);
                    holder.ll_content_get.setVisibility(View.VISIBLE);
                    holder.ll_content_send.setVisibility(View.GONE);
                    holder.ll_send_express.setVisibility(View.GONE);
                    orderGroups.get(position).setShip_type("shop");
                } else if (can_ship == 1) {//自取配送

                    // Both styles are visible, so the user's last tap, stored in isShip by
                    // onClick, is restored on every rebind.
                    holder.choose_order_get_style.setVisibility(View.VISIBLE);
                    holder.choose_order_send_style.setVisibility(View.VISIBLE);
                    if (groupBean.isShip) {
                        holder.choose_send_icon.setSelected(true);
                        holder.choose_get_icon.setSelected(false);
                        holder.ll_content_send.setVisibility(View.VISIBLE);
                        holder.ll_content_get.setVisibility(View.GONE);
                        orderGroups.get(position).setShip_type("delivery");
                        try {
                            // Delivery fee text: a negative amount means the address cannot be
                            // served, zero shows as free, and any other value is shown as its raw
                            // double. Unparseable text is treated like a negative amount.
                            double p_amount = Double.parseDouble(amount);
                            if(p_amount<0){
                                holder.tv_delivery_fee.setText("该地址不支持配送");
                            }else {
                                if(p_amount == 0){
                                    holder.tv_delivery_fee.setText("免费");
                                }else{
                                    holder.tv_delivery_fee.setText("￥" + p_amount);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.tv_delivery_fee.setText("该地址不支持配送");
                        }

                    } else {
                        orderGroups.get(position).setShip_type("shop");
                        holder.choose_get_icon.setSelected(true);
                        holder.choose_send_icon.setSelected(false);
                        holder.ll_content_send.setVisibility(View.GONE);
                        holder.ll_content_get.setVisibility(View.VISIBLE);
                    }
                    holder.ll_send_express.setVisibility(View.GONE);
                }
            } else if (can_take == 0) {
                // No pickup. The can_same flag takes precedence and shows express shipping only;
                // otherwise, when shipping is allowed, the row is delivery-only.
                holder.choose_order_get_style.setVisibility(View.GONE);

                if (can_same == 1) {
                    configureExpress(position, holder, amount, groupBean.getDistribution().getDelivery_text());
                } else if (can_ship == 1) {
                    holder.choose_order_get_style.setVisibility(View.GONE);
                    holder.choose_order_send_style.setVisibility(View.VISIBLE);
                    holder.choose_send_icon.setSelected(true);
                    holder.ll_content_send.setVisibility(View.VISIBLE);
                    holder.ll_content_get.setVisibility(View.GONE);
                    holder.ll_send_express.setVisibility(View.GONE);
                    orderGroups.get(position).setShip_type("delivery");
                    try {
                        double p_amount = Double.parseDouble(amount);
                        if(p_amount<0){
                            holder.tv_delivery_fee.setText("该地址不支持配送");
                        }else {
                            if(p_amount == 0){
                                holder.tv_delivery_fee.setText("免费");
                            }else{
                                holder.tv_delivery_fee.setText("￥" + p_amount);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.tv_delivery_fee.setText("该地址不支持配送");
                    }
                }
            }
            // Tags hand the group, holder and position to the shared onClick. The keys differ by
            // view: ll_get_store keeps the position under item_tag_b and the holder under
            // item_tag_c, while the time and style rows use the opposite order.
            holder.ll_charge_tips.setTag(R.id.item_tag_a, groupBean);
            holder.ll_charge_tips.setTag(R.id.item_tag_b, position);
            holder.ll_get_time.setTag(R.id.item_tag_a, groupBean);
            holder.ll_get_time.setTag(R.id.item_tag_b, holder);
            holder.ll_get_time.setTag(R.id.item_tag_c, position);
            holder.ll_delivery_time.setTag(R.id.item_tag_a, groupBean);
            holder.ll_delivery_time.setTag(R.id.item_tag_b, holder);
            holder.ll_delivery_time.setTag(R.id.item_tag_c, position);
            holder.ll_get_store.setTag(R.id.item_tag_a, groupBean);
            holder.ll_get_store.setTag(R.id.item_tag_b, position);
            holder.ll_get_store.setTag(R.id.item_tag_c, holder);
            holder.choose_order_send_style.setTag(R.id.item_tag_a, holder);
            holder.choose_order_send_style.setTag(R.id.item_tag_b, groupBean);
            holder.choose_order_send_style.setTag(R.id.item_tag_c, position);
            holder.choose_order_get_style.setTag(R.id.item_tag_a, holder);
            holder.choose_order_get_style.setTag(R.id.item_tag_b, groupBean);
            holder.choose_order_get_style.setTag(R.id.item_tag_c, position);
            holder.et_what_want_say.setTag(R.id.item_tag_a, position);
            holder.et_what_want_say.setTag(R.id.item_tag_b, holder);
            holder.ll_charge_tips.setOnClickListener(this);
            holder.choose_order_send_style.setOnClickListener(this);
            holder.choose_order_get_style.setOnClickListener(this);
            holder.et_what_want_say.setOnClickListener(this);
            holder.ll_delivery_time.setOnClickListener(this);
            holder.ll_get_store.setOnClickListener(this);
            holder.ll_get_time.setOnClickListener(this);
            return view;
        }

        /**
         * Express layout: both choice rows are hidden and the ship type becomes "same" with an
         * empty date and the delivery text as time text, which checkSubmit accepts without a date.
         * A negative or unparseable amount only sets the fee text and leaves the group's ship type
         * untouched.
         */
        private void configureExpress(int position, ViewHolder holder, String amount, String text) {
            holder.line_double_type.setVisibility(View.GONE);
            holder.ll_double_type.setVisibility(View.GONE);
            holder.ll_send_express.setVisibility(View.VISIBLE);
            holder.ll_content_send.setVisibility(View.GONE);
            holder.ll_content_get.setVisibility(View.GONE);
            try {
                double p_amount = Double.parseDouble(amount);
                if(p_amount<0){
                    holder.tv_pay_express.setText("该地址不支持配送");
                }else {
                    if(p_amount == 0){
                        holder.tv_pay_express.setText("免费");
                        orderGroups.get(position).setShip_type("same");
                        orderGroups.get(position).setShip_date("");
                        orderGroups.get(position).setShip_time_text(text);
                    }else {
                        holder.tv_pay_express.setText("快递￥" + p_amount);
                        orderGroups.get(position).setShip_type("same");
                        orderGroups.get(position).setShip_date("");
                        orderGroups.get(position).setShip_time_text(text);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.tv_pay_express.setText("该地址不支持配送");
            }
        }

        /**
         * Single click handler for all row controls. It reads the group, holder and position from
         * the tags set in getView instead of capturing them, so one listener instance serves every
         * row.
         */
        @Override
        public void onClick(View v) {
            ViewHolder holder;
            NewFormData.GroupsBean data;
            int position;
            switch (v.getId()) {
                // Remembers which row opened the note dialog so its send listener can write the
                // text back to that row.
                case R.id.et_what_want_say:
                    currentPosition = (Integer) v.getTag(R.id.item_tag_a);
                    currentHolder = (ViewHolder) v.getTag(R.id.item_tag_b);
                    inputDialog.show(comms.get(currentPosition));
                    break;
                // Opens AccessoryActivity with the group, its position, the current charge arrays
                // and the note. The reply is handled under REQUEST_CODE_ACCESSORY and brings the
                // position back so the right entries are updated.
                case R.id.ll_charge_tips:
                    currentPosition = (Integer) v.getTag(R.id.item_tag_b);
                    Intent intent1 = new Intent(getActivity(), AccessoryActivity.class);
                    intent1.putExtra("data", (NewFormData.GroupsBean) v.getTag(R.id.item_tag_a));
                    intent1.putExtra("position", currentPosition);
                    intent1.putExtra("charge_ids", charge_ids);
                    intent1.putExtra("cquantitys", cquantitys);
                    intent1.putExtra("description", comms.get(currentPosition));

                    getActivity().startActivityForResult(intent1, REQUEST_CODE_ACCESSORY);
                    MobclickAgent.onEvent(getActivity(), "click_order_create_accessory");
                    break;
                // Choosing delivery stores isShip so a rebind keeps the choice. The subtotal is
                // recomputed as product amount plus accessories with no fee change.
                case R.id.choose_order_send_style:
                    holder = (ViewHolder) v.getTag(R.id.item_tag_a);
                    data = (NewFormData.GroupsBean) v.getTag(R.id.item_tag_b);
                    position = (Integer) v.getTag(R.id.item_tag_c);
                    data.isShip = true;
                    holder.ll_content_send.setVisibility(View.VISIBLE);
                    holder.ll_content_get.setVisibility(View.GONE);
                    holder.choose_send_icon.setSelected(true);
                    holder.choose_get_icon.setSelected(false);
                    String str1 = "小计:";
                    double p_all_amount = Double.parseDouble(data.getProduct_amount()) + access_pay.get(position);
                    String str2 = "￥" + p_all_amount;
                    SpannableString span = new SpannableString(str1 + str2);
                    span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.m_main_red)), str1.length(), (str1 + str2).length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_product_price.setText(span);
                    orderGroups.get(position).setShip_type("delivery");
                    break;
                // Choosing pickup subtracts the delivery amount, clamped at zero when negative,
                // from the subtotal. For example product 88, accessories 12 and delivery 10 show
                // 90.0. The ship type becomes "shop".
                case R.id.choose_order_get_style:
                    holder = (ViewHolder) v.getTag(R.id.item_tag_a);
                    data = (NewFormData.GroupsBean) v.getTag(R.id.item_tag_b);
                    position = (Integer) v.getTag(R.id.item_tag_c);
                    data.isShip = false;
                    holder.ll_content_get.setVisibility(View.VISIBLE);
                    holder.ll_content_send.setVisibility(View.GONE);
                    holder.choose_send_icon.setSelected(false);
                    holder.choose_get_icon.setSelected(true);
                    double p_amount = Double.parseDouble(data.getDistribution().getDelivery_amount());
                    if(p_amount<0){
                        p_amount = 0;
                    }
                    String str11 = "小计:";
                    double p_all_amount1 = Double.parseDouble(data.getProduct_amount()) + access_pay.get(position) - p_amount;
                    String str21 = "￥" + p_all_amount1;
                    SpannableString span1 = new SpannableString(str11 + str21);
                    span1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.m_main_red)), str11.length(), (str11 + str21).length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_product_price.setText(span1);
                    orderGroups.get(position).setShip_type("shop");
                    break;
                // Builds the date and time popup for delivery from the group's valid delivery
                // dates and times. Missing or empty dates stop it with a toast.
                case R.id.ll_delivery_time:
                    NewFormData.GroupsBean bean = (NewFormData.GroupsBean) v.getTag(R.id.item_tag_a);
                    final ViewHolder holder1 = (ViewHolder) v.getTag(R.id.item_tag_b);
                    final int d_position = (Integer) v.getTag(R.id.item_tag_c);
                    if (bean == null) {
                        mActivity.showToast("选择收货时间数据错误！");
                        return;
                    }
                    // Stored in fields, so the lists from the most recently opened row are what
                    // the popup works from.
                    validate_delivery_dates = (ArrayList<NewFormData.GroupsBean.DistributionBean.ValidateDeliveryDatesBean>) bean.getDistribution().getValidate_delivery_dates();
                    validate_delivery_times = (ArrayList<NewFormData.GroupsBean.DistributionBean.ValidateDeliveryTimesBean>) bean.getDistribution().getValidate_delivery_times();
                    if (validate_delivery_dates == null || validate_delivery_dates.isEmpty()) {
                        mActivity.showToast("选择收货时间数据错误！");
                        return;
                    }
                    String[] vd_delivery = new String[validate_delivery_dates.size()];
                    for (int i = 0; i < validate_delivery_dates.size(); i++) {
                        vd_delivery[i] = validate_delivery_dates.get(i).getDate_text();
                    }
                    // The first day offers only times whose first_day_invalid is 0; every later
                    // day shares one array with all times. With 3 dates and 4 times, one of them
                    // invalid on the first day, the rows hold 3, 4 and 4 entries.
                    String[][] vt_1;
                    java.util.ArrayList<NewFormData.GroupsBean.DistributionBean.ValidateDeliveryTimesBean> validate_delivery_times1_1 = new ArrayList<NewFormData.GroupsBean.DistributionBean.ValidateDeliveryTimesBean>();
                    String[] vt2_1 = new String[validate_delivery_times.size()];
                    for (int j = 0; j < validate_delivery_times.size(); j++) {
                        if (validate_delivery_times.get(j).getFirst_day_invalid() == 0) {
                            validate_delivery_times1_1.add(validate_delivery_times.get(j));
                        }
                        vt2_1[j] = validate_delivery_times.get(j).getText();
                    }
                    String[] vt1_2 = new String[validate_delivery_times1_1.size()];
                    for (int j = 0; j < validate_delivery_times1_1.size(); j++) {
                        vt1_2[j] = validate_delivery_times1_1.get(j).getText();
                    }
                    vt_1 = new String[validate_delivery_dates.size()][];
                    vt_1[0] = vt1_2;
                    for (int j = 1; j < validate_delivery_dates.size(); j++) {
                        vt_1[j] = vt2_1;
                    }
                    // The choice is shown in the row, and the group's ship_date is stored as
                    // yyyy-MM-dd with the time text kept as chosen.
                    new DayTimePopup(getActivity(), null, vd_delivery, vt_1, new DayTimePopup.TimeSelectListener() {
                        @Override
                        public void OnTimeClickListener(String daymessage, String timemessage) {
                            receiveDate = daymessage;
                            receiveTime = timemessage;
                            holder1.tv_delivery_time.setText(R.string.ui_order_receive_times);
                            holder1.tv_delivery_time.setText(receiveDate + " " + receiveTime);
                            holder1.tv_delivery_time.setTextColor(Color.rgb(0, 0, 0));
                            // The picked text lacks a year, so the current year is prefixed before
                            // parsing. If the parsed month is lower than the current month, for
                            // example month 0 picked while the current month is 11, a year is
                            // added.
                            SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                            SimpleDateFormat currFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
                            String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
                            String currDate = year + "年" + receiveDate;
                            try {
                                Calendar shipCal = Calendar.getInstance();
                                shipCal.setTime(currFormat.parse(currDate));
                                if (shipCal.get(Calendar.MONTH) < Calendar.getInstance().get(Calendar.MONTH)) {
                                    shipCal.add(Calendar.YEAR, 1);
                                }
                                String destDate = destFormat.format(shipCal.getTime());
                                orderGroups.get(d_position).setShip_date(destDate);
                            } catch (ParseException e) {
                                // If the text does not match the year-month-day pattern, the
                                // unconverted text with the year prefix is stored as the ship
                                // date.
                                orderGroups.get(d_position).setShip_date(currDate);
                            }
                            orderGroups.get(d_position).setShip_time_text(receiveTime);
                        }
                    }).showAtLocation(mContentView.findViewById(R.id.fragment_order), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // Remembers the row so the RESULT_CODE_SHOP reply can update its store text and
                // orderGroups entry. The row's earlier shop choice and the group's brand id go to
                // the picker.
                case R.id.ll_get_store:
                    NewFormData.GroupsBean data1 = (NewFormData.GroupsBean) v.getTag(R.id.item_tag_a);
                    currentPosition = (Integer) v.getTag(R.id.item_tag_b);
                    currentHolder = (ViewHolder) v.getTag(R.id.item_tag_c);
                    CommFragmentActivityOld.startCartChooseShop(getActivity(), REQUEST_CODE,
                            RESULT_CODE_SHOP, data1.getBrand().getId(), shopItems.get(currentPosition));
                    MobclickAgent.onEvent(getActivity(), "click_order_create_shop");
                    break;
                // Pickup time popup, built like the delivery one from the take dates and times.
                // Here the picked day text is stored as ship_date unchanged.
                case R.id.ll_get_time:
                    NewFormData.GroupsBean bean11 = (NewFormData.GroupsBean) v.getTag(R.id.item_tag_a);
                    final ViewHolder holder11 = (ViewHolder) v.getTag(R.id.item_tag_b);
                    final int t_position = (Integer) v.getTag(R.id.item_tag_c);
                    if (bean11 == null) {
                        mActivity.showToast("选择取货时间数据错误！");
                        return;
                    }
                    validate_take_dates = (ArrayList<NewFormData.GroupsBean.DistributionBean.ValidateTakeDatesBean>) bean11.getDistribution().getValidate_take_dates();
                    validate_take_times = (ArrayList<NewFormData.GroupsBean.DistributionBean.ValidateTakeTimesBean>) bean11.getDistribution().getValidate_take_times();
                    if (validate_take_dates == null) {
                        mActivity.showToast("选择取货时间数据错误！");
                        return;
                    }
                    String[] vd = new String[validate_take_dates.size()];
                    for (int i = 0; i < validate_take_dates.size(); i++) {
                        vd[i] = validate_take_dates.get(i).getDate_text();
                    }
                    String[][] vt;
                    java.util.ArrayList<NewFormData.GroupsBean.DistributionBean.ValidateTakeTimesBean> validate_delivery_times1 = new ArrayList<NewFormData.GroupsBean.DistributionBean.ValidateTakeTimesBean>();
                    String[] vt2 = new String[validate_take_times.size()];
                    for (int j = 0; j < validate_take_times.size(); j++) {
                        if (validate_take_times.get(j).getFirst_day_invalid() == 0) {
                            // 第一天仍可用的时段
                            validate_delivery_times1.add(validate_take_times.get(j));
                        }
                        vt2[j] = validate_take_times.get(j).getText();
                    }
                    String[] vt1 = new String[validate_delivery_times1.size()];
                    for (int j = 0; j < validate_delivery_times1.size(); j++) {
                        vt1[j] = validate_delivery_times1.get(j).getText();
                    }
                    vt = new String[validate_take_dates.size()][];
                    vt[0] = vt1;
                    for (int j = 1; j < validate_take_dates.size(); j++) {
                        vt[j] = vt2;
                    }
                    new DayTimePopup(getActivity(), null, vd, vt, new DayTimePopup.TimeSelectListener() {
                        @Override
                        public void OnTimeClickListener(String daymessage, String timemessage) {
                            receiveDate = daymessage;
                            receiveTime = timemessage;
                            holder11.tv_get_time.setText(R.string.ui_order_take_times);
                            holder11.tv_get_time.setText(receiveDate + " " + receiveTime);
                            holder11.tv_get_time.setTextColor(Color.rgb(0, 0, 0));
                            orderGroups.get(t_position).setShip_date(receiveDate);
                            orderGroups.get(t_position).setShip_time_text(receiveTime);
                        }
                    }).showAtLocation(mContentView.findViewById(R.id.fragment_order), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
            }
        }

    }

    /**
     * Row waiting for a note or shop result. It is set by those clicks and cleared once the result
     * has been applied.
     */
    private OrderProductAdapter.ViewHolder currentHolder;
    private int currentPosition = -1;
    /**
     * Per-group order details sent under the group key of the order JSON. Their ship type, date,
     * time text, shop and buyer message are set by the adapter, the popups and the pickers.
     */
    private List<OrderGroupBean> orderGroups = new ArrayList<>();
    /**
     * Address id sent with the checkout request and in the order; checkSubmit refuses to submit
     * while it is empty.
     */
    private String addr_id = "";
    /**
     * Coupon id put into the order JSON, copied from cCouponId whenever a coupon result arrives.
     */
    private String coupon_id = "";

    /**
     * Listens for one change only: on receive_addr the listener unregisters itself. An empty saved
     * address resets the receiver fields and texts to their placeholder strings.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        switch (key) {
            case "receive_addr":
                mAppConfig.unregisterListener(this);
                String addr = sharedPreferences.getString("receive_addr", "");
                if (TextUtils.isEmpty(addr)) {
                    receiveAddrId = "";
                    receiveName = "";
                    receivePhone = "";
                    receiveAddr = "";
                    tv_order_receive_name.setText(R.string.ui_order_receive_name);
                    default_hint.setVisibility(View.VISIBLE);
                    default_hint.setText(R.string.ui_order_receive_addr);
                    tv_order_receive_addr.setVisibility(View.GONE);
                    tv_order_receive_addr.setText(R.string.ui_order_receive_addr);

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                }
                            });
                        }
                    }, 100);
                }
                break;
        }
    }

    /**
     * Parsed checkout reply; the address picker, pricing and order validation all read from it
     * after the first load.
     */
    private NewFormData newFormdata;
    private ArrayList<NewFormData.GroupsBean> groupLists;
    private ArrayList<PayWaysBean> payways;
    private PayWaysBean currentPay;
    /**
     * Static copies of the reply's product amounts, address spec ids and brand ids, replaced on
     * every checkout reply.
     */
    public static String amount;
    public static String spec_ids;
    public static String brand_id;

    private String orderId;

    private ArrayList<NewFormData.GroupsBean.DistributionBean.ValidateDeliveryDatesBean> validate_delivery_dates;
    private ArrayList<NewFormData.GroupsBean.DistributionBean.ValidateDeliveryTimesBean> validate_delivery_times;
    private ArrayList<NewFormData.GroupsBean.DistributionBean.ValidateTakeDatesBean> validate_take_dates;
    private ArrayList<NewFormData.GroupsBean.DistributionBean.ValidateTakeTimesBean> validate_take_times;
    /**
     * Coupon lists from the reply. A header entry with item_type 1 is inserted at index 0 of each
     * non-empty list, and every entry is marked with is_valid "1" or "0".
     */
    public static List<NewFormData.CouponData> valid_ucs = new ArrayList<NewFormData.CouponData>();
    public static List<NewFormData.CouponData> invalid_ucs = new ArrayList<NewFormData.CouponData>();

    double f_amount;
    double favour_able;
    double margin;

    /**
     * Handles both checkout replies and the order submission reply. Any reply dismisses the submit
     * dialog and clears isNeedRrefresh.
     */
    @Override
    public void onComplete(String api, JSONObject result) {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
        isNeedRrefresh = false;
        switch (api) {
            case "cart.direct_checkout":
            case "cart.checkout":
                // invalid_ucs arrives as an object keyed by ids; those keys are collected first so
                // they can be stripped from the text below.
                final List<String> keys = new ArrayList<>();
                try {
                    String ucs = result.getJSONObject("coupons").getString("invalid_ucs");
                    JSONObject json1 = new JSONObject(ucs);
                    Iterator<String> it = json1.keys();
                    while (it.hasNext()) {
                        String next = it.next();
                        keys.add(next);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // 把以 id 为键的对象改写成数组，便于 Gson 解析
                String str = result.toString();
                // Gson expects arrays, but groups arrives as an object keyed by rule id. Turning
                // the braces into brackets and deleting each quoted id followed by a colon makes
                // {"groups":{"a":{…},"b":{…}},"user_money"… read as
                // {"groups":[{…},{…}],"user_money"…}. The closing brace is only matched when
                // user_money is the next key.
                str = str.replace("\"groups\":{", "\"groups\":[");
                str = str.replace("},\"user_money\"", "],\"user_money\"");
                // Every occurrence of a quoted rule id followed by a colon is removed wherever it
                // appears in the text, not only inside groups.
                for (int i = 0; i < ruleIds.split(",").length; i++) {
                    str = str.replace("\"" + ruleIds.split(",")[i] + "\":", "");
                }
                // Same rewrite for invalid_ucs. The closing match needs the coupons object to end
                // right after invalid_ucs and be followed by final_amount.
                str = str.replace("\"invalid_ucs\":{", "\"invalid_ucs\":[");
                str = str.replace("}},\"final_amount\"", "]},\"final_amount\"");
                if (!keys.isEmpty()) {
                    for (int i = 0; i < keys.size(); i++) {
                        str = str.replace("\"" + keys.get(i) + "\":", "");
                    }
                }
                LogUtils.logLong(str, 3000, "TTTTTTT");
                Gson gson = new Gson();
                newFormdata = gson.fromJson(str,
                        com.ralririo.cart.NewFormData.class);

                pbOrder.setVisibility(View.GONE);
                if (null != newFormdata) {
                    // Header and footer are added before setAdapter, which ListView requires on
                    // older platform releases. addPayWayFooter also runs only on this first load,
                    // so the payment rows are built once.
                    if (isFristLoad) {
                        lv_order_list.addHeaderView(headView,null,false);
                        lv_order_list.addFooterView(footView,null,false);

                        addPayWayFooter();
                        isFristLoad = false;
                        adapter = new OrderProductAdapter();
                        lv_order_list.setAdapter(adapter);
                    }
                    // 配送险提示，只要配送支持保险，则显示提示
                    if (newFormdata.getZhongan_insurance() == 1) {
                        // The insurance tip sits in the main content view, and its visibility is
                        // refreshed on every reply.
                        mContentView.findViewById(R.id.ll_order_create_insurance_tips)
                                .setVisibility(View.VISIBLE);// 显示友情提示
                    } else {
                        mContentView.findViewById(R.id.ll_order_create_insurance_tips)
                                .setVisibility(View.GONE);
                    }
                    // A default address with text fills the header and replaces the current
                    // address fields. When it is absent, the earlier choice is left as it is.
                    DefaultAddrBean addrBean = newFormdata.getDefault_addr();
                    if (addrBean != null
                            && !TextUtils.isEmpty(addrBean.getAddr())) {
                        default_hint.setVisibility(View.GONE);
                        tv_order_receive_name.setVisibility(View.VISIBLE);
                        tv_order_receive_addr.setVisibility(View.VISIBLE);
                        tv_order_receive_name.setText(addrBean.getName() + " "
                                + addrBean.getPhone());
                        tv_order_receive_addr.setText(addrBean.getCity()
                                + addrBean.getArea() + addrBean.getAddr());
                        receiveAddrId = addrBean.getId();
                        addr_id = receiveAddrId;
                        receiveName = addrBean.getName();
                        receivePhone = addrBean.getPhone();
                        receiveCity = addrBean.getCity();
                        receiveAera = addrBean.getArea();
                        receiveAddr = addrBean.getAddr();
                        select_addrid = addrBean.getLat();
                    }

                    // On the first reply the per-group collections are grown to one entry per
                    // group, so the adapter can index comms, access_pay, shopItems and orderGroups
                    // by position.
                    if (groupLists == null) {
                    groupLists = (ArrayList<GroupsBean>) newFormdata
                            .getGroups();
                    if (null == groupLists) {
                        groupLists = new ArrayList<>();
                    }
                    charge_ids = new String[groupLists.size()];
                    cquantitys = new String[groupLists.size()];
                    for (int i = 0; i < groupLists.size(); i++) {
                        comms.add(null);
                        access_pay.add(0.0);
                        shopItems.add(null);
                        orderGroups.add(new OrderGroupBean());
                    }
                    }else if(!isFristLoad) {
                        groupLists.clear();
                        shopItems.clear();
                        comms.clear();
                        access_pay.clear();
                        orderGroups.clear();
                        groupLists = (ArrayList<GroupsBean>) newFormdata
                                .getGroups();
                        if (null == groupLists) {
                            groupLists = new ArrayList<>();
                        }
                        charge_ids = new String[groupLists.size()];
                        cquantitys = new String[groupLists.size()];
                        for (int i = 0; i < groupLists.size(); i++) {

                            comms.add(null);
                            access_pay.add(0.0);
                            shopItems.add(null);
                            orderGroups.add(new OrderGroupBean());
                        }

                        // Rows cached in lmap are rebound rather than re-inflated, so a row keeps
                        // its old views but receives the new group data.
                        adapter.notifyDataSetChanged();
                    }


                    // The header entries are added directly to the lists taken from newFormdata.
                    invalid_ucs = newFormdata.getCoupons()
                            .getInvalid_ucs();
                    valid_ucs = newFormdata.getCoupons().getValid_ucs();
                    if (valid_ucs.size() != 0) {
                        NewFormData.CouponData valid_t = new NewFormData.CouponData();
                        valid_t.setCoupon_name("可用代金劵");
                        valid_t.setItem_type(1);
                        valid_ucs.add(0, valid_t);
                        for (int i = 0; i < valid_ucs.size(); i++) {
                            valid_ucs.get(i).setIs_valid("1");
                        }
                    }
                    if (invalid_ucs.size() != 0) {
                        NewFormData.CouponData invalid_t = new NewFormData.CouponData();
                        invalid_t.setCoupon_name("不可用代金劵");
                        invalid_t.setItem_type(1);
                        invalid_ucs.add(0, invalid_t);
                        for (int i = 0; i < invalid_ucs.size(); i++) {
                            invalid_ucs.get(i).setIs_valid("0");
                        }
                    }

                    // The count shown leaves out the header entry added above: three coupons plus
                    // the header give 3.
                    if ((newFormdata.getCoupons().getValid_ucs().size()) > 0) {
                        int coupons = valid_ucs.size() - 1;
                        tv_order_coupon_detail.setText(getString(
                                R.string.ui_order_coupon_detail, coupons));
                        tv_order_coupon_detail.setTextColor(Color.rgb(177, 177, 177));
                    }
                    // A zero balance hides the balance selector, and getFinalAmount then ignores
                    // it.
                    if (Double.parseDouble(newFormdata.getUser_money()) == 0) {
                        tv_order_balance_detail
                                .setText(R.string.ui_order_balance_tips_e);
                        iv_order_use_balance_select.setVisibility(View.GONE);
                    } else {
                        iv_order_use_balance_select.setVisibility(View.VISIBLE);
                        tv_order_balance_detail.setText(getString(
                                R.string.ui_order_balance_detail,
                                newFormdata.getUser_money(),
                                newFormdata.getUser_money()));
                    }

                    // Refreshed on each reply so the static copies match the latest checkout.
                    brand_id = newFormdata.getBrand_ids();
                    amount = newFormdata.getProduct_amounts();
                    spec_ids = newFormdata.getAddr_spec_ids();

                    // 积分总额
                    String points = getString(R.string.user_points);
                    points = String.format(points, newFormdata.getPoints());
                    tv_order_integral_detail.setText(points);
                    // At least 1000 points make the points selector visible; fewer hide it, and
                    // its deduction drops out of the next recompute.
                    if (Double.parseDouble(newFormdata.getPoints()) >= 1000) {
                        iv_order_use_integral_select.setVisibility(View.VISIBLE);
                    } else {
                        iv_order_use_integral_select.setVisibility(View.GONE);
                    }
                    // 获取最终支付额
                    getFinalAmount();
                }
                break;
            // A pay_status of "1" is treated as already paid: the success page opens and the
            // screen closes. Any other value records the order id and starts the tool matching the
            // selected pay type.
            case "order.submit":
                try {
                    JSONObject order = result.getJSONObject("order");
                    String id = order.getString("id");
                    String final_amount = order.getString("final_amount");
                    String status = "";
                    // pay_status is read only when its name appears somewhere in the reply text;
                    // otherwise status stays empty and the payment path runs.
                    if(result.toString().contains("pay_status")) {
                        status = result.getString("pay_status") + "";
                    }
                    if (status.equals("1")) {
                        mActivity.showToast(R.string.ui_pay_success);
                        Bundle params = mAppConfig.buildRequestParams();
                        params.putString("order_id", id);
                        params.putString("order_type", "product");
                        String url = DeviceInfo.buildPageUrl(
                                mApiClient.getEnv().getHost(), "apph5", "pay_success", params);
                        CommFragmentActivity.start(getActivity(),
                                CommWebFragment.newInstance(url,
                                        getString(R.string.ui_pay_success),
                                        "PaySuccess", false));

                        finish();
                    } else {

                        // Kept for onPaySucess, which builds the success page URL from it.
                        orderId = id;
                        // isPaying blocks a second payment launch; onPaySucess, onPayFailue and
                        // onPayCancel reset it.
                        if (!isPaying) {
                            isPaying = true;

                            // When getFinalAmount has set the pay type to "coupon" because
                            // deductions cover everything, no branch below matches and no payment
                            // tool starts.
                            String pay = currentPay
                                    .getPay_type();
                            String payParams = result.getString("params");
                            if (!TextUtils.isEmpty(pay)) {
                                if (pay.equals("weixin")) {
                                    WxPayTools wxpay = new WxPayTools(
                                            getActivity());
                                    wxpay.setDebug(false);
                                    wxpay.pay(payParams, this);
                                    new Handler().postAtTime(new Runnable() {
                                        @Override
                                        public void run() {
                                            isPaying = false;
                                        }
                                    }, 300);
                                } else if (pay.equals("alipay")) {
                                    AlipayTools alipay = new AlipayTools(
                                            getActivity());
                                    alipay.setDebug(false);
                                    alipay.pay(payParams, this);
                                } else if (pay.equals("upmp")) {
                                    UnionPayTools unionpay = new UnionPayTools(
                                            getActivity());
                                    unionpay.setDebug(false);
                                    unionpay.pay(payParams);
                                } else if (pay.equals("bestpay")) {
                                    BestPayTools bestpay = new BestPayTools(
                                            getActivity());
                                    bestpay.setDebug(false);
                                    bestpay.pay(payParams);
                                } else if (pay.equals("bfpay")) {
                                    BfPayTools bfPay = new BfPayTools(
                                            getActivity());
                                    bfPay.setDebug(false);
                                    bfPay.pay1(payParams);
                                }
                            }
                        }
                    }

                    // The cart count is refreshed after a submission reply, paid or not.
                    refrashCart();
                } catch (JSONException e) {
                    e.printStackTrace();
                    onException(api, e);
                }
                break;
        }
    }

    /**
     * Asks for the cart total and stores cart_total in the preferences, reading it with optInt so
     * a missing field gives 0. Errors and cancellation are ignored.
     */
    private void refrashCart() {
        Bundle bundle = mAppConfig.buildRequestParams();
        mApiClient.invoke("cart.get_cart_total", bundle, new ApiInvokeListener() {

            @Override
            public void onProgressUpdate(String api, String name, int progress) {
            }

            @Override
            public void onException(String api, Exception e) {
            }

            @Override
            public void onComplete(String api, JSONObject result) {
                mAppConfig.setCartCount(result.optInt("cart_total"));
            }

            @Override
            public void onApiError(String api, ApiError2 error) {
            }

            public void onApiRequestCancel() {

            }
        });
    }

    /**
     * Payable amount before balance, points or payment-method offers: the server's final amount
     * plus all accessories minus the coupon, floored at 0. For example 100 + 10 − 20 gives 90, and
     * a 120 coupon gives 0.
     */
    private double getAmountWithoutPayWay() {
        // 商品总金额
        original_amount = new BigDecimal(newFormdata.getFinal_amount())
                .setScale(2);

        // 优惠券抵用
        double a_temp = Double.parseDouble(amountCoupon.toString());

        // 加上配件费
        double o_temp = Double.parseDouble(original_amount.toString());
        double extra = 0;
        for (int i = 0; i < access_pay.size(); i++) {
            extra += access_pay.get(i);
        }
        o_temp = o_temp + extra;

        return (o_temp - a_temp) > 0 ? (o_temp - a_temp) : 0;
    }

    /**
     * Recomputes the payable total and the balance and points to use. Deductions apply in order:
     * coupon, then points, then balance, then the payment method's offer. With a final amount of
     * 100, accessories 10 and coupon 20, the margin is 90; 3000 points take 30 leaving 60, and a
     * balance of 50 leaves 10 with b_temp 50.
     */
    private void getFinalAmount() {

        try {

            // 商品总金额
            original_amount = new BigDecimal(newFormdata.getFinal_amount())
                    .setScale(2);
            final_amount = original_amount;
            // Earlier calls may have replaced the pay type with "coupon". The type the user chose
            // is restored first, so a cheaper order no longer looks fully covered.
            if (currentPay != null && pay_type != null) {
                currentPay.setPay_type(pay_type);
            }

            // 优惠券或代金卷抵用
            double a_temp = Double.parseDouble(amountCoupon.toString());
            double o_temp = Double.parseDouble(original_amount.toString());
            b_temp = Double.parseDouble(newFormdata.getMoney());
            // Points convert at 100 per unit, so 3000 points allow 30 off.
            jf_temp = Double.parseDouble(newFormdata.getPoints()) / 100;

            // 配件费
            double extra = 0;
            for (int i = 0; i < access_pay.size(); i++) {
                extra += access_pay.get(i);
            }
            o_temp = o_temp + extra;

            // 优惠券或代金券抵用后的金额
            margin = o_temp - a_temp;

            // The coupon alone covering everything zeroes both points and balance and marks the
            // pay type "coupon".
            if (margin > 0) {
                // 若积分打开
                if (iv_order_use_integral_select.getVisibility() == View.VISIBLE && iv_order_use_integral_select
                        .isSelected()) {
                    margin = margin - jf_temp;
                    if (margin > 0) {
                        if (iv_order_use_balance_select.getVisibility() == View.VISIBLE && iv_order_use_balance_select
                                .isSelected()) {
                            // When the balance exceeds what is left, only the remainder is used
                            // and the pay type becomes "coupon". For example a margin of 10
                            // against a balance of 50 uses 10 and leaves 0.
                            if (margin - b_temp < 0) {
                                b_temp = margin;
                                if (currentPay != null) {
                                    currentPay.setPay_type("coupon");
                                }
                            }
                            margin = margin - b_temp;
                        }
                    } else {
                        // 本次订单需要的积分
                        jf_temp = o_temp - a_temp;
                        // When points cover the whole amount, jf_temp becomes exactly the
                        // post-coupon amount so only that many points are charged. Here the
                        // balance is not used and the pay type becomes "coupon".
                        b_temp = 0;
                        if (currentPay != null) {
                            currentPay.setPay_type("coupon");
                        }
                    }
                } else {
                    // With points off, only the balance can reduce the margin; with both off,
                    // b_temp is reset so the order sends no balance.
                    jf_temp = 0;
                    // 若余额抵用打开
                    if (iv_order_use_balance_select.getVisibility() == View.VISIBLE && iv_order_use_balance_select
                            .isSelected()) {
                        if (margin - b_temp < 0) {
                            b_temp = margin;
                            if (currentPay != null) {
                                currentPay.setPay_type("coupon");
                            }
                        }
                        margin = margin - b_temp;
                    } else {
                        b_temp = 0;
                    }
                }
            } else {
                jf_temp = 0;
                b_temp = 0;
                if (currentPay != null) {
                    currentPay.setPay_type("coupon");
                }
            }

            // The points amount is turned back into a point count for point_paid: 30 becomes 3000.
            user_money_paid = b_temp;
            user_points = jf_temp * 100;

            // Payment offers: "1" subtracts a fixed amount, "2" scales by discount/100, and "3"
            // subtracts the reduction once per full threshold. With full 50, reduct 10 and margin
            // 120, int(120/50) = 2, so 20 comes off and 100 remains.
            if (currentPay != null) {
                String equity = currentPay.getPay_equity();
                if ("1".equals(equity)) {
                    margin = margin
                            - Double.parseDouble(currentPay.getAmount());
                } else if ("2".equals(equity)) {
                    margin = margin * Integer.parseInt(currentPay.getDiscount()) / 100.0;
                } else if ("3".equals(equity)) {
                    margin = margin
                            - ((int) (margin / Double.parseDouble(currentPay.getFull())) * Double.parseDouble(currentPay
                            .getReduct()));
                }
            }

            // The margin is rounded half up to two decimals; favourable is the pre-deduction total
            // minus this amount.
            final_amount = new BigDecimal(margin).setScale(2,
                    RoundingMode.HALF_UP);

            // 实付金额
            double f_temp = Double.parseDouble(final_amount.toString());
            // 优惠金额＝商品总金额－最终支付金额
            favourable = new BigDecimal(o_temp - f_temp)
                    .setScale(2, RoundingMode.HALF_UP);

            f_amount = Double.parseDouble(final_amount.toString());
            favour_able = Double.parseDouble(favourable.toString());

            // The shown total is floored at 0 and favour_able is capped at the pre-deduction
            // total, since fixed offers can push below zero.
            if (f_amount < 0) {
                f_amount = 0.0;
            }

            if (favour_able > o_temp) {
                favour_able =  o_temp;
            }

            tv_all_price.setText("￥"
                    + new BigDecimal(f_amount).setScale(2,
                    RoundingMode.HALF_UP));



            // The "already discounted" line shows the server's discount_amount and hides when that
            // amount is zero.
            if (Double.parseDouble(newFormdata.getDiscount_amount()) == 0) {
                tv_all_price_extras.setVisibility(View.GONE);
            } else {
                tv_all_price_extras.setVisibility(View.VISIBLE);
                tv_all_price_extras
                        .setText("已优惠:￥" + newFormdata.getDiscount_amount());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 增加支付方式
     ***/
    private void addPayWayFooter() {
        // Rows with is_default "1" go to the always-visible list and those with "0" go to the
        // collapsible one; other values get no row.
        if (payways == null) {
            payways = (ArrayList<PayWaysBean>) newFormdata.getPay_ways();
            if (null == payways) {
                payways = new ArrayList<PayWaysBean>();
            }
        }
        for (PayWaysBean payway : payways) {
            if ("1".equals(payway.getIs_default())) {
                ll_default_common_type.addView(createCommomType(payway));
            } else if ("0".equals(payway.getIs_default())) {
                ll_other_common_type.addView(createCommomType(payway));
            }
        }
        rl_other_pay.setOnClickListener(this);
    }

    /**
     * Builds one payment row. The description comes from the equity rule, and the name and icon
     * from the pay type. A row with pay type "weixin" starts selected and becomes currentPay, so
     * without such a row nothing is selected until the user taps one.
     */
    private View createCommomType(PayWaysBean payway) {
        View default_view = View.inflate(mActivity, R.layout.item_common_type, null);
        TextView tv_common_name = (TextView) default_view.findViewById(R.id.tv_common_name);
        ImageView iv_pay_pic = (ImageView) default_view.findViewById(R.id.iv_pay_pic);
        TextView tv_common_des = (TextView) default_view.findViewById(R.id.tv_common_des);
        final ImageView iv_order_pay_select = (ImageView) default_view.findViewById(R.id.iv_order_pay_select);
        String equity = payway.getPay_equity();
        if ("1".equals(equity)) {
            tv_common_des.setText("立减￥" + payway.getAmount());
        } else if ("2".equals(equity)) {
            tv_common_des.setText("商品" + payway.getDiscount() + "折");
        } else if ("3".equals(equity)) {
            tv_common_des.setText("商品满" + payway.getFull() + "减" + payway.getReduct());
        } else {
            tv_common_des.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(payway.getPay_type())) {
            if (payway.getPay_type().equals("weixin")) {
                iv_pay_pic.setImageResource(R.drawable.cake_img_pay_weixin);
                tv_common_name.setText("微信支付");
                iv_order_pay_select.setSelected(true);
                currentPay = payway;
                pay_type = payway.getPay_type();
            } else if (payway.getPay_type().equals("alipay")) {
                iv_pay_pic.setImageResource(R.drawable.cake_img_pay_alipay);
                tv_common_name.setText("支付宝");
            } else if (payway.getPay_type().equals("upmp")) {
                iv_pay_pic.setImageResource(R.drawable.cake_img_pay_unionpay);
                tv_common_name.setText("银联");
            } else if (payway.getPay_type().equals("bestpay")) {
                iv_pay_pic.setImageResource(R.drawable.cake_img_pay_bestpay);
                tv_common_name.setText("翼支付");
            } else if (payway.getPay_type().equals("bfpay")) {
                iv_pay_pic.setImageResource(R.drawable.cake_img_pay_bfpay);
                tv_common_name.setText("小浦支付");
            }
        }

        // The row carries its PayWaysBean as a tag and registers its check icon in lv_imageviews
        // so one selection can clear the others.
        default_view.setTag(R.id.item_tag_a, payway);
        lv_imageviews.add(iv_order_pay_select);

        // Clears every check, restores the real type of the previously chosen way, which
        // getFinalAmount may have set to "coupon", then switches currentPay and recomputes totals
        // for the new offer.
        default_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < lv_imageviews.size(); i++) {
                    lv_imageviews.get(i).setSelected(false);
                }
                iv_order_pay_select.setSelected(true);
                if (currentPay != null && pay_type != null) {
                    currentPay.setPay_type(pay_type);
                }
                currentPay = (PayWaysBean) v.getTag(R.id.item_tag_a);
                pay_type = currentPay.getPay_type();
                getFinalAmount();
            }
        });
        return default_view;
    }

    @Override
    public void onProgressUpdate(String api, String name, int progress) {
    }

    /**
     * Error toast depends on the exception type. Only a failed checkout request closes the screen,
     * since the form cannot be shown without it; other failures keep the user on the form.
     */
    @Override
    public void onException(String api, Exception e) {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }

        if (e instanceof JSONException) {

            mActivity.showToast(R.string.ui_e_msg_json);
        } else if (e instanceof ApiNetException) {
            mActivity.showToast(e.getMessage());
        } else {
            mActivity.showToast("网络不给力，请重试");
            Log.e(TAG, Log.getStackTraceString(e));
        }
        switch (api) {
            case "cart.direct_checkout":
            case "cart.checkout":
                break;
            default:
                return;
        }
        finish();
    }

    /**
     * Codes 107 and 108 also raise a login prompt when the fragment is attached. Every error is
     * toasted as code and message, and as with exceptions only the checkout APIs close the screen.
     */
    @Override
    public void onApiError(String api, ApiError2 error) {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }

        if (error.getCode() == 107 || error.getCode() == 108) {
            if (getActivity() == null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("温馨提醒");
            builder.setMessage("您还没有登录，请先登录！");
            builder.setPositiveButton(R.string.ui_common_confirm, this);
            builder.setNegativeButton(R.string.ui_common_cancel, this);
            builder.setCancelable(false);
            builder.create().show();
        }
        mActivity.showToast(error.getCode() + ":" + error.getMessage());

        switch (api) {
            case "cart.direct_checkout":
            case "cart.checkout":
                break;
            default:
                return;
        }
        finish();
    }

    public void onApiRequestCancel() {
    }

    /**
     * Spaces and "+86" are removed, then the rest must be a 1 followed by ten digits: an
     * eleven-digit string starting with 1 passes, while ten digits or a leading 2 fail.
     */
    private boolean checkPhoneNo(String phone) {
        String n = phone.replace(" ", "");
        if (n.contains("+86")) {
            n = n.replace("+86", "");
        }
        Pattern p = Pattern.compile("^(1)\\d{10}$");
        Matcher m = p.matcher(n);
        return m.matches();
    }

    /**
     * The result code is examined first, because the pickers answer with the RESULT_CODE_* values;
     * only other result codes fall through to the request code switch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (resultCode) {
            case RESULT_CODE_COUPON:
                // An unselected result resets the coupon to 0.00.
                cCouponId = "";

                boolean selected = data.getBooleanExtra("selected", false);
                String couponAmount;
                if (selected) {
                    cCouponId = data.getStringExtra("coupon_id");
                    couponAmount = data.getStringExtra("coupon_amount");
                } else {
                    cCouponId = "";
                    couponAmount = "0.00";
                }
                coupon_id = cCouponId;
                bf_select = data.getIntExtra("bf_select", -1);
                // amountCoupon is the value getFinalAmount subtracts. The amountPay and amountUsed
                // values computed next do not feed the displayed total.
                amountCoupon = new BigDecimal(couponAmount).setScale(2);
                amountPay = amountGoods.add(amountAccessory).add(amountShip)
                        .subtract(amountCoupon).subtract(amountPromotion);
                if (amountPay.compareTo(new BigDecimal(0)) != 1) {
                    amountPay = new BigDecimal(0).setScale(2);
                }
                if (amountBalance.compareTo(amountPay) == 1) {
                    amountUsed = amountPay;
                } else {
                    amountUsed = amountBalance;
                }
                if (useBalanceSelected) {
                    amountPay = amountPay.subtract(amountUsed);
                }
                if (TextUtils.isEmpty(cCouponId)) {
                    // Without a chosen coupon, the count of usable coupons is shown again, leaving
                    // out the header entry.
                    int coupons = valid_ucs.isEmpty() ? 0 : valid_ucs.size() - 1;
                    tv_order_coupon_detail.setText(getString(
                            R.string.ui_order_coupon_detail, coupons));
                    tv_order_coupon_detail.setTextColor(Color.rgb(177, 177, 177));
                } else {
                    tv_order_coupon_detail.setText(data.getStringExtra("coupon_name") + " ￥" + amountCoupon.toString());
                    tv_order_coupon_detail.setTextColor(Color.rgb(249, 99, 102));
                }

                getFinalAmount();

                break;
            case RESULT_CODE_SHOP:
                // The shop is stored for the row remembered by currentPosition. A non-null shop
                // also goes into that group's orderGroups entry, which checkSubmit requires for
                // pickup.
                shopItem = data.getParcelableExtra("shopItemData");
                shopItems.set(currentPosition, shopItem);
                if (null != shopItem) {
                    String args = getString(R.string.wode_order_ship_user_str);
                    String str = String.format(args, shopItem.name,
                            shopItem.shop_name);
                    cShopId = shopItem.shop_id;
                    cShopName = shopItem.name;
                    cShopAddr = shopItem.address;
                    currentHolder.tv_get_store
                            .setText(cShopName + cShopAddr);
                    currentHolder.tv_get_store
                            .setTextColor(Color.rgb(0, 0, 0));
                    OrderGroupBean.ShopBean shopB = new OrderGroupBean.ShopBean();
                    shopB.setId(cShopId);
                    shopB.setName(cShopName);
                    shopB.setDetail(cShopAddr);
                    orderGroups.get(currentPosition).setShop(shopB);
                } else {
                    currentHolder.tv_get_store
                            .setText("请选择自取门店");
                    currentHolder.tv_get_store
                            .setTextColor(getResources().getColor(R.color.m_title_bar_second));
                }
                currentHolder = null;
                break;
            case RESULT_CODE_ADDR:
                // Setting isNeedRrefresh lets the following onResume reload the checkout for the
                // new address id, which can change delivery fees and available times.
                isNeedRrefresh = true;
                receiveAddrId = data.getStringExtra("id");
                receiveName = data.getStringExtra("name");
                receivePhone = data.getStringExtra("phone");
                receiveCity = data.getStringExtra("city");
                receiveAera = data.getStringExtra("area");
                receiveAddr = data.getStringExtra("addr");
                select_addrid = data.getStringExtra("select_addrid");

                addr_id = receiveAddrId;

                if (!TextUtils.isEmpty(receiveAddrId)) {
                    MobclickAgent.onEvent(getActivity(),
                            "done_order_create_addr_success");
                } else {
                    MobclickAgent.onEvent(getActivity(),
                            "done_order_create_addr_failure");
                }

                tv_order_receive_name.setText(receiveName
                        + (TextUtils.isEmpty(receivePhone) ? "" : " "
                        + receivePhone));
                default_hint.setVisibility(View.GONE);
                tv_order_receive_addr.setText(receiveCity + " " + receiveAera
                        + " " + receiveAddr);
                tv_order_receive_addr.setVisibility(View.VISIBLE);
                tv_order_receive_addr.setTextColor(Color.rgb(0, 0, 0));
                // A checked same-phone toggle keeps the phone field in step with the new receiver.
                if (iv_same_to_userphone.isSelected()) {
                    et_receiver_phone.setText(receivePhone);
                }
                break;

            default:
                switch (requestCode) {
                    // Request code 10 carries a pay_result string; "fail" also shows that word in
                    // a toast.
                    case 10: // 支付结果回调
                        String pay_result = data.getExtras().getString("pay_result");
                        switch (pay_result) {
                            case "success":
                                onPaySucess();
                                break;
                            case "cancel":
                                onPayCancel();
                                break;
                            case "fail":
                                onPayFailue();
                                mActivity.showToast(pay_result);
                                break;
                        }
                        break;
                    // Applies the accessory result to the returned position: a non-empty note
                    // replaces the comment, and the cost and charge strings replace that group's
                    // entries. The list and totals are then refreshed.
                    case REQUEST_CODE_ACCESSORY:
                        if (resultCode == Activity.RESULT_OK) {
                            String cIds = data.getStringExtra("charge_ids");
                            String cqus = data.getStringExtra("cquantitys");
                            int position = data.getIntExtra("position", -1);
                            String des = data.getStringExtra("description");
                            if (position != -1) {
                                if (!TextUtils.isEmpty(des)) {
                                    comms.set(position, des);
                                }
                                access_pay.set(position, data.getDoubleExtra("allPrice", 0));
                                charge_ids[position] = cIds;
                                cquantitys[position] = cqus;
                                adapter.notifyDataSetChanged();
                                getFinalAmount();
                            }

                        }
                        break;
                    // Request code 1000 maps the activity result code to success, cancel or
                    // failure; the result string is read but the outcome comes from the code
                    // alone.
                    case 1000:
                        // 支付成功 / 取消支付 / 支付失败
                        if (data == null) {
                            mActivity.showToast(R.string.ui_pay_cannot);
                            return;
                        }
                        String result = data.getStringExtra("result");

                        switch (resultCode) {
                            case Activity.RESULT_OK: // 成功
                                onPaySucess();
                                break;
                            case Activity.RESULT_CANCELED: // 用户取消
                                onPayCancel();
                                break;
                            default: // 支付失败
                                onPayFailue();
                                break;
                        }

                        break;
                    // Request code 10000 closes the screen on a true pay_status and treats
                    // anything else as a cancel.
                    case 10000:
                        if (data == null) {
                            mActivity.showToast(R.string.ui_pay_cannot);
                            return;
                        }
                        boolean pay_status = data.getBooleanExtra("pay_status", false);
                        if (pay_status) {
                            finish();
                        } else {
                            onPayCancel();
                        }
                        break;
                }
                break;
        }

    }

    /**
     * Builds the order JSON by hand. Charge ids and quantities are joined so each group keeps its
     * slot, so ["a", null, "b"] becomes "a,,b". Every value except buyer_phone is inserted between
     * quotes without escaping; buyer_phone goes through JSONObject.quote.
     */
    private String getSendOrderMsg() {
        String chs = "";
        String cqs = "";
        for (int i = 0; i < charge_ids.length; i++) {
            if ((i + 1) == charge_ids.length) {
                chs += TextUtils.isEmpty(charge_ids[i]) ? "" : charge_ids[i];
                cqs += TextUtils.isEmpty(cquantitys[i]) ? "" : cquantitys[i];
            } else {
                chs += TextUtils.isEmpty(charge_ids[i]) ? "," : charge_ids[i]
                        + ",";
                cqs += TextUtils.isEmpty(cquantitys[i]) ? "," : cquantitys[i]
                        + ",";
            }
        }
        // The phone is read at submit time, so manual edits and the same-phone copy are both
        // picked up.
        buyer_phone = et_receiver_phone.getText().toString();
        // Balance and points are sent only when their selectors are visible and checked, using the
        // last getFinalAmount results, with points cast to an int.
        StringBuffer buffer = new StringBuffer("{");
        buffer.append("\"cart_id\":\"" + cartId + "\",")
                .append("\"rule_ids\":\"" + ruleIds + "\",")
                .append("\"spec_ids\":\"" + specIds + "\",")
                .append("\"quantitys\":\"" + quantity + "\",")
                .append("\"charge_ids\":\"" + chs + "\",")
                .append("\"cquantitys\":\"" + cqs + "\",")
                .append("\"addr_id\":\"" + addr_id + "\",")
                .append("\"buyer_phone\":" + JSONObject.quote(buyer_phone) + ",")
                .append("\"coupon_id\":\"" + coupon_id + "\",")
                .append("\"pay_type\":\"" + currentPay.getPay_type() + "\",")
                .append("\"user_money_paid\":\""
                        + ((iv_order_use_balance_select.getVisibility() == View.VISIBLE && iv_order_use_balance_select
                        .isSelected()) ? user_money_paid : 0) + "\",")
                .append("\"point_paid\":\""
                        + ((iv_order_use_integral_select.getVisibility() == View.VISIBLE && iv_order_use_integral_select
                        .isSelected()) ? ((int) user_points) : 0) + "\",")
                .append("\"group\":{");
        // The group object maps each group's rule id to its OrderGroupBean in Gson form, pairing
        // orderGroups and groupLists by index.
        for (int i = 0; i < orderGroups.size(); i++) {
            if (i == 0) {
                buffer.append("\"" + groupLists.get(i).getRule().getRule_id()
                        + "\":").append(new Gson().toJson(orderGroups.get(i)));
            } else {
                buffer.append(
                        ",\"" + groupLists.get(i).getRule().getRule_id()
                                + "\":").append(
                        new Gson().toJson(orderGroups.get(i)));
            }
        }

        buffer.append("}").append("}");
        return buffer.toString();
    }

    /**
     * Address and phone are required first, then a payment method. Each group is then checked by
     * ship type: pickup needs a shop and date, delivery needs a non-negative fee and a date, and
     * "same" needs nothing more.
     */
    private boolean checkSubmit() {
        if (TextUtils.isEmpty(addr_id)) {
            mActivity.showToast("请选择收货地址");
            return false;
        } else if (TextUtils.isEmpty(et_receiver_phone.getText().toString())) {
            mActivity.showToast("请填写订货人手机号");
            return false;
        }

        if (currentPay != null) {
            for (int i = 0; i < orderGroups.size(); i++) {
                String shipType = orderGroups.get(i).getShip_type();

                // A group with no ship type blocks submission without any toast.
                if (TextUtils.isEmpty(shipType)) {
                    return false;
                } else if ("shop".equals(shipType)) {
                    if (orderGroups.get(i).getShop() == null|| TextUtils.isEmpty(orderGroups.get(i).getShip_date())) {
                        mActivity.showToast("请完善自提商品信息");
                        return false;
                    }
                } else if ("delivery".equals(shipType)) {
                    // The fee is read from newFormdata's groups by the same index, relying on them
                    // matching orderGroups.
                    String amount = newFormdata.getGroups().get(i).getDistribution().getDelivery_amount();
                    if (Double.parseDouble(amount) < 0) {
                        mActivity.showToast("请选择支持的配送地址");
                        return false;
                    }

                    if (TextUtils.isEmpty(orderGroups.get(i).getShip_date())) {
                        mActivity.showToast("请选择配送时间");
                        return false;
                    }
                }
            }
        } else {
            mActivity.showToast("请选择支付方式");
            return false;
        }

        return true;
    }

    /**
     * Set once the address receiver is registered, so onDestroy only unregisters a receiver that
     * was registered.
     */
    boolean isRegist = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRegist) {
            mActivity.unregisterReceiver(myReceiver);
        }
    }

    /**
     * Handles updateaddress broadcasts. A deleted or non-matching address resets the selection; a
     * matching one refreshes name, phone and address text but keeps city and area from earlier.
     * The broadcast is aborted so lower-priority receivers do not get it.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {// 接受广播：广播的特征值是"updateaddress"
            if (intent.getAction().equals("updateaddress")) {
                boolean delectaddress = intent.getExtras().getBoolean(
                        "delectaddress");
                if (delectaddress) {
                    resetAddr();
                } else {
                    boolean ifmatching = intent.getExtras().getBoolean(
                            "ifmatching");
                    if (ifmatching) {
                        receiveName = intent.getExtras().getString("name");
                        receivePhone = intent.getExtras().getString("phone");
                        receiveAddr = intent.getExtras().getString("addr");
                        tv_order_receive_name.setText(receiveName
                                + (TextUtils.isEmpty(receivePhone) ? ""
                                : " " + receivePhone));
                        default_hint.setVisibility(View.GONE);
                        tv_order_receive_addr.setText(receiveCity + " "
                                + receiveAera + " " + receiveAddr);
                        tv_order_receive_addr.setTextColor(Color.rgb(0, 0, 0));
                        tv_order_receive_addr.setVisibility(View.VISIBLE);
                        if (iv_same_to_userphone.isSelected()) {
                            et_receiver_phone.setText(receivePhone);
                        }
                    } else {
                        resetAddr();
                    }
                }
            }
            this.abortBroadcast();// 不把此广播传递下去
        }
    };

    /**
     * The success page URL uses the recorded orderId with order_type "1".
     */
    @Override
    public void onPaySucess() {
        mActivity.showToast(R.string.ui_pay_success);
        isPaying = false;
        Bundle params = mAppConfig.buildRequestParams();
        params.putString("order_id", orderId);
        params.putString("order_type", "1");
        String url = DeviceInfo.buildPageUrl(mApiClient.getEnv().getHost(), "apph5",
                "pay_success", params);

        // getString needs an attached fragment, so a detached one uses a literal title instead.
        if (isAdded()) {
            CommFragmentActivity.start(getActivity(), CommWebFragment
                    .newInstance(url, getString(R.string.ui_pay_success),
                            "PaySuccess", false));
        } else {
            CommFragmentActivity.start(getActivity(),
                    CommWebFragment.newInstance(url, "支付成功", "PaySuccess", false));
        }
        finish();
    }

    private boolean isPaying = false;

    /**
     * Failure and cancel both toast, open the order list through OrderListActivity.show with
     * argument 1, and close the screen.
     */
    @Override
    public void onPayFailue() {
        mActivity.showToast(R.string.ui_pay_failure);

        isPaying = false;

        OrderListActivity.show(getActivity(), 1);
        finish();
    }

    @Override
    public void onPayCancel() {
        mActivity.showToast(R.string.ui_pay_cancel);
        OrderListActivity.show(getActivity(), 1);
        isPaying = false;
        finish();
    }

}
