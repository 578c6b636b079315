/*
 * Pages through the user's orders and draws each one as a cake or bread row with shipping details
 * and one status-dependent action button. onResume calls onRefresh, which sets page 1 and calls
 * loadOrders; the request result comes back through the handler to showOrderList, which replaces
 * the list on page 1 and appends on later pages. requestNextPage raises the page while the last
 * response reported more. Row buttons carry their OrderInfoData as the view tag, and shared
 * listeners read it to open the map, payment or comment screens, delete the order through an HTTP
 * GET, or confirm receipt through the "order.finish" API.
 */
package com.syvenex.orderInfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.base.BaseItemData;
import com.syvenex.common.CommFragmentActivityOld;
import com.syvenex.main.DeleteOrderDialog;
import com.syvenex.main.TakeGoodsDialog;
import com.syvenex.pay.PayDispatcher;
import com.ralririo.data.OrderInfoProduct;
import com.ralririo.order.OrderInfoData;
import com.ralririo.order.OrderInfoListData;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.map.MapActivity;
import com.ralririo.ui.other.PayFragment;
import com.ralririo.ui.search.SearchActivity;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonParser;
import com.fenvatix.util.dialog.OrderDateUtils;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.net.request.OrderRequests;
import com.fenvatix.net.url.ShopApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.module.baselist.BaseListItemHolder;
import com.module.baselist.PagedListFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrderListFragment extends PagedListFragment {

    public final String fragmentTag = "com.syvenex.orderInfo.OrderListFragment";
    /**
     * Sends the list request and posts its result to handler.
     */
    private OrderRequests requestManager;
    private OrderDateUtils cacheManager;
    /**
     * Accumulated list across pages. It is replaced on page 1 and extended on later pages.
     */
    private OrderInfoListData orderListData;
    /**
     * Created on the first refresh and then reused. Its page field is changed in place by
     * onRefresh and requestNextPage.
     */
    private OrderRequests.OrderListParams requestParams;

    /**
     * Copied from the latest response's next_page and checked before asking for another page.
     */
    private boolean hasNextPage;
    /**
     * Read from the arguments set by newInstance. A value of 20 requests status "1", and any other
     * value requests "2".
     */
    private int pageType;
    private DeleteOrderDialog confirmDialog;
    private TakeGoodsDialog finishDialog;

    /**
     * The page type travels in the argument bundle, so it is still there when the framework
     * recreates the fragment.
     */
    public static OrderListFragment newInstance(int pageType) {

        OrderListFragment fragment = new OrderListFragment();
        Bundle bun = new Bundle();
        bun.putInt("pageType", pageType);
        fragment.setArguments(bun);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestManager = new OrderRequests(activity);
        cacheManager = OrderDateUtils.getInstance(activity);
        Bundle bun = getArguments();
        if (bun != null) {
            pageType = bun.getInt("pageType");
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setBackgroundResource(R.color.fh_fffcf7_color);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen reloads from page 1, which also picks up changes made on the
        // detail or payment screens.
        onRefresh();
    }

    /**
     * Called only from the handler's success branch. A null list or null listData shows the empty
     * page, with a button that opens SearchActivity using empty extras.
     */
    private void showOrderList(OrderInfoListData list) {

        hideOtherPage();
        onRefreshComplete();

        if (list == null || list.listData == null) {
            showNullContentPage("");
            setErrButtonEvent(R.string.add_friend_button, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,
                            SearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", null);
                    bundle.putString("brandid", null);
                    bundle.putString("tags_name", "");
                    bundle.putString("ground_id", "");
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });

            return;
        }

        hasNextPage = list.next_page;
        // Page 1 replaces the stored list and clears the footer. Later pages append: a first page
        // of 10 orders followed by a second page of 10 gives 20 rows.
        if (orderListData == null || requestParams.page == 1) {
            orderListData = null;
            orderListData = list;
            clearFooterView();
        } else
            orderListData.listData.addAll(list.listData);
        setListData(orderListData.listData);
    }

    @Override
    public void onItemClick(View parent, View view, int position, long id) {
        BaseItemData obj = mAdapter.getDataItem(position);
        if (obj instanceof OrderInfoData) {
            OrderInfoData data = (OrderInfoData) obj;
            // Only the order id is handed on, with null for the data object.
            CommFragmentActivityOld.startOrderInfoPage((Context) activity, (OrderInfoData) null, data.order.id);
        }
    }

    /**
     * 请求后台数据
     */
    private void loadOrders() {
        // The full-page loader appears only when nothing is listed yet, so a reload keeps the
        // current rows visible.
        if (!haveData()) {
            showContentLoadingPage();
        }

        // Uses the current requestParams, so it reloads whatever page was last requested.
        requestManager.getOrderList(handler, null, requestParams);
    }

    @Override
    public void onRefresh() {
        if (!haveData()) {
            showContentLoadingPage();
        }

        // The status filter is fixed the first time from pageType and is not recomputed on later
        // refreshes.
        if (requestParams == null) {
            requestParams = new OrderRequests.OrderListParams();
            requestParams.status = (this.pageType == 20) ? "1" : "2";
        }

        requestParams.page = 1;
        loadOrders();
    }

    @Override
    public boolean requestNextPage() {

        boolean result = false;
        if (requestParams != null && haveData()) {
            if (!this.hasNextPage) {

                showNoMoreFooter();

            } else {
                requestParams.page++;
                loadOrders();
                result = true;
            }
        }

        return result;
    }

    /**
     * Runs on the main thread. Messages that arrive after the activity is destroyed are dropped.
     * Every other message stops the pull-refresh and dismisses the progress dialog before msg.arg2
     * picks the outcome and msg.what picks the request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (activity.isDestroy()) {
                return;
            }

            onRefreshComplete();
            cacheManager.dismissProgress();
            BaseNetRequest.NetResponse response = (BaseNetRequest.NetResponse) msg.obj;

            switch (msg.arg2) {
                case 998: // request succeeded
                    switch (msg.what) {
                        case 601: // order list
                            showOrderList((OrderInfoListData) response.data);
                            break;
                        case 605: // order finished
                            // The order the request was made for travels back in response.tag.
                            OrderInfoData data = (OrderInfoData) response.tag;
                            // Marked finished locally so the row can be redrawn without waiting
                            // for a reload.
                            data.order.status = "2";
                            updataView(data);
                            break;
                        case 604: // payment start
                            OrderInfoData data2 = (OrderInfoData) response.tag;
                            // response.data carries the payment parameters string passed to the
                            // pay dispatcher.
                            startPayment((String) response.data, data2);
                            break;
                        default:
                            break;
                    }

                    break;
                // Case 997 falls through to 999, so both are handled alike.
                case 997:

                case 999:
                    // A delete reply only shows a toast and keeps the list. Any other request
                    // replaces the page with response.data as the message.
                    if (msg.what == 607) { // order delete
                        activity.showToast((String) response.data);
                    } else
                        showNullContentPage((String) response.data);
                    break;
                default:
                    break;
            }

        }

    };

    private View.OnClickListener mapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the OrderInfoData set in bindShipInfo or bindData for this row.
            OrderInfoData data = (OrderInfoData) v.getTag();
            Intent intent = new Intent(activity, MapActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("needid", data.order.id);
            bundle.putString("checktype", "查看物流");
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Final so the dialog callbacks can read it.
            final OrderInfoData data = (OrderInfoData) v.getTag();
            {
                confirmDialog = new DeleteOrderDialog(activity, R.style.CustomDialog,
                        new DeleteOrderDialog.DeleteOrderCallback() {

                            @Override
                            public void onCancel() {
                                confirmDialog.dismiss();
                            }

                            @Override
                            public void onConfirm() {
                                HttpUtils httpUtils = new HttpUtils();
                                // Only a response with status 0 counts as deleted, and then the
                                // current page is loaded again. Any other status shows a retry
                                // toast, and so does a transport failure.
                                httpUtils.send(HttpRequest.HttpMethod.GET, ShopApi.orderDeleteUrl(activity) + "&id=" + data.order.id, new RequestCallBack<String>() {
                                    @Override
                                    public void onFailure(HttpException exception, String message) {
                                        Toast.makeText(activity, "删除失败,请稍后重试", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        ApiResponse response = (ApiResponse) JsonParser.parse(responseInfo.result);
                                        long status = response.getLong("status");
                                        if (0 == status) {
                                            loadOrders();
                                            Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(activity, "删除失败,请稍后重试", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                });
                                // The dialog closes as soon as the request is sent, before any
                                // reply arrives.
                                confirmDialog.dismiss();
                            }
                        });
                confirmDialog.show();
            }
        }
    };

    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrderInfoData data = (OrderInfoData) v.getTag();
            // Opens PayFragment for this order with its final amount, rather than going through
            // startPayment.
            CommFragmentActivity.start(getActivity(), PayFragment.newInstance(data.order.id, "1", data.order.final_amount, true));
        }
    };
    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrderInfoData data = (OrderInfoData) v.getTag();
            CommFragmentActivityOld.startAddOrderComment(activity, (OrderInfoData) data);
        }
    };
    /**
     * On confirm, the finish request is sent, order status 1 is stored, and the host activity is
     * closed right away. The request's reply therefore may arrive after the screen is gone.
     */
    private View.OnClickListener finishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            finishDialog = new TakeGoodsDialog(activity, R.style.CustomDialog,
                    new TakeGoodsDialog.ConfirmCallback() {


                        @Override
                        public void onConfirm() {
                            OrderInfoData data = (OrderInfoData) v.getTag();
                            finishOrder(data);
                            finishDialog.dismiss();
                            com.privino.cake.AppPrefs.getInstance(activity).setOrderStatus(1);

                            activity.finish();
                        }

                        @Override
                        public void onCancel() {
                            finishDialog.dismiss();
                        }
                    });
            finishDialog.show();
        }
    };

    @Override
    public BaseListItemHolder createNewHolder() {

        return new OrderViewHolder();
    }

    /**
     * Built once per recycled row view by createNewHolder. Because rows are reused, bindData must
     * reset every view it may have changed for an earlier order.
     */
    private class OrderViewHolder extends BaseListItemHolder {
        private View orderCakeGroup;
        private TextView productName;
        private TextView cakePrice;
        private TextView productNums;
        private TextView orderNoView;

        private View breadGroup; // 面包配送信息
        private ViewGroup breadItemContainer;
        /**
         * Starts with five rows from findViews, grows when an order has more items, and never
         * shrinks; surplus rows are hidden.
         */
        private ArrayList<BreadViewHolder> breadHolders;
        private TextView breadPrice;
        private TextView breadNum;
        private TextView breadOrderNo;

        private TextView shipWayName; // 自提有自提点，配送方式无
        private TextView shipWayDes;
        private TextView shipWayAddress;
        private View shipAddressIcon;

        private View takePushGroup;
        private TextView takePushTime;
        private TextView statusText;
        private View rightButton;
        private View deleteButton;
        private View checkLogisticsButton;
        private TextView orderButtonText;

        @Override
        public View getHolderView(ViewGroup rootView, int positon) {

            View view = LayoutInflater.from(activity).inflate(R.layout.order_list_item, rootView, false);
            findViews(view);
            return view;
        }

        @Override
        public int getImageResid(int index) {
            return R.drawable.page_null_img;
        }

        @Override
        public void setHolderWithDataAndEvent(BaseItemData item, int position, View view) {
            bindData((OrderInfoData) item, position, view);

        }

        /**
         * Hides both product groups first, then shows the bread group when isBrea is set and the
         * cake group otherwise. The logistics button appears only when can_check_express is 1.
         */
        public void bindData(OrderInfoData data, int position, View convertView) {

            // 隐藏所有可能显示的内容
            orderCakeGroup.setVisibility(View.GONE);
            breadGroup.setVisibility(View.GONE);

            if (data.order.can_check_express == 1) {
                checkLogisticsButton.setVisibility(View.VISIBLE);
                checkLogisticsButton.setTag(data);
                checkLogisticsButton.setOnClickListener(mapClickListener);
            } else {
                checkLogisticsButton.setVisibility(View.GONE);
            }

            if (data.order.isBrea) {
                breadGroup.setVisibility(View.VISIBLE);
                bindBreadItems(data);

            } else {
                orderCakeGroup.setVisibility(View.VISIBLE);
                bindProductInfo(data);
            }

            // For "shop" orders, only the pickup details are bound. Other orders are bound twice:
            // the second, delivery pass overwrites the name, description and icon set by the
            // first. Both passes set the buttons the same way.
            if (TextUtils.equals(data.order.ship_type, "shop")) {
                bindPushTime(data);
                bindShipInfo(data, true);
            } else {
                takePushGroup.setVisibility(View.VISIBLE);
                bindPushTime(data);
                bindShipInfo(data, true);
                bindShipInfo(data, false);
            }
        }

        // 绑定订单信息
        private void bindProductInfo(OrderInfoData data) {
            // Uses only the first item, so a cake order must have at least one item.
            OrderInfoProduct item = data.items.get(0);
            productName.setText(item.productName);

            String args = activity.getResources().getString(R.string.wode_proder_cake_price);
            args = String.format(args, data.order.final_amount);
            cakePrice.setText(args);

            args = activity.getResources().getString(R.string.cart_order_product_nums);
            args = String.format(args, item.quantity);
            productNums.setText(args);

            args = activity.getResources().getString(R.string.order_info_no);
            args = String.format(args, data.order.order_no);
            orderNoView.setText(args);
        }

        // 绑定面包item
        private void bindBreadItems(OrderInfoData data) {
            // Adds rows until there is one per item, then binds or hides each row. For 7 items
            // with 5 rows, 2 rows are added and all 7 are shown. A later order with 3 items binds
            // 3 rows and hides 4. The count label is the sum of quantities, so quantities 2, 1 and
            // 3 show 6.
            int size = data.items.size();
            for (int i = breadHolders.size(); i < size; i++)
                addBreadItem();
            int nums = 0;
            for (int i = 0; i < breadHolders.size(); i++) {
                BreadViewHolder bread = breadHolders.get(i);
                if (i < size) {
                    OrderInfoProduct item = data.items.get(i);
                    int quality = 0;
                    try {
                        quality = item.quantity;
                    } catch (Exception e) {
                        quality = 0;
                    }
                    bread.bindBread(item);
                    nums += quality;
                } else
                    bread.hide();
            }

            String args = activity.getResources().getString(R.string.wode_proder_cake_price);
            args = String.format(args, data.order.final_amount);
            breadPrice.setText(args);

            args = activity.getResources().getString(R.string.cart_order_product_nums);
            // The total is passed as a string to String.format.
            args = String.format(args, nums + "");
            breadNum.setText(args);

            args = activity.getResources().getString(R.string.order_info_no);
            args = String.format(args, data.order.order_no);
            breadOrderNo.setText(args);

        }

        // 绑定自提时间
        private void bindPushTime(OrderInfoData data) {
            // The group is made visible here and may be hidden again by bindShipInfo for status
            // "2" or "3", so this call must come before bindShipInfo.
            takePushGroup.setVisibility(View.VISIBLE);
            String args = activity.getString(R.string.wode_order_push_time);
            args = String.format(args, data.order.dateStr, data.order.WeekStr, data.order.ship_time_text);
            takePushTime.setText(args);
        }

        /**
         * 配送&自提信息
         */
        private void bindShipInfo(OrderInfoData data, boolean isTake) {
            // isTake picks the pickup labels and shows the address icon. Otherwise the recipient's
            // name and phone are shown and the icon is hidden. The address line is the same
            // concatenation in both cases.
            shipWayName.setText(isTake ? R.string.wode_order_take_name : R.string.wode_order_ship_name);

            if (isTake) {
                shipWayDes.setText(data.order.take_shop_name);
            } else {
                String args = getString(R.string.wode_order_ship_user_str);
                args = String.format(args, data.order.name, data.order.phone);
                shipWayDes.setText(args);
            }
            shipWayAddress.setText(data.order.city + data.order.area + data.order.addr);
            shipAddressIcon.setVisibility(isTake ? View.VISIBLE : View.GONE);

            // The right button is reset to its default colour, background, visibility and
            // listener, and the delete button is hidden, before the status rules below apply.
            orderButtonText.setTextColor(getResources().getColor(R.color.white));
            rightButton.setBackgroundResource(R.drawable.fh20_angle4_f96366_rect);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(null);
            deleteButton.setVisibility(View.GONE);
            if(TextUtils.equals(data.order.status, "2")||TextUtils.equals(data.order.status, "3")){
                takePushGroup.setVisibility(View.GONE);
            }
            // For paid orders the checks run in order. commented "0" with status "2" offers a
            // comment button (bread orders get delete only), status "0" and status "1" both attach
            // the receipt-confirm listener with different labels, commented "1" shows a grey done
            // button with delete, and status "3" shows cancelled with delete. For example, status
            // "2" with commented "1" skips the first three checks and lands on the grey button.
            if (TextUtils.equals(data.order.pay_status, "1")) {
                if ( TextUtils.equals(data.order.commented, "0") && TextUtils.equals(data.order.status, "2")){
                    statusText.setText(getString(R.string.order_info_addcomment_des));

                    if(data.order.isBrea){
                        rightButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.VISIBLE);
                    }else {
                        rightButton.setTag(data);
                        rightButton.setOnClickListener(commentClickListener);
                        orderButtonText.setText(R.string.order_info_addcomment);
                        deleteButton.setVisibility(View.VISIBLE);
                    }


                } else if (TextUtils.equals(data.order.status, "0")) {
                    statusText.setText(getString(R.string.order_info_take_product_states));
                    rightButton.setTag(data);
                    orderButtonText.setText(R.string.order_info_take_product);
                    rightButton.setOnClickListener(finishClickListener);
                } else if (TextUtils.equals(data.order.status, "1")) {
                    statusText.setText(getString(R.string.order_info_confirmfinish_des));
                    rightButton.setTag(data);
                    orderButtonText.setText(R.string.order_info_confirmfinish);
                    rightButton.setOnClickListener(finishClickListener);
                }else if (TextUtils.equals(data.order.commented, "1")) {
                    statusText.setText(getString(R.string.order_info_addcomment_des));
                    orderButtonText.setText(R.string.wode_order_addcommented);
                    orderButtonText.setTextColor(Color.BLACK);
                    rightButton.setBackgroundResource(R.drawable.fh20_angle4_e1ddd7_wite_rect);
                    deleteButton.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals(data.order.status, "3")) {
                    statusText.setText(getString(R.string.order_info_cancel_complete));
                    rightButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    statusText.setText(getString(R.string.order_info_addcomment_des));
                    rightButton.setVisibility(View.GONE);
                }

                // Every paid order gets the delete listener, even where the button stays hidden.
                deleteButton.setTag(data);
                deleteButton.setOnClickListener(deleteClickListener);

            } else if (TextUtils.equals(data.order.status, "3")) {
                statusText.setText(getString(R.string.order_info_cancel_complete));
                rightButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setTag(data);
                deleteButton.setOnClickListener(deleteClickListener);
            } else {
                // Anything unpaid and not status "3" gets the pay button.
                statusText.setText(getString(R.string.order_info_pay_des));
                orderButtonText.setText(R.string.order_info_pay);
                rightButton.setTag(data);
                rightButton.setOnClickListener(payClickListener);
            }


        }

        /**
         * Looks up every reused view once per row. The cake and bread fields are found inside
         * their own groups, and five bread rows are inflated in advance.
         */
        private void findViews(View view) {
            orderCakeGroup = view.findViewById(R.id.order_list_cake_group);
            breadGroup = view.findViewById(R.id.bread_group);

            ImageView product_img = (ImageView) orderCakeGroup.findViewById(R.id.product_img);
            // Registers the product image with the base holder.
            setImageView(product_img);
            productName = (TextView) orderCakeGroup.findViewById(R.id.product_name);
            cakePrice = (TextView) orderCakeGroup.findViewById(R.id.cake_price);
            productNums = (TextView) orderCakeGroup.findViewById(R.id.product_nums);
            orderNoView = (TextView) orderCakeGroup.findViewById(R.id.tv_order_info_no);

            this.breadHolders = new ArrayList<BreadViewHolder>();
            breadItemContainer = (ViewGroup) breadGroup.findViewById(R.id.bread_item_group);
            for (int i = 0; i < 5; i++)
                addBreadItem();

            breadPrice = (TextView) breadGroup.findViewById(R.id.bread_price);
            breadNum = (TextView) breadGroup.findViewById(R.id.bread_num);
            breadOrderNo = (TextView) breadGroup.findViewById(R.id.bread_order_info_no);

            shipWayName = (TextView) view.findViewById(R.id.wode_order_ship_way_name);
            shipWayDes = (TextView) view.findViewById(R.id.wode_order_ship_way_des);
            shipWayAddress = (TextView) view.findViewById(R.id.wode_order_ship_way_addres);
            shipAddressIcon = view.findViewById(R.id.wode_order_ship_adress_img);

            takePushGroup = view.findViewById(R.id.wode_order_take_push_group_baseline);
            takePushTime = (TextView) takePushGroup.findViewById(R.id.wode_order_take_push_time);

            statusText = (TextView) view.findViewById(R.id.tv_order_info_status);
            rightButton = view.findViewById(R.id.right_button);
            deleteButton = view.findViewById(R.id.delete_button);
            checkLogisticsButton = view.findViewById(R.id.check_logistics);
            orderButtonText = (TextView) rightButton.findViewById(R.id.order_button_textView);
        }

        /**
         * Inflates one bread row into the container and records it, so breadHolders keeps the same
         * order as the rows on screen.
         */
        private void addBreadItem() {
            BreadViewHolder bread = new BreadViewHolder();
            bread.attachTo(breadItemContainer);
            breadHolders.add(bread);
        }

        /**
         * One product line inside a bread order. It is either bound with an item or hidden.
         */
        private class BreadViewHolder {
            private View breadView;
            private TextView breadName;
            private TextView breadNums;

            void attachTo(ViewGroup container) {
                breadView = activity.getLayoutInflater().inflate(R.layout.order_head_bread_list_item, container, false);
                breadName = (TextView) breadView
                        .findViewById(R.id.bread_name);
                breadNums = (TextView) breadView
                        .findViewById(R.id.bread_nums);

                container.addView(breadView);
            }

            void hide() {
                breadView.setVisibility(View.GONE);
            }

            void bindBread(OrderInfoProduct item) {
                breadView.setVisibility(View.VISIBLE);
                breadName.setText(item.productName);
                String args = activity.getResources().getString(R.string.cart_order_cakes);
                args = String.format(args, item.quantity);
                breadNums.setText(args);

            }
        }

    }


    /**
     * Maps pay_type to a dispatcher code: "alipay" gives 1, "wxpay" 0, "upmp" 2 and "bestpay" 3,
     * and any other value keeps 1. On success the pay-success page opens and the row is passed to
     * updataView. A failure does nothing.
     */
    private void startPayment(String params, final OrderInfoData data) {
        int payWay = 1;
        if (TextUtils.equals(data.order.pay_type, "alipay")) {
            payWay = 1;
        } else if (TextUtils.equals(data.order.pay_type, "wxpay")) {
            payWay = 0;
        } else if (TextUtils.equals(data.order.pay_type, "upmp")) {
            payWay = 2;
        } else if (TextUtils.equals(data.order.pay_type, "bestpay")) {
            payWay = 3;
        }
        PayDispatcher.pay(params, activity, new PayDispatcher.PayCallback() {
            @Override
            public void onSuccess() {
                CommFragmentActivityOld.startOrderPaySuccess(activity, data.order.id);
                updataView(data);
            }

            @Override
            public void onFailure() {

            }
        }, payWay);
    }

    /**
     * Sends the common request parameters plus the order id to "order.finish". On completion the
     * order is marked "2" locally and passed to updataView. Exceptions are only logged, and API
     * errors are ignored.
     */
    private void finishOrder(final OrderInfoData data) {
        Bundle params = AppPrefs.getInstance(activity).buildRequestParams();
        params.putString("id", data.order.id);
        ApiClient2.getInstance(activity).invoke("order.finish", params, new ApiInvokeListener() {

            @Override
            public void onProgressUpdate(String api, String label, int current) {
            }

            @Override
            public void onException(String api, Exception e) {
                Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
            }

            @Override
            public void onComplete(String api, JSONObject obj) {
                if (data != null) {
                    data.order.status = "2";
                    updataView(data);
                }
            }

            @Override
            public void onApiError(String api, ApiError2 err) {
            }
        });
    }

}
