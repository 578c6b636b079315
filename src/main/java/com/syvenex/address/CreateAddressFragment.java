/*
 * Lets the user create a new delivery address or edit an existing one, then sends it through
 * AddressRequest; the server's reply arrives in responseHandler, which shows a message and may
 * close the activity. Typing in the name or phone field posts a filter task that searches the
 * device contacts into the shared contacts list, which ContactAdapter shows in an overlay. Picking
 * a suggestion or a contact fills the fields while settingText stops the watchers from searching
 * again. submitAddress validates the fields and either saves at once or first calls verifyDelivery
 * with pendingSave set, so the verification callbacks finish by calling saveAddress.
 */
package com.syvenex.address;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.mysupport.v4.app.MyFragmentActivity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ViewUtils;
import com.syvenex.city.ChooseCityActivity;
import com.syvenex.city.CityBean;
import com.syvenex.main.MyOrderHintDialog;
import com.ralririo.addr.AddrsItemData;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.ui.other.HelpAddrCheckPopupWindow;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.net.request.AddressRequest;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.util.CommonUtils;
import com.fenvatix.util.dialog.OrderDateUtils;
import net.sourceforge.pinyin4j.PinyinHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Nearly all state lives in fields shared by the listeners and the inner classes, so they must run
 * on the UI thread in the order Android delivers events.
 */
