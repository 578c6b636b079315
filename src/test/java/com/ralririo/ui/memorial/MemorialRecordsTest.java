/*
 * Tests of the memorial records that involve the phone's contacts, recommended memorial days,
 * relation tags from the server and a server that is down. PhoneBook stands in for the contacts
 * provider with two fixed contacts, of which only Zoe is not yet a stored friend. Each test logs
 * in, opens screens from intents that earlier screens recorded as started, and polls with
 * waitUntil while lists load. find is a shared helper that looks for a view by its exact text;
 * AddBirthdayTest uses it too.
 */
package com.ralririo.ui.memorial;

import com.privino.cake.LoggedInTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.privino.cake.MyApplication;
import com.privino.cake.R;
import com.privino.server.Store;
import com.ralririo.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

public class MemorialRecordsTest extends LoggedInTest {

	/** The phone's address book: one friend already on the server (Tom) and one new contact. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Every query gets the same five columns and two rows, whatever the uri, projection or
			// selection; data1 carries the phone number with spaces.
			MatrixCursor c = new MatrixCursor(new String[] { "data1", "display_name", "sort_key", "contact_id", "photo_id" });
			// Tom's number matches a friend already stored on the server, so only Zoe should be
			// offered as new.
			c.addRow(new Object[] { "139 0000 0003", "Tom", "Tom", 1L, 0L });
			c.addRow(new Object[] { "139 0000 0021", "Zoe", "Zoe", 2L, 0L });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aContactNotYetAFriendIsOfferedAndOpensTheNewBirthdayForm() throws Exception {
		// Registering PhoneBook under the ContactsContract authority sends the app's contact
		// queries to it, and the read-contacts permission is granted on the shadow application.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		logIn();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("mineset", "other")).setup().get();
		main.findViewById(R.id.lay_tab_main_memorial).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				RecyclerView newFriends = main.findViewById(R.id.rv_find_new_friend);
				// Both lists are laid out by hand on each poll so that their rows exist and their
				// texts can be read.
				MemorialTabTest.layout(main.findViewById(R.id.rv_my_dynamic));
				MemorialTabTest.layout(newFriends);
				return newFriends != null && newFriends.getAdapter().getItemCount() == 1
						&& MemorialTabTest.texts(newFriends).contains("Zoe");
			}
		});
		RecyclerView newFriends = main.findViewById(R.id.rv_find_new_friend);
		// The single suggestion is the first child, and its add button opens the birthday form.
		newFriends.getChildAt(0).findViewById(R.id.iv_new_f_add).performClick();
		Intent form = shadowOf(main).getNextStartedActivity();
		assertEquals(AddBirthdayActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("Zoe", form.getStringExtra("new_name"));
		// The form gets Zoe's name and her phone number with the spaces removed.
		assertEquals("13900000021", form.getStringExtra("new_phone"));
	}

	@Test
	public void aRecommendedMemorialDayIsSavedAsAnAnniversary() throws Exception {
		logIn();
		AddRecordActivity record = Robolectric.buildActivity(AddRecordActivity.class).setup().get();
		record.findViewById(R.id.ll_memoral).performClick();
		final AddMemorialActivity types = Robolectric.buildActivity(AddMemorialActivity.class,
				shadowOf(record).getNextStartedActivity()).setup().get();
		final GridView grid = types.findViewById(R.id.gv_type_memorial);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The memorial type grid is loaded from the server, and two types are expected.
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
			}
		});
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		AddBirthdayActivity form = Robolectric.buildActivity(AddBirthdayActivity.class,
				shadowOf(types).getNextStartedActivity()).setup().get();
		// The first type opens the form with its name, 结婚纪念日, already filled in.
		assertEquals("结婚纪念日", ((TextView) form.findViewById(R.id.add_memorial)).getText().toString());
		((EditText) form.findViewById(R.id.fh20_input_nike)).setText("我们");
		AddBirthdayTest.pickDate(form, false);
		((EditText) form.findViewById(R.id.birthdy_phone)).setText("13900000011");
		form.findViewById(R.id.confirmbutton).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return Store.find(server.getStore().friends, "name", "我们") != null;
			}
		});
		JsonObject f = Store.find(server.getStore().friends, "name", "我们");
		// A recommended memorial day is stored with anniversary_type 2 and anniversary_tid 2,
		// unlike the birthday's 1 and 0.
		assertEquals("2", f.get("anniversary_type").getAsString());
		assertEquals("2", f.get("anniversary_tid").getAsString());

		LinearLayout groups = types.findViewById(R.id.ll_memorial_items);
		// The first item of the first group opens MemorialListActivity, whose tags must include
		// both memorial days.
		groups.getChildAt(0).findViewById(R.id.ll_memorial_item1).performClick();
		MemorialListActivity list = Robolectric.buildActivity(MemorialListActivity.class,
				shadowOf(types).getNextStartedActivity()).setup().get();
		String tags = MemorialTabTest.texts(list.findViewById(R.id.custom_relation_rl));
		assertTrue(tags, tags.contains("结婚纪念日") && tags.contains("恋爱纪念日"));
	}

	@Test
	public void aRelationPickedFromTheServerListFillsTheForm() throws Exception {
		logIn();
		AddRecordActivity record = Robolectric.buildActivity(AddRecordActivity.class).setup().get();
		record.findViewById(R.id.ll_add_birthday).performClick();
		AddBirthdayActivity form = Robolectric.buildActivity(AddBirthdayActivity.class,
				shadowOf(record).getNextStartedActivity()).setup().get();
		form.findViewById(R.id.ll_choose_relation).performClick();
		// The form starts the relation screen for a result; the test builds that screen from the
		// recorded intent and later hands its result back to the form by hand.
		ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
		final DescripRelationActivity relations = Robolectric.buildActivity(DescripRelationActivity.class, asked.intent)
				.setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MemorialTabTest.texts(relations.findViewById(R.id.ll_relation)).contains("同事");
			}
		});
		View tag = find(relations.findViewById(R.id.ll_relation), "同事");
		tag.performClick();
		// Tapping a tag sets result code 500 on the relation screen.
		assertEquals(500, shadowOf(relations).getResultCode());
		shadowOf(form).receiveResult(asked.intent, 500, shadowOf(relations).getResultIntent());
		assertEquals("同事", ((TextView) form.findViewById(R.id.relation_tv)).getText().toString());
	}

	/** With the server down, the address book still fills the record list. */
	@Test
	public void contactsShowWhenTheFriendListCannotBeLoaded() throws Exception {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		logIn();
		// MyApplication.memorialPages is static, so it is cleared to keep values left by earlier
		// tests out of this one.
		MyApplication.memorialPages.clear();
		// With the server stopped, loading the friend list fails, and the two address book
		// contacts must still fill the list.
		server.stop();
		final ListView list = Robolectric.buildActivity(AddRecordActivity.class).setup().get()
				.findViewById(R.id.lv_friend_list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
	}

	static View find(View v, String text) {
		// contentEquals compares the shown CharSequence by content, so styled text matches too;
		// the search is depth first and returns the first exact match, or null when none is found.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
