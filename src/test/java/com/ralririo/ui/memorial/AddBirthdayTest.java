/*
 * Tests of the birthday and anniversary form against the server store's friend list, which starts
 * with two friends, Tom among them. Forms are reached as the app reaches them: from
 * AddRecordActivity, by tapping a row in the DynamicActivity feed or in its friend list, or
 * straight from SelectRelationActivity. Each save is sent asynchronously, so the tests poll the
 * store with waitUntil before checking the stored fields. pickDate is static so that
 * MemorialRecordsTest can reuse it, and the layout, texts and find helpers come from the other
 * memorial tests.
 */
package com.ralririo.ui.memorial;

import com.privino.cake.LoggedInTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.privino.cake.R;
import com.privino.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class AddBirthdayTest extends LoggedInTest {

	private AddBirthdayActivity newBirthday() {
		// Goes through the add-record screen so that the form gets the same intent the app sends
		// it.
		AddRecordActivity record = Robolectric.buildActivity(AddRecordActivity.class).setup().get();
		record.findViewById(R.id.ll_add_birthday).performClick();
		Intent intent = shadowOf(record).getNextStartedActivity();
		return Robolectric.buildActivity(AddBirthdayActivity.class, intent).setup().get();
	}

	/** Opens the date popup, picks the calendar (公历/农历) and confirms the date shown. */
	static void pickDate(AddBirthdayActivity screen, boolean lunar) {
		// Tapping the date row opens a popup, found as the latest popup window on the shadow
		// application.
		screen.findViewById(R.id.ll_choose_data).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Without the lunar switch the date is confirmed as a solar one; both kinds are stored as
		// 1995-3-3 in these tests.
		if (lunar) {
			popup.getContentView().findViewById(R.id.choose_nongli).performClick();
		}
		popup.getContentView().findViewById(R.id.submit).performClick();
	}

	private JsonObject friendNamed(String name) {
		// Returns the first stored friend with this exact name, or null when there is none.
		return Store.find(server.getStore().friends, "name", name);
	}

	@Test
	public void anAddedBirthdayIsStoredAndShowsInTheFeed() throws Exception {
		logIn();
		AddBirthdayActivity screen = newBirthday();
		((EditText) screen.findViewById(R.id.fh20_input_nike)).setText("小美");
		screen.findViewById(R.id.choose_femalesex).performClick();
		pickDate(screen, false);
		((EditText) screen.findViewById(R.id.birthdy_phone)).setText("139 0000 0009");
		screen.findViewById(R.id.confirmbutton).performClick();
		// The save is asynchronous, so the store is polled until a friend named 小美 appears.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return friendNamed("小美") != null;
			}
		});
		JsonObject f = friendNamed("小美");
		assertEquals("1995-3-3", f.get("birthday").getAsString());
		assertEquals("13900000009", f.get("phone").getAsString());
		// With the female choice tapped the stored gender is 2, and a birthday record is stored
		// with anniversary_type 1.
		assertEquals("2", f.get("gender").getAsString());
		assertEquals("1", f.get("anniversary_type").getAsString());

		final DynamicActivity feed = Robolectric.buildActivity(DynamicActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				RecyclerView list = feed.findViewById(R.id.rv_my_dynamic);
				// The RecyclerView is laid out by hand on each poll so that its rows exist and
				// their texts can be read.
				MemorialTabTest.layout(list);
				return list != null && MemorialTabTest.texts(list).contains("小美");
			}
		});
		// the 好友 list shows its date
		feed.findViewById(R.id.ll_tab_friend).performClick();
		final ListView friends = feed.findViewById(R.id.lv_friend_list);
		// Three rows: the two stored friends plus the one just added.
		waitUntil(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 3);
		TextView date = null;
		for (int i = 0; i < 3; i++) {
			View row = friends.getAdapter().getView(i, null, friends);
			// Keeps the date view from the row whose texts include 小美; the date is then shown as
			// month and day, 3月3日.
			date = MemorialTabTest.texts(row).contains("小美") ? (TextView) row.findViewById(R.id.tv_friend_birthday) : date;
		}
		assertEquals(View.VISIBLE, date.getVisibility());
		assertEquals("3月3日", date.getText().toString());
	}

	/** Changes only the remarks of Tom's record opened in this form, saves it and gives the record stored. */
	private JsonObject saveRemarks(Intent intent) throws Exception {
		AddBirthdayActivity screen = Robolectric.buildActivity(AddBirthdayActivity.class, intent).setup().get();
		// The form opened for an existing record comes filled with its name and address.
		assertEquals("Tom", ((TextView) screen.findViewById(R.id.fh20_input_nike)).getText().toString());
		assertEquals("北京市朝阳区", ((TextView) screen.findViewById(R.id.fh20_input_location)).getText().toString());
		((EditText) screen.findViewById(R.id.order_input_other_requst)).setText("爱吃抹茶");
		screen.findViewById(R.id.confirmbutton).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the new remarks have reached the stored record.
				return "爱吃抹茶".equals(friendNamed("Tom").get("remarks").getAsString());
			}
		});
		JsonObject f = friendNamed("Tom");
		// Fields the form did not change keep their values: notify_3 stays 1, the address stays
		// and anniversary_tid stays 0.
		assertEquals("1", f.get("notify_3").getAsString());
		assertEquals("北京市朝阳区", f.get("address").getAsString());
		assertEquals("0", f.get("anniversary_tid").getAsString());
		return f;
	}

	@Test
	public void aFriendTappedInTheFeedIsEditedKeepingWhatIsNotChanged() throws Exception {
		logIn();
		// The address is added to the stored record before the feed loads it, so the form shows
		// it.
		friendNamed("Tom").addProperty("address", "北京市朝阳区");
		final DynamicActivity feed = Robolectric.buildActivity(DynamicActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				MemorialTabTest.layout(feed.findViewById(R.id.rv_my_dynamic));
				return MemorialRecordsTest.find(feed.findViewById(R.id.rv_my_dynamic), "Tom") != null;
			}
		});
		View row = MemorialRecordsTest.find(feed.findViewById(R.id.rv_my_dynamic), "Tom");
		// The text view holding the name may not be clickable itself, so the loop climbs to the
		// first parent that has a click listener, the row.
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		saveRemarks(shadowOf(feed).getNextStartedActivity());
	}

	@Test
	public void aFriendTappedInTheListIsEditedOnTheServer() throws Exception {
		logIn();
		friendNamed("Tom").addProperty("address", "北京市朝阳区");
		final DynamicActivity memorial = Robolectric.buildActivity(DynamicActivity.class).setup().get();
		memorial.findViewById(R.id.ll_tab_friend).performClick();
		final ListView list = memorial.findViewById(R.id.lv_friend_list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		// The order of the two rows is not assumed, so row 0 is checked for Tom's name.
		int tom = MemorialTabTest.texts(list.getAdapter().getView(0, null, list)).contains("Tom") ? 0 : 1;
		list.performItemClick(list.getAdapter().getView(tom, null, list), tom, tom);
		JsonObject f = saveRemarks(shadowOf(memorial).getNextStartedActivity());
		assertEquals("1", f.get("gender").getAsString());
		assertEquals("1", f.get("birthday_type").getAsString());
		// Still two friends: editing updated Tom's record and added none.
		assertEquals(2, server.getStore().friends.size());
	}

	@Test
	public void anEmptyNameOrNoDateIsRefused() throws Exception {
		logIn();
		AddBirthdayActivity screen = newBirthday();
		((EditText) screen.findViewById(R.id.birthdy_phone)).setText("13900000009");
		screen.findViewById(R.id.confirmbutton).performClick();
		// With no name the first refusal toast is the empty-name one, even though a phone is
		// filled in.
		assertEquals("姓名不能为空，请填写后提交", ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.fh20_input_nike)).setText("小美");
		screen.findViewById(R.id.confirmbutton).performClick();
		// With a name but no date chosen, the empty-birthday toast follows.
		assertEquals("生日不能为空，请选择后提交", ShadowToast.getTextOfLatestToast());
		// Running the pending main-thread work first makes sure no late save slipped through
		// before the store is counted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, server.getStore().friends.size());
		assertTrue(!screen.isFinishing());
	}

	@Test
	public void aLunarDateIsShownInLunarTextAndSentAsLunarWithTheGenderShown() throws Exception {
		logIn();
		AddBirthdayActivity screen = newBirthday();
		((EditText) screen.findViewById(R.id.fh20_input_nike)).setText("阿婆");
		pickDate(screen, true);
		// A lunar pick is shown as lunar text on the form, while the stored birthday keeps the
		// digits 1995-3-3 with birthday_type 1.
		assertEquals("1995年三月初三", ((TextView) screen.findViewById(R.id.birthdy_text)).getText().toString());
		((EditText) screen.findViewById(R.id.birthdy_phone)).setText("13900000010");
		screen.findViewById(R.id.confirmbutton).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return friendNamed("阿婆") != null;
			}
		});
		assertEquals("1", friendNamed("阿婆").get("birthday_type").getAsString());
		assertEquals("1995-3-3", friendNamed("阿婆").get("birthday").getAsString());
		// No gender choice was tapped in this test, and the stored gender is 1.
		assertEquals("1", friendNamed("阿婆").get("gender").getAsString());
	}

	@Test
	public void aCustomRelationInChineseIsAddedOnTheServer() throws Exception {
		logIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.syvenex.birthdy.SelectRelationActivity.class);
		// An empty relation_tv extra starts the picker with no relation filled in.
		intent.putExtra("relation_tv", "");
		com.syvenex.birthdy.SelectRelationActivity picker = Robolectric.buildActivity(com.syvenex.birthdy.SelectRelationActivity.class, intent).setup().get();
		// The picker's list becomes visible once its data has loaded, so typing waits until then.
		waitUntil(() -> picker.findViewById(R.id.mslv).getVisibility() == View.VISIBLE);
		((EditText) picker.findViewById(R.id.fh20_input_nike)).setText("干妈");
		picker.findViewById(R.id.add_relation).performClick();
		// Custom tags are stored per user id, so the check looks under the logged-in user's uid.
		waitUntil(() -> server.getStore().customTags.containsKey(prefs.getUid()) && server.getStore().customTags.get(prefs.getUid()).contains("干妈"));
	}
}
