/*
 * Hosts the five main tabs, shows first-run guide overlays, and starts a few background checks
 * when created. A MainTabFragment in the layout calls onTabSelected, which hides the current
 * fragment and shows the target in one transaction. Each tab fragment is created on first use,
 * except the nearby tab, which is rebuilt on every selection. onCreate reads the mineset extra to
 * choose the starting tab and asks the API client for info and the cart total; the replies arrive
 * in onComplete. guideStep and two saved flags decide which guide image the overlay shows and when
 * it closes.
 */
package com.ralririo.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.shop.NearbyCakeShopFragment;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.memorial.MemorialFragment;
import com.ralririo.utils.SharedPrefs;
import com.moduleGps.gpsService.GPSInfoService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONObject;

/**
 * App main page.
 */
public class MainActivity extends BaseActivity implements ApiInvokeListener, MainTabFragment.OnTabSelectedListener
{
	private static final String TAG = MainActivity.class.getSimpleName();
	public static String sMineSet = "";
	public static int sTabIndex = 0;
	/**
	 * Time of the last back press on the home tab, in milliseconds, used for the double-press
	 * exit.
	 */
	private long lastBackTime = 0L;

	private Fragment homeFragment;
	private Fragment memorialFragment;
	public Fragment nearbyFragment;
	private Fragment cartFragment;
	private Fragment mineFragment;

	MainTabFragment tabFragment;
	private Fragment targetFragment;
	/**
	 * Fragment now shown, hidden at the start of the next switch; it is null before the first
	 * switch and after a visible nearby fragment has been removed.
	 */
	private Fragment currentFragment;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private AppPrefs cakeSettings;
	private ApiClient2 apiManager;

	private View nextButton;
	private ImageView flagImage1;
	private ImageView flagImage2;
	private ImageView flagImage3;
	private ImageView flagImage4;
	private RelativeLayout flagLayout;

	/**
	 * Step of the guide overlay: 1 at start for the home guide, advanced by taps, and set to 4 for
	 * the mine guide.
	 */
	int guideStep = 1;

