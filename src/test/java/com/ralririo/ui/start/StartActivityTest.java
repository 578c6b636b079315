/*
 * Covers the start screen's two modes. On first run a five-page guide ends in a button that marks
 * the splash shown and moves on: to the city chooser, or to the main screen when a city is already
 * saved. On later runs a splash ad either opens a product when tapped or moves on by itself after
 * at least three seconds. The seed splash entry is edited before the activity is built, so the ad
 * targets product 102.
 */
package com.ralririo.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.syvenex.productInfo.ProductInfoActivity;
import com.ralririo.ui.main.MainActivity;
import com.syvenex.city.ChooseCityActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class StartActivityTest extends ShopTestBase {

	private AppPrefs prefs() {
		return AppPrefs.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Swipes the guide to its last page and taps the button that appears there. */
	private Intent walkGuide() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		View goHome = activity.findViewById(R.id.click_gohome);
		ViewPager pager = activity.findViewById(R.id.fh20_viewPager_ad);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(View.GONE, goHome.getVisibility());
		// Turning to index 4, the last of the 5 pages, is what makes the go-home button visible.
		pager.setCurrentItem(4);
		assertEquals(View.VISIBLE, goHome.getVisibility());
		goHome.performClick();
		assertTrue(activity.isFinishing());
		assertTrue(prefs().isSplashShown());
		// Returns the next screen's intent so each test can check where the guide leads.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void firstRunGuideLeadsToTheCityChooser() throws Exception {
		Intent next = walkGuide();
		assertEquals(ChooseCityActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void firstRunWithASavedCityOpensTheMainScreen() throws Exception {
		prefs().saveCity("2", "上海");
		Intent next = walkGuide();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The main screen is started with mineset set to other.
		assertEquals("other", next.getStringExtra("mineset"));
	}

	@Test
	public void laterRunTapOnAProductAdOpensTheProduct() throws Exception {
		prefs().setSplashShown(true);
		prefs().saveCity("2", "上海");
		// The seed is changed before the activity is built, so the ad it loads points at product
		// 102.
		server.getStore().seed.getAsJsonObject("splash").addProperty("type", "product");
		server.getStore().seed.getAsJsonObject("splash").addProperty("item", "102");
		final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		final ImageView ad = activity.findViewById(R.id.iv_start_main);
		// The ad becomes clickable once its data has arrived.
		waitUntil(() -> ad.isClickable());
		ad.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		Intent product = shadowOf(activity).getNextStartedActivity(); // the latest first
		assertEquals(ProductInfoActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("102", product.getStringExtra("id"));
		// MainActivity was started before the product screen, so it is read second.
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterRunWithoutATapLeavesAfterThreeSeconds() throws Exception {
		prefs().setSplashShown(true);
		final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Advances the paused main looper in 100 ms steps until the activity finishes. The uptime
		// difference then shows at least 3000 ms went by, and with no saved city the chooser
		// opens.
		long start = SystemClock.uptimeMillis();
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return activity.isFinishing();
		});
		assertTrue(SystemClock.uptimeMillis() - start >= 3000);
		assertEquals(ChooseCityActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
