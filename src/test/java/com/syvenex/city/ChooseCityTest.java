package com.syvenex.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.moduleGps.gpsService.GPSInfoService;
import com.ralririo.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The city chooser: first run, and a delivery city with its district. */
public class ChooseCityTest extends ShopTestBase {

	@Before
	public void locationServiceBinds() {
		// first use of the session store binds it to this test's application (RequestUtils keeps an older context)
		AppPrefs.getInstance(RuntimeEnvironment.getApplication()).saveCity("", "");
		// Android hands the bound service's binder to the screen; Robolectric needs it given
		Application app = RuntimeEnvironment.getApplication();
		GPSInfoService gps = Robolectric.buildService(GPSInfoService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GPSInfoService.class),
				gps.onBind(new Intent()));
	}

	private ChooseCityActivity open(Activity from) {
		return Robolectric.buildActivity(ChooseCityActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Clicks the list row of this city, as the list shows it (the row view of its adapter position). */
	private void click(final ChooseCityActivity a, final String city) throws Exception {
		final ChooseCityFragment f = (ChooseCityFragment) a.getSupportFragmentManager().getFragments().get(0);
		final ListAdapter list = f.getCurrListView().getAdapter();
		waitUntil(() -> position(list, city) >= 0);
		list.getView(position(list, city), null, f.getCurrListView()).performClick();
	}

	private static int position(ListAdapter list, String city) {
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItem(i) instanceof CityShowDatas ? ((CityShowDatas) list.getItem(i)).obj : null;
			if (o instanceof CityBean && city.equals(((CityBean) o).name)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void firstRunSavesTheCityAndOpensHome() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ChooseCityActivity.showCitys(from);
		ChooseCityActivity a = open(from);
		a.onBackPressed();
		assertEquals(a.getString(R.string.choose_city_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		click(a, "上海");
		assertEquals("上海", AppPrefs.getInstance(a).getCity()[1]);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deliveryCityReturnsCityAndDistrict() throws Exception {
		AppPrefs.getInstance(RuntimeEnvironment.getApplication()).saveCity("1", "北京");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ChooseCityActivity.showCitys(from, 100, 200, "选择送货城市", null);
		final ChooseCityActivity a = open(from);
		click(a, "天津");
		final ListView areas = a.findViewById(R.id.lv_area);
		waitUntil(() -> areas.getAdapter().getCount() > 0);
		areas.performItemClick(null, 1, 0);
		assertEquals(200, shadowOf(a).getResultCode());
		Intent data = shadowOf(a).getResultIntent();
		assertEquals("天津", ((CityBean) data.getParcelableExtra("city")).name);
		assertEquals("河西区", data.getStringExtra("area"));
	}
}
