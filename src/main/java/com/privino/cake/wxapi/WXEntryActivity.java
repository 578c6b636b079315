/*
 * Receives WeChat SDK responses: it creates an IWXAPI in onCreate and passes each delivered intent
 * to it with itself as handler. For a successful auth response it saves the returned code through
 * AppPrefs; a user cancel shows a short toast, and every outcome closes the activity. Resume and
 * pause report page start and end to Umeng analytics under the class's simple name.
 */
package com.privino.cake.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.privino.cake.AppPrefs;
import com.ralririo.ui.base.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler{

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this.getApplicationContext(), "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent first means getIntent on the next line returns the new one.
		setIntent(intent);
		api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(WXEntryActivity.this.getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		// Reported before super.onPause so the page end is paired with the page start sent in
		// onResume.
		MobclickAgent.onPageEnd(WXEntryActivity.this.getClass().getSimpleName());
		super.onPause();
	}

	@Override
	public void onReq(BaseReq resp) {
	
	}

	@Override
	public void onResp(BaseResp resp) {
		   switch (resp.errCode) {
		    case BaseResp.ErrCode.ERR_OK:  //用户同意   
		    	 // Only auth responses carry a code; any other successful response just closes the
		    	 // activity.
		    	 if (resp instanceof SendAuth.Resp) {
		    		 SendAuth.Resp authResp = (SendAuth.Resp) resp;
		    		String code = authResp.code;
					// Stored for later reading through AppPrefs, replacing any code saved before.
					AppPrefs.getInstance(this).setWxCode(code);
		    	 }
		    	 finish();
		         break;
		    case BaseResp.ErrCode.ERR_USER_CANCEL:   //用户拒绝   
		        Toast.makeText(this, "取消操作", Toast.LENGTH_SHORT).show();
		        finish();
		        break;
		    // Any other error code finishes the activity.
		    default:
		        finish();
		        break;
		     }
		
	}

}
