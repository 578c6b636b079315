/*
 * Runs the order confirmation screen: onResume requests checkout data (cart.direct_checkout or
 * cart.checkout, by the submit_type argument), initNewFormData parses it into newFormdata, and
 * onComplete builds the address block, one row per product group, the pay-way rows and the coupon,
 * balance and points controls. Per-group state lives in parallel lists indexed by group position,
 * which must match groupLists in size and order. Every choice that changes money ends in
 * updateFinalAmount, which recomputes the shown total. Submitting posts a Base64 JSON order to
 * order.submit, then hands the returned params to a payment tool whose outcome arrives through
 * PayListener or onActivityResult.
 */
package com.ralririo.ui.order;

import android.app.Activity;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.ralririo.cart.NewFormData;
import com.ralririo.cart.NewFormData.CouponData;
import com.ralririo.cart.NewFormData.CouponsBean;
import com.ralririo.cart.NewFormData.DefaultAddrBean;
import com.ralririo.cart.NewFormData.GroupsBean;
import com.ralririo.cart.NewFormData.GroupsBean.ProductsBean;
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
import com.ralririo.view.CommentDialog;
import com.ralririo.view.ListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several listener interfaces are implemented on the fragment itself. Page clicks go to
 * onClick(View), API results to onComplete, and payment outcomes to the three PayListener methods.
 * The DialogInterface and AdapterView callbacks have empty bodies. Group rows use the separate
 * click field instead of this.
 */
