/*
 * Lets the user add or edit a birthday or anniversary entry for a friend. onCreate chooses one of
 * three starts from the launching Intent: an existing FriendItemData for editing, a recommended
 * template with a mode flag, or a name and phone to pre-fill. Clicks, pickers and onActivityResult
 * all write into one shared FormData, and submitForm reads it back. submitForm checks the name,
 * date and phone, then inside a progress runnable either posts a new entry through ApiClient2's
 * "friend.add" or updates through FriendRequest, whose answer reaches resultHandler.
 */
package com.ralririo.ui.memorial;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.mysupport.v4.app.MyFragmentActivity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privino.cake.R;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.friend.FriendItemData;
import com.ralririo.ui.memorial.bean.MemorialBean;
import com.ralririo.utils.LunarCalendar;
import com.ralririo.utils.PhotoDialog;
import com.ralririo.utils.SelectBirthday;
import de.hdodenhof.circleimageview.CircleImageView;
import com.ralririo.view.ScrollGridVIew;
import com.fenvatix.common.json.JsonArrayBuilder;
import com.fenvatix.common.json.JsonBuilder;
import com.fenvatix.util.dialog.OrderDateUtils;
import com.fenvatix.util.BitmapCompressor;
import com.fenvatix.util.CommonUtils;
import com.fenvatix.util.DensityUtils;
import com.fenvatix.common.util.StringCodec;
import com.fenvatix.net.DataCache.ImageController;
import com.fenvatix.net.callback_interface.MessageCallback;
import com.fenvatix.net.http.Response;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.net.request.FriendRequest;
import com.fenvatix.net.callback_interface.PadMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Implements MessageCallback so that onMessage receives image-load responses from ImageController
 * and puts the decoded bitmap on the requesting view.
 */
public class AddBirthdayActivity extends MyFragmentActivity implements View.OnClickListener,MessageCallback{
	LinearLayout pushControlHeader,pushContentLayout,birthdayLayout,maleLayout,femaleLayout,genderLayout;
	ImageView pushTagIcon,maleIcon,femaleIcon,nameContactIcon,phoneContactIcon;
	ImageView notifyPush1,notifyPush3,notifyPush5,addPicButton;
	CircleImageView avatarView;
	TextView titleText,nameLabel,typeLabel,relationText,birthdayText,confirmButton;
	EditText nameInput,phoneInput,remarksInput,memorialRemarksInput,addressInput;
	ScrollGridVIew picGrid;
	LinearLayout relationLayout,memorialLayout;
	View divider;
	FrameLayout backLayout;
	private String contactPhone;
	FriendItemData friendItem;
	/**
	 * Null until a crop finishes. Each crop then replaces it with one map whose key "fphoto"
	 * points at the cropped file, and friend.add uploads it as an attachment.
	 */
	private ArrayList<HashMap<String, File>> imageFiles;	
	private String relation;
	/**
	 * onCreate reads 2001 as birthday mode and 2002 as memorial mode. It stays 0 when an existing
	 * friend is being edited, because that path never reads the flag.
	 */
	private int addType;
	private com.fenvatix.net.request.FriendRequest saveRequester;
	/**
	 * Defaults to "1" and is replaced by the id of a recommended template when one is passed in.
	 */
	private String anniversaryTid;
	private com.fenvatix.net.request.FriendRequest.FormData formData;
	private OrderDateUtils loadingHelper;
	private com.privino.cake.AppPrefs paramsProvider;
	private Bitmap avatarBitmap;
	/**
	 * The notifyLabel fields hold "1天/", "3天/" and "5天/" while the matching reminder toggle is on,
	 * and an empty string otherwise.
	 */
	private String notifyLabel1;
	private String notifyLabel3;
	private String notifyLabel5;
	/**
	 * Image paths gathered from the request-10000 result. They are only appended to, and
	 * PicAdapter reads them to build the grid.
	 */
	List<String> selectedPics;
	int screenWidth;
	PicAdapter picAdapter;
	/**
	 * Passed to SelectBirthday so the picker opens in the calendar last used. An edited friend
	 * whose birthday_type is "1" turns it off.
	 */
	private boolean isSolar=true;//是否阳历标志，默认阳历。
	LunarCalendar lunarDate;
	PhotoDialog photoDialog;
	private ApiClient2 apiClient;
	
