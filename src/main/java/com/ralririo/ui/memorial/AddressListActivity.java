/*
 * Lets the user pick one phone contact and hands it back to the calling screen. onCreate starts a
 * background task that loads and sorts the contacts. Its completion stores them in contactList and
 * attaches an adapter that reads that field directly. The letter index scrolls within the same
 * list. Tapping a row puts friend_name and friend_phone on the launching intent, sets RESULT_OK
 * and finishes.
 */
package com.ralririo.ui.memorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privino.cake.R;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.utils.ContactLoader;
import de.hdodenhof.circleimageview.CircleImageView;
import com.fenvatix.ui.MyView.FLetterListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddressListActivity extends BaseActivity{
	
	// 声明需要的控件
	FLetterListView letterListView;
	ListView friendListView;
	TextView centerText;
	FrameLayout backButton;
	
	/**
	 * Caches a row's child views and is stored as the row's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	static class AddressViewHolder {
		TextView tagView;
		CircleImageView avatarView;
		TextView nameView;
		TextView birthdayView;
		TextView nongliView;
		ImageView addToCloudIcon;
	}

	// 联系人列表
	private List<ContactEntity> contactList;

	/**
	 * FLetterListView字母列表被触摸的监听
	 */
	private class AddressLetterTouchListener implements
			FLetterListView.OnTouchingLetterChangedListener {

		/**
		 * Scans contactList directly; since the adapter shows that same list in the same order, a
		 * match index is also the row position.
		 */
		@Override
		public void onTouchingLetterChanged(String s) {
			if (null == contactList || contactList.size() < 1) {
				return;
			}
			centerText.setText(s);
			centerText.setVisibility(View.VISIBLE);
			letterHandler.removeMessages(hideMessageWhat);
			// Re-arms a single hide message, so the overlay disappears one second after the last
			// touch.
			letterHandler.sendEmptyMessageDelayed(hideMessageWhat, 1000);
			for (int i = 0; i < contactList.size(); i++) {
				ContactEntity subDataList = contactList.get(i);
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
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);

		// Starts empty so the letter-touch guard returns early while the load is still running.
		contactList = new ArrayList<ContactEntity>();

		letterListView = (FLetterListView) findViewById(R.id.fh20_wode_city_letter);
		friendListView = (ListView) findViewById(R.id.lv_friend_list);
		backButton = (FrameLayout) findViewById(R.id.fh_page_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		centerText = (TextView) findViewById(R.id.fh20_wode_city_center_tv);
		centerText.setVisibility(View.GONE);

		letterListView
				.setOnTouchingLetterChangedListener(new AddressLetterTouchListener());

		initHideHandler();
		// 加载联系人异步线程

		new AddressLoadTask().execute();
		
		friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = friendListView.getItemAtPosition(position);
				if (obj instanceof ContactEntity) {
					// Reuses the launching intent as the result, so the caller gets back its own
					// extras plus the two contact fields.
					Intent intent = getIntent();
					
					intent.putExtra("friend_name", ((ContactEntity)obj).getName());
					intent.putExtra("friend_phone", ((ContactEntity)obj).getNumberNoSpace());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
	}
	
	/**
	 * 联系人列表适配器
	 */
	class AddressContactAdapter extends BaseAdapter {
		public Object getItem(int i1) {
			return getContactAt(i1);
		}

		public int getCount() {
			return contactList.size();
		}

		public ContactEntity getContactAt(int position) {
			return contactList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			AddressViewHolder holder;
			ContactEntity bean = getContactAt(position);
			if (convertView == null) {
				convertView = View.inflate(AddressListActivity.this,
						R.layout.item_friend_contain, null);

				holder = new AddressViewHolder();
				holder.avatarView = (CircleImageView) convertView
						.findViewById(R.id.iv_friend_pic);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_friend_name);
				holder.birthdayView = (TextView) convertView
						.findViewById(R.id.tv_friend_birthday);
				holder.tagView = (TextView) convertView
						.findViewById(R.id.tv_friend_tag);
				holder.nongliView = (TextView) convertView
						.findViewById(R.id.tv_is_nongli);
				holder.addToCloudIcon = (ImageView) convertView
						.findViewById(R.id.iv_add_to_cloud);
				convertView.setTag(holder);
			} else {
				holder = (AddressViewHolder) convertView.getTag();
			}

			// Both optional icons are reset on every bind because rows are recycled; this screen
			// never shows the add icon.
			holder.nongliView.setVisibility(View.GONE);
			holder.addToCloudIcon.setVisibility(View.GONE);
			// A header is shown only where the pinyin key changes from the row above, which needs
			// equal keys next to each other, as the sort provides.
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

			holder.tagView.setText(bean.getPinyin());
			holder.avatarView.setImageBitmap(bean.getPhoto());
			holder.nameView.setText(bean.getName());
			// The field named for the birthday shows the spaceless phone number.
			holder.birthdayView.setText(bean.getNumberNoSpace());

			return convertView;
		}

	}

	

	/**
	 * 加载联系人（是一个异步线程）
	 */
	class AddressLoadTask extends AsyncTask<Void, Void, List<ContactEntity>> {

		@Override
		protected List<ContactEntity> doInBackground(Void... params) {

			// Loaded into a local list on the background thread. The field is assigned and the
			// adapter attached only in onPostExecute, after this list is complete.
			List<ContactEntity> loaded = ContactLoader.loadContacts(AddressListActivity.this);

			// Sorting happens off the main thread so the adapter receives rows already grouped by
			// key.
			Collections.sort(loaded);// 排序 A-Z
			return loaded;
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
		// The field is assigned before the adapter is attached because the adapter's getCount and
		// getView read it.
		contactList = data;
		friendListView.setAdapter(new AddressContactAdapter());
	}

}
