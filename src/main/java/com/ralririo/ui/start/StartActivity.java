/*
 * Launch screen that shows either a first-run welcome pager or a splash image, then leaves for the
 * main screen or the city picker. Handler message -101 shows the default image and schedules -102
 * three seconds later; -102 routes by the stored city and finishes. The splash_info reply can push
 * -101 back three seconds, and onImageLoaded then cancels it, shows the downloaded bitmap, makes
 * it clickable and schedules -102. A tap while -102 is pending leaves early and opens the target
 * named by the splash type.
 */
package com.ralririo.ui.start;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.privino.cake.AppPrefs;
import com.privino.cake.DeviceInfo;
import com.privino.cake.R;
import com.syvenex.city.ChooseCityActivity;
import com.syvenex.common.CommFragmentActivityOld;
import com.syvenex.productInfo.ProductInfoActivity;
import com.ralririo.Topic.TopicItemData;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.data.StartInfoData;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.common.CommWebFragment;
import com.ralririo.ui.main.MainActivity;
import com.ralririo.utils.AsyncImageLoader;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonParser;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动Activity
 */
public class StartActivity extends BaseActivity implements View.OnClickListener,  ApiInvokeListener, AsyncImageLoader.OnImageLoadedListener {
	private static final String TAG = StartActivity.class.getSimpleName();

	private final int fixedCode = 127; 
    
	@SuppressLint("HandlerLeak")
	private Handler handler;
    
    private ImageView startImage;
    private AppPrefs userPrefs;      /** 用户配置信息管理类实例*/
    private DeviceInfo settings;    /** 应用配置信息管理类实例*/
    private ApiClient2 apiClient;
    private AsyncImageLoader imageLoader;
    private StartInfoData startInfo;
    private boolean welcomeShown = false;
    private boolean topicRequested = false;
    
