/*
 * Tests the search landing page SeekActivity, whose tag groups come from the store's groups list
 * and are laid out in one flow per section (taste, brand, price, crowd). find searches a view tree
 * depth-first for a TextView with exact text, and the tests use it to wait for tags and to reach
 * their FlowLayout. Later tests change the store before the activity is built, then measure
 * FlowLayout spacing, line limits and empty height after idling the main looper.
 */
package com.syvenex.seek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.ralririo.ui.search.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SeekActivityTest extends ShopTestBase {

	/**
	 * Depth-first over children in index order. Returns the first TextView whose text matches
	 * exactly, or null when there is none; visibility is not checked.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	@Test
	public void landingPageShowsTheServerTagsAndATagOpensItsSearch() throws Exception {
		SeekActivity seek = Robolectric.buildActivity(SeekActivity.class).setup().get();
		View taste = seek.findViewById(R.id.taste_rl);
		// Tags load asynchronously, so the test polls until a taste tag appears.
		waitUntil(() -> find(taste, "巧克力") != null);
		assertNotNull(find(seek.findViewById(R.id.brand_rl), "茉莉甜品"));
		assertNotNull(find(seek.findViewById(R.id.price_rl), "100元以下"));
		find(taste, "巧克力").performClick();
		Intent next = shadowOf(seek).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		// The tag opens a search with its own name and a cat_id of "0".
		assertEquals("巧克力", next.getExtras().getString("tags_name"));
		assertEquals("0", next.getExtras().getString("cat_id"));
	}

	/** Eight taste tags make two lines; new spacings and a line limit show on the flow already on screen. */
	@Test
	public void newSpacingsAndLineLimitAreLaidOutOnTheShownTags() throws Exception {
		// Group 0 feeds the taste flow; each added tag uses its name as both its id and its name.
		for (String name : new String[] { "抹茶", "草莓", "芒果", "榴莲" }) {
			server.getStore().groups.get(0).getAsJsonArray("tags").add(com.privino.server.Store.o("id", name, "name", name));
		}
		SeekActivity seek = Robolectric.buildActivity(SeekActivity.class).setup().get();
		waitUntil(() -> find(seek.findViewById(R.id.taste_rl), "榴莲") != null);
		// Idling lets the pending layout pass run, so child positions are real before they are
		// measured.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		FlowLayout flow = (FlowLayout) find(seek.findViewById(R.id.taste_rl), "榴莲").getParent();
		flow.setHorizontalSpacing(10);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Children 0 and 1 share the first line, so the gap between them equals the horizontal
		// spacing.
		assertEquals(10, flow.getChildAt(1).getLeft() - flow.getChildAt(0).getRight());
		flow.setVerticalSpacing(40);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Child 7 is on the second line, so its top minus child 0's bottom equals the vertical
		// spacing.
		assertEquals(40, flow.getChildAt(7).getTop() - flow.getChildAt(0).getBottom());
		flow.setMaxLines(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// With a one-line limit, the height is the first line's bottom plus the bottom padding, so
		// the second line adds nothing.
		assertEquals(flow.getChildAt(0).getBottom() + flow.getPaddingBottom(), flow.getHeight());
	}

	/** A group with no tags keeps a flow as tall as its padding. */
	@Test
	public void aGroupWithNoTagsLeavesAFlowAsTallAsItsPadding() throws Exception {
		// Group 1's tags are replaced by an empty array; the test then reads it from the crowd
		// section.
		server.getStore().groups.get(1).add("tags", new com.google.gson.JsonArray());
		SeekActivity seek = Robolectric.buildActivity(SeekActivity.class).setup().get();
		waitUntil(() -> find(seek.findViewById(R.id.taste_rl), "巧克力") != null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ViewGroup crowd = seek.findViewById(R.id.crowd_rl);
		// The flow is taken as the last child of the crowd container.
		FlowLayout flow = (FlowLayout) crowd.getChildAt(crowd.getChildCount() - 1);
		// With no children, the measured height is only the top and bottom padding.
		assertEquals(flow.getPaddingTop() + flow.getPaddingBottom(), flow.getHeight());
	}
}
