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
		waitUntil(() -> find(taste, "巧克力") != null);
		assertNotNull(find(seek.findViewById(R.id.brand_rl), "茉莉甜品"));
		assertNotNull(find(seek.findViewById(R.id.price_rl), "100元以下"));
		find(taste, "巧克力").performClick();
		Intent next = shadowOf(seek).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("巧克力", next.getExtras().getString("tags_name"));
		assertEquals("0", next.getExtras().getString("cat_id"));
	}
}
