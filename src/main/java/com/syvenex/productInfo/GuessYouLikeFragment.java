/*
 * Shows a product's recommendations as swipeable pages with a dot indicator. loadData requests
 * "product.recommend" for the product id given to newInstance, and the reply comes back through
 * the ApiInvokeListener callbacks. onComplete parses it with Gson and splits it into pages of up
 * to six items, each wrapped in a GuessLikeFragment. onException and onApiError switch to the
 * error view, and tapping that view retries the request. GuessPagerAdapter reads the shared pages
 * list, and the page-change listener keeps dotViews, currentPage and lastPage in step with the
 * pager, which wraps endlessly only with three or more pages.
 */
package com.syvenex.productInfo;

import android.content.Context;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.main.BaseFragment2;
import com.syvenex.main.GuessLikeFragment;
import com.syvenex.main.GuessYouLikeData;
import com.syvenex.main.GuessYouLikeData.Recommend;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.net.callback_interface.MessageCallback;
import com.fenvatix.net.callback_interface.PadMessage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 猜你喜欢
 */
public class GuessYouLikeFragment extends MyFragment implements
		OnClickListener, ApiInvokeListener, MessageCallback {

	/**
	 * Cast from getActivity() in onCreate, so the host must be a MyFragmentActivity. It is also
	 * the Context for the dots and the page fragments.
	 */
	private MyFragmentActivity activity;

	private AppPrefs appPrefs;

	private ApiClient2 apiManager;

	private String productId;// 产品ID
	private String productTitle;

	/**
	 * After showContent, showError or showLoading, exactly one of contentView, loadingView and
	 * errorView is visible.
	 */
	private View rootView, contentView;
	private LinearLayout loadingView;
	private RelativeLayout errorView;

	/**
	 * 推荐数据，每页最多6个
	 */
	private List<Recommend> recommendList1, recommendList2, recommendList3,
			recommendList4, recommendList5, recommendList6;

	private ViewPager pager;
	private LinearLayout dotsLayout;
	/**
	 * Holds one indicator view per page, built by addDots, so a dot's index equals its page index.
	 */
	private List<View> dotViews;

	public final String fragmentName = "com.syvenex.productInfo.GuessYouLikeFragment";

	/**
	 * Filled by onComplete and read by GuessPagerAdapter and onPageSelected. isDestroy clears it.
	 */
	private List<BaseFragment2> pages = new ArrayList<BaseFragment2>();

	public int currentPage = 0;// 代表的是当前那个页卡被显示
	/**
	 * The dot lit before the latest selection, which onPageSelected dims. It starts at 0 because
	 * addDots lights the first dot.
	 */
	private int lastPage = 0;

	/**
	 * Arguments are the only way id and title reach onCreate, which reads them without a null
	 * check, so the fragment must be built here.
	 */
	public static GuessYouLikeFragment newInstance(String id, String title) {
		GuessYouLikeFragment fragment = new GuessYouLikeFragment();
		Bundle bun = new Bundle();
		bun.putString("id", id);
		bun.putString("title", title);
		fragment.setArguments(bun);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MyFragmentActivity) getActivity();
		appPrefs = AppPrefs.getInstance(getActivity());
		apiManager = ApiClient2.getInstance(getActivity());
		Bundle bun = getArguments();
		productId = bun.getString("id");
		productTitle = bun.getString("title");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.guessyououlike_fragment, container,
				false);

		contentView = rootView.findViewById(R.id.guess_rl);
		loadingView = (LinearLayout) rootView.findViewById(R.id.loading);
		errorView = (RelativeLayout) rootView
				.findViewById(R.id.error_page_content);
		errorView.setOnClickListener(this);
		// Runs only after the three state views are found, because showLoading sets their
		// visibility.
		loadData();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onReleaseSource() {

	}

	@Override
	public void onMessage(PadMessage msgContent) {
	}

	@Override
	public boolean isDestroy() {
		// Drops the page fragments before deferring to the base implementation.
		pages.clear();
		return super.isDestroy();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		showLoading();
		Bundle params = appPrefs.buildRequestParams();
		params.putString("id", productId);
		// The reply arrives at this fragment's onComplete, onException or onApiError.
		apiManager.invoke("product.recommend", params, this);
	}

	@Override
	public void onComplete(String api, JSONObject result) {
		showContent();
		Gson gson = new Gson();
		GuessYouLikeData newsCenter = gson.fromJson(result.toString(),
				GuessYouLikeData.class);
		// A reply without a recommend array builds no pages and leaves the content view empty.
		if (newsCenter.recommend != null) {
			pager = (ViewPager) rootView.findViewById(R.id.pbf_pager);
			dotsLayout = (LinearLayout) rootView.findViewById(R.id.dots_ll);
			int recomment_size = newsCenter.recommend.size();
			// Splits by count: 9 items give pages of 6 and 3, and 14 items give 6, 6 and 2. In the
			// last branch the third page takes every item from index 12 on, and 0 items give a
			// single empty page.
			if (recomment_size <= 6) {
				recommendList1 = new ArrayList<Recommend>();
				int i = 0;
				while (i < recomment_size) {
					recommendList1.add(newsCenter.recommend.get(i));
					i++;
				}
				pages.add(new GuessLikeFragment(activity, recommendList1,
						productId, productTitle));
			} else if (recomment_size <= 12 && recomment_size > 6) {
				recommendList2 = new ArrayList<Recommend>();
				recommendList3 = new ArrayList<Recommend>();
				int i = 0;
				while (i < 6) {
					recommendList2.add(newsCenter.recommend.get(i));
					i++;
				}
				i = 6;
				while (i < recomment_size) {
					recommendList3.add(newsCenter.recommend.get(i));
					i++;
				}
				pages.add(new GuessLikeFragment(activity, recommendList2,
						productId, productTitle));
				pages.add(new GuessLikeFragment(activity, recommendList3,
						productId, productTitle));
			} else if (recomment_size > 12) {
				recommendList4 = new ArrayList<Recommend>();
				recommendList5 = new ArrayList<Recommend>();
				recommendList6 = new ArrayList<Recommend>();
				int i = 0;
				while (i < 6) {
					recommendList4.add(newsCenter.recommend.get(i));
					i++;
				}
				i = 6;
				while (i < 12) {
					recommendList5.add(newsCenter.recommend.get(i));
					i++;
				}
				i = 12;
				while (i < recomment_size) {
					recommendList6.add(newsCenter.recommend.get(i));
					i++;
				}
				pages.add(new GuessLikeFragment(activity, recommendList4,
						productId, productTitle));
				pages.add(new GuessLikeFragment(activity, recommendList5,
						productId, productTitle));
				pages.add(new GuessLikeFragment(activity, recommendList6,
						productId, productTitle));
			}

			// Builds one dot per page, with the first one lit.
			addDots(pages.size());

			GuessPagerAdapter pagerAdapter = new GuessPagerAdapter();
			pager.setAdapter(pagerAdapter);
			// Asking the parent not to intercept lets horizontal drags reach the pager inside a
			// scrolling parent. Returning false leaves the event to ViewPager's own handling.
			pager.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// 请求父类中止对事件的拦截
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					// Repeats the request while the page is still moving, so the parent keeps out
					// during the whole scroll.
					pager.getParent().requestDisallowInterceptTouchEvent(true);
				}

				@Override
				public void onPageSelected(int position) {
					// The adapter may report Integer.MAX_VALUE positions, so the modulo maps a
					// virtual position back to a real page. lastPage holds the dot that needs
					// dimming.
					int i = position % pages.size();
					currentPage = i;
					if (dotViews != null) {
						dotViews.get(lastPage).setBackgroundResource(
								R.drawable.guess_you_no);
						dotViews.get(i).setBackgroundResource(
								R.drawable.guess_you_yes);
					}
					lastPage = i;
				}
			});
			// 从中间位置开始，实现左右循环滑动
			int destPosition = pages.size() < 3 ? 0 : Integer.MAX_VALUE / 2
					- Integer.MAX_VALUE / 2 % pages.size();
			// With three pages, Integer.MAX_VALUE / 2 is 1073741823, which 3 divides evenly, so
			// the pager starts at 1073741823. That maps to page 0 and leaves about a billion
			// positions on either side. With fewer pages it starts at 0.
			pager.setCurrentItem(destPosition);
			contentView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onProgressUpdate(String arg0, String arg1, int arg2) {

	}

	@Override
	public void onException(String api, Exception exc) {
		if (exc instanceof JSONException) {
		} else if (exc instanceof ApiNetException) {
		}
		// Every exception, of either checked kind or any other, ends in the error view, whose tap
		// calls loadData again.
		showError();
	}

	@Override
	public void onApiError(String api, ApiError2 error) {
		showError();
	}

	public void showContent() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
	}

	public void showError() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);
	}

	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		// Empties only the lists the last onComplete created. Lists never built are still null and
		// are skipped.
		if (recommendList1 != null)
			recommendList1.clear();
		if (recommendList2 != null)
			recommendList2.clear();
		if (recommendList3 != null)
			recommendList3.clear();
		if (recommendList4 != null)
			recommendList4.clear();
		if (recommendList5 != null)
			recommendList5.clear();
		if (recommendList6 != null)
			recommendList6.clear();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.error_page_content:
			loadData();
			break;
		}
	}

	/**
	 * Hands out the content views of the page fragments, wrapping positions past the page count by
	 * modulo.
	 */
	private class GuessPagerAdapter extends PagerAdapter {

		private View currentView;

		public GuessPagerAdapter() {
		}

		@Override
		public int getCount() {
			// Gives an effectively endless pager when there are three pages. Positions wrap
			// through pages in instantiateItem.
			return pages.size() < 3 ? pages.size() : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Leaves views in the container. instantiateItem detaches a view from its old parent
		 * before reusing it, so one page view can move between positions.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (pages.size() != 0) {
				int index = position % pages.size();
				currentView = pages.get(index).getContentView();
				// A View can have only one parent, and addView on a view that is already attached
				// throws, so the view is removed first.
				ViewParent vp = currentView.getParent();
				if (vp != null) {
					ViewGroup parent = (ViewGroup) vp;
					parent.removeView(currentView);
				}
				container.addView(currentView);
			}
			// With an empty pages list nothing is added, and the result is null or the view from
			// an earlier call.
			return currentView;
		}
	}

	private void addDots(int size) {
		dotViews = new ArrayList<View>();
		// Clears dots from earlier loads so the dot count matches this page count.
		dotsLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			// Each dot is a 12 by 2 dp bar. The margins of 5 are raw pixels, not dp.
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					dpToPx(activity, 12), dpToPx(activity, 2));
			View dot = new View(activity);
			mParams.setMargins(5, 0, 5, 0);
			dot.setLayoutParams(mParams);
			if (i == 0)
				dot.setBackgroundResource(R.drawable.guess_you_yes);
			else
				dot.setBackgroundResource(R.drawable.guess_you_no);
			dotViews.add(dot);
			dotsLayout.addView(dot);
		}
	}

	/**
	 * dp转换成px
	 */
	public static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 2 dp at density
		// 1.75 is 3.5, which becomes 4 rather than 3.
		return (int) (dpValue * scale + 0.5f);
	}
}
