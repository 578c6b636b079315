/*
 * Checks that MapActivity loads a different web page for each checktype extra; pageOf starts the
 * screen with the given checktype and needid and returns the last URL its wv_map web view loaded,
 * which the test then matches against the nearby-shop map, brand info and question pages.
 */
package com.ralririo.ui.map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.privino.cake.R;
import com.privino.cake.LoggedInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MapActivityTest extends LoggedInTest {

	private String pageOf(String checktype, String needid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
				.putExtra("checktype", checktype).putExtra("needid", needid);
		MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		return shadowOf((WebView) map.findViewById(R.id.wv_map)).getLastLoadedUrl();
	}

	@Test
	public void eachCheckTypeOpensItsOwnPage() throws Exception {
		logIn();
		assertTrue(pageOf("附近店铺", "").contains("/apph5/page/nearby_shop_map?"));
		assertTrue(pageOf("查看店面信息", "3").contains("/apph5/page/brand_info?"));
		assertTrue(pageOf("常见问题", "3").contains("/web/page/qa?"));
	}
}
