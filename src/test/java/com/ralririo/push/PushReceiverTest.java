/*
 * Drives PushReceiver by broadcasting the notification-opened intent with a title and an extras
 * JSON string, then reads back, in start order, every activity the tap started. Each test logs in
 * and clears AppPrefs.recentRecords first, so record counts and the last record come only from
 * that test's taps. The checks cover the main screen opened first, the second screen chosen by
 * msg_type and item_id, the extras and flags of each intent, and the push_click record.
 */
package com.ralririo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.LoggedInTest;
import android.support.v4.app.Fragment;

import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.common.CommWebFragment;
import com.ralririo.ui.main.TopicInfoFragment;
import com.ralririo.ui.order.OrderListActivity;
import com.ralririo.ui.main.MainActivity;
import com.syvenex.common.CommFragmentActivityOld;
import com.syvenex.productInfo.ProductInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/** A tapped notification, sent to PushReceiver as the JPush SDK broadcasts it. */
public class PushReceiverTest extends LoggedInTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		logIn();
		// recentRecords is a static list, so without this, records from earlier tests and from the
		// login would still be in it.
		AppPrefs.recentRecords.clear();
	}

	private void tap(String extras, String title) {
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		push.addCategory(app.getPackageName());
		push.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
		push.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		app.sendBroadcast(push);
		// Idling lets the broadcast reach the receiver on the main looper, so its activity starts
		// are recorded before tap returns.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The screens the tap started, in the order started. */
	private List<Intent> started() {
		LinkedList<Intent> all = new LinkedList<Intent>();
		// getNextStartedActivity pops the latest start first and drains the queue, so adding each
		// intent to the front restores start order. For example, Main then Product pop as Product,
		// Main and end up as [Main, Product].
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			all.addFirst(i);
		}
		return all;
	}

	private static String screen(Intent i) {
		// Builds the class name, plus "#" and the action when there is one; for example,
		// ProductInfoActivity with action ProductInfoActivityproductInfo gives
		// "...ProductInfoActivity#ProductInfoActivityproductInfo".
		return i.getComponent().getClassName() + (i.getAction() == null ? "" : "#" + i.getAction());
	}

	@Test
	public void productPushOpensTheMainScreenThenTheProduct() throws Exception {
		// The id and title come from the server store's first product, so they match what the
		// product page loads.
		JsonObject cake = server.getStore().products.get(0);
		final String id = cake.get("id").getAsString(), name = cake.get("title").getAsString();
		tap("{\"msg_type\":\"product\",\"item_id\":\"" + id + "\"}", "新品");

		List<Intent> opened = started();
		assertEquals(MainActivity.class.getName(), screen(opened.get(0)));
		Intent product = opened.get(1);
		assertEquals(ProductInfoActivity.class.getName() + "#ProductInfoActivityproductInfo", screen(product));
		assertEquals(id, product.getStringExtra("id"));
		final ProductInfoActivity page = Robolectric.buildActivity(ProductInfoActivity.class, product).setup().get();
		// The page fills its name from a server reply that arrives off the main thread, so this
		// polls until the text starts with the store's title.
		waitUntil(() -> {
			TextView t = page.findViewById(R.id.product_name);
			return t != null && t.getText().toString().startsWith(name);
		});

		HashMap<String, String> record = AppPrefs.recentRecords.getLast();
		assertEquals("push_click", record.get("event_id"));
		// The recorded params are msg_type and item_id from the extras, followed by user_id for
		// the signed-in user.
		assertEquals("msg_type=product&item_id=" + id + "&user_id=1", record.get("event_params"));
		assertEquals("新品", record.get("um_title"));
	}

	@Test
	public void eachMessageTypeOpensItsScreenAfterTheMainScreen() {
		String main = MainActivity.class.getName();
		String old = CommFragmentActivityOld.class.getName() + "#CommFragmentActivity";
		// Each row holds msg_type, item_id and the expected second screen as class#action, or null
		// when only MainActivity opens. For example, coupon_notice opens membercoupons for item 2
		// but nothing extra for item 9.
		String[][] cases = {
				{ "coupon_notice", "2", old + "membercoupons" },
				{ "coupon_notice", "9", null },
				{ "order_unpaid", "88", old + "orderInfoPage" },
				{ "delivery_notice", "89", old + "orderInfoPage" },
				{ "order_confirm", "90", OrderListActivity.class.getName() },
				{ "birthday_notice", "1", null },
				{ "unknown", "1", null } };
		for (String[] c : cases) {
			tap("{\"msg_type\":\"" + c[0] + "\",\"item_id\":\"" + c[1] + "\"}", "t");
			List<Intent> opened = started();
			assertEquals(c[0], main, screen(opened.get(0)));
			// One intent is expected when c[2] is null, otherwise two.
			assertEquals(c[0], c[2] == null ? 1 : 2, opened.size());
			if (c[2] != null) {
				assertEquals(c[0], c[2], screen(opened.get(1)));
			}
			for (Intent i : opened) {
				// a receiver is no activity: each screen must open in a task of its own
				assertTrue(c[0], (i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
			}
		}
		// There are seven taps and seven records, so every case with both fields is recorded,
		// including those that open only the main screen.
		assertEquals(7, AppPrefs.recentRecords.size());
		// This runs after the count check because last makes an eighth tap; the membercoupons
		// intent it opens for item 2 carries type 30.
		assertEquals(30, last("CommFragmentActivitymembercoupons").getIntExtra("type", 0));
	}

	private Intent last(String action) {
		tap("{\"msg_type\":\"coupon_notice\",\"item_id\":\"2\"}", "t");
		// Index 1 is the screen opened after MainActivity.
		Intent i = started().get(1);
		assertEquals(action, i.getAction());
		return i;
	}

	@Test
	public void webAndTopicPushesHostTheirPage() {
		tap("{\"msg_type\":\"int_url\",\"item_id\":\"http://127.0.0.1/web/notice\"}", "公告");
		// The int_url page is a CommWebFragment whose url is the item_id plus a query that carries
		// the session token.
		CommWebFragment web = (CommWebFragment) hosted(started().get(1));
		String url = web.getArguments().getString("url");
		assertTrue(url, url.startsWith("http://127.0.0.1/web/notice?") && url.contains("token=" + prefs.getToken()));
		assertEquals("公告", web.getArguments().getString("title"));

		tap("{\"msg_type\":\"topic\",\"item_id\":\"1\"}", "夏日");
		TopicInfoFragment topic = (TopicInfoFragment) hosted(started().get(1));
		assertEquals("1", topic.getArguments().getString("topic_id"));
	}

	private Fragment hosted(Intent intent) {
		assertEquals(CommFragmentActivity.class.getName(), screen(intent));
		CommFragmentActivity host = Robolectric.buildActivity(CommFragmentActivity.class, intent).setup().get();
		// Building the host from the intent creates the fragment, which is then found in
		// android.R.id.content.
		return host.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void extrasWithoutAnItemIdOpenOnlyTheMainScreenAndRecordNothing() {
		// A product without item_id and extras that are not JSON each open only MainActivity and
		// add no record.
		tap("{\"msg_type\":\"product\"}", "t");
		tap("not json", "t");
		List<Intent> opened = started();
		assertEquals(2, opened.size());
		assertEquals(MainActivity.class.getName(), screen(opened.get(0)));
		assertEquals(MainActivity.class.getName(), screen(opened.get(1)));
		assertTrue(AppPrefs.recentRecords.isEmpty());
	}
}
