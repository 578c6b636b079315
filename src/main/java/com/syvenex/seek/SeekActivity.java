/*
 * Shows a search filter screen. onCreate binds the views, adds a one-tag FlowLayout, wires the
 * click and touch handlers, and calls loadFilters. loadFilters requests product.filter_params
 * through ApiClient2. On success, showFilters parses the JSON with Gson into FiltrateCake, adds a
 * FlowLayout of tag buttons for the brands and for each matching group, then shows the content. On
 * failure, the reload page is shown, and touching it without dragging calls loadFilters again.
 * Tapping a brand or group tag opens SearchActivity with that tag's name, logs an analytics event
 * and finishes this activity.
 */
package com.syvenex.seek;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.common.CommFragmentActivityOld;
import com.syvenex.main.FiltrateCake;
import com.syvenex.main.FiltrateCake.Brands;
import com.syvenex.main.FiltrateCake.Groups;
import com.syvenex.main.FiltrateCake.Tags;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.search.SearchActivity;
import com.fenvatix.util.CommonUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SeekActivity extends BaseActivity implements OnClickListener,OnTouchListener {
    private TextView brandTv, tasteTv, priceTv, crowdTv, reloadText;
    private FlowLayout flowLayout;
    private RelativeLayout brandRl, tasteRl, priceRl, crowdRl,
            lookAroundLayout;
    /**
     * showContent and showErrorPage both hide loadingView and make exactly one of resultView and
     * reloadPage visible.
     */
    private View resultView, loadingView, reloadPage ;

    
	/**
	 * The ACTION_DOWN position is kept here so that onTouch can tell a tap from a drag on the
	 * reload page.
	 */
	private MotionEvent downEvent;
	private float downX;
	private float downY;  
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seek_page);
        brandTv = (TextView) findViewById(R.id.brand_tv);
        tasteTv = (TextView) findViewById(R.id.taste_tv);
        priceTv = (TextView) findViewById(R.id.price_tv);
        crowdTv = (TextView) findViewById(R.id.crowd_tv);
        brandRl = (RelativeLayout) findViewById(R.id.brand_rl);
        tasteRl = (RelativeLayout) findViewById(R.id.taste_rl);
        priceRl = (RelativeLayout) findViewById(R.id.price_rl);
        crowdRl = (RelativeLayout) findViewById(R.id.crowd_rl);
        lookAroundLayout = (RelativeLayout) findViewById(R.id.look_around);
        reloadText= (TextView) findViewById(R.id.anew_to_load_tv);
        
        // Each build method assigns the layout it creates to the flowLayout field, so after
        // loading that field holds the last layout built.
        FlowLayout mLayout = buildLookAroundView();
        lookAroundLayout.addView(mLayout);
        
        resultView = findViewById(R.id.mslv);
        loadingView = findViewById(R.id.loading_page_content);
        reloadPage = findViewById(R.id.anew_to_load_page);
        View seek_bar = findViewById(R.id.seek_bar);
        View go_back = findViewById(R.id.go_back);
        View casual_look = findViewById(R.id.casual_look);
        seek_bar.setOnClickListener(this);
        go_back.setOnClickListener(this);
        casual_look.setOnClickListener(this);
        // onTouch retries loadFilters only when the finger is released within 10px of where it
        // went down; a drag over the reload page does nothing.
        reloadPage.setOnTouchListener(this);
        loadFilters();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void loadFilters() {
        ApiClient2 apiClient = ApiClient2.getInstance(this);
        apiClient.invoke("product.filter_params",
                AppPrefs.getInstance(this).buildRequestParams(),
                new ApiInvokeListener() {

                    @Override
                    public void onException(String api, Exception e) {
                        // The error text depends on the exception type: JSONException uses a
                        // string resource, ApiNetException uses one fixed text, and anything else
                        // uses another.
                        if (e instanceof JSONException) {
                            reloadText.setText(R.string.ui_e_msg_json);
                        } else if(e instanceof ApiNetException){
                            reloadText.setText(("当前网络无法连接"));
                        }else{
                            reloadText.setText(("网络不给力，加载失败"));
                        }
                        showErrorPage();
                    }

                    @Override
                    public void onProgressUpdate(String api, String name,
                            int progress) {
                    }

                    @Override
                    public void onComplete(String api, JSONObject result) {
                        // The JSON object is turned back into text and parsed again by Gson in
                        // showFilters, so its shape must match FiltrateCake.
                        showFilters(result.toString());
                    }

                    @Override
                    public void onApiError(String api, ApiError2 error) {
                        // reloadText is not changed here, so an API error shows whatever text the
                        // view already holds.
                        showErrorPage();
                    }

                });
    }

    /**
     * Layouts are appended with addView, so each call adds to the containers without removing
     * earlier ones.
     */
    protected void showFilters(String result) {
        Gson gson = new Gson();
        FiltrateCake newsCenter = gson.fromJson(result, FiltrateCake.class);
        brandTv.setText(("品牌:"));
        FlowLayout mLayout1 = buildBrandTags(newsCenter.search_brands);
        brandRl.addView(mLayout1);
        // Groups are matched by exact name against three fixed labels. A group with any other name
        // is skipped, and a name that appears twice adds two layouts to the same container.
        for (Groups item : newsCenter.groups) {
            if ("口味".equals(item.name)) {
                tasteTv.setText(item.name + ":");
                FlowLayout mLayout = buildGroupTags(item);
                tasteRl.addView(mLayout);
            } 
            if ("人群".equals(item.name)) {
                crowdTv.setText(item.name + ":");
                FlowLayout mLayout = buildGroupTags(item);
                crowdRl.addView(mLayout);
            } 
            // The price label is fixed text, unlike the other two groups, which show item.name.
            if("价格区间".equals(item.name)) {
            	priceTv.setText(("价格:"));
                FlowLayout mLayout = buildGroupTags(item);
                priceRl.addView(mLayout);
            } 
        }
        showContent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.go_back:
            this.finish();
            break;
        case R.id.seek_bar:
            // The 500 and the label are passed as given. Finishing afterwards removes this screen
            // from the back stack.
            CommFragmentActivityOld.startSearchPage(this, null, 500, "搜索页" , "0");
            finish();
            break;
        case R.id.casual_look:
            // These extras carry a null title and brandid, an empty tags_name and ground_id, and
            // cat_id 0. The tag listeners send the same keys, with tags_name set to the tapped
            // tag.
            Intent intent = new Intent(SeekActivity.this,SearchActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", null);
            bundle.putString("brandid", null);
            bundle.putString("tags_name", "");
            bundle.putString("cat_id", "0");
            bundle.putString("ground_id", "");
            intent.putExtras(bundle);
            startActivity(intent);
            MobclickAgent.a(this, "click_search_random");
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Every size here goes through DensityUtil.dip2px. 15 sets the padding and the row gap, 30 the
     * gap between tags, 7 and 16 each tag's inner padding, and 5 the corner radius.
     */
    public FlowLayout buildGroupTags(final Groups item) {
        flowLayout = new FlowLayout(this);
        int mFlowLayoutP = DensityUtil.dip2px(15, this);
        int mFlowLayoutHs = DensityUtil.dip2px(30, this);
        flowLayout.setPadding(mFlowLayoutP, mFlowLayoutP, mFlowLayoutP,
                mFlowLayoutP);
        flowLayout.setHorizontalSpacing(mFlowLayoutHs);
        flowLayout.setVerticalSpacing(mFlowLayoutP);

        int paddingV = DensityUtil.dip2px(7, this );
        int paddingH = DensityUtil.dip2px(16, this );
        int color = 0xFFCECECE;
        int radius = DensityUtil.dip2px(5, this );

        // One pressed drawable is shared by every tag in this layout, while each tag gets its own
        // normal drawable and selector.
        GradientDrawable pressDrawable = DrawableUtil.createRoundRect(color,color, radius);

        for (final Tags items : item.tags) {
            TextView tv = new TextView(SeekActivity.this);
            final GradientDrawable normalDrawable = DrawableUtil.createRoundRect(
                    20, color, radius);
            StateListDrawable selector = DrawableUtil.createSelector(
                    normalDrawable, pressDrawable);
            tv.setBackgroundDrawable(selector);
            // A tag named "全部" gets no text and no listener and is never added, so its TextView is
            // simply dropped.
            if(!items.name.equals(("全部"))) {
	            String name = items.name;
	            tv.setText(name);
	            tv.setTextColor(Color.rgb(0x49, 0x49, 0x49));
	            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
	            tv.setGravity(Gravity.CENTER);
	            tv.setPadding(paddingH, paddingV, paddingH, paddingV);
	            // The Tags object is stored as the view's tag, so the listener reads it back from
	            // the clicked view.
	            tv.setTag(items);
                tv.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Tags tags = (Tags)v.getTag();
                        Intent intent = new Intent(getApplicationContext(),SearchActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", null);
                        bundle.putString("brandid", null);
                        bundle.putString("tags_name", tags.name);
                        bundle.putString("cat_id", "0");
                        bundle.putString("ground_id", "");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("search_keywords", tags.name);
                        // search_type is always "taste" here, whichever group the layout was built
                        // for; brand tags send "brand".
                        map.put("search_type", "taste");
                        MobclickAgent.onEvent(getApplicationContext(), "click_search_keywords",map);
                        finish();
                    }
                });
                flowLayout.addView(tv);
            }
        }
        return flowLayout;
    }

    /**
     * Uses the same spacing and styling as buildGroupTags, but every brand becomes a tag with no
     * name filter. search_brands is iterated directly, so it must not be null.
     */
    public FlowLayout buildBrandTags(List<Brands> search_brands) {
        flowLayout = new FlowLayout(this);
        int mFlowLayoutP = DensityUtil.dip2px(15, this);
        int mFlowLayoutHs = DensityUtil.dip2px(30, this);
        flowLayout.setPadding(mFlowLayoutP, mFlowLayoutP, mFlowLayoutP,
                mFlowLayoutP);
        flowLayout.setHorizontalSpacing(mFlowLayoutHs);
        flowLayout.setVerticalSpacing(mFlowLayoutP);

        int paddingV = DensityUtil.dip2px(7, this );
        int paddingH = DensityUtil.dip2px(16, this );
        int color = 0xFFCECECE;
        int radius = DensityUtil.dip2px(5, this );

        GradientDrawable pressDrawable = DrawableUtil.createRoundRect(color,color, radius);

        for (final Brands brands_items : search_brands) {
            TextView tv = new TextView(SeekActivity.this);
            final GradientDrawable normalDrawable = DrawableUtil.createRoundRect(
                    20, color, radius);
            StateListDrawable selector = DrawableUtil.createSelector(
                    normalDrawable, pressDrawable);
            tv.setBackgroundDrawable(selector);
            String name = brands_items.name;
            tv.setText(name);
            tv.setTextColor(Color.rgb(0x49, 0x49, 0x49));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(paddingH, paddingV, paddingH, paddingV);
            tv.setTag(brands_items);
            tv.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Brands tags = (Brands)v.getTag();
                    Intent intent = new Intent(getApplicationContext(),SearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", null);
                    bundle.putString("brandid", null);
                    bundle.putString("tags_name", tags.name);
                    bundle.putString("cat_id", "0");
                    bundle.putString("ground_id", "");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("search_keywords", tags.name);
                    map.put("search_type", "brand");
                    MobclickAgent.onEvent(getApplicationContext(), "click_search_keywords",map);
                    finish();
                }
            });

            flowLayout.addView(tv);
        }
        return flowLayout;
        
    }
    /**
     * Builds a layout holding one fixed-text tag that has no click listener; taps on casual_look
     * are handled in onClick.
     */
    public FlowLayout buildLookAroundView() {
        flowLayout = new FlowLayout(this);
        int mFlowLayoutP = DensityUtil.dip2px(15, this);
        int mFlowLayoutHs = DensityUtil.dip2px(30, this);
        flowLayout.setPadding(mFlowLayoutP, mFlowLayoutP, mFlowLayoutP,
                mFlowLayoutP);
        flowLayout.setHorizontalSpacing(mFlowLayoutHs);
        flowLayout.setVerticalSpacing(mFlowLayoutP);

        int paddingV = DensityUtil.dip2px(7, this );
        int paddingH = DensityUtil.dip2px(16, this );
        int color = 0xFFCECECE;
        int radius = DensityUtil.dip2px(5, this );

        GradientDrawable pressDrawable = DrawableUtil.createRoundRect(color,color, radius);

        TextView tv = new TextView(this);
        final GradientDrawable normalDrawable = DrawableUtil.createRoundRect(
                20, color, radius);
        StateListDrawable selector = DrawableUtil.createSelector(
                normalDrawable, pressDrawable);
        tv.setBackgroundDrawable(selector);
        String name = "随便看看";
        tv.setText(name);
        tv.setTextColor(Color.rgb(0x49, 0x49, 0x49));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(paddingH, paddingV, paddingH, paddingV);
        flowLayout.addView(tv);
        return flowLayout;
        
    }
    public void showContent() {
        loadingView.setVisibility(View.GONE);
        reloadPage.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
    }
    
    public void showErrorPage() {
        loadingView.setVisibility(View.GONE);
        reloadPage.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
    }

	/**
	 * DOWN and UP return true, so the reload page keeps getting the gesture. A release within 10px
	 * of the press on both axes counts as a tap and retries loadFilters, and a larger movement
	 * returns false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handle = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only the coordinates are kept. The obtained copy is recycled at once, so downEvent
			// must not be read later.
			downEvent = MotionEvent.obtain(event);
			downX = downEvent.getX();
			downY = downEvent.getY();
			downEvent.recycle();
			break;
			
		case MotionEvent.ACTION_MOVE:
            float offsetX = Math.abs(event.getX() - downX);  
            float offsetY = Math.abs(event.getY() - downY);  
  
            // A move over 10px that CommonUtils.isSmallAngle accepts returns false; any other move
            // is consumed.
            if ((offsetY > 10 || offsetX > 10) && CommonUtils.isSmallAngle(offsetX, offsetY)) {  
                // 手指拖动超过10px时不当作点击
            	return false;
			}
			break;
			
		case MotionEvent.ACTION_UP:
            float offsetX2 = Math.abs(event.getX() - downX);  
            float offsetY2 = Math.abs(event.getY() - downY);  
  
            // Example: a press at (100,100) and a release at (105,112) give offsetY2 = 12, which
            // is over 10, so nothing is reloaded.
            if (offsetY2 > 10|| offsetX2 > 10) {  
                // 手指拖动超过10px时不当作点击
            	handle = false;
            }
            else {
				loadFilters();
			}
			break;

		// Any other action, such as a cancel, returns false.
		default:
			handle = false;
			break;
		}
		return handle;
	}
}
