/*
 * Shows the phone's contacts in a letter-indexed list, marks which ones are already friends on the
 * server, and offers entry points to add a birthday or a memorial, or to finish with a result. On
 * resume, an empty MyApplication.memorialPages cache starts the full path: check the contacts
 * permission, load and sort the contacts on an AsyncTask, request the friend list, flag contacts
 * whose numbers match, then cache them as soft references and bind the adapter. A non-empty cache
 * skips loading and the server call and rebuilds the list from the cache. The search box filters
 * allContacts by name or number and pushes the result to the adapter after a 300 ms delay that
 * each new keystroke restarts.
 */
package com.ralririo.ui.memorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.MyApplication;
import com.privino.cake.R;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.friend.FriendListData;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.login.LoginActivity;
import com.ralririo.utils.ContactLoader;
import com.ralririo.utils.KeyboardUtils;
import com.ralririo.utils.SharedPrefs;
import de.hdodenhof.circleimageview.CircleImageView;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonParser;
import com.fenvatix.ui.MyView.FLetterListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class AddRecordActivity extends BaseActivity implements
		View.OnClickListener {
	// 声明需要的控件
	FLetterListView letterListView;
	ListView friendListView;
	FrameLayout backButton;
	TextView centerText;
	LinearLayout addBirthdayLayout,memorialLayout,friendBirthdayLayout;
	EditText searchEdit;
	LinearLayout authorizeHintLayout;
	FrameLayout authorizeButton;

	/**
	 * Holds the row's child views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	static class AddRecordViewHolder {
		TextView tagView;
		CircleImageView avatarView;
		TextView nameView;
		TextView birthdayView;
		TextView nongliView;
		ImageView addToCloudIcon;
		ImageView cloudIcon;
		ImageView addToRightIcon;
	}

	// 联系人适配器
	private ContactAdapter adapter;

	/**
	 * Positions index whatever list setData last received (allContacts or filteredContacts), not
	 * contactList, so the letter index and clicks work on the rows actually shown.
	 */
	class ContactAdapter extends BaseAdapter {
		private List<SoftReference<ContactEntity>> data = new ArrayList();

		public Object getItem(int i1) {
			return getContactAt(i1);
		}

		/**
		 * Keeps the caller's list itself rather than a copy, so the adapter sees later changes to
		 * that list on the next refresh.
		 */
		public void setData(List<SoftReference<ContactEntity>> mList) {
			data = mList;
			notifyDataSetChanged();
		}

		public int getCount() {
			return data.size();
		}

		/**
		 * getItem also routes here, so getItemAtPosition in the click listener gets the
		 * ContactEntity itself and the instanceof check passes.
		 */
		public ContactEntity getContactAt(int position) {
			return data.get(position).get();
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			AddRecordViewHolder holder;
			ContactEntity bean = getContactAt(position);
			if (convertView == null) {
				convertView = View.inflate(AddRecordActivity.this,
						R.layout.item_friend_contain, null);

				holder = new AddRecordViewHolder();
				holder.avatarView = (CircleImageView) convertView
						.findViewById(R.id.iv_friend_pic);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_friend_name);
				holder.cloudIcon = (ImageView) convertView
						.findViewById(R.id.iv_cloud);
				holder.birthdayView = (TextView) convertView
						.findViewById(R.id.tv_friend_birthday);
				holder.tagView = (TextView) convertView
						.findViewById(R.id.tv_friend_tag);
				holder.nongliView = (TextView) convertView
						.findViewById(R.id.tv_is_nongli);
				holder.addToCloudIcon = (ImageView) convertView
						.findViewById(R.id.iv_add_to_cloud);
				holder.addToRightIcon = (ImageView) convertView
						.findViewById(R.id.iv_add_to_right);
				convertView.setTag(holder);
			} else {
				holder = (AddRecordViewHolder) convertView.getTag();
			}

			// Rows are recycled, so every optional view's visibility is set again on each bind;
			// otherwise a reused row would keep the icons of the contact it showed before.
			holder.nongliView.setVisibility(View.GONE);
			holder.addToCloudIcon.setVisibility(View.VISIBLE);
			// A section header is shown only when this row's pinyin key differs from the row
			// above, so rows with the same key must be adjacent; for keys A, A, B the headers
			// appear at positions 0 and 2.
			if (position > 0) {
				ContactEntity preBean = getContactAt(position - 1);
				if (bean.getPinyin().equals(preBean.getPinyin())) {
					holder.tagView.setVisibility(View.GONE);
				} else {
					holder.tagView.setVisibility(View.VISIBLE);
				}
			} else if (position == 0) {
				holder.tagView.setVisibility(View.VISIBLE);
			}

			// Friends get the right-arrow icon and others get the add icon; the plain cloud icon
			// is hidden in both branches.
			if( bean.isCloud()){
				// 已加入
				holder.cloudIcon.setVisibility(View.GONE);
				holder.addToCloudIcon.setVisibility(View.GONE);
				holder.addToRightIcon.setVisibility(View.VISIBLE);
			}else{
				// 未加入
				holder.cloudIcon.setVisibility(View.GONE);
				holder.addToCloudIcon.setVisibility(View.VISIBLE);
				holder.addToRightIcon.setVisibility(View.GONE);
			}
			
			holder.tagView.setText(bean.getPinyin());
			
			// 有服务器上的好友头像时显示它，否则显示通讯录头像
			if (bean.friendItem != null && !TextUtils.isEmpty(bean.friendItem.fphoto_path)) {
				ImageLoader.getInstance().displayImage(bean.friendItem.fphoto_path, holder.avatarView);
			} else {
				holder.avatarView.setImageBitmap(bean.getPhoto());
			}
			
			holder.nameView.setText(bean.getName());
			// The field named for the birthday shows the phone number with spaces removed.
			holder.birthdayView.setText(bean.getNumberNoSpace());

			return convertView;
		}

	}

	// 联系人列表
	private List<ContactEntity> contactList;

	/**
	 * FLetterListView字母列表被触摸的监听
	 */
	private class LetterTouchListener implements
			FLetterListView.OnTouchingLetterChangedListener {

		/**
		 * Shows the touched letter in the centre overlay, then scrolls to the first adapter row
		 * whose key equals the letter ignoring case or contains it; while a search filter is
		 * active it jumps only within the filtered rows.
		 */
		@Override
		public void onTouchingLetterChanged(String s) {
			if (null == allContacts || allContacts.size() < 1) {
				return;
			}
			centerText.setText(s);
			centerText.setVisibility(View.VISIBLE);
			letterHandler.removeMessages(hideMessageWhat);
			// Removing the pending hide first leaves only one scheduled hide, so the overlay stays
			// up until one second after the last touch.
			letterHandler.sendEmptyMessageDelayed(hideMessageWhat, 1000);
			for (int i = 0; i < adapter.getCount(); i++) {
				ContactEntity subDataList = adapter.getContactAt(i);
				String key = subDataList.getPinyin();

				if (key.equalsIgnoreCase(s) || key.contains(s)) {
					friendListView.setSelection(i);
					break;
				}
			}
		}
	}

	// 隐藏中间的显示的字母的TextView
	private final int hideMessageWhat = 100;
	/**
	 * Created in initHideHandler at the end of onCreate; hiding the overlay goes through it so the
	 * delay runs on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler letterHandler;

	@SuppressLint("HandlerLeak")
	private void initHideHandler() {
		letterHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == hideMessageWhat) {
					centerText.setVisibility(View.GONE);
				}
			}
		};
	}

	/**
	 * 联系人列表分组和显示集合
	 */
	private List<SoftReference<ContactEntity>> allContacts = new ArrayList();
	/**
	 * Search result, rebuilt as a new list on every text change so the list the adapter currently
	 * holds is never changed in place.
	 */
	private List<SoftReference<ContactEntity>> filteredContacts = new ArrayList();
	
	/**
	 * Delays adapter updates from the search box; beforeTextChanged clears its queue, so only the
	 * update from the latest keystroke runs.
	 */
	private Handler searchHandler  = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_record);

		// Starts empty so handleFriendList and saveContactsToCache have a list to read before
		// contacts are loaded.
		contactList = new ArrayList<ContactEntity>();

		letterListView = (FLetterListView) findViewById(R.id.fh20_wode_city_letter);
		backButton = (FrameLayout) findViewById(R.id.fh_page_back);
		friendListView = (ListView) findViewById(R.id.lv_friend_list);
		centerText = (TextView) findViewById(R.id.fh20_wode_city_center_tv);
		centerText.setVisibility(View.GONE);
		
		authorizeHintLayout = (LinearLayout) findViewById(R.id.rl_ask_user_toGet);
		authorizeButton = (FrameLayout) findViewById(R.id.fl_btn_authorize);

		letterListView.setOnTouchingLetterChangedListener(new LetterTouchListener());
		
		addBirthdayLayout = (LinearLayout) findViewById(R.id.ll_add_birthday);
		memorialLayout = (LinearLayout) findViewById(R.id.ll_memoral);
		friendBirthdayLayout = (LinearLayout) findViewById(R.id.ll_friend_birthday);
		searchEdit = (EditText) findViewById(R.id.et_search_friend);

		backButton.setOnClickListener(this);
		addBirthdayLayout.setOnClickListener(this);
		authorizeButton.setOnClickListener(this);
		memorialLayout.setOnClickListener(this);
		friendBirthdayLayout.setOnClickListener(this);
		
		// Only rows not yet marked as friends react to a tap, opening AddBirthdayActivity with the
		// contact's name and spaceless number.
		friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = friendListView.getItemAtPosition(position);
				if (obj instanceof ContactEntity) {
					ContactEntity bean = (ContactEntity) obj;
					if(!bean.isCloud()){
						// 不是好友,进入添加纪念日页面
						AddBirthdayActivity.startWithNewFriend(AddRecordActivity.this, bean.getName(),bean.getNumberNoSpace());
					}
				}
			}
		});
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
				//搜索
				filteredContacts = new ArrayList();
				
				for(int i = 0 ; i < allContacts.size() ; i ++){
					ContactEntity contact = allContacts.get(i).get();
					if(contact.getName().contains(s) || contact.getNumberNoSpace().contains(s)){
						filteredContacts.add(new SoftReference<ContactEntity>(contact));
					}
					
				}
				searchHandler.postDelayed(new Runnable() {
					public void run() {
						//更新界面
						if (adapter != null) {
							adapter.setData(filteredContacts);
						}
						
					}
				}, 300);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Runs before the matching onTextChanged posts its update, so clearing here
				// cancels the update from the previous keystroke.
				searchHandler.removeCallbacksAndMessages(null);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		initHideHandler();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A null or empty global cache sends the screen down the full load path; otherwise the
		// cached entries are shown directly.
		if(MyApplication.memorialPages == null || MyApplication.memorialPages.size() ==0){
			// 检查通讯录权限
			boolean has_permission = false;
			PackageManager pm = this.getPackageManager();
			// The permission is checked against the fixed package name "com.privino.cake", not
			// getPackageName().
			int result = pm.checkPermission("android.permission.READ_CONTACTS", "com.privino.cake");
			if (PackageManager.PERMISSION_GRANTED == result) {
				has_permission = true;
			}

			// Without the permission only the authorize hint is shown, and no adapter is attached.
			if (has_permission) {
				// 已经有权限了
				// 加载联系人异步线程
				new LoadContactsTask().execute();
			} else {
				// 没有权限
				// 请求权限
				authorizeHintLayout.setVisibility(View.VISIBLE);
			}
		}else{
			authorizeHintLayout.setVisibility(View.GONE);
			
			//不是第一次进入该activity才会进入改分支
			allContacts = new ArrayList();
			contactList = new ArrayList<ContactEntity>();
			// Entries whose referent has been collected are skipped, so the rebuilt list can be
			// shorter than the cache.
			for (SoftReference<ContactEntity> ref : MyApplication.memorialPages) {
				ContactEntity contact = ref.get();
				if (contact != null) {
					// 持有强引用，避免显示期间被回收
					contactList.add(contact);
					allContacts.add(ref);
				}
			}
			adapter = new ContactAdapter();

			friendListView.setAdapter(adapter);
			
			adapter.setData(allContacts);
		}
		
	}
	
	/**
	 * Asks "friend.lst" for the user's friends. Error code 107 opens the login screen. On an
	 * exception or an error the contacts are shown with no friend marked.
	 */
	private void loadFriendsFromServer() {
		Bundle lReqParam = AppPrefs.getInstance(this).buildRequestParams();
		ApiClient2.getInstance(this).invoke("friend.lst", lReqParam, new ApiInvokeListener() {

			@Override
			public void onException(String apiName, Exception e) {
				handleFriendList(null);
			}

			@Override
			public void onProgressUpdate(String apiName, String outMessage, int inProgress) {
			}

			@Override
			public void onComplete(String apiName, JSONObject response) {
				// The response is turned back into a string because handleFriendList parses JSON
				// text through JsonParser.
				handleFriendList(response.toString());
			}

			/**
			 * API出错时回调
			 */
			@Override
			public void onApiError(String apiName, ApiError2 e) {

				if (107 == e.getCode()) {
					LoginActivity.launchLogin(AddRecordActivity.this);
				}
				// After launching login the list is still bound, so the screen shows contacts with
				// no friend marks.
				handleFriendList(null);

			}

		});
	}
	
	protected void handleFriendList(String json) {
		// Compares each friend's phone with every contact's spaceless number and sets the cloud
		// flag on matches; when parsing gives no list data, no contact is marked.
		ApiResponse _acr = (ApiResponse) JsonParser.parse(json);
		FriendListData listData = FriendListData.parser(_acr);
		if (listData != null && listData.listData != null) {
			for (int i = 0; i < listData.listData.size(); i++) {
				for(ContactEntity contact : contactList){
					if(contact.getNumberNoSpace().equals(listData.listData.get(i).phone)){
						//已经是好友了
						contact.setCloud(true);
					}
				}

			}
		}
		// Must run before the next line, because allContacts is taken from the cache this fills.
		saveContactsToCache();
		// allContacts becomes the global list object itself, so search and the letter index read
		// the cache directly.
		allContacts = MyApplication.memorialPages; // 通讯录
		adapter = new ContactAdapter();
		
		friendListView.setAdapter(adapter);
		
		adapter.setData(allContacts);
		
	}

	/**
	 * 保存联系人List到全局缓存
	 */
	private void saveContactsToCache() {
		// An empty or null contact list leaves the previous cache contents in place.
		if(contactList == null || contactList.isEmpty()){
			return;
		}
		MyApplication.memorialPages.clear();
		for(ContactEntity bean:contactList){
			MyApplication.memorialPages.add(new SoftReference<ContactEntity>(bean));
		}
	}

	/**
	 * 加载联系人（是一个异步线程）
	 */
	class LoadContactsTask extends AsyncTask<Void, Void, List<ContactEntity>> {

		@Override
		protected List<ContactEntity> doInBackground(Void... params) {
			// The loaded list goes into the contactList field and is also returned; an empty or
			// null result is treated as no authorization.
			contactList = ContactLoader.loadContacts(AddRecordActivity.this);
			if(contactList == null || contactList.isEmpty()){
				//用户没有授权
				SharedPrefs.saveBoolean("hasAuthorize", false);
				// Setting isFrist makes the authorize button open the app settings screen instead
				// of retrying the load.
				SharedPrefs.saveBoolean("isFrist", true);
				// View changes are posted with runOnUiThread because doInBackground runs off the
				// main thread.
				runOnUiThread(new Runnable() {
					public void run() {
						//显示授权框
						authorizeHintLayout.setVisibility(View.VISIBLE);
					}
				});
			}else{
				//用户已经授权
				SharedPrefs.saveBoolean("hasAuthorize", true);
				runOnUiThread(new Runnable() {
					public void run() {
						//隐藏授权框
						authorizeHintLayout.setVisibility(View.GONE);
					}
				});
			}
			// Uses ContactEntity's natural ordering; getView's section headers depend on rows with
			// equal keys ending up adjacent.
			Collections.sort(contactList);
			return contactList;
		}

		@Override
		protected void onPostExecute(List<ContactEntity> data) {
			super.onPostExecute(data);
			onContactsLoaded(data);
		}
	}

	/**
	 * 加载完通讯录之后的处理
	 * 
	 * @param data
	 */
	protected void onContactsLoaded(List<ContactEntity> data) {
		// The contacts are already in contactList, so the next step is the friend request, which
		// marks them and binds the adapter.
		loadFriendsFromServer();
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh_page_back:
			// Hides the soft keyboard tied to the search box before the activity closes.
			KeyboardUtils.hideSoftInput(searchEdit,this);
			finish();
			break;
		case R.id.ll_add_birthday:
			// The values 2001 and null are passed to startWithRecommend unchanged.
			AddBirthdayActivity.startWithRecommend(AddRecordActivity.this, 2001,null);
			break;
		case R.id.ll_memoral:
			AddMemorialActivity.start(AddRecordActivity.this);
			break;
		case R.id.ll_friend_birthday:
			// Returns the launching intent unchanged with RESULT_OK and closes, leaving the
			// friend-birthday action to the caller.
			setResult(Activity.RESULT_OK, getIntent());
			finish();
			break;
		case R.id.fl_btn_authorize:
			// 跳转到程序设置界面
			if(SharedPrefs.getBoolean("isFrist")){
				openAppSettings(this);
			}else{
				new LoadContactsTask().execute();
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Builds an intent for this app's details screen; on API 9 and later it uses the standard
	 * settings action with a package URI, otherwise it names the older settings activity directly.
	 */
	private void openAppSettings(Context context) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", getPackageName(),
					null));
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName",
					getPackageName());
		}
		startActivity(intent);
	}

}