	/**
	 * These defaults are set before onCreate, so the edit path keeps addType 0 and the template id
	 * "1".
	 */
	public AddBirthdayActivity() {
		addType=0;
		anniversaryTid="1";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_birthday);
		// Shared helpers that submitForm and resultHandler rely on.
		apiClient = ApiClient2.getInstance(this);
		paramsProvider = com.privino.cake.AppPrefs.getInstance(this);
		loadingHelper = OrderDateUtils.getInstance(this);
		saveRequester = new com.fenvatix.net.request.FriendRequest(this);
		pushControlHeader =(LinearLayout) findViewById(R.id.ll_push_control);// 推送
		pushContentLayout =(LinearLayout) findViewById(R.id.ll_push_content);// 推送内容
		nameInput =(EditText) findViewById(R.id.fh20_input_nike);
		titleText = (TextView) findViewById(R.id.add_memorial);
		backLayout = (FrameLayout) findViewById(R.id.fh_page_back);
		confirmButton = (TextView) findViewById(R.id.confirmbutton);
		relationText = (TextView) findViewById(R.id.relation_tv);
		nameLabel = (TextView) findViewById(R.id.name);
		typeLabel = (TextView) findViewById(R.id.memorial_type);
		genderLayout = (LinearLayout) findViewById(R.id.select_gender);
		divider = findViewById(R.id.rl_line);
		maleLayout=(LinearLayout) findViewById(R.id.choose_malesex);// 男
		maleIcon = (ImageView) findViewById(R.id.choose_male_icon);
		// Male is pre-selected to match the gender "1" written to formData further down.
		maleIcon.setSelected(true);
		femaleLayout = (LinearLayout) findViewById(R.id.choose_femalesex);// 女
		femaleIcon = (ImageView) findViewById(R.id.choose_female_icon);
		remarksInput = (EditText) findViewById(R.id.order_input_other_requst);
		memorialRemarksInput = (EditText) findViewById(R.id.order_input_other_requst2);
		addressInput = (EditText) findViewById(R.id.fh20_input_location);
		memorialLayout = (LinearLayout) findViewById(R.id.ll_add_memorial);

		pushTagIcon = (ImageView)findViewById(R.id.iv_push_tag);
		nameContactIcon = (ImageView)findViewById(R.id.iv_name_address_list);// 添加到名字
		phoneContactIcon = (ImageView)findViewById(R.id.iv_phone_address_list);// 添加到
		relationLayout = (LinearLayout)findViewById(R.id.ll_choose_relation);//选择关系布局
		birthdayLayout = (LinearLayout)findViewById(R.id.ll_choose_data);//选择生日
		avatarView = (CircleImageView)findViewById(R.id.iv_user_icon);
		birthdayText = (TextView)findViewById(R.id.birthdy_text);
		phoneInput = (EditText) findViewById(R.id.birthdy_phone);
		addPicButton = (ImageView) findViewById(R.id.iv_add_pic);
		picGrid = (ScrollGridVIew) findViewById(R.id.gv_upload_pic);
		notifyPush1 = (ImageView) findViewById(R.id.fh_notifity_push1);
		notifyPush3 = (ImageView) findViewById(R.id.fh_notifity_push3);
		notifyPush5 = (ImageView) findViewById(R.id.fh_notifity_push5);

