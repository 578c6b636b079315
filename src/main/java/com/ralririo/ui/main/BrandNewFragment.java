/*
 * Shows the brands of one category in two switchable lists, all brands and hot brands, loaded from
 * the "brand.lst" API. newInstance stores the category id as an argument, and createContentView
 * reads it, wires the tabs and back view, starts the request and attaches both adapters. The
 * adapters read the fragment's brands and hots lists at call time; parseBrands swaps in the parsed
 * lists and notifies both. Tapping a row in either list opens SearchActivity for that brand and
 * records an analytics event.
 */
package com.ralririo.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.main.MyBaseFragment;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.ui.memorial.bean.BrandBean;
import com.ralririo.ui.search.SearchActivity;
import com.fenvatix.util.DensityUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ApiInvokeListener callbacks on the fragment itself do nothing; the brand request in
 * loadBrands passes its own anonymous listener.
 */
public class BrandNewFragment extends MyBaseFragment implements View.OnClickListener, ApiInvokeListener {
	private View rootView4;
	private ListView brandListView;
	private ListView hotListView;
	private LinearLayout brandTabLayout;
	private LinearLayout hotTabLayout;
	private TextView brandTabText;
	private TextView hotTabText;
	private View brandTabIndicator;
	private View hotTabIndicator;
	private FrameLayout backLayout;
	private BrandAdapter brandAdapter;
	private HotBrandAdapter hotAdapter;
	private String catId;
	/**
	 * Both lists start empty so each adapter reports zero rows until parseBrands replaces these
	 * references with the parsed lists.
	 */
	private List<BrandBean.BrandsBean> brands = new ArrayList<BrandBean.BrandsBean>();
	private List<BrandBean.HotsBean> hots = new ArrayList<BrandBean.HotsBean>();

