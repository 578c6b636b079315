/*
 * Shows a bottom sheet of share targets for one coupon and sends the coupon out through WeChat,
 * Weibo, SMS or the clipboard. newInstance builds the window, keeps only the targets named in its
 * shareType list and creates the two SDK handles, and showAt then anchors the window to an
 * activity. A tap on a target records the channel in shareChannel and requests coupon.give_coupon.
 * onComplete parses the reply, fills the share fields and then either calls onClick again for
 * Weibo and copy or sends the WeChat or SMS message itself, before it reports to the
 * ShareCallback. The static instance, AppPrefs and ApiClient2 fields are shared by every window,
 * and each newInstance call replaces instance.
 */
package com.ralririo.ui.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.main.ShareData;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.utils.AsyncImageLoader;
import com.ralririo.utils.AsyncImageLoader.OnImageLoadedListener;
import com.google.gson.Gson;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.a_2;
import com.sina.weibo.sdk.api.b_2;
import com.sina.weibo.sdk.api.share.d;
import com.sina.weibo.sdk.api.share.e;
import com.sina.weibo.sdk.api.share.f;
import com.sina.weibo.sdk.api.share.j;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Share sheet for one coupon. WeChat and SMS first call coupon.give_coupon and share the content
 * from that response; Weibo and copy read the share fields, which only setShareContent fills, from
 * onComplete, and call coupon.give_coupon first while those fields are not yet filled.
 */
public class SharePopupWindow extends PopupWindow implements OnClickListener, ApiInvokeListener, OnImageLoadedListener {
	static final String TAG = SharePopupWindow.class.getSimpleName();
	/**
	 * onComplete calls setShareContent and onClick through this field, so a reply updates
	 * whichever window newInstance built last.
	 */
	private static SharePopupWindow instance;
	
	private static AppPrefs cakeHelper;
	private static ApiClient2 apiClient;
	
	private LayoutInflater inflater;
	private AsyncImageLoader imageHelper;
	private ShareCallback shareCallback;
	
	private Context context;
	private Activity activity;
	
	private View contentView;
	private View weixinView;
	private View wxFriendView;
	private View weiboView;
	private View smsView;
	private View copyView;
	private View cancelView;
	
	/**
	 * onClick sets this just before a give_coupon request, and onComplete reads it to pick a
	 * branch. It keeps its last value afterwards, and the empty initial value would lead to the
	 * SMS branch.
	 */
	private String shareChannel="";
	
	private String shareTitle;
	private String shareContent;
	private String shareTlContent;
	private String shareDataUrl;
	private String shareImgUrl;
	private String couponId;
	/**
	 * setShareContent sets this to the launcher icon, and onImageLoaded replaces it once the
	 * remote image arrives. WeChat and Weibo each use whatever bitmap it holds when their message
	 * is built.
	 */
	private Bitmap thumbBitmap;
	/**
	 * True only when the Moments cell started the current WeChat request.
	 */
	private boolean shareTimeline;
	/**
	 * The first setShareContent call sets this to true, and nothing resets it. Later Weibo and
	 * copy taps therefore skip the request and reuse the stored fields.
	 */
	private boolean shareLoaded;
	
	private IWXAPI wxApi;
	private d weiboApi;
	
	public SharePopupWindow() {
	}
	
	public SharePopupWindow(Context context) {
		super(context);
	}

	public SharePopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SharePopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * shareType is a comma-separated list. For example, "weixin,copy" leaves only those two cells
	 * and the cancel cell visible. Tokens must match exactly, so unknown names and names with
	 * surrounding spaces are ignored, and a null or empty list keeps every cell visible.
	 */
	public static SharePopupWindow newInstance(Context context,String shareType,String coupon_id) {
		instance = new SharePopupWindow(context);
		cakeHelper = AppPrefs.getInstance(context);
		apiClient = ApiClient2.getInstance(context);
		instance.context = context;
		instance.inflater = LayoutInflater.from(instance.context);
		instance.imageHelper = AsyncImageLoader.getInstance(instance.context);
		instance.contentView = instance.inflater.inflate(R.layout.fragment_share, null);
		instance.couponId = coupon_id;
		
		instance.setContentView(instance.contentView);
		// measure(0, 0) passes UNSPECIFIED specs, so the layout reports its natural height, and
		// that height becomes the popup height.
		instance.contentView.measure(0, 0);
		instance.setWidth(LayoutParams.MATCH_PARENT);
		instance.setHeight(instance.contentView.getMeasuredHeight());
		instance.setAnimationStyle(R.style.ui_anim_common_slide_up_down);
		// The background colour has alpha 0, so it is fully transparent and only the layout's own
		// background shows.
		instance.setBackgroundDrawable(new ColorDrawable(0x00000000));
		instance.setFocusable(true);
	
		instance.weixinView = instance.contentView.findViewById(R.id.lay_share_weixin);
		instance.wxFriendView = instance.contentView.findViewById(R.id.lay_share_wxpyq);
		instance.weiboView = instance.contentView.findViewById(R.id.lay_share_weibo);
		instance.smsView = instance.contentView.findViewById(R.id.lay_share_sms);
		instance.copyView = instance.contentView.findViewById(R.id.lay_share_copy);
		instance.cancelView = instance.contentView.findViewById(R.id.lay_share_cancel);
		
		if (!TextUtils.isEmpty(shareType)) {
			instance.weixinView.setVisibility(View.GONE);
			instance.wxFriendView.setVisibility(View.GONE);
			instance.weiboView.setVisibility(View.GONE);
			instance.smsView.setVisibility(View.GONE);
			instance.copyView.setVisibility(View.GONE);

			final String[] shareTypes = shareType.split(",");
			for (int i = 0; i < shareTypes.length; i++) {
				switch(shareTypes[i]){
				case "weixin":instance.weixinView.setVisibility(View.VISIBLE);break;
				case "sms":instance.smsView.setVisibility(View.VISIBLE);break;
				case "copy":instance.copyView.setVisibility(View.VISIBLE);break;
				case "weibo":instance.weiboView.setVisibility(View.VISIBLE);break;
				case "weixin_friend":instance.wxFriendView.setVisibility(View.VISIBLE);break;
				}
			}
		}
		
		instance.weixinView.setOnClickListener(instance);
		instance.wxFriendView.setOnClickListener(instance);
		instance.weiboView.setOnClickListener(instance);
		instance.smsView.setOnClickListener(instance);
		instance.copyView.setOnClickListener(instance);
		instance.cancelView.setOnClickListener(instance);
		
		// onClick needs both SDK handles, so they are created before the window is returned.
		instance.registerApis();
		
		return instance;
	}
	
