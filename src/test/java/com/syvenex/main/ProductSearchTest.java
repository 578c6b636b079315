package com.syvenex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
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
		waitUntil(() -> RecommendListFragment.products.size() == 9);

		library.findViewById(R.id.search_rl).performClick();
		ShadowActivity.IntentForResult started = shadowOf(library).getNextStartedActivityForResult();
		assertEquals(500, started.requestCode);
		CommFragmentActivityOld page = Robolectric.buildActivity(CommFragmentActivityOld.class, started.intent)
				.setup().get();
		EditText edit = page.findViewById(R.id.search_product_autocomplete);
		edit.setText("慕斯");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView suggestions = page.findViewById(R.id.seek_list);
		// two search_type rows, then the keywords and titles holding the text
		waitUntil(() -> suggestions.getAdapter().getCount() == 4);

		page.findViewById(R.id.search_tv).performClick();
		assertTrue(page.isFinishing());
		assertEquals("慕斯,", app.getSharedPreferences("searchresult", Context.MODE_PRIVATE).getString("history", ""));
		Intent result = shadowOf(page).getResultIntent();
		shadowOf(library).receiveResult(started.intent, shadowOf(page).getResultCode(), result);
		waitUntil(() -> RecommendListFragment.products.size() == 2);
		assertEquals("102", RecommendListFragment.products.get(0).id);
		assertEquals("109", RecommendListFragment.products.get(1).id);
	}
}
