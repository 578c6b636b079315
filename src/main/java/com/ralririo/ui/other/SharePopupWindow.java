/*
 * Shows a bottom-anchored popup that shares one link through WeChat chat, WeChat Moments, Weibo,
 * SMS or the clipboard. create() inflates and sizes the window and filters which targets appear
 * from a comma-separated channel string. It also makes the popup the click listener for every
 * target, sets up the SDK clients, stores the texts and starts loading a thumbnail. show2 then
 * stores the Activity and shows the popup; the Weibo send uses that Activity. onClick builds the
 * message for the tapped target, dismisses the popup after a send and records an analytics event.
 * onImageLoaded swaps the launcher-icon thumbnail for the downloaded image.
 */
package com.ralririo.ui.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.privino.cake.R;
import com.ralririo.utils.AsyncImageLoader;
import com.ralririo.utils.AsyncImageLoader.OnImageLoadedListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class SharePopupWindow extends PopupWindow implements OnClickListener, OnImageLoadedListener {
	/**
	 * These constructors only set up the PopupWindow base; the fields below are filled by
	 * create(), so an instance made directly has no content, listeners or SDK clients.
	 */
	public SharePopupWindow() {
		super();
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

	static final String tag = SharePopupWindow.class.getSimpleName();

	public static SharePopupWindow create(Context context, String shareTitle, String shareContent,
			String timelineContent, String dataUrl, String imageUrl, String channel) {
		SharePopupWindow share = new SharePopupWindow(context);
		share.context = context;
		share.inflater = LayoutInflater.from(share.context);
		share.imageLoader = AsyncImageLoader.getInstance(share.context);

		share.contentView = share.inflater.inflate(R.layout.fragment_share, null);
		share.setContentView(share.contentView);
		// Measuring with UNSPECIFIED specs gives the layout's natural height, which becomes the
		// popup height while the width fills the parent.
		share.contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		share.setWidth(LayoutParams.FILL_PARENT);
		share.setHeight(share.contentView.getMeasuredHeight());
		share.setAnimationStyle(R.style.ui_anim_common_slide_up_down);
		share.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		share.setFocusable(true);

		share.weixinView = share.contentView.findViewById(R.id.lay_share_weixin);
		share.wxMomentsView = share.contentView.findViewById(R.id.lay_share_wxpyq);
		share.weiboView = share.contentView.findViewById(R.id.lay_share_weibo);
		share.smsView = share.contentView.findViewById(R.id.lay_share_sms);
		share.copyView = share.contentView.findViewById(R.id.lay_share_copy);
		share.cancelView = share.contentView.findViewById(R.id.lay_share_cancel);

		// 由于传递分享平台信息为逗号分隔
		// 所以默认先将所有渠道隐藏，然后在下面进行分割相应的渠道进行相应的展示
		if (!TextUtils.isEmpty(channel)) {
			share.weixinView.setVisibility(View.GONE);
			share.wxMomentsView.setVisibility(View.GONE);
			share.weiboView.setVisibility(View.GONE);
			share.smsView.setVisibility(View.GONE);
			share.copyView.setVisibility(View.GONE);

			String[] arr = channel.split(",");
			for (int i = 0; i < arr.length; i++) {
				switch(arr[i]) {
					case "weixin":
						share.weixinView.setVisibility(View.VISIBLE);
						break;
					case "weixin_friend":
						share.wxMomentsView.setVisibility(View.VISIBLE);
						break;
					case "weibo":
						share.weiboView.setVisibility(View.VISIBLE);
						break;
					case "sms":
						share.smsView.setVisibility(View.VISIBLE);
						break;
					case "copy":
						share.copyView.setVisibility(View.VISIBLE);
						break;
				}
			}
		}

		share.weixinView.setOnClickListener(share);
		share.wxMomentsView.setOnClickListener(share);
		share.weiboView.setOnClickListener(share);
		share.smsView.setOnClickListener(share);
		share.copyView.setOnClickListener(share);
		share.cancelView.setOnClickListener(share);

		// Both calls rely on context and imageLoader having been set above, and setShareData may
		// start an image load whose callback lands on this popup.
		share.initApis();
		share.setShareData(shareTitle, shareContent, timelineContent, dataUrl, imageUrl);

		return share;
	}
	
	/**
	 * Must be called after create(); the Activity stored here is what the Weibo request is sent
	 * with.
	 */
	public void show2(Activity act) {
		activity=act;
		showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
	}

	private Activity activity;
	private Context context;
	private LayoutInflater inflater;
	private AsyncImageLoader imageLoader;

	private View contentView;
	private View weixinView;
	private View wxMomentsView;
	private View weiboView;
	private View smsView;
	private View copyView;
	private View cancelView;

	private String shareTitle;
	private String shareContent;
	private String timelineContent;
	private String dataUrl;
	private String imageUrl;
	/**
	 * Starts as the launcher icon bitmap and is replaced when the async download finishes, so a
	 * share made before that uses the icon.
	 */
	private Bitmap thumbnail;

	private IWXAPI wxApi;
	private IWeiboShareAPI weiboApi;

	/**
	 * Creates and registers the WeChat client and creates the Weibo client; onClick uses both for
	 * its install and support checks.
	 */
	private void initApis() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		this.wxApi = WXAPIFactory.createWXAPI(this.context, "YOUR_WECHAT_APP_ID", true);
		// 将该app注册到微信
		this.wxApi.registerApp("YOUR_WECHAT_APP_ID");

		// 创建微博分享接口实例
		this.weiboApi = WeiboShareSDK.a(this.context, "YOUR_WEIBO_APP_KEY");
		this.weiboApi.d();
	}

	private void setShareData(String shareTitle, String shareContent, String timelineContent, String dataUrl,
			String imageUrl) {
		this.shareTitle = shareTitle;
		this.shareContent = shareContent;
		this.timelineContent = timelineContent;
		this.dataUrl = dataUrl;

		BitmapDrawable drawable = (BitmapDrawable)this.context.getResources().getDrawable(R.drawable.ic_launcher);
		this.thumbnail = drawable.getBitmap();
		this.imageUrl = imageUrl;
		// The download runs only for a non-empty URL; otherwise the launcher icon remains the
		// thumbnail.
		if (!TextUtils.isEmpty(this.imageUrl)) {
			this.imageLoader.loadImage(imageUrl, this);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lay_share_weixin:
		case R.id.lay_share_wxpyq:
			// Chat and Moments share the message-building code; if WeChat is missing, a toast is
			// shown and the popup stays open.
			if (!this.wxApi.isWXAppInstalled()) {
				Toast.makeText(this.context, R.string.ui_share_weixin_none, Toast.LENGTH_SHORT).show();
				break;
			}

			WXWebpageObject wxWebObject = new WXWebpageObject();
			wxWebObject.webpageUrl = dataUrl;
			WXMediaMessage wxMessage = new WXMediaMessage();
			// Chat uses title and content; Moments puts the same text in both title and
			// description, using timelineContent and falling back to shareContent when that is
			// empty.
			switch (view.getId()) {
			case R.id.lay_share_weixin:
				wxMessage.title = this.shareTitle;
				wxMessage.description = this.shareContent;
				break;
			case R.id.lay_share_wxpyq:
				// 朋友圈的标题与描述使用相同内容
				if (TextUtils.isEmpty(timelineContent)) {
					wxMessage.title = shareContent;
					wxMessage.description = shareContent;
				} else {
					wxMessage.title = timelineContent;
					wxMessage.description = timelineContent;
				}
				break;
			}
			wxMessage.mediaObject = wxWebObject;
			wxMessage.setThumbImage(this.thumbnail);
			SendMessageToWX.Req wxReq = new SendMessageToWX.Req();
			wxReq.message = wxMessage;

			switch (view.getId()) {
			case R.id.lay_share_weixin:
				wxReq.scene = SendMessageToWX.Req.WXSceneSession;
				break;
			case R.id.lay_share_wxpyq:
				// 检测是否支持微信朋友圈
				if (this.wxApi.getWXAppSupportAPI() < 0x21020001) {
					Toast.makeText(this.context, R.string.ui_share_weixin_unsupport, Toast.LENGTH_SHORT).show();
					return;
				}

				wxReq.scene = SendMessageToWX.Req.WXSceneTimeline;
				break;
			}

			// The current time in milliseconds serves as the request's transaction string.
			wxReq.transaction = String.valueOf(System.currentTimeMillis());
			this.wxApi.sendReq(wxReq);

			this.dismiss();

			if (view.getId() == R.id.lay_share_wxpyq)
				MobclickAgent.onEvent(context, "click_web_share", "wx_timeline");
			else
				MobclickAgent.onEvent(context, "click_web_share", "wx");
			break;
		case R.id.lay_share_weibo:
			// If this first client check fails, a toast is shown and the popup stays open.
			if (!this.weiboApi.d()) {
				Toast.makeText(this.context, R.string.ui_share_weibo_none, Toast.LENGTH_SHORT).show();
				break;
			}

			WebpageObject webObject = new WebpageObject();
			webObject.c_3 = Utility.a();
			webObject.d = this.shareContent;
			webObject.e = shareContent;
			webObject.a = dataUrl;
			webObject.a(thumbnail);
			// Two further checks choose the request: the multi-message path bundles text, image
			// and webpage objects, the other sends the webpage object alone, and both send through
			// this.activity. If the outer check fails, the unsupported toast is shown and nothing
			// is sent.
			if (this.weiboApi.b()) {
				if (this.weiboApi.c() >= 10351) {
					TextObject textObject = new TextObject();
					textObject.g = this.shareContent;
					ImageObject imageObject = new ImageObject();
					imageObject.b(thumbnail);
					WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
					weiboMultiMessage.a = textObject;
					weiboMultiMessage.b = imageObject;
					weiboMultiMessage.c_3 = webObject;

					SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			        request.a = String.valueOf(System.currentTimeMillis());
			        request.b = weiboMultiMessage;
			        weiboApi.a(this.activity, request);
				} else {
					WeiboMessage weiboMessage = new WeiboMessage();
					weiboMessage.a = webObject;

					// 用transaction唯一标识一个请求
					SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
					request.a = String.valueOf(System.currentTimeMillis());
					request.b = weiboMessage;
					weiboApi.a(this.activity, request);
				}
				this.dismiss();

				MobclickAgent.onEvent(context, "click_web_share", "wb");
			} else {
				Toast.makeText(this.context, R.string.ui_share_weibo_unsupport, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.lay_share_sms:
			// The SMS app opens with no recipient and a body of title, content and URL joined by
			// full-width commas; FLAG_ACTIVITY_NEW_TASK lets the start work when context is not an
			// Activity.
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			smsIntent.putExtra("sms_body", this.shareTitle + "，" + this.shareContent + "，" + this.dataUrl);
			smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(smsIntent);

			this.dismiss();

			MobclickAgent.onEvent(context, "click_web_share", "sms");
			break;
		case R.id.lay_share_copy:
			ClipboardManager cbm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the same joined text that the SMS body uses.
			cbm.setText(this.shareTitle + "，" + this.shareContent + "，" + this.dataUrl);
			Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
			
			this.dismiss();

			MobclickAgent.onEvent(context, "click_web_share", "copy");
			break;
		case R.id.lay_share_cancel:
			this.dismiss();

			MobclickAgent.onEvent(context, "click_web_share", "cancel");
			break;
		}
	}

	@Override
	public void onImageLoaded(String originalImageUrl, Bitmap loadedImage) {
		// The new bitmap only affects shares made after it arrives.
		this.thumbnail = loadedImage;
	}
}
