/*
 * Shows a product list filtered by a keyword, a brand id and tag ids passed as fragment arguments.
 * onCreate builds search params only when at least one of the three is non-empty. Otherwise
 * onActivityCreated finishes instead of loading. The parent's list view is wrapped in a PageLayout
 * that adds a back button and a title taken from the response. reloadData resets the page to 1 and
 * calls initListView, which sends the search; the reply comes back to the handler, which shows
 * either a toast or the list.
 */
package com.syvenex.product;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralririo.product.cakeListData;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.net.request.ProductRequests;
import com.syvenex.common.PageLayout;

/**
 * 按关键字、品牌、标签筛选后的蛋糕列表
 */
public class SiftProductListFragment extends ProductFragment {

    private ProductRequests siftRequest;
    private ProductRequests.ProductSearchParams filterParams;
    private PageLayout binding;
    public SiftProductListFragment() {
    }

    /**
     * Stores the three values under the keys that onCreate reads back; any of them may be null or
     * empty.
     */
    public static SiftProductListFragment newInstance(String Searchkey, String brand_id, String tag_ids) {
        SiftProductListFragment fragment = new SiftProductListFragment();
        Bundle bun = new Bundle();
        bun.putString("Searchkey", Searchkey);
        bun.putString("brand_id", brand_id);
        bun.putString("tag_ids", tag_ids);
        fragment.setArguments(bun);
        return fragment;
    }

    public final String tag4 = "com.syvenex.product.SiftProductListFragment";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bun =  getArguments();
        if (bun != null) {
            String Searchkey = bun.getString("Searchkey");
            String brand_id = bun.getString("brand_id");
            String tag_ids = bun.getString("tag_ids");
            // The empty branch leaves filterParams null when all three values are empty, and
            // onActivityCreated checks for that.
            if(TextUtils.isEmpty(Searchkey)&&TextUtils.isEmpty(brand_id)&&TextUtils.isEmpty(tag_ids));
            else {
                filterParams = new ProductRequests.ProductSearchParams();
                filterParams.keyword = Searchkey;
                filterParams.brandId = brand_id;
                filterParams.tagIds = tag_ids;
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PageLayout.create(activity, inflater, container);
        // The parent builds its view inside the PageLayout's content container. That view is then
        // set as the content, and the PageLayout root is what gets returned.
        View view = super.onCreateView(inflater, binding.getContentContainer(), savedInstanceState);

        binding.setContentView(view);
        return binding.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no filter criteria there is nothing to search, so the fragment finishes and skips
        // the back button and the loading.
        if (filterParams == null)
            finish();
        else {
            binding.showBackButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
            reloadData();
        }
    }

    @Override
    protected void showListData(cakeListData list) {
        super.showListData(list);
        // The title changes only when the response has a non-empty title; otherwise the current
        // one stays.
        if (list != null && !TextUtils.isEmpty(list.title)) {
            binding.setTitle(list.title);
        }
    }

    @Override
    protected void initListView() {
        // The request object is created once on the first load and reused by later reloads.
        if (siftRequest == null) {
            siftRequest = new ProductRequests(activity);
        }
        // The same params object is passed to setPageParams and to the search, so both see the
        // page value.
        setPageParams(filterParams);
        if (!isLoadingShown())
            showLoading();
        siftRequest.searchProducts(handler, null, filterParams);
    }

    @Override
    public void reloadData() {
        // Starts again from page 1. filterParams is non-null here because onActivityCreated only
        // calls this when the params exist.
        filterParams.page = 1;
        initListView();
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // State views are hidden on every reply, whatever the result.
            hideStateViews();
            BaseNetRequest.NetResponse response = (BaseNetRequest.NetResponse) msg.obj;
            // 997 falls through to 999, so both show response.data as a toast string; 998 treats
            // response.data as the list to show.
            switch (msg.arg2) {
                case 997:

                case 999:

                    activity.showToast((String) response.data);
                    break;
                case 998:

                    showListData((cakeListData) response.data);
                    break;
                default:
                    break;
            }

        }
    };

}
