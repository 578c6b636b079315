/*
 * From the Mine balance shortcut, checks the wallet total and then the balance log, whose rows are
 * grouped under month headers with the newest month first.
 */
package com.syvenex.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privino.cake.LoggedInTest;
import com.privino.cake.R;
import com.ralririo.ui.common.CommFragmentActivity;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MemberRemainingFragmentTest extends LoggedInTest {

	@Test
	public void balanceLogIsGroupedByMonthNewestFirst() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// logIn and fromMine come from LoggedInTest; fromMine gives the intent that the given Mine
		// shortcut starts.
		logIn();
		CommFragmentActivityOld wallet = Robolectric.buildActivity(CommFragmentActivityOld.class,
				fromMine(R.id.lay_mine_balance)).setup().get();
		final TextView balance = (TextView) wallet.findViewById(R.id.tv_balance_top_up_money);
		// The balance arrives from the server, so the test polls for "300.00".
		waitUntil(() -> balance.getText().toString().contains("300.00"));
		wallet.findViewById(R.id.clay_balance_top_up_money).performClick();
		// The log opens in CommFragmentActivity, not the Old host used for the wallet.
		CommFragmentActivity log = Robolectric.buildActivity(CommFragmentActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		ListView list = log.findViewById(R.id.lv_balance_log);
		ListAdapter rows = list.getAdapter();
		// Four rows: a June header, its entry, a May header, its entry, so headers sit at
		// positions 0 and 2.
		assertEquals(4, rows.getCount());
		assertEquals("2016年06月", title(rows, list, 0));
		assertEquals("购买代金券", ((TextView) rows.getView(1, null, list).findViewById(R.id.tv_item_balance_log_msg))
				.getText().toString());
		assertEquals("2016年05月", title(rows, list, 2));
	}

	/**
	 * Builds the row at pos and reads its month header text.
	 */
	private static String title(ListAdapter rows, ListView list, int pos) {
		return ((TextView) rows.getView(pos, null, list).findViewById(R.id.tv_item_balance_log_title)).getText().toString();
	}
}