		// PicAdapter uses this width to size its square cells.
		screenWidth= getWindowManager().getDefaultDisplay().getWidth();
		selectedPics = new ArrayList<String>();
		picAdapter = new PicAdapter();
		picGrid.setAdapter(picAdapter);
		maleLayout.setOnClickListener(this);
		femaleLayout.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		addPicButton.setOnClickListener(this);
		relationLayout.setOnClickListener(this);
		nameContactIcon.setOnClickListener(this);
		phoneContactIcon.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		pushControlHeader.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		notifyPush1.setOnClickListener(this);
		notifyPush3.setOnClickListener(this);
		notifyPush5.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		// The gender default "1" goes with the male icon selected above. submitForm resets it to
		// "0" for any entry that is not a birthday.
		formData = new FriendRequest.FormData();
		formData.gender = "1";
		// Both dialog actions dismiss the dialog. Taking a photo needs mounted external storage
		// and shows a toast otherwise. The camera, gallery and crop results come back through
		// onActivityResult.
		photoDialog = new PhotoDialog(this).build();
		photoDialog.setListener(new PhotoDialog.PhotoDialogListener() {
			@Override
			public void onPickFromGallery() {
				com.ralririo.utils.PhotoUtils.openGallery(AddBirthdayActivity.this);			
				photoDialog.dismiss();
			}
			@Override
			public void onTakePhoto() {
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					com.ralririo.utils.PhotoUtils.openCamera(AddBirthdayActivity.this);		
				}else{
					showToast("请装载sd卡");
				}	
				photoDialog.dismiss();
			}
		});
		
		
		// A non-null friend means edit mode. Without one, the flag defaults to 2001, so the screen
		// shows birthday mode when no flag is passed. Any flag other than 2001 or 2002 leaves the
		// labels, the visible inputs and anniversaryType untouched.
		friendItem = (FriendItemData) getIntent().getSerializableExtra("friendItem");
		if(friendItem!=null){
			fillFromFriend();
		}else{
			addType = getIntent().getIntExtra("flag", 2001);
			// A template supplies the type id and the page title. Otherwise the name and phone
			// from startWithNewFriend are copied into both the inputs and the form, and they may
			// be null.
			MemorialBean.RecommendsBean bean=(MemorialBean.RecommendsBean) getIntent().getSerializableExtra("recommendsBean");
		    if (bean != null) {
		    	anniversaryTid = bean.getId();
		    	formData.anniversaryTid = anniversaryTid;
		    	titleText.setText(bean.getName());
			}else {
				String name = getIntent().getStringExtra("new_name");
				String phone = getIntent().getStringExtra("new_phone");
				formData.name = name;
				formData.phone = phone;
				nameInput.setText(name);
				phoneInput.setText(phone);
			}
		    if (addType == 2002) {
			    formData.anniversaryType = "2";
			    showMemorialMode();
			    nameLabel.setText("名称");
			    typeLabel.setText("纪念日");
			} else if(addType==2001){
				formData.anniversaryType = "1";
				showBirthdayMode();
				nameLabel.setText("姓名");
			    typeLabel.setText("生日");
			}
		}
	

		
	}
	
	
	/**
	 * Birthday mode shows gender, the divider and the general remarks box, and hides the
	 * memorial-only layout and remarks. The add-picture button stays hidden in both modes.
	 */
	private void showBirthdayMode() {
		genderLayout.setVisibility(View.VISIBLE);
		divider.setVisibility(View.VISIBLE);
		remarksInput.setVisibility(View.VISIBLE);
		memorialRemarksInput.setVisibility(View.GONE);
		addPicButton.setVisibility(View.GONE);
		memorialLayout.setVisibility(View.GONE);
	}
	private void showMemorialMode() {
		genderLayout.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
		remarksInput.setVisibility(View.GONE);
		memorialRemarksInput.setVisibility(View.VISIBLE);
		addPicButton.setVisibility(View.GONE);
		memorialLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Copies every stored field of the friend into formData and the views. formData.id is the
	 * field that later lets the update request target this entry. anniversary_type "2" selects
	 * memorial mode; any other value, including null, selects birthday mode.
	 */
	private void fillFromFriend() {
		nameInput.setText(friendItem.name);
		if ("2".equals(friendItem.gender)) {
			femaleIcon.setSelected(true);
			maleIcon.setSelected(false);
		}else{
			femaleIcon.setSelected(false);
			maleIcon.setSelected(true);
		}
	    if (friendItem != null) {
	    	formData.id = friendItem.id;
	    	formData.notify1 = friendItem.notify_1;
	    	formData.notify3 = friendItem.notify_3;
	    	formData.notify5 = friendItem.notify_5;
			setNotifyStates(formData.notify1, formData.notify3, formData.notify5);
		}else{
			setNotifyStates(null, "1", null);
			notifyLabel3="3天/";
			formData.notify3="1";
		}
	    formData.anniversaryType= friendItem.anniversary_type;
	    formData.relation=friendItem.relation;
	    relation = friendItem.relation;
	    formData.gender=friendItem.gender;
	    formData.photoPath=friendItem.fphoto_path;
	    formData.anniversaryTid= friendItem.anniversary_tid;
	    if("2".equals(friendItem.anniversary_type)){
			showMemorialMode();
			nameLabel.setText("名称");
		    typeLabel.setText("纪念日");
		}else{
			showBirthdayMode();
			nameLabel.setText("姓名");
		    typeLabel.setText("生日");
		}
	    if (!TextUtils.isEmpty(friendItem.fphoto_path)) {
			ImageLoader.getInstance().displayImage(friendItem.fphoto_path,avatarView);
		}else{
			avatarView.setImageResource( R.drawable.default_m_icon);
		}
	    if ("1".equals(friendItem.notify_1)) {
			notifyLabel1="1天/";
		}else {
			notifyLabel1 = "";
		}
	    if ("1".equals(friendItem.notify_3)) {
			notifyLabel3="3天/";
		}else{
			notifyLabel3 = "";
		}
	    if ("1".equals(friendItem.notify_5)) {
	    	notifyLabel5="5天/";
	    }else {
	    	notifyLabel5 = "";
	    }
		if (!TextUtils.isEmpty(friendItem.relation)) {
			relationText.setText(friendItem.relation);
			relationText.setTextColor(Color.rgb(0, 0, 0));
		}
		formData.birthdayType=friendItem.birtyday_type;
	    formData.birthday= friendItem.birthday;
	    formData.notify=friendItem.notify;
	   
		formData.phone= friendItem.phone;
		formData.photoPath= friendItem.fphoto_path;
		formData.remarks= friendItem.remarks;
		// Remarks go into the input that is visible in the current mode, which is the same one
		// submitForm reads back.
		if ("2".equals(friendItem.anniversary_type)) {
			memorialRemarksInput.setText(formData.remarks);
		}else {
			remarksInput.setText(formData.remarks);
		}
		
	    
	    
	    // birthday_type "1" marks a lunar date. Any other value, null included, counts as solar,
	    // matching onDateSelected, which stores calendarsType 0 for solar.
	    isSolar = TextUtils.equals("1", friendItem.birtyday_type)?false:true;
		formData.birthdayType = friendItem.birtyday_type;
		// A stored birthday is shown as its raw "y-m-d" string even when it is lunar, whereas a
		// freshly picked lunar date is shown as lunar text.
		if (!TextUtils.isEmpty(formData.birthday)) {
			birthdayText.setText(formData.birthday);
		}
		birthdayText.setTextColor(Color.rgb(0, 0, 0));
		phoneInput.setText(formData.phone);
		addressInput.setText(friendItem.address);
	}
	
	/**
	 * 验证名字的合法性
	 * 
	 * @param userName
	 * @return
	 */
	public static boolean isValidName(String userName) {
		// The whole string must be one or more ASCII letters or CJK ideographs in U+4E00–U+9FA5.
		// For example "Tom" and "张三" pass, while "Tom 1", "" and names with punctuation fail.
		String regex = "([a-z]|[A-Z]|[\\u4e00-\\u9fa5])+";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(userName);
		return m.matches();
	}
	/**
	 * Only the exact string "1" selects a toggle. Null, empty, "0" and anything else deselect it.
	 */
	public void setNotifyStates(String notify_1,String notify_3,String notify_5){
		if(!TextUtils.isEmpty(notify_1) && "1".equals(notify_1)){
			notifyPush1.setSelected(true);
		}else{
			notifyPush1.setSelected(false);
		}
		if(!TextUtils.isEmpty(notify_3) && "1".equals(notify_3)){
			notifyPush3.setSelected(true);
		}else{
			notifyPush3.setSelected(false);
		}
		if(!TextUtils.isEmpty(notify_5) && "1".equals(notify_5)){
			notifyPush5.setSelected(true);
		}else{
			notifyPush5.setSelected(false);
		}
	}
	
	/**
	 * Each launcher fills the extras for exactly one branch in onCreate: new_name and new_phone,
	 * friendItem, or flag with recommendsBean.
	 */
	public static void startWithNewFriend(Context context,String name,String phone){
		Intent it = new Intent(context, AddBirthdayActivity.class);
		it.putExtra("new_name",name);
		it.putExtra("new_phone",phone);
		context.startActivity(it);
	}
	public static void startWithFriend(Context context,FriendItemData friend){
		Intent it = new Intent(context, AddBirthdayActivity.class);
		it.putExtra("friendItem",friend);
		context.startActivity(it);
	}
	public static void startWithRecommend(Context context,int flag,MemorialBean.RecommendsBean recommBean){
		Intent it = new Intent(context, AddBirthdayActivity.class);
		it.putExtra("flag",flag);
		it.putExtra("recommendsBean",recommBean);
		context.startActivity(it);
	}
	
	
	/**
	 * Opens the system contact picker with request code 500. Both contact icons use it, and the
	 * result fills the name and the phone together.
	 */
	private void pickContact() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.PICK");
		intent.setData(ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, 500);
	}
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. Every case writes its effect into formData
		// immediately, so submitForm needs no second pass over the toggles.
		switch (v.getId()) {
		case R.id.fh_page_back:
			finish();
			break;
		case R.id.confirmbutton:
			submitForm();
			break;
		case R.id.iv_user_icon:
			
			photoDialog.show();
			break;
		case R.id.iv_name_address_list:
			pickContact();
			break;
		case R.id.choose_malesex:
			maleIcon.setSelected(true);
			femaleIcon.setSelected(false);
			// Gender "1" means male and "2" means female, as the two icon branches keep them.
			formData.gender="1";
			break;
		case R.id.choose_femalesex:
			maleIcon.setSelected(false);
			femaleIcon.setSelected(true);
			formData.gender="2";
			break;
		// The current birthday and isSolar are passed so the picker reopens at the previous
		// choice.
		case R.id.ll_choose_data:
			//显示转换日期选择器
			SelectBirthday.show(this, new SelectBirthday.OnDateSelectedListener() {
				
				@Override
				public void onDateSelected(int birth_year, int birth_month,
						int birth_day,int calendarsType,int isleap) {
					
					// calendarsType 0 means solar and any other value means lunar. The raw value
					// is stored as birthdayType in both branches.
					isSolar = calendarsType==0?true:false;
					if(isSolar){
						// Solar dates are stored without zero padding; picking 7 March 1990 gives
						// "1990-3-7".
						formData.birthday = birth_year+"-"+birth_month+"-"+birth_day;
						birthdayText.setText(formData.birthday);
						birthdayText.setTextColor(Color.rgb(0, 0, 0));
						formData.birthdayType = calendarsType+"";
					}else{
						formData.birthdayType = calendarsType+"";
						lunarDate = new LunarCalendar();
				        lunarDate.setYear(birth_year);//设置年
				        lunarDate.setMonth(birth_month);//设置月
				        lunarDate.setDay(birth_day);//设置日
				        lunarDate.setLeap(isleap ==1?true:false);//设置闰月
						//农历生日缺陷处理。
				        int leapMoth = lunarDate.getLeapMonth();
				        //判断是否为闰月。
				        if(leapMoth>0){
				        	//当前设置的月份。
				        	int month = lunarDate.getMonth();
				        	if(lunarDate.isLeap()){
				        		++month;
				        		formData.birthday = birth_year+"-"+month+"-"+birth_day;
				        	}else{
				        		//确实是否在闰月之后。
				        		if(month>leapMoth){
				        			++month;
				        			formData.birthday = birth_year+"-"+month+"-"+birth_day;
				        		}else{
				        			formData.birthday = birth_year+"-"+month+"-"+birth_day;
				        		}
				        	}
				        }else{
				        	formData.birthday = birth_year+"-"+birth_month+"-"+birth_day;
				        }
						// The display uses LunarCalendar's month and day text after the year and
						// "年", while formData keeps the numeric y-m-d string.
						String lunarMonth =lunarDate.getMonthText();
						String lunarDay =lunarDate.getDayText();
						birthdayText.setText(lunarDate.getYear()+"年"+lunarMonth+lunarDay);
						birthdayText.setTextColor(Color.rgb(0, 0, 0));
					}
				  
				}
			}, formData.birthday,true,isSolar);
			break;
		case R.id.iv_phone_address_list:
			pickContact();
			break;
		case R.id.ll_choose_relation:
		    // Sends the currently shown relation to the chooser. Its answer comes back under
		    // request code 1003.
		    Intent intent = new Intent(this,DescripRelationActivity.class);
		    intent.putExtra("relation_tv", relationText.getText().toString());
		    startActivityForResult(intent, 1003);
			break;

		case R.id.iv_add_pic:
			photoDialog.show();
			break;
		case R.id.ll_push_control:
			// Toggles the reminder panel and flips the arrow icon to match.
			if(pushContentLayout.getVisibility()==View.GONE){
				pushContentLayout.setVisibility(View.VISIBLE);
				pushTagIcon.setImageResource(R.drawable.icon_tag_up);
			}else{
				pushContentLayout.setVisibility(View.GONE);
				pushTagIcon.setImageResource(R.drawable.icon_tag_down);
			}
			
			break;
		// Each reminder toggle flips its selection and label, then stores "1" or "0" taken from
		// the new selection state, not from the old one.
		case R.id.fh_notifity_push1:
			if(!notifyPush1.isSelected()){
				notifyLabel1 = "1天/";
				notifyPush1.setSelected(true);
			}else {
				notifyLabel1 = "";
				notifyPush1.setSelected(false);
			}
			formData.notify1= notifyPush1.isSelected()?"1":"0";
			break;
		case R.id.fh_notifity_push3:
			if(!notifyPush3.isSelected()){
				notifyLabel3 = "3天/";
				notifyPush3.setSelected(true);
			}else {
				notifyLabel3 = "";
				notifyPush3.setSelected(false);
			}
			formData.notify3= notifyPush3.isSelected()?"1":"0";
			break;
		case R.id.fh_notifity_push5:
			if(!notifyPush5.isSelected()){
				notifyLabel5 = "5天/";
				notifyPush5.setSelected(true);
			}else {
				notifyLabel5 = "";
				notifyPush5.setSelected(false);
			}
			formData.notify5= notifyPush5.isSelected()?"1":"0";
			break;
		default:
			break;
		}
	}
	
	/**
	 * Accepts exactly 11 characters: a 1, then one character from the bracketed class, then nine
	 * digits. For example "13812345678" passes, while a 12-digit string or one starting with 2
	 * fails.
	 */
	public static boolean isValidPhone(String value) {
		boolean isValid;
		if (value != null && value.length() == 11) {
			String format = "^1[1|2|3|4|5|6|7|8|9][0-9]\\d{8}$";
			Pattern pattern = Pattern.compile(format);
			Matcher matcher = pattern.matcher(value);
			isValid = matcher.matches();
		} else {
			isValid = false;
		}
		return isValid;
	}
	/**
	 * Checks run in order (name, date, phone present, phone valid). The first failure shakes the
	 * field, shows a toast and returns, so nothing is sent until all checks pass.
	 */
	private void submitForm() {
		// 隐藏键盘
		CommonUtils.hideSoftInput(this);
		String fh20_input_nikeStr =nameInput.getText().toString().trim();
		// Only birthday entries (anniversaryType "1") keep the chosen gender; every other entry is
		// sent with gender "0".
		if (!"1".equals(formData.anniversaryType)) {
			formData.gender="0";
		}
		if (TextUtils.isEmpty(fh20_input_nikeStr)) {
			CommonUtils.shakeView(nameInput);
			// The message uses the label's current text, so it names 姓名 or 名称 to match the mode.
			showToast(nameLabel.getText()+"不能为空，请填写后提交");
			return;	
		}else if (!isValidName(fh20_input_nikeStr)) {
			showToast("请输入正确格式的"+nameLabel.getText());
			CommonUtils.shakeView(nameInput);
			return;
		}
		formData.name=fh20_input_nikeStr;
		if (TextUtils.isEmpty(formData.birthday)) {
			CommonUtils.shakeView(birthdayText);
			showToast(typeLabel.getText()+"不能为空，请选择后提交");
			return;
		}
		// 电话
		else if (TextUtils.isEmpty(phoneInput.getText().toString())) {
			CommonUtils.shakeView(phoneInput);
			showToast("请输入手机号");
			return;
		
		}
		// 电话有效性
		String phone = phoneInput.getText().toString().replace(" ", "");
		if (TextUtils.isEmpty(phone) || !isValidPhone(phone)) {
			CommonUtils.shakeView(phoneInput);
			showToast("请输入正确手机号");
			return;
		}
		formData.phone=phone;
		String remarks;
		// Remarks come from the input that is visible in the current mode.
		if("2".equals(formData.anniversaryType)){
			remarks= memorialRemarksInput.getText().toString();
		}else{
			remarks= remarksInput.getText().toString();
		}
		formData.address= addressInput.getText().toString();
		formData.remarks= remarks;
		// The request runs inside OrderDateUtils' progress wrapper. On the update path,
		// resultHandler dismisses that progress.
		loadingHelper.runWithProgress(new Runnable() {
			
			@Override
			public void run() {
				
				// With no friend this is a new entry sent as a JSON payload. Otherwise the whole
				// formData, including the friend's id, goes to updateFriend.
				if(friendItem==null){
					JsonBuilder json=new JsonBuilder();
					json.put("name", formData.name);
					json.put("phone", formData.phone);
					json.put("gender", formData.gender);
					json.put("birthday", formData.birthday);
					json.put("birthday_type", formData.birthdayType);
					json.put("notify", formData.notify);
					json.put("notify_1", formData.notify1);
					json.put("notify_3", formData.notify3);
					json.put("notify_5", formData.notify5);
					json.put("anniversary_type", formData.anniversaryType);
					json.put("relation", formData.relation);
					json.put("remarks", formData.remarks);
					json.put("address", formData.address);
					json.put("anniversary_tid", formData.anniversaryTid);
					
					// The "friends" parameter carries an array, so even a single entry is wrapped
					// in a one-element array.
					JsonArrayBuilder array=new JsonArrayBuilder();
					array.add(json);
					String friends=null;
					try {
						// Java guarantees UTF-8 support, so the catch branch does not run in
						// practice.
						friends=StringCodec.encode(array.toJson().getBytes("UTF-8"));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					
					// The base request parameters come from AppPrefs. imageFiles is still null
					// here when no avatar was cropped.
					Bundle params = paramsProvider.buildRequestParams();
					params.putString("friends", friends);
					apiClient.invoke("friend.add", params, imageFiles, new ApiInvokeListener() {
					@Override
					public void onException(String api, Exception e) {
						showToast("网络异常，请稍后重试");
					}
					@Override
					public void onProgressUpdate(String api, String file,int percent) {
					}
					@Override
					public void onComplete(String api, JSONObject data) {
						// On success the screen shows a toast and closes. Errors show a toast and
						// keep the form open for another try.
						showToast(R.string.add_birthdy_sucess);
						finish();
					}
					@Override
					public void onApiError(String api, ApiError2 error) {
						showToast(error.getMessage());
					}
				});
				}else{
					// The update result arrives asynchronously as a Message on resultHandler.
					saveRequester.updateFriend(resultHandler, null, formData);
				}
			}
		}, null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the camera is cancelled, PhotoUtils handles the unused cameraUri. Otherwise the
		// captured image goes on to cropping.
		if (requestCode == 5001) {
			if (resultCode == RESULT_CANCELED) {
				com.ralririo.utils.PhotoUtils.onCameraCanceled(this, com.ralririo.utils.PhotoUtils.cameraUri);
			} else {
				Uri imageUri = com.ralririo.utils.PhotoUtils.cameraUri;
				com.ralririo.utils.PhotoUtils.startCrop(this, imageUri);

			}
		}else if (requestCode == 5002) {
			if (resultCode != RESULT_CANCELED) {
				if (data != null && data.getData() != null) {
					Uri imageUri = data.getData();
					com.ralririo.utils.PhotoUtils.startCrop(this, imageUri);
				}
			}
		}else if (requestCode == 5003) {
			if (data != null) {
				Uri imageUri = com.ralririo.utils.PhotoUtils.cropUri;
				String filePath = getImagePath(imageUri);
				formData.photoPath=filePath;
				File file = new File(filePath);
				imageFiles = new ArrayList<HashMap<String, File>>();
				HashMap<String, File> map = new HashMap<String, File>();
				map.put("fphoto", file);
				imageFiles.add(map);
				avatarView.setImageURI(imageUri);
			}
		}else if(requestCode == 10000){
			if (resultCode == RESULT_OK&&data!=null) {
				String select = data.getStringExtra("select");
				if (select != null) {
					String[] str = select.split(";");
					for (int i = 0; i < str.length; i++) {
						selectedPics.add(str[i]);
					}
					picAdapter.notifyDataSetChanged();
				}
			}
		}else if(requestCode == 1001){
			if (data != null) {
				String name = data.getStringExtra("friend_name");
				String phone = data.getStringExtra("friend_phone");
				phoneInput.setText(phone);
				formData.phone=phone;
				nameInput.setText(name);
				formData.name=name;
			}
		}else if(requestCode == 1002){
			if (data != null) {
				String name = data.getStringExtra("friend_name");
		    	nameInput.setText(name);
		    	formData.name=name;
				String phone = data.getStringExtra("friend_phone");
				phoneInput.setText(phone);
				formData.phone=phone;
			}
		}else if(requestCode == 1003){
			if (data != null) {
				relation = data.getStringExtra("select_relation");
			    relationText.setText(relation);
			    formData.relation=relation;
			}
		}else if(requestCode == 500){
			ContentResolver reContentResolverol = getContentResolver();
			if (data != null) {
				Uri contactData = data.getData();
				Cursor cursor = managedQuery(contactData, null, null, null, null);
				if (cursor.getCount() == 0) {
					Toast.makeText(this, "已禁止该应用访问联系人，可以在“设置”中启用“示例应用”的访问权限", Toast.LENGTH_SHORT).show();
				}
				if (cursor.moveToFirst()) {
					String username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					Cursor phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

					// a contact without a number must not keep the previous contact's number
					contactPhone = "";
					// When a contact has several numbers, the loop keeps the last one.
					while (phone.moveToNext()) {
						contactPhone = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					}
					phone.close();

					nameInput.setText(username);
					Editable etext_name = nameInput.getText();
					// Moves the cursor to the end of the filled text so the user can keep typing
					// after it.
					Selection.setSelection(etext_name, etext_name.length());
					formData.name=username;
					contactPhone=contactPhone.replace(" ", "");
					phoneInput.setText(contactPhone);
					Editable etext_phone = phoneInput.getText();
					Selection.setSelection(etext_phone, etext_phone.length());
					formData.phone=contactPhone;

				}
			}
		}
	}
	/**
	 * Picks the PhotoUtils path helper by SDK level, KitKat and later versus earlier, and returns
	 * the absolute path of the result.
	 */
	private String getImagePath(Uri imageUri){
		File file;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			file = new File(com.ralririo.utils.PhotoUtils.getPathKitKat(this, imageUri));
		} else {
			file = new File(com.ralririo.utils.PhotoUtils.getPath(this, imageUri));
		}
		return file.getAbsolutePath();
	
	}
	
	/**
	 * Shows the selected pictures plus a trailing "add" tile while there are 1 to 5 of them.
	 * getCount gives 0 cells for 0 pictures, 4 for 3 pictures, and exactly the picture count once
	 * there are 6 or more.
	 */
	class PicAdapter extends BaseAdapter {

		@Override
		public Object getItem(int i) {
			return getPicPath(i);
		}
		@Override
		public int getCount() {
			int count = selectedPics.size();
			if (count > 0 && count < 6) {
				count +=1;
			}
			return count;
		}
		public String getPicPath(int position) {
			return selectedPics.get(position);
		}
		@Override
		public int getItemViewType(int position) {
			int count = selectedPics.size();
			if (count <= 0 || count >=6 || position != count) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PicHolder holder;
			if (convertView == null) {
				holder = new PicHolder();
				convertView = View.inflate(AddBirthdayActivity.this,R.layout.item_memorial_pic_upload, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_memorial_upload);

				convertView.setTag(holder);
			} else {
				holder = (PicHolder) convertView.getTag();
			}
			// Each square cell has side (screenWidth - 84dp) / 3. For example, 1080px at density 3
			// gives (1080 - 252) / 3 = 276px.
			int myWidth= screenWidth - DensityUtils.dpToPxFromContext(84.0F, AddBirthdayActivity.this);

			android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(myWidth / 3,myWidth / 3);
			holder.imageView.setLayoutParams(lp);
			if (getItemViewType(position) == 0) {
				// Decodes the picture at cell size, so the full-size bitmap is not kept in memory.
				holder.imageView.setImageBitmap(com.ralririo.utils.PhotoUtils.decodeBitmap(getPicPath(position), myWidth/3,myWidth/3));
			} else {
				holder.imageView.setImageResource( R.drawable.icon_add_pic_big);
			}
			// Only the add tile reacts to a tap, by opening the photo dialog. Picture cells ignore
			// taps.
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getItemViewType(position) != 0) {
						photoDialog.show();
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches the inflated ImageView in the row's tag so recycled rows skip findViewById.
	 */
	static class PicHolder {
		ImageView imageView;
	}

	@Override
	public void onReleaseSource() {
		
	}
	@Override
	public void onMessage(PadMessage message) {
		
		PadMessage mymessage = ImageController.getRequestMessage(message);
		Response responseHeadData = ImageController.getResponse(message);
		if (responseHeadData.type != 3 || isDestroy()) {// error
			return;
		}
		final Bitmap bm=(Bitmap)responseHeadData.data;
		final ImageView view=(ImageView)mymessage.target;// original view
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The checks are repeated on the UI thread because the activity or the bitmap may
				// be gone by the time the runnable runs.
				if(bm==null||bm.isRecycled()||isDestroy()){return;}
					// The previous compressed avatar is recycled before being replaced, so only
					// one is held at a time.
					if(avatarBitmap!=null&&!avatarBitmap.isRecycled()){
						avatarBitmap.recycle();
						avatarBitmap=null;
					}
					avatarBitmap=BitmapCompressor.compress(bm);
					view.setScaleType(ImageView.ScaleType.CENTER_CROP);
					view.setImageBitmap(avatarBitmap);
				
			}
		});
	}
	@SuppressLint("HandlerLeak")
	private Handler resultHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			loadingHelper.dismissProgress();
			BaseNetRequest.NetResponse response=(BaseNetRequest.NetResponse)msg.obj;
			switch (msg.arg2) {
			case 998:
				showToast(R.string.add_birthdy_sucess);
				finish();
				break;
			case 999:
				showToast((String)response.data);
				
				break;
			default:
				break;
			}
		
		}
	};
}
