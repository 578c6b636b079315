/*
 * Hosts a pull-to-refresh list with paging. Pulling down stamps the current time on the refresh
 * header and calls the subclass's onRefresh. Reaching the last item calls requestNextPage, and
 * when that returns true a loading footer is added. Three flags gate paging: stopRefresh and
 * stopNext block it after stopRefreshListener or stopNextRequst, and shofooterLoading blocks a
 * second page request until onRefreshComplete clears it. Data comes back through setListData,
 * which swaps the adapter's items and ends both the footer and the refresh. Helpers find, update
 * or remove items by identity or equality, and onReleaseSource tears down the views and the
 * adapter.
 */
package com.module.baselist;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privino.cake.MyApplication;
import com.privino.cake.R;
import com.ralririo.base.BaseItemData;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.ui.Listview.MyListView;
import com.fenvatix.ui.widget.pulltorefresh.library.PullToRefreshBase;
import com.fenvatix.ui.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 带下拉刷新和分页加载ListView的基础Fragment
 *
 */
public abstract class BaseListFragment extends MyFragment implements BaseListAdapter.AdapterListener {


    public final String TAG = "com.module.baseListFragment.BaseListFragment";

    private PullToRefreshListView mPullRefreshListView;
    protected BaseListAdapter mAdapter;
    private MyListView mListView;
    private boolean stopRefresh;
    private boolean stopNext;
    private boolean shofooterLoading;
    private View footerLoading;
    private ViewGroup rootLayout;
    private ViewGroup container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View getContainer() {

        return container;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (ViewGroup) inflater.inflate(R.layout.baselist_fragment, container, false);
        // Falls back to the inflated root when no parent is passed, so getContainer returns
        // non-null once onCreateView has run.
        this.container = container == null ? rootLayout : container;
        mPullRefreshListView = (PullToRefreshListView) rootLayout.findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MyListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<MyListView> refreshView) {
                // The label shows the abbreviated date and time, formatted with the application
                // context.
                String label = DateUtils.formatDateTime(MyApplication.getInstance(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                onRefresh();
            }
            // Empty: pages are requested from the last-item listener below, not by pulling up.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<MyListView> refreshView) {

            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
            @Override
            public void onLastItemVisible() {
                // requestNextPage runs only when no flag blocks it, and the footer shows only when
                // it returns true. shofooterLoading then stays true until onRefreshComplete, so
                // repeated last-item events do not request another page.
                if (!stopNext && !stopRefresh && !shofooterLoading && requestNextPage()){
                    shofooterLoading = true;
                    showFooterLoading();
                }
            }

        });
        // Inflated without a parent so it can be added as a list footer later.
        footerLoading = inflater.inflate(R.layout.base_footer_load_loading_process, null);

