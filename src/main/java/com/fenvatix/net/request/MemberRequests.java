/*
 * Sends the member requests: the balance lookup, the paged push message list, and the profile
 * update with photo upload. Each request method builds a UTF-8 form body or a multipart body, tags
 * it with a request id and the caller's Handler, and sends it through netControl with this object
 * as the callback. When the reply arrives, the base class calls parseResponse, which picks a
 * parser by that same id. Ids 704 and 705 map to parsers here; 702 has no case, so the profile
 * update reply carries null data.
 */
package com.fenvatix.net.request;

import android.os.Handler;

import com.ralririo.member.MemberCouponList;
import com.ralririo.member.MemberInfoData;
import com.ralririo.member.RemainingData;
import com.ralririo.member.ShareCouponData;
import com.syvenex.push.MessageListData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.net.http.HttpTask;
import com.fenvatix.net.http.MultipartBody;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.net.login.RequestUtils;
import com.fenvatix.net.url.MemberApi;
import com.lanrilix.app.baseActivity.ActivityHost;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 用户信息
 */
public class MemberRequests extends BaseNetRequest {

	/**
	 * Holds a class-name string.
	 */
	public final String helperName = "com.fenvatix.net.NetResponseHelp.MemberNetResPonseHelp";

	public MemberRequests(ActivityHost myactivity) {
		super(myactivity);
	}
	/**
	 * 当前用户
	 * @param handler
	 * @param tag
	 */
	public HttpTask getMemberInfo(Handler handler, Object tag) {
		// The body holds only the common parameters that buildQuery adds; UTF-8 must be supported
		// on every Java platform, so the catch is not expected to run.
		byte[] body = null;
		try {
			body = RequestUtils.buildQuery(context, null, null).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Id 704 selects RemainingData.parser in parseResponse and becomes Message.what for the
		// caller.
		PadMessage imessage = new PadMessage(704);
		RequestTag tagData = new RequestTag();
		tagData.handler = handler;
		tagData.tag = tag;
		imessage.requestTag = tagData;
		return netControl.postWithToken(MemberApi.memberMoneyUrl(context), this, body, imessage);
	}
	/**
	 * @param handler
	 * @param tag
	 * @param requst
	 */
	public HttpTask getPushMessages(Handler handler, Object tag, PageParams requst) {
		byte[] body = null;
		try {
			// The page number is sent as text; with the default PageParams this is page=1.
			body = RequestUtils.buildQuery(context,new String[]{"page"}, new String[]{ requst.page + ""}).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Id 705 selects MessageListData.parse in parseResponse.
		PadMessage imessage = new PadMessage(705);
		RequestTag tagData = new RequestTag();
		tagData.handler = handler;
		tagData.tag = tag;
		imessage.requestTag = tagData;
		return netControl.postWithToken(MemberApi.msgListUrl(context), this, body, imessage);
	}
	/** 修改用户信息 */
	public HttpTask updateMemberInfo(Handler handler, Object tag,MemberInfoParams info) {
		// props and values are parallel arrays, so the field names and the values must stay in the
		// same order; birthday_type defaults to "1" through MemberInfoParams.
		String[] props = new String[] { "name", "gender",	"birthday_type", "birth_year", "birth_month", "birth_day" };
		String[] values = new String[]{ 
				info.name, 
				info.gender,
				info.birthdayType,
				info.birthYear,
				info.birthMonth,
				info.birthDay
		};
		ArrayList<String> propslist = new ArrayList<String>();// 请求参数放于此列表中
		propslist.addAll(Arrays.asList(props));
		ArrayList<String> valueslist = new ArrayList<String>();// 参数值
		valueslist.addAll(Arrays.asList(values));
		// addCommonParams appends to both lists, and the loop below reads valueslist at each
		// propslist index, so the two lists have to grow together.
		RequestUtils.addCommonParams(context,propslist,valueslist);//这是上传头像，一定要加参数
		// Multipart is used here, unlike the other member requests, because the photo is sent as a
		// file part.
		MultipartBody multipar = MultipartBody.create("UTF-8",activity.getMyContext());
		for (int i = 0; i < propslist.size(); i++) {
			multipar.addField(propslist.get(i), valueslist.get(i));
		}
		/***
		 * 添加图文
		 */
		multipar.addFile("photo", info.photoPath, "image/jpg", null);
		multipar.build();
		// Id 702 has no case in parseResponse, so a successful reply reaches the caller with data
		// null and only the tag set.
		PadMessage imessage = new PadMessage(702);
		RequestTag tagData = new RequestTag();
		tagData.handler = handler;
		tagData.tag = tag;
		imessage.requestTag = tagData;
		// upload is used instead of postWithToken because the body is multipart.
		return netControl.upload(MemberApi.memberUpdateUrl(context),this,multipar,imessage);
	}
	
	/**
	 * Form values for updateMemberInfo, each sent as the matching field; birthdayType is "1"
	 * unless the caller changes it.
	 */
	public static class MemberInfoParams {
		public String photoPath;
		public String name;
		public String gender;
		public String birthdayType = "1";		
		public String birthYear;
		public String birthMonth;
		public String birthDay;
	}
	
	@Override
	protected void parseResponse(ApiResponse json,NetResponse response,int requestType){
		// Each case matches a PadMessage id and stores that parser's result in response.data;
		// unmatched ids leave data null.
		switch (requestType) {
		case 701:{ 
			response.data = MemberInfoData.parser(json);
			break;
		}
		case 703:{ 
			response.data = MemberCouponList.parser(json);
			break;
		}
		case 704:{ 
			response.data = RemainingData.parser(json);
			break;
		}
		case 705:{ //推送列表
			response.data = MessageListData.parse(json);
			break;
		}
		case 706:{ //领取分享优惠券
			response.data = ShareCouponData.parser(json);
			break;
		}		
		}
	}
}
