/*
 * Starts a UnionPay payment from a parameter string. pay() calls UPPayAssistEx.startPay and, when
 * it returns -1, launches the SDK's bundled PayActivity through startPayByJAR with the same
 * parameters. No result is reported here.
 */
package com.ralririo.pay;

import android.app.Activity;
import android.util.Log;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class UnionPayTools {
	private static final String TAG = "UnionPayTools";
    /**
     * Static, so setDebug on one instance changes logging for all.
     */
    private static boolean DEBUG = false;
    private Activity mActivity;
    
    public UnionPayTools(Activity activity){
    	mActivity = activity;
    }
    
    public void setDebug(boolean isDebug){
    	if(isDebug){
    		DEBUG = true;
    	}else{
    		DEBUG = false;
    	}
    }
	
	public void pay(final String payParams){
		if(DEBUG)Log.d(TAG + "[pay]", "" + payParams);
		
		int yinlianRet = UPPayAssistEx.startPay(mActivity, null, null,
				payParams, "");
		
		// Other return codes are only logged, and only when DEBUG is on.
		if(DEBUG)Log.d(TAG + "[pay]", yinlianRet + " -- " + (yinlianRet == 0 ? "" : "") + "");
		
		// -1: plugin not available, fall back to the bundled pay activity
		if(yinlianRet == -1){
			UPPayAssistEx.startPayByJAR(mActivity, PayActivity.class,
					null, null, payParams, "");
		}
	}

}