	private void registerApis(){
		
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", true);
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		
		weiboApi = j.a(context, "YOUR_WEIBO_APP_KEY"); 
		weiboApi.d();
	}
	
	/**
	 * Each call also resets the thumbnail to the launcher icon. When imgUrl is set, it starts a
	 * load whose bitmap comes back through onImageLoaded.
	 */
	private void setShareContent(String title, String content, String tlContent, String dataUrl, String imgUrl) {
		shareTitle = title;
		shareContent = content;
		shareTlContent = tlContent;
		shareDataUrl = dataUrl;
		shareImgUrl = imgUrl;
		shareLoaded = true;
		thumbBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
		if (!TextUtils.isEmpty(shareImgUrl)) {
			imageHelper.loadImage(shareImgUrl, this);
		}
	}
	
	/**
	 * Besides anchoring the popup to the bottom of the activity's content root, this stores the
	 * activity that the Weibo request and the error toasts use. It therefore has to run before any
	 * reply arrives.
	 */
	public void showAt(Activity activity) {
		this.activity = activity;
		showAtLocation((View) this.activity.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		Bundle param;
		// Each channel either starts a give_coupon request and returns, or shares directly from
		// fields already filled. For Weibo and copy, onComplete calls this method again, and
		// shareLoaded is then true, so the second pass reaches the direct branch.
		switch (v.getId()) {
		case R.id.lay_share_weixin:
		// Both WeChat cells take this path; onComplete sends the Moments cell to the timeline and
		// the other to a chat session.
		case R.id.lay_share_wxpyq:
			if(wxApi.isWXAppInstalled()){
				// Any value other than this one, "微博" or "复制" makes onComplete take the SMS branch.
				shareChannel = "微信";//是为了在 onComplete做判断
				shareTimeline = v.getId() == R.id.lay_share_wxpyq;
				param = cakeHelper.buildRequestParams();
				param.putString("id", instance.couponId);
				apiClient.invoke("coupon.give_coupon", param, this);
			}else{
				Toast.makeText(context, R.string.ui_share_weixin_none, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.lay_share_weibo:
			if(!weiboApi.d()){
				Toast.makeText(context, R.string.ui_share_weibo_none, Toast.LENGTH_SHORT).show();
			}else if(!shareLoaded){
				shareChannel = "微博";
				param = cakeHelper.buildRequestParams();
				param.putString("id", instance.couponId);
				apiClient.invoke("coupon.give_coupon", param, this);
			}else{
				WebpageObject webObject = new WebpageObject();
				webObject.c_3 = com.sina.weibo.sdk.utils.j.a();
				webObject.d = shareContent;
				webObject.e = shareContent;
				webObject.a = shareDataUrl;
				webObject.a(thumbBitmap);
				// The window is dismissed only after a request has been sent. When weiboApi.b() is
				// false, it stays open and shows a toast.
				if (weiboApi.b()) {
					// When weiboApi.c() is 10351 or above, a b_2 message carrying text, image and
					// web objects goes out in an f request. Below that, an a_2 message with only
					// the web object goes out in an e request. Both requests use the current time
					// in milliseconds as their id.
					if (weiboApi.c() >= 10351) {
						TextObject textObject = new TextObject();
						textObject.g = shareContent;
						ImageObject imageObject = new ImageObject();
						imageObject.b(thumbBitmap);
						b_2 weiboMultiMessage = new b_2();
						weiboMultiMessage.a = textObject;
						weiboMultiMessage.b = imageObject;
						weiboMultiMessage.c_3 = webObject;
						f request = new f();
						request.a = String.valueOf(System.currentTimeMillis());
						request.b = weiboMultiMessage;
						weiboApi.a(activity, request);
					} else {
						a_2 weiboMessage = new a_2();
						weiboMessage.a = webObject;
						e request = new e();
						request.a = String.valueOf(System.currentTimeMillis());
						request.b = weiboMessage;
						weiboApi.a(activity, request);
					}
					dismiss();
					MobclickAgent.a(context, "click_web_share", "wb");
				} else {
					Toast.makeText(context, R.string.ui_share_weibo_unsupport, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.lay_share_sms:
			// SMS has no shareLoaded check, so every tap requests give_coupon again, and each
			// reply rebuilds the message body.
			shareChannel = "短信";
			param = cakeHelper.buildRequestParams();
			param.putString("id", instance.couponId);
			
			apiClient.invoke("coupon.give_coupon", param, this);
			break;
		case R.id.lay_share_copy:
			if(!shareLoaded){
				shareChannel = "复制";
				param = cakeHelper.buildRequestParams();
				param.putString("id", instance.couponId);
				apiClient.invoke("coupon.give_coupon", param, this);
				break;
			}
			ClipboardManager cbm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			// The fields are joined with full-width commas, so title "A", content "B" and URL "u"
			// give "A，B，u". String concatenation writes a null field as "null".
			cbm.setText(shareTitle + "，" + shareContent + "，" + shareDataUrl);
			Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
			dismiss();
			MobclickAgent.a(context, "click_web_share", "copy");
			break;
		case R.id.lay_share_cancel:
			dismiss();
			MobclickAgent.a(context, "click_web_share", "cancel");
			break;
		}
	}

	@Override
	public void onImageLoaded(String imageUrl, Bitmap bmp) {
		thumbBitmap = bmp;
	}

	/**
	 * 接口回调后数据解析处理
	 */
	@Override
	public void onComplete(String method, JSONObject resp) {
		// This expects give_coupon_share in the response. Its title, content, target_url and
		// img_url become the share fields before any branch reads them.
		ShareData newsCenter = null;
		Gson gson = new Gson();
		newsCenter = gson.fromJson(resp.toString(),ShareData.class);
		
		instance.setShareContent(newsCenter.give_coupon_share.title, newsCenter.give_coupon_share.content,
				null, newsCenter.give_coupon_share.target_url, newsCenter.give_coupon_share.img_url);
		// Weibo and copy go back through onClick with their own cells. Any channel other than
		// these two and WeChat, including the initial empty string, falls through to SMS.
		if ("微博".equals(shareChannel)) {
			instance.onClick(instance.weiboView);
		} else if ("复制".equals(shareChannel)) {
			instance.onClick(instance.copyView);
		} else
		if ("微信".equals(shareChannel)) {//微信分享
			WXWebpageObject wxWebObject = new WXWebpageObject();
			wxWebObject.webpageUrl = shareDataUrl;
			
			WXMediaMessage wxMessage = new WXMediaMessage();
			wxMessage.title = shareTitle;
			wxMessage.description = shareContent;
			wxMessage.mediaObject = wxWebObject;
			// Unless onImageLoaded has already run, this thumbnail is the launcher icon that
			// setShareContent set just above.
			wxMessage.setThumbImage(thumbBitmap);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = wxMessage;
			// The Moments cell sends to WXSceneTimeline and the plain WeChat cell to
			// WXSceneSession. The transaction string is the current time in milliseconds.
			req.scene = shareTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			req.transaction = String.valueOf(System.currentTimeMillis());
			wxApi.sendReq(req);
			dismiss();
		}else{
			// ACTION_SENDTO with a bare smsto: URI has no recipient, and the body is content，url.
			// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
			// Activity.
			Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			it.putExtra("sms_body",shareContent+"，"+shareDataUrl);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
			dismiss();
		}
		// This runs after every branch, including a Weibo pass that only showed a toast.
		shareCallback.onShareDone();
	}

	@Override
	public void onProgressUpdate(String method, String tip, int progress) {

	}

	@Override
	public void onException(String method, Exception e) {
		// Only JSON and network failures show the retry toast. Any other exception passes without
		// feedback, and the window stays open.
		if( e instanceof JSONException ){
			Toast.makeText(activity, "网络不给力，请重试", Toast.LENGTH_SHORT).show();
		}else if(e instanceof ApiNetException ){
			Toast.makeText(activity, "网络不给力，请重试", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 重写此方法，当程序中有请求出错时，便会提示
	 */
	@Override
	public void onApiError(String method, ApiError2 error) {
		// The server's message is shown, and the window is not dismissed.
		Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Call this before the first give_coupon reply, because onComplete calls the callback without
	 * a null check.
	 */
	public void setShareCallback(ShareCallback callback) {
		this.shareCallback = callback;
	}
	
	public interface ShareCallback {
		void onShareDone();
	}
}