        initListView();
        return rootLayout;
    }

    public ViewGroup getlistRootView() {
        return rootLayout;
    }

    /**
     * 停止下拉刷新功能
     */
    public void stopRefreshListener(){
        // Unlike stopRefreshListener1, this also sets stopRefresh, which blocks paging on the last
        // item as well.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        stopRefresh = true;
    }

    /**
     * 停止下拉刷新功能1
     */
    public void stopRefreshListener1(){
        // Only disables pulling; paging on the last item is still allowed.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * 停止加载下一页
     */
    public void stopNextRequst() {
        // Stays set for the fragment's lifetime, since nothing here clears it.
        stopNext = true;
    }

    public void setRefreshListener1(){
        // Re-enables pull-down only; stopRefresh keeps whatever value it had.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }


    private void initListView() {
        mListView = mPullRefreshListView.getRefreshableView();
        mAdapter = new BaseListAdapter(mListView, this);
        mListView.setAdapter(mAdapter);
        mListView.setClickable(true);
    }

    public void hideDivider() {
        // Needs onCreateView to have run; mListView is null before that and after onReleaseSource.
        mListView.setDivider(null);
    }

    /**
     * getCurrListView:获取当前的实际ListView
     *
     */
    public MyListView getCurrListView() {
        return mListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so this overrides a mode disabled earlier by
        // stopRefreshListener, although stopRefresh still blocks paging.
        setRefreshListener1();
    }

    public void showNoMoreFooter() {
        ((android.mysupport.v4.app.MyFragmentActivity) getActivity()).showToast(R.string.content_lastpage);
        // Posted to the list's queue, so the refresh ends after the current callback returns
        // rather than inside it.
        mPullRefreshListView.post(new Runnable() {
            @Override
            public void run() {
                onRefreshComplete();
            }
        });
    }

    private void showFooterLoading() {
        if (mListView != null && footerLoading != null) {
            // Removes any existing footer first so the same view is not added twice.
            clearFooterView();
            mListView.setFooterDividersEnabled(true);
            mListView.addFooterView(footerLoading);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 清除最底部的刷新视图，
     */
    public void clearFooterView() {
        if (mListView != null) {
            // Removal is attempted even when the footer was never added, and any exception is
            // ignored.
            try {
                mListView.setFooterDividersEnabled(true);
                mListView.setHeaderDividersEnabled(true);
                mListView.removeFooterView(footerLoading);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 显示一个页面，这个方法仍然有效，但是清除了当前的所有View上的view，并重新设置Adapter
     */
    public void showOnePage() {
        clearFooterView();
        if (mListView != null && mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * notifyDataSetChanged:刷新这个View
     */
    public void notifyDataSetChanged() {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * 更新下标为index的view
     * @param index 下标值
     */
    public void updataView(int index) {
        if (mAdapter != null) {
            mAdapter.updataView(index);
        }
    }

    /**
     * 根据数据，定位其在集合中的位置，并更新其view
     * @param data 更新的Item数据
     */
    public void updataView(BaseItemData data) {
        if (data != null) {
            // Matches by identity through getDataIndex; an equal but different object is not
            // found, and nothing is updated.
            int index = getDataIndex(data);
            if (index >= 0) {
                updataView(index);
            }
        }
    }

    protected void onRefreshComplete() {
        // Clears the paging flag first so the next last-item event may request another page.
        shofooterLoading = false;
        clearFooterView();
        if (mPullRefreshListView != null) {
            mPullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onScrollPosition(int position, int visibleItemCount) {

    }

    public abstract void onRefresh();


    /**
     * 滑动的过程中进行分页请求
     * @return 是否允许继续请求下一页
     */
    public abstract boolean requestNextPage();

    /**
     *
     * hideContentPage:不显示主内容界面。
     *
     */
    public void hideContentPage() {
        if (mPullRefreshListView != null) {
            mPullRefreshListView.setVisibility(View.GONE);
        }
    }

    /**
     * Compares with ==, not equals, and returns the first match, or -1 when data, the adapter or
     * its items are null or nothing matches.
     */
    public int getDataIndex(final BaseItemData data) {
        if (data != null && mAdapter != null && mAdapter.items != null) {
            int size = mAdapter.items.size();
            for (int i = 0; i < size; i++) {
                BaseItemData data1 = mAdapter.items.get(i);
                if (data == data1) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * set数据，并notify
     * @param list 数据源集合
     * @param <T> 集合中数据的类型
     */
    public <T extends BaseItemData> boolean setListData(ArrayList<T> list) {
        boolean b = false;
        // Returns false and changes nothing when list is null or after onReleaseSource; an empty
        // list is accepted.
        if (mAdapter != null && list != null && mPullRefreshListView != null) {
            mPullRefreshListView.setVisibility(View.VISIBLE);
            mAdapter.setItems(list);
            clearFooterView();
            onRefreshComplete();
            b = true;
        }
        return b;
    }

    /**
     * 获取指定下标的数据，如果没有，则返回null
     * @param position ListView中Item的下标
     * @param <T> 数据集合中所存放数据的类型
     * @return 返回数据
     */
    public <T extends BaseItemData> T getItem(int position) {
        // Unchecked cast to the caller's type, so a wrong T fails only where the result is used as
        // T.
        return mAdapter == null ? null : (T) mAdapter.getDataItem(position);
    }

    /**
     * 从数据集合中删除一个一个数据，并且进行ListView的刷新
     * @param data 数据集合中要删除的数据
     * @param <T> 数据集合中数据的泛型
     */
    public <T extends BaseItemData> void RemoveData(T data) {
        if (mAdapter != null && mAdapter.items != null) {
            // ArrayList.remove uses equals and drops only the first match, from the same list last
            // passed to setListData.
            mAdapter.items.remove(data);
            notifyDataSetChanged();
        }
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
        // Empties the root view first, then drops the adapter's items, then clears and detaches
        // the list and releases the footer view.
        clearAllView();
        mPullRefreshListView = null;
        if (mAdapter != null) {
            mAdapter.setItems((ArrayList<BaseItemData>)null);
            mAdapter = null;
        }
        clearListView();
        footerLoading = null;

    }

    private void clearListView() {
        if (mListView != null) {
            mListView.clearListView();
            ViewGroup viewgroup = (ViewGroup) mListView.getParent();
            if (viewgroup != null) {
                viewgroup.removeAllViews();
            }
            mListView = null;
        }
    }

    private void clearAllView() {
        ViewGroup v = (ViewGroup) this.getView();
        if (v != null) {
            v.removeAllViews();
        }
    }

    /**
     * Create new holder base list item holder.
     *
     * @return the base list item holder
     */
    @Override
    public abstract BaseListItemHolder createNewHolder();

    @Override
    public boolean getThimalImage() {
        return false;
    }
}
