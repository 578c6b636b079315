package com.syvenex.orderInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.privino.cake.LoggedInTest;
import com.privino.cake.R;
import com.privino.server.Store;
import com.ralririo.ui.order.OrderListActivity;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AddOrderCommanFragmentTest extends LoggedInTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private CommFragmentActivityOld page;

	/** Mine → "to review" tab → the finished order's "evaluate" button. */
	private View openReview() throws Exception {
		logIn();
		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class,
				fromMine(R.id.lay_mine_order_uncomment)).setup().get();
		final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) orders
				.findViewById(R.id.lv_order_list_pr)).getRefreshableView();
		waitUntil(() -> list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.lay_item_order_list_evaluate).performClick();
		page = Robolectric.buildActivity(CommFragmentActivityOld.class, shadowOf(app).getNextStartedActivity()).setup()
				.get();
		ListView rows = page.findViewById(R.id.evaluate_list);
		return rows.getAdapter().getView(0, null, rows);
	}

	@Test
	public void starsAndTextAreSentAndTheOrderCountsAsReviewed() throws Exception {
		View row = openReview();
		for (int id : new int[] { R.id.start_taste5, R.id.start_punctuality4, R.id.start_image_text5, R.id.start_serve3 }) {
			row.findViewById(id).performClick();
		}
		((EditText) row.findViewById(R.id.fh20_input_nike)).setText("面包很新鲜");
		page.findViewById(R.id.confirmbutton).performClick();
		JsonObject order = Store.find(server.getStore().orders, "id", "3");
		waitUntil(() -> Store.s(order, "commented").equals("1"));
		JsonObject comment = server.getStore().comments.get(server.getStore().comments.size() - 1);
		assertEquals("面包很新鲜", Store.s(comment, "content"));
		assertEquals(3, Store.i(comment, "service_score"));
	}

	@Test
	public void withoutStarsTheReviewIsRefused() throws Exception {
		View row = openReview();
		((EditText) row.findViewById(R.id.fh20_input_nike)).setText("好吃");
		page.findViewById(R.id.confirmbutton).performClick();
		assertEquals("评价未填写完整!", ShadowToast.getTextOfLatestToast());
		assertEquals("0", Store.s(Store.find(server.getStore().orders, "id", "3"), "commented"));
	}
}
