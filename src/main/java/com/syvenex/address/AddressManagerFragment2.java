/*
 * Lists the user's saved addresses from the addr.lst API and lets each row be edited, deleted or
 * made the default. When started with a positive result code, it also hands the tapped address
 * back to the hosting activity. Arguments from newInstance are read in onCreate, the views and the
 * backing list are built in onCreateView, and onResume reloads the list every time. The addresses
 * list is shared between the adapter and the API callbacks: each callback changes the list or the
 * default-tracking fields and then calls notifyDataSetChanged. Each of showLoading, showError and
 * showContent leaves exactly one of the three panels visible.
 */
package com.syvenex.address;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.main.DeleteHintDialog;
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
import com.fenvatix.util.dialog.OrderDateUtils;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.app.baseStruct.MyBaseUtils;
import com.fenvatix.net.request.BaseNetRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressManagerFragment2 extends MyFragment implements View.OnClickListener {
	private boolean refreshPending;
	public final String fragmentName = "com.syvenex.address.AddressManagerFragment";
	private ListView addressList;
	private MyFragmentActivity activity;
	private List<AddrsItemData> addresses;
	/**
	 * Id of the address the server flags as default, taken from the last load or from a successful
	 * set-default call. It stays null until one of those happens, and while it is null getView
	 * leaves every row's check mark as the recycled view had it.
	 */
	private String defaultAddressId;
	/**
	 * Flipped on each tap of the current default row's button. False means the next tap sends a
	 * cancel and true means it sends a set; a successful set clears it again.
	 */
	private boolean defaultToggled;
	private AddressAdapter adapter;
	private AppPrefs commonParams;
	private View rootView;
	private View loadingView;
	private View reloadView;
	private View contentView;
	private TextView errorText;
	private String brandId;
	/**
	 * Address id passed in by the caller; deleting the address with this id sends the
	 * updateaddress broadcast.
	 */
	private String adres_id;
	private String order_amount;
	/**
	 * Read from the arguments. A value above zero adds select=1 to the list request and makes row
	 * taps return the address. The same value is then passed to setResult.
	 */
	private int resultCode;
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!activity.isDestroy()) {
				progressHelper.dismissProgress();
				BaseNetRequest.NetResponse response = (BaseNetRequest.NetResponse) msg.obj;
				switch (msg.arg2) {
				case 997:
				case 999:
					if (msg.what == 804 || msg.what == 910) {
						break;
					}
					activity.showToast((String) response.data);
					break;

				case 998:
					if (msg.what == 804) {
						break;
					}
					if (msg.what == 910) {
						finishWithAddress((String) response.data,
								(AddrsItemData) response.tag);
					}
					break;

				default:
					break;
				}

			}
		}
	};
	/**
	 * Position of the row whose default button was tapped last, or -1. It is reset after every
	 * load and every delete because positions change then; the next tap on a different row
	 * unchecks that row through its defaultSelect flag.
	 */
	private int selectedIndex = -1;
	private OrderDateUtils progressHelper;
	private View.OnClickListener editClickListener;
	private String specIds;

	/**
	 * Packs the arguments that onCreate unpacks, so the keys here must match the ones read there.
	 */
	public static AddressManagerFragment2 newInstance(int ResultCode,
			String brand_id, String order_amount, String adres_id,
			String Spec_ids, String tips) {
		AddressManagerFragment2 fragment = new AddressManagerFragment2();
		Bundle bun = new Bundle();
		bun.putInt("resultCode", ResultCode);
		bun.putString("brand_id", brand_id);
		bun.putString("order_amount", order_amount);
		bun.putString("adres_id", adres_id);
		bun.putString("spec_ids", Spec_ids);
		bun.putString("tips", tips);
		fragment.setArguments(bun);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MyFragmentActivity) this.getActivity();
		Bundle bun = getArguments();
		progressHelper = OrderDateUtils.getInstance(activity);
		if (bun != null) {
			this.resultCode = bun.getInt("resultCode");
			this.brandId = bun.getString("brand_id");
			this.order_amount = bun.getString("order_amount");
			this.adres_id = bun.getString("adres_id");
			this.specIds = bun.getString("spec_ids");
			// Prefs are fetched only when arguments exist; the requests below get their own
			// instance from AppPrefs and don't read this field.
			commonParams = AppPrefs.getInstance(activity);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.address_list_page_layou, container,
				false);
		// The back control closes the whole hosting activity, not just this fragment.
		View view = rootView.findViewById(R.id.fh_page_back);
		view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				activity.finish();
			}
		});

		View addAddress = rootView.findViewById(R.id.tjdz);
		addAddress.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Passing null instead of a row opens the editor with no existing address; the
				// edit buttons pass their own row.
				openAddressEditor(null);
			}
		});

		addressList = (ListView) rootView.findViewById(R.id.add_list);
		// The backing list is created here, so the adapter and loadAddresses depend on
		// onCreateView having run first.
		addresses = new ArrayList<AddrsItemData>();
		adapter = new AddressAdapter(getActivity());
		addressList.setAdapter(adapter);
		loadingView = rootView.findViewById(R.id.loading_page_content);
		reloadView = rootView.findViewById(R.id.anew_to_load_page);
		// Clicks on the reload panel go to this fragment's onClick, which retries loadAddresses.
		reloadView.setOnClickListener(this);
		contentView = rootView.findViewById(R.id.addr_page);
		errorText = (TextView) rootView.findViewById(R.id.anew_to_load_tv);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void onResume() {
		super.onResume();
		if (refreshPending) {
			refreshPending = false;
		}
		// Reloads on every resume, including the return from the address editor, so changes made
		// there appear in the list.
		loadAddresses();
	}

	/**
	 * Opens the create or edit screen and forwards the brand, spec, amount and address-id values.
	 * The boolean argument is true when no brand id was supplied.
	 */
	private void openAddressEditor(AddrsItemData addrsItemData) {

		CommFragmentActivityOld.startAddressCreate(activity,
				addrsItemData, TextUtils.isEmpty(brandId), brandId, specIds,
				order_amount, adres_id);
		refreshPending = true;
	}

	/*
	 * 返回所选地址并关闭此界面，金额为 -1 时只弹出提示
	 */
	private void finishWithAddress(String amount, AddrsItemData adress) {
		// TextUtils.equals handles null, so a null amount takes the else branch and is returned
		// unchanged; only the exact string "-1" keeps the screen open.
		if (TextUtils.equals(amount, "-1")) {
			showConfirmDialog();
		} else {
			Intent data = new Intent();
			data.putExtra("address", adress);
			data.putExtra("amount", amount);
			data.putExtra("id", adress.id);
			data.putExtra("city", adress.city);
			data.putExtra("city_id", adress.city_id);
			data.putExtra("area", adress.area);
			data.putExtra("addr", adress.addr);
			data.putExtra("name", adress.name);
			data.putExtra("phone", adress.phone);
			data.putExtra("uid", adress.user_id);
			data.putExtra("zip", adress.zip);
			// The code read from the arguments is reused as the result code, so the caller
			// receives the same value it gave newInstance.
			activity.setResult(resultCode, data);
			activity.overridePendingTransition(R.anim.still_when_down,
					R.anim.roll_down);
			activity.finish();
		}

	}
	
	/**
	 * Shown in place of returning an address. Its confirm job is an empty runnable and its cancel
	 * job is null, so neither job finishes the activity.
	 */
	private void showConfirmDialog(){

		MyBaseUtils.ShowAlertDialog(activity,
				new MyBaseUtils.ShowAlertDialogInterface() {

					@Override
					public View onCreateView(LayoutInflater flater) {
						return null;
					}

					@Override
					public String getTitle() {
						return null;
					}

					@Override
					public String getRightText() {
						return getString(R.string.logoutconfirm);
					}

					@Override
					public Runnable getRightJob() {
						return new Runnable() {

							@Override
							public void run() {
							}
						};
					}

					@Override
					public android.content.DialogInterface.OnCancelListener getOnCancelListener() {
						return null;
					}

					@Override
					public String getMessage() {
						return getResources().getString(
								R.string.cart_amount_awoke);
					}

					@Override
					public Runnable getLeftJob() {
						return null;
					}

					@Override
					public String getLefText() {
						return getString(R.string.logoutcancel);
					}

					@Override
					public String getCenterText() {
						return null;
					}

					@Override
					public Runnable getCenterJob() {
						return null;
					}
				});
	
		
	}

	/**
	 * Shows the loading panel, then requests addr.lst with the common request params plus the
	 * select flag, brand, spec and order amount. A successful response goes to showAddresses; a
	 * failure fills errorText and shows the reload panel.
	 */
	public void loadAddresses() {
		showLoading();
		Bundle param = AppPrefs.getInstance(activity).buildRequestParams();
		// Example: resultCode 1 sends select=1, while 0 or a negative code sends an empty string.
		param.putString("select", resultCode > 0 ? "1" : "");
		param.putString("brand_id", brandId);
		param.putString("spec_id", specIds);
		param.putString("order_amount", order_amount);
		ApiClient2.getInstance(activity).invoke("addr.lst", param,
				new ApiInvokeListener() {
					@Override
					public void onProgressUpdate(String path, String status,
							int progress) {
					}

					@Override
					public void onComplete(String path, JSONObject result) {
						showAddresses(result.toString());
					}

					@Override
					public void onException(String path, Exception e) {
						// JSON and connection errors get fixed messages; any other exception gets
						// a generic load-failure text.
						if (e instanceof JSONException) {
							errorText.setText(R.string.ui_e_msg_json);
						} else if (e instanceof ApiNetException) {
							errorText.setText("当前网络无法连接");
						} else {
							errorText.setText("网络不给力，加载失败");
						}
						showError();
					}

					@Override
					public void onApiError(String path, ApiError2 e) {
						// Code 107 opens a login prompt instead of the error panel: confirm opens
						// the login screen and cancel closes the activity. Because of the early
						// return, the loading panel stays visible in both cases.
						if (107 == e.getCode()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setTitle("温馨提示");
							builder.setMessage("亲 , "
									+ "您还没有登录哦 , 快去登录吧 !");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											LoginActivity.launchLogin(getActivity());
											dialog.dismiss();
										}
									});

							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											activity.finish();
											dialog.dismiss();
										}
									});

							builder.create().show();
							return;
						}
						errorText.setText(e.getMessage());
						showError();
					}
				});
	}

	/**
	 * Creates one listener lazily and shares it across every row. It reads the address from the
	 * button's tag, so each bind must set that tag in getView or a recycled row would edit the
	 * wrong address.
	 */
	private View.OnClickListener getEditClickListener() {
		if (null == editClickListener) {
			editClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AddrsItemData dataClick = (AddrsItemData) v.getTag();
					openAddressEditor(dataClick);
					MobclickAgent.a(
							getActivity(), "click_addr_list_edit");
				}
			};
		}

		return editClickListener;
	}

	/**
	 * Asks the server to delete the address by id and removes the matching row locally only after
	 * the request succeeds.
	 */
	private void deleteAddress(final AddrsItemData addrsItemData) {
		Bundle param = AppPrefs.getInstance(activity).buildRequestParams();
		param.putString("id", addrsItemData.id);
		ApiClient2.getInstance(activity).invoke("addr.delete", param,
				new ApiInvokeListener() {
					@Override
					public void onProgressUpdate(String path, String status,
							int progress) {
					}

					@Override
					public void onComplete(String path, JSONObject result) {
						// Matching on id rather than position still finds the row if positions
						// have shifted since the tap.
						for (int i = 0; i < addresses.size(); i++) {
							if (addrsItemData.id.equals(addresses.get(i).id)) {
								addresses.remove(addresses.get(i));
							}
						}
						// Positions have shifted, so the remembered default-tap row is dropped.
						selectedIndex = -1;
						adapter.notifyDataSetChanged();
						// Deleting the address passed in as adres_id sends an updateaddress
						// broadcast with delectaddress set to true.
						if (addrsItemData.id.equals(adres_id)) {
							Intent intent = new Intent();
							intent.putExtra("delectaddress", true);
							intent.setAction("updateaddress");
							activity.sendBroadcast(intent);
						}

						activity.showToast(R.string.delete_sucess_str);
					}

					@Override
					public void onException(String apiName, Exception e) {
						// Exceptions that are neither JSON nor network errors show no toast.
						if (e instanceof JSONException) {
							Toast.makeText(activity, R.string.ui_e_msg_json,
									Toast.LENGTH_SHORT).show();
						} else if (e instanceof ApiNetException) {
							Toast.makeText(activity, e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onApiError(String path, ApiError2 e) {
						Toast.makeText(activity, e.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Cached child views of one row, stored in the row's tag so that recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		View addressGroup;
		View editButton;
		View deleteButton;
		View defaultButton;
		View defaultCheck;
		TextView nameText;
		TextView phoneText;
		TextView addressText;
	}

	/**
	 * Parses the response and rebuilds the rows. Each item is inserted at index 0, which reverses
	 * the server's order: A, B, C arrive and display as C, B, A. If several items are flagged
	 * default, the last one in server order sets defaultAddressId; if none is flagged, the
	 * previous id is kept. A null parse result leaves the list empty but still shows the content
	 * panel.
	 */
	protected void showAddresses(String result) {

		ApiResponse json = (ApiResponse) JsonParser.parse(result);
		AddrsListData parser = AddrsListData.parser(json);
		addresses.clear();
		selectedIndex = -1;
		if (parser != null && parser.listData != null) {
			for (int i = 0; i < parser.listData.size(); i++) {
				if (parser.listData.get(i).is_default) {
					defaultAddressId = parser.listData.get(i).id;
				}
				addresses.add(0, parser.listData.get(i));
			}
		}
		adapter.notifyDataSetChanged();
		showContent();
	}

	@Override
	public void onReleaseSource() {

	}

	/**
	 * 显示加载数据成功
	 */
	public void showContent() {
		loadingView.setVisibility(View.GONE);
		reloadView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示网络错误
	 */
	public void showError() {
		loadingView.setVisibility(View.GONE);
		reloadView.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);
	}

	/**
	 * 显示正在加载
	 */
	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		reloadView.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
	}

	/**
	 * Sends addr.set_default_addr for the row. On success the row becomes the checked default,
	 * because defaultSelect false means checked (see getView), and defaultToggled is cleared so
	 * that the next tap on this row cancels.
	 */
	public void setDefaultAddress(final AddrsItemData addrsItemData) {

		Bundle param = AppPrefs.getInstance(activity).buildRequestParams();
		param.putString("addr_id", addrsItemData.id);
		ApiClient2.getInstance(activity).invoke("addr.set_default_addr", param,
				new ApiInvokeListener() {
					@Override
					public void onProgressUpdate(String path, String status,
							int progress) {
					}

					@Override
					public void onComplete(String path, JSONObject result) {
						addrsItemData.defaultSelect = false;
						defaultAddressId = addrsItemData.id;
						defaultToggled = false;
						adapter.notifyDataSetChanged();
						Toast.makeText(activity, "设置成功", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onException(String apiName, Exception e) {
						// Same split as in deleteAddress: any other exception type shows nothing.
						if (e instanceof JSONException) {
							Toast.makeText(activity, R.string.ui_e_msg_json,
									Toast.LENGTH_SHORT).show();
						} else if (e instanceof ApiNetException) {
							Toast.makeText(activity, e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onApiError(String path, ApiError2 e) {
						Toast.makeText(activity, e.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Sends addr.cancel_default_addr for the given id. On success only the row's defaultSelect
	 * becomes true, which unchecks it. defaultAddressId still points at this row, so the next tap
	 * on it goes back through setDefaultAddress.
	 */
	public void cancelDefaultAddress(String id, final AddrsItemData addrsItemData) {

		Bundle param = AppPrefs.getInstance(activity).buildRequestParams();
		param.putString("addr_id", id);
		ApiClient2.getInstance(activity).invoke("addr.cancel_default_addr",
				param, new ApiInvokeListener() {
					@Override
					public void onProgressUpdate(String path, String status,
							int progress) {
					}

					@Override
					public void onComplete(String path, JSONObject result) {
						addrsItemData.defaultSelect = true;
						adapter.notifyDataSetChanged();
						Toast.makeText(activity, "取消默认", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onException(String apiName, Exception e) {
						// Same split as above: any other exception type shows nothing.
						if (e instanceof JSONException) {
							Toast.makeText(activity, R.string.ui_e_msg_json,
									Toast.LENGTH_SHORT).show();
						} else if (e instanceof ApiNetException) {
							Toast.makeText(activity, e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onApiError(String path, ApiError2 e) {
						Toast.makeText(activity, e.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Binds the shared addresses list. getItemId returns the position, so item ids are not stable
	 * across reloads or deletes.
	 */
	public class AddressAdapter extends BaseAdapter {
		public AddressAdapter(Context mContext) {
			context = mContext;
		}

		private Context context;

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
			ViewHolder viewHolder;
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.address_list_item, null);
				viewHolder.addressGroup = convertView
						.findViewById(R.id.address_group);
				viewHolder.editButton = convertView.findViewById(R.id.compile);
				viewHolder.deleteButton = convertView.findViewById(R.id.delete);
				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.user_name);
				viewHolder.phoneText = (TextView) convertView
						.findViewById(R.id.user_phone);
				viewHolder.addressText = (TextView) convertView
						.findViewById(R.id.address);
				viewHolder.defaultButton = convertView
						.findViewById(R.id.default_add);
				viewHolder.defaultCheck = convertView
						.findViewById(R.id.coupon_check);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.nameText.setText(addresses.get(position).name);
			viewHolder.phoneText.setText(addresses.get(position).phone);
			// String.valueOf turns a null city into the text "null", and StringBuilder.append does
			// the same for a null area, landmark or addr.
			viewHolder.addressText.setText(new StringBuilder(
					String.valueOf(addresses.get(position).city))
					.append(addresses.get(position).area)
					.append(addresses.get(position).landmark)
					.append(addresses.get(position).addr).toString());
			// defaultSelect is read inverted: on the default row, false draws the check and true
			// clears it. Every other row is unchecked and has defaultSelect forced to true, so a
			// later set on that row starts from unchecked.
			if (null != defaultAddressId) {
				if (defaultAddressId.equals(addresses.get(position).id)) {
					if (addresses.get(position).defaultSelect) {
						viewHolder.defaultCheck.setSelected(false);
					} else {
						viewHolder.defaultCheck.setSelected(true);
					}
				} else {
					viewHolder.defaultCheck.setSelected(false);
					addresses.get(position).defaultSelect = true;
				}
			}
			// The tag must be refreshed on every bind because the edit listener is shared and a
			// recycled row still carries its old tag.
			viewHolder.editButton.setTag(addresses.get(position));
			viewHolder.editButton
					.setOnClickListener(getEditClickListener());
			viewHolder.addressGroup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opened for picking (positive result code): the tapped row is returned with its
					// delivery amount; "-1" only shows the notice.
					if (resultCode > 0) {
						finishWithAddress(addresses.get(position).delivery_amount,
								addresses.get(position));
					}
				}
			});
			viewHolder.defaultButton.setOnClickListener(new View.OnClickListener() {
				private AddrsItemData dataItem;

				@Override
				public void onClick(View v) {

					// Tapping the current default alternates between cancel and set, driven by
					// defaultToggled. Tapping another row, or any row while no default is known,
					// first unchecks the previously tapped row and then asks the server to make
					// this row the default. Example: tapping the default row twice sends a cancel
					// and then a set.
					AddrsItemData addrsItemData = addresses.get(position);
					v.findViewById(R.id.coupon_check);
					if (null != defaultAddressId) {
						if (defaultAddressId.equals(addrsItemData.id)) {
							if (!defaultToggled) {
								cancelDefaultAddress(addrsItemData.id,
										addrsItemData);
							} else {
								setDefaultAddress(addrsItemData);
							}
							// Flipped right away, before the server answers; a successful set then
							// resets it to false.
							defaultToggled = !defaultToggled;
						} else {
							if (-1 != selectedIndex) {
								dataItem = addresses.get(selectedIndex);
								dataItem.defaultSelect = true;
							}
							setDefaultAddress(addrsItemData);
						}

					} else {
						if (-1 != selectedIndex) {
							dataItem = addresses.get(selectedIndex);
							dataItem.defaultSelect = true;
						}
						setDefaultAddress(addrsItemData);
					}
					// Remembered so that the next tap on a different row can uncheck this one.
					selectedIndex = position;
					MobclickAgent.a(getActivity(), "click_addr_list_default");
				}
			});
			viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
				private DeleteHintDialog deleteDialog;
				private AddrsItemData addressItem;

				@Override
				public void onClick(View v) {
					// The row's address is captured when the button is tapped, and the delete
					// request runs only after the dialog is confirmed.
					addressItem = (AddrsItemData) adapter.getItem(position);
					deleteDialog = new DeleteHintDialog(activity,
							R.style.CustomDialog, new DeleteHintDialog.DeleteHintCallback() {

								@Override
								public void onConfirm() {
									deleteAddress(addressItem);
									deleteDialog.dismiss();
								}

								@Override
								public void onCancel() {
									deleteDialog.dismiss();
								}
							});
					deleteDialog.show();
					MobclickAgent.a(getActivity(), "click_addr_list_delete");
				}
			});
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.anew_to_load_page:
			loadAddresses();
			break;
		default:
			break;
		}

	}

}
