/*
 * Binds the products of an order group to list rows showing image, title, spec price, spec name,
 * gift text and quantity. The list comes from the constructor and is read by index, and a null
 * list is replaced by an empty one on the first getCount. Each row's views are found once and kept
 * in a ViewHolder tag, so recycled rows are only rebound.
 */
package com.ralririo.ui.order;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privino.cake.R;
import com.ralririo.cart.NewFormData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class OrderItemAdapter extends BaseAdapter implements OnClickListener,
		OnLongClickListener {
	private ArrayList<NewFormData.GroupsBean.ProductsBean> productList;
	private Context mContext;
	
	
	public OrderItemAdapter(ArrayList<NewFormData.GroupsBean.ProductsBean> productList, Context mContext){
		this.productList = productList;
		this.mContext = mContext;
	}
	@Override
	public int getCount() {
		// Swapping null for an empty list keeps getCount and the later getItem calls from
		// dereferencing null.
		if(productList == null){
			productList = new ArrayList<NewFormData.GroupsBean.ProductsBean>();
		}
		return productList.size();
	}
	@Override
	public NewFormData.GroupsBean.ProductsBean getItem(int position) {
		return productList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
		@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_order_new_item, null);
			holder.iv_item_order_product = (ImageView) convertView.findViewById(R.id.iv_item_order_product);
			holder.tv_item_order_pname = (TextView) convertView.findViewById(R.id.tv_item_order_pname);
			holder.tv_item_order_price = (TextView) convertView.findViewById(R.id.tv_item_order_price);
			holder.tv_item_order_spec = (TextView) convertView.findViewById(R.id.tv_item_order_spec);
			holder.tv_item_order_extras = (TextView) convertView.findViewById(R.id.tv_item_order_extras);
			holder.tv_choose_food_num = (TextView) convertView.findViewById(R.id.tv_choose_food_num);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		NewFormData.GroupsBean.ProductsBean productBean = getItem(position);
		
		
		ImageLoader.getInstance().displayImage(productBean.getImage_path(), holder.iv_item_order_product);
		holder.tv_item_order_pname.setText(productBean.getTitle());
		// The spec price is shown as returned, after a ￥ sign, with no rounding or formatting.
		holder.tv_item_order_price.setText("￥" + productBean.getSpec().getPrice());
		holder.tv_item_order_spec.setText(productBean.getSpec().getName());
		// The gift text is set even when empty, so a product without a gift leaves this view
		// blank, not hidden.
		holder.tv_item_order_extras.setText(productBean.getSpec().getGift());
		// The quantity gets an x prefix, so a quantity of 3 shows as x3.
		holder.tv_choose_food_num.setText("x" + productBean.getQuantity());
		
		return convertView;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onLongClick(View v) {
		// Returns false, which marks a long press as not handled.
		return false;
	}
	
	static class ViewHolder{
		ImageView iv_item_order_product;
		TextView tv_item_order_pname;
		TextView tv_item_order_price;
		TextView tv_item_order_spec;
		TextView tv_item_order_extras;
		TextView tv_choose_food_num;
	}

}
