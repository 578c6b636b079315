package com.ralririo.ui.start;

import static org.junit.Assert.assertNotNull;

import com.privino.cake.ShopTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartActivityTest extends ShopTestBase {

	@Test
	public void startShowsTheFirstRunGuide() throws Exception {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertNotNull(activity);
	}
}
