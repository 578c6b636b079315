/*
 * Drives the message list screen under Robolectric against the test server's store. It opens the
 * screen through CommFragmentActivityOld with a named action and reads rows the way the adapter
 * draws them. Tests seed the store's msgs list before logIn and open, then poll with waitUntil
 * until the asynchronously filled row count matches. The tests cover the default history, paging
 * in tens with icons chosen per message type, and the refusal when no session exists.
 */
package com.syvenex.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.privino.cake.LoggedInTest;
import com.privino.cake.R;
import com.syvenex.common.CommFragmentActivityOld;
import com.syvenex.push.MessageItemData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** My messages: CommFragmentActivityOld's "myMessageList" screen over msg?action=lst. */
public class MyMessageFragmentTest extends LoggedInTest {

	/**
	 * setup() runs create, start and resume, so the fragment is attached and its first load has
	 * been sent by the time contentFragment is read.
	 */
	private MyMessageFragment open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommFragmentActivityOld.class);
		// The action string picks which fragment the host shows: the activity's name prefix
		// followed by the screen key.
		intent.setAction("CommFragmentActivitymyMessageList");
		CommFragmentActivityOld host = Robolectric.buildActivity(CommFragmentActivityOld.class, intent).setup().get();
		return (MyMessageFragment) host.contentFragment;
	}

	/** The rows the list shows, each drawn as the user sees it. */
	private static List<View> rows(MyMessageFragment f) {
		List<View> rows = new ArrayList<View>();
		ListAdapter a = f.getCurrListView().getAdapter();
		// The a != null test covers the moment before the fragment sets an adapter, giving an
		// empty list so waitUntil keeps polling instead of throwing.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Any item that is not a MessageItemData is skipped, so the counts in the tests are
			// counts of messages only.
			if (a.getItem(i) instanceof MessageItemData) {
				rows.add(a.getView(i, null, f.getCurrListView()));
			}
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void myMessagesListsThePushHistory() throws Exception {
		logIn();
		final MyMessageFragment f = open();
		// The list fills asynchronously, so the count is polled rather than read once.
		waitUntil(() -> rows(f).size() == 1);
		View row = rows(f).get(0);
		assertEquals("夏日甜品节开始啦", text(row, R.id.message_name));
		assertEquals("精选甜品限时优惠", text(row, R.id.message_content));
		assertEquals("2016-06-01 09:00:00", text(row, R.id.message_time));
	}

	private JsonObject msg(int n, String type, String title) {
		JsonObject m = new JsonObject();
		m.addProperty("id", "m" + n);
		m.addProperty("user_id", "1");
		m.addProperty("type", type);
		m.addProperty("item_id", "1");
		m.addProperty("title", title);
		m.addProperty("content", "c" + n);
		// The day cycles through 1 to 9 as n % 9 + 1: n = 12 gives day 4 and n = 9 gives day 1, so
		// a single digit always follows the "0".
		m.addProperty("created_at", "2016-06-0" + (n % 9 + 1) + " 10:00:00");
		return m;
	}

	@Test
	public void tenAPageAndBirthdaysGetTheirIcon() throws Exception {
		// Together with the one message already in the store, which the test above shows as its
		// single row, there are 13 messages: a first page of 10, then 3.
		for (int n = 1; n <= 11; n++) {
			server.getStore().msgs.add(msg(n, "topic", "t" + n));
		}
		server.getStore().msgs.add(msg(12, "birthday_notice", ""));
		logIn();
		final MyMessageFragment f = open();
		waitUntil(() -> rows(f).size() == 10);
		// The birthday notice, added last, is expected in the first row; its empty title is
		// replaced by the custom-content string.
		View first = rows(f).get(0);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wode_message_custom_content),
				text(first, R.id.message_name));
		// getCreatedFromResId on the drawable's shadow tells which resource the image view was
		// given; the next row, a "topic" message, expects the invite icon.
		assertEquals(R.drawable.message_birthday_notice_icon,
				shadowOf(((ImageView) first.findViewById(R.id.message_img)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.message_invite_icon,
				shadowOf(((ImageView) rows(f).get(1).findViewById(R.id.message_img)).getDrawable()).getCreatedFromResId());

		// requestNextPage returns true while another page can be fetched. Once the second page
		// brings the rows to 13, it returns false and no third request goes out.
		assertTrue(f.requestNextPage());
		waitUntil(() -> rows(f).size() == 13);
		assertTrue(!f.requestNextPage());
	}

	@Test
	public void signedOutTheServerRefusesAndThePageSaysSo() throws Exception {
		// There is no logIn here, so the list request is sent without a session.
		final MyMessageFragment f = open();
		final ArrayList<View> shown = new ArrayList<View>();
		waitUntil(() -> {
			// findViewsWithText appends to the same list on every poll, so only the first match is
			// checked; isShown also needs every ancestor to be visible.
			f.getView().findViewsWithText(shown, "请先登录", View.FIND_VIEWS_WITH_TEXT);
			return !shown.isEmpty() && shown.get(0).isShown();
		});
		// A dialog is expected as well as the inline text, and no message row is drawn.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, rows(f).size());
	}
}
