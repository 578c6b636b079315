/*
 * Shows and changes which sign-in methods are linked to the signed-in account: a phone number plus
 * WeChat, Weibo and QQ logins. refreshBindStatus copies the bind flags from AppPrefs into the four
 * rows and the xxBound fields. A tap on a row records bindType, then either opens the unbind
 * confirmation or starts that provider's login SDK. Each login callback sends its token to
 * member.user_bind, and confirming an unbind sends member.remove_bind. Both replies come back
 * through the ApiInvokeListener methods, which update AppPrefs and redraw the rows. The WeChat
 * code instead arrives as a change to the "wx_code" preference, and needs an extra HTTP token
 * exchange first.
 */
package com.ralririo.ui.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.DeviceInfo;
import com.privino.cake.R;
import com.syvenex.main.MyOrderHintDialog;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.data.LoginUser;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.common.CommonPageView;
import com.ralririo.ui.login.LoginActivity;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object listens to view clicks, the confirm dialog, the API client and both the Weibo and QQ
 * login SDKs. onCancel is declared by both WeiboAuthListener and IUiListener, so cancelling either
 * login shows the same toast.
 */
public class AccountsFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, MyOrderHintDialog.OrderHintCallback, ApiInvokeListener, WeiboAuthListener, IUiListener {

  private static final String TAG = AccountsFragment.class.getSimpleName();

  /**
   * Used for toasts and as the dialog context; it stays null if the host is not a BaseActivity.
   */
  private BaseActivity activity;

  private CommonPageView pageLayout;
  private View           contentView;
  private View           phoneLayout;

  private View wxLayout;
  private View wbLayout;
  private View qqLayout;

  private TextView phoneText;
  private TextView wxText;
  private TextView wbText;
  private TextView qqText;

  private TextView phoneStatusText;
  private TextView wxStatusText;
  private TextView wbStatusText;
  private TextView qqStatusText;

  private ProgressDialog progressDialog;
  private AppPrefs userSession;
  private Oauth2AccessToken weiboToken;
  private AuthInfo weiboAuth;
  private SsoHandler ssoHandler;

  /**
   * These copy the bind state as last drawn by refreshBindStatus. onClick reads them to choose
   * between binding and unbinding, and hasEnoughBindings counts the three third-party ones.
   */
  private boolean phoneBound = false;
  private boolean wxBound = false;
  private boolean wbBound = false;
  private boolean qqBound = false;

  private ApiClient2     apiClient;
  /**
   * Rebuilt on every tap of a bound third-party row; OkDown and CancleDown dismiss whichever
   * instance is current.
   */
  private MyOrderHintDialog unbindDialog;
  /**
   * Holds the provider of the latest row tap: "phone", "weixin", "weibo" or "qq". Later callbacks
   * send it as the "type" request parameter and switch on it when a reply arrives, so it must be
   * set before any login or unbind request starts.
   */
  private String            bindType = "";
  private LoginUser         userData;
  private IWXAPI            wxApi;
  private Tencent           tencent;

