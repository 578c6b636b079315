/*
 * Lists recommended apps in a paged list wrapped by a page layout that supplies the title and the
 * back button. onActivityCreated calls onRefresh, and onRefresh calls loadApps, which shows a
 * loading page while no data is present and fires AppListRequest with uiHandler. The handler ends
 * the refresh and then either shows an empty page with the response message (arg2 997 or 999), or
 * stores the list in appList and passes it to setListData (998). Rows are built in createNewHolder
 * by indexing appList by position, so appList and the list's data must stay the same list.
 * requestNextPage returns false, so only one page is ever loaded.
 */
package com.syvenex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privino.cake.R;
import com.syvenex.common.PageLayout;
import com.ralririo.appdown.AppItemInfo;
import com.ralririo.base.BaseItemData;
import com.fenvatix.util.DensityUtils;
import com.fenvatix.net.request.AppListRequest;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.ui.MyView.MyImageView;
import com.module.baselist.BaseListItemHolder;
import com.module.baselist.PagedListFragment;

import java.net.URISyntaxException;
import java.util.ArrayList;

public class AppDownloadFragment extends PagedListFragment {
	private PageLayout layoutHelper;
	private View contentView;

	private MyFragmentActivity hostActivity;
	private AppListRequest appListApi;
	/**
	 * Holds the last successful result; row views read it by position.
	 */
	private ArrayList<AppItemInfo> appList;

	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Drops responses that arrive after the host activity is destroyed, so no view work is
			// done on a torn-down page.
			if (!activity.isDestroy()) {
				onRefreshComplete();
				// The type of rsp.data depends on arg2: a message string for 997 and 999, and an
				// ArrayList of AppItemInfo for 998.
				BaseNetRequest.NetResponse rsp = (BaseNetRequest.NetResponse) msg.obj;
				switch (msg.arg2) {
				case 997:
				case 999:
					showNullContentPage((String) rsp.data);

					break;

				case 998:// 成功
					appList = (ArrayList<AppItemInfo>) rsp.data;
					displayApps(appList);

					break;
				default:
					// Any other arg2 only stops the refresh indicator, which has already been done
					// above.
					break;
				}
			}

		}
	};

	public AppDownloadFragment() {
		// Required empty public constructor
	}

	public static AppDownloadFragment newInstance() {
		AppDownloadFragment fragment = new AppDownloadFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a MyFragmentActivity; any other host throws
		// ClassCastException here.
		hostActivity = (MyFragmentActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appListApi = new AppListRequest(hostActivity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		layoutHelper = PageLayout.create(hostActivity, inflater, container);
		layoutHelper.setContentLayout(R.layout.fragment_app_download);
		layoutHelper.showBackButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layoutHelper.setTitle("应用推荐");
		contentView = layoutHelper.getContentView();
		// The base list view is inflated into ly_app_container rather than returned directly, so
		// it sits under the title bar and back button.
		ViewGroup container1 = (ViewGroup) contentView.findViewById(R.id.ly_app_container);
		View view = super.onCreateView(inflater, container1, savedState);
		container1.addView(view);
		return layoutHelper.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		 onRefresh();
		 // Both sizes are converted from dp to pixels; at a density of 2.0 they come to about 20
		 // px of side padding and a 1 px divider.
		 int padding = DensityUtils.dpToPxFromContext(10f, hostActivity);
		 int dividerHeight = DensityUtils.dpToPxFromContext(0.5f, activity);
		 getCurrListView().setPadding(padding, 0, padding, 0);
		 getCurrListView().setDivider(new ColorDrawable(0xffeaeaea));
		 getCurrListView().setDividerHeight(dividerHeight);
	}

	@Override
	public void onItemClick(View parent, View view, int position, long id) {

	}

	@Override
	public BaseListItemHolder<?> createNewHolder() {
		return new BaseListItemHolder<BaseItemData>() {

			@Override
			public void setHolderWithDataAndEvent(BaseItemData data, int position, View convertView) {

			}

			@Override
			public View getHolderView(ViewGroup rootView, final int positon) {
				// Inflates a new row on every call; passing the parent with attach false gives the
				// row correct layout params without adding it twice.
				ViewGroup rootView1 = (ViewGroup) LayoutInflater.from(hostActivity).inflate(R.layout.item_app, rootView, false);
				MyImageView img = (MyImageView) rootView1.findViewById(R.id.iv_item_app);
				TextView tvName = (TextView) rootView1.findViewById(R.id.tv_item_app_name);
				TextView tvDesc = (TextView) rootView1.findViewById(R.id.tv_item_app_desc);
				TextView tvDown = (TextView) rootView1.findViewById(R.id.tv_item_app_down);
				// The position indexes appList directly, so it is only valid while appList matches
				// the data given to setListData.
				AppItemInfo item = appList.get(positon);
				final String appUrl = item.getAppUrl();
				tvName.setText(item.getName());
				tvDesc.setText(item.getDesc());
				tvDown.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Intent intent = Intent.parseUri(appUrl, Intent.FLAG_ACTIVITY_NEW_TASK);
							// The BROWSABLE category and the cleared component and selector make
							// the intent resolve only by its action, data and categories, not by a
							// class named inside the URL.
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							intent.setSelector(null);
							startActivity(intent);
						} catch (URISyntaxException e) {
							// A URL that cannot be parsed makes the click do nothing.
							return;
						}
					}
				});
				setImageView(img);
				return rootView1;
			}
		};
	}

	@Override
	public void onRefresh() {

		loadApps();

	}

	@Override
	public boolean requestNextPage() {
		// Returning false tells the paged list there are no more pages to fetch.
		return false;
	}

	@Override
	public void clearFooterView() {
		super.clearFooterView();
		// Turns off the header and footer dividers once the base class has cleared the footer.
		getCurrListView().setFooterDividersEnabled(false);
		getCurrListView().setHeaderDividersEnabled(false);
	}

	private void loadApps() {
		if (appListApi == null) {
			appListApi = new AppListRequest(hostActivity);
		}
		// The loading page is shown only on the first load, so a pull-to-refresh keeps the
		// existing rows on screen.
		if (!haveData()) {
			showContentLoadingPage();
		}
		appListApi.request(uiHandler, null);

	}

	private void displayApps(ArrayList<AppItemInfo> list) {
		// Removes any loading or empty overlay first; a null or empty list then shows the
		// no-content page instead of rows.
		hideOtherPage();
		onRefreshComplete();
		if (list != null && list.size() > 0) {
			setListData(list);
		} else {
			showNoContent();
		}

	}

}