	/**
	 * launch MainActivity
	 */
	public static void launch(Context context)
	{
		Intent intent = new Intent(context, MainActivity.class);
		// Clears any activities above an existing MainActivity; the mineset value other makes
		// onCreate select the home tab.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("mineset", "other");
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		com.qihoo.appstore.common.updatesdk.lib.a_2.a().a(getApplicationContext(), Color.parseColor("#0A93DB"));
		com.qihoo.appstore.common.updatesdk.lib.a_2.a().a(false);
		com.qihoo.appstore.common.updatesdk.lib.a_2.a().a("com.privino.cake", false, 10*1000L);

		Bundle extras = getIntent().getExtras();
		// onCreate expects the intent to carry extras with a mineset string, as launch supplies,
		// since both are dereferenced.
		String mineset = extras.getString("mineset");
		apiManager = ApiClient2.getInstance(getApplicationContext());
		cakeSettings = AppPrefs.getInstance(getApplicationContext());
		nextButton = findViewById(R.id.v_btn_next);
		int x = getWindowManager().getDefaultDisplay().getWidth();
		int y = getWindowManager().getDefaultDisplay().getHeight();

		// The tap target spans the full width and the lower half of the screen; a 1080 x 1920
		// display, for example, gives a 1080 x 960 area aligned to the bottom.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(x, y / 2);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		nextButton.setLayoutParams(param);
		flagImage1 = (ImageView) findViewById(R.id.iv_image1);
		flagImage2 = (ImageView) findViewById(R.id.iv_image2);
		flagImage3 = (ImageView) findViewById(R.id.iv_image3);
		flagImage4 = (ImageView) findViewById(R.id.iv_image4);
		flagLayout = (RelativeLayout) findViewById(R.id.rl_flag);

		// The home guide shows only while the saved flag is false, starting with the first image.
		boolean homeState = SharedPrefs.getBooleanOrDefault("isHomeFrist", false);
		if (homeState == false)
		{
			flagLayout.setVisibility(View.VISIBLE);

			flagImage1.setVisibility(View.VISIBLE);
			flagImage2.setVisibility(View.GONE);
			flagImage3.setVisibility(View.GONE);
			flagImage4.setVisibility(View.GONE);
		} else
		{
			flagLayout.setVisibility(View.GONE);
		}
		// 点击切换引导图
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// From the starting step 1, the first tap shows the second image and the second
				// tap the third; the third tap closes the overlay. The flag is saved on the first
				// tap, so a guide left unfinished is not shown again. In the mine guide, step 4
				// closes on a single tap.
				switch (guideStep)
				{
					case 0:
						flagImage1.setVisibility(View.VISIBLE);
						flagImage2.setVisibility(View.GONE);
						flagImage3.setVisibility(View.GONE);
						flagImage4.setVisibility(View.GONE);
						guideStep++;
						break;
					case 1:
						SharedPrefs.saveBoolean("isHomeFrist", true);
						flagImage1.setVisibility(View.GONE);
						flagImage2.setVisibility(View.VISIBLE);
						flagImage3.setVisibility(View.GONE);
						flagImage4.setVisibility(View.GONE);
						guideStep++;
						break;
					case 2:
						flagImage1.setVisibility(View.GONE);
						flagImage2.setVisibility(View.GONE);
						flagImage3.setVisibility(View.VISIBLE);
						flagImage4.setVisibility(View.GONE);
						guideStep++;
						break;
					case 3:
						flagLayout.setVisibility(View.GONE);
						break;
					case 4:
						flagLayout.setVisibility(View.GONE);
						break;
				}
			}
		});

		// Both replies come back through onComplete, which stores only the cart total; the error
		// callbacks do nothing.
		apiManager.invoke("common.check_info", cakeSettings.buildRequestParams(), this);
		apiManager.invoke("cart.get_cart_total", cakeSettings.buildRequestParams(), this);
		
		
		// 友盟自动更新
		UmengUpdateAgent.setUpdateCheckConfig(false);
		// The update check runs on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);

		// 获取屏幕尺寸
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		fragmentManager = getSupportFragmentManager();
		tabFragment = (MainTabFragment) fragmentManager.findFragmentById(R.id.frag_main_tab);

		// The mineset value picks the first tab: mineset opens the cart tab (3), myonly opens the
		// mine tab (4), and any other value opens home (0).
		if (mineset.equals("mineset"))
		{
			tabFragment.selectTab(3);
		} else if (mineset.equals("myonly"))
		{
			tabFragment.selectTab(4);
		} else
		{
			tabFragment.selectTab(0);
		}
	}

	/**
	 * Does not call super and writes nothing to outState, so the default saving of view and
	 * fragment state does not run.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	}

	@Override
	public void onBackPressed()
	{
		// On any tab other than home, back returns to home; on home, two presses within 2000 ms
		// exit. For example, a press at 10000 ms records the time and shows a tip, and a press at
		// 11500 ms, 1500 ms later, finishes the activity and ends the process.
		if (currentFragment != homeFragment)
		{
			tabFragment.selectTab(0);
		} else
		{
			if (System.currentTimeMillis() - lastBackTime < 2000)
			{
				MobclickAgent.c(getApplicationContext());
				finish();
				System.exit(0);
			} else
			{
				lastBackTime = System.currentTimeMillis();
				showToast(R.string.ui_exit_tips, 2000);
			}
		}
	}

	@Override
	public void onTabSelected(int index)
	{
		// A single transaction per switch holds the add, remove, hide and show steps and is
		// committed at the end.
		transaction = fragmentManager.beginTransaction();

		// Every tab except nearby restores the saved original location before switching. Index 2
		// of that array goes to the GPS service, and indexes 0 and 1 are saved as the location.
		if (2 != index)
		{
			if (null != cakeSettings)
			{
				//切换回原来的定位
				String[] originalLocations = cakeSettings.getOriginalLocation();
				cakeSettings.saveLocation(originalLocations[0], originalLocations[1]);
				GPSInfoService.currentAddress = originalLocations[2];
			}
		}

		switch (index)
		{
			case 0:
				if (null == homeFragment)
				{
					homeFragment = new HomeFragment();
					transaction.add(R.id.lay_main_content, homeFragment, "home");
				}
				targetFragment = homeFragment;

				break;
			case 1:
				if (null == memorialFragment)
				{
					memorialFragment = MemorialFragment.newInstance();
					transaction.add(R.id.lay_main_content, memorialFragment, "memorial");
				}
				targetFragment = memorialFragment;
				break;
			case 2:
				// Nearby is never reused: the old instance is removed and a new one is added, so
				// it starts fresh each time. If the old one was on screen, currentFragment is
				// cleared so the removed instance is not hidden below.
				if (null != nearbyFragment)
				{
					transaction.remove(nearbyFragment);
					if (currentFragment == nearbyFragment)
					{
						currentFragment = null;
					}
				}
				nearbyFragment = new NearbyCakeShopFragment();
				transaction.add(R.id.lay_main_content, nearbyFragment, "nearby");
				targetFragment = nearbyFragment;
				break;
			case 3:
				if (null == cartFragment)
				{
					cartFragment = CartFragment.newInstance(0);
					transaction.add(R.id.lay_main_content, cartFragment, "cart");
				}
				targetFragment = cartFragment;
				break;
			case 4:
				if (null == mineFragment)
				{
					mineFragment = new MineFragment();
					transaction.add(R.id.lay_main_content, mineFragment, "mine");
				}
				targetFragment = mineFragment;

				// The mine guide shows once: the flag is saved as soon as the overlay opens, and
				// guideStep 4 makes the next tap close it.
				boolean mineState = SharedPrefs.getBooleanOrDefault("isMineFirst", false);
				if (mineState == false)
				{
					guideStep = 4;
					flagLayout.setVisibility(View.VISIBLE);

					flagImage1.setVisibility(View.GONE);
					flagImage2.setVisibility(View.GONE);
					flagImage3.setVisibility(View.GONE);
					flagImage4.setVisibility(View.VISIBLE);
					SharedPrefs.saveBoolean("isMineFirst", true);
				}
				break;
		}

		if (null != currentFragment)
		{
			transaction.hide(currentFragment);
		}

		// For an index outside 0 to 4, targetFragment keeps its value from the previous switch, so
		// that fragment is hidden and shown again.
		if (null != targetFragment)
		{
			transaction.show(targetFragment);
			currentFragment = targetFragment;
			setCurrFragment(targetFragment);
		}

		transaction.commit();
	}

	@Override
	public void onComplete(String api, JSONObject result)
	{
		// Logs every reply at error level; check_info has no case, so its result is only logged.
		Log.e(TAG, result.toString());
		switch (api)
		{
			case "cart.get_cart_total":
				cakeSettings.setCartCount(result.optInt("cart_total"));
				break;
		}
	}

	@Override
	public void onProgressUpdate(String api, String fileName, int fileOrder)
	{
	}

	@Override
	public void onApiError(String api, ApiError2 error)
	{
	}

	@Override
	public void onException(String api, Exception e)
	{
	}
}