	@Override
	public View createContentView(LayoutInflater inflater) {
		rootView4 = inflater.inflate(R.layout.fragment_brand_all, null);
		Bundle bun = getArguments();
		// Raw display width in pixels, kept so HotBrandAdapter can size each banner image to the
		// screen.
		screenWidth = mActivity.getWindowManager().getDefaultDisplay()
				.getWidth();
		// getArguments returns null if no arguments were set, so the fragment expects to be built
		// through newInstance.
		catId = bun.getString("cat_id");
		brandListView = (ListView) rootView4.findViewById(R.id.lv_brand_all);
		hotListView = (ListView) rootView4.findViewById(R.id.lv_brand_hot);
		brandTabLayout = (LinearLayout) rootView4
				.findViewById(R.id.ll_tab_brand);
		hotTabLayout = (LinearLayout) rootView4.findViewById(R.id.ll_tab_hot);
		backLayout = (FrameLayout) rootView4.findViewById(R.id.go_back);
		// indicator
		brandTabText = (TextView) rootView4.findViewById(R.id.tv_tab_brand);
		hotTabText = (TextView) rootView4.findViewById(R.id.tv_tab_hot);
		brandTabIndicator = rootView4.findViewById(R.id.v_tab_item1);
		hotTabIndicator = rootView4.findViewById(R.id.v_tab_item2);

		brandTabLayout.setOnClickListener(this);
		hotTabLayout.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		// The response arrives later through the anonymous listener in loadBrands, which hands it
		// to parseBrands.
		loadBrands();
		brandAdapter = new BrandAdapter();
		hotAdapter = new HotBrandAdapter();
		rootView4.findViewById(R.id.go_back).setOnClickListener(this);
		brandListView.setAdapter(brandAdapter);
		hotListView.setAdapter(hotAdapter);
		hotListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// getItemAtPosition goes through the adapter's getItem; the instanceof
						// check skips a null item or any row of another type.
						Object obj = hotListView.getItemAtPosition(position);
						if (obj instanceof BrandBean.HotsBean) {
							BrandBean.HotsBean bean = (BrandBean.HotsBean) obj;
							String title = bean.getName();
							String brandid = bean.getId();
							String catid = bean.getCat_id();
							// After the search screen starts, the "toBrandInfo" event is logged
							// with the brand name as its value.
							openSearch(title, brandid, catid);
							// 友盟
							MobclickAgent.a(mActivity, "toBrandInfo",
									title);
						}
					}
				});
		brandListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Same flow as the hot list, but reading BrandsBean items from the
						// all-brands adapter.
						Object obj = brandListView.getItemAtPosition(position);
						if (obj instanceof BrandBean.BrandsBean) {
							BrandBean.BrandsBean bean = (BrandBean.BrandsBean) obj;
							String title = bean.getName();
							String brandid = bean.getId();
							String catid = bean.getCat_id();
							openSearch(title, brandid, catid);
							// 友盟
							MobclickAgent.a(mActivity, "toBrandInfo",
									title);
						}
					}
				});
		return rootView4;
	}

	/**
	 * Always sends all five keys; tags_name and ground_id go as empty strings, so only title,
	 * brand id and category carry values.
	 */
	private void openSearch(String title, String brandid, String catid) {

		Intent intent = new Intent(mActivity, SearchActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("brandid", brandid);
		bundle.putString("tags_name", "");
		bundle.putString("cat_id", catid);
		bundle.putString("ground_id", "");
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
	}

	/**
	 * Puts the category id in the arguments bundle, where createContentView reads it back as
	 * catId.
	 */
	public static BrandNewFragment newInstance(String cat_id) {
		BrandNewFragment bf = new BrandNewFragment();
		Bundle bun = new Bundle();
		bun.putString("cat_id", cat_id);
		bf.setArguments(bun);
		return bf;
	}

	private void loadBrands() {
		// Starts from the shared request parameters built by AppPrefs and adds this fragment's
		// category.
		Bundle params = AppPrefs.getInstance(context).buildRequestParams();
		params.putString("cat_id", catId);
		ApiClient2.getInstance(context).invoke("brand.lst", params,
				new ApiInvokeListener() {

					@Override
					public void onException(String api, Exception e) {
						// A JSON error shows a fixed message and a network error shows the
						// exception's own message; any other exception type shows nothing.
						if (e instanceof JSONException) {
							Toast.makeText(mActivity, R.string.ui_e_msg_json,
									Toast.LENGTH_SHORT).show();
						} else if (e instanceof ApiNetException) {
							Toast.makeText(mActivity, e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onProgressUpdate(String api, String name,
							int progress) {

					}

					@Override
					public void onComplete(String api, JSONObject result) {
						// The JSONObject is turned back into text so Gson can map it onto
						// BrandBean.
						parseBrands(result.toString());
					}

					@Override
					public void onApiError(String api, ApiError2 error) {

					}

				});

	}

	/**
	 * Because both adapters read the brands and hots fields on every call, swapping the references
	 * and notifying both adapters is enough to refresh both lists.
	 */
	protected void parseBrands(String result) {
		BrandBean bean = new Gson().fromJson(result, BrandBean.class);
		brands = bean.getBrands();
		hots = bean.getHots();
		brandAdapter.notifyDataSetChanged();
		hotAdapter.notifyDataSetChanged();
	}

	@Override
	public void onComplete(String api, JSONObject result) {

	}

	/**
	 * Stays 0 until createContentView reads the display width.
	 */
	int screenWidth = 0;

	@Override
	public void onProgressUpdate(String api, String name, int progress) {

	}

	@Override
	public void onException(String api, Exception e) {

	}

	@Override
	public void onApiError(String api, ApiError2 error) {

	}

	/**
	 * Backs the all-brands list; the row position doubles as the item id.
	 */
	class BrandAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getBrand(position);
		}

		@Override
		public int getCount() {
			return brands.size();
		}

		public BrandBean.BrandsBean getBrand(int position) {
			return brands.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			BrandViewHolder holder = null;

			// A new row is inflated only when no recycled view is offered; its child lookups are
			// cached in a holder stored as the view's tag and reused on later binds.
			if (null == convertView) {
				holder = new BrandViewHolder();
				convertView = View.inflate(mActivity, R.layout.item_brand, null);
				holder.picture = (ImageView) convertView
						.findViewById(R.id.iv_brand_pic);
				holder.infoText = (TextView) convertView
						.findViewById(R.id.tv_brand_info);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_brand_name);
				convertView.setTag(holder);
			} else {
				holder = (BrandViewHolder) convertView.getTag();
			}
			BrandBean.BrandsBean bean = getBrand(position);

			ImageLoader.getInstance().displayImage(bean.getImage_path(),
					holder.picture);

			holder.nameText.setText(bean.getName());
			holder.infoText.setText(bean.getShort_description());
			// The short description is set but the view is hidden on every bind, so brand rows
			// show only the picture and name.
			holder.infoText.setVisibility(View.GONE);
			return convertView;
		}

	}

	static class BrandViewHolder {
		ImageView picture;
		TextView nameText;
		TextView infoText;
	}

	@Override
	public void onClick(View v) {
		// go_back finishes the fragment; each tab shows its own list and hides the other with GONE
		// so only one takes up space.
		switch (v.getId()) {
		case R.id.go_back:
			this.finish();
			break;

		case R.id.ll_tab_brand:
			brandListView.setVisibility(View.VISIBLE);
			hotListView.setVisibility(View.GONE);

			// The selected tab's text is disabled and the other enabled, which marks the current
			// tab; the unselected indicator is made INVISIBLE rather than GONE so it keeps its
			// space.
			brandTabText.setEnabled(false);
			brandTabIndicator.setVisibility(View.VISIBLE);

			hotTabText.setEnabled(true);
			hotTabIndicator.setVisibility(View.INVISIBLE);
			break;

		case R.id.ll_tab_hot:
			brandListView.setVisibility(View.GONE);
			hotListView.setVisibility(View.VISIBLE);

			brandTabText.setEnabled(true);
			brandTabIndicator.setVisibility(View.INVISIBLE);

			hotTabText.setEnabled(false);
			hotTabIndicator.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * Backs the hot list; unlike BrandAdapter it shows the description and sizes each banner to
	 * the screen.
	 */
	class HotBrandAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getHot(position);
		}

		@Override
		public int getCount() {
			return hots.size();
		}

		public BrandBean.HotsBean getHot(int position) {
			return hots.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			HotBrandViewHolder holder = null;

			if (null == convertView) {
				holder = new HotBrandViewHolder();
				convertView = View.inflate(mActivity, R.layout.item_brand_hot,
						null);
				holder.picture = (ImageView) convertView
						.findViewById(R.id.iv_hot_brand_pic);
				holder.infoText = (TextView) convertView
						.findViewById(R.id.tv_hot_brand_info);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_hot_brand_name);
				convertView.setTag(holder);
			} else {
				holder = (HotBrandViewHolder) convertView.getTag();
			}
			BrandBean.HotsBean bean = getHot(position);

			// Banner width is the screen width minus 22.3dp, and its height is two fifths of that
			// with integer division; for example a 1080px screen at density 3 gives about 1080 -
			// 67 = 1013 wide and 1013 * 2 / 5 = 405 high.
			int mw = screenWidth
					- DensityUtils.dpToPxFromContext(22.3f, mActivity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mw,
					mw * 2 / 5);
			// Margins are converted from dp on every bind, since new layout params replace the
			// picture's old ones each time.
			lp.topMargin = DensityUtils.dpToPxFromContext(11.3f, mActivity);
			lp.bottomMargin = DensityUtils.dpToPxFromContext(11.3f, mActivity);
			lp.leftMargin = DensityUtils.dpToPxFromContext(11.3f, mActivity);
			lp.rightMargin = DensityUtils.dpToPxFromContext(15.8f, mActivity);
			holder.picture.setLayoutParams(lp);

			// Hot rows load rec_image_path, while brand rows load image_path.
			ImageLoader.getInstance().displayImage(
					bean.getRec_image_path(), holder.picture);

			holder.nameText.setText(bean.getName());
			holder.infoText.setText(bean.getShort_description());
			return convertView;
		}

	}

	static class HotBrandViewHolder {
		ImageView picture;
		TextView nameText;
		TextView infoText;
	}

	@Override
	public void initViews() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key finishes the fragment, and returning true
		// consumes it; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
