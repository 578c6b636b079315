/*
 * Tests drive the address screens of CommFragmentActivityOld against the test server's in-memory
 * store. Each test signs in by planting a token and starts a screen from a plain host activity
 * through a static starter. It then builds the started activity from the recorded intent and polls
 * until the list or the store reaches the expected state. Assertions check the UI (row order,
 * result code and intent extras, toasts, dialogs) and the server store (the addrs records and
 * their is_default flags). The create tests reach the city chooser only through a faked activity
 * result, so no real chooser runs.
 */
package com.syvenex.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.privino.server.Store;
import com.ralririo.addr.AddrsItemData;
import com.syvenex.city.CityBean;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Delivery addresses of the seeded user: 1 北京 (default), 2 上海; brand 4 delivers to 上海 only. */
public class AddressTest extends ShopTestBase {
	/**
	 * Host that launches the screens; Robolectric records the intents it starts, and started()
	 * reads them back from it.
	 */
	private Activity from;

	@Before
	public void signIn() {
		// Maps token "tok-1" in the server store to the seeded user found by username, so requests
		// carrying that token act as that user.
		server.getStore().tokens.put("tok-1", Store.find(server.getStore().users, "username", "13800000001"));
		// The client keeps the same token in its prefs; loggedOutListAsksForLogin clears it again
		// before opening a screen.
		AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setToken("tok-1");
		from = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Takes the next intent that the given activity started and builds a set-up
	 * CommFragmentActivityOld from it; getNextStartedActivity removes that intent from the queue,
	 * so each start can be read only once.
	 */
	private CommFragmentActivityOld started(Activity by) {
		return Robolectric.buildActivity(CommFragmentActivityOld.class, shadowOf(by).getNextStartedActivity()).setup()
				.get();
	}

	/**
	 * The list is filled from a server reply, so this polls until add_list has an adapter with
	 * exactly the given row count.
	 */
	private ListView loaded(CommFragmentActivityOld a, final int rows) throws Exception {
		final ListView list = a.findViewById(R.id.add_list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	@Test
	public void pickADeliverableAddressForAnOrder() throws Exception {
		// Brand "4" delivers to 上海 only; 200 comes back as the screen's result code when a row is
		// picked.
		CommFragmentActivityOld.startAddressSelect(from, 10, 200, "4", "100", null, "", "", null);
		CommFragmentActivityOld a = started(from);
		ListView list = loaded(a, 2);
		// The deliverable 上海 address is listed first even though 北京 is the default, and the 北京 row
		// is marked is_can_ship "0".
		assertEquals("上海", ((AddrsItemData) list.getAdapter().getItem(0)).city);
		assertEquals("0", ((AddrsItemData) list.getAdapter().getItem(1)).is_can_ship);
		// Picking row 0 finishes the screen with result code 200 and the 上海 address id "2" as the
		// "id" extra.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(200, shadowOf(a).getResultCode());
		assertEquals("2", shadowOf(a).getResultIntent().getStringExtra("id"));
	}

	@Test
	public void loggedOutListAsksForLogin() throws Exception {
		// An empty token stands for a logged-out user; signIn already saved "tok-1", so it must be
		// overwritten here.
		AppPrefs.getInstance(from).setToken("");
		CommFragmentActivityOld.startAddressListPage(from);
		started(from);
		// The login dialog appears only after the screen has tried to load, so the test polls for
		// it.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void manageDeletesAndSetsDefault() throws Exception {
		CommFragmentActivityOld.startAddressManager(from, 100, -1, "", "", null, "", "");
		CommFragmentActivityOld a = started(from);
		ListView list = loaded(a, 2);
		AddrsItemData first = (AddrsItemData) list.getAdapter().getItem(0);
		// getView with a null convertView builds a fresh row bound to item 0, so clicking its
		// default_add button acts on that address.
		list.getAdapter().getView(0, null, list).findViewById(R.id.default_add).performClick();
		// The test keeps the store's own record for that id; the poll can only succeed if the
		// server updates this object's is_default in place.
		final JsonObject addr = Store.find(server.getStore().addrs, "id", first.id);
		waitUntil(() -> addr.get("is_default").getAsInt() == 1);
		list.getAdapter().getView(1, null, list).findViewById(R.id.delete).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Deletion goes through a confirm dialog; only its btOK button sends the delete.
		d.findViewById(R.id.btOK).performClick();
		waitUntil(() -> server.getStore().addrs.size() == 1);
		// After one delete of the two seeded addresses, the one record left must be the address
		// made default.
		assertEquals(first.id, server.getStore().addrs.get(0).get("id").getAsString());
	}

	@Test
	public void defaultOnAnotherRowAfterDeletingTheLastTappedRow() throws Exception {
		CommFragmentActivityOld.startAddressManager(from, 100, -1, "", "", null, "", "");
		CommFragmentActivityOld a = started(from);
		ListView list = loaded(a, 2);
		AddrsItemData last = (AddrsItemData) list.getAdapter().getItem(1);
		final JsonObject lastAddr = Store.find(server.getStore().addrs, "id", last.id);
		// Tapping default_add on row 1 is followed by waiting for that row's record to read
		// is_default 0.
		list.getAdapter().getView(1, null, list).findViewById(R.id.default_add).performClick();
		waitUntil(() -> lastAddr.get("is_default").getAsInt() == 0);
		list.getAdapter().getView(1, null, list).findViewById(R.id.delete).performClick();
		// Confirms deletion of that same row, so the address last tapped is removed.
		ShadowDialog.getLatestDialog().findViewById(R.id.btOK).performClick();
		waitUntil(() -> server.getStore().addrs.size() == 1);
		// Row 0 is the only address left; tapping its default_add must mark the surviving record,
		// not the deleted one.
		list.getAdapter().getView(0, null, list).findViewById(R.id.default_add).performClick();
		final JsonObject left = server.getStore().addrs.get(0);
		waitUntil(() -> left.get("is_default").getAsInt() == 1);
	}

	@Test
	public void pickAnAddressOnTheManageScreen() throws Exception {
		// Unlike the other manager tests this passes 200, which the screen returns as its result
		// code when an address is picked.
		CommFragmentActivityOld.startAddressManager(from, 100, 200, "", "", null, "", "");
		CommFragmentActivityOld a = started(from);
		ListView list = loaded(a, 2);
		AddrsItemData first = (AddrsItemData) list.getAdapter().getItem(0);
		// Clicking the row's address_group area, not a list item click, picks the address and
		// finishes the screen.
		list.getAdapter().getView(0, null, list).findViewById(R.id.address_group).performClick();
		assertTrue(a.isFinishing());
		assertEquals(200, shadowOf(a).getResultCode());
		assertEquals(first.id, shadowOf(a).getResultIntent().getStringExtra("id"));
	}

	/**
	 * Opens the create screen for the given brand: "" means no brand restriction, "4" limits
	 * delivery to 上海.
	 */
	private CommFragmentActivityOld create(String brand) {
		CommFragmentActivityOld.startAddressCreate(from, null, true, brand, "", "100", null);
		return started(from);
	}

	/**
	 * Taps the city row, takes the chooser intent the screen started, and feeds back result code
	 * 200 with a CityBean and district, as a chooser would.
	 */
	private void chooseCity(CommFragmentActivityOld a, String id, String name, String area) {
		a.findViewById(R.id.choose_city_rl).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		CityBean city = new CityBean();
		city.id = id;
		city.name = name;
		shadowOf(a).receiveResult(chooser, 200, new Intent().putExtra("city", city).putExtra("area", area));
	}

	@Test
	public void createAnAddressWithCityAndDistrict() throws Exception {
		final CommFragmentActivityOld a = create("");
		((EditText) a.findViewById(R.id.fh20_input_name)).setText("李雷");
		((EditText) a.findViewById(R.id.fh20_input_phone)).setText("13900000000");
		chooseCity(a, "2", "上海", "徐汇区");
		((EditText) a.findViewById(R.id.fh20_input_addr)).setText("漕溪北路1号");
		// The title bar's right button submits the form.
		a.findViewById(R.id.fh_page_title_right).performClick();
		// The store starts with two seeded addresses, so a saved address makes three and sits at
		// index 2.
		waitUntil(() -> server.getStore().addrs.size() == 3);
		JsonObject added = server.getStore().addrs.get(2);
		assertEquals("李雷", added.get("name").getAsString());
		assertEquals("2", added.get("city_id").getAsString());
		assertEquals("徐汇区", added.get("area").getAsString());
	}

	@Test
	public void emptyFieldsAndUndeliverableCityAreRefused() throws Exception {
		final CommFragmentActivityOld a = create("4");
		// With every field empty, the first check that fires shows the name hint toast.
		a.findViewById(R.id.fh_page_title_right).performClick();
		assertEquals(a.getString(R.string.address_add_name_hint), ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.fh20_input_name)).setText("李雷");
		((EditText) a.findViewById(R.id.fh20_input_phone)).setText("13900000000");
		// Name and phone are filled but no city is chosen, so the city hint toast follows.
		a.findViewById(R.id.fh_page_title_right).performClick();
		assertEquals(a.getString(R.string.address_add_city_hint), ShadowToast.getTextOfLatestToast());
		// 北京 lies outside brand 4's delivery area.
		chooseCity(a, "1", "北京", "朝阳区");
		((EditText) a.findViewById(R.id.fh20_input_addr)).setText("建国路1号");
		a.findViewById(R.id.verify_addr).performClick();
		// The out-of-range message comes from the server reply, so the test polls for the toast.
		waitUntil(() -> "该地址不在配送范围内".equals(ShadowToast.getTextOfLatestToast()));
		// The refused address is never saved: the store still holds only the two seeded records.
		assertEquals(2, server.getStore().addrs.size());
	}
}
