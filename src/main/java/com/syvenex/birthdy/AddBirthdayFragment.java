/*
 * Drives a screen for adding a new birthday or anniversary reminder, or editing one passed in
 * under the "data" argument, and sends the result to the server. onCreate sets up the shared
 * FriendParams form and the notification popup, and onActivityCreated binds the views and
 * pre-fills them in edit mode. Click, text and popup listeners write each user choice into that
 * form. submit validates it, then on a background task either posts a JSON "friend.add" request
 * with any picked photo, or hands the form to editFriend, whose reply comes back through
 * resultHandler. tryExit compares an edited item with the form and asks for confirmation before
 * leaving.
 */
package com.syvenex.birthdy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ViewUtils;
import com.syvenex.main.DaySelectPopup;
import com.syvenex.main.MyOrderHintDialog;
import com.syvenex.main.RemindPopup;
import com.ralririo.api.ApiClient;
import com.ralririo.api.ApiError;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.friend.FriendItemData;
import com.ralririo.friend.FriendMemorialData;
import com.ralririo.utils.LunarCalendar;
import com.ralririo.utils.SelectBirthday;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;
import com.fenvatix.common.task.OrderDateUtils;
import com.fenvatix.util.BitmapCompressor;
import com.fenvatix.common.util.ByteEncoder;
import com.fenvatix.util.CommonUtils;
import com.fenvatix.app.baseCircleLifeTools.checkPicLifeCircle;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.net.DataCache.MessageHelper;
import com.fenvatix.net.callback_interface.MessageCallback;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.net.request.FriendRequester;
import com.fenvatix.net.response.ResponseHeadData;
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
 * 添加生日提醒
 */
public class AddBirthdayFragment extends MyFragment implements OnClickListener,MessageCallback{ 
	
	public final String className = "com.syvenex.birthdy.AddBirthdayFragment";
	private FriendRequester friendRequester;
	public  DaySelectPopup memorialPopup;
	private MyFragmentActivity activity;
	private ImageView photoView;
	private checkPicLifeCircle picPicker;
	private Bitmap photoBitmap;
	private View rootView;
	/**
	 * Single form object shared by every listener and by submit; each user choice is written here
	 * as the screen changes, so submit only validates and sends it.
	 */
	private FriendRequester.FriendParams formData;
	/**
	 * Multipart files for "friend.add"; null until a photo is picked, then a one-entry list
	 * mapping "fphoto" to the chosen file.
	 */
	private ArrayList<HashMap<String, File>> photoFiles;
	
