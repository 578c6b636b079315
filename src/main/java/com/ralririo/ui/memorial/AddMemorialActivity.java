/*
 * Lists anniversary types a user can add, from one request that fills both a grid of recommended
 * types and a column of anniversary groups. loadMemorials calls friend.anniversaries and stores
 * the parsed MemorialBean in memorial. RecommendAdapter reads memorial for the grid, and
 * refreshItems turns it into one inflated row per group. A grid tap opens AddBirthdayActivity with
 * the chosen recommendation, a row tap opens MemorialListActivity with the group index and the
 * whole bean, and the back cell finishes the activity.
 */
package com.ralririo.ui.memorial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.memorial.bean.MemorialBean;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class AddMemorialActivity extends BaseActivity implements OnClickListener {
	private GridView typeGrid;
	private LinearLayout itemsLayout;
	private RecommendAdapter adapter;
	private ApiClient2 apiClient;
	private AppPrefs cakeHelper;
	private FrameLayout backLayout;
	/**
	 * This stays null until the request succeeds, and both the adapter and refreshItems treat null
	 * as no data.
	 */
	private MemorialBean memorial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_memorial);
		typeGrid = (GridView) findViewById(R.id.gv_type_memorial);
		itemsLayout = (LinearLayout) findViewById(R.id.ll_memorial_items);
		// 返回
		backLayout = (FrameLayout) this.findViewById(R.id.fh_page_back);
		backLayout.setOnClickListener(this);

		apiClient = ApiClient2.getInstance(this);
		cakeHelper = AppPrefs.getInstance(this);

		adapter = new RecommendAdapter();
		typeGrid.setAdapter(adapter);
		typeGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition goes through getItem, which returns null when there is no
				// data, so the instanceof check also filters out null.
				Object obj = typeGrid.getItemAtPosition(position);
				if (obj instanceof MemorialBean.RecommendsBean) {
					AddBirthdayActivity.startWithRecommend(AddMemorialActivity.this, 2002, (MemorialBean.RecommendsBean) obj);
				}
			}
		});
		// This runs once per creation, and both lists stay empty until the reply arrives.
		loadMemorials();
	}
	private void loadMemorials(){
		Bundle params = AppPrefs.getInstance(this).buildRequestParams();
		ApiInvokeListener handler =  new ApiInvokeListener() {
		    
			@Override
			public void onProgressUpdate(String api, String name, int progress) {
			}
			
			// Failures and API errors are reported with a short toast.
			@Override
			public void onException(String api, Exception e) {
				// No retry is offered; the lists simply stay empty.
				showToast("加载失败，请稍后重试");
			}
			
			@Override
			public void onComplete(String api, JSONObject resp) {
				Gson gson = new Gson();
				// The whole bean is replaced, and both lists are then redrawn from it.
				memorial = gson.fromJson(resp.toString(), MemorialBean.class);
				refreshItems();
			}
			
			@Override
			public void onApiError(String api, ApiError2 err) {
				showToast(err.getMessage());
			}
			};
		ApiClient2.getInstance(this).invoke("friend.anniversaries", params, handler);
	}
	 /**
	  * Rows are appended without clearing itemsLayout, so each call adds a complete new set after
	  * any rows already shown.
	  */
	 protected void refreshItems(){
		 adapter.notifyDataSetChanged();
		 if(memorial!=null&&memorial.getAnniversaries()!=null){
			 for (int i = 0; i < memorial.getAnniversaries().size(); i++) {
				
				 View child = View.inflate(this, R.layout.item_anniversaries, null);
				LinearLayout ll_memorial_item1 = (LinearLayout)child.findViewById(R.id.ll_memorial_item1);
				TextView tv_anniver_name = (TextView)child.findViewById(R.id.tv_anniver_name);
				TextView tv_anniver_types = (TextView)child.findViewById(R.id.tv_anniver_types);
				tv_anniver_name.setText(memorial.getAnniversaries().get(i).getGroup_name());
				// The index and bean are stored as view tags so the listener reads them at click
				// time. An anonymous class cannot capture i, because i changes on every pass of
				// the loop.
				ll_memorial_item1.setTag(R.id.item_tag_a, i);
				ll_memorial_item1.setTag(R.id.item_tag_b, memorial);
				String str = "";
				int n = memorial.getAnniversaries().get(i).getGroup_tags().size();
				// At most three tag names are shown, each followed by a space, so tags A, B, C and
				// D give "A B C ".
				n = n > 3 ? 3 : n;
				for (int j = 0; j < n; j++) {
					str = str + memorial.getAnniversaries().get(i).getGroup_tags().get(j).getName() + " ";
				}
				tv_anniver_types.setText(str);
				ll_memorial_item1.setOnClickListener(new OnClickListener(){
					 @Override
					 public void onClick(View v) {
						 MemorialListActivity.start(AddMemorialActivity.this, (int)(v.getTag(R.id.item_tag_a)), (MemorialBean)(v.getTag(R.id.item_tag_b)));
					 }
					} );
				
				itemsLayout.addView(child);
			}
				
			
		 }
	}
	public static void start(Context context) {
		Intent intent = new Intent(context, AddMemorialActivity.class);
		context.startActivity(intent);
	}

	class RecommendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// This reports zero until memorial and its recommends exist, which keeps getView from
			// indexing missing data. The notifyDataSetChanged call in refreshItems makes the grid
			// ask again.
			return (memorial != null && memorial.getRecommends() != null) ? memorial.getRecommends().size() : 0;
		}

		public MemorialBean.RecommendsBean getRecommend(int i) {
			return (memorial != null && memorial.getRecommends() != null) ? memorial.getRecommends().get(i) : null;
		}
		@Override
		public Object getItem(int i) {
			
			return getRecommend(i);
		}

		@Override
		public long getItemId(int i) {
			// Item ids are simply the positions.
			return i;
		}

		@Override
		public View getView(int position, View view, ViewGroup container) {
			ViewHolder holder;
			// A recycled view reuses the ViewHolder stored in its tag instead of looking up its
			// children again.
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(AddMemorialActivity.this, R.layout.item_recommend, null);
				holder.image = (ImageView) view.findViewById(R.id.iv_memorial_pic);
				holder.name = (TextView) view.findViewById(R.id.tv_memorial_name);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			MemorialBean.RecommendsBean recommend = getRecommend(position);
			// A null recommendation leaves the recycled view showing whatever it held before.
			if (recommend != null) {
				ImageLoader.getInstance().displayImage(recommend.getImage_path(), holder.image);
				holder.name.setText(recommend.getName());
			}
			return view;
		}
	}

	static class ViewHolder {
		ImageView image;
		TextView name;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh_page_back:
			finish();
			break;
		default:
			break;
		}
	}
}