    public StartActivity(){
    	// Built in the constructor so the handler exists before onCreate posts its first delayed
    	// message.
    	handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -101: // 显示默认启动图片
					startImage.setImageResource(R.drawable.cake_img_start_default);
					handler.sendEmptyMessageDelayed(-102, 3000);
					break;
				case -102: // 离开启动页
		            //判断是否有默认城市  持有--主页  无---选择城市页面
					String[] c = userPrefs.getCity();
					if (c!=null && !TextUtils.isEmpty(c[0])) {
			    		MainActivity.launch(getApplicationContext()); 
					} else {
			           //调用 选择城市
						ChooseCityActivity.showCitys(StartActivity.this);
					}
			        // Finishing after the launch keeps the start page out of the back stack.
			        finish(); 
					break;
				default:
					break;
				}
			}
    		
    	};
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    /**
     * 初始化
     */
    private void initialize(){
    	if(settings == null)      		
    		settings = DeviceInfo.getInstance(getApplicationContext());
    	if (userPrefs == null)
    	    userPrefs = AppPrefs.getInstance(getApplicationContext());
		if (apiClient == null){
			apiClient = ApiClient2.getInstance(getApplicationContext());
			// Env -101 is the default, and the switch below overrides it only for stored types 1
			// to 3, mapping them to -101, -102 and -103; any other value keeps -101.
			apiClient.setEnv(-101);
		}
		if(imageLoader == null){
			imageLoader = AsyncImageLoader.getInstance(getApplicationContext());
		}
		
		settings.setDebug(false);
		userPrefs.setDebug(false);
		apiClient.setDebug(false);
		imageLoader.setDebug(false);
		switch(userPrefs.getEnvType()){
		case 1:
			apiClient.setEnv(-101);
			break;
		case 2:
			apiClient.setEnv(-102);
			break;
		case 3:
			apiClient.setEnv(-103);
			break;
		}
		// 用于前台统计
		com.umeng.analytics.MobclickAgent.b(true);
		com.umeng.analytics.MobclickAgent.a(false);
		if(!userPrefs.isSplashShown())
		{ // 显示新手引导页图片
			// On first run the splash data is still requested and parsed, but onImageLoaded
			// ignores the bitmap while welcomeShown is true, and the welcome fragment fills the
			// content root instead.
			apiClient.invoke("common.splash_info", userPrefs.buildRequestParams(), this);
			welcomeShown = true;
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			Fragment f = new WelcomeFragment();
			transaction.add(android.R.id.content, f);
			transaction.commit();
		}
		else
		{
	        setContentView(R.layout.activity_start);
	        startImage = (ImageView)findViewById(R.id.iv_start_main);
	        startImage.setOnClickListener(this);
	        //设置默认启动图片不可点击，在获取图片后设置为可用
	        startImage.setClickable(false);
			apiClient.invoke("common.splash_info", userPrefs.buildRequestParams(), this);
	        // Timing example: the reply arrives at 200 ms, so onComplete cancels this message and
	        // reposts -101 for 3.2 s; the image loads at 1 s, so onImageLoaded shows it and
	        // schedules leaving at 4 s. A reply after 500 ms is ignored, because -101 has already
	        // fired.
	        handler.sendEmptyMessageDelayed(-101, 500);
		}
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	com.umeng.analytics.MobclickAgent.a(StartActivity.this.getClass().getSimpleName());  
    }

    @Override
    protected void onPause() {
        com.umeng.analytics.MobclickAgent.b(StartActivity.this.getClass().getSimpleName());
    	super.onPause();
    }

  //禁止启动页点击后退
  	@Override
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
  		// Every key is consumed, not only back, so hardware keys cannot leave the start page.
  		switch( keyCode )
  		{
  			case KeyEvent.KEYCODE_BACK:
  				return true;
  		}
  		return true;
  	}

    @Override
	public void onClick(View target) {
		switch(target.getId()){
		case R.id.iv_start_main:
			//页面等待超时后，图片置为不可用，用户不可进行点击，直接跳转到相应页面
			if(startInfo!=null&&handler.hasMessages(-102)){
				// Removing -102 first stops the pending timeout from leaving a second time after
				// the tap has already routed.
				handler.removeMessages(-102);
				String t = startInfo.getType();
				// Apart from topic, every type leaves immediately, and the Runnables are posted
				// after the -102 message, so the main or city screen is launched first and the
				// target then opens on top of it.
				switch(t){
				case "index":
					handler.sendEmptyMessage(-102);
					break;
				case "topic":
					// The topic request is sent once, and a 2 s deadline is set; if topic.info
					// answers in time, onComplete opens the topic, otherwise -102 leaves with no
					// topic shown.
					if(!topicRequested){
						topicRequested = true;
						Bundle params = userPrefs.buildRequestParams();
						params.putString("id", startInfo.getContent());
						apiClient.invoke("topic.info", params, this);
						handler.sendEmptyMessageDelayed(-102, 2000);
					}
					break;
				case "product":
					handler.sendEmptyMessage(-102);
					handler.post(new Runnable(){
						@Override
						public void run() {
							ProductInfoActivity.launch(StartActivity.this, startInfo.getContent(), startInfo.getTitle(), "蛋糕");
						}
					});
					break;
				case "int_url":
					handler.sendEmptyMessage(-102);
					handler.post(new Runnable(){
						@Override
						public void run() {
							String url = DeviceInfo.buildUrlWithParams(startInfo.getContent(), userPrefs.buildRequestParams());
							CommFragmentActivity.start(StartActivity.this, CommWebFragment.newInstance(url,
									startInfo.getTitle(), "InternalUrl", false));
						}
					});
					break;
				case "ext_url":
					handler.sendEmptyMessage(-102);
					handler.post(new Runnable(){
						@Override
						public void run() {
							try {
								// The URL is parsed as an intent URI, and clearing the component
								// and selector after adding CATEGORY_BROWSABLE lets it resolve
								// only by action and data, not by a named class. A parse failure
								// is only logged, because the main or city screen has already been
								// launched.
								Intent intent = Intent.parseUri(startInfo.getContent(), Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addCategory(Intent.CATEGORY_BROWSABLE);
								intent.setComponent(null);
								intent.setSelector(null);
								startActivity(intent);
							} catch (URISyntaxException e) {
								Log.e(StartActivity.TAG, Log.getStackTraceString(e));
							}
						}
					});
					break;
				}
			}
		}
	}

	@Override
	public void onProgressUpdate(String api, String id, int len) {
		
	}

	@Override
	public void onComplete(String api, JSONObject json) {
		switch(api){
		case "common.splash_info":
			// Replies are used only on first run or while the default image is still pending, so a
			// reply that arrives after -101 has fired leaves startInfo null and taps do nothing.
			if (welcomeShown || handler.hasMessages(-101)) {
				if (!welcomeShown)
					handler.removeMessages(-101);
				
				// Gives the downloaded image three more seconds before the default image is shown.
				if (!welcomeShown)
					handler.sendEmptyMessageDelayed(-101, 3000);
				
				try {
					startInfo = StartInfoData.parse(json);
					if(startInfo!=null&&!TextUtils.isEmpty(startInfo.getImgUrl()))
						//加载图片，在图片下载后onImageLoaded方法将被调用
						imageLoader.loadImage(startInfo.getImgUrl(), this);
				} catch (JSONException e) {
					Log.e(TAG, Log.getStackTraceString(e));
					onException(api, e);
				}
			}
			break;
		case "topic.info":
	    	final TopicItemData data = TopicItemData.parser((ApiResponse) JsonParser.parse(json.toString()));
	    	// The topic opens only if the 2 s deadline set in onClick has not passed yet;
	    	// otherwise the reply is dropped.
	    	if(handler.hasMessages(-102)){
	    		handler.removeMessages(-102);
	    		handler.sendEmptyMessage(-102);
	    		handler.post(new Runnable(){
	    			@Override
	    			public void run() {						
	    				CommFragmentActivityOld.startDiscoverInfo(StartActivity.this, data);
	    			}
	    		});
	    	}
			break;
		}
	}

	@Override
	public void onException(String api, Exception e) {
		
	}

	@Override
	public void onApiError(String api, ApiError2 error) {
		
	}

	@Override
	public void onImageLoaded(String url, Bitmap bitmap) {
        // The bitmap is used only while the default image is still pending; on first run, or after
        // -101 has fired, it is discarded.
        if (welcomeShown || !handler.hasMessages(-101)) {
            return;
        }
        handler.removeMessages(-101);
		if(startImage!=null&&bitmap!=null){
			startImage.setScaleType(ImageView.ScaleType.FIT_XY);
			startImage.setImageBitmap(bitmap);
			startImage.setClickable(true);
			handler.sendEmptyMessageDelayed(-102, 3000);
		}
	}
    
}
