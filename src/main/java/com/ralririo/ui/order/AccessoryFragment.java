/*
 * Lets the user pick paid add-ons and write notes for each product of an order, then returns the
 * edited product list to the host. The outer list adapter draws one row per product and places a
 * nested list adapter inside each row for that product's accessories. Both adapters and the
 * fragment share the same OrderProduct objects, so a tap or typed message changes the model in
 * place. Each change goes through the fragment's private setData, which stores the value, redraws
 * only the affected visible accessory row and recomputes the footer total with showAmount. The
 * confirm click puts the whole list on the host activity's intent, passes it to setResult with
 * RESULT_OK and finishes.
 */
package com.ralririo.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privino.cake.R;
import com.ralririo.data.Accessory;
import com.ralririo.data.OrderProduct;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.common.CommonPageView;
import com.nostra13.universalimageloader.core.b.b_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Needs a BaseActivity host: onAttach stores mActivity only for one, and both adapters read their
 * layout inflater through it when onCreateView creates them.
 */
public class AccessoryFragment extends BaseFragment implements OnClickListener {
	private static final String	TAG			= AccessoryFragment.class
													.getSimpleName();

	private CommonPageView		mRootmManager;
	private BaseActivity		mActivity;
	private LayoutInflater		mInflater;
	private View				mContentView;

	private View				mFooterView;

	private ThisPLvAdapter		mAdapter;
	private ListView			lvAccessory;
	private TextView			tvAmount;
	/**
	 * The list from the arguments; the adapters and setData read and change these same objects,
	 * and the confirm click returns them.
	 */
	private ArrayList<OrderProduct>	products;

	private View				vClickConfirm;

