/*
 * Shows one web page inside a MapFragment and picks the page, title bar and buttons from the
 * "checktype" extra of the launching intent. onCreate reads the intent extras, sets up the title
 * area for each check type, builds the fragment from either ids or a ready-made url, and adds it
 * to the map_brand container. The back key goes through the fragment's web history before it
 * finishes the activity. For gift coupons, the present button switches between giving through a
 * share popup and cancelling through the coupon.cancel_give_coupon call, whose result arrives in
 * the listener callbacks, and each success reloads the page.
 */
package com.ralririo.ui.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.common.CommFragmentActivityOld;
import com.syvenex.main.MyOrderHintDialog;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.main.MainActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MapActivity extends BaseActivity implements View.OnClickListener,ApiInvokeListener{
	/**
	 * Filled from intent extras in onCreate; type is read only for the two coupon-instruction
	 * cases and status only for the gift case, so elsewhere they reach the fragment as null;
	 * pageType is forwarded to the search page.
	 */
	private String brandId,checkType,type,productId,address,pageType,status;
	private TextView homeButton,presentButton;
	/**
	 * Kept in a field so the dialog's own callbacks can dismiss it.
	 */
	private MyOrderHintDialog confirmDialog;
	private ApiClient2 apiClient;
	private ImageView closeButton,refreshButton;
	private MapFragment mapFragment;
	/**
	 * Created on the first "give" tap and reused on later taps.
	 */
	private SharePopupWindow sharePopupWindow;
	public static boolean instanceActive;
	private AppPrefs accountManager;
	private View guidanceView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_brand);
		accountManager = AppPrefs.getInstance(this);
		apiClient = ApiClient2.getInstance(this);
		TextView tittle = (TextView)findViewById(R.id.tittle);
		TextView title_tv = (TextView)findViewById(R.id.title_tv);
		closeButton = (ImageView)findViewById(R.id.close_wv);
		refreshButton = (ImageView)findViewById(R.id.refresh_wv);
		View seek_bar = findViewById(R.id.seek_bar);
		View back_map = findViewById(R.id.lay_title_bar_map);
		homeButton = (TextView)findViewById(R.id.go_home);
		presentButton = (TextView)findViewById(R.id.ifpresent);
		guidanceView = findViewById(R.id.coupons_guidance_rl);
		// Drawable alpha runs 0 to 255, so 100 leaves the overlay background about 39% opaque.
		guidanceView.getBackground().setAlpha(100);
		presentButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		guidanceView.setOnClickListener(this);
		// The intent must carry extras including "checktype", since the switch below cannot take a
		// null string.
		Bundle bundle = getIntent().getExtras();
		brandId = bundle.getString("needid");
		checkType = bundle.getString("checktype");
		productId = bundle.getString("product_id");
		address = bundle.getString("address");
		String e_title = bundle.getString("e_title");
		// Only the "cakeHome" entry gives pageType "1" and keeps the layout's search hint; every
		// other entry gives "5" and replaces the hint.
		if(e_title!=null&&e_title.equals("cakeHome")){
			pageType = "1";
		}else{
			pageType = "5";
			title_tv.setText("零食种类/名称/品牌");
		}
		String url = bundle.getString("url");
		
		tittle.setText(checkType);
		// The url-based cases (甜点到家, 送心意, 蛋糕二级页面, 在线客服) pass the "url" extra on to the fragment;
		// all other cases pass ids, product and address so the fragment builds its own url.
		switch(checkType){
		case "品牌代金券使用说明":
			type = bundle.getString("type");
			mapFragment = MapFragment.newInstance(brandId, checkType,type,productId,address);
			break;
		case "券码成功页":
			// Replaces the check-type title set just above with the "title" extra.
			tittle.setText(bundle.getString("title"));
			homeButton.setVisibility(View.VISIBLE);
			mapFragment = MapFragment.newInstance(brandId, checkType,type,productId,address);
			break;
		case "甜点到家":
			tittle.setVisibility(View.GONE);
			seek_bar.setVisibility(View.VISIBLE);
			mapFragment = MapFragment.newInstanceWithUrl(brandId, checkType,type,url);
			break;
		case "送心意":
			tittle.setText(bundle.getString("title"));
			mapFragment = MapFragment.newInstanceWithUrl(brandId, checkType,type,url);
			closeButton.setVisibility(View.VISIBLE);
			refreshButton.setVisibility(View.VISIBLE);
			break;
			//蛋糕二级页
		case "蛋糕二级页面":
			mapFragment = MapFragment.newInstanceWithUrl(brandId, checkType,type,url);
			tittle.setVisibility(View.GONE);
			seek_bar.setVisibility(View.VISIBLE);
			break;
		case "在线客服":
			tittle.setText(bundle.getString("title"));
			mapFragment = MapFragment.newInstanceWithUrl(brandId, checkType,type,url);
			break;
		case "活动礼券使用说明":
			// The guidance overlay appears until the user taps it once; onClick then records that
			// in AppPrefs.
			if(!accountManager.isAddrManageTipsShown()){
				guidanceView.setVisibility(View.VISIBLE);
			}
			type = bundle.getString("type");
			status = bundle.getString("status");
			// Status "0" offers giving and "2" offers cancelling; any other status leaves the
			// present button untouched here.
			if("0".equals(status)){
				presentButton.setText("赠送");
				presentButton.setVisibility(View.VISIBLE);
			}else if("2".equals(status)){
				presentButton.setText("取消赠送");
				presentButton.setVisibility(View.VISIBLE);
			}
			mapFragment = MapFragment.newInstance(brandId, checkType,type,productId,address);
			break;
		default:
			mapFragment = MapFragment.newInstance(brandId, checkType,type,productId,address);
			break;
		}
		
		// These listeners are attached for every check type, whether or not the views are visible.
		seek_bar.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		back_map.setOnClickListener(this);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.map_brand, mapFragment);	
		ft.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed: it steps back in web history if there is any, otherwise
        // it finishes; other keys keep default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mapFragment.canGoBack()) {
            	mapFragment.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_title_bar_map:
			finish();
			break;
		case R.id.close_wv:
			finish();
			break;
		case R.id.seek_bar:
			CommFragmentActivityOld.startSearchPage(this, null, 500 , "搜索页",pageType);//-----点击搜索跳转到搜索页
			MobclickAgent.a(getApplicationContext(), "click_cake_search");
			break;
		case R.id.go_home:
			MainActivity.launch(this);
			break;
			
		case R.id.ifpresent:
			// The button's current label doubles as the gift state; the share callback and
			// onComplete switch it.
			if("赠送".equals(presentButton.getText().toString())){
				if(sharePopupWindow==null){
					sharePopupWindow = SharePopupWindow.newInstance(this, "sms,weixin", brandId);
				}
				// The callback is set again on each tap; after a share it switches the label to
				// cancel and reloads the page so it shows the new state.
				sharePopupWindow.setShareCallback(new SharePopupWindow.ShareCallback() {
					
					@Override
					public void onShareDone() {
						presentButton.setText("取消赠送");
						mapFragment.reload();
					}
				});
				sharePopupWindow.showAt(this);
			}else if("取消赠送".equals(presentButton.getText().toString())){
				// OK sends the cancel request and then dismisses; cancel only dismisses.
				confirmDialog = new MyOrderHintDialog(this,R.style.CustomDialog,
						new MyOrderHintDialog.OrderHintCallback(){
							
							@Override
							public void OkDown() {
								cancelGiveCoupon();
								confirmDialog.dismiss();
							}

							@Override
							public void CancleDown() {
								confirmDialog.dismiss();	
							}
					
					
				},"好友未领取，24h后赠送自动失效，确定现在就取消赠送吗?", "确定", "取消");
				confirmDialog.show();
			}
			break;
			
		case R.id.coupons_guidance_rl:
			accountManager.markAddrManageTipsShown();
			guidanceView.setVisibility(View.GONE);
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onComplete(String api, JSONObject result) {
		// Only the cancel-give call is handled; on success the label returns to "give" and the
		// page reloads.
		switch (api) {
		case "coupon.cancel_give_coupon":
			presentButton.setText("赠送");
			showToast("取消成功，您可继续使用");
			mapFragment.reload();
			break;

		default:
			break;
		}
	}

	@Override
	public void onProgressUpdate(String api, String percent, int progress) {
	}

	@Override
	public void onException(String api, Exception e) {
		// JSON parse failures, network-connection failures and any other exception each get their
		// own toast text.
		switch (api) {
		case "coupon.cancel_give_coupon":
			if (e instanceof JSONException)
				showToast(R.string.ui_e_msg_json);
			else if (e instanceof ApiNetException)
				showToast("当前网络无法连接");
			else 
				showToast("网络不给力，请重试");
			break;

		default:
			break;
		}
	}

	@Override
	public void onApiError(String api, ApiError2 error) {
		// Every API error, for any call, is shown as a short toast with the error's message.
		Toast.makeText(MapActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Sends the common request params from AppPrefs plus brandId (the "needid" extra) as "id"; the
	 * response comes back asynchronously to this activity's listener methods.
	 */
	public void cancelGiveCoupon() {
		Bundle params = accountManager.buildRequestParams();
		params.putString("id", brandId);
		apiClient.invoke("coupon.cancel_give_coupon", params, this);
	}
	
}
