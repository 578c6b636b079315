/*
 * Shows the user's phone contacts alongside the server's friend list and lets the user open a
 * friend, the gift page or the contacts-permission flow. On each resume with a login token, it
 * loads contacts on a background thread and then requests "friend.lst" when READ_CONTACTS is
 * granted; otherwise it clears the contacts and requests the list directly. onFriendsReceived
 * marks each contact whose space-free number equals a friend's phone, caches soft references to
 * the contacts in MyApplication.memorialPages and binds a new adapter. Without a token, the first
 * resume launches login and a later one opens MainActivity. The loading, retry and list panes are
 * switched by three show methods.
 */
package com.ralririo.ui.memorial;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.MyApplication;
import com.privino.cake.R;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.friend.FriendItemData;
import com.ralririo.friend.FriendListData;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.common.CommWebFragment;
import com.ralririo.ui.login.LoginActivity;
import com.ralririo.ui.main.MainActivity;
import com.ralririo.ui.memorial.adapter.MemorialFriendAdapter;
import com.ralririo.utils.ContactLoader;
import com.ralririo.utils.SharedPrefs;
import com.ralririo.view.FeedRootRecyclerView;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonParser;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicFragment extends BaseFragment implements View.OnClickListener {

    private MemorialFriendAdapter adapter;
    private FeedRootRecyclerView feedRecyclerView;
    private FrameLayout authorizeLayout;//授权layout
    private RelativeLayout loadingLayout;//加载界面
    private TextView retryText;
    private LinearLayout retryLayout;
    private ApiClient2 apiClient;
    private AppPrefs appSession;
    /**
     * Set true after login is launched and never reset in this class, so every later token-less
     * resume or code-107 reply opens MainActivity with "mineset" = "other" instead of launching
     * login again.
     */
    private boolean loginRedirected = false;
    /**
     * Replaced wholesale by FriendLoadTask on its worker thread and cleared when the permission is
     * missing; onFriendsReceived marks these objects and hands the same list to the adapter.
     */
    private List<ContactEntity> entities = new ArrayList<>();
    private boolean hasAuthorized = false;
    /**
     * Created in onActivityCreated, so it is null before that; cleared and refilled in server
     * order on every response.
     */
    private List<FriendItemData> friendItems;
    /**
     * Stays empty until a response supplies it; onGiftClick ignores taps while it is empty.
     */
    private String giftUrl = "";//礼物商城地址

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiClient = ApiClient2.getInstance(getActivity());
        appSession = AppPrefs.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dynanic, container, false);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_page_content);
        retryText = (TextView) view.findViewById(R.id.anew_to_load_tv);
        authorizeLayout = (FrameLayout) view.findViewById(R.id.fl_btn_authorize);
        retryLayout = (LinearLayout) view.findViewById(R.id.anew_to_load_page);
        feedRecyclerView = (FeedRootRecyclerView) view.findViewById(R.id.rv_my_dynamic);
        feedRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        authorizeLayout.setOnClickListener(this);
        retryLayout.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        friendItems = new ArrayList<FriendItemData>();
    }

    @Override
    public void onResume() {
        super.onResume();
        hasAuthorized = SharedPrefs.getBoolean("hasAuthorize");//是否授权
        // The grant is checked for the fixed package name "com.privino.cake" through the
        // PackageManager, not for the running context's own package.
        final boolean has_permission = getActivity().getPackageManager().checkPermission(Manifest.permission.READ_CONTACTS, "com.privino.cake") == PackageManager.PERMISSION_GRANTED;//权限判断
        if (!TextUtils.isEmpty(appSession.getToken())) {//是否登录
            if (has_permission) {
                // The task assigns entities and then calls requestFriendList from onPostExecute,
                // so the server request starts only after contacts are loaded and sorted.
                new FriendLoadTask().execute();//读取通讯录
            } else {
                // Clearing drops contacts from an earlier load, so no contact is matched or marked
                // against this response.
                entities.clear();
                requestFriendList();
            }
        } else {
            if (loginRedirected) { // loginRedirected true 代表 有登陆回调
                Intent intent = new Intent(mActivity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("mineset", "other");
                mActivity.startActivity(intent);
            } else {
                LoginActivity.launchLogin(getActivity());
                loginRedirected = true;
            }
        }
    }

    /**
     * Shows the loading pane and posts "friend.lst" with the common request parameters from
     * AppPrefs. Exceptions set a message and show retry, success goes to onFriendsReceived, and
     * API error code 107 follows the same login-or-MainActivity branch as a missing token in
     * onResume.
     */
    private void requestFriendList() {
        showLoadingView();
        Bundle data = AppPrefs.getInstance(mActivity).buildRequestParams();
        ApiClient2.getInstance(mActivity).invoke("friend.lst", data, new ApiInvokeListener() {

            @Override
            public void onException(String cacheName, Exception rootException) {
                // The exception type picks the message: JSON parse failures first, then
                // ApiNetException, with a generic message for everything else.
                if (rootException instanceof JSONException) {
                    retryText.setText(R.string.ui_e_msg_json);
                } else if (rootException instanceof ApiNetException) {
                    retryText.setText("当前网络无法连接");
                } else {
                    retryText.setText("网络不给力，加载失败");
                }
                showRetryView();
            }

            @Override
            public void onProgressUpdate(String cacheName,
                                         String progressDescription, int progress) {

            }

            @Override
            public void onComplete(String api, JSONObject result) {
                // The JSONObject is turned back into text because onFriendsReceived parses it
                // again with JsonParser into an ApiResponse.
                onFriendsReceived(result.toString());
            }

            @Override
            public void onApiError(String request, ApiError2 error) {
                // Code 107 is handled like a missing token in onResume. Other API errors show the
                // retry view.
                if (107 == error.getCode()) {
                    if (loginRedirected) { // loginRedirected true 代表 有登陆回调
                        Intent intent = new Intent(mActivity, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("mineset", "other");
                        mActivity.startActivity(intent);
                    } else {
                        LoginActivity.launchLogin(getActivity());
                        loginRedirected = true;
                    }
                } else {
                    showRetryView();
                }
            }

        });
    }

    /**
     * 填充好友列表
     */
    protected void onFriendsReceived(String data)  {
        ApiResponse response = (ApiResponse) JsonParser.parse(data);
        // The gift URL is read before the list is parsed, so it is updated even when the list data
        // is null.
        giftUrl = FriendListData.getFirend_gift_url(response);
        FriendListData friendListData = FriendListData.parser(response);
        friendItems.clear();
        // When the parsed list or its data is null, friendItems stays empty, but the adapter is
        // still built and the list pane shown.
        if (friendListData != null && friendListData.listData != null) {
            // Each friend is compared with every contact, so the work grows as friends × contacts.
            // A contact whose number equals several friends' phones keeps the last one as
            // friendItem. Example: contacts A "123" and B "456", friend x with phone "123" gives A
            // cloud = true and friendItem = x, while B is untouched.
            for (int i = 0; i < friendListData.listData.size(); i++) {
                for (ContactEntity contactEntity : entities) {
                    if (contactEntity.getNumberNoSpace().equals(friendListData.listData.get(i).phone)) {
                        contactEntity.setCloud(true);
                        contactEntity.friendItem = friendListData.listData.get(i);
                    }
                }
                friendItems.add(friendListData.listData.get(i));
            }
        }
        // This runs after matching, so the cached references point at contacts that already carry
        // their cloud flag and friendItem.
        cacheEntities();
        // A new adapter is built for every response, with both listeners, the contacts and the
        // friends attached again each time.
        adapter = new MemorialFriendAdapter(getActivity());
        adapter.setAuthorizeClickListener(new MemorialFriendAdapter.AuthorizeClickListener() {
            @Override
            public void onAuthorizeClick() {
                // "isFrist" is set true by FriendLoadTask when loading returned no contacts; from
                // then on the authorize button opens the app settings screen instead of retrying
                // the load.
                if (SharedPrefs.getBoolean("isFrist")) {
                    openAppSettings(mActivity);
                } else {
                    new FriendLoadTask().execute();
                }
            }
        });
        adapter.setMemorialEntities(entities);
        feedRecyclerView.setAdapter(adapter);
        adapter.setOnFriendClickListener(new MemorialFriendAdapter.FriendClickListener() {
            @Override
            public void onFriendClick(FriendItemData friendItemData) {
                AddBirthdayActivity.startWithFriend(mActivity, friendItemData);
            }

            @Override
            public void onGiftClick() {
                if (!TextUtils.isEmpty(giftUrl)) {
                    CommWebFragment fragment = CommWebFragment.newInstance(giftUrl, "礼物", "", false);
                    CommFragmentActivity.start(mActivity, fragment);
                }

            }
        });
        adapter.setFriends(friendItems);
        showListView();
    }

    /**
     * 缓存数据
     */
    private void cacheEntities() {
        // With no contacts the earlier contents of memorialPages are kept rather than cleared.
        if (entities == null || entities.isEmpty()) {
            return;
        }
        // Soft references let the garbage collector reclaim contacts under memory pressure, so
        // whoever reads memorialPages can find cleared entries.
        MyApplication.memorialPages.clear();
        for (ContactEntity contactEntity : entities) {
            MyApplication.memorialPages.add(new SoftReference<ContactEntity>(contactEntity));
        }
    }

    /**
     * Each of the three show methods makes exactly one of the loading, retry and list panes
     * visible and hides the other two.
     */
    public void showListView() {
        loadingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        feedRecyclerView.setVisibility(View.VISIBLE);
    }

    public void showRetryView() {
        loadingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
        feedRecyclerView.setVisibility(View.GONE);
    }

    public void showLoadingView() {
        loadingLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        feedRecyclerView.setVisibility(View.GONE);
    }

    public static DynamicFragment newInstance() {
        DynamicFragment fragment = new DynamicFragment();
        return fragment;
    }

    /**
     * Loads and sorts contacts off the main thread, records in SharedPrefs whether any came back,
     * then requests the friend list on the main thread.
     */
    class FriendLoadTask extends AsyncTask<Void, Integer, List<ContactEntity>> {
        @Override
        protected List<ContactEntity> doInBackground(Void... params) {
            // The shared field is assigned here on the worker thread; onPostExecute ignores its
            // argument, and the code after it reads the field instead.
            entities = ContactLoader.loadContacts(getActivity());
            if (entities == null || entities.isEmpty()) {
                // An empty result counts as not authorized, and "isFrist" = true changes what the
                // adapter's authorize button does; nothing in this class sets it back to false.
                SharedPrefs.saveBoolean("hasAuthorize", false);
                SharedPrefs.saveBoolean("isFrist", true);
            } else {
                SharedPrefs.saveBoolean("hasAuthorize", true);
            }
            // Sorting uses ContactEntity's natural order, and the adapter receives the contacts in
            // that order.
            Collections.sort(entities);
            return entities;
        }

        //加载完成
        @Override
        protected void onPostExecute(List<ContactEntity> contactEntities) {
            super.onPostExecute(contactEntities);
            // onPostExecute runs on the main thread, so the request and the pane changes it makes
            // happen there.
            requestFriendList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The authorize button reruns contact loading, which also requests the friend list
            // afterwards.
            case R.id.fl_btn_authorize:
                new FriendLoadTask().execute();
                break;
            case R.id.anew_to_load_page:
                requestFriendList();
                break;
        }
    }

    /**
     * Opens the system screen for this app's settings. GINGERBREAD is level 9 and FROYO is level
     * 8, so the two branches cover every SDK level: level 9 and above uses
     * ACTION_APPLICATION_DETAILS_SETTINGS with a package: URI, and 8 or below names
     * InstalledAppDetails directly with the package as an extra.
     */
    private void openAppSettings(Context context) {
        Intent intent = new Intent();
        // NEW_TASK is added so the settings screen starts in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", mActivity.getPackageName());
        }
        startActivity(intent);
    }
}
