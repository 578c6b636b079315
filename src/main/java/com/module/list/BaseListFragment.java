/*
 * Hosts a pull-to-refresh list backed by a HomeListAdapter and leaves fetching to subclasses
 * through reloadData and canLoadMore. Pulling down stamps a last-updated label and calls
 * reloadData. Reaching the last item calls canLoadMore and, on true, marks a load in progress and
 * shows a footer spinner. Subclasses end either path with setData, showNoMore or onLoadComplete,
 * which clear the flag, drop the footer and complete the refresh. onReleaseSource empties the
 * views and nulls the widget, adapter, list and footer references.
 */
package com.module.list;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privino.cake.MyApplication;
import com.privino.cake.R;
import com.ralririo.base.BaseItemData;
import com.syvenex.main.HomeListAdapter;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.ui.Listview.MyListView;
import com.fenvatix.ui.widget.pulltorefresh.library.PullToRefreshBase;
import com.fenvatix.ui.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public abstract class BaseListFragment extends MyFragment implements HomeListAdapter.AdapterCallback{

	
	public final String baseTag = "com.module.baseListFragment.BaseListFragment";
	private ViewGroup rootView;
	private ViewGroup container;
	private PullToRefreshListView refreshList;
	protected HomeListAdapter adapter;
	private MyListView listView;
	private View loadingFooter;
	/**
	 * Checked with loadingDisabled and loadingMore in the last-item listener; any of the three
	 * being true suppresses a load-more request.
	 */
	private boolean lastPageReached;
	/**
	 * Set when a load-more starts and cleared only by onLoadComplete, so repeated last-item
	 * callbacks cannot start a second load.
	 */
	private boolean loadingMore;
	private boolean loadingDisabled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater
				.inflate(R.layout.baselist_fragment, container, false);
		// Falls back to rootView when no parent is passed, so the field is non-null once
		// onCreateView returns.
		this.container = (container == null ? rootView : container);

		refreshList = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_refresh_list);

		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MyListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<MyListView> refreshView) {
				// Current date and time, abbreviated, shown as the last-updated text before the
				// reload begins.
				String label = DateUtils.formatDateTime(
						MyApplication.getInstance(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				BaseListFragment.this.reloadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<MyListView> refreshView) {
				// Pull-up only calls canLoadMore; unlike the last-item path it neither sets
				// loadingMore nor shows the footer.
				canLoadMore();
			}

		});

		refreshList
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						if (!loadingDisabled && !lastPageReached
								&& !loadingMore) {
							// A true result means a load started, so loadingMore stays true until
							// onLoadComplete runs.
							if (canLoadMore()) {
								loadingMore = true;
								showLoadingFooter();
							}
						}

					}
				});
		// Inflated without a parent because it is attached later with addFooterView.
		loadingFooter = inflater.inflate(
				R.layout.base_footer_load_loading_process, null);
		// Needs refreshList already found, since the list view is taken from it.
		initListView();
		return rootView;
	}

	public void setPullDownOnly() {
		refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	private void initListView() {
		listView = refreshList.getRefreshableView();

		adapter = new HomeListAdapter(listView,this); 
		listView.setAdapter(adapter);

		listView.setClickable(true);
	}

	public MyListView getListView() {
		return listView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Pull-from-start mode offers only the pull-down gesture, so paging then relies on the
		// last-item listener.
		setPullDownOnly();

	}

	public abstract boolean canLoadMore();
	public abstract void reloadData();

	public void showNoMore() {
		((android.mysupport.v4.app.MyFragmentActivity) getActivity()).showToast(R.string.content_lastpage);
		// Posting defers onLoadComplete until the current callback has returned, so the widget
		// completes its refresh afterwards.
		refreshList.post(new Runnable() {
			@Override
			public void run() {
				onLoadComplete();
			}
		});

	}

	private void showLoadingFooter() {
		if(listView == null)
			return;
		if(loadingFooter != null){
			// Removing first keeps the footer from being added twice.
			removeLoadingFooter();
			listView.setFooterDividersEnabled(true);
			listView.addFooterView(loadingFooter);
			adapter.notifyDataSetChanged();
		}
	}

	public void removeLoadingFooter() {
		if (listView != null) {
			// Any exception from removal is ignored, so callers invoke this whether or not the
			// footer is attached.
			try {
				listView.setFooterDividersEnabled(true);
				listView.setHeaderDividersEnabled(true);
				listView.removeFooterView(loadingFooter);
			} catch (Exception e) {
			}
		}
	}

	public void updateItem(int position) {
		if (adapter != null) {
			adapter.updataView(position);
		}
	}
	
	
	/**
	 * Shared end of both load paths; after it the last-item listener may request another page.
	 */
	protected void onLoadComplete() {
		loadingMore = false;

		removeLoadingFooter();

		if (refreshList != null) {
			refreshList.onRefreshComplete();
		}

	}
	@Override
	public void onScrollPosition(int position, int total) {
		
	}
	
	public void hideList() {
		if(refreshList != null)
			refreshList.setVisibility(View.GONE);
		
	}
	
	/**
	 * Matches by identity, not equals. Returns -1 when the item is absent.
	 */
	public int indexOfItem(BaseItemData item){
		if(item !=null && adapter != null && adapter.getItems() != null){
			int size = adapter.getItems().size();
			for (int i = 0; i < size; i++) {
				BaseItemData item2 = (BaseItemData) adapter.getItems().get(i);
				if(item == item2){
					return i;
				}
			}
		}
		
		return -1;
	}

	/**
	 * Returns true only when adapter, items and refreshList are all non-null; the list is then
	 * shown, its items replaced and the loading state ended. Null items leave the list unchanged
	 * and return false.
	 */
	public <T extends BaseItemData> boolean setData(ArrayList<T> items){
		boolean flag = false;
		if (adapter != null && items != null && refreshList != null) {
			refreshList.setVisibility(View.VISIBLE);
			adapter.setItems((ArrayList) items);

			removeLoadingFooter();
			onLoadComplete();
			flag = true;
		}
		
		return flag;
	}

	protected boolean hasData() {
		return adapter != null && adapter.getItems() !=null && adapter.getItems().size() > 0;
	}

	public boolean isCustomMode() {
		return false;
	}

	
	/**
	 * After this, refreshList, adapter, listView and loadingFooter are null, so only the
	 * null-checked methods can still be called.
	 */
	@Override
	public void onReleaseSource(){
		clearContentView();
		
		refreshList = null;
		if(adapter != null){
			adapter.setItems(null);
			adapter = null;
		}
		releaseListView();
		loadingFooter = null;
	}

	private void releaseListView() {
		if (listView != null) {
			// Clears the list, then removes every child of its parent, including the list itself.
			listView.clearListView();
			ViewGroup parent = (ViewGroup) listView.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
			listView = null;
		}
		
	}
	
	private void clearContentView(){
		// Removes every child of the fragment's root view.
		ViewGroup parent = (ViewGroup) getView();
		if(parent != null){
			parent.removeAllViews();
		}
	}

	
	
}
