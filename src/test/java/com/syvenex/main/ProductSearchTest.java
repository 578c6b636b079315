/*
 * Tests product search across its screens. The first test goes from the library's search bar to
 * the keyword page, waits for suggestions, submits, and feeds the page's result back to the
 * library, whose list then narrows. The second test uses the filter page: choosing a tag sends its
 * id, and deselecting it and picking a brand sends no tag_ids extra. Intents and results are
 * passed by hand between activities built one at a time.
 */
package com.syvenex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.ralririo.ui.common.JavaScriptInterface;
import com.ralririo.ui.search.SearchActivity;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

public class ProductSearchTest extends ShopTestBase {

	@Test
	public void keywordFromTheLibrarySearchBarSuggestsThenNarrowsTheList() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new JavaScriptInterface(app).toDessertLibrary();
		SearchActivity library = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// All nine products are listed before searching.
		waitUntil(() -> RecommendListFragment.products.size() == 9);

		library.findViewById(R.id.search_rl).performClick();
		ShadowActivity.IntentForResult started = shadowOf(library).getNextStartedActivityForResult();
		// The search bar opens its page for a result with request code 500.
		assertEquals(500, started.requestCode);
		CommFragmentActivityOld page = Robolectric.buildActivity(CommFragmentActivityOld.class, started.intent)
				.setup().get();
		EditText edit = page.findViewById(R.id.search_product_autocomplete);
		edit.setText("慕斯");
		// Advances the main looper's clock by one second, so suggestion work posted with a delay
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView suggestions = page.findViewById(R.id.seek_list);
		// two search_type rows, then the keywords and titles holding the text
		waitUntil(() -> suggestions.getAdapter().getCount() == 4);

		// Submitting saves the keyword to the "history" pref of "searchresult" with a trailing
		// comma and finishes the page.
		page.findViewById(R.id.search_tv).performClick();
		assertTrue(page.isFinishing());
		assertEquals("慕斯,", app.getSharedPreferences("searchresult", Context.MODE_PRIVATE).getString("history", ""));
		Intent result = shadowOf(page).getResultIntent();
		// Robolectric does not route results between activities built separately, so the page's
		// result code and intent are delivered to the library by hand.
		shadowOf(library).receiveResult(started.intent, shadowOf(page).getResultCode(), result);
		waitUntil(() -> RecommendListFragment.products.size() == 2);
		// Only 102 and 109 match "慕斯".
		assertEquals("102", RecommendListFragment.products.get(0).id);
		assertEquals("109", RecommendListFragment.products.get(1).id);
	}

	@Test
	public void filterWithOnlyABrandAfterDeselectingTheTagSendsNoTag() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent sift = new Intent(app, CommFragmentActivityOld.class).setAction("CommFragmentActivitysearchsiftproduce");
		CommFragmentActivityOld page = Robolectric.buildActivity(CommFragmentActivityOld.class, sift).setup().get();
		ViewGroup groups = page.findViewById(R.id.search_product_gridview_group);
		// The tag groups are added after loading, so the test polls until the first group's grid
		// has cells.
		waitUntil(() -> groups.getChildCount() > 0
				&& ((GridView) groups.getChildAt(0).findViewById(R.id.shaixuan_item_gridview)).getChildCount() > 0);
		View tag = ((GridView) groups.getChildAt(0).findViewById(R.id.shaixuan_item_gridview)).getChildAt(0);
		tag.performClick();
		page.findViewById(R.id.shaixuan_button).performClick();
		// The first tag's id "1" is sent as tag_ids to the results screen.
		assertEquals("1", shadowOf(app).getNextStartedActivity().getStringExtra("tag_ids"));

		tag.performClick(); // deselect it again
		page.findViewById(R.id.search_product_choose_brands).performClick();
		// The brand picker is a popup; its complete button applies the brand choice.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.fh_wheel_complete).performClick();
		page.findViewById(R.id.shaixuan_button).performClick();
		// With the tag deselected and only a brand chosen, the started intent has no tag_ids
		// extra.
		assertNull(shadowOf(app).getNextStartedActivity().getStringExtra("tag_ids"));
	}
}
