/*
 * Shows a read-only list of order products, each with its image, name, spec, price, quantity, an
 * optional free gift and its attached add-on charges. newInstance passes the products as a
 * parcelable list, onCreate reads it back, and initUI hands it to ThisPLvAdapter. For every
 * product row that adapter builds a new ThisALvAdapter over the product's charges and sets it on a
 * nested list, so the charge rows are rebuilt whenever a product row is bound. The only action is
 * the title bar back button, which finishes the page.
 */
package com.ralririo.ui.order;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privino.cake.R;
import com.ralririo.data.OrderInfoProduct;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.common.CommonPageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * 页面：查看附件页面
 */
public class ChargesFragment extends BaseFragment implements OnClickListener
{

	private static final String TAG = ChargesFragment.class.getSimpleName();
	// 管理上下文
	private BaseActivity mActivity;
	// 多布局支持管理
	private CommonPageView mRootManager;
	private View mContentView;
	
	private ThisPLvAdapter mAdapter;
	private ListView mLvCharges;
	private ArrayList<OrderInfoProduct> mProducts;//产品订单列表信息
	
	public static ChargesFragment newInstance(ArrayList<OrderInfoProduct> data){
		ChargesFragment chargesFragment = new ChargesFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("products", data);
		chargesFragment.setArguments(bundle);
		return chargesFragment;
	}

	// 管理上下文
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both adapters take this activity to get their LayoutInflater, so initUI depends on it
		// having been set here.
		if (activity instanceof BaseActivity) {
			mActivity = (BaseActivity) activity;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is read in onCreate so it is ready before onCreateView builds the adapter.
		mProducts=getArguments().getParcelableArrayList("products");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		// 添加多布局支持
		mRootManager = CommonPageView.create(getActivity(), inflater, container);

		// 标题栏部分
		mRootManager.setContentLayout(R.layout.fragment_order_charges);// 设置内容区
		mRootManager.setTitle("查看附件");// 设置标题
		mRootManager.setBackClickListener(this);// 设置返回事件

		mContentView = mRootManager.getContentView();

		initUI();
		return mRootManager.getRootView();
	}

