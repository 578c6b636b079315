/*
 * Tests of the main screen: tab switching, the start tab chosen by the mineset extra, the
 * step-by-step guide overlay and the back button. open saves a city, lets MainActivity.launch
 * build the intent, puts its own mineset value over the extra and sets up a new activity,
 * replacing the activity field each time. shown drains the main looper and returns the fragment
 * now showing in lay_main_content. phoneWithCity is public and static so that HomeFragmentTest can
 * reuse it.
 */
package com.ralririo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;

import com.google.gson.JsonObject;
import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.ralririo.ui.memorial.MemorialFragment;
import com.syvenex.shop.NearbyCakeShopFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ShopTestBase {

	private MainActivity activity;

	/** The start screens left a city chosen. */
	public static void phoneWithCity() {
		Application app = RuntimeEnvironment.getApplication();
		// Saves city id 1 named 北京 in the AppPrefs singleton; HomeFragmentTest checks for exactly
		// this id and name.
		AppPrefs.getInstance(app).saveCity("1", "北京");
	}

	/** Starts the main screen with the intent MainActivity.launch sends, its extra replaced by mineset. */
	private MainActivity open(String mineset) {
		Application app = RuntimeEnvironment.getApplication();
		phoneWithCity();
		MainActivity.launch(app);
		// putExtra overwrites the mineset value that launch set, so each test picks its own first
		// tab.
		Intent intent = shadowOf(app).getNextStartedActivity().putExtra("mineset", mineset);
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		return activity;
	}

	private Fragment shown() {
		// Idling runs the fragment transactions posted by the last click, so the fragment list
		// reflects it.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// Tabs are hidden rather than removed, so the first fragment in the content container
			// that is not hidden is taken as the current one.
			if (f.getId() == R.id.lay_main_content && !f.isHidden()) {
				return f;
			}
		}
		return null;
	}

	private boolean visible(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void tabsSwitchTheScreenAndTheCartCountIsFetched() throws Exception {
		JsonObject u = server.getStore().users.get(0);
		// The token main-token maps to the first stored user, and setting it in AppPrefs makes the
		// app act as that user.
		server.getStore().tokens.put("main-token", u);
		AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setToken("main-token");
		// The server cart keyed 1 holds item 1011 with quantity 2, so the fetched cart count
		// should be 2.
		server.getStore().cart("1").put("1011", 2);
		open("other");
		assertTrue(shown() instanceof HomeFragment);
		activity.findViewById(R.id.lay_tab_main_memorial).performClick();
		assertTrue(shown() instanceof MemorialFragment);
		activity.findViewById(R.id.lay_tab_main_search).performClick();
		assertTrue(shown() instanceof NearbyCakeShopFragment);
		activity.findViewById(R.id.lay_tab_main_cart).performClick();
		assertTrue(shown() instanceof CartFragment);
		activity.findViewById(R.id.lay_tab_main_mine).performClick();
		assertTrue(shown() instanceof MineFragment);
		assertTrue(activity.findViewById(R.id.iv_tab_main_mine).isSelected());
		assertFalse(activity.findViewById(R.id.iv_tab_main_home).isSelected());
		// The cart count arrives asynchronously, so it is polled rather than read once.
		waitUntil(() -> AppPrefs.getInstance(activity).getCartCount() == 2);
	}

	@Test
	public void minesetExtraChoosesTheFirstTab() {
		// Each open builds a fresh activity: mineset starts on the cart tab and myonly on the mine
		// tab.
		assertTrue(open("mineset").getCurrFragment() instanceof CartFragment);
		assertTrue(open("myonly").getCurrFragment() instanceof MineFragment);
		// the mine guide (image 4) shows once, one tap hides it
		assertTrue(visible(R.id.iv_image4));
		activity.findViewById(R.id.v_btn_next).performClick();
		assertFalse(visible(R.id.rl_flag));
	}

	@Test
	public void homeGuideIsSteppedByTapsAndShownUntilTapped() {
		open("other");
		// The guide overlay rl_flag starts on image 1, and each tap on v_btn_next moves it one
		// step.
		assertTrue(visible(R.id.rl_flag) && visible(R.id.iv_image1));
		View next = activity.findViewById(R.id.v_btn_next);
		next.performClick();
		assertTrue(visible(R.id.iv_image2) && !visible(R.id.iv_image1));
		next.performClick();
		assertTrue(visible(R.id.iv_image3));
		next.performClick();
		assertFalse(visible(R.id.rl_flag));
		// A second, new activity no longer shows the guide, so the dismissal outlives the
		// activity.
		open("other");
		assertFalse(visible(R.id.rl_flag));
	}

	@Test
	public void backReturnsHomeThenAsksBeforeExit() {
		open("other");
		activity.findViewById(R.id.lay_tab_main_cart).performClick();
		// The first back press from another tab returns to home and selects its icon; only the
		// second one shows the exit toast, and the activity keeps running.
		activity.onBackPressed();
		assertTrue(shown() instanceof HomeFragment);
		assertTrue(activity.findViewById(R.id.iv_tab_main_home).isSelected());
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.ui_exit_tips), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
