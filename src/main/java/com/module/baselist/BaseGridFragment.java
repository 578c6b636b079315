/*
 * Hosts a pull-to-refresh grid whose rows are filled by a BaseListAdapter. onCreateView inflates
 * the layout, finds the pull-to-refresh wrapper and builds the adapter around its inner grid, with
 * this fragment as the adapter's listener. Subclasses load data in onRefresh and pass it to
 * setListData, which shows the grid, swaps the adapter's items and ends the refresh animation.
 * onReleaseSource clears the views, the adapter's items and the grid, then nulls those fields, so
 * the null-checked methods afterwards do nothing.
 */
package com.module.baselist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privino.cake.R;
import com.ralririo.base.BaseItemData;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.ui.Listview.MyGridView;
import com.fenvatix.ui.widget.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

/**
 * 带下拉刷新GridView的基础Fragment
 */
abstract class BaseGridFragment extends MyFragment implements BaseListAdapter.AdapterListener {


    public final String TAG = "com.module.baseListFragment.BaseListFragment";

    private PullToRefreshGridView mPullRefreshGridView;
    protected BaseListAdapter mAdapter;
    private MyGridView mGridView;
    private ViewGroup rootLayout;
    private ViewGroup container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (ViewGroup) inflater.inflate(R.layout.base_gridview_fragment, container, false);
        // Falls back to the inflated root when no parent is passed, so container is non-null once
        // onCreateView has run.
        this.container = container == null ? rootLayout : container;
        mPullRefreshGridView = (PullToRefreshGridView) rootLayout.findViewById(R.id.pull_refresh_gridlist);

        // Must run after the wrapper is found, because initGridView reads the wrapper's
        // refreshable view.
        initGridView();
        return rootLayout;
    }

    /**
     * Returning false makes BaseListAdapter.loadImage use the plain request rather than the one
     * sized 384 by 384.
     */
    @Override
    public boolean getThimalImage() {

        return false;
    }


    private void initGridView() {
        mGridView = mPullRefreshGridView.getRefreshableView();
        // The adapter casts the grid to a ViewGroup and the grid's context to MonitoredActivity,
        // so the grid must live in such an activity.
        mAdapter = new BaseListAdapter(mGridView, this);
        mGridView.setAdapter(mAdapter);
        mGridView.setClickable(true);
    }

    /**
     * getGridView:获取当前的实际GridView
     *
     */
    public MyGridView getGridView() {
        return mGridView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The wrapper is null after onReleaseSource, so a late refresh callback is ignored rather than
     * throwing.
     */
    protected void onRefreshComplete() {
        if (mPullRefreshGridView != null) {
            mPullRefreshGridView.onRefreshComplete();
        }
    }

    /**
     * Empty here; subclasses override it to react to the first visible row and row count reported
     * by the adapter.
     */
    @Override
    public void onScrollPosition(int position, int visibleItemCount) {

    }

    public abstract void onRefresh();

    /**
     *
     * hideContentPage:不显示主内容界面。
     *
     */
    public void hideContentPage() {
        if (mPullRefreshGridView != null) {
            mPullRefreshGridView.setVisibility(View.GONE);
        }
    }

    /**
     * set数据，并notify
     * @param list 数据源集合
     * @param <T> 集合中数据的类型
     */
    public <T extends BaseItemData> boolean setListData(ArrayList<T> list) {
        boolean b = false;
        // Returns false and changes nothing when list is null or after onReleaseSource; an empty
        // list is accepted and shows an empty grid.
        if (mAdapter != null && list != null && mPullRefreshGridView != null) {
            mPullRefreshGridView.setVisibility(View.VISIBLE);
            mAdapter.setItems(list);

            onRefreshComplete();
            b = true;
        }
        return b;
    }

    /**
     * 是否有数据
     * @return 是否有数据
     */
    protected boolean haveData() {
        // False before any data is set, after onReleaseSource, and for an empty list.
        return mAdapter != null && mAdapter.items != null && mAdapter.items.size() > 0;
    }

    @Override
    public void onReleaseSource() {
        // Empties the fragment's root view first, then drops the adapter's items so getCount
        // becomes 0, then clears the grid and detaches it from its parent.
        clearAllView();
        mPullRefreshGridView = null;
        if (mAdapter != null) {
            // The cast gives the generic method a concrete type so that null can be passed.
            mAdapter.setItems((ArrayList<BaseItemData>)null);
            mAdapter = null;
        }
        clearGridView();

    }

    private void clearGridView() {
        if (mGridView != null) {
            mGridView.clearListView();
            ViewGroup viewgroup = (ViewGroup) mGridView.getParent();
            if (viewgroup != null) {
                viewgroup.removeAllViews();
            }
            mGridView = null;
        }
    }

    private void clearAllView() {
        ViewGroup v = (ViewGroup) this.getView();
        if (v != null) {
            v.removeAllViews();
        }
    }

}
