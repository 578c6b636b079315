/*
 * Opens the red packet list from the Mine tab as a logged-in user. A row's send button exercises
 * the share sheet: the weibo entry is hidden, weixin gives its ui_share_weixin_none toast, SMS
 * starts an ACTION_SENDTO intent, and copy puts the packet link on the clipboard. A second test
 * checks that the red packet hint on the Mine page shows again on each resume until it is
 * dismissed.
 */
package com.ralririo.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privino.cake.LoggedInTest;
import com.privino.cake.R;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.main.MineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** My red packets from the Mine tab, and sending one through the share sheet. */
public class RedPacketFragmentTest extends LoggedInTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void sendARedPacketBySmsAndByCopy() throws Exception {
		logIn();
		// Builds the page from the intent fromMine gives for the red packet row of the Mine tab.
		CommFragmentActivity page = Robolectric.buildActivity(CommFragmentActivity.class,
				fromMine(R.id.lay_mine_red_packet)).setup().get();
		final ListView list = page.findViewById(R.id.lv_red_packet);
		// Waits until the list is visible and holds the single seed packet, which counts 10 in all
		// with 6 left.
		waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
		// getView with a null convertView inflates a fresh row bound to item 0, so its buttons can
		// be clicked without the list laying it out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("共10个，剩余6个", ((TextView) row.findViewById(R.id.tv_item_red_p_counts)).getText().toString());
		View send = row.findViewById(R.id.btn_item_red_p_send);
		assertTrue(send.isEnabled());

		send.performClick();
		// The share sheet is a PopupWindow, and Robolectric tracks the latest one shown.
		PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
		assertEquals(View.GONE, sheet.getContentView().findViewById(R.id.lay_share_weibo).getVisibility());
		sheet.getContentView().findViewById(R.id.lay_share_weixin).performClick();
		assertEquals(app.getString(R.string.ui_share_weixin_none), ShadowToast.getTextOfLatestToast());
		sheet.getContentView().findViewById(R.id.lay_share_sms).performClick();
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith("送你一个红包，共10个红包，还剩6个，http"));
		// Choosing SMS closes the sheet, so the copy path below reopens it with a second tap on
		// send.
		assertFalse(sheet.isShowing());

		send.performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lay_share_copy).performClick();
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text carries the packet's introduce link for id 1.
		assertTrue(clip.getText().toString().contains("/apph5/redpacket/introduce?id=1"));
	}

	@Test
	public void mineShowsTheRedPacketHintUntilItIsDismissed() throws Exception {
		logIn();
		CommFragmentActivity.start(app, new MineFragment());
		ActivityController<CommFragmentActivity> mine = Robolectric.buildActivity(CommFragmentActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		// Idles the main looper so work posted while the page starts has run before the latest
		// popup is read.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow hint = shadowOf(app).getLatestPopupWindow();
		assertTrue(hint instanceof HelpMineRedPacketPopupWindow);
		mine.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// The hint is not yet dismissed, so pause and resume bring up a new popup.
		assertNotSame(hint, shadowOf(app).getLatestPopupWindow());
		hint = shadowOf(app).getLatestPopupWindow();
		hint.dismiss();
		// Dismissing the hint records it in prefs. The next resume opens no popup, so the latest
		// one is still the dismissed hint.
		assertTrue(prefs.isRedPacketTipsShown());
		mine.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(hint, shadowOf(app).getLatestPopupWindow());
	}
}
