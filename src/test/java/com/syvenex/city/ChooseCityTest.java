/*
 * Tests the city chooser in two modes. In first-run mode, showCitys with only the host, a
 * located-city row reflects the current fix, back is refused, and a pick saves the city and opens
 * MainActivity. In delivery mode a city pick opens a district list and returns both city and
 * district as the activity result. Helpers find rows by reading each adapter item's
 * CityShowDatas.obj: a CityBean for a city row, or a String for a header such as "定位城市". Each test
 * starts with an empty saved city.
 */
package com.syvenex.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.fenvatix.net.login.RequestUtils;
import com.ralririo.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The city chooser: first run, and a delivery city with its district. */
public class ChooseCityTest extends ShopTestBase {

	@Before
	public void noCityChosen() {
		// first use of the session store binds it to this test's application (RequestUtils keeps an older context)
		AppPrefs.getInstance(RuntimeEnvironment.getApplication()).saveCity("", "");
	}

	/**
	 * Builds the chooser from the next intent the host started; that intent can be read only once.
	 */
	private ChooseCityActivity open(Activity from) {
		return Robolectric.buildActivity(ChooseCityActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Clicks the list row of this city, as the list shows it (the row view of its adapter position). */
	private void click(final ChooseCityActivity a, final String city) throws Exception {
		// The chooser's fragment is the first fragment in the activity's fragment manager.
		final ChooseCityFragment f = (ChooseCityFragment) a.getSupportFragmentManager().getFragments().get(0);
		final ListAdapter list = f.getCurrListView().getAdapter();
		// The list fills after loading, so the test polls until the city has a row and then clicks
		// the row view's own listener, not a list item click.
		waitUntil(() -> position(list, city) >= 0);
		list.getView(position(list, city), null, f.getCurrListView()).performClick();
	}

	/**
	 * Returns the first adapter position whose CityShowDatas wraps a CityBean with this name, or
	 * -1; headers and other items are skipped.
	 */
	private static int position(ListAdapter list, String city) {
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItem(i) instanceof CityShowDatas ? ((CityShowDatas) list.getItem(i)).obj : null;
			if (o instanceof CityBean && city.equals(((CityBean) o).name)) {
				return i;
			}
		}
		return -1;
	}

	/** Opens the chooser as a first run of the app does, once its city list is shown. */
	private ChooseCityFragment firstRun() throws Exception {
		RequestUtils.getClientInfo().hasLocation = false; // a new run has no fix yet
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// Called with only the host, the chooser opens in the same mode
		// firstRunSavesTheCityAndOpensHome tests.
		ChooseCityActivity.showCitys(from);
		final ChooseCityFragment f = (ChooseCityFragment) open(from).getSupportFragmentManager().getFragments().get(0);
		// The 北京 row serves as the sign that the full city list has loaded.
		waitUntil(() -> position(f.getCurrListView().getAdapter(), "北京") >= 0);
		return f;
	}

	/** The city of the located-city row, or null when there is none. */
	private static String located(ChooseCityFragment f) {
		ListAdapter list = f.getCurrListView().getAdapter();
		// The bound i + 1 < count ensures a row follows the header; that row's obj is read as the
		// located CityBean.
		for (int i = 0; i + 1 < list.getCount(); i++) {
			if (list.getItem(i) instanceof CityShowDatas && "定位城市".equals(((CityShowDatas) list.getItem(i)).obj)) {
				return ((CityBean) ((CityShowDatas) list.getItem(i + 1)).obj).name;
			}
		}
		return null;
	}

	private static boolean searchFinds(ChooseCityFragment f, String key, String city) {
		EditText box = f.getView().findViewById(R.id.fh20_wode_inputsearch_city);
		box.setText(key);
		// Fires the search action on the box directly; getCurrListView is read again afterwards
		// because the shown list may change after a search.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return position(f.getCurrListView().getAdapter(), city) >= 0;
	}

	@Test
	public void eachFixShowsItsCityAsTheLocatedCity() throws Exception {
		giveFix(39.9149, 116.4109);
		// The first fix must show 北京 as the located city.
		final ChooseCityFragment beijing = firstRun();
		waitUntil(() -> "北京".equals(located(beijing)));
		giveFix(31.2323, 121.4751);
		// A second first run opens a new chooser, which must show the new fix's city, 上海.
		final ChooseCityFragment shanghai = firstRun();
		waitUntil(() -> "上海".equals(located(shanghai)));
	}

	@Test
	public void beiFindsBeijingWithoutAndWithAFix() throws Exception {
		ChooseCityFragment f = firstRun();
		// Without a fix there is no "定位城市" header, so located returns null.
		assertNull(located(f));
		assertTrue(f.getView().findViewById(R.id.city_list_group).isShown());
		// A one-character key must still find 北京, first without any located row and then with one
		// for 上海.
		assertTrue(searchFinds(f, "北", "北京"));
		giveFix(31.2323, 121.4751);
		final ChooseCityFragment located = firstRun();
		waitUntil(() -> located(located) != null);
		assertTrue(searchFinds(located, "北", "北京"));
	}

	@Test
	public void firstRunSavesTheCityAndOpensHome() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ChooseCityActivity.showCitys(from);
		ChooseCityActivity a = open(from);
		// On a first run, back is refused: a hint toast shows and the activity keeps running.
		a.onBackPressed();
		assertEquals(a.getString(R.string.choose_city_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		click(a, "上海");
		// saveCity takes id then name, so index 1 of getCity() holds the name.
		assertEquals("上海", AppPrefs.getInstance(a).getCity()[1]);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deliveryCityReturnsCityAndDistrict() throws Exception {
		// A city is saved first, unlike the first-run tests.
		AppPrefs.getInstance(RuntimeEnvironment.getApplication()).saveCity("1", "北京");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// 200 is returned as the result code once a city and district are picked.
		ChooseCityActivity.showCitys(from, 100, 200, "选择送货城市", null);
		final ChooseCityActivity a = open(from);
		// In this mode a city click opens the district list lv_area instead of finishing.
		click(a, "天津");
		final ListView areas = a.findViewById(R.id.lv_area);
		waitUntil(() -> areas.getAdapter().getCount() > 0);
		// Only the position reaches the listener, so a null view is enough: position 1 is 河西区 in
		// 天津's district list.
		areas.performItemClick(null, 1, 0);
		assertEquals(200, shadowOf(a).getResultCode());
		Intent data = shadowOf(a).getResultIntent();
		assertEquals("天津", ((CityBean) data.getParcelableExtra("city")).name);
		assertEquals("河西区", data.getStringExtra("area"));
	}
}
