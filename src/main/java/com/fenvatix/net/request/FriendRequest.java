/*
 * Sends the friend form as a multipart upload: the form fields, the common request parameters and
 * an optional photo are put in a MultipartBody, built, and sent under message code 501. The reply
 * is not parsed, so data is left as it is.
 */
package com.fenvatix.net.request;

import android.os.Handler;

import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.net.http.HttpTask;
import com.fenvatix.net.http.MultipartBody;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.net.login.RequestUtils;
import com.fenvatix.net.url.FriendApi;
import com.lanrilix.app.baseActivity.ActivityHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 修改好友与纪念日; a successful reply carries null data.
 */
public class FriendRequest extends BaseNetRequest {

	public FriendRequest(ActivityHost myactivity) {
		super(myactivity);
	}

	/**
	 * Sent as multipart, like the other uploads. photoPath goes as the file "fphoto" when it names
	 * a file on this device; otherwise no photo is sent and the stored one stays.
	 */
	public HttpTask updateFriend(Handler handler, Object tag, FormData info) {
		// props and values pair by index; a new field needs an entry at the same place in both
		// arrays.
		String[] props = new String[]{"id", "name", "phone", "gender", "birthday", "birthday_type", "notify",
				"notify_1", "notify_3", "notify_5", "relation", "remarks", "address", "anniversary_type",
				"anniversary_tid"};
		String[] values = new String[]{info.id, info.name, info.phone, info.gender, info.birthday,
				info.birthdayType, info.notify, info.notify1, info.notify3, info.notify5, info.relation,
				info.remarks, info.address, info.anniversaryType, info.anniversaryTid};
		// Copied into ArrayLists so addCommonParams can append to them; Arrays.asList alone gives
		// fixed-size lists.
		ArrayList<String> propslist = new ArrayList<String>(Arrays.asList(props));
		ArrayList<String> valueslist = new ArrayList<String>(Arrays.asList(values));
		RequestUtils.addCommonParams(context, propslist, valueslist);
		MultipartBody multipar = MultipartBody.create("UTF-8", context);
		// Reads valueslist by propslist's index, so both lists must still be the same length after
		// addCommonParams.
		for (int i = 0; i < propslist.size(); i++) {
			multipar.addField(propslist.get(i), valueslist.get(i));
		}
		// A null, missing or directory path sends no file part.
		if (info.photoPath != null && new File(info.photoPath).isFile()) {
			multipar.addFile("fphoto", info.photoPath, "image/jpg", null);
		}
		// Must follow the last addField and addFile; parts added after build are not in the body.
		multipar.build();
		PadMessage imessage = new PadMessage(501);
		RequestTag tagData = new RequestTag();
		tagData.handler = handler;
		tagData.tag = tag;
		imessage.requestTag = tagData;
		// Goes through upload with the multipart entity rather than a url-encoded post.
		return netControl.upload(FriendApi.friendUpdateUrl(context), this, multipar, imessage);
	}

	public static class FormData {
		public String id;
		public String name;
		public String phone;
		public String gender;
		public String birthday;
		public String birthdayType;
		public String notify;
		public String notify1;
		public String notify3;
		public String notify5;
		public String relation;
		public String remarks;
		public String address;
		public String anniversaryType;
		public String anniversaryTid;
		public String photoPath;
	}

	@Override
	protected void parseResponse(ApiResponse json, NetResponse response, int requestType) {
	}
}
