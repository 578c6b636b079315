/*
 * Routes a payment request by paytype code 0 to 3 to one of four payment tool classes, passing
 * each the same param string, activity and callback. Any other code does nothing, so the callback
 * is never invoked for it.
 */
package com.syvenex.pay;

import com.lanrilix.app.baseActivity.MonitoredActivity;
import com.soltetia.pay.WxPayTools;
import com.dalvalin.pay.DalvaLinTools;

public class PayDispatcher {
	
	public static void pay(String param, MonitoredActivity activity, PayCallback callback, int paytype) {
		switch (paytype) {
		case 0:
			//WXPAY
			WxPayTools.pay(param, activity, callback);
			break;

		case 1:
			com.secondpay.pay.SecondPayTools.pay(param, activity, callback);
			break;

		case 2:
			com.thirdpay.pay.ThirdPayTools.pay(param, activity, callback);
			break;

		case 3:
			DalvaLinTools.pay(param, activity, callback);
			break;

		default:
			//othor payType
			
			break;
		}
		
	}
	

	/**
	 * Callers supply this, and the chosen payment tool receives it unchanged.
	 */
	public interface PayCallback {
		public void onSuccess();
		public void onFailure();
	}
}
