/*
 * Lists the user's delivery addresses fetched from the "addr.lst" API. When opened with a
 * non-negative result code, it also lets the user pick one that can ship and hands that address's
 * fields back to the host activity. Each onResume calls loadAddresses, which shows the loading
 * panel and sends a request. The reply goes to onAddressesLoaded, which rewrites and parses the
 * JSON and refills the addresses list that the inner adapter reads directly; failures switch to
 * the reload panel instead. Selection is tracked by selectedAddressId and the static
 * selectedPosition, which the item-click handler, deselectItem and getView read and update
 * together.
 */
package com.syvenex.address;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.ralririo.addr.AddrsItemData;
import com.ralririo.addr.AddrsListData;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.ui.login.LoginActivity;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonParser;
import com.syvenex.common.CommFragmentActivityOld;
import com.fenvatix.app.baseFragment.MyFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressManagerFragment extends MyFragment implements View.OnClickListener {
	public final String className = "com.syvenex.address.AddressManagerFragment";

	private MyFragmentActivity hostActivity;

	private View reloadView, loadingView, contentView;
	private ListView addressListView;
	private TextView errorText;
	private AddressAdapter addressAdapter;

	private List<AddrsItemData> addresses, invalidAddresses;

	private View rootView;

	private boolean needsReload;

	private String brandId;
	private String orderAmount;
	private String addressId;
	private String specIds;
	private String tips;

	/**
	 * Negative turns the list into view-only: taps are ignored and unshippable rows are not
	 * greyed. Above zero also sends select="1" with the request; zero allows picking but sends an
	 * empty select.
	 */
	private int resultCode;

	/**
	 * Static, so it is shared by every instance of this fragment and outlives any one of them; -1
	 * means no row is recorded as selected.
	 */
	public static int selectedPosition = -1;

	private String selectedAddressId;
	private int firstVisiblePosition;

	/**
	 * Each key written here must match the key read back in onCreate; "tips" is also read again in
	 * onCreateView.
	 */
	public static AddressManagerFragment newInstance(int resultCode, String brand_id, String order_amount, String adres_id, String spec_ids, String tips, String select_addrid) {
		AddressManagerFragment fragment = new AddressManagerFragment();
		Bundle bun = new Bundle();
		bun.putInt("resultCode", resultCode);
		bun.putString("brand_id", brand_id);
		bun.putString("order_amount", order_amount);
		bun.putString("adres_id", adres_id);
		bun.putString("spec_ids", spec_ids);
		bun.putString("tips", tips);
		bun.putString("select_addrid", select_addrid);
		fragment.setArguments(bun);
		return fragment;
	}

	public AddressManagerFragment() {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the host is a MyFragmentActivity; any other host throws ClassCastException here.
		this.hostActivity = (MyFragmentActivity) getActivity();
		Bundle bun = getArguments();
		if (bun != null) {
			resultCode = bun.getInt("resultCode");
			brandId = bun.getString("brand_id");
			orderAmount = bun.getString("order_amount");
			addressId = bun.getString("adres_id");
			specIds = bun.getString("spec_ids");
			tips = bun.getString("tips");
			selectedAddressId = bun.getString("select_addrid");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = (View) inflater.inflate(R.layout.address_list_layou, container, false);
		rootView.findViewById(R.id.fh_page_back).setOnClickListener(this);// 返回
		rootView.findViewById(R.id.tjdz).setOnClickListener(this);
		rootView.findViewById(R.id.manage_add).setOnClickListener(this);
		TextView tvTips = (TextView) rootView.findViewById(R.id.tv_addr_ship_desc);
		// Reads the arguments directly, so the fragment must have been given arguments as
		// newInstance does; the tips label only becomes visible for a non-empty value.
		if (!TextUtils.isEmpty(getArguments().getString("tips"))) {
			tvTips.setText(getArguments().getString("tips"));
			tvTips.setVisibility(View.VISIBLE);
		}
		addressListView = (ListView) rootView.findViewById(R.id.add_list);
		errorText = (TextView) rootView.findViewById(R.id.anew_to_load_tv);
		// The lists and adapter are created here, so loadAddresses and onAddressesLoaded depend on
		// onCreateView having already run, which onResume follows.
		addresses = new ArrayList<AddrsItemData>();
		invalidAddresses = new ArrayList<AddrsItemData>();
		addressAdapter = new AddressAdapter(getActivity());
		addressListView.setAdapter(addressAdapter);
		loadingView = rootView.findViewById(R.id.loading_page_content);
		reloadView = rootView.findViewById(R.id.anew_to_load_page);
		contentView = rootView.findViewById(R.id.addr_page);
		reloadView.setOnClickListener(this);
		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private AddrsItemData item;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (resultCode < 0)
					return;
				firstVisiblePosition = addressListView.getFirstVisiblePosition();
				item = (AddrsItemData) addressAdapter.getItem(position);
				// Rows that cannot ship are not selectable.
				if (!("1".equals(item.is_can_ship)))
					return;
				item.defaultSelect = !item.defaultSelect;
				// Clears the old highlight first. A visible row is found among the list's children
				// by offset, e.g. selected 7 with first visible 5 gives child 2. An off-screen row
				// gets a throwaway view from the adapter just so deselectItem can clear the data
				// flag and selectedAddressId. The getCount check covers a list that shrank after a
				// reload; tapping the same visible row skips the deselect.
				if (selectedPosition != -1 && selectedPosition < addressAdapter.getCount()) {
					if (selectedPosition >= firstVisiblePosition && selectedPosition <= addressListView.getLastVisiblePosition()) {
						if (selectedPosition != position) {
							View itemview = addressListView.getChildAt(selectedPosition - firstVisiblePosition);
							deselectItem(itemview);
						}

					} else {
						View itemview = addressListView.getAdapter().getView(selectedPosition, null, addressListView);
						deselectItem(itemview);
					}
				}

				// Same red that getView uses for the row matching selectedAddressId.
				View address_group = view.findViewById(R.id.address_group);
				address_group.setBackgroundColor(Color.rgb(243, 82, 85));
				selectedAddressId = item.id;
				selectedPosition = position;
				if (item != null) {
					// The caller reads these extras by key; "address" and "addr" both carry
					// item.addr. After setting the result, the host finishes with the roll-down
					// animation.
					Intent data = new Intent();
					data.putExtra("address", item.addr);
					data.putExtra("id", item.id);
					data.putExtra("city", item.city);
					data.putExtra("city_id", item.city_id);
					data.putExtra("area", item.area);
					data.putExtra("addr", item.addr);
					data.putExtra("name", item.name);
					data.putExtra("phone", item.phone);
					data.putExtra("uid", item.user_id);
					data.putExtra("zip", item.zip);
					data.putExtra("amount", item.delivery_amount);
					data.putExtra("landmark", item.landmark);
					data.putExtra("select_addrid", selectedAddressId);
					hostActivity.setResult(resultCode, data);
					hostActivity.overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
					getActivity().finish();
				}

			}

		});
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (needsReload)
			needsReload = false;

		// Runs on every resume, so coming back from the create or manage screens always refetches
		// the list.
		loadAddresses();
	}

	private void editAddress(AddrsItemData data) {

		// Passes a null item when creating a new address; the flag is true when no brand id was
		// supplied.
		CommFragmentActivityOld.startAddressCreate(hostActivity, data, TextUtils.isEmpty(brandId), brandId, specIds, orderAmount, addressId);
		needsReload = true;
	}

	/**
	 * 显示加载进度并请求地址列表
	 */
	public void loadAddresses() {
		this.showLoading();

		// Brand, spec and amount are sent twice, under full names and under the short keys b, pa
		// and si.
		Bundle params = AppPrefs.getInstance(hostActivity).buildRequestParams();
		params.putString("select", (resultCode > 0 ? "1" : ""));
		params.putString("brand_id", brandId);
		params.putString("spec_id", specIds);
		params.putString("order_amount", orderAmount);
		params.putString("b", brandId);
		params.putString("pa", orderAmount);
		params.putString("si", specIds);

		ApiClient2.getInstance(hostActivity).invoke("addr.lst", params, new ApiInvokeListener() {
			public void onException(String api, Exception exception) {
				// Picks the message by failure type: JSON parse error, no network connection, or
				// any other failure.
				if ((exception instanceof JSONException)) {
					errorText.setText(R.string.ui_e_msg_json);
				} else if ((exception instanceof ApiNetException)) {
					errorText.setText("当前网络无法连接");
				} else {
					errorText.setText("网络不给力，加载失败");
				}
				showReloadView();
			}

			public void onComplete(String api, JSONObject result) {
				onAddressesLoaded(result.toString());
			}

			public void onProgressUpdate(String api, String name, int progress) {
			}

			@Override
			public void onApiError(String api, ApiError2 error) {
				// Code 107 prompts a login: OK launches the login screen, Cancel closes the host.
				// Other API errors show the reload panel with errorText left as it was.
				if (107 == error.getCode()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
					builder.setTitle("温馨提示");
					builder.setMessage("亲 , 您还没有登录哦 , 快去登录吧 !");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							LoginActivity.launchLogin(getActivity());
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							hostActivity.finish();
							dialog.dismiss();
						}
					});
					builder.create().show();
				} else {
					showReloadView();
				}
			}

		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	protected void onAddressesLoaded(String json) {

		// 将以序号为键的 addrs 对象改写为数组
		String string = json.toString().replace("\"addrs\":{", "\"addrs\":[").replace("}}}", "}]}");
		// With the two replaces above, {"addrs":{"0":{"id":"5"}}} becomes
		// {"addrs":["0":{"id":"5"}]} and then {"addrs":[{"id":"5"}]}. Only keys "0" to "99" are
		// stripped, and every replacement applies anywhere in the text.
		for (int i = 0; i < 100; i++) {
			string = string.replace("\"" + i + "\":", "");
		}

		ApiResponse response = (ApiResponse) JsonParser.parse(string);
		AddrsListData data = AddrsListData.parser(response);
		// Cleared before refilling, so null data or a null list leaves an empty list on screen.
		addresses.clear();
		invalidAddresses.clear();
		if (data != null) {
			if (data.listData != null) {
				// Each address is inserted at index 0 of its group, so each group is reversed, and
				// unshippable ones go after shippable ones. For example, server order A(ships),
				// B(no), C(ships) gives [C, A, B].
				for (int i = 0; i < data.listData.size(); i++) {
					if ("1".equals(data.listData.get(i).is_can_ship)) {
						addresses.add(0, data.listData.get(i));
					} else {
						invalidAddresses.add(0, data.listData.get(i));
					}

				}
				addresses.addAll(invalidAddresses);
			}
		}
		// Notifies the adapter of the new list and then swaps the loading panel for the content.
		this.addressAdapter.notifyDataSetChanged();

		this.showContent();

	}

	public void onReleaseSource() {

	}

	/**
	 * Reads the outer addresses list directly rather than its own copy, so it must be notified
	 * after any change; item ids are simply positions.
	 */
	public class AddressAdapter extends BaseAdapter {
		private Context context;

		public AddressAdapter(Context mContext) {
			context = mContext;
		}

		@Override
		public int getCount() {
			return addresses.size();
		}

		@Override
		public Object getItem(int position) {
			return addresses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			AddressViewHolder addressViewHolder;
			// Builds and tags a holder only for new rows; recycled rows reuse the holder stored in
			// their tag.
			if (convertView == null) {
				addressViewHolder = new AddressViewHolder();

				convertView = LayoutInflater.from(context).inflate(R.layout.addr_list_item, null);
				addressViewHolder.addressGroup = convertView.findViewById(R.id.address_group);
				addressViewHolder.userNameView = (TextView) convertView.findViewById(R.id.user_name);
				addressViewHolder.userPhoneView = (TextView) convertView.findViewById(R.id.user_phone);
				addressViewHolder.addressView = (TextView) convertView.findViewById(R.id.address);
				addressViewHolder.noSongView = (TextView) convertView.findViewById(R.id.no_song);
				convertView.setTag(addressViewHolder);
			} else {
				addressViewHolder = (AddressViewHolder) convertView.getTag();
			}
			// When selectedAddressId is null, the row background is left as it is.
			if (selectedAddressId != null) {
				if (selectedAddressId.equals(addresses.get(position).id)) {
					addressViewHolder.addressGroup.setBackgroundColor(Color.rgb(243, 82, 85));

				} else {
					addressViewHolder.addressGroup.setBackgroundColor(Color.rgb(234, 234, 234));
				}
			}

			// Greying and the "no_song" label apply only in picking mode, when resultCode is 0 or
			// above.
			if (resultCode >= 0) {
				if (!("1".equals(addresses.get(position).is_can_ship))) {
					addressViewHolder.noSongView.setVisibility(View.VISIBLE);
					addressViewHolder.addressView.setTextColor(Color.rgb(153, 153, 153));
					addressViewHolder.userNameView.setTextColor(Color.rgb(153, 153, 153));
					addressViewHolder.userPhoneView.setTextColor(Color.rgb(153, 153, 153));
				} else {
					addressViewHolder.noSongView.setVisibility(View.GONE);
					addressViewHolder.addressView.setTextColor(Color.rgb(73, 73, 73));
					addressViewHolder.userNameView.setTextColor(Color.rgb(73, 73, 73));
					addressViewHolder.userPhoneView.setTextColor(Color.rgb(73, 73, 73));
				}
			}
			addressViewHolder.userNameView.setText(addresses.get(position).name);
			addressViewHolder.userPhoneView.setText(addresses.get(position).phone);

			// Joins city, area, landmark and addr with no separator; any null part appears as the
			// text "null".
			addressViewHolder.addressView.setText(new StringBuilder(String.valueOf(addresses.get(position).city)).append(addresses.get(position).area).append(addresses.get(position).landmark).append(addresses.get(position).addr).toString());
			return convertView;
		}

		class AddressViewHolder {
			View addressGroup;
			TextView userNameView;
			TextView userPhoneView;
			TextView addressView;
			TextView noSongView;
		}

	}

	/**
	 * Greys the row, clears the flag on the item at selectedPosition and drops selectedAddressId,
	 * so it must run before selectedPosition moves; callers ignore the returned view.
	 */
	public View deselectItem(View itemview) {
		View address_group = itemview.findViewById(R.id.address_group);
		address_group.setBackgroundColor(Color.rgb(234, 234, 234));
		((AddrsItemData) addressAdapter.getItem(selectedPosition)).defaultSelect = false;
		selectedAddressId = null;
		return address_group;
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fh_page_back:
			hostActivity.finish();
			break;
		case R.id.anew_to_load_page:
			loadAddresses();
			break;
		case R.id.tjdz:
			editAddress(null);
			MobclickAgent.onEvent(getActivity(), "click_addr_list_add");
			break;
		// Opens the address manager with request code 100, passing on the same order parameters
		// and tips; both add actions log an analytics event.
		case R.id.manage_add:
			CommFragmentActivityOld.startAddressManager(getActivity(), 100, resultCode, brandId, orderAmount, addressId, specIds, tips);
			MobclickAgent.onEvent(getActivity(), "click_addr_list_manage");
			break;

		default:
			break;
		}
	}

	/**
	 * Each of the three show methods makes one panel visible and hides the other two, so exactly
	 * one of loading, content or reload shows at a time.
	 */
	public void showContent() {
		contentView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		reloadView.setVisibility(View.GONE);
	}

	public void showReloadView() {
		reloadView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
	}

	public void showLoading() {

		loadingView.setVisibility(View.VISIBLE);
		reloadView.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
	}

}