@SuppressLint("NewApi")
public class CreateAddressFragment extends MyFragment{
	// 页面标识
	public final String pageName = "com.syvenex.address.CreatAddressFragment";
	private MyFragmentActivity activity;
	private AddressRequest addressApi;
	/**
	 * When true, the filters narrow the contacts already in the list instead of querying the
	 * contact provider again; the watchers set it on every edit.
	 */
	private boolean contactsLoaded;
	private String contactPhone;
	private MyOrderHintDialog confirmDialog;
	private TextView verifyView;
	private String area;
	private List<ContactItem> contacts;
	private SharedPreferences cityPrefs;
	private SharedPreferences.Editor cityPrefsEditor;
	private EditText nameInput;
	private EditText phoneInput;
	private TextView cityView;
	private EditText addrInput;
	private RelativeLayout associateLayout;
	private AppPrefs sessionHelper;
	private View chooseCityView;
	private String nameQuery;
	private String phoneQuery;
	private String city;
	/**
	 * True when at least one character of nameQuery has no Hanyu Pinyin reading (for example a
	 * Latin letter or a digit); only then do the initials and full-pinyin matches apply.
	 */
	private boolean hasNonPinyin;
	private String pinyinFull;
	private String initials;
	/**
	 * Set to 1 after the system contact picker fills the fields and to 2 after a suggestion is
	 * chosen; otherwise it stays 0, and submit picks its label from this value.
	 */
	private int inputType;
	private OrderDateUtils progressHelper;
	/**
	 * Length of the text before the latest edit; both NameWatcher and PhoneWatcher write it, so it
	 * always refers to the field edited most recently.
	 */
	private int lastLength;
	/**
	 * Kept true while code fills the name or phone field, so the watchers skip the contact search
	 * and leave nameEdited alone.
	 */
	private boolean settingText;
	private View openContactsView;
	/**
	 * True after a user edit in the name field and false after one in the phone field; a chosen
	 * suggestion replaces the name only when it is true.
	 */
	private boolean nameEdited;
	private ListView associateList;
	private ContactAdapter contactAdapter;
	private CityBean selectedCity;
	private AddressRequest.AddressParams addrParams;
	/**
	 * Makes every verifyDelivery callback end in saveAddress; saveAddress clears it so the save
	 * runs only once per submit.
	 */
	private boolean pendingSave;
	private AddrsItemData addrItem;
	private String brandId;
	private String specIds;
	private String orderAmount;
	private String addressId;
	private View deleteNameButton;
	private View deletePhoneButton;
	private View deleteAddrButton;
	private View rootView;
	@SuppressLint("HandlerLeak")
	private Handler responseHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!activity.isDestroy()) {
				progressHelper.dismissProgress();
				BaseNetRequest.NetResponse response = (BaseNetRequest.NetResponse) msg.obj;
				switch (msg.arg2) {
				case 997:
				case 999:
					if (msg.what != 805) {
						activity.showToast((String) response.data);
					}
					break;
				case 998:
					if (msg.what != 805) {
						String result = (String) response.data;
						if (!TextUtils.isEmpty(result)) {
							activity.showToast(result);
						} else {
							activity.showToast(R.string.create_address_sucess);
						}
						activity.finish();
					}
					break;
				}
			}
		}
	};
	/**
	 * The loaders read these columns by position: index 0 is the display name and index 1 is the
	 * number.
	 */
	private static final String[] contactProjection = { Phone.DISPLAY_NAME, Phone.NUMBER, };
	/**
	 * One listener serves every clickable view and dispatches on the view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.fh_page_back:
				exitPage();
				break;
			case R.id.fh_page_title_right:
				submitAddress();
				// Runs after submitAddress has started, so it records how the contact was entered
				// even when validation fails.
				if(inputType==1){
					MobclickAgent.a(getActivity(), "done_addr_add_contacts_type", "选择输入");
				} else if (inputType==2) {
					MobclickAgent.a(getActivity(), "done_addr_add_contacts_type", "联想输入");
				} else {
					MobclickAgent.a(getActivity(), "done_addr_add_contacts_type", "直接输入");
				}
				break;
			case R.id.fh20_input_name:
				nameInput.setCursorVisible(true);				
				break;
			case R.id.open_contacts:
				associateLayout.setVisibility(View.GONE);
				openContactPicker();
				MobclickAgent.a(getActivity(), "click_addr_add_contacts");
				break;
			case R.id.delect_contacts:
				nameInput.setText("");				
				break;
			case R.id.delect_phone:				
				phoneInput.setText("");			
				break;
			case R.id.choose_city_rl:
				// The chosen city comes back through onActivityResult, which handles it only when
				// the result code is 200.
				ChooseCityActivity.showCitys(activity, 100, 200, "选择送货城市", brandId);
				break;
			case R.id.delect_address:				
				addrInput.setText("");				
				break;
			case R.id.verify_addr:					
				// Verification needs both a city and address text; the first one missing gets a
				// toast and a shake, and no request is sent.
				if(city==null){
					activity.showToast("配送地区不能为空");
					CommonUtils.shakeView(cityView);
				} else if("".equals(addrInput.getText().toString())){
					activity.showToast("详细地址不能为空");
					CommonUtils.shakeView(addrInput);
				} else {
					verifyDelivery();
					MobclickAgent.a(getActivity(), "click_addr_add_check");
				}
				break;
			case R.id.associate_rl:
				associateLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The Bundle keys must match the ones onCreate reads; for example brand_id later decides
	 * whether the verification row is shown.
	 */
	public static CreateAddressFragment newInstance(AddrsItemData addrItem,boolean needCity, String brandId, String specIds, String orderAmount, String addressId) {
		CreateAddressFragment fragment = new CreateAddressFragment();
		Bundle bun = new Bundle();
		bun.putParcelable("data", addrItem);
		bun.putBoolean("needCity", needCity);
		bun.putString("brand_id", brandId);
		bun.putString("spec_ids", specIds);
		bun.putString("order_amount", orderAmount);
		bun.putString("adres_id", addressId);
		fragment.setArguments(bun);
		return fragment;
	}

	/**
	 * sessionHelper, contacts and the city preferences are created only when arguments are
	 * present, so callers should pass a Bundle, as newInstance does.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity= (MyFragmentActivity) getActivity();
		progressHelper = OrderDateUtils.getInstance(activity);
		addressApi = new AddressRequest(activity);
		addrParams = new AddressRequest.AddressParams();

		Bundle bun = getArguments();
		if (bun != null) {
			sessionHelper = AppPrefs.getInstance(activity);
			addrItem = bun.getParcelable("data");
			brandId = bun.getString("brand_id");
			specIds = bun.getString("spec_ids");
			orderAmount = bun.getString("order_amount");
			addressId = bun.getString("adres_id");

			contacts = new ArrayList<CreateAddressFragment.ContactItem>();
			// The city preferences file maps each chosen city name to its id and is written in
			// applyCity.
			cityPrefs = activity.getSharedPreferences("item_cit_id", Context.MODE_PRIVATE);
			cityPrefsEditor = cityPrefs.edit();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.address_create_page, container, false);
		return rootView;
	}

	/**
	 * Binds the views here because rootView comes from onCreateView. When an existing address was
	 * passed, it switches the page into edit mode by filling the fields.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		nameInput = ((EditText) rootView.findViewById(R.id.fh20_input_name));
		nameInput.addTextChangedListener(new NameWatcher());
		nameInput.setOnFocusChangeListener(new NameFocusListener());
		// The name cursor stays hidden until the field is clicked; the click handler for
		// fh20_input_name turns it back on.
		nameInput.setCursorVisible(false);
		nameInput.setOnClickListener(clickListener);

		phoneInput = ((EditText) rootView.findViewById(R.id.fh20_input_phone));
		phoneInput.setOnFocusChangeListener(new PhoneFocusListener());
		phoneInput.addTextChangedListener(new PhoneWatcher());

		cityView = (TextView) rootView.findViewById(R.id.city);
		addrInput = ((EditText) rootView.findViewById(R.id.fh20_input_addr));
		addrInput.addTextChangedListener(new AddrWatcher());
		chooseCityView = rootView.findViewById(R.id.choose_city_rl);
		verifyView = (TextView) rootView.findViewById(R.id.verify_addr);
		associateLayout = (RelativeLayout) rootView.findViewById(R.id.associate_rl);
		associateList = (ListView) rootView.findViewById(R.id.associate_lv);
		View fh_page_back = rootView.findViewById(R.id.fh_page_back);
		View fh_page_title_right = rootView.findViewById(R.id.fh_page_title_right);
		openContactsView = rootView.findViewById(R.id.open_contacts);
		deleteNameButton = rootView.findViewById(R.id.delect_contacts);
		deletePhoneButton = rootView.findViewById(R.id.delect_phone);
		deleteAddrButton = rootView.findViewById(R.id.delect_address);
		// Alpha 80 out of 255 makes the overlay background mostly see-through.
		associateLayout.getBackground().setAlpha(80);

		associateLayout.setOnClickListener(clickListener);
		ScrollListener listener = new ScrollListener();
		associateList.setOnScrollListener(listener);
		contactAdapter = new ContactAdapter(getActivity());
		associateList.setAdapter(contactAdapter);
		associateList.setOnItemClickListener(new ContactClickListener());

		verifyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		verifyView.getPaint().setAntiAlias(true);// 抗锯齿
		View verify_rl = rootView.findViewById(R.id.verify_rl);
		// The verification row is shown only when a brand id was passed, because verifyDelivery
		// sends that id.
		if (brandId == null) {
			verify_rl.setVisibility(View.GONE);
		} else {
			verify_rl.setVisibility(View.VISIBLE);
		}

		fh_page_back.setOnClickListener(clickListener);
		fh_page_title_right.setOnClickListener(clickListener);
		chooseCityView.setOnClickListener(clickListener);
		verifyView.setOnClickListener(clickListener);
		openContactsView.setOnClickListener(clickListener);
		deleteNameButton.setOnClickListener(clickListener);
		deletePhoneButton.setOnClickListener(clickListener);
		deleteAddrButton.setOnClickListener(clickListener);
		
		if(addrItem != null){
			// Storing city_id and id in addrParams turns the later save into an update; exitPage
			// compares against these same values.
			addrParams.cityId=addrItem.city_id;
			addrParams.id = addrItem.id;
			city=addrItem.city;
			area= addrItem.area;
			((TextView)rootView.findViewById(R.id.fh_page_title)).setText(R.string.address_updata);			
			// The name and phone are filled inside the settingText window, so they do not start a
			// contact search or reset nameEdited.
			settingText = true;
			nameInput.setText(addrItem.name);
			Editable etext_name = nameInput.getText();
			Selection.setSelection(etext_name, etext_name.length());
			phoneInput.setText(addrItem.phone);
			Editable etext_phone = phoneInput.getText();
			Selection.setSelection(etext_phone, etext_phone.length());
			settingText = false;
			cityView.setText(addrItem.city+" "+addrItem.area);
			cityView.setTextColor(Color.rgb(0, 0, 0));
			// The address is set outside the settingText window because AddrWatcher ignores that
			// flag and only switches the delete button on.
			addrInput.setText(addrItem.addr);
			openContactsView.setVisibility(View.GONE);
			deleteNameButton.setVisibility(View.VISIBLE);
			deletePhoneButton.setVisibility(View.VISIBLE);
			deleteAddrButton.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Shows the address-check tip once. The dismiss listener records that it was shown, and the
	 * tip is skipped while verifyView has no window token, because a popup needs an attached view.
	 */
	@Override
	public void onResume() {	
		super.onResume();
		//显示地址检测
		if(rootView.findViewById(R.id.verify_rl).getVisibility() == View.VISIBLE){
			if(verifyView.getWindowToken() != null){
				if (!sessionHelper.isAddrCheckTipsShown()) {
					HelpAddrCheckPopupWindow help = HelpAddrCheckPopupWindow.create(getActivity());
					int x = ViewUtils.dpToPx(getActivity(), 85.0F);
					int y = ViewUtils.dpToPx(getActivity(), 35.0F);
					help.showAtLocation(verifyView, Gravity.RIGHT, x, -y);
					help.setOnDismissListener(new PopupWindow.OnDismissListener() {						
						@Override
						public void onDismiss() {
							sessionHelper.markAddrCheckTipsShown();							
						}
					});
				}
			}
		}
		
	}

	/**
	 * Result code 200 carries a chosen city and area, and request code 500 is the contact picker
	 * started by openContactPicker. The two checks are separate, so each is tested on every
	 * result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 200) {
			selectedCity = (CityBean) data.getParcelableExtra("city");
			area = data.getStringExtra("area");
			// The old detailed address belonged to the previous city, so it is cleared before the
			// new city is applied.
			addrInput.setText("");
			applyCity(selectedCity);
		}
		if (requestCode == 500) {
			ContentResolver contentResolver = activity.getContentResolver();
			Uri contactData = null;
			Cursor cursor = null;
			if (data != null) {
				contactData = data.getData();
				cursor = activity.managedQuery(contactData, null, null, null, null);
				if (cursor.getCount() == 0) {
					Toast.makeText(activity, "已禁止该应用访问联系人，可以在“设置”中启用“甜点小铺”的访问权限", Toast.LENGTH_SHORT).show();
				}
				if (cursor.moveToFirst()) {
					String username = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
					String contactId = cursor.getString(cursor.getColumnIndex(Phone._ID));
					// Reads every phone row of the picked contact; the loop keeps overwriting
					// contactPhone, so a contact with two numbers fills in the last one returned.
					Cursor phone = contentResolver.query(Phone.CONTENT_URI, 
							null, 
							Phone.CONTACT_ID + " = ?", 
							new String[] { contactId }, 
							null);
					while (phone.moveToNext()) {
						contactPhone = phone.getString(phone.getColumnIndex(Phone.NUMBER));
					}
					phone.close();
					settingText = true;
					// originalName lets submitAddress tell whether the user changed the filled-in
					// name.
					originalName = username;
					nameInput.setText(username);
					Editable etext_name = nameInput.getText();
					Selection.setSelection(etext_name, etext_name.length());
					
					phoneInput.setText(contactPhone);				
					Editable etext_phone = phoneInput.getText();
					Selection.setSelection(etext_phone, etext_phone.length());

					openContactsView.setVisibility(View.GONE);
					deleteNameButton.setVisibility(View.VISIBLE);
					deletePhoneButton.setVisibility(View.VISIBLE);
					settingText = false;
					inputType = 1;
				}
			}
		}
	}
	/**
	 * Shows the city as "name area" and keeps addrParams.cityId matching the city. It also saves
	 * name to id in the preferences, with commit writing at once.
	 */
	private void applyCity(CityBean citys) {
		if (selectedCity != null) {
			city = citys.name;
			addrParams.cityId=citys.id;
			cityView.setText(citys.name +" "+area);
			cityView.setTextColor(Color.rgb(0, 0, 0));
			cityPrefsEditor.putString(citys.name, citys.id);
			cityPrefsEditor.commit();
		}
	}
	/**
	 * Checks the name, the name pattern, the phone, the city and then the address; the first
	 * failure shows a toast, shakes that view and returns. When every check passes, it copies the
	 * values into addrParams.
	 */
	private void submitAddress() {
		CommonUtils.hideSoftInput(activity);
		String name = nameInput.getText().toString();
		if (TextUtils.isEmpty(name)) {
			activity.showToast(R.string.address_add_name_hint);
			CommonUtils.shakeView(nameInput);
			return;
		} else {
			if(!isValidName(name)) {
				activity.showToast(R.string.address_add_name_mistake);
				CommonUtils.shakeView(nameInput);
				return;
			}
		}
		if (!TextUtils.isEmpty(originalName)){
			if(originalName.equals(name)){
				MobclickAgent.a(getActivity(), "done_addr_add_contacts", "未更改姓名");
			} else {
				MobclickAgent.a(getActivity(), "done_addr_add_contacts", "更改姓名");
			}
		}
		String phone = phoneInput.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			activity.showToast(R.string.address_add_phone_hint);
			CommonUtils.shakeView(phoneInput);
			return;
		} 
		if (TextUtils.isEmpty(city)) {
			activity.showToast(R.string.address_add_city_hint);
			CommonUtils.shakeView(cityView);
			return;
		} 
		String addr = addrInput.getText().toString();
		if (TextUtils.isEmpty(addr)) {
			activity.showToast("详细地址不能为空");
			CommonUtils.shakeView(addrInput);
			return;
		}

		addrParams.name = name;
		addrParams.phone = phone;
		addrParams.city = city;
		addrParams.addr = addr;
		addrParams.area = area ;
		// Only an edit of the address whose id matches the passed addressId is verified first;
		// pendingSave makes the verify callbacks broadcast the result and then save. Every other
		// case saves at once.
		if(addrItem != null && addressId != null){
			if(addressId.equals(addrItem.id)){
				verifyDelivery();
				pendingSave = true;
			}else{
				saveAddress();
			}
		}else{
			saveAddress();
		}

	}
	/**
	 * Matches one or more ASCII letters or CJK characters from U+4E00 to U+9FA5 and nothing else.
	 * For example, "Tom" and "李雷" pass, while "Tom Li" fails because of the space and "A1" fails
	 * because of the digit.
	 */
	public boolean isValidName(String userName){  
		String regex = "([a-z]|[A-Z]|[\\u4e00-\\u9fa5])+";

		Pattern p = Pattern.compile(regex);  
		Matcher m = p.matcher(userName);  
		return m.matches();  
	}  
	/**
	 * Sends the brand, spec and amount under both their long and short keys, together with the
	 * city, area and address text. Without pendingSave, each callback shows a message; with it,
	 * every outcome ends in saveAddress.
	 */
	public void verifyDelivery() {
		Bundle params = AppPrefs.getInstance(activity).buildRequestParams();
		params.putString("brand_id", brandId);
		params.putString("spec_id", specIds);
		params.putString("order_amount", orderAmount);
		params.putString("b", brandId);
		params.putString("pa", orderAmount);
		params.putString("si", specIds);
		params.putString("addr_city", city);
		params.putString("area", area);
		params.putString("addr", addrInput.getText().toString());

		ApiClient2.getInstance(activity).invoke("addr.verify_addr_delivery", params, new ApiInvokeListener() {

			@Override
			public void onProgressUpdate(String baseUrl, String api, int progress) {
			}

			@Override
			public void onException(String baseUrl, Exception e) {
				if(pendingSave){
					saveAddress();				
				}else{
					if (e instanceof JSONException) {
						Toast.makeText(activity, R.string.ui_e_msg_json, Toast.LENGTH_SHORT).show();
					} else if (e instanceof ApiNetException) {
						Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onComplete(String api, JSONObject resp) {
				try {					
					JSONObject data = new JSONObject(resp.toString());
					// A missing notice or amount key makes get throw JSONException, which the
					// catch below turns into a save when one is pending.
					String notice = (String)data.get("notice");
					String amount=null;
					Object object = data.get("amount");
					// amount is kept only when it comes as a String or an Integer; for example, 15
					// becomes "15". Any other type leaves it null, and it then counts as matching.
					if(object!=null){
						if(object instanceof String){
							amount = (String)object;
						}else if (object instanceof Integer ) {
							amount = object+"";
						}
						if(pendingSave){	
							Intent intent = new Intent();
							// The value "-1" marks the address as not matching delivery; every
							// other value, including null, sends ifmatching true.
							if("-1".equals(amount)){
								intent.putExtra("ifmatching", false);
							}else{
								intent.putExtra("ifmatching", true);
							}
							intent.putExtra("name", addrParams.name);
							intent.putExtra("city", addrParams.city);
							intent.putExtra("area", addrParams.area);
							intent.putExtra("addr", addrParams.addr);
							intent.putExtra("phone", addrParams.phone);
							intent.putExtra("landmark", addrParams.landmark);
							intent.putExtra("amount", amount);
							intent.setAction("updateaddress");
							intent.putExtra("delectaddress", false);
							// The updateaddress broadcast carries the new fields and the amount
							// before the save itself is sent.
							activity.sendBroadcast(intent);
							saveAddress();
						}else{
							Toast.makeText(activity, notice, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(pendingSave){
						saveAddress();
					}
				}
			}

			@Override
			public void onApiError(String api, ApiError2 error) {
				if(pendingSave){
					saveAddress();
				}else{
					Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Clears pendingSave before anything else so no verify callback can start a second save. With
	 * addrItem present, it sends an update and copies the new values into addrItem so exitPage
	 * sees no unsaved change. Otherwise it sends a create.
	 */
	private void saveAddress() {
		pendingSave = false;
		progressHelper.runWithProgress(new Runnable() {

			@Override
			public void run() {
				if(addrItem!=null){
					addressApi.updateAddress(responseHandler, null, addrParams);
					String name = addrParams.name;
					String phone = addrParams.phone;
					String city = addrParams.city;
					String area = addrParams.area;
					String addr = addrParams.addr;
					String zip = addrParams.zip;
					addrItem.name=name;
					addrItem.phone=phone;
					addrItem.city=city;
					addrItem.area=area;
					addrItem.addr=addr;
					addrItem.zip=zip;
				}else{
					addressApi.createAddress(responseHandler, null, addrParams);
				}
			}
		}, activity.getResources().getString(R.string.create_address));
	}

	@Override
	public void onReleaseSource() {

	}

	public void goBack(){
		exitPage();
	};
	/**
	 * OkDown closes the page without saving, and CancleDown runs submitAddress, which may still
	 * stop on a validation error and leave the dialog's page open.
	 */
	public void showSaveConfirm(){
		confirmDialog = new MyOrderHintDialog(activity, R.style.CustomDialog, new MyOrderHintDialog.OrderHintCallback() {

			@Override
			public void OkDown() {
				confirmDialog.dismiss();
				ViewUtils.hideSoftKeyboard(getActivity());
				activity.finish();
			}

			@Override
			public void CancleDown() {	
				submitAddress();				
			}
		}, "是否保存此次修改？",
		"不保存", "保存");
		confirmDialog.show();
	}
	/**
	 * For an edit, the first difference from addrItem in city id, city, area, name, phone or
	 * address text opens the save prompt. New addresses and unchanged edits close at once.
	 */
	public void exitPage(){
		if(addrItem != null){
			if (!addrItem.city_id.equals(addrParams.cityId)) {
				showSaveConfirm();
				return;
			}
			if (!addrItem.city.equals(city)) {
				showSaveConfirm();
				return;
			}
			if (!addrItem.area.equals(area)) {
				showSaveConfirm();
				return;
			}
			if (!addrItem.name.equals(nameInput.getText().toString())) {
				showSaveConfirm();
				return;
			}
			if (!addrItem.phone.equals(phoneInput.getText().toString())) {
				showSaveConfirm();
				return;
			}
			if (!addrItem.addr.equals(addrInput.getText().toString())) {
				showSaveConfirm();
				return;
			}			
		}
		ViewUtils.hideSoftKeyboard(getActivity());
		activity.finish();
	}

	/**
	 * Request code 500 is the code onActivityResult checks for the picked contact.
	 */
	private void openContactPicker() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(ContactsContract.Contacts.CONTENT_URI);  
		startActivityForResult(intent, 500);
	}

	/**
	 * Rebuilds contacts from every phone row that has a number, so a person with two numbers
	 * appears twice. A name containing nameQuery is added, and goes to the front when its first
	 * character equals the whole query. When the query has non-pinyin characters, initials or full
	 * pinyin may match instead. For example, query "l" matches "李雷" through the initials "ll" and
	 * is put first, while query "ll" matches it too but is appended.
	 */
	private void loadContacts() {
		contacts.clear();
		ContentResolver resolver = activity.getContentResolver();
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				contactProjection, 
				null, 
				null, 
				null);

		if (phoneCursor != null) {			
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor.getString(1);
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				String contactName = phoneCursor.getString(0);		
				String szm = toInitials(contactName.toLowerCase());
				String qp = toPinyin(contactName.toLowerCase());
				if (contactName.toLowerCase().contains(nameQuery) && nameQuery.length() <= contactName.length()) {
					ContactItem contactItem = new ContactItem(contactName, phoneNumber,qp,szm);
					if(contactName.subSequence(0, 1).equals(nameQuery)){
						contacts.add(0, contactItem);
					}else{
						contacts.add(contactItem);
					}
				} else if((szm.contains(initials)&& hasNonPinyin && initials.length() <= szm.length()) || (qp.contains(pinyinFull) && hasNonPinyin && pinyinFull.length() <= qp.length())){
					if(szm.subSequence(0, 1).equals(initials) ){
						ContactItem contactItem = new ContactItem(contactName, phoneNumber,qp,szm);
						contacts.add(0, contactItem);
					}else{
						ContactItem contactItem = new ContactItem(contactName, phoneNumber,qp,szm);
						contacts.add(contactItem);
					}
				}
			}			
			phoneCursor.close();
			contactsLoaded = true;
		}
		refreshAssociateList();
	}
	/**
	 * Searches by plain substring of the number, so query "138" keeps every number containing 138.
	 * Items are stored without pinyin, and filterNameCache computes it if it later sees them.
	 */
	private void loadContactsByPhone() {
		contacts.clear();
		ContentResolver resolver = activity.getContentResolver();
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				contactProjection, 
				null, 
				null, 
				null);

		if (phoneCursor != null) {			
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor.getString(1);
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				String contactName = phoneCursor.getString(0);								
				if (phoneNumber.contains(phoneQuery) && phoneQuery.length() <= phoneNumber.length()) {					
					ContactItem contactItem = new ContactItem(contactName, phoneNumber,null,null);
						contacts.add(contactItem);
				} 
			}			
			phoneCursor.close();
			contactsLoaded = true;
		}
		refreshAssociateList();
	}
	/**
	 * Turns each character with a pinyin reading into the first letter of its first reading and
	 * keeps the other characters. For example, "李雷" gives "ll" and "李a" gives "la".
	 */
	public String toInitials(String str){
		String convert = "";
		for (int j = 0; j < str.length(); j++) {
			char word = str.charAt(j);
			String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
			if (pinyinArray != null) {
				convert += pinyinArray[0].charAt(0);
			} else {
				convert += word;
			}
		}
		return convert;
	}
	/**
	 * Replaces each character from U+4E00 to U+9FA5 with its first reading in lowercase, without
	 * tones and with ü written as v, and copies the other characters unchanged. For example, "李雷"
	 * gives "lilei". If the format is rejected, it returns what it has built so far.
	 */
	public String toPinyin(String src) {
		char t1[] = null;
		t1 = src.toCharArray();
		String[] t2 = new String[t1.length];
		net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat t3 = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
		t3.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
		t3.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
		t3.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);

		String t4 = "";
		int t0 = t1.length;
		try {
			for (int i = 0; i < t0; i++) {
				// 判断是否为汉字字符
				if (java.lang.Character.toString(t1[i]).matches("[\\u4E00-\\u9FA5]+")) {
					t2 = PinyinHelper.toHanyuPinyinStringArray(t1[i], t3);
					if (t2 != null)
						t4 += t2[0];
				} else{
					t4 += java.lang.Character.toString(t1[i]);
				}
			}
			return t4;
		} catch (BadHanyuPinyinOutputFormatCombination e1) {
			e1.printStackTrace();
		}
		return t4;
	}
	/**
	 * Chooses between narrowing the current list and a full query, based on the contactsLoaded
	 * value set by the watcher.
	 */
	private void runNameFilter() {
		if (!contactsLoaded) {
			loadContacts();
		} else {
			filterNameCache();
		}
	}
	private void runPhoneFilter() {
		if (!contactsLoaded) {
			loadContactsByPhone();
		} else {
			filterPhoneCache();
		}
	}
	/**
	 * Removes items in place and steps i back so the item that shifts into slot i is checked too.
	 * When the query is all Chinese, it keeps only names that contain it. Otherwise it drops an
	 * item only when neither its initials nor its pinyin contain the query.
	 */
	public void filterNameCache() {
		for(int i=0; i < contacts.size(); i++){
			String name = contacts.get(i).name;
			String qp = contacts.get(i).pinyin;
			String szm = contacts.get(i).initials;
			if (szm == null) {
				szm = toInitials(name.toLowerCase());
				qp = toPinyin(name.toLowerCase());
			}
			if(!name.contains(nameQuery) && !hasNonPinyin){
				contacts.remove(i);
				i--;
			} else if(!szm.contains(initials) && hasNonPinyin && !qp.contains(pinyinFull) && hasNonPinyin){
				contacts.remove(i);
				i--;
			}
		}
		refreshAssociateList();
	}
	/**
	 * Narrows the list to numbers that still contain phoneQuery, using the same
	 * remove-and-step-back loop.
	 */
	public void filterPhoneCache() {
		for(int i=0; i < contacts.size(); i++){
			String phone = contacts.get(i).phone;
			if(!phone.contains(phoneQuery)){
				contacts.remove(i);
				i--;
			}
		}
		refreshAssociateList();
	}
	/**
	 * Notifies the adapter only when there is something to show; an empty list just hides the
	 * overlay.
	 */
	public void refreshAssociateList() {
		if(contacts.size()>0){
			contactAdapter.notifyDataSetChanged();
			associateLayout.setVisibility(View.VISIBLE);
		} else{
			associateLayout.setVisibility(View.GONE);	
		}
	}
	/**
	 * Posted by NameWatcher; removing the pending instance before posting again means only the
	 * latest edit's filter runs.
	 */
	private Runnable filterNameTask = new Runnable() {
		public void run() {
			runNameFilter();			
		}
	};
	private Runnable filterPhoneTask = new Runnable() {
		public void run() {
			runPhoneFilter();			
		}
	};
	/**
	 * Resets the flag and then sets it if any character has no pinyin reading. For example, "li"
	 * gives true, "李" gives false, and empty text gives false.
	 */
	public void checkNonPinyin(String str) {
		hasNonPinyin = false;
		for (int j = 0; j < str.length(); j++) {
			char word = str.charAt(j);
			String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
			if (pinyinArray == null) {
				hasNonPinyin = true;
			}
		}
	}
	/**
	 * The name last filled in from a contact or a suggestion; submitAddress compares it with the
	 * submitted name.
	 */
	private String originalName;

	/**
	 * pinyin and initials hold the lowercase full pinyin and initials of the name; they are null
	 * for items found by phone number.
	 */
	class ContactItem {
		String name;
		String phone;
		String pinyin;
		String initials;


		public ContactItem(String name, String phone,String qp, String szm) {
			this.name = name;
			this.phone = phone;
			pinyin = qp;
			initials = szm;
		}

	}
	class NameWatcher implements TextWatcher {
		private Handler handler;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Records the length before the edit, which onTextChanged uses to choose between
			// narrowing the list and reloading.
			if(TextUtils.isEmpty(s.toString())){
				lastLength = 0;
			} else {
				lastLength = s.toString().length();
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!settingText) {
				nameEdited = true;
				if (s.length() > 0) {
					openContactsView.setVisibility(View.GONE);
					deleteNameButton.setVisibility(View.VISIBLE);					
					
					nameQuery = s.toString();					
					nameQuery = nameQuery.toLowerCase();
					checkNonPinyin(nameQuery);
					initials = toInitials(nameQuery);
					pinyinFull = toPinyin(nameQuery);
					// Only growth from non-empty text reuses the cached list. For example, "l" to
					// "li" (1 < 2) narrows, while "li" to "l" or the first letter typed
					// (lastLength 0) reloads all contacts.
					if (lastLength < nameQuery.length() && lastLength != 0) {
						contactsLoaded = true;
					} else {
						contactsLoaded = false;
					}
					
					if (handler != null) {
						handler.removeCallbacks(filterNameTask);
						handler = null;
					}
					handler = new Handler();
					// A zero delay still runs the filter after this callback returns, and the
					// earlier removal drops any filter that has not run yet.
					handler.postDelayed(filterNameTask, 0);
				} else {
					deleteNameButton.setVisibility(View.GONE);
					openContactsView.setVisibility(View.VISIBLE);
					if (handler != null) {
						handler.removeCallbacks(filterNameTask);
						handler = null;
					}
					// Clearing the field hides the overlay, empties the suggestions and shows the
					// contact-picker button again.
					associateLayout.setVisibility(View.GONE);
					contacts.clear();
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	class NameFocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				associateLayout.setVisibility(View.GONE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)associateLayout.getLayoutParams();
				// An anchor of 0 removes the BELOW rule, so the overlay is no longer placed under
				// the city line.
				params.addRule(RelativeLayout.BELOW, 0);
			}
		}
	}
	/**
	 * Works the same way as NameWatcher, but matches by phone number. It also sets nameEdited to
	 * false, so a chosen suggestion then replaces only the phone.
	 */
	class PhoneWatcher implements TextWatcher {
		private Handler handler;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if(TextUtils.isEmpty(s.toString())){
				lastLength = 0;
			} else {
				lastLength = s.toString().length();
			}			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!settingText) {
				nameEdited = false;
				if (s.length() > 0) {
					deletePhoneButton.setVisibility(View.VISIBLE);					
					phoneQuery = s.toString();
					if (lastLength < phoneQuery.length() && lastLength != 0) {
						contactsLoaded = true;
					} else {
						contactsLoaded = false;
					}
					
					if (handler != null) {
						handler.removeCallbacks(filterPhoneTask);
						handler = null;
					}
					handler = new Handler();
					handler.postDelayed(filterPhoneTask, 0);
				} else {
					deletePhoneButton.setVisibility(View.GONE);
					if (handler != null) {
						handler.removeCallbacks(filterPhoneTask);
						handler = null;
					}
					associateLayout.setVisibility(View.GONE);
					contacts.clear();
				}				
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	class PhoneFocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				associateLayout.setVisibility(View.GONE);
				RelativeLayout.LayoutParams params_phone = (RelativeLayout.LayoutParams)associateLayout.getLayoutParams();
				// Moves the overlay below the city line when the phone field has focus.
				params_phone.addRule(RelativeLayout.BELOW,R.id.choose_city_line);
				associateLayout.setLayoutParams(params_phone);
			}
		}
	}
	/**
	 * Reads the fragment's contacts list directly, so every change to that list must be followed
	 * by notifyDataSetChanged, which refreshAssociateList does. Item ids are just positions.
	 */
	public class ContactAdapter extends BaseAdapter {
		private Context context;

		public ContactAdapter(Context mContext) {
			context = mContext;
		}

		public int getCount() {
			return contacts.size();
		}

		public Object getItem(int position) {
			return contacts.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			// New rows store their text views in a ViewHolder tag, and recycled rows reuse them
			// without calling findViewById again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.contacts_item, null);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.user_name);
				viewHolder.phoneView = (TextView) convertView.findViewById(R.id.user_phone);				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.nameView.setText(contacts.get(position).name);
			viewHolder.phoneView.setText(contacts.get(position).phone);
			
			return convertView;
		}

		class ViewHolder {
			TextView nameView;
			TextView phoneView;
		}
	}

	private class ContactClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Kept between clicks, so a click on an item that is not a ContactItem would reuse the
		 * previous choice.
		 */
		private ContactItem selected;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object obj = contactAdapter.getItem(position);
			if (obj instanceof ContactItem) {
				selected = (ContactItem) obj;
			}
			associateLayout.setVisibility(View.GONE);
			if (selected != null) {
				// The fields are filled inside the settingText window so the watchers do not
				// reopen the overlay with a new search.
				settingText = true;
				if(nameEdited){
					originalName = selected.name;
					nameInput.setText(selected.name);
					Editable etext_name = nameInput.getText();
					Selection.setSelection(etext_name, etext_name.length());
				}
				phoneInput.setText(selected.phone);
				Editable etext_phone = phoneInput.getText();
				Selection.setSelection(etext_phone, etext_phone.length());
				deletePhoneButton.setVisibility(View.VISIBLE);
				settingText = false;
				inputType = 2;
			}			
		}
	}
	class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any change in scroll state hides the soft keyboard so the list of suggestions stays
			// visible.
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}
	/**
	 * Only switches the address delete button on or off; the address field has no suggestions and
	 * ignores settingText.
	 */
	class AddrWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				deleteAddrButton.setVisibility(View.VISIBLE);
			} else {
				deleteAddrButton.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
