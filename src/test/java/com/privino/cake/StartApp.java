package com.privino.cake;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListAdapter;

import com.ralririo.ui.main.MainActivity;
import com.ralririo.ui.start.StartActivity;
import com.syvenex.city.ChooseCityActivity;
import com.syvenex.city.ChooseCityFragment;
import com.syvenex.city.CityBean;
import com.syvenex.city.CityShowDatas;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command (not a test of its own): starts the launcher activity as a user does, walks from the
 * guide through the city chooser to the main screen, selects each tab and writes a PNG of each screen to
 * target/screens. Run by {@code mvn -B test -Dtest=StartApp}.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ShopTestBase {

	private final File dir = new File("target/screens");

	private void shot(Activity activity, String name) throws Exception {
		for (int i = 0; i < 20; i++) { // let replies and images arrive
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void walk() throws Exception {
		giveFix(39.9149, 116.4109); // the phone is in Beijing, by Wangfujing

		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		shot(start, "1-guide");
		ViewPager guide = start.findViewById(R.id.fh20_viewPager_ad);
		guide.setCurrentItem(guide.getAdapter().getCount() - 1);
		shot(start, "2-guide-last");
		start.findViewById(R.id.click_gohome).performClick();

		ChooseCityActivity city = Robolectric.buildActivity(ChooseCityActivity.class,
				shadowOf(start).getNextStartedActivity()).setup().get();
		ChooseCityFragment cities = (ChooseCityFragment) city.getSupportFragmentManager().getFragments().get(0);
		ListAdapter list = cities.getCurrListView().getAdapter();
		waitUntil(() -> list.getCount() > 2);
		shot(city, "3-city");
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItem(i);
			if (item instanceof CityShowDatas && ((CityShowDatas) item).obj instanceof CityBean) {
				list.getView(i, null, cities.getCurrListView()).performClick();
				break;
			}
		}

		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(city).getNextStartedActivity()).setup().get();
		int[] tabs = { R.id.lay_tab_main_home, R.id.lay_tab_main_memorial, R.id.lay_tab_main_search,
				R.id.lay_tab_main_cart, R.id.lay_tab_main_mine };
		String[] names = { "4-home", "5-memorial", "6-nearby", "7-cart", "8-mine" };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			stepThroughFirstUseGuide(main, names[i]);
			shot(main, names[i]);
		}
	}

	/** Taps through the first-use overlay a tab shows once, as a user does. */
	private void stepThroughFirstUseGuide(Activity main, String name) throws Exception {
		View overlay = main.findViewById(R.id.rl_flag);
		if (overlay != null && overlay.isShown()) {
			shot(main, name + "-guide");
			for (int i = 0; i < 5 && overlay.isShown(); i++) {
				main.findViewById(R.id.v_btn_next).performClick();
			}
		}
	}
}