public class OrderCreateFragment3 extends BaseFragment implements View.OnClickListener, DialogInterface.OnClickListener,
        AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener, ApiInvokeListener, PayListener {
    private static final String TAG = OrderCreateFragment3.class.getSimpleName();
    /**
     * Only REQUEST_CODE_ACCESSORY of these request codes is checked in onActivityResult. The
     * pickers are started with the literal 100 and told which result code to answer with.
     */
    private static final int REQUEST_CODE = 100;
    private static final int REQUEST_CODE_CAMERA = 101;
    private static final int REQUEST_CODE_PHOTO = 102;
    private static final int REQUEST_CODE_ACCESSORY = 103;
    /**
     * onActivityResult switches on resultCode first, so these values must match what each picker
     * returns. 430 comes back from the address picker, 230 from the coupon chooser, and 330 from
     * the shop chooser (passed as a literal in the ll_get_store click).
     */
    private static final int RESULT_CODE_ADDR = 430;
    private static final int RESULT_CODE_COUPON = 230;
    private static final int RESULT_CODE_SHOP = 330;
    /**
     * Coupon lists from the latest checkout response. They are static and public, so they hold
     * whatever the most recent load of any instance put there. onComplete inserts a header entry
     * at index 0 of each non-empty list.
     */
    public static List<NewFormData.CouponData> valid_ucs = new ArrayList<>();
    public static List<NewFormData.CouponData> invalid_ucs = new ArrayList<>();
    /**
     * Also static and overwritten on every checkout response with brand_ids, product_amounts and
     * addr_spec_ids. Other screens can read them without a reference to this fragment.
     */
    public static String brand_id;
    public static String amount;
    public static String spec_ids;
    /**
     * Stored in the arguments by the two newInstance factories. onResume uses the value to choose
     * the checkout API; any other value sends no request.
     */
    private static final int SUBMIT_TYPE_NORMAL = 1;
    private static final int SUBMIT_TYPE_CART = 2;
    private EditText et_receiver_phone;
    private LinearLayout ll_default_common_type;
    private LinearLayout ll_other_common_type;
    LinearLayout ll_order_content;//商品节点
    private ProgressBar pbOrder;
    RelativeLayout rl_order_main;//整体布局
    private TextView tv_order_receive_name;
    private TextView tv_order_receive_addr;
    private TextView default_hint;
    private TextView tv_all_price;//实际支付
    private TextView tv_all_price_extras;//总折扣
    private RelativeLayout lay_order_receive_addr;
    private RelativeLayout rl_other_pay;//其他支付方式
    // 同收货人手机号
    private LinearLayout ll_same_to_userphone;
    private ImageView iv_same_to_userphone;
    private Button btn_order_submit;
    private FrameLayout lay_order_use_coupon;
    private ImageView iv_order_more_flag;
    private TextView tv_order_coupon_name;
    private TextView tv_order_coupon_detail;
    private FrameLayout lay_order_use_balance;
    private TextView tv_order_balance_title;
    private TextView tv_order_balance_detail;

    private FrameLayout lay_order_use_integral;
    private TextView tv_order_integral_title;
    private TextView tv_order_integral_detail;
    private TextView tv_use_points;
    private double user_points;//使用的积分
    private TextView tv_order_receive_tips;
    private ImageView iv_order_use_balance_select;
    private ImageView iv_order_use_integral_select;
    private String receiveAddr;//收货地址
    private String receiveAera;//收货地区
    private String receiveCity;//收货城市
    private String receiveAddrId;//收货地址ID
    private String receiveName;//收货人
    private String receivePhone;//收货人手机号
    private String receiveDate;//收货日期
    private String receiveTime;//收货时间
    private String cShopId = "";
    private String cShopName = "";
    private String cShopAddr = "";
    private String mShipType = "";
    private String buyer_phone;
    private String cCouponId = "";
    private String mOrderType = "1";
    private boolean useBalanceSelected = false;
    private View mContentView;
    private CommonPageView mRootManager;
    private AppPrefs mAppConfig;
    private ApiClient2 mApiClient;
    private Dialog pDialog;
    private String orderId;

    private PayWaysBean currentPay;
    private String pay_type;
    /**
     * Created on the first successful parse and reused afterwards. Each later parse overwrites all
     * of its fields, so nothing from an older response survives a reload.
     */
    private  NewFormData newFormdata;
    /**
     * Set when myReceiver is registered in the address click. onDestroy unregisters only when this
     * is true, because unregistering a receiver that was never registered throws.
     */
    boolean isRegist = false;
    private ArrayList<shopItemData> shopItems = new ArrayList<shopItemData>();
    /**
     * One submission entry per group, holding ship type, date, time text, shop and buyer note.
     * getSendOrderMsg serializes each entry with Gson under the rule id of the group at the same
     * index.
     */
    private List<OrderGroupBean> orderGroups = new ArrayList<>();
    /**
     * Sized to the group count whenever the group rows are rebuilt. Each slot is filled from the
     * accessory screen's result for that group; a slot stays null until then.
     */
    private String[] charge_ids;//收费产品选中的id集合
    private String[] cquantitys;//收费产品的数量
    private ArrayList<GroupsBean> groupLists;
    private Dialog exitDialog;
    /**
     * Balance amount that updateFinalAmount decided to spend. getSendOrderMsg sends it only while
     * the balance toggle is visible and selected, and sends 0 otherwise.
     */
    private double user_money_paid;
    /**
     * Index of the group whose note or pickup shop is being edited. The note dialog callback and
     * the shop result both read it, so it must be set before either opens.
     */
    private int currentPosition;
    private NewFormData.GroupsBean tipsGroupBean;
    private String ruleIds, specIds, quantity, cartId;
    private double balanceUsed;
    private double pointsValue;
    CommentDialog inputDialog;
    /**
     * Holds the view that started an edit. For a note it is the note TextView; for a shop it is
     * the ll_get_store layout; for accessories it is the whole inflated group row. Result handlers
     * cast it and search inside it.
     */
    View currentView;
    private ArrayList<PayWaysBean> payways;//支付方式的集合
    /**
     * These amounts start at zero with scale 2. Of this set, updateFinalAmount reads only
     * amountCoupon; the coupon branch of onActivityResult also computes amountPay and amountUsed
     * from the others.
     */
    private BigDecimal final_amount = new BigDecimal(0).setScale(2);//最终数额
    private BigDecimal original_amount = new BigDecimal(0).setScale(2);//应付总额（未使用各种优惠前）
    private BigDecimal favourable = new BigDecimal(0).setScale(2);//折扣金额
    private BigDecimal amountGoods = new BigDecimal(0).setScale(2);
    private BigDecimal amountAccessory = new BigDecimal(0).setScale(2);
    private BigDecimal amountShip = new BigDecimal(0).setScale(2);
    private BigDecimal amountCoupon = new BigDecimal(0).setScale(2);
    private BigDecimal amountBalance = new BigDecimal(0).setScale(2);
    private BigDecimal amountRedpacket = new BigDecimal(0).setScale(2);
    private BigDecimal amountUsed = new BigDecimal(0).setScale(2);
    private BigDecimal amountPay = new BigDecimal(0).setScale(2);
    private BigDecimal amountPromotion = new BigDecimal(0).setScale(2);
    /**
     * Parallel per-group lists. comms holds the buyer note, and access_pay holds the accessory
     * price for the group. lufei holds the delivery fee to take off the total while that group is
     * set to shop pickup; it is 0.0 otherwise.
     */
    private ArrayList<String> comms = new ArrayList<>();
    private ArrayList<Double> access_pay = new ArrayList<>();
    private ArrayList<Double> lufei = new ArrayList<>();
    private String addr_id = "";
    private String select_addrid;
    private shopItemData shopItem;
    /**
     * Date and time options of the group whose time popup was opened last. They are reloaded from
     * that group's distribution on every click.
     */
    private ArrayList<GroupsBean.DistributionBean.ValidateDeliveryDatesBean> validate_delivery_dates;
    private ArrayList<GroupsBean.DistributionBean.ValidateDeliveryTimesBean> validate_delivery_times;
    private ArrayList<GroupsBean.DistributionBean.ValidateTakeDatesBean> validate_take_dates;
    private ArrayList<GroupsBean.DistributionBean.ValidateTakeTimesBean> validate_take_times;
    /**
     * onResume requests checkout data only while this is true. onCreateView and the address result
     * set it, and onComplete clears it. Returning from the coupon, shop or accessory screens
     * therefore does not reload the page.
     */
    private boolean isNeedRrefresh = false;
    /**
     * Value returned by the coupon chooser, sent back to it the next time it opens. It starts at
     * -1.
     */
    private int bf_select = -1;

    private String coupon_id = "";

    /**
     * Keeps a repeated order.submit response from launching a second payment while one is running.
     * Each pay callback clears it.
     */
    private boolean isPaying = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRegist) {
            mActivity.unregisterReceiver(myReceiver);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // CommonPageView supplies the title bar and the content container. The back listener is
        // this fragment, so title-bar back clicks reach onClick(View), where they open exitDialog.
        mRootManager = CommonPageView.create(getActivity(), inflater, container);
        mRootManager.setContentLayout(R.layout.fragment_order_new1);
        mRootManager.setTitleRes(R.string.ui_order_title);
        mRootManager.setBackClickListener(this);
        mContentView = mRootManager.getContentView();
        rl_order_main = (RelativeLayout) mContentView.findViewById(R.id.rl_order_main);
        pbOrder = (ProgressBar) mContentView.findViewById(R.id.pb_order);
        tv_all_price = (TextView) mContentView.findViewById(R.id.tv_all_price);
        tv_all_price_extras = (TextView) mContentView.findViewById(R.id.tv_all_price_extras);
        ll_order_content = (LinearLayout) mContentView.findViewById(R.id.ll_order_content);
        lay_order_receive_addr = (RelativeLayout) mContentView.findViewById(R.id.lay_order_receive_addr);
        tv_order_receive_tips = (TextView) mContentView.findViewById(R.id.tv_order_receive_tips);
        default_hint = (TextView) mContentView.findViewById(R.id.default_hint);
        tv_order_receive_name = (TextView) mContentView.findViewById(R.id.tv_order_receive_name);
        tv_order_receive_addr = (TextView) mContentView.findViewById(R.id.tv_order_receive_addr);
        et_receiver_phone = (EditText) mContentView.findViewById(R.id.et_receiver_phone);
        ll_same_to_userphone = (LinearLayout) mContentView.findViewById(R.id.ll_same_to_userphone);
        iv_same_to_userphone = (ImageView) mContentView.findViewById(R.id.iv_same_to_userphone);
        btn_order_submit = (Button) mContentView.findViewById(R.id.btn_order_submit);
        lay_order_use_coupon = (FrameLayout) mContentView.findViewById(R.id.lay_order_use_coupon);
        iv_order_more_flag = (ImageView) mContentView.findViewById(R.id.iv_order_more_flag);
        tv_order_coupon_name = (TextView) mContentView.findViewById(R.id.tv_order_coupon_name);
        tv_order_coupon_detail = (TextView) mContentView.findViewById(R.id.tv_order_coupon_detail);
        lay_order_use_balance = (FrameLayout) mContentView.findViewById(R.id.lay_order_use_balance);
        tv_order_balance_title = (TextView) mContentView.findViewById(R.id.tv_order_balance_title);
        tv_order_balance_detail = (TextView) mContentView.findViewById(R.id.tv_order_balance_detail);
        iv_order_use_balance_select = (ImageView) mContentView.findViewById(R.id.iv_order_use_balance_select);
        lay_order_use_integral = (FrameLayout) mContentView.findViewById(R.id.lay_order_use_integral);
        tv_order_integral_title = (TextView) mContentView.findViewById(R.id.tv_order_integral_title);
        tv_order_integral_detail = (TextView) mContentView.findViewById(R.id.tv_order_integral_detail);
        iv_order_use_integral_select = (ImageView) mContentView.findViewById(R.id.iv_order_use_integral_select);//积分
        // The points toggle stays hidden until onComplete finds at least 1000 points.
        // updateFinalAmount and getSendOrderMsg ignore points while it is hidden.
        iv_order_use_integral_select.setVisibility(View.GONE);
        //支付方式
        ll_default_common_type = (LinearLayout) mContentView.findViewById(R.id.ll_default_common_type);
        ll_other_common_type = (LinearLayout) mContentView.findViewById(R.id.ll_other_common_type);
        tv_use_points = (TextView) mContentView.findViewById(R.id.tv_use_points);
        rl_other_pay = (RelativeLayout) mContentView.findViewById(R.id.rl_other_pay);
        //弹出输入框
        inputDialog = new CommentDialog(getActivity()).attachTo(mContentView, R.id.fragment_order);
        //点击事件，点击地址，同收货人手机号，点击抵用券，点击使用余额和积分提交订单
        lay_order_receive_addr.setOnClickListener(this);
        ll_same_to_userphone.setOnClickListener(this);
        iv_same_to_userphone.setOnClickListener(this);
        lay_order_use_coupon.setOnClickListener(this);
        lay_order_use_balance.setOnClickListener(this);
        iv_order_use_balance_select.setOnClickListener(this);
        lay_order_use_integral.setOnClickListener(this);
        iv_order_use_integral_select.setOnClickListener(this);
        btn_order_submit.setOnClickListener(this);
        //加载框
        pDialog = new Dialog(getActivity(), R.style.order_dialog);
        View vDialog = inflater.inflate(R.layout.layout_order_dialog, null);
        pDialog.setContentView(vDialog, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        pDialog.setCancelable(false);
        // Confirmation shown on the hardware back key and the title-bar back button. OK closes the
        // page; cancel only dismisses the dialog and keeps the form as it is.
        exitDialog = new MyOrderHintDialog(getActivity(), R.style.CustomDialog,
                new MyOrderHintDialog.OrderHintCallback() {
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
        // The progress bar stays visible until the first checkout response hides it and reveals
        // rl_order_main.
        pbOrder.setVisibility(View.VISIBLE);
        inputDialog.setOnSendClickListener(new CommentDialog.OnSendClickListener() {
            @Override
            public void onSendClick(String content) {
                // Stores the note in both comms (used to redraw rows) and orderGroups (sent with
                // the order). The TextView changes only for non-empty text, so clearing a note
                // empties the stored value but leaves the old text on screen.
                comms.set(currentPosition, content);
                orderGroups.get(currentPosition).setBuyer_msg(content);
                if (comms.get(currentPosition) != null && !TextUtils.isEmpty(comms.get(currentPosition))) {
                    ((TextView) currentView).setText(comms.get(currentPosition));
                }
            }
        });
        // Set so the first onResume after the view exists fetches the checkout data.
        isNeedRrefresh = true;
        return mRootManager.getRootView();
    }

    /**
     * Factory for buying directly from a product page. cart_id is empty, and SUBMIT_TYPE_NORMAL
     * makes onResume call cart.direct_checkout.
     */
    public static OrderCreateFragment3 newInstance(String ruleIds, String specId,
                                                   String quantity) {
        OrderCreateFragment3 fragment = new OrderCreateFragment3();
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
     * Factory for checking out from the cart. SUBMIT_TYPE_CART makes onResume call cart.checkout
     * and also send cart_id.
     */
    public static OrderCreateFragment3 newInstance(String cartId, String ruleIds, String specIds,
                                                   String quantity) {
        OrderCreateFragment3 fragment = new OrderCreateFragment3();
        Bundle args = new Bundle();
        args.putString("cart_id", cartId);
        args.putString("rule_id", ruleIds);
        args.putString("spec_id", specIds);
        args.putString("quantity", quantity);
        args.putInt("submit_type", SUBMIT_TYPE_CART);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity is assigned only for a BaseActivity host. Its toast helper, view inflation and
        // receiver registration all depend on it.
        if (activity instanceof BaseActivity) {
            this.mActivity = (BaseActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApiClient = ApiClient2.getInstance(getActivity());
        mAppConfig = AppPrefs.getInstance(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle params;
        if (getArguments() != null) {
            if (isNeedRrefresh) {
                cartId = getArguments().getString("cart_id");
                ruleIds = getArguments().getString("rule_id");
                specIds = getArguments().getString("spec_id");
                quantity = getArguments().getString("quantity");
                int type = getArguments().getInt("submit_type");
                params = mAppConfig.buildRequestParams();
                params.putString("rule_ids", ruleIds);
                params.putString("spec_ids", specIds);
                params.putString("quantitys", quantity);
                params.putString("addr_id", addr_id);
                switch (type) {
                    case SUBMIT_TYPE_NORMAL:
                        mApiClient.invoke("cart.direct_checkout", params, this);
                        break;
                    case SUBMIT_TYPE_CART:
                        params.putString("cart_id", cartId);
                        mApiClient.invoke("cart.checkout", params, this);
                        break;
                }
            }
        }
    }


    /**
     * Called when the address picker reports a deleted or unmatched address. It clears both
     * address ids and shows the hint with the old street text. If the same-as-receiver toggle was
     * on, it sets the phone to the account user name when that looks like a phone number,
     * otherwise blank, and turns the toggle off.
     */
    public void resetAddr() {
        receiveAddrId = "";
        select_addrid = "";
        tv_order_receive_name.setText(receiveName + (TextUtils.isEmpty(receivePhone) ? "" : (" " + receivePhone)));
        default_hint.setVisibility(View.VISIBLE);
        default_hint.setText(receiveAddr);
        tv_order_receive_addr.setVisibility(View.GONE);
        tv_order_receive_addr.setText(receiveCity + " " + receiveAera + " " + receiveAddr);
        tv_order_receive_addr.setTextColor(Color.rgb(0, 0, 0));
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
     * Strips spaces and any "+86", then requires exactly 11 digits starting with 1. For example,
     * "+86 138 0000 0000" becomes "13800000000" and matches, while a 10-digit number or one
     * starting with 2 does not.
     */
    private boolean checkPhoneNo(String phone) {
        phone = phone.replace(" ", "");
        if (phone.contains("+86")) {
            phone = phone.replace("+86", "");
        }
        Pattern p = Pattern.compile("^(1)\\d{10}$");
        Matcher m = p.matcher(phone);
        if (!m.matches()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((KeyEvent.KEYCODE_BACK == keyCode)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            exitDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "receive_addr":
                mAppConfig.unregisterListener(this);
                String addr = sharedPreferences.getString(key, "");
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
            default:
                break;
        }
    }

    @Override
    public void onPaySucess() {
        mActivity.showToast(R.string.ui_pay_success);
        isPaying = false;
        final Bundle params = mAppConfig.buildRequestParams();
        params.putString("order_id", orderId);

        params.putString("order_type", "1");
        final String url = DeviceInfo.buildPageUrl(mApiClient.getEnv().getBaseUrl(), "apph5", "pay_success", params);
        if (isAdded()) {
            CommFragmentActivity.start(getActivity(), CommWebFragment.newInstance(url, getString(
                    R.string.ui_pay_success), "PaySuccess", false));
        } else {
            CommFragmentActivity.start(getActivity(), CommWebFragment.newInstance(url, "支付成功", "PaySuccess", false));
        }

        finish();

    }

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

    /**
     * Builds the pay-way rows once; onComplete guards the call with isFristLoad. Ways with
     * is_default "1" go to the always-visible list, and ways with "0" go to the collapsible list.
     * A way with any other value gets no row.
     */
    private void addPayWayFooter() {
        if (payways == null) {
            payways = (ArrayList<PayWaysBean>) newFormdata.getPay_ways();
            if (payways == null) {
                payways = new ArrayList<>();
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
     * Selection markers of every pay row created. A row click clears all of them and then selects
     * its own, so at most one stays selected.
     */
    private ArrayList<ImageView> lv_imageviews = new ArrayList<>();

    /**
     * Inflates one pay-way row. The subtitle shows its discount: equity "1" means a fixed cut, "2"
     * a percentage (discount "85" gives "商品85折"), and "3" a cut per threshold; any other value
     * hides the subtitle. A weixin row is preselected and becomes currentPay while the rows are
     * being built.
     */
    private View createCommomType(PayWaysBean payway) {
        View default_view = View.inflate(mActivity, R.layout.item_common_type, null);
        TextView tv_common_name = (TextView) default_view.findViewById(R.id.tv_common_name);
        ImageView iv_pay_pic = (ImageView) default_view.findViewById(R.id.iv_pay_pic);
        TextView tv_common_des = (TextView) default_view.findViewById(R.id.tv_common_des);
        final ImageView iv_order_pay_select = (ImageView) default_view.findViewById(R.id.iv_order_pay_select);
        String equity = payway.getPay_equity();
        if("1".equals(equity)){//1立减 2商品打折3商品满减
            tv_common_des.setText("立减￥"+payway.getAmount());
        }else if("2".equals(equity)){
            tv_common_des.setText("商品"+payway.getDiscount()+"折");
        }else if("3".equals(equity)){
            tv_common_des.setText("商品满"+payway.getFull()+"减"+payway.getReduct());
        }else{
            tv_common_des.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(payway.getPay_type())){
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
        default_view.setTag(R.id.item_tag_a, payway);
        lv_imageviews.add(iv_order_pay_select);
        default_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < lv_imageviews.size(); i++) {
                    lv_imageviews.get(i).setSelected(false);
                }
                iv_order_pay_select.setSelected(true);
                // updateFinalAmount may have overwritten the previous way's pay type with
                // "coupon". The real type saved in pay_type is put back before switching, so the
                // old bean is not left altered.
                if (currentPay != null && pay_type != null) {
                    currentPay.setPay_type(pay_type);
                }
                currentPay = (PayWaysBean) v.getTag(R.id.item_tag_a);
                pay_type = currentPay.getPay_type();
                // The total is recomputed because each pay way can carry a different discount.
                updateFinalAmount();
            }
        });
        return default_view;
    }

    /**
     * Copies the checkout response into newFormdata. Every getString throws if its key is missing.
     * Because the setters run only after all reads succeed, one missing key skips the update
     * entirely: on a first load newFormdata stays null, and on a reload it keeps the older data.
     */
    private void initNewFormData(JSONObject result) {
        try {
            String cart_id = result.getString("cart_id");
            String default_addr_json = result.getString("default_addr");
            DefaultAddrBean default_addr = new Gson().fromJson(default_addr_json, DefaultAddrBean.class);
            String user_money = result.getString("user_money");
            String money = result.getString("money");
            String cake_money = result.getString("cake_money");
            String life_money = result.getString("life_money");
            String complex_money = result.getString("complex_money");
            String red_packet = result.getString("red_packet");
            String points = result.getString("points");
            //Coupons
            String coupons_json = result.getString("coupons");
            CouponsBean coupons = new Gson().fromJson(coupons_json, CouponsBean.class);
            String final_amount = result.getString("final_amount");
            String discount_amount = result.getString("discount_amount");
            String brand_ids=result.getString("brand_ids");
            String product_amounts=result.getString("product_amounts");
            String addr_spec_ids=result.getString("addr_spec_ids");
            int zhongan_insurance=result.getInt("zhongan_insurance");
            //GroupsBean
            List<GroupsBean> groups = new ArrayList<>();

            //PayWaysBean
            List<PayWaysBean> pay_ways;

            // groups is a JSON object whose values are group records. They are collected in the
            // order the keys iterator returns, and that order then fixes every group index on the
            // screen. If groups is not an object, the list stays empty and parsing continues.
            try {
                JSONObject hostObject = result.getJSONObject("groups");
                Iterator<String> sIterator = hostObject.keys();
                while(sIterator.hasNext()){
                    String key = sIterator.next();
                    String value = hostObject.getString(key);

                    GroupsBean groupbean = new Gson().fromJson(value, GroupsBean.class);

                    groups.add(groupbean);
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            String pay_ways_json = result.getString("pay_ways");
            // A TypeToken is needed so Gson builds a List of PayWaysBean rather than a list of
            // untyped maps.
            pay_ways = new Gson().fromJson(pay_ways_json, new TypeToken<List<PayWaysBean>>() {
            }.getType());

            if(newFormdata==null){
                newFormdata = new NewFormData();
            }
            newFormdata.setCart_id(cart_id);
            newFormdata.setDefault_addr(default_addr);
            newFormdata.setUser_money(user_money);
            newFormdata.setMoney(money);
            newFormdata.setCake_money(cake_money);
            newFormdata.setLife_money(life_money);
            newFormdata.setComplex_money(complex_money);
            newFormdata.setRed_packet(red_packet);
            newFormdata.setPoints(points);
            newFormdata.setCoupons(coupons);
            newFormdata.setFinal_amount(final_amount);
            newFormdata.setDiscount_amount(discount_amount);
            newFormdata.setBrand_ids(brand_ids);
            newFormdata.setProduct_amounts(product_amounts);
            newFormdata.setAddr_spec_ids(addr_spec_ids);
            newFormdata.setZhongan_insurance(zhongan_insurance);
            newFormdata.setGroups(groups);
            newFormdata.setPay_ways(pay_ways);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onComplete(String api, JSONObject result) {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
        // Cleared for every API, so an order.submit response also stops a pending reload on the
        // next resume.
        isNeedRrefresh = false;
        switch (api) {
            case "cart.direct_checkout":
            case "cart.checkout":
                //api接口解析
                initNewFormData(result);
                pbOrder.setVisibility(View.GONE);
                rl_order_main.setVisibility(View.VISIBLE);
                if (newFormdata != null) {
                    // Pay rows are added only once, so a reload after an address change does not
                    // duplicate them in the two lists.
                    if(isFristLoad){
                        addPayWayFooter();
                        isFristLoad = false;
                    }
                    if(newFormdata.getZhongan_insurance()==1){
                          mContentView.findViewById(R.id.ll_order_create_insurance_tips).setVisibility(View.VISIBLE);
                    }else{
                        mContentView.findViewById(R.id.ll_order_create_insurance_tips).setVisibility(View.GONE);
                    }
                    DefaultAddrBean addrBean = newFormdata.getDefault_addr();
                    // The default address is applied only when it has street text. select_addrid
                    // takes the address's lat value; it is later handed back to the address
                    // picker.
                    if (addrBean != null && !TextUtils.isEmpty(addrBean.getAddr())) {
                        default_hint.setVisibility(View.GONE);
                        tv_order_receive_name.setVisibility(View.VISIBLE);
                        tv_order_receive_addr.setVisibility(View.VISIBLE);
                        tv_order_receive_name.setText(addrBean.getName() + " " + addrBean.getPhone());
                        tv_order_receive_addr.setText(addrBean.getCity() + addrBean.getArea() +
                                addrBean.getAddr());
                        receiveAddrId = addrBean.getId();
                        addr_id = receiveAddrId;
                        receiveName = addrBean.getName();
                        receivePhone = addrBean.getPhone();
                        receiveCity = addrBean.getCity();
                        receiveAera = addrBean.getArea();
                        receiveAddr = addrBean.getAddr();
                        select_addrid = addrBean.getLat();
                    }
                    // First load: adopt the parsed groups and give each parallel list one empty
                    // slot per group before initOrderChild reads them. On a later reload the lists
                    // are cleared and rebuilt, which drops notes, accessory choices, chosen shops,
                    // dates and ship types.
                    if (groupLists == null) {
                        groupLists = (ArrayList<GroupsBean>) newFormdata.getGroups();
                        if (groupLists == null) {
                            groupLists = new ArrayList<>();
                        }
                        charge_ids = new String[groupLists.size()];
                        cquantitys = new String[groupLists.size()];
                        for (int i = 0; i < groupLists.size(); i++) {
                            comms.add(null);
                            access_pay.add(0.0);
                            lufei.add(0.0);
                            shopItems.add(null);
                            orderGroups.add(new OrderGroupBean());
                        }
                        initOrderChild();
                    }else{
                        if(!isFristLoad){
                            groupLists.clear();
                            shopItems.clear();
                            comms.clear();
                            access_pay.clear();
                            lufei.clear();
                            orderGroups.clear();
                            groupLists = (ArrayList<GroupsBean>) newFormdata.getGroups();
                            if (groupLists == null) {
                                groupLists = new ArrayList<>();
                            }
                            charge_ids = new String[groupLists.size()];
                            cquantitys = new String[groupLists.size()];
                            for (int i = 0; i < groupLists.size(); i++) {
                                comms.add(null);
                                access_pay.add(0.0);
                                shopItems.add(null);
                                lufei.add(0.0);
                                orderGroups.add(new OrderGroupBean());
                            }
                            initOrderChild();
                        }
                    }
                    // Each non-empty coupon list gets a header entry with item_type 1 at index 0,
                    // and every entry is flagged valid "1" or invalid "0". The count shown skips
                    // the header: three usable coupons make a list of four and the text shows 3.
                    invalid_ucs = newFormdata.getCoupons().getInvalid_ucs();
                    valid_ucs = newFormdata.getCoupons().getValid_ucs();
                    if (valid_ucs.size() != 0) {
                        CouponData valid_t = new CouponData();
                        valid_t.setCoupon_name("可用代金劵");
                        valid_t.setItem_type(1);
                        valid_ucs.add(0, valid_t);
                        for (int i = 0; i < valid_ucs.size(); i++) {
                            valid_ucs.get(i).setIs_valid("1");
                        }
                    }
                    if (invalid_ucs.size() != 0) {
                        CouponData invalid_t = new CouponData();
                        invalid_t.setCoupon_name("不可用代金劵");
                        invalid_t.setItem_type(1);
                        invalid_ucs.add(0, invalid_t);

                        for (int i = 0; i < invalid_ucs.size(); i++) {
                            invalid_ucs.get(i).setIs_valid("0");
                        }
                    }

                    if (newFormdata.getCoupons().getValid_ucs().size() > 0) {
                        int coupons = valid_ucs.size() - 1;
                        tv_order_coupon_detail.setText(getString(R.string.ui_order_coupon_detail, coupons));
                        tv_order_coupon_detail.setTextColor(Color.rgb(177, 177, 177));
                    }
                    // A balance of exactly 0 hides the balance toggle and shows the empty-balance
                    // text. Otherwise the detail string is formatted with the balance amount in
                    // both slots.
                    if (Double.parseDouble(newFormdata.getUser_money()) == 0) {
                        tv_order_balance_detail.setText(R.string.ui_order_balance_tips_e);
                        iv_order_use_balance_select.setVisibility(View.GONE);
                    } else {
                        iv_order_use_balance_select.setVisibility(View.VISIBLE);
                        tv_order_balance_detail.setText(getString(R.string.ui_order_balance_detail, newFormdata.getUser_money(), newFormdata.getUser_money()));
                    }
                    brand_id=newFormdata.getBrand_ids();
                    amount=newFormdata.getProduct_amounts();
                    spec_ids=newFormdata.getAddr_spec_ids();
                    String points = getString(R.string.user_points);
                    points = String.format(points, newFormdata.getPoints());
                    tv_order_integral_detail.setText(points);
                    // The points toggle appears only from 1000 points. updateFinalAmount converts
                    // at 100 points per unit of money, so 1500 points are worth 15.
                    if (Double.parseDouble(newFormdata.getPoints()) >= 1000) {
                        iv_order_use_integral_select.setVisibility(View.VISIBLE);
                    } else {
                        iv_order_use_integral_select.setVisibility(View.GONE);
                    }
                    updateFinalAmount();
                }
                break;
            case "order.submit":
                try {
                    // The bare call only checks that final_amount exists; a missing key throws
                    // into the catch below. pay_status is read only when its name appears
                    // somewhere in the response text.
                    final String id = result.getJSONObject("order").getString("id");
                                result.getJSONObject("order").getString("final_amount");
                                String status = "";
                                if (result.toString().contains("pay_status")) {
                                    status = result.getString("pay_status") + "";
                                }
                                // Status "1" means nothing is left to pay, so the success page
                                // opens with order_type "product". Any other status launches the
                                // payment tool matching the selected way's pay type. A pay type of
                                // "coupon", set by updateFinalAmount when the total is fully
                                // covered, matches no branch.
                                if (status.equals("1")) {
                                    mActivity.showToast(R.string.ui_pay_success);
                                    final Bundle params = mAppConfig.buildRequestParams();
                                    params.putString("order_id", id);
                                    params.putString("order_type", "product");
                                    final String url = DeviceInfo
                                            .buildPageUrl(mApiClient.getEnv().getBaseUrl(), "apph5", "pay_success", params);
                                   CommFragmentActivity.start(getActivity(),
                                            CommWebFragment.newInstance(url, getString(R.string.ui_pay_success),
                                                    "PaySuccess", false));
                                    finish();
                                } else {
                                    orderId = id;
                                    if (!isPaying) {
                                        isPaying = true;
                                        String pay = currentPay.getPay_type();
                                        String payParams = result.getString("params");
                                        if (!TextUtils.isEmpty(pay)) {
                                            // Only the weixin and alipay tools receive this
                                            // fragment as their PayListener. The upmp, bestpay and
                                            // bfpay tools are called without it.
                                            if (pay.equals("weixin")) {
                                                WxPayTools wxpay = new WxPayTools(getActivity());
                                                wxpay.setDebug(false);
                                                wxpay.pay(payParams, this);
                                                new Handler().postAtTime(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        isPaying = false;
                                                    }
                                                }, 300);
                                            } else if (pay.equals("alipay")) {
                                                AlipayTools alipay = new AlipayTools(getActivity());
                                                alipay.setDebug(false);
                                                alipay.pay(payParams, this);
                                            } else if (pay.equals("upmp")) {
                                                UnionPayTools unionpay = new UnionPayTools(getActivity());
                                                unionpay.setDebug(false);
                                                unionpay.pay(payParams);
                                            } else if (pay.equals("bestpay")) {
                                                BestPayTools bestpay = new BestPayTools(getActivity());
                                                bestpay.setDebug(false);
                                                bestpay.pay(payParams);
                                            } else if (pay.equals("bfpay")) {
                                                BfPayTools bfPay = new BfPayTools(getActivity());
                                                bfPay.setDebug(false);
                                                bfPay.pay1(payParams);
                                            }
                                        }
                                    }
                                }
                            // Runs after every parsed order.submit response, paid or not, to
                            // refresh the stored cart item count.
                            refrashCart();
                } catch (JSONException e) {
                    e.printStackTrace();
                    onException(api, e);
                }
                break;
        }

    }

    /**
     * Rebuilds every group row from groupLists. comms and access_pay are read at each row's index,
     * so they must already have one slot per group. The group bean, index and holder go into view
     * tags so the shared click listener can tell which group it serves.
     */
    private void initOrderChild() {
        this.ll_order_content.removeAllViews();
        if (groupLists == null || groupLists.isEmpty()) return;
        for (int i = 0; i < groupLists.size(); i++) {
            final View view = View.inflate(mActivity, R.layout.item_order_new, null);
            ViewHolder holder = new ViewHolder();
            holder.tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
            holder.tv_access_pay = (TextView) view.findViewById(R.id.tv_access_pay);
            holder.lv_item_order = (ListView) view.findViewById(R.id.lv_item_order);
            holder.ll_charge_tips = (LinearLayout) view.findViewById(R.id.ll_charge_tips);
            holder.choose_order_send_style = (LinearLayout) view.findViewById(R.id.choose_order_send_style);
            holder.choose_send_icon = (ImageView) view.findViewById(R.id.choose_send_icon);
            holder.choose_order_get_style = (LinearLayout) view.findViewById(R.id.choose_order_get_style);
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
            holder.et_what_want_say = (TextView) view.findViewById(R.id.et_what_want_say);
            holder.tv_product_num = (TextView) view.findViewById(R.id.tv_product_num);
            holder.tv_product_price = (TextView) view.findViewById(R.id.tv_product_price);
            holder.ll_double_type = (LinearLayout) view.findViewById(R.id.ll_double_type);
            holder.line_double_type = view.findViewById(R.id.line_double_type);
            final GroupsBean groupBean = groupLists.get(i);
            //***************配件费用***************
            if (groupBean.getCharges() != null && !groupBean.getCharges().isEmpty()) {
                holder.ll_charge_tips.setVisibility(View.VISIBLE);
            } else {
                holder.ll_charge_tips.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(comms.get(i))){
                holder.et_what_want_say.setText(comms.get(i));
            }
            holder.tv_group_name.setText(groupBean.getRule().getRule_name());
            holder.tv_product_num.setText("共" + groupBean.getTotal_num() + "件商品");
            holder.tv_delivery_text.setText(groupBean.getDistribution().getDelivery_text());
            //***************商品价格***************
            if(access_pay.get(i)>0){
                holder.tv_access_pay.setVisibility(View.VISIBLE);
                holder.tv_access_pay.setText("￥"+new BigDecimal(access_pay.get(i)).setScale(2, RoundingMode.HALF_UP));
            }else{
                holder.tv_access_pay.setVisibility(View.GONE);
            }
            final
            String label = "小计:";
             // The subtotal is product_amount plus the accessory price, joined as a raw double.
             // For example, "88.00" plus 20.0 shows "小计:￥108.0"; only the price part is tinted
             // red.
             double p_all_amount = Double.parseDouble(groupBean.getProduct_amount())+access_pay.get(i);
             String price = "￥" + p_all_amount;
             SpannableString span = new SpannableString(label + price);
             span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.m_main_red)), label.length(),
                    (label + price).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tv_product_price.setText(span);
            //***************商品描述***************
            OrderItemAdapter orderItemAdapter = new OrderItemAdapter((ArrayList<ProductsBean>) groupBean.getProducts(), mActivity);
            holder.lv_item_order.setAdapter(orderItemAdapter);
            holder.lv_item_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ProductsBean item = ((ArrayList<ProductsBean>)groupBean.getProducts()).get(position);
                    ProductInfoActivity.launch(OrderCreateFragment3.this.getActivity(), item.getId(), item.getTitle(), "甜品");
                }
            });
            //***************选择配送/自提***************
            /*
             * can_same: 1当日达
             * can_ship: 1可配送 0不可配送
             * can_take: 1可到店自提 0不可到店自提
             */
            final int can_same = groupBean.getDistribution().getCan_same();
            groupBean.getDistribution().getCan_stable();
            final int can_ship = Integer.parseInt(groupBean.getDistribution().getCan_ship());
            final int can_take = Integer.parseInt(groupBean.getDistribution().getCan_take());
            final String amount = groupBean.getDistribution().getDelivery_amount();
            holder.line_double_type.setVisibility(View.VISIBLE);
            if (can_take == 1) {
                if (can_ship == 0) {
                    //到店自取
                    holder.choose_order_send_style.setVisibility(View.GONE);
                    holder.choose_order_get_style.setVisibility(View.VISIBLE);
                    holder.choose_get_icon.setSelected(true);
                    holder.ll_content_get.setVisibility(View.VISIBLE);
                    holder.ll_content_send.setVisibility(View.GONE);
                    holder.ll_send_express.setVisibility(View.GONE);
                    orderGroups.get(i).setShip_type("shop");
                } else if (can_ship == 1) {
                    //配送和到店自取
                    holder.choose_order_get_style.setVisibility(View.VISIBLE);
                    holder.choose_order_send_style.setVisibility(View.VISIBLE);
                    if (groupBean.isShip) {
                        holder.choose_send_icon.setSelected(true);
                        holder.choose_get_icon.setSelected(false);
                        holder.ll_content_send.setVisibility(View.VISIBLE);
                        holder.ll_content_get.setVisibility(View.GONE);
                        orderGroups.get(i).setShip_type("delivery");
                        // A negative fee means this address cannot be served, 0 means free, and
                        // anything else shows the price. A fee that fails to parse is treated like
                        // a negative one.
                        try {
                            double p_amount = Double.parseDouble(amount);
                            if (p_amount < 0) {
                                holder.tv_delivery_fee.setText("该地址不支持配送");
                            } else if (p_amount == 0) {
                                holder.tv_delivery_fee.setText("免费");
                            } else {
                                holder.tv_delivery_fee.setText("￥" + p_amount);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.tv_delivery_fee.setText("该地址不支持配送");
                        }

                    } else {
                        //未选择配送，直接到店自取
                        orderGroups.get(i).setShip_type("shop");
                        holder.choose_get_icon.setSelected(true);
                        holder.choose_send_icon.setSelected(false);
                        holder.ll_content_send.setVisibility(View.GONE);
                        holder.ll_content_get.setVisibility(View.VISIBLE);
                    }
                    holder.ll_send_express.setVisibility(View.GONE);
                }
            } else if (can_take == 0) {
                //不支持自取，普通送货
                holder.choose_order_get_style.setVisibility(View.GONE);
                if (can_same == 1) {
                    //当日达
                    configureExpress(i,holder, amount, groupBean.getDistribution().getDelivery_text());
                } else if (can_ship == 1) {
                    holder.choose_order_get_style.setVisibility(View.GONE);
                    holder.choose_order_send_style.setVisibility(View.VISIBLE);
                    holder.choose_send_icon.setSelected(true);
                    holder.ll_content_send.setVisibility(View.VISIBLE);
                    holder.ll_content_get.setVisibility(View.GONE);
                    holder.ll_send_express.setVisibility(View.GONE);
                    orderGroups.get(i).setShip_type("delivery");
                    try {
                        double p_amount = Double.parseDouble(amount);
                        if (p_amount < 0) {
                            holder.tv_delivery_fee.setText("该地址不支持配送");
                        } else if (p_amount == 0) {
                            holder.tv_delivery_fee.setText("免费");
                        } else {
                            holder.tv_delivery_fee.setText("￥" + p_amount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.tv_delivery_fee.setText("该地址不支持配送");
                    }
                }
            }
            //***************绑定控件***************
            holder.ll_charge_tips.setTag(R.id.item_tag_a, groupBean);
            holder.ll_charge_tips.setTag(R.id.item_tag_b, i);
            holder.ll_charge_tips.setTag(R.id.item_tag_c, view);
            holder.ll_get_time.setTag(R.id.item_tag_a, groupBean);
            holder.ll_get_time.setTag(R.id.item_tag_b, holder);
            holder.ll_get_time.setTag(R.id.item_tag_c, i);
            holder.ll_delivery_time.setTag(R.id.item_tag_a, groupBean);
            holder.ll_delivery_time.setTag(R.id.item_tag_b, holder);
            holder.ll_delivery_time.setTag(R.id.item_tag_c, i);
            holder.ll_get_store.setTag(R.id.item_tag_a, groupBean);
            holder.ll_get_store.setTag(R.id.item_tag_b, i);
            holder.ll_get_store.setTag(R.id.item_tag_c, holder);
            holder.choose_order_send_style.setTag(R.id.item_tag_a, holder);
            holder.choose_order_send_style.setTag(R.id.item_tag_b, groupBean);
            holder.choose_order_send_style.setTag(R.id.item_tag_c, i);
            holder.choose_order_get_style.setTag(R.id.item_tag_a, holder);
            holder.choose_order_get_style.setTag(R.id.item_tag_b, groupBean);
            holder.choose_order_get_style.setTag(R.id.item_tag_c, i);
            holder.et_what_want_say.setTag(R.id.item_tag_a, i);
            holder.et_what_want_say.setTag(R.id.item_tag_b, holder);
            //***************设置监听***************
            holder.ll_charge_tips.setOnClickListener(click);
            //送货
            holder.choose_order_send_style.setOnClickListener(click);
            holder.choose_order_get_style.setOnClickListener(click);
            holder.et_what_want_say.setOnClickListener(click);
            holder.ll_delivery_time.setOnClickListener(click);
            holder.ll_get_store.setOnClickListener(click);
            holder.ll_get_time.setOnClickListener(click);
            //***************订单添加***************
            ll_order_content.addView(view);
        }
    }

    /**
     * Same-day groups show only the express row and hide both the delivery and pickup choices. The
     * ship type becomes "same", with an empty date and the delivery text as time, only when the
     * fee parses and is not negative. Otherwise the ship type stays unset and checkSubmit refuses
     * the order.
     */
    private void configureExpress(int position,ViewHolder holder, String amount, String text) {
        holder.line_double_type.setVisibility(View.GONE);
        holder.ll_double_type.setVisibility(View.GONE);
        holder.ll_send_express.setVisibility(View.VISIBLE);
        holder.ll_content_send.setVisibility(View.GONE);
        holder.ll_content_get.setVisibility(View.GONE);
        try {
            double p_amount = Double.parseDouble(amount);
            if (p_amount < 0) {
                holder.tv_pay_express.setText("该地址不支持配送");
            } else if (p_amount == 0) {
                holder.tv_pay_express.setText("免费");
                orderGroups.get(position).setShip_type("same");
                orderGroups.get(position).setShip_date("");
                orderGroups.get(position).setShip_time_text(text);
            } else {
                holder.tv_pay_express.setText("快递￥" + p_amount);
                orderGroups.get(position).setShip_type("same");
                orderGroups.get(position).setShip_date("");
                orderGroups.get(position).setShip_time_text(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.tv_pay_express.setText("该地址不支持配送");
        }
    }

    /**
     * One listener serves every group row. It reads the row's index and views back from the tags
     * set in initOrderChild.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_charge_tips:
                    // Opens the accessory screen through the host activity, sending the group, its
                    // index, both whole charge arrays and the current note. The result comes back
                    // to onActivityResult under REQUEST_CODE_ACCESSORY and is matched to its row
                    // through the returned position and currentView.
                    final int position1 = (int) v.getTag(R.id.item_tag_b);
                    currentView = (View) v.getTag(R.id.item_tag_c);
                    Intent intent = new Intent(getActivity(), AccessoryActivity.class);
                    GroupsBean tempBean = (GroupsBean) v.getTag(R.id.item_tag_a);
                    tipsGroupBean = tempBean;
                    intent.putExtra("data", tempBean);
                    intent.putExtra("position", position1);
                    intent.putExtra("charge_ids", charge_ids);
                    intent.putExtra("cquantitys", cquantitys);
                    intent.putExtra("description", comms.get(position1));
                    getActivity().startActivityForResult(intent, REQUEST_CODE_ACCESSORY);
                    MobclickAgent.onEvent(getActivity(), "click_order_create_accessory");
                    break;

                case R.id.choose_order_send_style:
                    ViewHolder holder = (ViewHolder) v.getTag(R.id.item_tag_a);
                    GroupsBean groupBean = (GroupsBean) v.getTag(R.id.item_tag_b);
                    int position = (int) v.getTag(R.id.item_tag_c);
                    // Choosing delivery zeroes this group's lufei, so its fee is no longer taken
                    // off the total, and shows the plain product-plus-accessory subtotal.
                    groupBean.isShip = true;
                    holder.ll_content_send.setVisibility(View.VISIBLE);
                    holder.ll_content_get.setVisibility(View.GONE);
                    holder.choose_send_icon.setSelected(true);
                    holder.choose_get_icon.setSelected(false);
                    lufei.set(position, 0.0);
                    final
                    String label = "小计:";
                    double p_all_amount = Double.parseDouble(groupBean.getProduct_amount())+access_pay.get(position);
                    final String price = "￥" + p_all_amount;
                    SpannableString span = new SpannableString(label + price);
                    span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.m_main_red)), label.length(),
                            (label + price).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_product_price.setText(span);
                    orderGroups.get(position).setShip_type("delivery");
                    updateFinalAmount();
                    break;
                case R.id.choose_order_get_style:
                    ViewHolder holder0 = (ViewHolder) v.getTag(R.id.item_tag_a);
                    GroupsBean groupBean0 = (GroupsBean) v.getTag(R.id.item_tag_b);
                    int position0 = (int) v.getTag(R.id.item_tag_c);
                    groupBean0.isShip = false;
                    holder0.ll_content_get.setVisibility(View.VISIBLE);
                    holder0.ll_content_send.setVisibility(View.GONE);
                    holder0.choose_send_icon.setSelected(false);
                    holder0.choose_get_icon.setSelected(true);
                    // Choosing pickup stores the delivery fee in lufei, with a negative fee
                    // counted as 0, and takes it off the subtotal. For example, product 100, no
                    // accessories and fee 10 shows "小计:￥90.0"; updateFinalAmount then subtracts
                    // the same 10 from the total.
                    double p_amount = Double.parseDouble(groupBean0.getDistribution().getDelivery_amount());
                    if (p_amount < 0) {
                        p_amount = 0;
                    }
                    lufei.set(position0, p_amount);
                    String shopLabel = "小计:";
                    double p_all_amount0 = Double.parseDouble(groupBean0.getProduct_amount())+access_pay.get(position0)-p_amount;
                    final String shopPrice = "￥" + p_all_amount0;
                    SpannableString shopSpan = new SpannableString(shopLabel + shopPrice);
                    shopSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.m_main_red)), shopLabel.length(),
                            (shopLabel + shopPrice).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder0.tv_product_price.setText(shopSpan);
                    orderGroups.get(position0).setShip_type("shop");
                    updateFinalAmount();
                    break;
                case R.id.et_what_want_say:
                    // Remembers which group and TextView the shared note dialog is editing before
                    // it opens with that group's current note.
                    currentPosition = (int) v.getTag(R.id.item_tag_a);
                    currentView = v;
                    inputDialog.show(comms.get(currentPosition));
                    break;
                case R.id.ll_delivery_time:
                    final GroupsBean groupBean1 = (GroupsBean) v.getTag(R.id.item_tag_a);
                    final ViewHolder holder1 = (ViewHolder) v.getTag(R.id.item_tag_b);
                    final int d_position = (int) v.getTag(R.id.item_tag_c);
                    if (groupBean1 == null) {
                        mActivity.showToast("选择收货时间数据错误！");
                        return;
                    }
                    validate_delivery_dates = (ArrayList<GroupsBean.DistributionBean.ValidateDeliveryDatesBean>) groupBean1.getDistribution().getValidate_delivery_dates();
                    validate_delivery_times = (ArrayList<GroupsBean.DistributionBean.ValidateDeliveryTimesBean>) groupBean1.getDistribution().getValidate_delivery_times();
                    if (validate_delivery_dates == null || validate_delivery_dates.isEmpty()) {
                        mActivity.showToast("选择收货时间数据错误！");
                        return;
                    }
                    // The first day offers only times whose first_day_invalid is 0; every later
                    // day offers all times. With times A(0), B(1), C(0) and three dates, day one
                    // lists A and C and days two and three list A, B and C.
                    String[] vd_delivery = new String[validate_delivery_dates.size()];
                    for (int j = 0; j < validate_delivery_dates.size(); j++) {
                        vd_delivery[j] = validate_delivery_dates.get(j).getDate_text();
                    }
                    ArrayList<GroupsBean.DistributionBean.ValidateDeliveryTimesBean> validate_delivery_times1_1 = new ArrayList<>();
                    String[] vt2_1 = new String[validate_delivery_times.size()];
                    for (int j = 0; j < validate_delivery_times.size(); j++) {
                        if (0 == validate_delivery_times.get(j).getFirst_day_invalid()) {
                            validate_delivery_times1_1.add(validate_delivery_times.get(j));
                        }
                        vt2_1[j] = validate_delivery_times.get(j).getText();
                    }
                    String[] vt1_2 = new String[validate_delivery_times1_1.size()];
                    for (int j = 0; j < validate_delivery_times1_1.size(); j++) {
                        vt1_2[j] = validate_delivery_times1_1.get(j).getText();
                    }
                    String[][] vt_1 = new String[validate_delivery_dates.size()][];
                    vt_1[0] = vt1_2;
                    for (int j = 1; j < validate_delivery_dates.size(); j++) {
                        vt_1[j] = vt2_1;
                    }
                    DayTimePopup popup_1 = null;

                    popup_1 = new DayTimePopup(getActivity(), null, vd_delivery, vt_1, new DayTimePopup.TimeSelectListener() {
                        @Override
                        public void OnTimeClickListener(String daymessage, String timemessage) {
                            receiveDate = daymessage;
                            receiveTime = timemessage;
                            holder1.tv_delivery_time.setText(R.string.ui_order_receive_times);
                            holder1.tv_delivery_time.setText(receiveDate + " " + receiveTime);
                            holder1.tv_delivery_time.setTextColor(Color.rgb(0, 0, 0));
                            // The picked date text has no year, so the current year is prefixed
                            // and parsed as yyyy年MM月dd日. A month earlier than the current month is
                            // moved to the next year, so a January pick made in December lands in
                            // the following year. The result is stored as yyyy-MM-dd; if parsing
                            // fails, the year-prefixed text is stored unchanged.
                            SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                            SimpleDateFormat currFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
                            String currDate = Calendar.getInstance().get(Calendar.YEAR) + "年" + receiveDate;
                            try {
                                Calendar shipCal = Calendar.getInstance();
                                shipCal.setTime(currFormat.parse(currDate));
                                if (shipCal.get(Calendar.MONTH) < Calendar.getInstance().get(Calendar.MONTH)) {
                                    shipCal.add(Calendar.YEAR, 1);
                                }
                                String destDate = destFormat.format(shipCal.getTime());
                                orderGroups.get(d_position).setShip_date(destDate);
                            } catch (ParseException e) {
                                orderGroups.get(d_position).setShip_date(currDate);
                            }
                            orderGroups.get(d_position).setShip_time_text(receiveTime);
                        }
                    });
                    popup_1.showAtLocation((View) mContentView.findViewById(R.id.fragment_order),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.ll_get_store:
                    final GroupsBean groupBean2 = (GroupsBean) v.getTag(R.id.item_tag_a);
                    currentPosition = (int) v.getTag(R.id.item_tag_b);
                    currentView = v;
                    // The shop chooser is started with request 100 and result code 330, which
                    // reaches the RESULT_CODE_SHOP branch. currentView is the store row, so the
                    // result can find tv_get_store inside it.
                    CommFragmentActivityOld.startCartChooseShop(getActivity(), 100, 330, groupBean2.getBrand().getId(), shopItems.get(currentPosition));
                    MobclickAgent.onEvent(getActivity(), "click_order_create_shop");
                    break;
                case R.id.ll_get_time:
                    final GroupsBean groupBean3 = (GroupsBean) v.getTag(R.id.item_tag_a);
                    final ViewHolder holder2 = (ViewHolder) v.getTag(R.id.item_tag_b);
                    final int t_position = (int) v.getTag(R.id.item_tag_c);
                    if (groupBean3 == null) {
                        mActivity.showToast("选择取货时间数据错误！");
                        return;
                    }
                    // Builds the same first-day and later-day lists as the delivery popup. Unlike
                    // delivery, the picked pickup date is stored exactly as the popup returns it,
                    // with no year added.
                    validate_take_dates = (ArrayList<GroupsBean.DistributionBean.ValidateTakeDatesBean>) groupBean3.getDistribution().getValidate_take_dates();
                    validate_take_times = (ArrayList<GroupsBean.DistributionBean.ValidateTakeTimesBean>) groupBean3.getDistribution().getValidate_take_times();
                    if (validate_take_dates == null) {
                        mActivity.showToast("选择取货时间数据错误！");
                        return;
                    }
                    String[] vd = new String[validate_take_dates.size()];
                    for (int j = 0; j < validate_take_dates.size(); j++) {
                        vd[j] = validate_take_dates.get(j).getDate_text();
                    }
                    ArrayList<GroupsBean.DistributionBean.ValidateTakeTimesBean> validate_delivery_times1 = new ArrayList<>();
                    String[] vt2 = new String[validate_take_times.size()];
                    for (int j = 0; j < validate_take_times.size(); j++) {
                        if (0 == validate_take_times.get(j).getFirst_day_invalid()) {
                            validate_delivery_times1.add(validate_take_times.get(j));
                        }
                        vt2[j] = validate_take_times.get(j).getText();
                    }
                    String[] vt1 = new String[validate_delivery_times1.size()];
                    for (int j = 0; j < validate_delivery_times1.size(); j++) {
                        vt1[j] = validate_delivery_times1.get(j).getText();
                    }
                    String[][] vt = new String[validate_take_dates.size()][];
                    vt[0] = vt1;
                    for (int j = 1; j < validate_take_dates.size(); j++) {
                        vt[j] = vt2;
                    }
                    DayTimePopup popup = null;
                    popup = new DayTimePopup(getActivity(), null, vd, vt, new DayTimePopup.TimeSelectListener() {
                        @Override
                        public void OnTimeClickListener(String daymessage, String timemessage) {
                            receiveDate = daymessage;
                            receiveTime = timemessage;
                            holder2.tv_get_time.setText(R.string.ui_order_take_times);
                            holder2.tv_get_time.setText(receiveDate + " " + receiveTime);
                            holder2.tv_get_time.setTextColor(Color.rgb(0, 0, 0));
                            orderGroups.get(t_position).setShip_date(receiveDate);
                            orderGroups.get(t_position).setShip_time_text(receiveTime);
                        }
                    });
                    popup.showAtLocation((View) mContentView.findViewById(R.id.fragment_order),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String couponAmount;
        switch (resultCode) {
            case RESULT_CODE_COUPON:
                // An unselected coupon resets the id and uses amount "0.00". The amountPay and
                // amountUsed lines below are not shown anywhere; the displayed total comes from
                // updateFinalAmount, which reads only amountCoupon.
                if (data.getBooleanExtra("selected", false)) {
                    cCouponId = data.getStringExtra("coupon_id");
                    couponAmount = data.getStringExtra("coupon_amount");
                } else {
                    cCouponId = "";
                    couponAmount = "0.00";
                }
                coupon_id = cCouponId;
                bf_select = data.getIntExtra("bf_select", -1);
                amountCoupon = new BigDecimal(couponAmount).setScale(2);
                amountPay = amountGoods.add(amountAccessory).add(amountShip).subtract(amountCoupon)
                        .subtract(amountPromotion);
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
                // With no coupon the detail returns to the available count, excluding the header
                // entry, shown in grey. A chosen coupon shows its name and amount in red.
                if (TextUtils.isEmpty(cCouponId)) {
                    int coupons = valid_ucs.isEmpty() ? 0 : valid_ucs.size() - 1;
                    tv_order_coupon_detail.setText(getString(R.string.ui_order_coupon_detail, coupons));
                    tv_order_coupon_detail.setTextColor(Color.rgb(177, 177, 177));
                } else {
                    tv_order_coupon_detail.setText(data.getStringExtra("coupon_name") + " " + "￥"
                            + amountCoupon.toString());
                    tv_order_coupon_detail.setTextColor(Color.rgb(249, 99, 102));
                }
                updateFinalAmount();
                break;
            case RESULT_CODE_SHOP:
                shopItem = data.getParcelableExtra("shopItemData");
                // The chosen shop is kept in shopItems so the chooser opens on it next time. It is
                // also copied into a ShopBean on orderGroups, which checkSubmit requires for
                // pickup groups. A null result keeps the earlier shop data but shows the prompt
                // again.
                shopItems.set(currentPosition, shopItem);
                TextView tv_get_store = (TextView) ((LinearLayout) currentView).findViewById(R.id.tv_get_store);
                if (shopItem != null) {
                    String args = getString(R.string.wode_order_ship_user_str);
                    String.format(args, shopItem.name, shopItem.shop_name);
                    cShopId = shopItem.shop_id;
                    cShopName = shopItem.name;
                    cShopAddr = shopItem.address;
                    tv_get_store.setText(cShopName + cShopAddr);
                    tv_get_store.setTextColor(Color.rgb(0, 0, 0));
                    OrderGroupBean.ShopBean shopB = new OrderGroupBean.ShopBean();
                    shopB.setId(cShopId);
                    shopB.setName(cShopName);
                    shopB.setDetail(cShopAddr);
                    orderGroups.get(currentPosition).setShop(shopB);
                } else {
                    tv_get_store.setText("请选择自取门店");
                    tv_get_store.setTextColor(getResources().getColor(R.color.m_title_bar_second));
                }
                break;
            case RESULT_CODE_ADDR:
                // A new address can change delivery fees and availability, so the checkout is
                // fetched again on the next resume with the new addr_id. That reload rebuilds the
                // group rows and clears per-group choices.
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
                    MobclickAgent.onEvent(getActivity(), "done_order_create_addr_success");
                } else {
                    MobclickAgent.onEvent(getActivity(), "done_order_create_addr_failure");
                }
                tv_order_receive_name.setText(receiveName
                        + (TextUtils.isEmpty(receivePhone) ? "" : (" " + receivePhone)));
                default_hint.setVisibility(View.GONE);
                tv_order_receive_addr.setText(receiveCity + " " + receiveAera + " " + receiveAddr);
                tv_order_receive_addr.setVisibility(View.VISIBLE);
                tv_order_receive_addr.setTextColor(Color.rgb(0, 0, 0));
                if (iv_same_to_userphone.isSelected()) {
                    et_receiver_phone.setText(receivePhone);
                }
                break;
            default:
                switch (requestCode) {
                    // The payment activity's result code decides the outcome, and a missing intent
                    // only shows a toast. Code 10 reads a "pay_result" string instead, and values
                    // other than success, cancel and fail are ignored. Code 10000 closes the page
                    // when pay_status is true and otherwise treats it as a cancel.
                    case 1000:
                        if (data == null) {
                            mActivity.showToast(R.string.ui_pay_cannot);
                            return;
                        }
                        data.getStringExtra("result");
                        switch (resultCode) {
                            case Activity.RESULT_OK:
                                onPaySucess();
                                break;
                            case Activity.RESULT_CANCELED:
                                onPayCancel();
                                break;
                            default:
                                onPayFailue();
                                break;
                        }
                        break;
                    case 10:
                        Bundle bundle = data.getExtras();
                        String r = bundle.getString("pay_result");
                        switch (r) {
                            case "success":
                                onPaySucess();
                                break;
                            case "cancel":
                                onPayCancel();
                                break;
                            case "fail":
                                onPayFailue();
                                mActivity.showToast(r);
                                break;
                        }
                        break;
                    case 10000:
                        if (data == null) {
                            mActivity.showToast(R.string.ui_pay_cannot);
                            return;
                        }
                        if (data.getBooleanExtra("pay_status", false)) {
                            finish();
                        } else {
                            onPayCancel();
                        }
                        break;
                    case REQUEST_CODE_ACCESSORY:
                        switch (resultCode) {
                            case Activity.RESULT_OK:
                                String cIds = data.getStringExtra("charge_ids");
                                String cqus = data.getStringExtra("cquantitys");
                                int position = data.getIntExtra("position", -1);
                                String des = data.getStringExtra("description");
                                // A result without a position changes nothing. Otherwise the note
                                // (only if non-empty), accessory price and charge selections are
                                // stored for that group, and the subtotal and accessory label
                                // inside currentView are redrawn. The subtotal uses tipsGroupBean,
                                // the group saved when the accessory screen was opened.
                                if (position != -1) {
                                    if (!TextUtils.isEmpty(des)) {
                                        comms.set(position, des);
                                    }
                                    access_pay.set(position, data.getDoubleExtra("allPrice", 0));
                                    charge_ids[position] = cIds;
                                    cquantitys[position] = cqus;
                                    TextView tv_product_price = (TextView) ((LinearLayout) currentView).findViewById(R.id.tv_product_price);
                                    if(tipsGroupBean!=null){
                                        String label = "小计:";
                                        double p_all_amount = Double.parseDouble(tipsGroupBean.getProduct_amount())+access_pay.get(position);
                                        final String price = "￥" + p_all_amount;
                                        SpannableString span = new SpannableString(label + price);
                                        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.m_main_red)), label.length(),
                                            (label + price).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        tv_product_price.setText(span);
                                    }

                                    TextView tv_access_pay = (TextView) ((LinearLayout) currentView).findViewById(R.id.tv_access_pay);
                                    TextView et_what_want_say = (TextView) ((LinearLayout) currentView).findViewById(R.id.et_what_want_say);
                                    if(access_pay.get(position)>0){
                                        String str = "￥"+new BigDecimal(access_pay.get(position)).setScale(2, RoundingMode.HALF_UP);
                                        tv_access_pay.setVisibility(View.VISIBLE);
                                        tv_access_pay.setText(str);
                                    }else{
                                        tv_access_pay.setVisibility(View.GONE);
                                    }
                                    if(!TextUtils.isEmpty(des)){
                                        et_what_want_say.setText(des);
                                    }
                                    updateFinalAmount();
                                }
                                break;
                        }
                        break;
                }
                break;
        }

    }
    /**
     * Reads the cart total and stores it in AppPrefs. Errors and exceptions are ignored, so the
     * stored count simply stays as it was.
     */
    private void refrashCart() {
        mApiClient.invoke("cart.get_cart_total", mAppConfig.buildRequestParams(), new ApiInvokeListener() {

            @Override
            public void onProgressUpdate(String api, String name, int progress) {
            }

            @Override
            public void onException(String api, Exception e) {
            }

            @Override
            public void onComplete(String api, JSONObject result) {
                AppPrefs.getInstance(mActivity.getApplicationContext()).setCartCount(result.optInt("cart_total"));
            }

            public void onApiRequestCancel() {
            }

            @Override
            public void onApiError(String api, ApiError2 error) {
            }
        });
    }

    @Override
    public void onProgressUpdate(String api, String name, int progress) {
        //暂无需求
    }

    @Override
    public void onException(String api, Exception e) {
        //暂无需求
    }

    @Override
    public void onApiError(String api, ApiError2 error) {
        //暂无需求
    }

    public void onApiRequestCancel() {
        //暂无需求
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_bar_back:
                exitDialog.show();
                break;
            case R.id.lay_order_receive_addr:
                // Each tap registers the preference listener and myReceiver before opening the
                // picker, at the highest priority, so address edits there update this page. The
                // brand ids, product amounts and spec ids from the checkout response are passed to
                // the picker.
                mAppConfig.registerListener(this);
                IntentFilter filter = new IntentFilter();
                filter.addAction("updateaddress");
                filter.setPriority(Integer.MAX_VALUE);
                mActivity.registerReceiver(myReceiver, filter);
                isRegist = true;
                CommFragmentActivityOld.startAddressSelect(getActivity(), 100, RESULT_CODE_ADDR,
                        newFormdata.getBrand_ids(), newFormdata.getProduct_amounts(), receiveAddrId,
                        newFormdata.getAddr_spec_ids(),"",select_addrid);
                MobclickAgent.onEvent(getActivity(), "click_order_create_receive");
                break;
            case R.id.lay_order_use_coupon:
                CommFragmentActivityOld.startCartChooseCoupon(getActivity(), 100, bf_select);
                MobclickAgent.onEvent(getActivity(), "click_order_create_coupon");
                break;
            case R.id.lay_order_use_balance:
            case R.id.iv_order_use_balance_select:
                // Flips the balance toggle. updateFinalAmount decides how much balance is actually
                // spent.
                if (iv_order_use_balance_select.isSelected()) {
                    iv_order_use_balance_select.setSelected(false);
                } else {
                    iv_order_use_balance_select.setSelected(true);
                }
                updateFinalAmount();
                break;
            case R.id.btn_order_submit:
                // The order JSON is Base64 encoded with NO_WRAP so it travels as one line, then
                // sent as order_data. getBytes uses the platform default charset.
                if (checkSubmit()) {
                    final String str = getSendOrderMsg();
                    final String orderData = Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
                    Bundle params = mAppConfig.buildRequestParams();
                    params.putString("order_data", orderData);
                    mApiClient.invoke("order.submit", params, this);
                    pDialog.show();
                }
                break;
            case R.id.lay_order_use_integral:
            case R.id.iv_order_use_integral_select:
                // The toggle does nothing while hidden, that is, under 1000 points. The preview
                // uses whole units from integer division by 100. For example, 2550 points gives
                // 25, shown as "积分抵扣：￥25.00", or as "订单金额：￥18.5" when the order is only 18.5.
                if (iv_order_use_integral_select.getVisibility() == View.VISIBLE) {
                    if (iv_order_use_integral_select.isSelected()) {
                        iv_order_use_integral_select.setSelected(false);
                        tv_use_points.setVisibility(View.GONE);
                    } else {
                        double currentOrder = getAmountWithoutPayWay();
                        iv_order_use_integral_select.setSelected(true);
                        tv_use_points.setVisibility(View.VISIBLE);
                        int jf = Integer.parseInt(newFormdata.getPoints()) / 100;
                        if (jf > currentOrder) {
                            tv_use_points.setText("订单金额：￥" + currentOrder);
                        } else {
                            tv_use_points.setText("积分抵扣：￥" + jf + ".00");
                        }

                    }
                    updateFinalAmount();
                }
                break;
            case R.id.rl_other_pay:
                if (ll_other_common_type.getVisibility() == View.GONE) {
                    ll_other_common_type.setVisibility(View.VISIBLE);
                    iv_order_more_flag.setImageResource(R.drawable.icon_tag_up);
                } else {
                    ll_other_common_type.setVisibility(View.GONE);
                    iv_order_more_flag.setImageResource(R.drawable.icon_tag_down);
                }
                break;
            case R.id.ll_same_to_userphone:
            case R.id.iv_same_to_userphone:
                // Turning the toggle on copies the receiver's phone and locks the field, which
                // needs a chosen address. Turning it off clears the field and unlocks it.
                if (iv_same_to_userphone.isSelected()) {
                    et_receiver_phone.setText("");
                    iv_same_to_userphone.setSelected(false);
                    et_receiver_phone.setFocusable(true);
                    et_receiver_phone.setFocusableInTouchMode(true);
                } else {
                    if (TextUtils.isEmpty(receiveAddrId)) {
                        mActivity.showToast("请选择收货人");
                    } else {
                        et_receiver_phone.setText(receivePhone);
                        iv_same_to_userphone.setSelected(true);
                        et_receiver_phone.setFocusable(false);
                        et_receiver_phone.setFocusableInTouchMode(false);
                    }
                }
                break;

        }
    }
    /**
     * Results of the last updateFinalAmount run. f_amount is the total on screen, and margin is
     * the amount before delivery fees are taken off.
     */
    double f_amount,favour_able,margin;
    /**
     * Starts from the server final_amount plus all accessory prices, minus the coupon. Points,
     * then balance, are spent while anything remains; when they cover all of it, the pay type
     * becomes "coupon". The pay way's discount follows, then pickup fees are subtracted, with a
     * floor of 0. Example: 100 plus 20 minus 10 is 110; 3000 points take it to 80; balance 50 to
     * 30; equity "3" with full 20 and reduct 5 gives 25. Any parse error leaves the display
     * unchanged.
     */
    private void updateFinalAmount() {
        try {
        if (currentPay != null && pay_type != null) {
            currentPay.setPay_type(pay_type);
        }
        // Restoring pay_type first undoes a "coupon" substitution from an earlier run, since the
        // covered state may no longer hold.
        original_amount = new BigDecimal(newFormdata.getFinal_amount()).setScale(2);
        final_amount = original_amount;
        double couponValue = Double.parseDouble(amountCoupon.toString());
        double originalValue = Double.parseDouble(original_amount.toString());
        balanceUsed = Double.parseDouble(newFormdata.getUser_money());
        pointsValue = Double.parseDouble(newFormdata.getPoints()) / 100;
        double extra=0;
        for(int i=0;i<access_pay.size();i++){
            extra = access_pay.get(i)+extra;
        }
        originalValue = originalValue+extra;
         margin = originalValue - couponValue;

        if (margin > 0) {
            if (iv_order_use_integral_select.getVisibility() == View.VISIBLE && iv_order_use_integral_select.isSelected()) {
                margin = margin - pointsValue;
                if (margin > 0) {
                    if (iv_order_use_balance_select.getVisibility() == View.VISIBLE && iv_order_use_balance_select.isSelected()) {
                        if (margin - balanceUsed < 0) {
                            balanceUsed = margin;
                            if (currentPay != null) {
                                currentPay.setPay_type("coupon");
                            }
                        }
                        margin = margin - balanceUsed;
                    }
                } else {
                    // Points alone cover the amount, so no balance is used and the points value is
                    // capped at the amount left after the coupon. For example, 50 left and 8000
                    // points gives pointsValue 50, which user_points later turns back into 5000.
                    balanceUsed = 0;
                    pointsValue = originalValue - couponValue;
                    if (currentPay != null) {
                        currentPay.setPay_type("coupon");
                    }
                }
            } else {
                pointsValue = 0;
                if (iv_order_use_balance_select.getVisibility() == View.VISIBLE && iv_order_use_balance_select.isSelected()) {
                    if (margin - balanceUsed < 0) {
                        balanceUsed = margin;
                        if (currentPay != null) {
                            currentPay.setPay_type("coupon");
                        }
                    }
                    margin = margin - balanceUsed;
                } else {
                    balanceUsed = 0;
                }
            }
        } else {
            pointsValue = 0;
            balanceUsed = 0;
            if (currentPay != null) {
                currentPay.setPay_type("coupon");
            }
        }
        // These become the balance and points sent with the order; points are converted back at
        // 100 per unit.
        user_money_paid = balanceUsed;
        user_points = pointsValue * 100;
        if(currentPay!=null){
            String equity = currentPay.getPay_equity();
        if("1".equals(equity)){//1立减 2商品打折3商品满减
            margin =margin-Double.parseDouble(currentPay.getAmount());
        }else if("2".equals(equity)){
            // The discount is a percentage in hundredths, so "85" keeps 85% of the amount. For
            // equity "3", each whole multiple of full takes off one reduct: 45 with full 20 and
            // reduct 5 loses 2 times 5.
            margin = margin*Integer.parseInt(currentPay.getDiscount())/100.0;
        }else if("3".equals(equity)){
            margin = margin-((int)(margin/Double.parseDouble(currentPay.getFull())))*Double.parseDouble(currentPay.getReduct());
        }
        }
        final_amount = new BigDecimal(margin).setScale(2, RoundingMode.HALF_UP);
        double finalValue = Double.parseDouble(final_amount.toString());
        favourable = new BigDecimal(originalValue - finalValue).setScale(2, RoundingMode.HALF_UP);
        f_amount = Double.parseDouble(final_amount.toString());
        favour_able = Double.parseDouble(favourable.toString());
        // Fees of groups switched to pickup are taken from the total here. A negative result shows
        // as 0.
        for(int i=0;i<lufei.size();i++){
            f_amount-=lufei.get(i);
        }
        if(f_amount<0){
            f_amount = 0;
        }
        if (favour_able > originalValue) {
            favour_able = originalValue;
        }
        tv_all_price.setText("￥" + new BigDecimal(f_amount).setScale(2, RoundingMode.HALF_UP));
        // The savings line shows the server's discount_amount, not the favourable value computed
        // above.
        if (Double.parseDouble(newFormdata.getDiscount_amount()) == 0) {
            tv_all_price_extras.setVisibility(View.GONE);
        } else {
            tv_all_price_extras.setVisibility(View.VISIBLE);
            tv_all_price_extras.setText("已优惠:￥" + newFormdata.getDiscount_amount());
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Gives the amount that points could cover in the preview: final_amount plus accessory prices
     * minus the coupon, with a floor of 0. Balance, points and pay-way discounts are left out. It
     * also overwrites original_amount.
     */
    private double getAmountWithoutPayWay() {
        original_amount = new BigDecimal(newFormdata.getFinal_amount()).setScale(2);
        double couponValue = Double.parseDouble(amountCoupon.toString());
        double originalValue = Double.parseDouble(original_amount.toString());
        double extra=0;
        for(int i=0;i<access_pay.size();i++){
            extra = access_pay.get(i)+extra;
        }
        originalValue = originalValue+extra;
        double margin = originalValue - couponValue;
        if (margin > 0) {
            return margin;
        } else {
            return 0;
        }
    }
    /**
     * Checks run in this order: address id, a non-empty buyer phone (its format is not checked), a
     * pay way, then each group. A group with no ship type fails without a message. Pickup needs a
     * shop and a date; delivery needs a non-negative fee for the same group index and a date.
     * Express "same" groups pass as they are.
     */
    private boolean checkSubmit() {
        if (TextUtils.isEmpty(addr_id)) {
            mActivity.showToast("请选择收货地址");
            return false;
        }
        else if (TextUtils.isEmpty(et_receiver_phone.getText().toString())) {
            mActivity.showToast("请填写订货人手机号");
            return false;
        } else if (currentPay == null) {
            mActivity.showToast("请选择支付方式");
            return false;
        }else{
            for (int i = 0; i < orderGroups.size(); i++) {
                String shipType = orderGroups.get(i).getShip_type();
                if (TextUtils.isEmpty(shipType)) {
                    return false;
                } else if ("shop".equals(shipType)) {
                    if (orderGroups.get(i).getShop() == null || TextUtils.isEmpty(orderGroups.get(i).getShip_date())) {
                        mActivity.showToast("请完善自提商品信息");
                        return false;
                    }
                }else if("delivery".equals(shipType)){
                    for(int j = 0;j<newFormdata.getGroups().size();j++){
                        String amount = newFormdata.getGroups().get(j).getDistribution().
                                getDelivery_amount();
                        if(Double.parseDouble(amount)<0&&i==j){
                            mActivity.showToast("请选择支持的配送地址");
                            return false;
                        }
                    }
                    if(TextUtils.isEmpty(orderGroups.get(i).getShip_date())){
                        mActivity.showToast("请选择配送时间");
                        return false;
                    }
                }
            }
            return true;
        }
    }
    /**
     * 数据拼接
     */
    private String getSendOrderMsg() {
        String chs = "";
        String cqs = "";
        int i;
        for (i = 0; i < charge_ids.length; i++) {
            if (i + 1 == charge_ids.length) {
                chs += TextUtils.isEmpty(charge_ids[i]) ? "" : charge_ids[i];
                cqs += TextUtils.isEmpty(cquantitys[i]) ? "" : cquantitys[i];
            } else {
                chs += TextUtils.isEmpty(charge_ids[i]) ? "," : (charge_ids[i] + ",");
                cqs += TextUtils.isEmpty(cquantitys[i]) ? "," : (cquantitys[i] + ",");
            }

        }
        buyer_phone = et_receiver_phone.getText().toString();
        StringBuffer buffer = new StringBuffer("{");
        buffer.append("\"cart_id\":\"" + cartId + "\",")
                .append("\"rule_ids\":\"" + ruleIds + "\",")
                .append("\"spec_ids\":\"" + specIds + "\",")
                .append("\"quantitys\":\"" + quantity + "\",")
                .append("\"charge_ids\":\"" + chs + "\",")
                .append("\"cquantitys\":\"" + cqs + "\",")
                .append("\"addr_id\":\"" + addr_id + "\",")
                // the phone number is typed by the user, so it is quoted and escaped
                .append("\"buyer_phone\":" + JSONObject.quote(buyer_phone) + ",")
                .append("\"coupon_id\":\"" + coupon_id + "\",")
                .append("\"pay_type\":\"" + currentPay.getPay_type() + "\",")
                .append("\"user_money_paid\":\""
                        + ((iv_order_use_balance_select.getVisibility() == View.VISIBLE && iv_order_use_balance_select.isSelected())
                        ? user_money_paid : 0) + "\",")
                .append("\"point_paid\":\""
                        + ((iv_order_use_integral_select.getVisibility() == View.VISIBLE && iv_order_use_integral_select.isSelected())
                        ? (int)user_points : 0) + "\",")
                .append("\"group\":{");
        // Each group's entry is keyed by the rule id of the group at the same index in groupLists.
        // This relies on orderGroups and groupLists having the same size and order.
        for (i = 0; i < orderGroups.size(); i++) {
            if (i == 0) {
                buffer.append("\"" + groupLists.get(i).getRule().getRule_id() + "\":")
                        .append(new Gson().toJson(orderGroups.get(i)));
            } else {
                buffer.append(",\"" + groupLists.get(i).getRule().getRule_id() + "\":")
                        .append(new Gson().toJson(orderGroups.get(i)));
            }
        }
        buffer.append("}")
                .append("}");
        return buffer.toString();
    }

    /**
     * Views of one inflated group row. The holder is also stored in view tags so the row's click
     * handlers can update it without looking views up again.
     */
    static class ViewHolder {
        TextView tv_group_name;
        ListView lv_item_order;
        LinearLayout ll_charge_tips;
        LinearLayout choose_order_send_style;
        ImageView choose_send_icon;
        LinearLayout choose_order_get_style;
        ImageView choose_get_icon;
        LinearLayout ll_content_send;
        LinearLayout ll_content_get;
        LinearLayout ll_send_express;
        LinearLayout ll_double_type;
        View line_double_type;
        TextView tv_delivery_text;
        TextView tv_delivery_fee;
        LinearLayout ll_delivery_time;
        TextView tv_delivery_time;
        LinearLayout ll_get_store;
        TextView tv_get_store;
        LinearLayout ll_get_time;
        TextView tv_get_time;
        TextView tv_pay_express;
        TextView et_what_want_say;
        TextView tv_product_num;
        TextView tv_product_price;
        TextView tv_access_pay;

    }
    /**
     * True until the first checkout response builds the pay rows. After that, reloads rebuild the
     * group rows instead of building them for the first time.
     */
    private boolean isFristLoad = true;
    /**
     * 地址选择返回刷新
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("updateaddress")) {
                boolean delectaddress = intent.getExtras().getBoolean("delectaddress");
                if (delectaddress) {
                    resetAddr();
                } else {
                    boolean ifmatching = intent.getExtras().getBoolean("ifmatching");
                    if (ifmatching) {
                        receiveName = intent.getExtras().getString("name");
                        receivePhone = intent.getExtras().getString("phone");
                        receiveAddr = intent.getExtras().getString("addr");
                        tv_order_receive_name.setText(receiveName
                                + (TextUtils.isEmpty(receivePhone) ? "" : (" " + receivePhone)));
                        default_hint.setVisibility(View.GONE);
                        tv_order_receive_addr.setText(receiveCity + " " + receiveAera + " " + receiveAddr);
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
            this.abortBroadcast();
        }
    };
}
