/*
 * Shows the product's content images as a single-page list, with each row sized in advance to the
 * screen width. The caller first calls layoutImages, which stores the list and fills show_width
 * and show_height on each image. onActivityCreated then passes that same list to the base list,
 * and getHolderView reads show_height by position to size each row. The returned total lets the
 * caller size the container the list is placed in.
 */
package com.syvenex.productInfo;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.ralririo.base.BaseItemData;
import com.ralririo.product.ProductInfoImage;
import com.fenvatix.ui.MyView.MyImageView;
import com.module.baselist.BaseListItemHolder;
import com.module.baselist.PagedListFragment;
import com.lanrilix.app.baseActivity.MonitoredActivity;

import java.util.ArrayList;

public class ProductContentImagesFragment extends PagedListFragment{
	public final String className="com.syvenex.productInfo.ProductContentImages";
	private ArrayList<ProductInfoImage>images;
	
	public ProductContentImagesFragment(){
		
	}
	public static ProductContentImagesFragment newInstance(){
		ProductContentImagesFragment frag = new ProductContentImagesFragment();
		return frag;
	}
	// Scales every image to the screen width and returns the summed height.
	public int layoutImages(ArrayList<ProductInfoImage>images,MonitoredActivity activity){
		// A null list returns 0 and leaves any earlier list in the field, so a caller treats 0 as
		// nothing to show.
		if(images==null){
			return 0;
		}else{
			this.images=images;
		}
		int screenw = activity.getWidth();
		int c=images.size();
		int total=0;
		for(int i=0;i<c;i++){
			ProductInfoImage img = images.get(i);
			img.show_width=screenw;
			int width = img.m_width;
			int height = img.m_height;
			// Integer math, multiplying before dividing to keep precision: a 750x1000 image on a
			// 1080-wide screen gives 1000*1080/750 = 1440.
			img.show_height=height*screenw/width;
			System.out.println("-------------------------------img.show_height:"+img.show_height);
			total+=img.show_height;
		}
		
		return total;
	}

	@Override
	public boolean requestNextPage() {
		// Returning false means no further page is requested, because the whole list comes from
		// layoutImages.
		return false;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Relies on layoutImages having run before the activity is created; otherwise the list is
		// still null here.
		setListData(images);
		stopRefreshListener();
	}

	@Override
	public BaseListItemHolder createNewHolder() {
		return new ImageHolder();
	}

	@Override
	public void onItemClick(View parent, View view, int position, long id) {
		
	}
	
	private class ImageHolder extends BaseListItemHolder{

		@Override
		public void setHolderWithDataAndEvent(BaseItemData data, int position,
				View convertView) {
			ProductInfoImage itemData = (ProductInfoImage)data;
			bindImage(itemData,position,convertView);
		}
		
		public void bindImage(ProductInfoImage data,int position,View convertView){
			
		}

		@Override
		public View getHolderView(ViewGroup parent, int position) {
			MyImageView view = new MyImageView(activity);
			// Each row takes the show_height computed by layoutImages, so the rows add up to the
			// total that method returned.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,images.get(position).show_height);
			view.setLayoutParams(params);
			setImageView(view);
			
			return view;
		}
		
	}

	@Override
	public void onRefresh() {
		
	}	
}
