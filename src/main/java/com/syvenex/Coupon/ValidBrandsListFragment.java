/*
 * Shows a grid of brands with valid coupons as square images and opens a brand's coupon page when
 * one is tapped. onActivityCreated sets 10 dp spacing and padding, derives the cell width from
 * them, then calls onRefresh. onRefresh asks CouponRequest for the brands and hands the reply to
 * the handler, which turns it into grid data or an error message. Each cell is an image view sized
 * by itemWidth and registered through setImageView.
 */
package com.syvenex.Coupon;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.privino.cake.R;
import com.ralririo.base.BaseItemData;
import com.ralririo.coupon.ValidBrandItemData;
import com.ralririo.coupon.ValidBrandItemList;
import com.fenvatix.util.DensityUtils;
import com.syvenex.common.CommFragmentActivityOld;
import com.fenvatix.net.request.BaseNetRequest.NetResponse;
import com.fenvatix.net.request.CouponRequest;
import com.fenvatix.ui.MyView.MyImageView;
import com.module.baselist.BaseListItemHolder;
import com.module.baselist.LoadingGridFragment;

public class ValidBrandsListFragment extends LoadingGridFragment{

	public final String className = "com.syvenex.Coupon.ValidBrandsListFragment";
	private CouponRequest requester;
	/**
	 * Side length of each square cell in pixels. It is set in onActivityCreated before the first
	 * request, so the holders built for the reply get the final size.
	 */
	private int itemWidth;
	
	public static ValidBrandsListFragment initGridView(){
		ValidBrandsListFragment fragment = new ValidBrandsListFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requester = new CouponRequest(activity);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		int padint = DensityUtils.dpToPxFromContext(10.0F, activity);
		getGridView().setHorizontalSpacing(padint);
		getGridView().setVerticalSpacing(padint);
		// Four columns need five gaps: left padding, three spacings and right padding. For
		// example, a width of 1080 px with 30 px padding gives (1080 - 150) / 4 = 232 px.
		itemWidth = (activity.getWidth()-5*padint)/4;
		setGridBackground(R.color.fh_f7f0e8_color);
		getGridView().setPadding(padint, padint, padint, 0);
		onRefresh();
	}
	
	private void showBrandList(ValidBrandItemList list){
		hideStatusViews();
		onRefreshComplete();
		if (list == null) {
			showNoContent();
		} else {
			setListData(list.listData);
		}
	}
	
	@Override
	public void onItemClick(View parent, View view, int position, long id) {
		// The tapped brand's id and name open that brand's coupon page; items of any other type
		// are ignored.
		BaseItemData obj = mAdapter.getDataItem(position);
		if(obj instanceof ValidBrandItemData){
			ValidBrandItemData data = (ValidBrandItemData)obj;
			CommFragmentActivityOld.startCouponBrand(activity,data.id,data.name);
		}
	}
	
	@Override
	public void onRefresh() {
		// The loading view appears only while the grid is still empty, so a refresh keeps the
		// brands already shown.
		if(!haveData())
			showLoading();
		requester.requestValidBrands(handler, null);
	}
	
	/**
	 * Case 997 shows the server's message and 998 carries the ValidBrandItemList. Case 999 picks
	 * one of two network messages depending on whether the response code is "0".
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			onRefreshComplete();
			NetResponse response = (NetResponse) msg.obj;
			switch (msg.arg2) {
			case 997:
				showError((String)response.data);
				break;
			case 998:
				showBrandList((ValidBrandItemList)response.data);
				break;
			case 999:
				if("0".equals(response.code)){
					//返回码为0代表无网络
					showError("当前网络无法连接\n请点击屏幕重新加载");
				}else{
					showError("网络不给力，加载失败\n请点击屏幕重新加载");
				}
				break;
			}
		}
	};

	private class BrandViewHolder extends BaseListItemHolder {

		private MyImageView brandImageView;
		@Override
		public void setHolderWithDataAndEvent(BaseItemData item, int position,
				View view) {
			bindData((ValidBrandItemData)item, position, view);
		}

		public void bindData(ValidBrandItemData data, int position, View convertView) {

		}

		@Override
		public View getHolderView(final ViewGroup rootView, final int positon) {
			LayoutInflater mInflater =  LayoutInflater.from(rootView.getContext());
			brandImageView = new MyImageView(activity) ;
			brandImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// AbsListView.LayoutParams is used because this view is placed directly into the grid
			// as a cell.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemWidth);
			brandImageView.setLayoutParams(params);
			setImageView(brandImageView);
			return brandImageView ;
		}
	}

	@Override
	public BaseListItemHolder createNewHolder() {
		return new BrandViewHolder();
	}
}
