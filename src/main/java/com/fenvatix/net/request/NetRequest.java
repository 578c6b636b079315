/*
 * Brand and shop requests share send, which posts a query with the user's token tagged by a
 * message code: 301 brand detail, 302 shops of a brand, 303 shops by keyword, 304 brands that have
 * bread. parseResponse maps those codes to parsers, reading 302 and 303 alike.
 */
package com.fenvatix.net.request;

import android.os.Handler;

import com.ralririo.brand.BrandInfoData;
import com.ralririo.brand.BrandItemPage;
import com.ralririo.shop.shopListData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.net.http.HttpTask;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.net.login.RequestUtils;
import com.fenvatix.net.url.ShopApi;
import com.lanrilix.app.baseActivity.ActivityHost;

import java.io.UnsupportedEncodingException;

/**
 * 品牌与店铺
 */
public class NetRequest extends BaseNetRequest {

	public NetRequest(ActivityHost myactivity) {
		super(myactivity);
	}

	/**
	 * 品牌详情; data is a BrandInfoData.
	 */
	public HttpTask getBrandInfo(Handler handler, Object tag, String brandId) {
		return send(301, ShopApi.brandInfoUrl(context), handler, tag, new String[]{"id"}, new String[]{brandId});
	}

	/**
	 * 品牌的店铺; data is a shopListData.
	 */
	public HttpTask getProductInfo(Handler handler, Object tag, RequestParams requst) {
		// Same nearby-shop url as fetchNearbyShops, filtered by brand_id instead of keyword; page
		// goes as text, e.g. 2 as "2".
		return send(302, ShopApi.shopNearbyUrl(context), handler, tag, new String[]{"page", "brand_id"},
				new String[]{requst.page + "", requst.brandId});
	}

	/**
	 * 附近店铺; data is a shopListData.
	 */
	public HttpTask fetchNearbyShops(Handler handler, Object tag, RequestParams requst) {
		return send(303, ShopApi.shopNearbyUrl(context), handler, tag, new String[]{"page", "keyword"},
				new String[]{requst.page + "", requst.keyword});
	}

	/**
	 * 面包品牌; data is a BrandItemPage.
	 */
	public HttpTask loadBreadList(Handler handler, Object tag, RequestPage requst) {
		// has_bread is fixed at "1".
		return send(304, ShopApi.brandListUrl(context), handler, tag, new String[]{"page", "has_bread"},
				new String[]{requst.page + "", "1"});
	}

	private HttpTask send(int what, String url, Handler handler, Object tag, String[] names, String[] values) {
		byte[] body = null;
		try {
			body = RequestUtils.buildQuery(context, names, values).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		PadMessage imessage = new PadMessage(what);
		RequestTag tagData = new RequestTag();
		tagData.handler = handler;
		tagData.tag = tag;
		imessage.requestTag = tagData;
		return netControl.postWithToken(url, this, body, imessage);
	}

	/**
	 * page comes from PageParams; brandId and keyword are each read by a different request.
	 */
	public static class RequestParams extends PageParams {
		public String brandId;
		public String keyword;
	}

	public static class RequestPage extends PageParams {
	}

	@Override
	protected void parseResponse(ApiResponse json, NetResponse response, int requestType) {
		switch (requestType) {
		case 301:
			response.data = BrandInfoData.parser(json);
			break;
		case 302:
		// Both shop requests hit the same url, so their replies share a parser.
		case 303:
			response.data = shopListData.parser(json);
			break;
		case 304:
			response.data = BrandItemPage.parser(json);
			break;
		default:
			break;
		}
	}
}
