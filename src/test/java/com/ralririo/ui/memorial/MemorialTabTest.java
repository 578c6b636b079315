/*
 * Tests the memorial tab under Robolectric with a logged-in user and a fake server store. It
 * covers the anniversary feed, the friends page with its letter index and search, the profile edit
 * reached from that page, and the day counts shown for solar and lunar birthdays. Each test opens
 * MainActivity or DynamicActivity and clicks a tab view. It then retries a check with waitUntil
 * until the asynchronous load fills a RecyclerView or ListView. texts flattens a view tree into
 * searchable text, and layout sizes a view so a RecyclerView binds its rows.
 */
package com.ralririo.ui.memorial;

import com.privino.cake.LoggedInTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.privino.cake.R;
import com.privino.server.Store;
import com.syvenex.common.CommFragmentActivityOld;
import com.ralririo.ui.main.MainActivity;
import com.ralririo.utils.LunarCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

public class MemorialTabTest extends LoggedInTest {

	/**
	 * Walks the tree depth first and joins each TextView's text with a trailing newline, so a
	 * number at the start of a line can be matched later; views that are neither TextView nor
	 * ViewGroup add nothing.
	 */
	static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/**
	 * A RecyclerView only binds rows after it is measured and laid out, so the view is given a
	 * fixed 1080 by 4000 pixel area; a null view is ignored, which lets callers pass a view that
	 * may not exist yet.
	 */
	static void layout(View v) {
		if (v == null) {
			return;
		}
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 1080, 4000);
	}

	@Test
	public void memorialTabShowsTheFeedAndSwitchesToFriends() throws Exception {
		logIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("mineset", "other");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		main.findViewById(R.id.lay_tab_main_memorial).performClick();

		// The feed loads asynchronously, so the check is retried; layout runs on every try because
		// newly arrived data is bound only on a fresh layout.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				RecyclerView feed = main.findViewById(R.id.rv_my_dynamic);
				if (feed == null) {
					return false;
				}
				layout(feed);
				// Both seeded feed entries must be bound before the tab switch.
				return texts(feed).contains("李华") && texts(feed).contains("Tom");
			}
		});

		main.findViewById(R.id.ll_tab_friend).performClick();
		ViewPager pager = main.findViewById(R.id.my_viewpager);
		// The tab click moves the pager synchronously, so its page can be asserted without
		// waiting.
		assertEquals(1, pager.getCurrentItem());
		final ListView friends = main.findViewById(R.id.lv_friend_list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Two rows means both seeded friends have arrived.
				return friends.getAdapter() != null && friends.getAdapter().getCount() == 2;
			}
		});
	}

	@Test
	public void completingMyProfileFromTheFriendsTabKeepsGenderAndBirthdayType() throws Exception {
		logIn();
		// The asserts at the end read this same store object, so the values the app saves through
		// the fake server show up in it. Setting birthday_type to 0 first lets the last assert
		// prove the save keeps it.
		JsonObject me = Store.find(server.getStore().users, "username", "13800000001");
		me.addProperty("birthday_type", "0");
		final DynamicActivity memorial = Robolectric.buildActivity(DynamicActivity.class).setup().get();
		memorial.findViewById(R.id.ll_tab_friend).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The set-info row is clicked only after it becomes visible.
				return memorial.findViewById(R.id.ll_set_info).getVisibility() == View.VISIBLE;
			}
		});
		memorial.findViewById(R.id.ll_set_info).performClick();
		// The click starts a new activity instead of changing the page, so the test builds that
		// activity from the intent the shadow recorded.
		final Activity edit = Robolectric.buildActivity(CommFragmentActivityOld.class,
				shadowOf(memorial).getNextStartedActivity()).setup().get();
		// Male comes from the stored profile, and the assert on gender 1 below checks that saving
		// keeps it.
		assertTrue(edit.findViewById(R.id.tv_edit_info_male).isSelected());
		((EditText) edit.findViewById(R.id.et_edit_info_day)).setText("19");
		edit.findViewById(R.id.tv_edit_info_save).performClick();
		// Saving goes to the server and finishes the screen afterwards, so waiting for isFinishing
		// makes sure the store is written before it is read.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		assertEquals("19", me.get("birth_day").getAsString());
		assertEquals("1", me.get("gender").getAsString());
		assertEquals("0", me.get("birthday_type").getAsString());
	}

	@Test
	public void friendsAreSearchedAndJumpedToByLetter() throws Exception {
		logIn();
		final DynamicActivity memorial = Robolectric.buildActivity(DynamicActivity.class).setup().get();
		memorial.findViewById(R.id.ll_tab_friend).performClick();
		final ListView friends = memorial.findViewById(R.id.lv_friend_list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return friends.getAdapter() != null && friends.getAdapter().getCount() == 2;
			}
		});
		// The letter index is given a 60 by 2700 area so that a touch's y position maps to a
		// letter. A down event at x 30, y 2050 must land on T, and the list must jump to row 1.
		View letters = memorial.findViewById(R.id.fh20_wode_city_letter);
		letters.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2700, View.MeasureSpec.EXACTLY));
		letters.layout(0, 0, 60, 2700);
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 2050, 0));
		assertEquals("T", ((TextView) memorial.findViewById(R.id.fh20_wode_city_center_tv)).getText().toString());
		assertEquals(1, friends.getSelectedItemPosition());

		((EditText) memorial.findViewById(R.id.et_search_friend)).setText("139000000");
		// The search filter applies after a delay, so the main looper is advanced 400 ms before
		// counting. The number text still matches both friends, and the name narrows the list to
		// one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(2, friends.getAdapter().getCount());
		((EditText) memorial.findViewById(R.id.et_search_friend)).setText("Tom");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(1, friends.getAdapter().getCount());
		assertTrue(texts(friends.getAdapter().getView(0, null, friends)).contains("Tom"));
	}

	/** Days from today to the next month/day, lunar ones (plain month) as the app's LunarCalendar reads a day. */
	static int daysTo(boolean lunar, int month, int day) {
		// The count starts from the current moment, so n is 0 when today already matches.
		Calendar c = Calendar.getInstance();
		// The loop has no exit other than a match, so the month and day given must occur on some
		// later date.
		for (int n = 0;; n++, c.add(Calendar.DAY_OF_MONTH, 1)) {
			LunarCalendar l = new LunarCalendar(c.getTime());
			// Lunar dates skip leap months and compare the day through its text against the names
			// table at index day - 1. Solar dates add 1 to MONTH because Calendar months count
			// from 0.
			if (lunar ? l.getMonth() == month && !l.isLeap() && l.getDayText().equals(l.getDayNames()[day - 1])
					: c.get(Calendar.MONTH) + 1 == month && c.get(Calendar.DAY_OF_MONTH) == day) {
				return n;
			}
		}
	}

	@Test
	public void solarAndLunarBirthdaysCountToTheirNextDay() throws Exception {
		// 2023 repeats 二月, so the app sends 三月十五 as month 4 (beside the seeded 8月20日 and 农历三月初二)
		server.getStore().friends.add(Store.o("id", "9", "user_id", "1", "name", "阿婆", "gender", "2", "birthday", "2023-4-15",
				"birthday_type", "1", "created_at", "2024-01-01 10:00:00"));
		logIn();
		DynamicActivity memorial = Robolectric.buildActivity(DynamicActivity.class).setup().get();
		final RecyclerView feed = memorial.findViewById(R.id.rv_my_dynamic);
		waitUntil(() -> {
			layout(feed);
			return texts(feed).contains("阿婆");
		});
		String shown = texts(feed);
		// Each expected count is computed from today, so the test holds on any run date. The regex
		// needs a line break or '|' before the number, so 5天 cannot match inside 15天; (?s) lets .*
		// cross newlines.
		for (int days : new int[] { daysTo(false, 8, 20), daysTo(true, 3, 2), daysTo(true, 3, 15) }) {
			assertTrue(days + "天: " + shown, shown.matches("(?s).*[|\n]" + days + "天.*"));
		}
		memorial.findViewById(R.id.ll_tab_friend).performClick();
		final ListView friends = memorial.findViewById(R.id.lv_friend_list);
		// Three rows: the two seeded friends plus the one added above.
		waitUntil(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 3);
		String rows = "";
		for (int i = 0; i < 3; i++) {
			rows += texts(friends.getAdapter().getView(i, null, friends));
		}
		// The leading newline makes the solar date match only at the start of a line.
		assertTrue(rows, rows.contains("\n8月20日") && rows.contains("农历3月2日") && rows.contains("农历3月15日"));
	}
}
