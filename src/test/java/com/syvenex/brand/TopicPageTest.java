/*
 * Follows the splash ad from StartActivity into the topic page, then checks the topic's title and
 * that its list shows a topic product but not an outside one. Two recursive helpers walk view
 * trees. list returns the first AbsListView found depth-first. text joins every TextView's text
 * with "|", so a row's content can be searched as one string.
 */
package com.syvenex.brand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.ralririo.ui.start.StartActivity;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The topic page that the splash ad opens (the seeded ad is topic 1: products 102, 106, 107). */
public class TopicPageTest extends ShopTestBase {

	/**
	 * Depth-first, pre-order search: returns the view itself if it is an AbsListView, otherwise
	 * the first match among its children in order, or null when none is found.
	 */
	private static AbsListView list(View v) {
		if (v instanceof AbsListView) {
			return (AbsListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AbsListView l = list(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	@Test
	public void splashAdOpensTheTopicWithItsProducts() throws Exception {
		AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setSplashShown(true);
		final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		final View ad = start.findViewById(R.id.iv_start_main);
		// The ad becomes clickable only after the splash content loads, so the test polls before
		// clicking.
		waitUntil(() -> ad.isClickable());
		ad.performClick();
		waitUntil(() -> start.isFinishing());
		// Runs the tasks queued on the main looper, so the intent that StartActivity starts as it
		// finishes is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent topic = shadowOf(start).getNextStartedActivity();
		assertEquals("CommFragmentActivitydiscoverinfo", topic.getAction());

		final CommFragmentActivityOld page = Robolectric.buildActivity(CommFragmentActivityOld.class, topic).setup().get();
		assertEquals("精选夏日甜品", ((TextView) page.findViewById(R.id.topic_des)).getText().toString());
		final AbsListView list = list(page.findViewById(R.id.discover_info_group));
		// At least three rows, one per product in the topic.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
		String rows = "";
		// Only rows currently laid out as children are read, and a child with no children adds
		// nothing.
		for (int i = 0; i < list.getChildCount(); i++) {
			rows += ((ViewGroup) list.getChildAt(i)).getChildCount() > 0 ? text(list.getChildAt(i)) : "";
		}
		assertTrue(rows, rows.contains(server.getStore().product("106").get("title").getAsString()));
		// 101 is a seeded product outside topic 1, so its title must not show.
		assertFalse(rows, rows.contains(server.getStore().product("101").get("title").getAsString())); // not in the topic
	}

	/**
	 * A TextView yields its text plus "|"; a ViewGroup yields its children's text in order; any
	 * other view yields "". A row with TextViews "A" and "B" gives "A|B|".
	 */
	private static String text(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		String s = "";
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s += text(((ViewGroup) v).getChildAt(i));
			}
		}
		return s;
	}
}
