/*
 * Opens the recommended-apps screen of CommFragmentActivityOld through its action string, waits
 * until the fragment lists an app row, and checks the row's name and description. It then checks
 * that the download button starts a browsable VIEW intent for the app's link.
 */
package com.syvenex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.privino.cake.LoggedInTest;
import com.privino.cake.R;
import com.ralririo.appdown.AppItemInfo;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Recommended apps: CommFragmentActivityOld's "wodeapp" screen over recommend_app?action=lst. */
public class AppDownloadFragmentTest extends LoggedInTest {



	/** The first app row as the list draws it, or null while none is listed. */
	private static View row(AppDownloadFragment f) {
		ListAdapter a = f.getCurrListView().getAdapter();
		// The adapter may be null before loading, and it may hold items that are not apps. Both
		// cases are skipped, so this returns null until an AppItemInfo item is present.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof AppItemInfo) {
				// With a null convertView, the adapter builds a fresh row, so its text fields show
				// this item's values.
				return a.getView(i, null, f.getCurrListView());
			}
		}
		return null;
	}

	@Test
	public void recommendedAppsAreListedAndDownloadOpensTheLink() throws Exception {
		logIn();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, CommFragmentActivityOld.class);
		intent.setAction("CommFragmentActivitywodeapp");
		CommFragmentActivityOld host = Robolectric.buildActivity(CommFragmentActivityOld.class, intent).setup().get();
		final AppDownloadFragment f = (AppDownloadFragment) host.contentFragment;
		// The list fills asynchronously after setup, so the test waits instead of reading the row
		// at once.
		waitUntil(() -> row(f) != null);

		View row = row(f);
		assertEquals("烘焙笔记", ((TextView) row.findViewById(R.id.tv_item_app_name)).getText().toString());
		assertEquals("记录你的烘焙配方", ((TextView) row.findViewById(R.id.tv_item_app_desc)).getText().toString());
		row.findViewById(R.id.tv_item_app_down).performClick();
		// Read from the application's shadow, which records activity starts made from any context
		// in the app.
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("https://apps.example/bakenote.apk", download.getDataString());
		assertTrue(download.hasCategory(Intent.CATEGORY_BROWSABLE));
	}
}
