/*
 * Tests the birthday reminder that PushObserverActivity shows. open() starts it through
 * showBirthday, builds the activity from the intent that was started and idles the main looper so
 * the popup appears. Started intents are read from a queue, so each test takes out every expected
 * start in order before it checks that nothing else was started.
 */
package com.baidu.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privino.cake.R;
import com.ralririo.ui.main.MainActivity;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The birthday reminder that a push opens through PushObserverActivity.showBirthday. */
@RunWith(RobolectricTestRunner.class)
public class PushObserverActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private PushObserverActivity open(String name) {
		PushObserverActivity.showBirthday(app, name);
		// Takes showBirthday's own intent off the queue, so later getNextStartedActivity calls see
		// only what the activity itself starts.
		Intent intent = shadowOf(app).getNextStartedActivity();
		PushObserverActivity activity = Robolectric.buildActivity(PushObserverActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void birthdayPopupShowsTheNameAndGivesACoupon() {
		PushObserverActivity activity = open("王小明");

		// Opening with a name starts MainActivity before any click; this start has to be taken off
		// the queue before the coupon intent can be read.
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		TextView name = popup.getContentView().findViewById(R.id.tomorrow_birthday_name);
		assertEquals("王小明", name.getText().toString());

		popup.getContentView().findViewById(R.id.birthday_give_coupon).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent coupons = shadowOf(app).getNextStartedActivity();
		assertEquals(CommFragmentActivityOld.class.getName(), coupons.getComponent().getClassName());
		// The coupon button opens the coupon screen through the old fragment host by action name,
		// with "nums" 0. Both the popup and the activity close afterwards.
		assertEquals("CommFragmentActivitycouponinfo", coupons.getAction());
		assertEquals(0, coupons.getIntExtra("nums", -1));
		assertFalse(popup.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closeOnlyFinishesAndAnEmptyNameShowsNothing() {
		PushObserverActivity activity = open("王小明");
		// Drains the MainActivity start, so the null check below covers only what the close click
		// starts.
		shadowOf(app).getNextStartedActivity();
		shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.birthday_pop_close_icon).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(activity.isFinishing());

		// With an empty name the activity finishes at once and starts nothing, not even
		// MainActivity.
		PushObserverActivity empty = open("");
		assertTrue(empty.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
