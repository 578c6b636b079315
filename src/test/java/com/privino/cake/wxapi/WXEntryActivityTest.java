/*
 * Hands SendAuth.Resp objects straight to WXEntryActivity.onResp, with no server, and checks what
 * each error code leads to. An OK reply stores its code in AppPrefs, and a user cancel shows a
 * toast. OK, cancel and denied each finish the activity.
 */
package com.privino.cake.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privino.cake.AppPrefs;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** WeChat's answer to a sign-in request, as WeChat hands it to WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Test
	public void grantedCodeIsKeptAndCancelIsTold() {
		WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		SendAuth.Resp ok = new SendAuth.Resp();
		ok.errCode = BaseResp.ErrCode.ERR_OK;
		ok.code = "wx-code-1";
		a.onResp(ok);
		assertEquals("wx-code-1", AppPrefs.getInstance(a).getWxCode());
		assertTrue(a.isFinishing());

		// A second activity is built because the first is already finishing, and reusing it would
		// make the next isFinishing check pass regardless of onResp.
		WXEntryActivity b = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		SendAuth.Resp cancel = new SendAuth.Resp();
		cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		b.onResp(cancel);
		assertEquals("取消操作", ShadowToast.getTextOfLatestToast());
		assertTrue(b.isFinishing());
	}

	@Test
	public void deniedSignInClosesTheScreen() {
		WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		SendAuth.Resp denied = new SendAuth.Resp();
		denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
		a.onResp(denied);
		assertTrue(a.isFinishing());
	}
}
