package com.privino.cake;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralririo.ui.start.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyApplicationTest extends ShopTestBase {

	@Test
	public void onCreatePreparesTheProcessForTheScreens() {
		assertSame(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
		assertTrue(ImageLoader.getInstance().isInited());
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		MyApplication.getInstance().addActivity(start);
		assertSame(start, MyApplication.getInstance().getCurrentActivity());
	}
}
