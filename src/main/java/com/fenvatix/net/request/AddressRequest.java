/*
 * Posts an address form with the user's token to the add or update url; both go through send and
 * differ only in the message code, 801 for add and 802 for update. The reply needs no parsing, so
 * parseResponse leaves data untouched.
 */
package com.fenvatix.net.request;

import android.os.Handler;

import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.net.http.HttpTask;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.net.login.RequestUtils;
import com.fenvatix.net.url.AddressApi;
import com.lanrilix.app.baseActivity.ActivityHost;

import java.io.UnsupportedEncodingException;

/**
 * 收货地址的新建与修改; a successful reply carries null data.
 */
public class AddressRequest extends BaseNetRequest {

	public AddressRequest(ActivityHost myactivity) {
		super(myactivity);
	}

	public HttpTask createAddress(Handler handler, Object tag, AddressParams params) {
		return send(801, AddressApi.addAddressUrl(context), handler, tag, params);
	}

	public HttpTask updateAddress(Handler handler, Object tag, AddressParams params) {
		return send(802, AddressApi.updateAddressUrl(context), handler, tag, params);
	}

	private HttpTask send(int what, String url, Handler handler, Object tag, AddressParams params) {
		byte[] body = null;
		try {
			// Names and values pair up by position, so a new field needs an entry at the same
			// index in both arrays.
			body = RequestUtils.buildQuery(context,
					new String[]{"id", "name", "phone", "city", "city_id", "area", "addr", "zip", "landmark"},
					new String[]{params.id, params.name, params.phone, params.city, params.cityId, params.area,
							params.addr, params.zip, params.landmark}).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		PadMessage imessage = new PadMessage(what);
		// Carries the caller's handler and tag with the request, to be read when the reply comes
		// back.
		RequestTag tagData = new RequestTag();
		tagData.handler = handler;
		tagData.tag = tag;
		imessage.requestTag = tagData;
		return netControl.postWithToken(url, this, body, imessage);
	}

	public static class AddressParams {
		public String id;
		public String name;
		public String phone;
		public String city;
		public String cityId;
		public String area;
		public String addr;
		public String zip;
		public String landmark;
	}

	/**
	 * An address reply has nothing to read, so data is not set here.
	 */
	@Override
	protected void parseResponse(ApiResponse json, NetResponse response, int requestType) {
	}
}
