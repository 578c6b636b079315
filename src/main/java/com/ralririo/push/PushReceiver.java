/*
 * Receives JPush broadcasts and acts on two of them. A new registration id is handed to
 * PushService.updatePushId for upload, and a tapped notification is routed to a screen. For a tap,
 * the extras JSON supplies msg_type and item_id; MainActivity is launched first in every branch,
 * and the target page is then started on top of it. After routing, a push_click event with
 * URL-encoded parameters and a seconds timestamp is queued through AppPrefs.addRecord. Arrival of
 * a message or notification only reads bundle values without using them, and any other action is
 * logged.
 */
package com.ralririo.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.privino.cake.AppPrefs;
import com.privino.cake.DeviceInfo;
import com.syvenex.common.CommFragmentActivityOld;
import com.syvenex.productInfo.ProductInfoActivity;
import com.ralririo.order.OrderInfoData;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.common.CommWebFragment;
import com.ralririo.ui.main.MainActivity;
import com.ralririo.ui.main.TopicInfoFragment;
import com.ralririo.ui.order.OrderListActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String action = intent.getAction();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
			String pushId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			// The id is passed on unchecked, because updatePushId only guards against a null
			// context.
			PushService.updatePushId(context, pushId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
			bundle.getString(JPushInterface.EXTRA_TITLE);
			bundle.getString(JPushInterface.EXTRA_MESSAGE);
			bundle.getString(JPushInterface.EXTRA_EXTRA);
			bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
			bundle.getString(JPushInterface.EXTRA_RICHPUSH_FILE_PATH);
			bundle.getString(JPushInterface.EXTRA_MSG_ID);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {// 通知到达后存入通知栏
			bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			bundle.getString(JPushInterface.EXTRA_ALERT);
			bundle.getString(JPushInterface.EXTRA_EXTRA);
			bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
			bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_PATH);
			bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_RES);
			bundle.getString(JPushInterface.EXTRA_MSG_ID);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {// 消息点击后做的跳转操作
			String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			bundle.getString(JPushInterface.EXTRA_ALERT);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			bundle.getString(JPushInterface.EXTRA_MSG_ID);
			// 处理push内容
			try {
				// extras must parse as a JSON object that holds both msg_type and item_id. If
				// either key is missing, getString throws JSONException, which skips both routing
				// and the click record and only opens MainActivity.
				JSONObject extra = new JSONObject(extras);
				String msgType = extra.getString("msg_type");
				String itemId = extra.getString("item_id");
				
				switch (msgType) {
				case "product":
					MainActivity.launch(context);
					ProductInfoActivity.launch(context, itemId, title, "蛋糕");
					break;
				case "topic":
					 MainActivity.launch(context);
					 CommFragmentActivity.start(context, TopicInfoFragment.newInstance(itemId, title));
					break;
				case "int_url":
					MainActivity.launch(context);
					// For int_url, item_id is itself a URL. The session's request parameters are
					// added to it before CommWebFragment opens it.
					String url = DeviceInfo.buildUrlWithParams(itemId, AppPrefs.getInstance(context).buildRequestParams());
					CommFragmentActivity.start(context, CommWebFragment.newInstance(url, title,
							"NotificationUrl", false));
					break;
				case "coupon_notice":
					MainActivity.launch(context);
					// item_id picks the argument for the coupon screen: 1 gives 20, 2 gives 30 and
					// 3 gives 10. Any other value leaves only MainActivity open.
					switch (itemId) {
					case "1":
						CommFragmentActivityOld.startMemberCoupons(context, 20);
						break;
					case "2":
						CommFragmentActivityOld.startMemberCoupons(context, 30);
						break;
					case "3":
						CommFragmentActivityOld.startMemberCoupons(context, 10);
						break;
					default:
						break;
					}
					break;
				case "order_unpaid":
				case "order_assigned":
				case "take_notice":
				case "delivery_notice":
					MainActivity.launch(context);
					// Four order-related types share one order detail page, which is looked up by
					// item_id without a preloaded OrderInfoData.
					CommFragmentActivityOld.startOrderInfoPage(context, (OrderInfoData) null, itemId);
					break;
				case "order_confirm":
					MainActivity.launch(context);
					OrderListActivity.show(context);
					break;
				// birthday_notice, index and any unknown type only open the main screen.
				case "birthday_notice":
				case "index":
				default:
					MainActivity.launch(context);
					break;
				}

				// 记录行为
				try {
					HashMap<String, String> node = new HashMap<String, String>();
					node.put("event_id", "push_click");
					// The result reads like msg_type=product&item_id=12&user_id=…, with msg_type
					// and item_id URL-encoded in UTF-8 and an empty value written as nothing.
					node.put("event_params", new StringBuilder("msg_type=")
							.append(TextUtils.isEmpty(msgType) ? "" : URLEncoder.encode(msgType, "UTF-8"))
							.append("&item_id=")
							.append(TextUtils.isEmpty(itemId) ? "" : URLEncoder.encode(itemId, "UTF-8"))
							.append("&user_id=")
							.append(TextUtils.isEmpty("AppConfig.getConfig(ct).getUid()") ? "" : URLEncoder.encode(
									AppPrefs.getInstance(context).getUid(), "UTF-8")).toString());
					node.put("um_title", title);
					// The timestamp is in whole seconds, so 1234567 ms becomes 1234.
					node.put("timestamp", new StringBuilder(String.valueOf(System.currentTimeMillis() / 1000))
							.toString());
					AppPrefs.addRecord(node);
				} catch (UnsupportedEncodingException e) {
				}

			} catch (JSONException e) {
				// Malformed or incomplete extras still bring the user to the main screen.
				MainActivity.launch(context);
			}

		} else {
			Log.e("PushReceiver", "*∧* -- push receive: Unhandled intent Action - "
					+ action);
		}

	}

}