	/** 初始化界面 */
	private void initUI() {
		mLvCharges=(ListView) mContentView.findViewById(R.id.lv_order_charges);
		mAdapter=new ThisPLvAdapter(mActivity);
		mLvCharges.setAdapter(mAdapter);
		// The data is set after setAdapter, which is why notifyDataSetChanged follows, so the list
		// picks up the products.
		mAdapter.setData(mProducts);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.lay_title_bar_back: // 返回键
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDetach() {
		// Only the fragment's reference is cleared here; the adapters keep the activity they were
		// built with.
		mActivity = null;
		super.onDetach();
	}
	
	/**
	 * 商品适配器
	 */
	private class ThisPLvAdapter extends BaseAdapter {

		private ArrayList<OrderInfoProduct> products;//产品订单列表信息
		private BaseActivity mActivity;
		private LayoutInflater mInflater;
		/**
		 * Every product image in this adapter shares these options: one placeholder for loading,
		 * an empty URI and failure, memory and disk caching, and a 5-pixel corner radius.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defaultplace)		// 加载中图片
		.showImageForEmptyUri(R.drawable.defaultplace)	// 空连接时图片
		.showImageOnFail(R.drawable.defaultplace)		// 加载失败时图片
		.cacheInMemory()				// 内存缓存
		.cacheOnDisc()				// 文件缓存
		.displayer(new RoundedBitmapDisplayer(5))// 转成圆角矩形
		.build();
		
		public ThisPLvAdapter(BaseActivity activity) {
			super();
			mActivity = activity;
			mInflater = mActivity.getLayoutInflater();
		}
		
		private void setData(ArrayList<OrderInfoProduct> data) {
			this.products = data;
		}

		@Override
		public int getCount() {
			// A null list, for example before setData, yields no rows.
			return products != null ? products.size() : 0;
		}

		@Override
		public OrderInfoProduct getItem(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Views are looked up once per inflated row and kept in the holder tag, so recycled
			// rows skip findViewById.
			if(view == null){
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.item_accessory, null);
				
				holder.layFree=view.findViewById(R.id.lay_item_accessory_free_g);
				holder.layPay=view.findViewById(R.id.lay_item_accessory_pay_g);
				holder.ivProduct=(ImageView) view.findViewById(R.id.iv_item_accessory_pro);
				holder.tvPname=(TextView) view.findViewById(R.id.tv_item_accessory_pro_name);
				holder.tvPspec=(TextView) view.findViewById(R.id.tv_item_accessory_pro_spec);
				holder.tvPrice=(TextView) view.findViewById(R.id.tv_item_accessory_pro_price);
				holder.tvNum=(TextView) view.findViewById(R.id.tv_item_accessory_pro_num);
				holder.tvFree=(TextView) view.findViewById(R.id.tv_item_accessory_free_tips);
				holder.lvPay=(com.ralririo.view.ListView) view.findViewById(R.id.lv_item_accessory);
				
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			OrderInfoProduct product = getItem(position);

			holder.tvPname.setText(product.productName);
			holder.tvPspec.setText(product.specName);
			// The price goes through a string resource with product.price as its argument, so the
			// currency format comes from the resource.
			holder.tvPrice.setText(getString(R.string.ui_common_money_symbols, product.price));
			holder.tvNum.setText(" * " + product.quantity);
			ImageLoader.getInstance().displayImage(product.imagePath, holder.ivProduct, options);
			
			
			// 设置免费赠品
			if(TextUtils.isEmpty(product.gift)){
				// The gift section is hidden when the gift is null or empty.
				holder.layFree.setVisibility(View.GONE);
			}else{
				holder.layFree.setVisibility(View.VISIBLE);
				holder.tvFree.setText(product.gift);
			}
			// 设置附件
			if(product.charges != null && product.charges.size() > 0){
				// A new charge adapter is made on every bind, including for recycled rows, so the
				// nested list always shows the current product's charges.
				holder.layPay.setVisibility(View.VISIBLE);
				ThisALvAdapter adapter = new ThisALvAdapter(mActivity);
				holder.lvPay.setAdapter(adapter);
				adapter.setData(product.charges);
				adapter.notifyDataSetChanged();
			}else{
				// With no charges the section is hidden; the nested list keeps its earlier adapter
				// but is not visible.
				holder.layPay.setVisibility(View.GONE);
			}
			
			return view;
		}		
		
		class ViewHolder{
			View layFree;
			View layPay;
			ImageView ivProduct;
			TextView tvPname;
			TextView tvPspec;
			TextView tvPrice;
			TextView tvNum;
			TextView tvFree;
			com.ralririo.view.ListView lvPay;
		}
	}
	
	/**
	 * 附件适配器
	 */
	private class ThisALvAdapter extends BaseAdapter {

		/**
		 * Charges of one product, supplied through setData by the product adapter.
		 */
		private ArrayList<OrderInfoProduct.OrderInfoCharge> mCharges;//附件费用
		private BaseActivity mActivity;
		private LayoutInflater mInflater;
		
		public ThisALvAdapter(BaseActivity activity) {
			super();
			mActivity = activity;
			mInflater = mActivity.getLayoutInflater();
		}

		public void setData(ArrayList<OrderInfoProduct.OrderInfoCharge> data) {
			this.mCharges = data;
		}

		@Override
		public int getCount() {
			// A null list yields no rows.
			return mCharges != null ? mCharges.size() : 0;
		}

		@Override
		public OrderInfoProduct.OrderInfoCharge getItem(int position) {
			return mCharges.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if(view == null){
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.item_order_charge, null);
				holder.vLineTop = view.findViewById(R.id.v_item_charge_line_top);
				holder.tvTitle=(TextView) view.findViewById(R.id.tv_item_charge_title);
				holder.tvMsg=(TextView) view.findViewById(R.id.tv_item_charge_msg);
				
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			OrderInfoProduct.OrderInfoCharge charge = getItem(position);
			// The top line is hidden on the first row, so dividers appear only between charges.
			if(position == 0){
				holder.vLineTop.setVisibility(View.GONE);
			}else{
				holder.vLineTop.setVisibility(View.VISIBLE);
			}
			
			if(TextUtils.isEmpty(charge.summary)){
				// Without a summary the title is name*quantity, so a charge named Candle with
				// quantity 2 shows Candle*2, and the remark appears below it. With a summary only
				// the summary is shown and the message line is hidden.
				holder.tvTitle.setText(charge.chargeName + "*" + charge.quantity);
				holder.tvMsg.setText(charge.remark);
				holder.tvMsg.setVisibility(View.VISIBLE);
			}else{
				holder.tvTitle.setText(charge.summary);
				holder.tvMsg.setVisibility(View.GONE);
			}
			
			return view;
		}
		class ViewHolder{
			View vLineTop;
			TextView tvTitle;
			TextView tvMsg;
		}
	}
	
}
