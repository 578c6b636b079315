/*
 * Shows a first-run guide of five full-screen images in a ViewPager with a circle indicator, and
 * the go-home button appears only on the last page (index 4). Tapping that button opens the main
 * screen if the login info has a city and the city picker otherwise. It then marks the splash as
 * shown, so StartActivity takes its splash branch on later starts, and finishes the host activity.
 */
package com.ralririo.ui.start;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.city.ChooseCityActivity;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.main.MainActivity;
import com.fenvatix.net.login.RequestUtils;
import com.fenvatix.ui.MyView.MyImageView;
import com.fenvatix.ui.Specil.CirclePageIndicator;

public class WelcomeFragment extends BaseFragment {
	private final int fixedCode=127;
	
	private FragmentActivity activity;
	
	private View rootView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured once, so the click handler and the adapter's image views use the host activity
		// as it was at creation.
		activity = getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.welcome_group_splash_layout, container, false);		
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = rootView.findViewById(R.id.click_gohome);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判断是否有默认城市  持有--主页  无---选择城市页面
				
				String[] c = RequestUtils.getLoginInfo(getActivity()).getCityInfo();
				if (c != null && !TextUtils.isEmpty(c[0])) {
		    		MainActivity.launch(getActivity()); 
				} else {
		           //调用 选择城市
					ChooseCityActivity.showCitys(activity);
				}
				
				// The flag is set before finishing, so the next launch skips this guide.
				AppPrefs.getInstance(getActivity()).setSplashShown(true);
		        activity.finish();
			}
		});
		// Hidden at first; the page listener makes it visible only on the last page.
		view.setVisibility(View.GONE);
		
		
		
		final AdPagerAdapter adapter = new AdPagerAdapter();
		final ViewPager fh20_viewPager_ad = (ViewPager)rootView.findViewById(R.id.fh20_viewPager_ad);
		fh20_viewPager_ad.setAdapter(adapter);
		
		final CirclePageIndicator indicator = (CirclePageIndicator)rootView.findViewById(R.id.fh20_viewPager_ad_choose_indicator);
		// The count of 5 matches AdPagerAdapter.getCount, and selecting page 0 first makes the
		// indicator start on the first image.
		indicator.setCount(5);
		indicator.onPageSelected(0);
		indicator.setViewPager(fh20_viewPager_ad);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Position 4 is the last of the five pages, so swiping back from it hides the
				// button again.
				if (position == 4) {
					view.setVisibility(View.VISIBLE);
				}
				else {
					view.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	

	/**
	 * Every page is a new full-screen image view, so nothing is cached or reused between pages.
	 */
	private class AdPagerAdapter extends PagerAdapter{   
    	@Override  
    	public int getCount() {   
    		return 5; 
    	}  

    	@Override   
    	public Object instantiateItem(View container, int position) {   
    		// createImage always returns a new view, so the detach branch runs only if that view
    		// already has a parent, and any failure while adding it is silently ignored.
    		ImageView v = createImage(position);
    		try{
        		if(v.getParent()!=null){
        			ViewGroup vg = (ViewGroup)v.getParent();
        			vg.removeView(v);
        		}    			
        		((ViewGroup)container).addView(v); 
    		}catch(Exception e){}
    		return v;   
    	}   		
    	@Override   
    	public void destroyItem(View container, int position, Object object) {  
    		((ViewGroup)container).removeView((View)object);
    	}   
    	@Override   
    	public boolean isViewFromObject(View view, Object object) {   
    		// A page matches its key by identity, because instantiateItem returns the added view
    		// itself.
    		return view == object;   
    	}   
    	@Override   
    	public Parcelable saveState() {   
    		// Returning null means no pager state survives recreation, and restoreState has
    		// nothing to read.
    		return null;   
    	}   
    	@Override   
    	public void finishUpdate(View container) {   
    	}   
    	@Override   
    	public void restoreState(Parcelable state, ClassLoader loader) {   
    	}   
    	@Override   
    	public void startUpdate(View container) {   
    	}   
    	@Override   
    	public CharSequence getPageTitle(int position) {   
    		return null;   
    	} 
    	private ImageView createImage(int pos){
    		MyImageView iv = new MyImageView(activity);
    		iv.setScaleType(ImageView.ScaleType.FIT_XY);
    		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    		iv.setLayoutParams(lp);
    		// Positions 0 to 4 map to splarsh1 through splarsh5; any other position keeps the
    		// splarsh1 default.
    		int resId = R.drawable.splarsh1;
    		switch(pos){
    		case 0:resId = R.drawable.splarsh1;break;
    		case 1:resId = R.drawable.splarsh2;break;
    		case 2:resId = R.drawable.splarsh3;break;
    		case 3:resId = R.drawable.splarsh4;break;
    		case 4:resId = R.drawable.splarsh5;break;
    		}
    		iv.setImageResource(resId);
    		return iv;
    	}
    };   
    
    
}