  public static AccountsFragment newInstance() {
    return new AccountsFragment();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (activity instanceof BaseActivity) {
      this.activity = (BaseActivity) activity;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Creates the API client, the preferences wrapper and all three SDK entry points once per
    // fragment, before any view exists, so taps and callbacks can use them directly.
    apiClient = ApiClient2.getInstance(getActivity());
    userSession = AppPrefs.getInstance(getActivity());

    // The WeChat client is registered with its app id here so that sendReq can later be called
    // from onClick.
    wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
    wxApi.registerApp("YOUR_WX_APP_ID");
    tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
    // Weibo authorization needs an app key, a redirect address and a comma-joined list of
    // requested scopes; ssoHandler wraps this for the authorize call in onClick.
    weiboAuth = new AuthInfo(getActivity(), "YOUR_WB_APP_KEY", "http://app.example", "email,"
      + "direct_messages_read,"
      + "direct_messages_write,"
      + "friendships_groups_read,"
      + "friendships_groups_write,"
      + "statuses_to_me_read,"
      + "follow_app_official_microblog,"
      + "invitation_write");
    ssoHandler = new SsoHandler(getActivity(), weiboAuth);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    pageLayout = CommonPageView.create(getActivity(), inflater, container);
    pageLayout.setTitleRes(R.string.ui_accounts_title);
    pageLayout.setContentLayout(R.layout.fragment_accounts);
    // The title bar's back button reports lay_title_bar_back to onClick, which closes the page.
    pageLayout.setBackClickListener(this);

    contentView = pageLayout.getContentView();
    phoneLayout = contentView.findViewById(R.id.lay_accounts_phone);
    wxLayout = contentView.findViewById(R.id.lay_accounts_wx);
    wbLayout = contentView.findViewById(R.id.lay_accounts_wb);
    qqLayout = contentView.findViewById(R.id.lay_accounts_qq);

    phoneText = (TextView) phoneLayout.findViewById(R.id.tv_accounts_phone);
    wxText = (TextView) wxLayout.findViewById(R.id.tv_accounts_wx);
    wbText = (TextView) wbLayout.findViewById(R.id.tv_accounts_wb);
    qqText = (TextView) qqLayout.findViewById(R.id.tv_accounts_qq);

    phoneStatusText = (TextView) phoneLayout.findViewById(R.id.tv_accounts_phone_status);
    wxStatusText = (TextView) wxLayout.findViewById(R.id.tv_accounts_wx_status);
    wbStatusText = (TextView) wbLayout.findViewById(R.id.tv_accounts_wb_status);
    qqStatusText = (TextView) qqLayout.findViewById(R.id.tv_accounts_qq_status);

    phoneLayout.setOnClickListener(this);
    wxLayout.setOnClickListener(this);
    wbLayout.setOnClickListener(this);
    qqLayout.setOnClickListener(this);

    // The unbind, token-exchange and bind steps all share this one progress dialog, and each reply
    // handler dismisses it. Touches outside it do not close it.
    progressDialog = new ProgressDialog(getActivity());
    progressDialog.setCanceledOnTouchOutside(false);

    return pageLayout.getRootView();
  }


  @Override
  public void onResume() {
    super.onResume();

    // Redrawn on every resume, so bind values stored while the page was hidden are shown when it
    // returns.
    refreshBindStatus();

  }

  @Override
  public void onDestroy() {
    // Pairs with the registerListener call made when a WeChat bind starts.
    userSession.unregisterListener(this);
    super.onDestroy();
  }

  /**
   * Rebuilds all four rows from AppPrefs alone. The phone row counts as bound when the stored user
   * name passes DeviceInfo.isValidPhone, and each third-party row when its stored status equals 1;
   * any other value counts as unbound. Bound rows get grey status text and unbound rows a red
   * tone.
   */
  private void refreshBindStatus() {
    String uName = userSession.getUserName();
    if (DeviceInfo.isValidPhone(uName)) {
      phoneBound = true;

      // Masks the middle of the number by keeping characters 0–2 and 7–10: 12345678901 is shown as
      // 123****8901.
      String phone = uName.substring(0, 3) + "****" + uName.substring(7, 11);
      phoneText.setText(phone);
      phoneStatusText.setText(R.string.ui_accounts_bound);
      phoneStatusText.setTextColor(Color.rgb(109, 109, 109));
    }
    else {
      phoneBound = false;
      phoneText.setText("");
      phoneStatusText.setText(R.string.ui_accounts_unbound);
      phoneStatusText.setTextColor(Color.rgb(243, 82, 85));
    }

    if (1 == userSession.getWxBindStatus()) {
      wxBound = true;

      // Third-party rows never show an account name; only their status text and colour change.
      wxText.setText("");
      wxStatusText.setText(R.string.ui_accounts_bound);
      wxStatusText.setTextColor(Color.rgb(109, 109, 109));
    }
    else {
      wxBound = false;
      wxText.setText("");
      wxStatusText.setText(R.string.ui_accounts_unbound);
      wxStatusText.setTextColor(Color.rgb(243, 82, 85));
    }

    if (1 == userSession.getWbBindStatus()) {
      wbBound = true;
      wbText.setText("");
      wbStatusText.setText(R.string.ui_accounts_bound);
      wbStatusText.setTextColor(Color.rgb(109, 109, 109));
    }
    else {
      wbBound = false;
      wbText.setText("");
      wbStatusText.setText(R.string.ui_accounts_unbound);
      wbStatusText.setTextColor(Color.rgb(243, 82, 85));
    }
    if (1 == userSession.getQqBindStatus()) {
      qqBound = true;
      qqText.setText("");
      qqStatusText.setText(R.string.ui_accounts_bound);

      qqStatusText.setTextColor(Color.rgb(109, 109, 109));
    }
    else {
      qqBound = false;
      qqText.setText("");
      qqStatusText.setText(R.string.ui_accounts_unbound);
      qqStatusText.setTextColor(Color.rgb(243, 82, 85));
    }
  }

  /**
   * Without a bound phone number, at least two third-party accounts must be bound to allow unbinding one.
   */
  private boolean hasEnoughBindings() {
    boolean ret = true;
    if (!DeviceInfo.isValidPhone(userSession.getUserName())) {
      int n = 0;
      if (wxBound) n++;
      if (wbBound) n++;
      if (qqBound) n++;

      // Example: the user name is not a valid phone and WeChat and QQ are bound, so n = 2 and
      // unbinding is allowed. With only WeChat bound, n = 1 and OkDown refuses.
      if (n < 2) ret = false;
    }

    return ret;
  }

  /**
   * 点击事件
   *
   * @param v 被点击的视图
   */
  @Override
  public void onClick(View v) {
    // Each row case sets bindType first, because the asynchronous callbacks read it later. A bound
    // third-party row asks for confirmation, which OkDown handles. An unbound row launches that
    // provider's login, and each provider answers through its own callback.
    switch (v.getId()) {

      case R.id.lay_title_bar_back:
        finish();
        break;

      case R.id.lay_accounts_phone:
        bindType = "phone";
        // A bound phone cannot be removed here; the tap only shows a toast.
        if (phoneBound) {
          activity.showToast("手机号绑定后无法解绑");
          MobclickAgent.onEvent(getActivity(), "click_accounts_phone", "解绑（提示）");
        }
        else {
          LoginActivity.launchBind(getActivity(), null);
          MobclickAgent.onEvent(getActivity(), "click_accounts_phone", "绑定");
        }
        break;
      case R.id.lay_accounts_wx:
        bindType = "weixin";
        if (wxBound) {
          unbindDialog = new MyOrderHintDialog(activity, R.style.CustomDialog, this, getString(R.string.ui_accounts_unwrap_tips, getString(R.string.ui_accounts_wx)),
            activity.getString(R.string.ui_common_confirm),
            activity.getString(R.string.ui_common_cancel));
          unbindDialog.setTitle(R.string.ui_accounts_unwrap);
          unbindDialog.setCancelable(false);
          unbindDialog.show();

          MobclickAgent.onEvent(getActivity(), "click_accounts_wx", "解绑（对话框）");
        }
        else {
          // Listening starts before the request is sent, so the "wx_code" preference change that
          // carries the authorization code reaches onSharedPreferenceChanged.
          userSession.registerListener(this);

          final SendAuth.Req req = new SendAuth.Req();
          req.scope = "snsapi_userinfo";
          req.state = "dgss_login";

          // When the WeChat app is missing, no request is sent. Instead the confirm button in the
          // dialog opens the WeChat website in a new task.
          if (wxApi.isWXAppInstalled()) {
            wxApi.sendReq(req);
          }
          else {
            new AlertDialog.Builder(getActivity()).setMessage(R.string.ui_login_wx_exist_not)
              .setNegativeButton(R.string.ui_common_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
              })
              .setPositiveButton(R.string.ui_common_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  try {
                    Intent intent = Intent.parseUri("http://weixin.qq.com", Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                  }
                  catch (URISyntaxException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                  }
                }
              })
              .show();
          }

          MobclickAgent.onEvent(getActivity(), "click_accounts_wx", "绑定");
        }

        break;
      case R.id.lay_accounts_wb:
        bindType = "weibo";
        if (wbBound) {
          unbindDialog = new MyOrderHintDialog(activity, R.style.CustomDialog, this, getString(R.string.ui_accounts_unwrap_tips, getString(R.string.ui_accounts_wb)),
            activity.getString(R.string.ui_common_confirm),
            activity.getString(R.string.ui_common_cancel));
          unbindDialog.setTitle(R.string.ui_accounts_unwrap);
          unbindDialog.setCancelable(false);
          unbindDialog.show();

          MobclickAgent.onEvent(getActivity(), "click_accounts_wb", "解绑（对话框）");
        }
        else {
          // The authorization result arrives in onComplete(Bundle), or in onCancel if the user
          // backs out.
          ssoHandler.authorize(this);

          MobclickAgent.onEvent(getActivity(), "click_accounts_wb", "绑定");
        }
        break;
      case R.id.lay_accounts_qq:
        bindType = "qq";
        if (qqBound) {
          unbindDialog = new MyOrderHintDialog(activity, R.style.CustomDialog, this, getString(R.string.ui_accounts_unwrap_tips, getString(R.string.ui_accounts_qq)),
            activity.getString(R.string.ui_common_confirm),
            activity.getString(R.string.ui_common_cancel));
          unbindDialog.setTitle(R.string.ui_accounts_unwrap);
          unbindDialog.setCancelable(false);
          unbindDialog.show();

          MobclickAgent.onEvent(getActivity(), "click_accounts_qq", "解绑（对话框）");
        }
        else {
          // A still-valid QQ session is dropped first, so every unbound tap goes through login and
          // sends a bind request. The logout after a successful bind also makes the next tap log in again.
          if (!tencent.isSessionValid()) {
            // Login results arrive in onComplete(Object), onError or onCancel.
            tencent.login(this, "all", this);
          }
          else {
            tencent.logout(getActivity().getApplicationContext());
            tencent.login(this, "all", this);
          }

          MobclickAgent.onEvent(getActivity(), "click_accounts_qq", "绑定");
        }
        break;
    }
  }

  /**
   * Handles the unbind dialog's confirm button. When the binding count check fails, no request is
   * sent and only a toast appears. Otherwise member.remove_bind is called with the session's
   * standard parameters plus the row type. Its reply is handled in onComplete(String, JSONObject)
   * or the error callbacks.
   */
  @Override
  public void OkDown() {
    if (!hasEnoughBindings()) {
      activity.showToast(R.string.ui_accounts_cannot_unwraped);
    }
    else {
      Bundle params = userSession.buildRequestParams();
      params.putString("type", bindType);

      progressDialog.setMessage(getString(R.string.ui_accounts_unwrapping));
      progressDialog.show();
      apiClient.invoke("member.remove_bind", params, this);

      unbindDialog.dismiss();
    }
  }

  @Override
  public void CancleDown() {
    unbindDialog.dismiss();
  }


  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Only the "wx_code" key is acted on. An empty value, such as the one written back by
    // onWxTokenReceived, is ignored.
    switch (key) {
      case "wx_code":
        String code = sharedPreferences.getString(key, "");
        if (!TextUtils.isEmpty(code)) {
          // The token exchange does network I/O, so it runs off the main thread in doInBackground;
          // onPostExecute then hands the raw response body back on the main thread.
          AsyncTask<String, Integer, String> requestTokenTask = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
              return requestWxToken(params);
            }

            @Override
            protected void onPostExecute(String s) {
              onWxTokenReceived(s);
            }
          };
          requestTokenTask.execute(code);
        }
        break;
    }
  }

  /**
   * Runs on the AsyncTask's background thread. It trades the one-time code for tokens with a GET
   * to the WeChat OAuth endpoint and returns the response body. It returns null on any
   * IOException, including an error HTTP status, since getInputStream throws in that case.
   */
  private String requestWxToken(String... params) {
    // Views may only be touched on the main thread, so showing the progress dialog is posted
    // there.
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        progressDialog.setMessage(getString(R.string.ui_accounts_verifying));
        progressDialog.show();
      }
    });

    String code = params[0];
    String urls = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
      + "YOUR_WX_APP_ID" + "&secret=" + "YOUR_WX_APP_SECRET"
      + "&code=" + code + "&grant_type=authorization_code";

    URL url = null;

    try {
      url = new URL(urls);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      try {
        conn.connect();

        InputStream is = conn.getInputStream();
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        try {
          // Lines are joined without separators, which keeps a single JSON object intact.
          String line = br.readLine();
          while (line != null) {
            sb.append(line);
            line = br.readLine();
          }
        }
        finally {
          br.close();
        }

        return sb.toString();
      }
      finally {
        // The inner finally closes the reader before the connection is dropped here, and both
        // steps run even when reading fails.
        conn.disconnect();
      }
    }
    catch (IOException e) {
      Log.e(TAG, Log.getStackTraceString(e));
    }

    return null;
  }

  /**
   * Main-thread continuation of the token exchange. A null or empty body only dismisses the
   * progress dialog, with no message shown.
   */
  private void onWxTokenReceived(String token) {
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }

    if (!TextUtils.isEmpty(token)) {
      try {
        // A missing key throws JSONException, which is logged and shown as a toast. The listener
        // then stays registered and the stored code is not cleared.
        JSONObject json = new JSONObject(token);
        String wxAToken = json.getString("access_token");
        String wxRToken = json.getString("refresh_token");
        String wxOpenid = json.getString("openid");
        int wxExpires = json.getInt("expires_in");
        // Expiry is stored as an absolute time in epoch seconds: with the clock at 1000 s and
        // expires_in at 7200, validTime is 8200.
        int validTime = (int) (System.currentTimeMillis() / 1000) + wxExpires;


        userSession.setWxToken(wxAToken);
        userSession.setWxRefreshToken(wxRToken);
        userSession.setWxOpenId(wxOpenid);
        userSession.setWxExpiresIn(validTime);
        // The listener is removed before the code is cleared, so clearing it does not start
        // another exchange; the cleared value would be ignored anyway because it is empty.
        userSession.unregisterListener(this);

        userSession.setWxCode("");

        Bundle params = userSession.buildRequestParams();
        params.putString("type", bindType);
        // The server receives the access token and openid; the refresh token and expiry stay only
        // in AppPrefs.
        params.putString("access_token", wxAToken);
        params.putString("openid", wxOpenid);

        progressDialog.setMessage(getString(R.string.ui_accounts_binding));
        progressDialog.show();
        apiClient.invoke("member.user_bind", params, this);

      }
      catch (JSONException e) {
        Log.e(TAG, Log.getStackTraceString(e));
        activity.showToast(R.string.ui_e_msg_json);
      }
    }
  }

  /**
   * Handles the Weibo authorize result. The token is saved and sent to member.user_bind only when
   * the parsed session is valid; otherwise nothing happens and no message is shown.
   */
  @Override
  public void onComplete(Bundle values) {
    weiboToken = Oauth2AccessToken.parseAccessToken(values);
    if (weiboToken.isSessionValid()) {
      String wbToken = weiboToken.getToken();
      userSession.setWbToken(wbToken);

      Bundle params = userSession.buildRequestParams();
      params.putString("type", bindType);
      params.putString("access_token", wbToken);

      progressDialog.setMessage(getString(R.string.ui_accounts_binding));
      progressDialog.show();
      apiClient.invoke("member.user_bind", params, this);
    }
  }

  @Override
  public void onWeiboException(WeiboException e) {

  }

  /**
   * Handles the QQ login result, and only a JSONObject payload is used. Both the token and the
   * openid are saved, but only the token goes into the bind request. A missing key is logged and
   * the request is skipped.
   */
  @Override
  public void onComplete(Object o) {
    JSONObject values = null;

    if (o instanceof JSONObject) {
      values = (JSONObject) o;
    }

    if (values != null) {
      try {
        String qqToken = values.getString("access_token");
        String qqOpenId = values.getString("openid");

        userSession.setQqToken(qqToken);
        userSession.setQqOpenId(qqOpenId);

        Bundle params = userSession.buildRequestParams();
        params.putString("type", bindType);
        params.putString("access_token", qqToken);
        progressDialog.setMessage(getString(R.string.ui_accounts_binding));
        progressDialog.show();
        apiClient.invoke("member.user_bind", params, this);
      }
      catch (JSONException e) {
        Log.e(TAG, Log.getStackTraceString(e));
      }
    }
  }

  @Override
  public void onError(UiError uiError) {
    // The same code, message and detail string is both logged and shown to the user.
    Log.e(TAG, uiError.errorCode + "," + uiError.errorMessage + "," + uiError.errorDetail);
    activity.showToast(uiError.errorCode + "," + uiError.errorMessage + "," + uiError.errorDetail);
  }

  @Override
  public void onCancel() {
    activity.showToast("取消登录");
  }

  /**
   * Success handler for both API calls. The progress dialog is dismissed first, because both the
   * bind and the unbind paths showed it.
   */
  @Override
  public void onComplete(String method, JSONObject response) {
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }

    switch (method) {
      case "member.remove_bind":
        // Only the local flag for the tapped provider is cleared; a type without a case leaves
        // every flag unchanged.
        switch (bindType) {
          case "weixin":
            userSession.setWxBindStatus(0);
            break;
          case "qq":
            userSession.setQqBindStatus(0);
            break;
          case "weibo":
            userSession.setWbBindStatus(0);
            break;
        }

        activity.showToast(R.string.ui_accounts_unwraped);
        refreshBindStatus();
        break;
      case "member.user_bind":
        try {
          // The bind reply replaces the session token, user id, user name and all three
          // third-party flags. refreshBindStatus then shows the server's full state, not only the
          // provider just bound.
          userData = LoginUser.parse(response);

          userSession.setToken(userData.getToken());
          userSession.setUid(userData.getId());
          userSession.setUserName(userData.getUsername());
          userSession.setWxBindStatus(userData.getBindWeixin());
          userSession.setWbBindStatus(userData.getBindWeibo());
          userSession.setQqBindStatus(userData.getBindQq());

          refreshBindStatus();

          switch (bindType) {
            case "qq":
              tencent.logout(getActivity().getApplicationContext());
              break;
          }
        }
        catch (JSONException e) {
          // A malformed reply goes to onException, which shows the JSON error toast.
          onException(method, e);
        }
        break;
    }
  }

  @Override
  public void onProgressUpdate(String method, String key, int progress) {
  }

  @Override
  public void onApiError(String method, ApiError2 apiError) {

    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    // Code 109 gets the fixed login-failure message; any other code is shown as "code:message".
    if (apiError.getCode() == 109) {
      activity.showToast(R.string.ui_login_failure);
    }
    else {
      activity.showToast(apiError.getCode() + ":" + apiError.getMessage());
    }
  }

  /**
   * 异常
   *
   * @param method API方法
   * @param e      异常
   */
  @Override
  public void onException(String method, Exception e) {
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    // Only JSON and network errors get a toast; any other exception is only logged.
    if (e instanceof JSONException) {
      activity.showToast(R.string.ui_e_msg_json);
    }
    else if (e instanceof ApiNetException) {
      activity.showToast(e.getMessage());
    }
    Log.e(TAG, Log.getStackTraceString(e));
  }
}
