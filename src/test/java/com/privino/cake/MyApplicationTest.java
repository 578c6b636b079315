/*
 * Checks that after the application's onCreate, MyApplication.getInstance returns the running
 * Application and the ImageLoader singleton is initialised.
 */
package com.privino.cake;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MyApplicationTest extends ShopTestBase {

	@Test
	public void onCreatePreparesTheProcessForTheScreens() {
		assertSame(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
		assertTrue(ImageLoader.getInstance().isInited());
	}
}
