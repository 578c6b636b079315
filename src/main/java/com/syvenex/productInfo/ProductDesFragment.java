/*
 * Shows a paged list of comments for one product. onActivityCreated sets up the list, footer and
 * adapter and requests page 1, and each response appends its items to itemList and refreshes the
 * total label. onScroll records the last visible position and sets allLoaded once the list count
 * reaches the server total, and onScrollStateChanged calls nextPage when scrolling stops at the
 * end. The loading flag blocks overlapping requests, and a failure steps page back so the same
 * page is asked for again. Pull-to-refresh only waits one second off the main thread, then redraws
 * the data already held.
 */
package com.syvenex.productInfo;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.adapter.CommentAdapter;
import com.syvenex.main.MyListView;
import com.syvenex.main.MyListView.OnRefreshListener;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.productCommon.CommonItemListData;
import com.ralririo.productCommon.CommontItemData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonParser;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情页获取评论Fragment
 * */
public class ProductDesFragment extends MyFragment implements
		OnScrollListener {

	/** 控件参数 */
	private View rootView;
	private MyListView listView;
	private TextView totalNumView;
	private CommentAdapter adapter;
	/** 数据参数 */
	public List<CommontItemData> itemList;
	private String productId;
	/**
	 * 1-based page index. nextPage raises it before each request, and the failure callbacks lower
	 * it again.
	 */
	public int page = 1;
	/** 视图参数 */
	private View footerView;
	/** 是否加载完成 */
	public boolean allLoaded;
	/** 是否正在加载 */
	private boolean loading;
	/**
	 * Total reported by the server. It stays 0 until the first response, and while it is 0
	 * onScroll skips its end check.
	 */
	private long totalCount;
	/**
	 * Position of the last visible row, written by onScroll and read by onScrollStateChanged.
	 */
	private int lastVisibleIndex;

	private MyFragmentActivity hostActivity;

	public final String fragmentTag = "com.syvenex.productInfo.ProductDesFragment";

	/**
	 * 新建fragment
	 */
	public static ProductDesFragment newInstance(String id) {
		ProductDesFragment fragment = new ProductDesFragment();
		Bundle bun = new Bundle();
		bun.putString("id", id);
		fragment.setArguments(bun);
		return fragment;
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = (MyFragmentActivity) getActivity();
		Bundle bun = getArguments();
		if (bun != null) {
			// Without arguments productId stays null and is sent that way in every request.
			productId = bun.getString("id");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.product_cakecommonlists_fragment,
				container, false);
		return rootView;
	}

	/**
	 * 获取控件 & 添加监听器
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		/** 获取控件 */
		listView = (MyListView) rootView.findViewById(R.id.cakecommonlist);
		totalNumView = (TextView) rootView.findViewById(R.id.total_num);
		rootView.findViewById(R.id.fh_page_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						hostActivity.finish();
					}
				});
		listView.setOnItemClickListener(new ItemClickListener());
		/** 加载更多视图 */
		footerView = ((LayoutInflater) hostActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.base_footer_load_loading_process, null);
		itemList = new ArrayList<CommontItemData>();
		if (listView.getFooterViewsCount() > 0)
			listView.removeFooterView(footerView);
		listView.addFooterView(footerView);
		// The footer stays invisible until nextPage shows it, and every request callback hides it
		// again.
		footerView.setVisibility(View.INVISIBLE);
		adapter = new CommentAdapter(itemList, getActivity());
		/** 数据对象 */
		listView.setAdapter(adapter);

		// The 1 dp divider height and 15 dp left padding are converted to pixels for the current
		// density.
		int diverh = DensityUtils.dpToPxFromContext(1, getActivity());
		listView.setDivider(new ColorDrawable(0xffeaeaea));
		listView.setDividerHeight(diverh);
		listView.setPadding(
				DensityUtils.dpToPxFromContext(15, getActivity()), 0, 0, 0);

		// The first page is requested before the scroll listener is attached, so paging only
		// starts from user scrolls.
		loadComments();
		listView.setOnScrollListener(this);
		listView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh sends no new request. It sleeps one second in the background, then
				// redraws the existing items and resets the list's refresh state.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						adapter.notifyDataSetChanged();
						listView.reset();
					}

				}.execute(null, null, null);
			}
		});
	}

	/**
	 * 商品列表项点击事件
	 */
	private class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	}

	@Override
	public void onReleaseSource() {

	}

	private void loadComments() {
		// Shared request params from the preferences, extended with the page number, the product
		// id and a fixed page size of 10.
		Bundle params = AppPrefs.getInstance(getActivity())
				.buildRequestParams();
		params.putString("page", page + "");
		params.putString("product_id", productId);
		params.putString("page_size", "10");
		// Set before the call and cleared in onApiError, onComplete and onException, which keeps
		// onScrollStateChanged from starting a second request meanwhile.
		loading = true;
		ApiClient2.getInstance(getActivity()).invoke("comment.lst", params,
				new ApiInvokeListener() {

					@Override
					public void onApiError(String apiCode, ApiError2 ae) {
						Toast.makeText(
								getActivity(),
								ae.getCode() + ":" + ae.getMessage(),
								Toast.LENGTH_SHORT).show();
						// On failure, page steps back only when it is above 1, so the failed
						// page is requested again on the next scroll.
						if (page > 1) {
							page--;
						}
						loading = false;
						footerView.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onComplete(String apiCode, JSONObject response) {
						loading = false;
						footerView.setVisibility(View.INVISIBLE);
						showComments(response.toString());
					}

					@Override
					public void onProgressUpdate(String apiCode, String url,
							int progress) {
					}

					@Override
					public void onException(String apiCode, Exception e) {
						// Only JSON and network exceptions raise a toast; every exception is
						// logged.
						if (e instanceof JSONException) {
							Toast.makeText(getActivity(),
									R.string.ui_e_msg_json, Toast.LENGTH_SHORT)
									.show();
						} else if (e instanceof ApiNetException) {
							Toast.makeText(getActivity(), e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
						// Same step back as in onApiError, so page 1 is never lowered below 1.
						if (page > 1) {
							page--;
						}
						loading = false;
						footerView.setVisibility(View.INVISIBLE);
						Log.e(getClass().getSimpleName(),
								Log.getStackTraceString(e));
					}
				});

	}

	/**
	 * 显示评论
	 */
	protected void showComments(String json) {
		ApiResponse response = (ApiResponse) JsonParser.parse(json);
		CommonItemListData cake = CommonItemListData.parser(response);
		String args = hostActivity.getString(R.string.total_num);
		// The server total fills the format string from resources.
		args = String.format(args, cake.total);
		totalNumView.setText(args);

		// A response without a list adds nothing and shows the all-loaded toast. The total is
		// still stored afterwards.
		if (cake.listData != null) {
			itemList.addAll(cake.listData);
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(hostActivity, "已全部加载完成", Toast.LENGTH_SHORT)
					.show();
		}
		totalCount = cake.total;
	}

	/**
	 * 滚动停止在最后一项时加载下一页
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page loads once scrolling stops with the last visible position equal to the
		// adapter's item count, unless all comments are loaded or a request is still pending.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == adapter.getCount() && !allLoaded
				&& !loading) {
			nextPage();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 全部数据加载完成时提示
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// One is taken off the reported count. For example, 10 comments and an extra row give 11,
		// reduced to 10; with a server total of 10 this sets allLoaded and toasts once. A count
		// above the total is clamped down so it still matches.
		totalItemCount = totalItemCount - 1;
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		if (totalCount != 0) {
			if (totalItemCount > totalCount) {
				totalItemCount = (int) totalCount;
			}
			if (totalItemCount == totalCount) {
				if (!allLoaded) {
					footerView.setVisibility(View.INVISIBLE);
					Toast.makeText(getActivity(), "数据全部加载完成，没有更多数据！",
							Toast.LENGTH_SHORT).show();
					allLoaded = true;
				}
			}
		}
	}

	/**
	 * 翻页
	 */
	private void nextPage() {
		// The page is raised before the request, and the footer shows as a loading indicator until
		// a callback hides it.
		++page;
		footerView.setVisibility(View.VISIBLE);
		loadComments();
	}

}
