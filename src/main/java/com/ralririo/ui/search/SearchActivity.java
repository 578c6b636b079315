/*
 * Hosts one BrandFragment and exposes this activity's filter-panel views through public static
 * fields so that fragment can drive them directly. onCreate stores the screen width in
 * BrandFragment.screenWidth, copies up to seven string extras, binds the views and adds the
 * fragment built from those strings. The back key and taps on the translucent overlay share one
 * close sequence keyed on BrandFragment's static flags: brand menu first, then tag panel, then the
 * overlay itself, each slid right by the screen width. onDestroy clears the static views only
 * while they still point at this instance's layout.
 */
package com.ralririo.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privino.cake.R;
import com.syvenex.main.BrandFragment;
import com.syvenex.main.MyBaseFragment;
import com.fenvatix.ui.MyView.FLetterListView;
import com.ralririo.ui.base.BaseActivity;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
	
	// 自定义的controller控制器
	public static RelativeLayout classifyLayout;		// 分类
	/**
	 * Besides dimming the page, its click closes the open filter layer, and onDestroy compares it
	 * against findViewById to tell whether the statics still belong to this instance.
	 */
	public static RelativeLayout translucenceLayout;	// 半透明
	public static TextView confirmText;					// 确认
	public static RelativeLayout selectLayout;			// 标签的显示面板
	public static ListView classifyList;				// 分类列表
	public static LinearLayout leftButtonLayout;		// 左按钮 总布局
	public static TextView cityText;					// 左按钮 显示当前的城市
	public static TextView resetText;					// 重置
	public static TextView headlineText;				// 标题
	public static ListView selectList;					// 标签列表
	public static RelativeLayout brandMenuLayout;		// 品牌侧边菜单
	public static ListView brandList;					// 品牌的列表
	public static FLetterListView sideBar;					// 字母表
	public static ImageView returnMenuImage;			// 返回菜单的按钮
	public static ImageView returnBrandImage;			// 返回品牌的按钮
	public static TextView allCommodityText;			// 所有商品


	
	// 依赖的fragment
	private MyBaseFragment brandFragment;

	
	
	
	// 传给fragment的数据
	private String title;
	/**
	 * Each stays null unless the launching intent carries the matching key, and all seven are
	 * passed positionally to BrandFragment.newInstance.
	 */
	private String brandId;
	private String tagsName;
	private String classifyId;
	private String classifyName;
	private String groundId;
	private String catId;
	

	



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_brand);
		
        // The width must be stored before the fragment is created, because both BrandFragment and
        // the slide-out animations below use it as the travel distance.
        DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		BrandFragment.screenWidth = metrics.widthPixels;
	    // BrandFragment.screenWidth	屏幕宽度
		
		Bundle extras = getIntent().getExtras();				
		// A missing key leaves its field null, so the fragment receives null rather than an empty
		// string for that argument.
		if (extras.getString("title") != null){
			title= extras.getString("title");
		}
		if (extras.getString("brandid") != null){
			brandId = extras.getString("brandid");
		}
		if (extras.getString("tags_name") != null){
			tagsName = extras.getString("tags_name");
		}
		if (extras.getString("classifyid") != null){
			classifyId = extras.getString("classifyid");
		}
		if (extras.getString("classifyname") != null){
			classifyName = extras.getString("classifyname");
		}
		if (extras.getString("ground_id") != null){
			groundId = extras.getString("ground_id");
		}		
		if (extras.getString("cat_id") != null){
			catId = extras.getString("cat_id");
		}
		
		// Bound after setContentView, since findViewById needs the inflated main_brand layout;
		// later launches overwrite these statics with their own views.
		classifyLayout = (RelativeLayout) findViewById(R.id.rl_classify);
		translucenceLayout = (RelativeLayout) findViewById(R.id.rl_translucence);
		confirmText = (TextView) findViewById(R.id.confirm);
		selectLayout = (RelativeLayout) findViewById(R.id.rl_select);
		classifyList = (ListView) findViewById(R.id.lv_classify);
		leftButtonLayout = (LinearLayout) findViewById(R.id.fh_page_left_button);
		cityText = (TextView) findViewById(R.id.fh_page_left_button_city);
		resetText = (TextView) findViewById(R.id.reset);
		headlineText = (TextView) findViewById(R.id.headline);
		selectList = (ListView) findViewById(R.id.lv_select);
		brandMenuLayout = (RelativeLayout) findViewById(R.id.brand_menu);
		brandList = (ListView) findViewById(R.id.lv_brand);
		sideBar = (FLetterListView) findViewById(R.id.sidrbar);
		returnMenuImage = (ImageView) findViewById(R.id.return_menu);
		returnBrandImage = (ImageView) findViewById(R.id.return_brand);
		allCommodityText = (TextView) findViewById(R.id.allcommodity);
		
		
		// Only the overlay is wired here, which is why onClick handles just rl_translucence.
		translucenceLayout.setOnClickListener(this);
		
		
	
		FragmentManager fragmentManager = getSupportFragmentManager();	
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		brandFragment = BrandFragment.newInstance(title,brandId,tagsName,classifyId,classifyName,groundId,catId);
		// The fragment goes into the main_brand container; commit schedules the transaction, so
		// the fragment is attached on a later pass of the main thread rather than before onCreate
		// returns.
		transaction.add(R.id.main_brand, brandFragment);		
		transaction.commit();

	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }	
	

    
    /**
     * Each press closes one layer: the grade list if visible, otherwise, while filterChanged is
     * set, the brand menu, else the tag panel, else the overlay. Example: with the brand menu open
     * over the overlay, the first press hides the menu, the second hides the overlay and clears
     * filterChanged, and only the third reaches super.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        if (BrandFragment.gradeListContainer.getVisibility() == View.VISIBLE) {
        	BrandFragment.gradeListContainer.setVisibility(View.GONE);
        	BrandFragment.gradePanelOpen = false;
		} 
        else {
    		if (BrandFragment.filterChanged) {
    			if (BrandFragment.brandPanelVisible) {
    				// Moves from x offset 0 to screenWidth, so the panel slides fully off to the
    				// right in 200 ms; with a repeat count of 0 the REVERSE mode never takes
    				// effect.
    				TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, BrandFragment.screenWidth, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
    		        ta.setRepeatCount(0);
    		        ta.setDuration(200);
    		        ta.setRepeatMode(Animation.REVERSE);
    		        brandMenuLayout.startAnimation(ta);
    		        brandMenuLayout.setVisibility(View.GONE);
    		        BrandFragment.brandPanelVisible = false;
    		        // tagPanelShown is cleared together with the panel flag, so BrandFragment sees
    		        // no tag panel after the brand menu closes.
    		        BrandFragment.tagPanelShown = false;
    			}
    			else if(BrandFragment.tagPanelVisible){
    				TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, BrandFragment.screenWidth, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
    		        ta.setRepeatCount(0);
    		        ta.setDuration(200);
    		        ta.setRepeatMode(Animation.REVERSE);
    		        selectLayout.startAnimation(ta);
    		        selectLayout.setVisibility(View.GONE);
    		        // Closing the tag panel also resets menuReturned, so all three related flags
    		        // are left false.
    		        BrandFragment.menuReturned = false;
    		        BrandFragment.tagPanelVisible = false;
    		        BrandFragment.tagPanelShown = false;
    			}
    			else {
    				TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, BrandFragment.screenWidth, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
    		        ta.setRepeatCount(0);
    		        ta.setDuration(200);
    		        ta.setRepeatMode(Animation.REVERSE);
    		        translucenceLayout.startAnimation(ta);
    		        translucenceLayout.setVisibility(View.GONE);
    		        // filterChanged is cleared only when the overlay itself closes, so the next
    		        // back press falls through to normal activity handling.
    		        BrandFragment.filterChanged = false;
    			}
    		}
    		else {
    			super.onBackPressed();
    		}
		}
    }
	
	
	/**
	 * Same close sequence as onBackPressed but with a 500 ms slide and no grade-list step; when
	 * filterChanged is false a tap on the overlay does nothing.
	 */
	@Override
	public void onClick(View target) {
		switch (target.getId()) {
		case R.id.rl_translucence:
    		if (BrandFragment.filterChanged) {
    			if (BrandFragment.brandPanelVisible) {
    				TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, BrandFragment.screenWidth, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
    		        ta.setRepeatCount(0);
    		        ta.setDuration(500);
    		        ta.setRepeatMode(Animation.REVERSE);
    		        brandMenuLayout.startAnimation(ta);
    		        brandMenuLayout.setVisibility(View.GONE);
    		        BrandFragment.brandPanelVisible = false;
    		        BrandFragment.tagPanelShown = false;
    			}
    			else if(BrandFragment.tagPanelVisible){
    				TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, BrandFragment.screenWidth, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
    		        ta.setRepeatCount(0);
    		        ta.setDuration(500);
    		        ta.setRepeatMode(Animation.REVERSE);
    		        selectLayout.startAnimation(ta);
    		        selectLayout.setVisibility(View.GONE);
    		        BrandFragment.menuReturned = false;
    		        BrandFragment.tagPanelVisible = false;
    		        BrandFragment.tagPanelShown = false;
    			}
    			else {
    				TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, BrandFragment.screenWidth, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
    		        ta.setRepeatCount(0);
    		        ta.setDuration(500);
    		        ta.setRepeatMode(Animation.REVERSE);
    		        translucenceLayout.startAnimation(ta);
    		        translucenceLayout.setVisibility(View.GONE);
    		        BrandFragment.filterChanged = false;
    			}
    		}
    		break;
    	default:
    		break;
		}
    }	

	
	@Override
	public void onDestroy(){
    	// Clears these static view references, when they still belong to this activity, so they
    	// no longer hold this destroyed activity's views.
    	if (translucenceLayout == findViewById(R.id.rl_translucence)) {
    	if (classifyList != null) 		classifyList = null;
    	if (brandList != null)			brandList = null;
    	if (returnMenuImage != null) 	returnMenuImage = null;
    	if (returnBrandImage != null) 	returnBrandImage = null;
    		classifyLayout = null;
    		translucenceLayout = null;
    		confirmText = null;
    		selectLayout = null;
    		leftButtonLayout = null;
    		cityText = null;
    		resetText = null;
    		headlineText = null;
    		selectList = null;
    		brandMenuLayout = null;
    		sideBar = null;
    		allCommodityText = null;
    	}
    	super.onDestroy();
	}	
	
	
};
