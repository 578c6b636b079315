/*
 * Lists cakes filtered by category, brand and cake type, reusing the list screen of
 * ProductFragment. onCreate turns the arguments into a CakeListParams. reloadData, called from
 * onActivityCreated, resets it to page 1, and initListView sends it through ProductRequests. The
 * reply arrives on handler, which ends the load state and shows either the list or the error text.
 */
package com.syvenex.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privino.cake.R;
import com.syvenex.product.ProductFragment;
import com.ralririo.product.cakeListData;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.net.request.ProductRequests;

public class SiftProductListFragment extends ProductFragment {
    public final String tag2 = "com.syvenex.product.SiftProductListFragment";
    private ProductRequests loader2;
    /**
     * Created only in onCreate and only when arguments are present; reloadData and initListView
     * both need it.
     */
    private ProductRequests.CakeListParams params;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Load completion is signalled for every reply, before its kind is checked.
            onLoadComplete();
            BaseNetRequest.NetResponse response = (BaseNetRequest.NetResponse) msg.obj;
            // 998 carries the loaded list, 997 and 999 carry an error message
            switch (msg.arg2) {
            case 997:
            case 999:
                showErrorMessage((String) response.data);
                break;
            case 998:
                showListData((cakeListData) response.data);
                break;
            default:
                break;
            }

        }
    };

    public static SiftProductListFragment newInstance(String cat_id, String brand_id, String cake_type) {
        SiftProductListFragment fragment = new SiftProductListFragment();
        Bundle bun = new Bundle();
        bun.putString("cat_id", cat_id);
        bun.putString("brand_id", brand_id);
        bun.putString("cake_type", cake_type);
        fragment.setArguments(bun);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bun = getArguments();
        if (bun != null) {
            String cat_id = bun.getString("cat_id");
            String brand_id = bun.getString("brand_id");
            String cake_type = bun.getString("cake_type");
            params = new ProductRequests.CakeListParams();
            params.catId = cat_id;
            params.brandId = brand_id;
            params.cakeType = cake_type;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reloadData();
    }

    @Override
    protected void showListData(cakeListData list) {
        hideStateViews();
        onLoadComplete();
        // For category "3", a null list or null listData shows the qd_other drawable instead of
        // the base list handling; other categories pass even a null result on to ProductFragment.
        if ((list == null || list.listData == null) && TextUtils.equals(params.catId, "3")) {
            showError(null, R.drawable.qd_other);
        } else {
            super.showListData(list);
        }
    }

    @Override
    protected void initListView() {
        // The request helper is created once and reused for later pages and reloads.
        if (loader2 == null) {
            loader2 = new ProductRequests(activity);
        }
        // The same params object goes to the base paging logic and into the request, so a change
        // to its page field applies to both.
        setPageParams(params);
        // Loading is shown only when hasData() is false. Otherwise it stays until the reply
        // arrives.
        if (!hasData()) {
            showLoading();
        }
        loader2.getCakesByCategory(handler, null, params);
    }

    @Override
    public void reloadData() {
        // Every reload starts again from the first page.
        params.page = 1;
        initListView();
    }
}
