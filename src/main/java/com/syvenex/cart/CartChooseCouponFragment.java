/*
 * Lets the user pick one coupon for an order and returns the choice to the calling activity as a
 * result. The rows come from two static lists on OrderCreateFragment3, valid coupons first and
 * invalid ones after, which this fragment both reads and, after a reload, rewrites. A click on a
 * valid row toggles that coupon's selection flag, clears the earlier selection, puts the coupon's
 * fields in a result Intent and closes the activity. loadCoupons fetches both lists from the
 * coupon API again, rebuilds the shared static lists with a pinned header row in each, and
 * refreshes the adapter. The static selectedCouponId lets a reload mark the same coupon again.
 */
package com.syvenex.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.common.CommFragmentActivityOld;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.cart.NewFormData.CouponData;
import com.ralririo.ui.order.OrderCreateFragment3;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;
import com.fenvatix.common.json.JsonParser;
import com.fenvatix.app.baseFragment.MyFragment;
import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CartChooseCouponFragment extends MyFragment implements View.OnClickListener {
    public final String tag = "com.syvenex.cart.CartChooseCouponFragment";
    /**
     * Id of the selected coupon, or null for none. It is static, so it outlives this fragment
     * instance and lets loadCoupons mark the chosen coupon again when the rows are rebuilt.
     */
    private static String selectedCouponId = null;
    private View rootView;
    private PinnedSectionListView listView;
    private TextView titleText;
    private TextView errorText;
    private View loadingView;
    private View retryView;
    private View emptyView;
    private View titleBackView;
    private AppPrefs session;
    private ApiClient2 api;
    /**
     * Row index of the selected coupon in the combined list, which is also its index in valid_ucs
     * because valid rows come first; -1 means nothing is selected. It starts from the bf_select
     * argument.
     */
    private int selectedPosition;
    /**
     * First visible row at the last click, used to turn a list position into a child index.
     */
    private int firstVisible;
    private CouponAdapter adapter;
    /**
     * Backing list for the adapter: valid_ucs followed by invalid_ucs. The adapter keeps this same
     * reference, so clearing and refilling it and then calling notifyDataSetChanged updates the
     * screen.
     */
    private ArrayList<CouponData> coupons;

    /**
     * bf_select becomes selectedPosition and is the same key under which the click handler returns
     * the chosen row index.
     */
    public static CartChooseCouponFragment newInstance(int bf_select) {
        CartChooseCouponFragment fragment = new CartChooseCouponFragment();
        Bundle bun = new Bundle();
        bun.putInt("bf_select", bf_select);
        fragment.setArguments(bun);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = ApiClient2.getInstance(getActivity());
        session = AppPrefs.getInstance(getActivity());
        Bundle bun = getArguments();
        if (bun != null) {
            selectedPosition = bun.getInt("bf_select");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cart_coupon_list_page_layou, container, false);
        titleBackView = rootView.findViewById(R.id.lay_title_bar_back);
        titleText = (TextView) rootView.findViewById(R.id.tv_title_bar_title);
        emptyView = rootView.findViewById(R.id.bound_null);
        listView = (PinnedSectionListView) rootView.findViewById(R.id.rl).findViewById(R.id.list);
        loadingView = rootView.findViewById(R.id.loading_page_content);
        retryView = rootView.findViewById(R.id.anew_to_load_page);
        errorText = (TextView) rootView.findViewById(R.id.anew_to_load_tv);
        retryView.setOnClickListener(this);

        // The empty view is chosen from the static lists as they stand when the view is created.
        // No fetch runs here, so the empty view stays until a retry or a result of 200 calls
        // loadCoupons.
        if (OrderCreateFragment3.valid_ucs.size() == 0 && OrderCreateFragment3.invalid_ucs.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        // Holds references to the items in both static lists; later reloads clear and refill this
        // list in place rather than replacing it.
        coupons = new ArrayList<CouponData>();
        coupons.addAll(OrderCreateFragment3.valid_ucs);
        coupons.addAll(OrderCreateFragment3.invalid_ucs);
        adapter = new CouponAdapter(getActivity(), coupons);
        listView.setAdapter(adapter);
        // Read here and again on each click.
        firstVisible = listView.getFirstVisiblePosition();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows of valid_ucs react, and position 0 is skipped because it holds the
                // valid section header once loadCoupons has built the list. Since valid rows come
                // first, the list position indexes valid_ucs directly: with a header and three
                // valid coupons, positions 1 to 3 react and position 4 onward belongs to the
                // invalid section.
                if (position < OrderCreateFragment3.valid_ucs.size() && position > 0) {
                    CouponData item = OrderCreateFragment3.valid_ucs.get(position);
                    // The model flag is toggled first, so clicking the coupon that is already
                    // selected leaves it unselected.
                    item.setDefaultSelect(!item.isDefaultSelect());
                    firstVisible = listView.getFirstVisiblePosition();
                    if (selectedPosition != -1) {
                        // An earlier row that is scrolled off screen has no child view, so a
                        // detached row is built with getView only to give deselectCoupon a view.
                        // The lasting change is the cleared flag in valid_ucs, which the adapter
                        // reads when that row is bound again.
                        if (selectedPosition < firstVisible || selectedPosition > listView.getLastVisiblePosition()) {
                            View itemview = listView.getAdapter().getView(selectedPosition, null, listView);
                            deselectCoupon(itemview);
                        } else if (selectedPosition != position) {
                            View itemview = listView.getChildAt(selectedPosition - firstVisible);
                            deselectCoupon(itemview);
                        }
                    }

                    View coupon_check = view.findViewById(R.id.coupon_check);
                    // The check view and selectedCouponId follow the toggled flag, so a second
                    // click on the same coupon records no selection.
                    if (!item.isDefaultSelect()) {
                        coupon_check.setSelected(false);
                        selectedCouponId = null;
                    } else {
                        coupon_check.setSelected(true);
                        selectedCouponId = item.getId();
                    }
                    selectedPosition = position;
                    if (item != null) {
                        // Result code 230 carries the coupon's id, name, amount and number,
                        // whether it ended up selected, and its row index under bf_select, the key
                        // newInstance takes.
                        Intent data = new Intent();
                        data.putExtra("coupon_id", item.getId());
                        data.putExtra("coupon_name", item.getCoupon_name());
                        data.putExtra("coupon_amount", item.getAmount());
                        data.putExtra("coupon_no", item.getCoupon_no());
                        data.putExtra("selected", item.isDefaultSelect());
                        data.putExtra("bf_select", selectedPosition);
                        getActivity().setResult(230, data);
                    }
                    // The activity closes after every click that passes the range check; clicks
                    // outside the valid rows do nothing and leave it open.
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The back control finishes the activity without setting a result.
        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        titleText.setText(R.string.choose_coupon_manager_title);
        View binding_group = rootView.findViewById(R.id.binding_group);
        binding_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the binding page for a result; onActivityResult reloads the coupons when
                // it returns result code 200.
                CommFragmentActivityOld
                        .startWodeBindPageForResult((com.lanrilix.app.baseActivity.MonitoredActivity) getActivity(), 10, 100,
                                200);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 200 starts a new fetch; any other code leaves the current rows as they
        // are.
        if (resultCode == 200) {
            loadCoupons();
        }
    }

    @Override
    public void onReleaseSource() {

    }

    /**
     * Shows the loading view, then sends the order's brand, spec ids and amount, read from
     * OrderCreateFragment3, together with the session's base parameters. The listener either
     * rebuilds the rows and shows the list or shows the retry view.
     */
    public void loadCoupons() {
        showLoading();
        final Bundle params = session.buildRequestParams();
        params.putString("brand_id", OrderCreateFragment3.brand_id);
        params.putString("spec_ids", OrderCreateFragment3.spec_ids);
        params.putString("amount", OrderCreateFragment3.amount);
        api.invoke("coupon.get_order_coupons", params, new ApiInvokeListener() {

            @Override
            public void onException(String api, Exception e) {
                // Picks the retry message by exception type: JSON parse failures, network
                // connection failures, and anything else.
                if (e instanceof JSONException) {
                    errorText.setText(R.string.ui_e_msg_json);
                } else if (e instanceof ApiNetException) {
                    errorText.setText("当前网络无法连接");
                } else {
                    errorText.setText("网络不给力，加载失败");
                }
                showError();

            }

            @Override
            public void onProgressUpdate(String api, String name, int progress) {
            }

            @Override
            public void onComplete(String api, JSONObject result) {
                ApiResponse json = (ApiResponse) JsonParser.parse(result.toString());
                System.out.println(result.toString());
                ApiResponse coupons = json.getObject("coupons");
                JsonArrayWrapper valid_ja = coupons.getArray("valid_ucs");
                JsonArrayWrapper invalid_ja = coupons.getArray("invalid_ucs");

                // A missing or empty valid array leaves valid_ucs with its earlier contents,
                // header included; only a non-empty array replaces it.
                if (!(valid_ja == null || valid_ja.size() == 0)) {
                    OrderCreateFragment3.valid_ucs.clear();
                    // Reset before parsing, and stays -1 unless the coupon in selectedCouponId is
                    // among the new rows.
                    selectedPosition = -1;
                    CartChooseCouponFragment.this.coupons.clear();
                    for (int i = 0; i < valid_ja.size(); i++) {
                        ApiResponse object = (ApiResponse) valid_ja.get(i);
                        CouponData item = CouponData.parser(object);
                        if (item != null) {
                            if (selectedCouponId != null && selectedCouponId.equals(item.getId())) {
                                item.setDefaultSelect(true);
                                // The row index is taken before the add and shifted by one for the
                                // header inserted at index 0 after the loop. If two coupons are
                                // already added, the match goes in at index 2 and ends at row 3
                                // once the header is in.
                                selectedPosition = OrderCreateFragment3.valid_ucs.size() + 1;
                            }
                            OrderCreateFragment3.valid_ucs.add(item);
                        }
                    }
                    // section header for the valid coupons
                    CouponData valid_t = new CouponData();
                    valid_t.setCoupon_name("可用代金劵");
                    valid_t.setItem_type(1);
                    // Header rows have item_type 1, which the adapter draws as a pinned section
                    // title instead of a coupon.
                    OrderCreateFragment3.valid_ucs.add(0, valid_t);
                }
                // Same rebuild for invalid coupons, without selection handling; the click handler
                // ignores these rows.
                if (!(invalid_ja == null || invalid_ja.size() == 0)) {
                    OrderCreateFragment3.invalid_ucs.clear();
                    CartChooseCouponFragment.this.coupons.clear();
                    for (int i = 0; i < invalid_ja.size(); i++) {
                        ApiResponse object = (ApiResponse) invalid_ja.get(i);
                        CouponData item = CouponData.parser(object);
                        if (item != null) {
                            OrderCreateFragment3.invalid_ucs.add(item);
                        }

                    }
                    // section header for the invalid coupons
                    CouponData invalid_t = new CouponData();
                    invalid_t.setCoupon_name("不可用代金劵");
                    invalid_t.setItem_type(1);
                    OrderCreateFragment3.invalid_ucs.add(0, invalid_t);
                }
                // Rebuilt from both static lists whatever the arrays held, keeping valid rows
                // first so list positions still index valid_ucs.
                CartChooseCouponFragment.this.coupons.clear();
                CartChooseCouponFragment.this.coupons.addAll(OrderCreateFragment3.valid_ucs);
                CartChooseCouponFragment.this.coupons.addAll(OrderCreateFragment3.invalid_ucs);

                adapter.notifyDataSetChanged();
                showList();
            }

            @Override
            public void onApiError(String api, ApiError2 error) {

                // Server-side errors show the retry view with whatever message errorText last
                // held.
                showError();
            }
        });

    }

    /**
     * Each of the three show methods makes exactly one of the list, retry and loading views
     * visible and hides the empty view.
     */
    public void showList() {
        loadingView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    public void showError() {
        loadingView.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Unticks the given row's check view and clears the selection both in valid_ucs at
     * selectedPosition and in selectedCouponId. selectedPosition must be a valid index into
     * valid_ucs when this runs. Returns the check view it changed.
     */
    public View deselectCoupon(View view) {
        View coupon_check = view.findViewById(R.id.coupon_check);
        coupon_check.setSelected(false);
        OrderCreateFragment3.valid_ucs.get(selectedPosition).setDefaultSelect(false);
        selectedCouponId = null;
        return coupon_check;
    }

    /**
     * Draws header rows and coupon rows from one list; item_type chooses the kind, and rows of
     * type 1 are pinned by PinnedSectionListView.
     */
    public class CouponAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
        private Context context;
        private ArrayList<CouponData> coupons;

        /**
         * Keeps the given list by reference, so later changes to it appear after
         * notifyDataSetChanged; null becomes an empty list.
         */
        public void setCoupons(ArrayList<CouponData> coupons) {
            if (coupons != null) {
                this.coupons = coupons;
            } else {
                this.coupons = new ArrayList<CouponData>();
            }

        }

        public CouponAdapter(Context context, ArrayList<CouponData> coupons) {
            setCoupons(coupons);
            this.context = context;
        }

        @Override
        public int getCount() {
            return coupons.size();
        }

        @Override
        public Object getItem(int i) {
            return getCoupon(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public CouponData getCoupon(int position) {
            return coupons.get(position);
        }

        @Override
        public View getView(int position, View converView, ViewGroup viewGrop) {
            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder in its tag, so child views are looked
            // up only when a row is first inflated. Both row kinds share one layout, and each bind
            // sets the visibility of both headline and content.
            if (converView == null) {
                viewHolder = new ViewHolder();
                converView = LayoutInflater.from(context).inflate(R.layout.cart_coupon_item_view, null);
                viewHolder.content = converView.findViewById(R.id.content);
                viewHolder.couponName = (TextView) converView.findViewById(R.id.coupon_name);
                viewHolder.couponDescription = (TextView) converView.findViewById(R.id.coupon_description);
                viewHolder.checkView = converView.findViewById(R.id.coupon_check);
                viewHolder.headline = (TextView) converView.findViewById(R.id.headline);
                converView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) converView.getTag();
            }
            CouponData bean = getCoupon(position);
            if (bean.getItem_type() == 1) {
                viewHolder.headline.setText(bean.getCoupon_name());
                viewHolder.content.setVisibility(View.GONE);
                viewHolder.headline.setVisibility(View.VISIBLE);
            } else {
                viewHolder.couponName.setText(bean.getCoupon_name());
                String args = String.format(getResources().getString(R.string.cart_coupon_choose_des),
                        bean.getValid_to());
                viewHolder.couponDescription.setText(args);
                // The check view shows only when is_valid is exactly the string "1"; the row's
                // selected state comes from the coupon's own flag.
                if ("1".equals(bean.getIs_valid())) {
                    viewHolder.checkView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.checkView.setVisibility(View.GONE);
                }
                viewHolder.headline.setVisibility(View.GONE);
                viewHolder.content.setSelected(bean.isDefaultSelect());
                viewHolder.content.setVisibility(View.VISIBLE);
            }
            return converView;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == 1;
        }

        @Override
        public int getViewTypeCount() {
            // With two view types, every item_type must be 0 or 1 for ListView to recycle rows,
            // since getItemViewType returns item_type unchanged.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {

            return getCoupon(position).getItem_type();
        }

    }

    /**
     * Caches one row's child views; getView stores it in the row's tag.
     */
    class ViewHolder {
        View content;
        TextView couponName;
        TextView couponDescription;
        View checkView;
        TextView headline;
    }

    /**
     * Only the retry view uses this listener; tapping it fetches the coupons again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.anew_to_load_page:
            loadCoupons();
            break;

        default:
            break;
        }
    }
}