	/**
	 * Use this to create the fragment, since onCreate reads the list back from the "products"
	 * argument set here.
	 */
	public static AccessoryFragment newInstance(
			ArrayList<OrderProduct> data) {
		AccessoryFragment f = new AccessoryFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("products", data);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof BaseActivity) {
			mActivity = (BaseActivity) activity;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		products = (ArrayList<OrderProduct>) getArguments()
				.getSerializable("products");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {

		mRootmManager = CommonPageView.create(getActivity(), inflater,
				container);
		mRootmManager.setContentLayout(R.layout.fragment_accessory);
		mRootmManager.setTitleRes(R.string.ui_order_accessory_title);
		mRootmManager.setBackClickListener(this);

		mContentView = mRootmManager.getContentView();

		mInflater = LayoutInflater.from(getActivity());
		mFooterView = mInflater.inflate(R.layout.layout_accessory_lv_footer,
				null);

		lvAccessory = (ListView) mContentView.findViewById(R.id.lv_accessory);
		vClickConfirm = mFooterView.findViewById(R.id.lay_accessory_foot_confirm);
		tvAmount = (TextView) mFooterView.findViewById(R.id.tv_accessory_foot_amount);

		mAdapter = new ThisPLvAdapter(this);
		// The footer holds the total and the confirm control. It is added only if at least one
		// product has a non-empty accessory list, and it is added before setAdapter, which older
		// ListView versions require. showAmount still fills tvAmount when the footer is never
		// added.
		for (int i = 0; i < products.size(); i++) {
			if (products.get(i).spec.accessories != null && products.get(i).spec.accessories.size() > 0) {
				lvAccessory.addFooterView(mFooterView);
				break;
			}
		}
		lvAccessory.setAdapter(mAdapter);
		
		vClickConfirm.setOnClickListener(this);

		mAdapter.setData(products);
		showAmount();

		return mRootmManager.getRootView();
	}

	/**
	 * 更新配件数量（type 1）或留言（type 2），并刷新对应的行
	 * 
	 * @param sId
	 * @param aId
	 * @param type
	 * @param args
	 */
	private void setData(String sId, String aId, int type, String args) {
		// Finds the product whose spec id is sId and, inside it, the accessory whose id is aId;
		// pIndex and aIndex end as their positions, or -1 if not found.
		int pIndex = -1;
		int aIndex = -1;
		outer:
		for (int i = 0; i < products.size(); i++) {
			if (products.get(i).spec != null && products.get(i).spec.id.equals(sId)) {
				pIndex = i;
				if (products.get(i).spec.accessories != null) {
					for (int j = 0; j < products.get(i).spec.accessories.size(); j++) {
						if (products.get(i).spec.accessories.get(j).id.equals(aId)) {
							aIndex = j;
							if(type == 1) {
								// For type 1, args must be a decimal integer or Integer.valueOf
								// throws; the only type-1 caller passes num + "".
								products.get(i).spec.accessories.get(j).num = Integer.valueOf(args);
							} else if(type == 2) {
								products.get(i).spec.accessories.get(j).msg = args;
							}
							break outer;
						}
					}
				}

				// Reached only when the spec matched but had no accessory with aId. Clearing
				// pIndex lets the scan go on to later products with the same spec id and, if none
				// matches, skips the row refresh.
				pIndex = -1;
			}
		}
		if (pIndex != -1) {
			// ListView children exist only for visible rows, so the adapter position is shifted by
			// the first visible one: product 5 with row 3 first on screen is child 2. An
			// off-screen row gives null and is drawn from the updated model when getView next
			// binds it.
			View pItem = lvAccessory.getChildAt(pIndex
					- lvAccessory.getFirstVisiblePosition());
			if (pItem != null) {
				ThisPLvAdapter.ViewHolder pHolder = (ThisPLvAdapter.ViewHolder) pItem.getTag();
				if(aIndex != -1) {
					// The same shift applies inside the product row's nested accessory list,
					// reached through the holder in the row's tag.
					View aItem = pHolder.lvPay.getChildAt(aIndex - pHolder.lvPay.getFirstVisiblePosition());
					if (aItem != null) {
						ThisALvAdapter.ViewHolder holder = (ThisALvAdapter.ViewHolder) aItem.getTag();
						Accessory accessory = products.get(pIndex).spec.accessories.get(aIndex);
						// Mirrors the enable and select rules in ThisALvAdapter.getView, so the
						// row updates without a rebind; a change to those rules belongs in both
						// places.
						holder.tvQuantity.setText(accessory.num + "");
						if(accessory.num > 0) {
							holder.btnMinus.setEnabled(true);
							holder.ibSelect.setSelected(true);
						} else {
							holder.btnMinus.setEnabled(false);
							holder.ibSelect.setSelected(false);
						}
						if(accessory.num < accessory.limit) {
							holder.btnPlus.setEnabled(true);
						} else {
							holder.btnPlus.setEnabled(false);
						}
					}
				}
			}
		}
		// Also runs for type 2 messages, where the total does not change.
		showAmount();
	}

	private void showAmount() {
		// Starts at scale 2, and BigDecimal.add keeps the larger scale, so the text shows at least
		// two decimals: one accessory at 12.5 with num 2 gives 25.0, and 0.00 plus 25.0 prints
		// 25.00.
		BigDecimal amount = new BigDecimal(0).setScale(2);
		if(products != null){
			for (int i = 0; i < products.size(); i++) {
				ArrayList<Accessory> list = products.get(i).spec.accessories;
				if(list != null){
					for (int j = 0; j < list.size(); j++) {
						Accessory accessory = list.get(j);
						// Only a positive count adds to the total; zero or a negative count adds
						// nothing.
						if(accessory.num > 0) {
							BigDecimal price = new BigDecimal(accessory.price);
							BigDecimal num = new BigDecimal(accessory.num);
							amount = amount.add(price.multiply(num));
						}
					}
				}
			}
		}
		tvAmount.setText(getString(R.string.ui_common_money_symbols, amount.toString()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_title_bar_back:
			finish();
			break;
		case R.id.lay_accessory_foot_confirm:
			// The edited products go on the host activity's own intent under "data", which goes to
			// setResult with RESULT_OK before the fragment finishes.
			Intent intent = getActivity().getIntent();
			intent.putExtra("data", products);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	/**
	 * Outer adapter: one row per product with title, spec name, price, quantity, image and gift
	 * note, plus a nested accessory list when the spec has accessories.
	 */
	private class ThisPLvAdapter extends BaseAdapter {
		private ArrayList<OrderProduct> data;
		private LayoutInflater			mInflater;
		private DisplayImageOptions			options	=
				new DisplayImageOptions.Builder()
				.a(R.drawable.defaultplace)
				.b(R.drawable.defaultplace)
				.c(R.drawable.defaultplace)
				.a().b()
				.a(new b_2(5))
				.build();
		
		private AccessoryFragment mFragment;
		private BaseActivity mActivity;

		/**
		 * Reads the fragment's mActivity, so it can only be built after onAttach has stored a
		 * BaseActivity.
		 */
		public ThisPLvAdapter(AccessoryFragment fragment) {
			mFragment = fragment;
			mActivity = mFragment.mActivity;
			mInflater = mActivity.getLayoutInflater();
		}

		public void setData(ArrayList<OrderProduct> data) {
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are looked up once per inflated row and kept in the tag; setData's partial
			// refresh reads the same tag to reach the nested list.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_accessory, null);
				holder.layFree = convertView.findViewById(R.id.lay_item_accessory_free_g);
				holder.layPay = convertView.findViewById(R.id.lay_item_accessory_pay_g);
				holder.ivProduct = (ImageView) convertView
						.findViewById(R.id.iv_item_accessory_pro);
				holder.tvPname = (TextView) convertView
						.findViewById(R.id.tv_item_accessory_pro_name);
				holder.tvPspec = (TextView) convertView
						.findViewById(R.id.tv_item_accessory_pro_spec);
				holder.tvPrice = (TextView) convertView
						.findViewById(R.id.tv_item_accessory_pro_price);
				holder.tvNum = (TextView) convertView
						.findViewById(R.id.tv_item_accessory_pro_num);
				holder.tvFree = (TextView) convertView
						.findViewById(R.id.tv_item_accessory_free_tips);
				holder.lvPay = (com.ralririo.view.ListView) convertView
						.findViewById(R.id.lv_item_accessory);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			OrderProduct product = getItem(position);
			holder.tvPname.setText(product.title);
			holder.tvPspec.setText(product.spec.name);
			holder.tvPrice.setText(getString(
					R.string.ui_common_money_symbols, product.spec.price));
			holder.tvNum.setText(" * " + product.quantity);
			ImageLoader.getInstance().displayImage(product.imgUrl, holder.ivProduct, options);
			
			// Both branches set visibility on every bind, because a recycled row keeps whatever
			// the previous product showed.
			if(TextUtils.isEmpty(product.spec.gift)) {
				holder.layFree.setVisibility(View.GONE);
			} else {
				holder.layFree.setVisibility(View.VISIBLE);
				holder.tvFree.setText(product.spec.gift);
			}

			if (product.spec.accessories != null
					&& product.spec.accessories.size() > 0) {
				holder.layPay.setVisibility(View.VISIBLE);
				ThisALvAdapter adapter;
				// A recycled row keeps its nested adapter, which is reused, reattached and pointed
				// at this product's spec, so one instance may serve different products over time.
				if(holder.lvPay.getAdapter() == null) {
					adapter = new ThisALvAdapter(mFragment);
				} else {
					adapter = (ThisALvAdapter) holder.lvPay.getAdapter();
				}
				holder.lvPay.setAdapter(adapter);
				adapter.setData(product.spec);
			} else {
				holder.layPay.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public OrderProduct getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			// Null-safe because setAdapter runs before setData in onCreateView; getItem has no
			// such check and relies on this count.
			return data != null ? data.size() : 0;
		}

		class ViewHolder {
			View layFree;
			View layPay;
			ImageView	ivProduct;

			TextView	tvPname;
			TextView	tvPspec;
			TextView	tvPrice;
			TextView	tvNum;
			TextView	tvFree;
			
			com.ralririo.view.ListView lvPay;
		}
	}
	
	/**
	 * Inner adapter for one spec's accessories; it handles its own minus, plus and select taps and
	 * sends message text through the fragment's setData.
	 */
	private class ThisALvAdapter extends BaseAdapter implements OnClickListener {
		private OrderProduct.OrderProductSpec spec;
		private LayoutInflater			mInflater;
		/**
		 * Position of the row whose message field has focus, or -1; a row's text watcher stores
		 * text only while this equals its own position.
		 */
		private int mCurrEditPos = -1;
		private AccessoryFragment mFragment;
		private BaseActivity mActivity;

		ThisALvAdapter(AccessoryFragment fragment) {
			mFragment = fragment;
			mActivity = mFragment.mActivity;
			mInflater = mActivity.getLayoutInflater();
		}

		public void setData(OrderProduct.OrderProductSpec spec) {
			this.spec = spec;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_accessory_sub, null);
				holder.vLineTop = convertView.findViewById(R.id.v_item_accessory_line_top);
				holder.vLayNums = convertView.findViewById(R.id.lay_item_accessory_o_mp_g);
				holder.vLaySelect = convertView.findViewById(R.id.lay_item_accessory_o_sel_g);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_accessory_name);
				holder.tvUnity = (TextView) convertView.findViewById(R.id.tv_item_accessory_unity);
				holder.tvQuantity = (TextView) convertView.findViewById(R.id.tv_item_accessory_quantity);
				holder.btnMinus = (Button) convertView.findViewById(R.id.btn_item_accessory_minus);
				holder.btnPlus = (Button) convertView.findViewById(R.id.btn_item_accessory_plus);
				holder.ibSelect = (ImageButton) convertView.findViewById(R.id.ib_item_accessory_select);
				holder.etMsg = (android.widget.EditText) convertView.findViewById(R.id.et_item_accessory_msg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Accessory accessory = getItem(position);
			
			if(position == 0) {
				holder.vLineTop.setVisibility(View.GONE);
			} else {
				holder.vLineTop.setVisibility(View.VISIBLE);
			}

			holder.tvName.setText(accessory.name);
			holder.tvUnity.setText(getString(R.string.ui_order_accessory_unity, accessory.price, accessory.unity));
			holder.tvQuantity.setText(accessory.num + "");
			
			// Reset to the single-line, 30-character default on every bind, because the type
			// branches below change input type, filters and hint, and the view may be recycled
			// from a row of another type.
			holder.etMsg.setInputType(InputType.TYPE_CLASS_TEXT);
			holder.etMsg.setHint("请在这里写下留言（30字以内）");
			holder.etMsg.setFilters(new InputFilter[]{new LengthFilter(30)});
			holder.etMsg.setSingleLine(true);
			// Type 0 shows only the quantity controls. Type 1 adds a message field limited to 10
			// characters. Type 2 sets an 8-character limit and falls through into 3. Type 3 swaps
			// the quantity controls for a select toggle with a multi-line message field. Other
			// types change no visibility, so the recycled row keeps its previous layout.
			switch (accessory.type) {
			case 0:
				holder.vLayNums.setVisibility(View.VISIBLE);
				holder.vLaySelect.setVisibility(View.GONE);
				holder.etMsg.setVisibility(View.GONE);
				break;
			case 1:
				holder.vLayNums.setVisibility(View.VISIBLE);
				holder.vLaySelect.setVisibility(View.GONE);
				holder.etMsg.setVisibility(View.VISIBLE);
				holder.etMsg.setHint("请填写您需要的数字");
				holder.etMsg.setFilters(new InputFilter[]{new LengthFilter(10)});
				break;
			case 2:
				holder.etMsg.setHint("请在这里写下留言（8字以内）");
				holder.etMsg.setFilters(new InputFilter[]{new LengthFilter(8)});
			case 3:
				// INVISIBLE, unlike GONE, keeps the space of the quantity controls in the layout.
				holder.vLayNums.setVisibility(View.INVISIBLE);
				holder.vLaySelect.setVisibility(View.VISIBLE);
				holder.etMsg.setVisibility(View.VISIBLE);
				holder.etMsg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				holder.etMsg.setSingleLine(false);
				break;
			default:
				break;
			}
			// A null or blank message clears the field's text.
			if(!TextUtils.isEmpty(accessory.msg) && !TextUtils.isEmpty(accessory.msg.trim())) {
				holder.etMsg.setText(accessory.msg);
			} else {
				holder.etMsg.setText("");
			}
			
			holder.btnMinus.setOnClickListener(this);
			holder.btnPlus.setOnClickListener(this);
			holder.ibSelect.setOnClickListener(this);
			
			final TextWatcher watcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Stores the text as this accessory's message, via setData type 2, only while
					// this row's field is the focused one.
					if(mCurrEditPos != -1 && mCurrEditPos == position) {
						mFragment.setData(spec.id, getItem(position).id, 2, s.toString());
					}
				}
			};
			
			holder.etMsg.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The watcher is attached only while the field has focus and removed when
					// focus leaves. The position comes from the tag set below, which is in place
					// before any focus event.
					if(hasFocus) {
						mCurrEditPos = (Integer) v.getTag();
						((android.widget.EditText)v).addTextChangedListener(watcher);
					} else {
						((android.widget.EditText)v).removeTextChangedListener(watcher);
						mCurrEditPos = -1;
					}
				}
			});
			// Tags carry the row position to the shared onClick and the focus listener; they are
			// reset on every bind because views are recycled.
			holder.btnMinus.setTag(position);
			holder.btnPlus.setTag(position);
			holder.ibSelect.setTag(position);
			holder.etMsg.setTag(position);
			
			// Minus is disabled at zero and plus at the limit, which keeps num within 0 to limit
			// through these buttons.
			if(accessory.num > 0) {
				holder.btnMinus.setEnabled(true);
				holder.ibSelect.setSelected(true);
			} else {
				holder.btnMinus.setEnabled(false);
				holder.ibSelect.setSelected(false);
			}
			if(accessory.num < accessory.limit) {
				holder.btnPlus.setEnabled(true);
			} else {
				holder.btnPlus.setEnabled(false);
			}
			
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The position comes from the view tag set in getView.
			int pos = (Integer) v.getTag();
			switch (v.getId()) {
			case R.id.btn_item_accessory_minus:
				spec.accessories.get(pos).num --;
				break;
			case R.id.btn_item_accessory_plus:
				spec.accessories.get(pos).num ++;
				break;
			case R.id.ib_item_accessory_select:
				// Select toggles between none and one: num 3 becomes 0, num 0 becomes 1.
				spec.accessories.get(pos).num = spec.accessories.get(pos).num > 0 ? 0 : 1;
				break;
			default:
				break;
			}
			// The model already holds the new count. Passing it as text through setData type 1
			// stores the same value again, refreshes this row's buttons and recomputes the total.
			mFragment.setData(spec.id, getItem(pos).id, 1, spec.accessories.get(pos).num + "");
		}
		
		@Override
		public Accessory getItem(int position) {
			// No null check; callers only pass positions below getCount, which is zero when spec
			// or its list is null.
			return spec.accessories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return (spec != null && spec.accessories != null) ? spec.accessories.size() : 0;
		}
		
		class ViewHolder {
			View vLayNums, vLaySelect, vLineTop;
			TextView tvName, tvUnity, tvQuantity;
			Button btnMinus, btnPlus;
			ImageButton ibSelect;
			android.widget.EditText etMsg;
		}
	}
}
