/*
 * Opens the sent-intentions screen by its action string and checks the three page states: loading,
 * list and error. The list must become visible once the server answers, with the loading page
 * hidden. With the server stopped the error page shows instead. Tapping the error page must load
 * again once the server is back.
 */
package com.syvenex.intention;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The sent-intentions list: CommFragmentActivityOld's "Action_GiveIntention" screen. */
public class IntentionListFragmentTest extends ShopTestBase {



	/**
	 * The screen is chosen only by the action set on an explicit intent for
	 * CommFragmentActivityOld.
	 */
	private CommFragmentActivityOld open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommFragmentActivityOld.class);
		intent.setAction("CommFragmentActivityAction_GiveIntention");
		return Robolectric.buildActivity(CommFragmentActivityOld.class, intent).setup().get();
	}

	@Test
	public void theListShowsOnceTheServerAnswers() throws Exception {
		final CommFragmentActivityOld host = open();
		final ListView list = host.findViewById(R.id.gi_lv);
		// The list stays hidden until the reply arrives; after that the loading page must be gone.
		waitUntil(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, host.findViewById(R.id.loading_page_content).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("123456789", ((TextView) row.findViewById(R.id.tv_item_order_list_no)).getText().toString());
	}

	@Test
	public void noServerShowsTheErrorPage() throws Exception {
		// The server is stopped before the screen is built, so its first request fails.
		server.stop();
		final CommFragmentActivityOld host = open();
		waitUntil(() -> host.findViewById(R.id.error_page_content).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, host.findViewById(R.id.gi_lv).getVisibility());
	}

	@Test
	public void tappingTheErrorPageLoadsAgain() throws Exception {
		// The port is read from the "cake.api.url" property before stopping, so the server
		// restarts at the address the app calls.
		int port = java.net.URI.create(System.getProperty("cake.api.url")).getPort();
		server.stop();
		final CommFragmentActivityOld host = open();
		waitUntil(() -> host.findViewById(R.id.error_page_content).getVisibility() == View.VISIBLE);
		server.start(port);
		// Tapping the error page sends the request again; the list shows only if that retry
		// succeeds.
		host.findViewById(R.id.error_page_content).performClick();
		waitUntil(() -> host.findViewById(R.id.gi_lv).getVisibility() == View.VISIBLE);
	}
}
