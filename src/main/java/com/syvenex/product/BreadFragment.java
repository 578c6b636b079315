/*
 * Shows a pull-to-refresh, paged list of brand items fetched over the network, inside a layout
 * whose back button finishes the host activity. onRefresh resets the page to 1 and calls loadData,
 * and requestNextPage raises the page and calls loadData again. Every reply comes back through
 * responseHandler into showBreadList. The shared page number decides whether a reply replaces or
 * extends breadList. hasNextPage, taken from the last reply that had items, decides whether
 * another page is requested.
 */
package com.syvenex.product;

import android.graphics.drawable.ColorDrawable;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privino.cake.R;
import com.ralririo.base.BaseItemData;
import com.ralririo.brand.BrandItemData;
import com.ralririo.brand.BrandItemPage;
import com.syvenex.common.CommFragmentActivityOld;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.net.request.NetRequest;
import com.fenvatix.util.DensityUtils;
import com.module.baselist.BaseListItemHolder;
import com.module.baselist.PagedListFragment;

public class BreadFragment extends PagedListFragment implements View.OnClickListener
{

	public final String fragmentName = "com.syvenex.product.BreadFragment";
	
	private NetRequest dataLoader;
	private boolean hasNextPage;
	private View rootView;
	private BrandItemPage breadList;
	private NetRequest.RequestPage pageParams;
	private MyFragmentActivity host;
	private View backButton;
	
	public static BreadFragment newInstance(){
		
		BreadFragment  fragment = new BreadFragment();
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		host = (MyFragmentActivity) getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The fragment's own layout wraps the list. The list view built by the superclass is
		// nested into the container below, which is also passed as its parent so its layout params
		// fit that container.
		rootView = inflater
				.inflate(R.layout.fragment_bread_delivery_old, container, false);

		ViewGroup container1 = (ViewGroup) rootView
				.findViewById(R.id.ly_bread_delivery_container);
		
		View superLayout = super.onCreateView(inflater, container1, savedInstanceState);		
		container1.addView(superLayout);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		this.backButton = this.rootView.findViewById(R.id.ly_bread_delivery_back);
		this.backButton.setOnClickListener(this);
		
		// The first load runs as a page-1 refresh, so the loading page shows while nothing is
		// loaded yet.
		onRefresh();
		
		// The divider is one dp tall, converted to pixels for the current screen.
		int diverh = DensityUtils.dpToPxFromContext(1.0F, activity);
		getCurrListView().setDivider(new ColorDrawable(0xffeaeaea));
		getCurrListView().setDividerHeight(diverh);
	}
	
	@Override
	public void onClick(View v)
	{
		int vId = v.getId();
		
		switch(vId){
        // 返回事件，finish当前页面
        case R.id.ly_bread_delivery_back:
        	host.finish();
        default:
        	break;
        }
	}

	private void showBreadList(BrandItemPage list)
	{
		hideOtherPage();
		onRefreshComplete();
		// A null reply or a null item list shows the empty page and leaves hasNextPage and
		// breadList as they were.
		if (list == null || list.listData == null)
		{
			showNullContentPage(null, R.drawable.qd_bread);
		} else
		{
			this.hasNextPage = list.next_page;
			// Page 1 (a refresh) or having no earlier data replaces the whole list and drops the
			// footer. Any later page appends, e.g. 20 loaded rows plus 20 from page 2 gives 40.
			if (this.breadList == null || pageParams.page == 1)
			{
				breadList = null;
                breadList = list;
                clearFooterView();
			}else
			{
				this.breadList.listData.addAll(list.listData);
			}
			setListData(breadList.listData);
		}
	
	}

	@Override
	public void onItemClick(View parent, View view, int position, long id)
	{
		
		// Only BrandItemData rows open a brand page; any other item type is ignored.
		BaseItemData obj = this.mAdapter.getDataItem(position);
		if(obj instanceof BrandItemData){
			BrandItemData data = (BrandItemData)obj;
			CommFragmentActivityOld.startBrandInfo(activity, data.id, data.name);
		}
	}
	
	
	private void loadData(){
		if(dataLoader == null){
			dataLoader = new NetRequest(activity);		
		}
		
		// The full loading page is only shown before any data exists, so paging and refreshing
		// keep the current rows visible.
		if(!haveData()){
			showContentLoadingPage();
		}
		
		dataLoader.loadBreadList(responseHandler, null, this.pageParams);
	}
	
	
	@Override
	public void onRefresh(){
		
		// One page object is reused, so requestNextPage and showBreadList see the page number this
		// refresh resets.
		if(pageParams == null){
			pageParams = new NetRequest.RequestPage();
		}
		
		pageParams.page = 1;
		loadData();
	}

	@Override
	public boolean requestNextPage(){
		boolean need = false;
		
		// Nothing is requested before the first page has arrived; returning false tells the list
		// no load started.
		if(pageParams == null || !haveData()){
			return need;
		}
		
		// Example: after page 2 reported next_page false, reaching the end shows the no-more
		// footer and leaves the page at 2.
		if(!hasNextPage){
			showNoMoreFooter();
		}else{
			need = true;	
			pageParams.page++;		
			loadData();
		}
				
		return need;
	}
		
	private Handler responseHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Replies that arrive after the activity is destroyed are dropped before any view is
			// touched.
			if (activity.isDestroy())
				return;
			
			onRefreshComplete();
			BaseNetRequest.NetResponse response = (BaseNetRequest.NetResponse) msg.obj;			
			// 998 carries the data, 997 and 999 carry a message
			switch (msg.arg2)
			{
			case 997:
			case 999:
				showNullContentPage((String) response.data);
				break;
			case 998:				
				showBreadList((BrandItemPage) response.data);
				break;
			default:
				break;
			}
		};
	};
	
	private class BreadItemHolder extends BaseListItemHolder
	{

		private TextView nameView,shipRuleView;
		
		@Override
		public void setHolderWithDataAndEvent(BaseItemData item, int position,
				View view)
		{
			// Items bound here must be BrandItemData; the cast throws for any other type.
			bindItem((BrandItemData)item,position,view);
		}
		
		public void bindItem(BrandItemData data,int position, View convertView){
				
			this.nameView.setText(data.name);
			this.shipRuleView.setText(data.bread_description);
			
		}
		
		@Override
		public View getHolderView(ViewGroup rootView, int positon)
		{
			// The row view is inflated without attaching, and its text views are cached in this
			// holder for bindItem.
			View view = LayoutInflater.from(BreadFragment.this.activity).inflate(R.layout.bread_item, rootView,false);
			initViews(view);		
			return view;
		}

		private void initViews(View view)
		{
			ImageView icon = (ImageView)view.findViewById(R.id.bread_img);	
			setImageView(icon);
			this.nameView = (TextView)view.findViewById(R.id.bread_name);
			this.shipRuleView = (TextView)view.findViewById(R.id.ship_rule);
		}
		
	}

	@Override
	public BaseListItemHolder createNewHolder()
	{
		return new BreadItemHolder();
	}
}
