/*
 * Hosts the favourites screen with two tabs that share one container: a LikeProductListFragment
 * built with 8801 for products and one built with 8802 for topics. Both fragments are created once
 * in onCreate, and the same instances are swapped into lay_collect on each tab click. The selected
 * tab gets a white background and the selected text colour, while the other gets a transparent
 * background and the default colour. The product tab starts selected.
 */
package com.syvenex.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.privino.cake.R;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.common.CommonPageView;
import com.ralririo.ui.order.OrderListActivity;
import com.umeng.analytics.MobclickAgent;

public class CollectActivity extends BaseActivity implements View.OnClickListener{
	static final String TAG = OrderListActivity.class.getSimpleName();
	private CommonPageView titleBar;
	private View rootView;
	
	private View commodityTab,specialTab;
	private TextView commodityTabText,specialTabText;
	
	private LikeProductListFragment commodityFragment,specialFragment;

	/**
	 * Starts this activity with no extras, since the tab fragments need nothing from the intent.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, CollectActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = CommonPageView.create(this, null, null);
		titleBar.setContentLayout(R.layout.activity_collect);
		titleBar.setTitleRes(R.string.ui_collect_list_title);
		// The activity itself handles the back click, so onClick must cover lay_title_bar_back as
		// well as the two tab ids.
		titleBar.setBackClickListener(this);
		rootView = titleBar.getContentView();

		commodityTab = rootView.findViewById(R.id.lay_collect_commodity);
		specialTab = rootView.findViewById(R.id.lay_collect_special);
		commodityTabText=(TextView) rootView.findViewById(R.id.tv_collect_commodity);
		specialTabText=(TextView) rootView.findViewById(R.id.tv_collect_special);
		commodityTab.setOnClickListener(this);
		specialTab.setOnClickListener(this);
		
		// The two codes pass through to LikeProductListFragment, where they pick the request type,
		// the list read from the response and the row layout.
		commodityFragment = LikeProductListFragment.newInstance(8801);
		specialFragment = LikeProductListFragment.newInstance(8802);
		commodityTab.setBackgroundColor(0xffffffff);
		specialTab.setBackgroundColor(0x00000000);
		commodityTabText.setTextColor(getResources().getColor(R.color.ui_tab_main_selected));
		specialTabText.setTextColor(getResources().getColor(R.color.ui_tab_main_default));
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace, because the container may already hold a fragment restored from saved state.
		// Tab switches later use replace as well.
		ft.replace(R.id.lay_collect, commodityFragment);
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		// Each tab case repeats the colour settings of onCreate for its own tab before replacing
		// the container, so the highlighted tab matches the fragment shown. Clicking the tab
		// already shown still runs a replace with the same fragment.
		switch (v.getId()) {
		case R.id.lay_title_bar_back:
			finish();
			break;
		case R.id.lay_collect_commodity:
			commodityTab.setBackgroundColor(0xffffffff);
			specialTab.setBackgroundColor(0x00000000);
			commodityTabText.setTextColor(getResources().getColor(R.color.ui_tab_main_selected));
			specialTabText.setTextColor(getResources().getColor(R.color.ui_tab_main_default));
			
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.lay_collect, commodityFragment);
			ft.commit();
			
			MobclickAgent.a(this,"click_collectables_tab_products");
			break;
		case R.id.lay_collect_special:
			commodityTab.setBackgroundColor(0x00000000);
			specialTab.setBackgroundColor(0xffffffff);
			commodityTabText.setTextColor(getResources().getColor(R.color.ui_tab_main_default));
			specialTabText.setTextColor(getResources().getColor(R.color.ui_tab_main_selected));
			
			FragmentTransaction ftt = getSupportFragmentManager().beginTransaction();
			ftt.replace(R.id.lay_collect, specialFragment);
			ftt.commit();
			MobclickAgent.a(this,"click_collectables_tab_topics");
			break;
		default:
			break;
		}
	}

}
