/*
 * Lets the user choose quantities of add-on charges for one group of products in an order, then
 * returns the choice to the hosting activity. newInstance packs the group, its index and the
 * per-group arrays of earlier choices into the arguments. onCreate reads them and rebuilds the
 * per-charge counts in nums, which stays index-aligned with charges. onCreateView then builds the
 * product headers, the charge list and the total. Each plus or minus tap updates nums, redraws the
 * list and recomputes allPrice, and submit serialises the non-zero counts into dash-joined strings
 * returned with the total, the note and the group index.
 */
package com.ralririo.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privino.cake.R;
import com.syvenex.productInfo.ProductInfoActivity;
import com.ralririo.cart.NewFormData.GroupsBean;
import com.ralririo.cart.NewFormData.GroupsBean.ChargesBean;
import com.ralririo.cart.NewFormData.GroupsBean.ProductsBean;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.common.CommonPageView;
import com.ralririo.view.ListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class AccessoryNewFragment extends BaseFragment implements OnClickListener{
	private LinearLayout  ll_product_container;
	private TextView tv_extras_price;
	private ListView lv_access_list;
	private Button btn_accessories_sumbit;
	/**
	 * 附件列表
	 */
	private ArrayList<ChargesBean> charges ;
	private ArrayList<ProductsBean> products;
	private BaseActivity mActivity;
	private CommonPageView pageView;
	/**
	 * Sum of price times count over all charges; setAllPrice recomputes it and submit sends it
	 * back.
	 */
	private double allPrice;
	/**
	 * Each getView call overwrites this from that row's charge, so it holds the limit of the row
	 * bound last.
	 */
	private int limit;// 选择数量的限制
	private View mContentView;
	/**
	 * Rebuilt on submit as the dash-joined ids, and below it the matching counts, of the charges
	 * whose count is not zero.
	 */
	private String charge_ids="";
	private String cquantitys="";
	private String description="";
	/**
	 * Index of this group inside the caller's charge_ids and cquantitys arrays; it is returned on
	 * submit so the caller knows which group the result belongs to.
	 */
	private int position = -1;

	/**
	 * 每一个单独附件的数量
	 */
	List<Integer> nums = new ArrayList<Integer>();
	private EditText et_what_want_say;
	/**
	 * charge_ids and cquantitys hold one dash-joined entry per group, and onCreate reads back only
	 * the entry at position.
	 */
	public static AccessoryNewFragment newInstance(GroupsBean groupBean, int position, String[] charge_ids, String[] cquantitys, String description){
		AccessoryNewFragment fragment = new AccessoryNewFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("products", groupBean);
		bundle.putInt("position", position);
		bundle.putStringArray("charge_ids", charge_ids);
		bundle.putStringArray("cquantitys", cquantitys);
		bundle.putString("description", description);
		fragment.setArguments(bundle);
		return fragment;
	}
	// 管理上下文
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof BaseActivity) {
			mActivity = (BaseActivity) activity;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The group is read from the same argument twice; the casts require getCharges and
		// getProducts to return ArrayList instances, or a ClassCastException is thrown.
		charges = (ArrayList<ChargesBean>) ((GroupsBean)getArguments().getSerializable("products")).getCharges();
		position = getArguments().getInt("position");
		products = (ArrayList<ProductsBean>) ((GroupsBean)getArguments().getSerializable("products")).getProducts();
		String[] chargeIds=getArguments().getStringArray("charge_ids");
		String[] quantities=getArguments().getStringArray("cquantitys");
		description = getArguments().getString("description");
		// Every charge starts at zero, so nums has one slot per charge before any saved count is
		// applied.
		for ( int i = 0; i < charges.size(); i++) {
			nums.add(0);
		}
		// 恢复之前选择的附件数量
		if(!TextUtils.isEmpty(chargeIds[position])&&!TextUtils.isEmpty(quantities[position])){
			// Example: entry "5-9" with counts "2-1" sets the count of the charge with id 5 to 2
			// and of id 9 to 1. Ids that match no charge are ignored, and counts is read at the
			// same index j as ids.
			String[] ids=chargeIds[position].split("-");
			String[] counts=quantities[position].split("-");
			for (int j = 0; j < ids.length; j++) {
				for ( int i = 0; i < charges.size(); i++) {
				if(ids[j].equals(charges.get(i).getId())){
					nums.set(i,Integer.parseInt(counts[j]));
				}
				}
	}
		}
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup attachView,
			@Nullable Bundle savedInstanceState) {
		// 添加多布局支持
		pageView = CommonPageView.create(getActivity(), inflater, attachView);

		// 标题栏部分
		pageView.setContentLayout(R.layout.activity_accessories);// 设置内容区
		pageView.setTitleRes(R.string.ui_order_accessory_title);// 设置标题
		pageView.setBackClickListener(this);// 设置返回事件
		mContentView = pageView.getContentView();

		inflateView();
		addListener();
		return pageView.getRootView();
	}
	
	private void inflateView() {
		ll_product_container = (LinearLayout) mContentView.findViewById(R.id.ll_product_container);
		tv_extras_price = (TextView) mContentView.findViewById(R.id.tv_extras_price);
		btn_accessories_sumbit = (Button) mContentView.findViewById(R.id.btn_accessories_sumbit);
		// Adds one header row per product and stores the product as the view tag, so the click
		// listener can read it back from the view.
		for(int i = 0; i < products.size(); i++){
			final View child = View.inflate(mActivity, R.layout.item_product_access_head, null);
			child.setTag(products.get(i));
			ImageView child_pic = (ImageView) child.findViewById(R.id.iv_product_pic);
			TextView child_name = (TextView) child.findViewById(R.id.tv_product_name);
			TextView child_gift = (TextView) child.findViewById(R.id.tv_free_gift);
			ImageLoader.getInstance().displayImage(products.get(i).getImage_path(), child_pic);
			child_name.setText(products.get(i).getTitle());
			if (TextUtils.isEmpty(products.get(i).getSpec().getGift())) {
				child_gift.setVisibility(View.GONE);
			} else {
				child_gift.setVisibility(View.VISIBLE);
				child_gift.setText(products.get(i).getSpec().getGift());
			}
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ProductsBean item = (ProductsBean) v.getTag();
					// Opens the product details with the product's id and title plus a fixed
					// category label.
					ProductInfoActivity.launch(getActivity(),item.getId(),item.getTitle(),"甜品");
				}
			});
			ll_product_container.addView(child);
		}
		lv_access_list = (ListView) mContentView.findViewById(R.id.lv_access_list);
		et_what_want_say = (EditText) mContentView.findViewById(R.id.et_what_want_say);
		// Restores the note passed in, so reopening the page keeps what was typed before.
		if(!TextUtils.isEmpty(description)){
			et_what_want_say.setText(description);
		}
		// The total is computed before the adapter is set, so it already includes the counts
		// restored in onCreate.
		setAllPrice();
		lv_access_list.setAdapter(new MyAdapter());
	}

	private void addListener() {
		btn_accessories_sumbit.setOnClickListener(this);
	}


	/**
	 * Rows mirror charges by index, and each row's count is read from and written to the same
	 * index of nums.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null charge list is replaced by an empty one, so the list shows no rows.
			if (charges == null) {
				charges = new ArrayList<ChargesBean>();
			}
			return charges.size();
		}

		@Override
		public ChargesBean getItem(int position) {
			return charges.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mActivity, R.layout.item_product_access,null);
				holder.tv_access_name = (TextView) convertView.findViewById(R.id.tv_access_name);
				holder.tv_access_price = (TextView) convertView.findViewById(R.id.tv_access_price);
				holder.btn_item_tableware_minus = (Button) convertView.findViewById(R.id.btn_item_tableware_minus);
				holder.tv_item_tableware_quantity = (TextView) convertView.findViewById(R.id.tv_item_tableware_quantity);
				holder.btn_item_tableware_plus = (Button) convertView.findViewById(R.id.btn_item_tableware_plus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ChargesBean chargeBean = getItem(position);
			int currentNum = nums.get(position);
			holder.tv_access_name.setText(chargeBean.getName());
			holder.tv_access_price.setText("￥" + chargeBean.getPrice() + (TextUtils.isEmpty(chargeBean.getUnity()) ? "" : " / " +chargeBean.getUnity()));
			holder.tv_item_tableware_quantity.setText("" + nums.get(position));
			// Each button carries the count as it was at bind time; a tap reads that tag rather
			// than nums, then writes the count plus or minus one back.
			holder.btn_item_tableware_minus.setTag(R.id.item_tag_a, currentNum);
			holder.btn_item_tableware_plus.setTag(R.id.item_tag_a, currentNum);
			// A limit that does not parse as an integer, including null, throws and is caught
			// here, which leaves the count unbounded.
			try {
				limit = Integer.parseInt(chargeBean.getLimit());
			} catch (Exception e) {
				limit = Integer.MAX_VALUE;
			}
			// Example with limit 3: a count of 0 turns minus off and plus on, a count of 3 turns
			// plus off and minus on, and 1 or 2 enables both. A limit of 0 disables both buttons
			// at a count of 0.
			if (currentNum == 0) {
				holder.btn_item_tableware_minus.setEnabled(false);
				holder.btn_item_tableware_plus.setEnabled(currentNum < limit);
			} else if (currentNum >= limit) {
				holder.btn_item_tableware_plus.setEnabled(false);
				holder.btn_item_tableware_minus.setEnabled(true);
			} else {
				holder.btn_item_tableware_minus.setEnabled(true);
				holder.btn_item_tableware_plus.setEnabled(true);
			}
			holder.btn_item_tableware_minus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int c = (Integer) v.getTag(R.id.item_tag_a);
					c = c - 1;
					nums.set(position, c);
					// notifyDataSetChanged rebinds every row, so the tags and enabled states pick
					// up the new count, and setAllPrice refreshes the total.
					notifyDataSetChanged();
					setAllPrice();
				}
			});
			holder.btn_item_tableware_plus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int c = (Integer) v.getTag(R.id.item_tag_a);
					c = c + 1;
					nums.set(position, c);
					notifyDataSetChanged();
					setAllPrice();
				}
			});
			return convertView;
		}
	}
	/**
	 * 计算总价格
	 */
	private void setAllPrice() {
		// Each price is parsed as a double and multiplied by its count, so the fraction is kept,
		// e.g. 0 + 12.5 * 1 stores 12.5. Every price must parse, or this throws.
		allPrice = 0;
		for (int i = 0; i < charges.size(); i++) {
		allPrice += Double.parseDouble(charges.get(i).getPrice())* nums.get(i);
		}
		// The double is turned into a BigDecimal and rounded half-up to two places, so 12.5 shows
		// as ￥12.50.
		tv_extras_price.setText("￥" + new BigDecimal(allPrice).setScale(2, RoundingMode.HALF_UP));
	}

	static class ViewHolder {
		TextView tv_access_name;
		TextView tv_access_price;
		Button btn_item_tableware_minus;
		TextView tv_item_tableware_quantity;
		Button btn_item_tableware_plus;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_accessories_sumbit:
			// Both strings are reset first, so repeated submits do not append to an earlier
			// result.
			charge_ids="";
			cquantitys="";
			String des = et_what_want_say.getText().toString();
			et_what_want_say.clearFocus();
			et_what_want_say.setFocusable(false);
			// Example: ids a, b and c with counts 1, 0 and 2 build "a-c-" and "1-2-", then the
			// trailing dash is cut to give "a-c" and "1-2". With no counts both stay empty. This
			// is the same format onCreate splits.
			for (int i = 0; i < nums.size(); i++) {
				int num = nums.get(i);
				if(0!=num){
					charge_ids += charges.get(i).getId()+"-";
					cquantitys += num+"-";
				}
			}
			if(!TextUtils.isEmpty(charge_ids)&&!TextUtils.isEmpty(cquantitys)){
				charge_ids = charge_ids.substring(0, charge_ids.length()-1);
				cquantitys = cquantitys.substring(0, cquantitys.length()-1);
			}
			// The result is written as extras onto the activity's own intent, which is then passed
			// to setResult before finish.
			Intent intent = getActivity().getIntent();
			intent.putExtra("allPrice", allPrice);
			intent.putExtra("charge_ids", charge_ids);
			intent.putExtra("cquantitys", cquantitys);
			intent.putExtra("position", position);
			intent.putExtra("description", des);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;

		// The title bar back button only finishes; no result is set here.
		case R.id.lay_title_bar_back: // 返回
			finish();
			break;
		}
		
	}
}
