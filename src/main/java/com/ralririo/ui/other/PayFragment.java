/*
 * Drives payment of one order: it lists the channels the server offers, lets the user add a
 * balance and red-packet deduction, and hands the chosen channel's parameters to its payment SDK.
 * onCreate requests order.pay_way and onComplete fills the list and balance row; the pay button
 * calls startPay, which either reuses the "params" from a "result" argument when the chosen type
 * equals the one parsed from it, or posts order.pay and launches the SDK from that response.
 * Outcomes return through the PayListener callbacks or onActivityResult. The paying flag,
 * orderPayType and payType are shared by the click handlers, startPay, the API callbacks and the
 * adapter.
 */
package com.ralririo.ui.other;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.DeviceInfo;
import com.privino.cake.R;
import com.syvenex.common.CommFragmentActivityOld;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.data.PayWay;
import com.ralririo.order.OrderInfoData;
import com.ralririo.pay.AlipayTools;
import com.ralririo.pay.BestPayTools;
import com.ralririo.pay.BfPayTools;
import com.ralririo.pay.PayListener;
import com.ralririo.pay.UnionPayTools;
import com.ralririo.pay.WxPayTools;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.common.CommWebFragment;
import com.ralririo.ui.common.CommonPageView;
import com.ralririo.ui.memorial.bean.UserMoney;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ApiInvokeListener, PayListener {
    private static final String TAG = PayFragment.class.getSimpleName();

    private ApiClient2 apiManager;
    private AppPrefs commonParams;
    private BaseActivity activity;
    private CommonPageView pageHelper;
    private PayAdapter adapter;
    private View rootView;
    private ListView payListView;
    private View payLayout;
    private TextView amountView;
    private ProgressDialog progressDialog;
    private LinearLayout yuePayLayout;
    private ImageView yuePaySelect;
    private TextView userMoneyView;
    private ImageView selectedIcon;
    /**
     * Type actually sent to order.pay and used to choose the SDK on its response; startPay resets
     * it from orderPayType and may replace it with "coupon".
     */
    private String payType = "";
    /**
     * List position of the ticked row, or -1 when none; onItemClick keeps it in step with
     * selectedIcon.
     */
    private int selectedIndex = -1;
    private String orderId;
    private String orderType;
    private String orderAmount;
    /**
     * When false for an order of type "1", the back button opens the order info page before
     * closing.
     */
    private boolean needFinish = true;
    private ArrayList<PayWay> payWays;
    /**
     * Set by startPay to ignore repeated taps; cleared by the pay callbacks, by order.pay errors
     * and exceptions, and 300 ms after a weixin launch.
     */
    private boolean paying = false;
    /**
     * Parsed from the optional "result" argument; its "params" are reused only when the user pays
     * with the type that argument named.
     */
    private JSONObject resultJson;
    private String orderPayType = "";//按钮控制选择哪个
    private String initialPayType = "";//初始的支付方式,原始
    /**
     * Deduction amounts sent with order.pay as strings; startPay resets both to "0" before each
     * attempt.
     */
    private String userMoneyPaid = "0";
    private String userRedPaid = "0";

    private UserMoney userMoney = null;

    /**
     * Sum of money and red_packet from order.pay_way, kept as a double for the balance toggle
     * display.
     */
    private double balance = 0d;

    /**
     * The four values are read back in onCreate under the same keys; no "result" entry is added,
     * so onCreate finds nothing to parse and no channel starts preselected.
     */
    public static PayFragment newInstance(String order_id, String order_type, String order_amount, boolean need_finish) {
        PayFragment instance = new PayFragment();

        Bundle bundle = new Bundle();
        bundle.putString("order_id", order_id);
        bundle.putString("order_type", order_type);
        bundle.putString("order_amount", order_amount);
        bundle.putBoolean("need_finish", need_finish);
        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every toast goes through this field, so the host activity is expected to be a
        // BaseActivity.
        if (activity instanceof BaseActivity) {
            this.activity = (BaseActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiManager = ApiClient2.getInstance(getActivity());
        commonParams = AppPrefs.getInstance(getActivity());
        // If the "result" argument is absent or lacks order.pay_type, the catch leaves
        // orderPayType, initialPayType and payType empty, so the user must pick a channel and
        // startPay takes the order.pay path.
        try {
            resultJson = new JSONObject(getArguments().getString("result"));
            orderPayType = resultJson.getJSONObject("order").getString("pay_type");
            initialPayType = orderPayType;
            payType = orderPayType;
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        orderId = getArguments().getString("order_id");
        orderType = getArguments().getString("order_type");
        orderAmount = getArguments().getString("order_amount");
        needFinish = getArguments().getBoolean("need_finish");

        // The channel list is requested as soon as the fragment is created; the answer reaches
        // onComplete, and the error view's retry in onClick resends the same request.
        Bundle params = commonParams.buildRequestParams();
        params.putString("order_id", orderId);
        params.putString("order_type", orderType);
        apiManager.invoke("order.pay_way", params, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageHelper = CommonPageView.create(getActivity(), inflater, container);
        pageHelper.setContentLayout(R.layout.fragment_pay);
        pageHelper.setTitleRes(R.string.ui_pay_title);
        pageHelper.setBackClickListener(this);
        pageHelper.setRetryListener(this);
        rootView = pageHelper.getContentView();
        yuePayLayout = (LinearLayout)rootView.findViewById(R.id.ll_yue_pay);
        userMoneyView = (TextView)rootView.findViewById(R.id.tv_user_money);
        yuePaySelect = (ImageView) rootView.findViewById(R.id.iv_item_pay_select);
        // The balance row stays hidden until order.pay_way returns a user_money object.
        yuePayLayout.setVisibility(View.GONE);
        payListView = (ListView) rootView.findViewById(R.id.lv_pay);
        payLayout = rootView.findViewById(R.id.lay_pay_pay);
        amountView = (TextView) rootView.findViewById(R.id.tv_pay_amount);
        payLayout.setOnClickListener(this);
        // Shows 0.00 until the channel list loads, when onComplete replaces it with the full order
        // amount.
        amountView.setText("0.00");
        adapter = new PayAdapter(getActivity());
        payListView.setAdapter(adapter);
        payListView.setOnItemClickListener(this);
        yuePayLayout.setOnClickListener(this);
        // The loading view stays until onComplete calls showContent or onException shows the error
        // view.
        pageHelper.showLoading();
        return pageHelper.getRootView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three request codes are handled: 1000 maps the result code (-1 as success, 0 as cancel,
        // any other as failure); 10000 reads a boolean pay_status and closes without the success
        // page when it is true; 10 reads a pay_result text where only success, fail and cancel
        // trigger a reaction. Codes not listed are ignored.
        switch (requestCode) {
            case 1000:
                if (data == null) {
                    activity.showToast(R.string.ui_pay_cannot);
                    return;
                }
                String result = data.getStringExtra("result");
                switch (resultCode) {
                    case -1:
                        onPaySucess();
                        break;
                    case 0:
                        onPayCancel();
                        break;
                    default:
                        onPayFailue();
                        break;
                }
                break;
            case 10000:
                if (data == null) {
                    activity.showToast(R.string.ui_pay_cannot);
                    return;
                }
                boolean pay_status = data.getBooleanExtra("pay_status", false);
                if (pay_status) {
                    finish();
                } else {
                    onPayCancel();
                }
                break;
            case 10:
                String payResult = data.getExtras().getString("pay_result");

                if (payResult.equals("success")) {
                    onPaySucess();
                } else if (payResult.equals("fail")) {
                    onPayFailue();
                    activity.showToast(payResult);
                } else if (payResult.equals("cancel")) {
                    onPayCancel();
                }

                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_bar_back://点击标题栏左上角返回按钮
                // Leaving an order of type "1" opened with need_finish false shows its order info
                // page first; every other case simply closes.
                if (orderType.equals("1") && !needFinish) {
                    CommFragmentActivityOld.startOrderInfoPage((Context) getActivity(), (OrderInfoData) null, orderId);
                }
                finish();
                break;
            case R.id.lay_error_main:
                // Retry after a failed list load: resend order.pay_way and return to the loading
                // view.
                Bundle params = commonParams.buildRequestParams();
                params.putString("order_id", orderId);
                params.putString("order_type", orderType);
                apiManager.invoke("order.pay_way", params, this);
                pageHelper.showLoading();
                break;
            case R.id.ll_yue_pay: {//余额支付控件
                // The state is read from yuePaySelect but written on yuePayLayout;
                // ViewGroup.setSelected passes selection down to child views, so this relies on
                // the icon lying inside that row.
                if (yuePaySelect.isSelected()) {
                    yuePayLayout.setSelected(false);
                    amountView.setText(orderAmount);
                } else {
                    //余额支付
                    double amount = Double.parseDouble(orderAmount);
                    // When the balance exceeds the amount, only the amount is shown as deducted:
                    // amount 30 and balance 50 show (30.00) and 0.00 left to pay. An equal balance
                    // takes the other branch and gives the same display.
                    if (amount < this.balance) {
                        userMoneyView.setText("(" + new BigDecimal(orderAmount).setScale(2, RoundingMode.HALF_UP) + ")");
                        amountView.setText("0.00");
                    } else {
                        // For example, an amount of 50 and a balance of 35 show a remainder of
                        // 15.00, two decimals like the initial display "0.00".
                        String surplus = new BigDecimal(amount - this.balance).setScale(2, RoundingMode.HALF_UP).toPlainString();
                        userMoneyView.setText("(" + new BigDecimal(this.balance).setScale(2, RoundingMode.HALF_UP) + ")");
                        amountView.setText(surplus + "");
                    }
                    yuePayLayout.setSelected(true);
                }
            }
            break;
            case R.id.lay_pay_pay://点击支付按钮
                // With balance selected, no channel is needed when the balance covers the whole
                // amount.
                if (userMoney != null && yuePaySelect.isSelected()
                        && new BigDecimal(orderAmount).compareTo(new BigDecimal(userMoney.money).add(new BigDecimal(userMoney.red_packet))) <= 0) {
                    startPay();
                } else {
                    // Otherwise a channel is required; the test matches startPay, which needs no
                    // channel exactly when red_packet exceeds the amount or money covers the
                    // amount minus red_packet.
                    if (TextUtils.isEmpty(orderPayType)) {
                        activity.showToast(R.string.ui_pay_select_way);
                        return;
                    }
                    startPay();
                }
                break;
        }
    }

    /**
     * 执行支付
     */
    private void startPay() {
        if (paying) {//表示当前正在支付,防止重复点击
            return;
        }
        paying = true;
        // payType is rebuilt from the user's choice each time, since a previous attempt may have
        // left it as "coupon".
        payType = orderPayType;
        // The stored params are reused only for the type parsed from the "result" argument; any
        // other choice, or none, asks the server for fresh params through order.pay.
        if (!TextUtils.isEmpty(initialPayType) && initialPayType.equals(payType)) {
            //执行最初支付
            try {
                String payParams = resultJson.getString("params");
                switch (payType) {
                    case "alipay":
                        AlipayTools alipay = new AlipayTools(getActivity());
                        alipay.setDebug(false);
                        alipay.pay(payParams, this);
                        break;
                    case "weixin":
                        WxPayTools wxpay = new WxPayTools(getActivity());
                        wxpay.setDebug(false);
                        wxpay.pay(payParams, this);
                        // Only weixin clears paying on a timer, 300 ms after launch; the other
                        // channels keep it set until a result arrives.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                paying = false;
                            }
                        }, 300);
                        break;
                    case "bestpay":
                        BestPayTools bestpay = new BestPayTools(getActivity());
                        bestpay.setDebug(false);
                        bestpay.pay(payParams);
                        break;
                    case "upmp":
                        UnionPayTools unionpay = new UnionPayTools(getActivity());
                        unionpay.setDebug(false);
                        unionpay.pay(payParams);
                        break;
                    case "bfpay":
                        BfPayTools bfPay = new BfPayTools(getActivity());
                        bfPay.setDebug(false);
                        bfPay.pay1(payParams);
                        break;
                }
            } catch (JSONException e) {
                onException("pay", e);
            }
        } else {
            //先去支付
            Bundle params = commonParams.buildRequestParams();
            params.putString("id", orderId);
            params.putString("order_type", orderType);
            // Both deductions restart at "0" so an attempt without the balance toggle sends none.
            userMoneyPaid = "0";
            userRedPaid = "0";
            // Worked splits: amount 20 with red_packet 25 pays 20 from red packets as "coupon";
            // amount 50, red_packet 10, money 45 pays 10 red and 40.00 money as "coupon"; with
            // money 30 instead it pays 10 red and 30 money and keeps the chosen channel for the
            // last 10. Red_packet equal to the amount takes the second branch and sends money
            // 0.00.
            if (yuePaySelect.isSelected() && userMoney != null) {
                double money = Double.parseDouble(userMoney.money);
                double red_packet = Double.parseDouble(userMoney.red_packet);
                double amount = Double.parseDouble(orderAmount);//支付的钱

                //   剩余 = 总金额- (消费的余额+消费的红包)

                if (red_packet > amount) {//如果红包 > 支付的钱
                    userRedPaid = orderAmount;
                    userMoneyPaid = "0";
                    payType = "coupon";
                } else {
                    userRedPaid = userMoney.red_packet;
                    if (new BigDecimal(userMoney.money).compareTo(new BigDecimal(orderAmount).subtract(new BigDecimal(userMoney.red_packet))) >= 0) {//如果余额 > 支付的钱-红包
                        userMoneyPaid = ("" + new BigDecimal(amount - red_packet).setScale(2, RoundingMode.HALF_UP));
                        payType = "coupon";
                    } else {//如果余额 <= 支付的钱-红包
                        userMoneyPaid = userMoney.money;
                    }
                }
            }
            params.putString("pay_type", payType);
            params.putString("user_money_paid", userMoneyPaid);
            params.putString("user_red_paid", userRedPaid);
            // Indeterminate and not cancelable, so the user waits until order.pay answers;
            // onComplete, onException or onApiError dismisses it.
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.ui_pay_going_pay), true, false);
            apiManager.invoke("order.pay", params, this);

            // The analytics event records the final type, which may be "coupon".
            MobclickAgent.onEvent(activity, "toPayment", payType);
        }
    }

    /**
     * Handles the two requests: order.pay_way fills the page, order.pay launches the SDK from the
     * server's params.
     */
    @Override
    public void onComplete(String api, JSONObject result) {
        switch (api) {
            case "order.pay_way": {//支付方式列表获取成功
                pageHelper.showContent();
                try {//设置用户余额
                    // getJSONObject throws when user_money is missing, so the catch is what keeps
                    // the balance row hidden in that case.
                    JSONObject obj = result.getJSONObject("user_money");
                    if (obj == null) {
                        yuePayLayout.setVisibility(View.GONE);
                    } else {
                        yuePayLayout.setVisibility(View.VISIBLE);
                        UserMoney u_money = new UserMoney().getUserMoney(obj);
                        this.userMoney = u_money;

                        double money = Double.parseDouble(u_money.money);
                        double red_packet = Double.parseDouble(u_money.red_packet);
                        // The shown balance adds both parts, e.g. money 35.5 and red_packet 4.5
                        // display (40.00).
                        this.balance = money + red_packet;
                        userMoneyView.setText("(" + new BigDecimal(this.balance).setScale(2, RoundingMode.HALF_UP) + ")");
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {//设置支付方式列表
                    // A parse failure goes to onException as a JSON error toast; the page already
                    // shows content, just without channels.
                    payWays = PayWay.parseList(result);
                    adapter.setItems(payWays);
                    adapter.notifyDataSetChanged();
                    // The full amount is shown; the balance deduction appears only after the
                    // balance row is tapped.
                    amountView.setText(orderAmount);
                } catch (JSONException e) {
                    onException(api, e);
                    e.printStackTrace();
                }
            }
            break;
            case "order.pay": {//下单支付请求返回
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    String payParams;
                    // A pay_status of "1" ends the flow without any SDK: success toast, order
                    // status 1, the member coupons page, then close.
                    if (result.toString().contains("pay_status")) {
                        String pay_status = result.getString("pay_status");
                        if (!TextUtils.isEmpty(pay_status) && pay_status.equals("1")) {
                            activity.showToast("支付成功");
                            commonParams.setOrderStatus(1);
                            CommFragmentActivityOld.startMemberCoupons((Context) getActivity(), 20);
                            finish();
                            return;
                        }
                    }
                    // payType is the value startPay sent; weixin params arrive as an object and
                    // are passed on as JSON text, the other channels as strings.
                    switch (payType) {
                        case "alipay":
                            payParams = result.getString("params");
                            AlipayTools alipay = new AlipayTools(getActivity());
                            alipay.setDebug(false);
                            alipay.pay(payParams, this);
                            break;
                        case "weixin":
                            payParams = result.getJSONObject("params").toString();
                            WxPayTools wxpay = new WxPayTools(getActivity());
                            wxpay.setDebug(false);
                            wxpay.pay(payParams, this);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    paying = false;
                                }
                            }, 300);
                            break;
                        case "bestpay":
                            payParams = result.getString("params");
                            BestPayTools bestpay = new BestPayTools(getActivity());
                            bestpay.setDebug(false);
                            bestpay.pay(payParams);
                            break;
                        case "upmp":
                            payParams = result.getString("params");
                            UnionPayTools unionpay = new UnionPayTools(getActivity());
                            unionpay.setDebug(false);
                            unionpay.pay(payParams);
                            break;
                        case "bfpay":
                            payParams = result.getString("params");
                            BfPayTools bfpay = new BfPayTools(getActivity());
                            bfpay.setDebug(false);
                            bfpay.pay1(payParams);
                            break;
                    }
                } catch (JSONException e) {
                    onException(api, e);
                }
            }
            break;
        }
    }

    @Override
    public void onProgressUpdate(String api, String name, int progress) {
    }

    @Override
    public void onException(String api, Exception e) {
        // The null check covers order.pay_way failures, which can arrive before any dialog was
        // created.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // JSON errors toast; for other failures, a failed list load replaces the page with a
        // tap-to-reload view while any other call only toasts.
        if (e instanceof JSONException) {
            activity.showToast(R.string.ui_e_msg_json);
        } else if (e instanceof ApiNetException) {
            if ("order.pay_way".equals(api)) {
                pageHelper.showError("当前网络无法连接\n请点击屏幕重新加载");
            } else {
                activity.showToast("无法连接网络，请检查您的网络设置后重试");
            }
        } else {
            if ("order.pay_way".equals(api)) {
                pageHelper.showError("网络不给力，加载失败\n请点击屏幕重新加载");
            } else {
                activity.showToast("网络不给力，加载失败");
            }
        }

        // Only order.pay clears paying here, so the user can tap pay again after a failed request.
        switch (api) {
            case "order.pay":
                paying = false;
                break;
        }
    }

    /**
     * order.pay errors close the dialog and unlock paying; every API error, including
     * order.pay_way, is shown as "code:message" in a toast.
     */
    @Override
    public void onApiError(String api, ApiError2 error) {
        switch (api) {
            case "order.pay": {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                paying = false;
            }
            break;
        }
        activity.showToast(new StringBuilder().append(error.getCode()).append(":").append(error.getMessage()).toString());
    }

    /**
     * Toggles a single selection: with none selected the tapped row is ticked; tapping the ticked
     * row clears it and empties the type; tapping another row moves the tick. E.g. tap 0, tap 2,
     * tap 2 leaves selectedIndex -1 and orderPayType empty.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (selectedIndex == -1) {
            selectedIcon = (ImageView) view.findViewById(R.id.iv_item_pay_select);
            selectedIcon.setSelected(true);
            selectedIndex = position;
            payType = adapter.getPayWay(position).getPayType();
            // orderPayType mirrors payType because the adapter draws the ticks from it, not from
            // selectedIndex.
            orderPayType = payType;

            // The analytics event is sent only when a channel becomes selected, not when one is
            // cleared.
            HashMap<String, String> map = new HashMap<>();
            map.put("pay_type", payType);
            MobclickAgent.onEvent(getActivity(), "click_pay_type", map);
        } else if (selectedIndex == position) {
            selectedIcon.setSelected(false);
            selectedIndex = -1;
            payType = "";
            orderPayType = payType;
        } else if (selectedIndex != position) {
            selectedIcon.setSelected(false);
            selectedIcon = (ImageView) view.findViewById(R.id.iv_item_pay_select);
            selectedIcon.setSelected(true);
            selectedIndex = position;
            payType = adapter.getPayWay(position).getPayType();
            orderPayType = payType;

            HashMap<String, String> map = new HashMap<>();
            map.put("pay_type", payType);
            MobclickAgent.onEvent(getActivity(), "click_pay_type", map);
        }
        // Redrawing all rows makes the adapter re-apply the ticks from orderPayType.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shared success path for SDK callbacks and onActivityResult: clears paying, marks the order
     * status as 1, opens the pay_success web page and closes this screen.
     */
    @Override
    public void onPaySucess() {
        activity.showToast(R.string.ui_pay_success);
        paying = false;
        commonParams.setOrderStatus(1);
        Bundle params = commonParams.buildRequestParams();
        params.putString("order_id", orderId);
        // order_type is copied into the page URL only when it is "0" or "1"; other types leave it
        // out.
        switch (orderType) {
            case "0":
                params.putString("order_type", "0");
                break;
            case "1":
                params.putString("order_type", "1");
                break;
        }
        String url = DeviceInfo.buildPageUrl(apiManager.getEnv().getBaseUrl(), "apph5", "pay_success", params);
        // getString needs the fragment attached, so a detached fragment falls back to the literal
        // title.
        if (isAdded()) {
            CommFragmentActivity.start(getActivity(), CommWebFragment.newInstance(url, getString(R.string.ui_pay_success), "PaySuccess", false));
        } else {
            CommFragmentActivity.start(getActivity(), CommWebFragment.newInstance(url, "支付成功", "PaySuccess", false));
        }

        finish();
    }

    /**
     * Failure and cancel only toast and clear paying, leaving the page open for another attempt.
     */
    @Override
    public void onPayFailue() {
        activity.showToast(R.string.ui_pay_failure);
        paying = false;
    }

    @Override
    public void onPayCancel() {
        activity.showToast(R.string.ui_pay_cancel);
        paying = false;
    }

    /**
     * Renders one row per PayWay; the tick is drawn from the outer orderPayType, so rows follow
     * the selection after each notifyDataSetChanged.
     */
    private class PayAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Activity activity;
        private ArrayList<PayWay> items;
        private TextView nameView;
        private TextView descView;
        private ImageView iconView;
        private ImageView selectView;

        public PayAdapter(Activity activity) {
            super();

            this.activity = activity;
            inflater = this.activity.getLayoutInflater();
        }

        /**
         * The list reference is kept as given; until it is set, getCount returns 0.
         */
        public void setItems(ArrayList<PayWay> data) {
            items = data;
        }

        public PayWay getPayWay(int position) {
            return items.get(position);
        }

        /**
         * Returns a freshly built row view rather than the PayWay; getPayWay is the data accessor.
         */
        @Override
        public Object getItem(int position) {
            return getView(position, null, null);
        }

        /**
         * Ids are always 0, so rows are told apart only by position.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            if (items == null || items.size() <= 0) {
                return 0;
            }
            return items.size();
        }

        /**
         * Inflates a new row on every call and ignores the recycled view; an unknown pay type
         * keeps the layout's default name and icon.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            view = inflater.inflate(R.layout.item_pay, null);
            nameView = (TextView) view.findViewById(R.id.tv_item_pay_name);
            descView = (TextView) view.findViewById(R.id.tv_item_pay_desc);
            iconView = (ImageView) view.findViewById(R.id.iv_item_pay_icon);
            selectView = (ImageView) view.findViewById(R.id.iv_item_pay_select);

            PayWay item = items.get(position);
            switch (item.getPayType()) {
                case "alipay":
                    nameView.setText(R.string.ui_pay_alipay);
                    iconView.setImageResource(R.drawable.cake_img_pay_alipay);
                    break;
                case "weixin":
                    nameView.setText(R.string.ui_pay_weixin);
                    iconView.setImageResource(R.drawable.cake_img_pay_weixin);
                    break;
                case "bestpay":
                    nameView.setText(R.string.ui_pay_bestpay);
                    iconView.setImageResource(R.drawable.cake_img_pay_bestpay);
                    break;
                case "upmp":
                    nameView.setText(R.string.ui_pay_unionpay);
                    iconView.setImageResource(R.drawable.cake_img_pay_unionpay);
                    break;
                case "bfpay":
                    nameView.setText(R.string.ui_pay_bfpay);
                    iconView.setImageResource(R.drawable.cake_img_pay_bfpay);
                    break;
            }
            // Ticked when the row's type equals orderPayType, so a type preselected from the
            // "result" argument appears ticked before any tap.
            if (!TextUtils.isEmpty(orderPayType) && item.getPayType().equals(orderPayType)) {
                selectView.setSelected(true);
            } else {
                selectView.setSelected(false);
            }

            // An empty pay text hides the description; otherwise the text is set and visibility
            // stays as the layout defines.
            if (TextUtils.isEmpty(item.getPayText())) {
                descView.setVisibility(View.GONE);
            } else {
                descView.setText(item.getPayText());
            }
            selectView.setVisibility(View.VISIBLE);

            return view;
        }
    }
}