	private AppPrefs userParams;
	private ApiClient apiClient;
	private MyOrderHintDialog exitDialog;
	private String relation;
	private TextView relationText;
	private TextView nameLabel;
	/**
	 * True when the stored birthday is a solar date; passed back to SelectBirthday so the picker
	 * reopens in the same calendar mode.
	 */
	private boolean isSolar = true;
	private TextView addMemorialText;
	private TextView memorialClassifyText;
	private LinearLayout genderLayout;
	private View divider;
	private EditText nickInput;
	private TextView memorialTypeText;
	private TextView birthdayText;
	private EditText otherRequestInput;
	private TextView charCountText;
	private MemorialAdapter memorialAdapter;
	@SuppressLint("HandlerLeak")
	private Handler resultHandler  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			taskRunner.dismissProgress();
			BaseNetRequest.NetResponse response = (BaseNetRequest.NetResponse) msg.obj;
			switch (msg.arg2) {
			case 998:
				activity.showToast(R.string.add_birthdy_sucess);
				activity.finish();
				break;
			case 999:
				activity.showToast((String) response.result);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Runs submit's network work as a task and owns the progress display that resultHandler
	 * dismisses.
	 */
	private OrderDateUtils taskRunner;
	private boolean isMale = true;
	public  RemindPopup notifyPopup;

	/**
	 * Creates the fragment with its arguments; a FriendItemData parcelable under "data" switches
	 * the screen to edit mode.
	 */
	public static AddBirthdayFragment  newInstance(Bundle bun){
		AddBirthdayFragment fragment = new AddBirthdayFragment();
		fragment.setArguments(bun);
		return fragment;
	}
	
	private FriendItemData friendItem;
	private String memorialTypeName = "";
	/**
	 * Fetches the shared helpers and creates the empty form before any view exists, so
	 * onActivityCreated and later listeners can write into formData.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = getActivity();
		apiClient = ApiClient.getInstance(getActivity());
		userParams = AppPrefs.getInstance(getActivity());
		taskRunner = OrderDateUtils.getInstance(activity);
		
		friendRequester = new FriendRequester(activity);
		formData = new FriendRequester.FriendParams();
		
		Bundle bun = getArguments();
		if(bun != null){
			friendItem =  bun.getParcelable("data");
			if(friendItem != null){
				// In edit mode the id and the three notify flags are copied first, so the popup
				// opens with the item's current switch states.
				formData.id = friendItem.id;
				formData.notify1 = friendItem.notify_1;
				formData.notify3 = friendItem.notify_3;
				formData.notify5 =  friendItem.notify_5;
				
				setupNotifyPopup(formData.notify1,formData.notify3,formData.notify5);
			}else{
				// Without an item the popup starts with the third flag passed as its initial value
				// and the form's notify3 matches it, while notify1 and notify5 stay null.
				setupNotifyPopup(null,"",null);
				notify3Text = "";
				formData.notify3 = "";
			}
			
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because the later setup, selectGender and the date callback all look up
		// child views through it.
		rootView = inflater.inflate(R.layout.addbirthday_page, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		memorialPopup  = new DaySelectPopup(getActivity());
		
	   
		// dayListView is static on DaySelectPopup, so this listener and the adapter set below
		// replace whatever a previous instance attached to the same list.
		DaySelectPopup.dayListView.setOnItemClickListener(new MemorialItemClickListener());
		
			
		photoView = (ImageView) rootView.findViewById(R.id.choosepc);
		relationText = (TextView) rootView.findViewById(R.id.relation_tv);
		memorialClassifyText = (TextView) rootView.findViewById(R.id.memorial_classify);
		genderLayout = (LinearLayout) rootView.findViewById(R.id.select_gender);
		divider = rootView.findViewById(R.id.rl_line);
		nickInput = (EditText) rootView.findViewById(R.id.fh20_input_nike);
		nameLabel = (TextView) rootView.findViewById(R.id.name);
		addMemorialText = (TextView) rootView.findViewById(R.id.add_memorial);
		
		final View comfirm = rootView.findViewById(R.id.confirmbutton);
		final View choose_malesex = rootView.findViewById(R.id.choose_malesex);
		final View choose_femalesex = rootView.findViewById(R.id.choose_femalesex);
		final View choose_birthdy =  rootView.findViewById(R.id.choose_birthdy);
		final View fh_birthdy_newspush = rootView.findViewById(R.id.fh_birthdy_newspush);
		forwardText = (TextView) rootView.findViewById(R.id.forward);
		memorialTypeText = (TextView) rootView.findViewById(R.id.memorial_type);
		birthdayText = (TextView) rootView.findViewById(R.id.birthdy_text);
		
		charCountText = (TextView) rootView.findViewById(R.id.now_num);
		
		
		// Marks male by default; selectGender also writes formData.gender, so a new entry starts
		// with gender "1" unless the user changes it.
		selectGender(isMale);
		
		otherRequestInput = (EditText) rootView.findViewById(R.id.order_input_other_requst);
		otherRequestInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit copies the full remark into the form and shows its length; for
				// example typing "abc" stores "abc" and displays 3.
				formData.remarks = s.toString();
				charCountText.setText(String.valueOf(s.length()));
			}
		});
		
		rootView.findViewById(R.id.fh_page_back).setOnClickListener(this);
		rootView.findViewById(R.id.select_daytype).setOnClickListener(this);
		rootView.findViewById(R.id.select_relation).setOnClickListener(this);
		
		// Edit mode: pre-fills views and form from the item. Anniversary type "1" is the only type
		// that shows the gender row and its divider.
		if(friendItem != null){
			memorialTypeName = friendItem.anniversary_name;
			if("1".equals(friendItem.anniversary_type)){
				genderLayout.setVisibility(View.VISIBLE);
				divider.setVisibility(View.VISIBLE);
				
				nameLabel.setText("");
				
				memorialTypeText.setText("");
			}else{
				genderLayout.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				
				nameLabel.setText("");
				
				memorialTypeText.setText("");
			}
			formData.anniversaryType = friendItem.anniversary_type;
			formData.relation = friendItem.relation;
			relation = friendItem.relation;
			// This overwrites the "1" written by the earlier selectGender call; the branch below
			// then rewrites it only for "1" or "2", so any other gender value from the item is
			// kept as is.
			formData.gender = friendItem.gender;
			formData.photoPath = friendItem.fphoto_path;
			addMemorialText.setText("");
			
			nickInput.setText(friendItem.name);
			if(!"".equals(friendItem.relation)){
				relationText.setText(friendItem.relation);
				relationText.setTextColor(Color.rgb(0, 0, 0));
			}
			memorialClassifyText.setText(friendItem.anniversary_name);
			memorialClassifyText.setTextColor(Color.rgb(0, 0, 0));
			otherRequestInput.setText(friendItem.remarks);
			if(TextUtils.equals(friendItem.gender, "2")){
				isMale = false;
				selectGender(isMale);
			}else if(TextUtils.equals(friendItem.gender, "1")){
				isMale = true;
				selectGender(isMale);
			}
			// The existing photo is shown from its stored path; photoFiles stays null, so an edit
			// without a new pick uploads no file.
			if(!"".equals(friendItem.fphoto_path)){
				ImageLoader.getInstance().displayImage(friendItem.fphoto_path, photoView);
			}
			if ("1".equals(friendItem.notify_1)) {
				notify1Text = "";
			} else{
				notify1Text = "";
			}
			if ("1".equals(friendItem.notify_3)) {
				notify3Text = "";
			} else{
				notify3Text = "";
			}
			if ("1".equals(friendItem.notify_5)) {
				notify5Text = "";
			} else{
				notify5Text = "";
			}
			// The reminder summary is hidden when all three notice texts are empty; otherwise the
			// texts are joined and the final character of the joined text is dropped before
			// display.
			if(TextUtils.isEmpty(notify1Text) && TextUtils.isEmpty(notify3Text) && TextUtils.isEmpty(notify5Text)){
				forwardText.setVisibility(View.GONE);
				String result = "";
				forwardText.setText( result);
			}else{
				forwardText.setVisibility(View.VISIBLE);
				String zong = notify1Text + notify3Text + notify5Text;
				String result = "" + zong.substring(0, zong.length() - 1) + "";
				forwardText.setText( result);
			}
			// Birthday type "1" means lunar, so any other value, including an absent one, leaves
			// the picker in solar mode.
			isSolar = !TextUtils.equals("1", friendItem.birtyday_type);
			formData.birthdayType = friendItem.birtyday_type;
			formData.birthday = friendItem.birthday;
			formData.notify = friendItem.notify;
			birthdayText.setText(formData.birthday);
			birthdayText.setTextColor(Color.rgb(0, 0, 0));
		}else{
			addMemorialText.setText("");
		}
		
		// Lists the categories held in BirthdayFragment.allMemorials; the same list object is
		// shared, not copied.
		memorialAdapter =  this.new MemorialAdapter(getActivity(), BirthdayFragment.allMemorials);
		DaySelectPopup.dayListView.setAdapter(memorialAdapter);
		
		photoView.setOnClickListener(this);
		
		
		
		
		// One listener serves the confirm, gender, date and reminder buttons by comparing the
		// clicked view with each captured reference.
		OnClickListener click = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(v == comfirm){
					submit();
				}else if(v == choose_malesex){
					isMale = true;
					selectGender(isMale);
				}else if(v == choose_femalesex){
					isMale = false;
					selectGender(isMale);
				}else if(v == choose_birthdy){
					SelectBirthday.show(activity, new SelectBirthday.OnDateSelectedListener() {
						@Override
						public void onDateSelected(int birth_year, int birth_month,
								int birth_day, int calendarsType, int leap) {
							// Calendar type 0 is solar and is stored as "0"; a solar pick is saved
							// and shown as year-month-day, for example 1990-5-12.
							isSolar = calendarsType == 0;
							if(isSolar){
								formData.birthday = birth_year +"-"+birth_month+"-"+birth_day;
								TextView birth = (TextView) rootView.findViewById(R.id.birthdy_text);
								birth.setText(formData.birthday);
								birth.setTextColor(Color.rgb(0, 0, 0));
								formData.birthdayType = "" + calendarsType;
							}else{
								formData.birthdayType = "" + calendarsType;
								
								// For a lunar pick the stored month is renumbered to count a leap
								// month as its own month, while the view shows the calendar's own
								// year, month and day text.
								lunarCalendar = new LunarCalendar();
								lunarCalendar.setYear(birth_year);
								lunarCalendar.setMonth(birth_month);
								lunarCalendar.setDay(birth_day);
								lunarCalendar.setLeap(leap == 1 ? true : false);
								int leapMoth = lunarCalendar.getLeapMonth();
								// When the year reports a leap month, a date inside the leap month
								// or after it moves up by one. Example: leap month 4, picked month
								// 6 (not leap) is stored as 1990-7-d; picked leap month 4 is
								// stored as 1990-5-d; picked month 3 stays 1990-3-d.
								if(leapMoth > 0 ){
									int month = lunarCalendar.getMonth();
									if(lunarCalendar.isLeap()){// 闰月
										month = month + 1;
										formData.birthday = birth_year +"-"+month+"-"+birth_day;
									}else {//不是闰月
										if(month > leapMoth){
											month = month  + 1;
											formData.birthday = birth_year +"-"+month+"-"+birth_day;
										}else{
											formData.birthday = birth_year +"-"+month+"-"+birth_day;
										}
									}
								}else{
									formData.birthday = birth_year +"-"+birth_month+"-"+birth_day;
								}
							
								TextView birth =  (TextView) rootView.findViewById(R.id.birthdy_text);
								birth.setText(lunarCalendar.getYearText()+"" +
										lunarCalendar.getMonthText()+ lunarCalendar.getDayText());
								birth.setTextColor(Color.rgb(0, 0, 0));
							}
							
						}
						
						
					}, formData.birthday,true,isSolar);
				}else if(v == fh_birthdy_newspush){
					// Shows the reminder switches anchored to the bottom centre of the activity's
					// addbirthday_sl view; notifyPopup must already exist from onCreate.
					notifyPopup.showAtLocation(activity.findViewById(R.id.addbirthday_sl), 
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
			
		};
		comfirm.setOnClickListener(click);
		choose_malesex.setOnClickListener(click);
		choose_femalesex.setOnClickListener(click);
		choose_birthdy.setOnClickListener(click);
		fh_birthdy_newspush.setOnClickListener(click);
	}
	
	/**
	 * Records the gender code ("1" male, "2" female) in the form and marks the matching button as
	 * selected; needs rootView and formData to be set.
	 */
	private void selectGender(boolean ismale) {
		View choose_malesex = rootView.findViewById(R.id.choose_malesex);
		TextView choose_male_text = (TextView) choose_malesex.findViewById(R.id.choose_male_text);
		View choose_femalesex = rootView.findViewById(R.id.choose_femalesex);
		TextView choose_female_text = (TextView) choose_femalesex.findViewById(R.id.choose_female_text);
		
		if(ismale){
			formData.gender = "1";
			
			choose_malesex.setSelected(true);
			choose_femalesex.setSelected(false);
			choose_female_text.setTextColor(activity.getResources().getColor(R.color.fh_999999_color));
		}else{
			formData.gender = "2";
			
			choose_malesex.setSelected(false);
			choose_femalesex.setSelected(true);
			choose_male_text.setTextColor(activity.getResources().getColor(R.color.fh_999999_color));
		}
	}

	/**
	 * Hides the keyboard, then validates in order: category, name, date. The first failure shakes
	 * the field, shows a toast and returns without sending anything.
	 */
	private void submit() {
		CommonUtils.hideSoftInput(activity);
		final EditText fh20_input_nike=(EditText)rootView.findViewById(R.id.fh20_input_nike);
		final String fh20_input_nikeStr=fh20_input_nike.getText().toString().trim();
		
		if("".equals(memorialClassifyText.getText())){
			CommonUtils.shakeView(memorialClassifyText);
			activity.showToast("类别不能为空，请选择后提交");
			return;
		}else if(!"1".equals(formData.anniversaryType)){
			formData.gender = "0";
		}
		
		if(TextUtils.isEmpty(fh20_input_nikeStr)){
			CommonUtils.shakeView(fh20_input_nike);
			activity.showToast(nameLabel.getText() + "不能为空，请填写后提交");
			return;
		}else if(!AddBirthdayFragment.isValidName(fh20_input_nikeStr)){
			activity.showToast( "请输入正确格式的" + nameLabel.getText());
			CommonUtils.shakeView(fh20_input_nike);
			return;
		}else{
			formData.name = fh20_input_nikeStr;
		}
		
		if(TextUtils.isEmpty(formData.birthday)){
			CommonUtils.shakeView(rootView.findViewById(R.id.birthdy_text));
			activity.showToast( memorialTypeText.getText() + "不能为空，请选择后提交");
			return;
		}
		
		// The request runs through taskRunner; a missing item means a new entry sent to
		// "friend.add", otherwise the form goes to editFriend.
		taskRunner.runTask(new  Runnable() {
			@Override
			public void run() {
				if (friendItem == null) {
					ApiResponse json = new ApiResponse();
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
					
					// The server expects a list of friends, so the single entry is wrapped in a
					// one-element array, turned into UTF-8 bytes and encoded with ByteEncoder into
					// the "friends" parameter.
					JsonArrayWrapper array = new JsonArrayWrapper();
					array.add(json);
					
					String friends = null;
					try {
						friends = ByteEncoder.encode(array.toJsonString().getBytes("UTF-8"));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					// Starts from the user's common request parameters and adds only the encoded
					// friend list.
					Bundle params = userParams.buildRequestParams();
					params.putString("friends", friends);
					
					// photoFiles is sent as the file part; on success the screen closes, and an
					// API error shows its message while the screen stays open.
					apiClient.invoke("friend.add", params, photoFiles,
							new ApiInvokeListener() {
								
								@Override
								public void onProgressUpdate(String apiName, String file, int percent) {}
								
								@Override
								public void onException(String apiName, Exception reason) {}
								
								@Override
								public void onComplete(String apiName, JSONObject data) {
									activity.showToast(R.string.add_birthdy_sucess);
									activity.finish();
								}
								
								@Override
								public void onApiError(String apiName, ApiError error) {
									activity.showToast(error.getMessage());
								}
							});
				} else {
					// Edit mode sends the whole form, including id and photoPath, and leaves the
					// reply to resultHandler.
					friendRequester.editFriend(
							resultHandler, null, formData);
				}
			}
		},null);
	}

	@Override
	public void onReleaseSource() {
		
	}

	/**
	 * Handles the back, photo, category and relation views registered with this fragment as their
	 * listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh_page_back:
			tryExit();
			break;
		case R.id.choosepc:
			pickPhoto();
			break;
		case R.id.select_daytype:
			memorialPopup.showAtLocation(activity.findViewById(R.id.addbirthday_sl), 
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.select_relation:
			Intent intent = new Intent(getActivity(),SelectRelationActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("relation_tv", ""+relationText.getText());
			intent.putExtras(bundle);
			// Request code 500 is the one onActivityResult matches to read the chosen relation;
			// the current relation text is passed along as "relation_tv".
			activity.startActivityForResult(intent, 500);
			break;
		}
	}

	/**
	 * Ends any picker still open before starting a new one, so only one picker runs at a time.
	 */
	private void pickPhoto() {
		if(picPicker != null){
			picPicker.finish();
		}
		picPicker = new checkPicLifeCircle(activity);
		picPicker.upload(false,new checkPicLifeCircle.getPicListener() {
			@Override
			public void updataPic(Bitmap bit, String filePath) {
				// A usable bitmap is shown directly; a null or recycled one makes the picture load
				// from the file path, and the result arrives in onMessage.
				if (bit == null || bit.isRecycled()) {
					loadPhoto(filePath, photoView);
				} else{
					showPhoto(bit);
				}
				
				// Each pick replaces photoFiles with a fresh single-entry list, so only the latest
				// photo is uploaded.
				formData.photoPath = filePath;
				File df = new File(filePath);
				photoFiles = new ArrayList<HashMap<String, File>>();
				HashMap<String, File> map = new HashMap<String, File>();
				map.put("fphoto", df);
				photoFiles.add(map);
			}
		}
		);
		
	}
	
	/**
	 * Skips blank paths; the trimmed path is loaded through the activity's image controller with
	 * the target view in the message, and this fragment is the callback.
	 */
	private void loadPhoto(String url, ImageView view) {
		if (!TextUtils.isEmpty(url)) {
			String s = url.trim();
			PadMessage mesange = new PadMessage();
			mesange.target = view;
			activity.getImageController().loadImage(this, mesange, s);

		}
	}

	private void showPhoto(Bitmap bit) {
		if (bit != null) {
			photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			photoView.setImageBitmap(bit);
		}
	}

	/**
	 * Callback of the image load. Only state 3 with a live activity is used; the bitmap and target
	 * view are then taken from the reply and request.
	 */
	@Override
	public void onMessage(PadMessage message) {
		PadMessage mymessage = MessageHelper.getRequestMessage(message);
		ResponseHeadData responseHeadData = MessageHelper.getResponseHead(message);
		if (responseHeadData.state == 3 && !activity.isDestroy()) {
			final Bitmap bm = (Bitmap) responseHeadData.data;
			final ImageView view = (ImageView) mymessage.target;
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (bm != null && !bm.isRecycled()&& !activity.isDestroy()) {
						// Recycles the previously shown compressed bitmap before replacing it, so
						// the fragment keeps at most one compressed copy in photoBitmap.
						if(photoBitmap!=null&&!photoBitmap.isRecycled()){
							photoBitmap.recycle();
							photoBitmap=null;
						}
						
						photoBitmap = BitmapCompressor.compress(bm);
						view.setScaleType(ImageView.ScaleType.CENTER_CROP);
						view.setImageBitmap(photoBitmap);
					}
				}
			});
		}
	}
	/**
	 * Returns true only when the whole name, not just part of it, matches the pattern, because
	 * Matcher.matches needs a full match.
	 */
	public static boolean isValidName(String userName){
		String regex="";
		Pattern pattern=Pattern.compile(regex);
		Matcher matcher=pattern.matcher(userName);
		return matcher.matches();
	}
	
	private String notify1Text;
	private String notify3Text;
	private String notify5Text;
	/**
	 * Static so the reminder summary view stays reachable from the popup listener; it is set in
	 * onActivityCreated and must exist before any switch changes.
	 */
	public static TextView forwardText;
	/**
	 * Builds the reminder popup with the initial switch states; each toggle stores "1" or "0" in
	 * the matching form flag and redraws the summary.
	 */
	public void setupNotifyPopup(String notify_1, String notify_3, String notify_5) {
		notifyPopup = new RemindPopup(activity, null, notify_1, notify_3, notify_5, new RemindPopup.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(View v, boolean notify) {
				switch (v.getId()) {
				case R.id.fh_notifity_push1:
					
					if (notify) {
						notify1Text = "";
					} else {
						notify1Text = "";
					}
					formData.notify1 = notify ? "1" : "0";
					break;
				case R.id.fh_notifity_push3:
					if (notify) {
						notify3Text = "";
					} else {
						notify3Text = "";
					}
					formData.notify3 = notify ? "1" : "0";
					break;
				case R.id.fh_notifity_push5:
					if (notify) {
						notify5Text = "";
					} else {
						notify5Text = "";
					}
					formData.notify5 = notify ? "1" : "0";
					break;
				} 
				
				if(TextUtils.isEmpty(notify1Text) && TextUtils.isEmpty(notify3Text) && TextUtils.isEmpty(notify5Text)){
					forwardText.setVisibility(View.GONE);
					String result = "";
					forwardText.setText( result);
				}else{
					// In add mode two of the texts can still be null here, so nulls become empty
					// before joining, which keeps "null" out of the summary.
					if(null == notify1Text){notify1Text = "";}
					if(null == notify3Text){notify3Text = "";}
					if(null == notify5Text){notify5Text = "";}
					forwardText.setVisibility(View.VISIBLE);
					String zong = notify1Text + notify3Text + notify5Text;
					String result = "" + zong.substring(0, zong.length() - 1) + "";
					forwardText.setText( result);
				}
			}
		});
	}
	/**
	 * 选择纪念日类别
	 */
	private class MemorialItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Applies a picked category: shows or hides the gender row by type, updates the labels,
		 * closes the popup and stores the type in the form.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Object obj = memorialAdapter.getItem(position);
			if(obj instanceof FriendMemorialData){
				FriendMemorialData data = (FriendMemorialData) obj;
				if("1".equals(data.type)){
					genderLayout.setVisibility(View.VISIBLE);
					divider.setVisibility(View.VISIBLE);

					nickInput.setHint("");
					nameLabel.setText("");
					
					memorialTypeText.setText("");
					
					formData.gender = "1";
					// selectGender then writes the gender from isMale, so the gender button tapped
					// last wins over the "1" set just above.
					selectGender(isMale);
				}else{
					genderLayout.setVisibility(View.GONE);
					divider.setVisibility(View.GONE);
					
					nickInput.setHint("我和谁的纪念日");
					nameLabel.setText("");
					
					memorialTypeText.setText("");
				}
				
				memorialClassifyText.setText(data.type_name);
				memorialClassifyText.setTextColor(Color.rgb(0, 0, 0));
				memorialPopup.dismiss();
				
				// The new name drives the highlight in getView, and notifyDataSetChanged redraws
				// the rows so the highlight moves to it.
				memorialTypeName = data.type_name;
				formData.anniversaryType = data.type;
					
				memorialAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Lists categories from the shared list and marks the row whose name equals memorialTypeName.
	 */
	public class MemorialAdapter extends BaseAdapter {
		private List<FriendMemorialData> items = null;
		private Context context;

		public MemorialAdapter(Context mContext,
				List<FriendMemorialData> list) {
			this.items = list;
			this.context = mContext;
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row through its ViewHolder tag and inflates item1 only when none is
		 * given.
		 */
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			final ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(this.context).inflate(
						R.layout.item1, null);

				viewHolder.nameText = (TextView) view
						.findViewById(R.id.item1_tv);
				viewHolder.idText = (TextView) view.findViewById(R.id.tv_id);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// The selected name is drawn in red (0xf3, 0x52, 0x55), others in black; when
			// memorialTypeName is null the row keeps the colour it had when it was recycled.
			if(null!=memorialTypeName){
				if(memorialTypeName.equals(items.get(position).type_name)){
					viewHolder.nameText.setTextColor(Color.rgb(0xf3, 0x52, 0x55));
				}else{
					viewHolder.nameText.setTextColor(Color.rgb(0, 0, 0));
				}
			}
			
			viewHolder.nameText.setText(this.items.get(position).type_name);
			// The hidden id view holds the category's type code next to its displayed name.
			viewHolder.idText.setText(this.items.get(position).type);
			return view;
		}

		final class ViewHolder {
			TextView nameText,idText;
		}
	}
	
	/**
	 * Set after the first onResume so the relation check below runs only when the user comes back
	 * to this screen.
	 */
	private boolean resumed;
	LunarCalendar lunarCalendar;
	/**
	 * Takes the relation picked in SelectRelationActivity under request code 500 and writes it to
	 * the label and the form.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 500 && data != null){
			relation = data.getStringExtra("select_relation");
			relationText.setText(relation);
			relationText.setTextColor(Color.rgb(0, 0, 0));
			formData.relation = relation;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// When the current relation is no longer among SelectRelationActivity.allTags, the label
		// returns to its grey prompt and the form relation is cleared.
		if(!SelectRelationActivity.allTags.contains(relation) && resumed){
			relationText.setText("请选择你与TA之间的关系");
			relationText.setTextColor(Color.rgb(177, 177, 177));
			formData.relation = "";
		}
		resumed = true;
	}

	/**
	 * Confirmation shown when an edit has unsaved changes: the OK callback discards them and
	 * closes the screen, while the cancel callback runs submit.
	 */
	public void showExitDialog() {
		exitDialog = new MyOrderHintDialog(activity, R.style.CustomDialog,
				new MyOrderHintDialog.OrderHintCallback() {

					@Override
					public void OkDown() {
						exitDialog.dismiss();
						ViewUtils.hideSoftKeyboard(getActivity());
						activity.finish();
					}

					@Override
					public void CancleDown() {
						submit();
					}
				}, "", "", "");
		exitDialog.show();
	}
	/**
	 * Back handling shares the same change check as the page's back button.
	 */
	public void handleBack() {
		tryExit();
	}
	/**
	 * In edit mode each stored field of the item is compared with the form or the name input, and
	 * the first difference opens the confirmation dialog; with no item, or no difference, the
	 * keyboard is hidden and the activity finishes.
	 */
	public void tryExit(){
		if(friendItem != null){
			if(!(friendItem.name.equals(nickInput.getText().toString().trim()))){
				showExitDialog();
				return;
			}
			if(!(friendItem.anniversary_type.equals(formData.anniversaryType))){
				showExitDialog();
				return;
			}
			if(!(friendItem.gender.equals(formData.gender))){
				showExitDialog();
				return;
			}
			if(!(friendItem.relation.equals(formData.relation))){
				showExitDialog();
				return;
			}
			if(!(friendItem.birtyday_type.equals(formData.birthdayType))){
				showExitDialog();
				return;
			}
			if(!(friendItem.birthday.equals(formData.birthday))){
				showExitDialog();
				return;
			}
			if(!(friendItem.notify.equals(formData.notify))){
				showExitDialog();
				return;
			}
			if(!(friendItem.fphoto_path.equals(formData.photoPath))){
				showExitDialog();
				return;
			}
			if(!(friendItem.notify_1.equals(formData.notify1))){
				showExitDialog();
				return;
			}
			if(!(friendItem.notify_3.equals(formData.notify3))){
				showExitDialog();
				return;
			}
			if(!(friendItem.notify_5.equals(formData.notify5))){
				showExitDialog();
				return;
			}
			if(!(friendItem.remarks.equals(formData.remarks))){
				showExitDialog();
				return;
			}
		}
		ViewUtils.hideSoftKeyboard(getActivity());
		activity.finish();
	}

}
