/*
 * Writes a 2.5 MB file into the app's image cache, opens the settings screen and checks the shown
 * cache size before and after clearing. It then checks that the push switch flips both the stored
 * preference and the switch's selected state, and that the about item starts CommFragmentActivity.
 */
package com.syvenex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.fenvatix.util.StorageManager;
import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.ralririo.ui.common.CommFragmentActivity;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** App settings: cache size and clearing, push on/off, about page. */
public class SettingsFragmentTest extends ShopTestBase {

	@Test
	public void clearCacheTogglePushOpenAbout() throws Exception {
		File cache = new File(StorageManager.getInstance().getExternalPath() + "/dgss/cache");
		cache.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(cache, "img1"));
		// 2621440 bytes is 2.5 × 1048576, which the screen must show as "2.50M".
		out.write(new byte[2621440]);
		out.close();
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// The settings screen is reached through its start helper; its intent is then built into
		// an activity from the launcher's shadow.
		CommFragmentActivityOld.startWodeSet(from);
		CommFragmentActivityOld a = Robolectric.buildActivity(CommFragmentActivityOld.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		TextView size = a.findViewById(R.id.wode_cache_size_text);
		assertEquals("2.50M", size.getText().toString());
		a.findViewById(R.id.wode_clear_cache).performClick();
		assertEquals("0.00M", size.getText().toString());
		// Clearing must delete the file as well as reset the label.
		assertFalse(new File(cache, "img1").exists());

		// The starting state is read first, so the test holds whichever way the preference was
		// left.
		boolean on = AppPrefs.getInstance(a).isSoundEnabled();
		a.findViewById(R.id.fh_birthdy_newspush).performClick();
		assertEquals(!on, AppPrefs.getInstance(a).isSoundEnabled());
		// The switch view's selected state must follow the preference.
		assertEquals(!on, a.findViewById(R.id.fh_set_newspush).isSelected());

		a.findViewById(R.id.wode_set_about_ours).performClick();
		assertEquals(CommFragmentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent()
				.getClassName());
	}
}
