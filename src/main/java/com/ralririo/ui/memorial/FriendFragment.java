/*
 * Shows the user's friends grouped by initial letter, with a search box, a letter index and a
 * prompt to complete the user's own profile. Each resume calls loadFriends, which shows loading
 * and posts "friend.friends"; showFriendResult concatenates the letter groups, in the order of
 * letters, into friends, binds them to a FriendAdapter, then reads the "user" object and shows the
 * profile prompt when any field is empty. Typing filters friends by name or phone into
 * filteredFriends and hands it to the adapter after a 300 ms pause. The letter index scrolls to
 * the first adapter row whose getFirst matches, and tapping a friend copies it into a
 * FriendItemData and opens AddBirthdayActivity.
 */
package com.ralririo.ui.memorial;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.common.CommFragmentActivityOld;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.friend.FriendItemData;
import com.ralririo.member.MemberInfoData;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.memorial.bean.FriendBean;
import com.ralririo.ui.memorial.bean.UserBean;
import de.hdodenhof.circleimageview.CircleImageView;
import com.fenvatix.ui.MyView.FLetterListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendFragment extends BaseFragment implements View.OnClickListener {

    RelativeLayout loadingLayout; // 加载层
    RelativeLayout contentLayout;
    LinearLayout infoLayout;  //个人信息设置layout
    ListView friendListView; //朋友列表
    LinearLayout emptyLayout; // 空布局
    FLetterListView letterList; // 右边的26个字母的导航
    TextView centerLetterText; // 屏幕中央显示的字母
    CircleImageView avatarView;//个人头像
    TextView retryText;// 重试文字
    EditText searchInput; //搜索edittext
    private LinearLayout retryLayout; // 重试布局
    private Handler hideHandler; // 屏幕中显示字母的handler
    /**
     * Message code that hideHandler acts on; the center letter is hidden 1000 ms after the last
     * touch on the index.
     */
    private final int hideMessageWhat = 100; // message标记
    FrameLayout addButton;//添加朋友按钮
    private FriendAdapter friendAdapter; //朋友列表adapter
    private ApiClient2 apiClient;
    private AppPrefs appSession;
    private UserBean userInfo;
    private boolean needsRefresh = false;
    /**
     * Refilled in place with clear and addAll on every response, so an adapter holding this same
     * list sees the new rows once it is notified.
     */
    private List<FriendBean> friends = new ArrayList<>(); //朋友列表数据源
    /**
     * A fresh list is built on every keystroke; the delayed Runnable reads the field when it runs,
     * so it binds the newest filter result.
     */
    private List<FriendBean> filteredFriends = new ArrayList<>();//朋友搜索后的数据源
    /**
     * Groups are read from the response in this order, "#" first. The list therefore comes out in
     * this order, and the letter index searches this concatenated list or its search results.
     */
    private String[] letters = new String[]{"#", "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z"};
    /**
     * Created when the fragment is constructed, so its callbacks run on the thread that built the
     * fragment; it only carries the delayed search updates.
     */
    private Handler searchHandler = new Handler();

    public FriendFragment() {

    }

    /**
     * The Handler is built without an explicit Looper, so it binds to the thread calling this
     * method, which here is onCreateView on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private void initHideHandler() {
        hideHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == hideMessageWhat) {
                    centerLetterText.setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiClient = ApiClient2.getInstance(getActivity());
        appSession = AppPrefs.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend, container, false);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_page_content);
        avatarView = (CircleImageView) view.findViewById(R.id.iv_user_pic);
        contentLayout = (RelativeLayout) view.findViewById(R.id.rl_friend_list);
        infoLayout = (LinearLayout) view.findViewById(R.id.ll_set_info);
        // Hidden until bindUserInfo finds an incomplete profile.
        infoLayout.setVisibility(View.GONE);
        retryLayout = (LinearLayout) view.findViewById(R.id.anew_to_load_page);
        retryText = (TextView) view.findViewById(R.id.anew_to_load_tv);
        letterList = (FLetterListView) view.findViewById(R.id.fh20_wode_city_letter);
        friendListView = (ListView) view.findViewById(R.id.lv_friend_list);
        centerLetterText = (TextView) view.findViewById(R.id.fh20_wode_city_center_tv);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty_friends);
        searchInput = (EditText) view.findViewById(R.id.et_search_friend);
        addButton = (FrameLayout) view.findViewById(R.id.fl_btn_to_add);
        centerLetterText.setVisibility(View.GONE);
        letterList.setOnTouchingLetterChangedListener(new LetterChangedListener());
        retryLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's FriendBean for the row; the instanceof
                // check skips any other item type.
                Object object = friendListView.getItemAtPosition(position);
                if (object instanceof FriendBean) {
                    FriendBean friendBean = (FriendBean) object;
                    // Fields are copied one by one, and the notify fields and address are read as
                    // public fields, so a field added to FriendBean is not passed on unless it is
                    // copied here as well.
                    FriendItemData remindFriendBean = new FriendItemData();
                    remindFriendBean.id = friendBean.getId();
                    remindFriendBean.anniversary_type = friendBean.getAnniversary_type();
                    remindFriendBean.gender = friendBean.getGender();
                    remindFriendBean.relation = friendBean.getRelation();
                    remindFriendBean.remarks = friendBean.getRemarks();
                    remindFriendBean.anniversary_tid = friendBean.getAnniversary_tid();
                    remindFriendBean.phone = friendBean.getPhone();
                    remindFriendBean.birtyday_type = friendBean.getBirthday_type();
                    remindFriendBean.birthday = friendBean.getBirthday();
                    remindFriendBean.birth_text = friendBean.getBirth_text();
                    remindFriendBean.name = friendBean.getName();
                    remindFriendBean.user_id = friendBean.getUser_id();
                    remindFriendBean.fphoto_path = friendBean.getFphoto_path();
                    remindFriendBean.notify = friendBean.notify;
                    remindFriendBean.notify_1 = friendBean.notify_1;
                    remindFriendBean.notify_3 = friendBean.notify_3;
                    remindFriendBean.notify_5 = friendBean.notify_5;
                    remindFriendBean.address = friendBean.address;
                    AddBirthdayActivity.startWithFriend(mActivity, remindFriendBean);
                }
            }
        });
        /**
         *  搜索朋友，延迟搜索
         */
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs at once over the full friends list on every change, and only the
                // adapter update is delayed. contains is case-sensitive, and empty text matches
                // every friend, because contains("") is true, so clearing the box brings back the
                // whole list.
                filteredFriends = new ArrayList<>();
                for (int i = 0; i < friends.size(); i++) {
                    FriendBean friendBean = friends.get(i);
                    if (friendBean.getName().contains(s) || friendBean.getPhone().contains(s)) {
                        filteredFriends.add(friendBean);
                    }
                }
                // Example: typing "a" and then "b" quickly: the "a" update is posted,
                // beforeTextChanged for "b" removes it, and only the "ab" result is bound 300 ms
                // later.
                searchHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (friendAdapter != null) {
                            friendAdapter.setData(filteredFriends);
                        }
                    }
                }, 300);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The null token removes every pending callback and message on this handler,
                // cancelling any search update not yet run.
                searchHandler.removeCallbacksAndMessages(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        initHideHandler();
        needsRefresh = true;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so edits made in AddBirthdayActivity or the
        // profile screen show up when the user comes back.
        loadFriends();
    }

    private void loadFriends() {
        showLoadingView();
        Bundle data = AppPrefs.getInstance(mActivity).buildRequestParams();
        ApiClient2.getInstance(mActivity).invoke("friend.friends", data, new ApiInvokeListener() {

            @Override
            public void onException(String cacheName, Exception rootException) {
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

            // onComplete is the only path that reaches showFriendResult; every failure path ends
            // in the retry pane.
            @Override
            public void onComplete(String api, JSONObject result) {
                showFriendResult(result);
                needsRefresh = false;
            }

            @Override
            public void onApiError(String request, ApiError2 error) {
                // Code 107 gets no login redirect here; like every other API error it shows the
                // retry pane.
                if (107 == error.getCode()) {
                    needsRefresh = true;
                }
                showRetryView();
            }
        });
    }

    /**
     * If "friends" is missing, getJSONObject throws and neither group nor profile binding runs,
     * but the content pane is still shown with whatever list was bound before.
     */
    private void showFriendResult(JSONObject response) {
        try {
            // A null response shows a toast and the retry view.
            if (response == null) {
                mActivity.showToast("数据异常");
                showRetryView();
                return;
            } else {
                // The friend groups are bound first, so a missing user field in bindUserInfo
                // does not skip them. The content view is still shown.
                bindFriendGroups(response.getJSONObject("friends"));
                // bindUserInfo throws on a missing "user" object or any missing key it reads, and
                // that exception is caught below.
                bindUserInfo(response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs after a caught JSONException as well, so a partly parsed response shows the
        // content pane rather than the retry pane.
        showContentView();
    }

    private void bindFriendGroups(JSONObject allFriends) {
        if (allFriends == null) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else if (friends != null) {
            friends.clear();
            // A missing letter key throws and is caught for that letter alone, so the loop goes on
            // to the next one. A new adapter is set after every letter that leaves friends
            // non-empty, and the last one holds the full list. Example: "#" empty, then "A" with
            // two friends shows the empty layout after "#" and the list after "A". If every key is
            // missing, the empty layout keeps its previous visibility.
            for (int i = 0; i < letters.length; i++) {
                try {
                    JSONArray member = allFriends.getJSONArray(letters[i]);
                    friends.addAll(FriendBean.parserList(letters[i], member));
                    if (friends.isEmpty()) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        friendAdapter = new FriendAdapter();
                        friendListView.setAdapter(friendAdapter);
                        friendAdapter.setData(friends);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 绑定用户信息，如果用户信息为空，则显示个人信息栏
     *
     * @param response
     * @throws JSONException
     */
    private void bindUserInfo(JSONObject response) throws JSONException {
        // Each getString or getJSONObject throws when its key is missing, which leaves userInfo at
        // its previous value or null.
        JSONObject userObj = response.getJSONObject("user");
        String userName = userObj.getString("name");
        String phone = userObj.getString("mobile_phone");
        String birth_day = userObj.getString("birth_day");
        String birth_month = userObj.getString("birth_month");
        String birth_year = userObj.getString("birth_year");
        String birthday_type = userObj.getString("birthday_type");
        String photo_path = userObj.getString("photo_path");
        userInfo = new UserBean();
        userInfo.setMobile_phone(phone);
        userInfo.setName(userName);
        userInfo.setBirth_day(birth_day);
        userInfo.setBirth_month(birth_month);
        userInfo.setBirth_year(birth_year);
        userInfo.setBirthday_type(birthday_type);
        userInfo.setPhoto_path(photo_path);
        userInfo.gender = userObj.getString("gender");
        // Gender is stored but not checked; an empty value in any of the other seven fields shows
        // the profile prompt, with the user's photo when present or the default icon.
        if (TextUtils.isEmpty(userName)
                || TextUtils.isEmpty(birth_day)
                || TextUtils.isEmpty(birth_month)
                || TextUtils.isEmpty(birth_year)
                || TextUtils.isEmpty(birthday_type)
                || TextUtils.isEmpty(photo_path)
                || TextUtils.isEmpty(phone)) {
            infoLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(photo_path)) {
                ImageLoader.getInstance().displayImage(photo_path, avatarView);
            } else {
                avatarView.setImageResource(R.drawable.default_m_icon);
            }
        } else {
            infoLayout.setVisibility(View.GONE);
        }
    }

    public void showContentView() {
        loadingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    public void showRetryView() {
        loadingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    public void showLoadingView() {
        loadingLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
    }

    public static FriendFragment newInstance() {
        FriendFragment fragment = new FriendFragment();
        return fragment;
    }

    /**
     * Holds one row's child views in the convertView tag, so a recycled row skips the findViewById
     * calls.
     */
    static class ViewHolder {
        CircleImageView avatarView;
        TextView nameText;
        TextView birthdayText;
        TextView tagText;
        TextView lunarText;
        ImageView cloudIcon;
        TextView noBirthdayText;
    }

    class FriendAdapter extends BaseAdapter {

        private List<FriendBean> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        public FriendBean getFriend(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int i) {
            return getFriend(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Stores the caller's list itself, either friends or filteredFriends, not a copy, then
         * redraws.
         */
        public void setData(List<FriendBean> mList) {
            items = mList;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FriendBean contain = getFriend(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(),
                        R.layout.item_friend_contain, null);
                holder = new ViewHolder();
                holder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_friend_pic);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_friend_name);
                holder.birthdayText = (TextView) convertView.findViewById(R.id.tv_friend_birthday);
                holder.tagText = (TextView) convertView.findViewById(R.id.tv_friend_tag);
                holder.cloudIcon = (ImageView) convertView.findViewById(R.id.iv_cloud);
                holder.noBirthdayText = (TextView) convertView.findViewById(R.id.tv_friend_no_birthday);
                holder.lunarText = (TextView) convertView.findViewById(R.id.tv_is_nongli);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A letter header is shown on the first row and wherever getFirst differs from the
            // previous row. Example: rows with firsts "A", "A", "B" show headers on rows 0 and 2
            // only.
            if (position > 0) {
                // 当前好友的首字母
                String currentName = contain.getFirst();
                String beforeName = getFriend(position - 1).getFirst();
                if (currentName.equals(beforeName)) { // 当前的和前面的一样，则隐藏
                    holder.tagText.setVisibility(View.GONE);
                } else { // 当前的和前面的不一样，则显示
                    holder.tagText.setVisibility(View.VISIBLE);
                }
            } else if (position == 0) {
                holder.tagText.setVisibility(View.VISIBLE);
            }
            // The text is set even when the header is hidden, because convertView may be a
            // recycled row.
            holder.tagText.setText(contain.getFirst());
            // The cloud icon is hidden on every row in this list.
            holder.cloudIcon.setVisibility(View.GONE);
            if (TextUtils.isEmpty(contain.getFphoto_path())) {
                holder.avatarView.setImageResource(R.drawable.default_m_icon);
            } else {
                ImageLoader.getInstance().displayImage(contain.getFphoto_path(), holder.avatarView);
            }
            // A birthday_type of "1" shows the lunar marker; any other value, null included, hides
            // it.
            if ("1".equals(contain.getBirthday_type())) {
                holder.lunarText.setVisibility(View.VISIBLE);
            } else {
                holder.lunarText.setVisibility(View.GONE);
            }
            // With no birthday, the "no birthday" text replaces the birthday text; the birth text
            // is still set on the hidden view below.
            if (TextUtils.isEmpty(contain.getBirthday())) {
                holder.birthdayText.setVisibility(View.GONE);
                holder.noBirthdayText.setVisibility(View.VISIBLE);
            } else {
                holder.birthdayText.setVisibility(View.VISIBLE);
                holder.noBirthdayText.setVisibility(View.GONE);
            }
            holder.nameText.setText(contain.getName());
            holder.birthdayText.setText(contain.getBirth_text());
            return convertView;
        }
    }

    /**
     * Scrolls to the first friend whose getFirst equals the touched letter, ignoring case, or
     * contains it. It searches the rows the adapter currently shows.
     */
    private class LetterChangedListener implements FLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            // The guard checks the full friends list, but the loop below scans the rows the
            // adapter shows, so while a search is active only matching rows can be reached, and a
            // search with no results scrolls nowhere.
            if (friends != null && friends.size() >= 1) {
                centerLetterText.setText(s);
                centerLetterText.setVisibility(View.VISIBLE);
                hideHandler.removeMessages(hideMessageWhat);
                hideHandler.sendEmptyMessageDelayed(hideMessageWhat, 1000);
                // 该字母首次出现的位置
                int position;
                for (int i = 0; i < friendAdapter.getCount(); i++) {
                    FriendBean subDataList = friendAdapter.getFriend(i);
                    String name = subDataList.getFirst();
                    // contains also matches a label that holds the letter anywhere, and rows
                    // follow the letters order, so the first match is the earliest such row in
                    // that order.
                    if (name.equalsIgnoreCase(s) || name.contains(s)) {
                        position = i;
                        friendListView.setSelection(position);
                        return;
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.anew_to_load_page:
                loadFriends();
                break;
            case R.id.ll_set_info:
                needsRefresh = true;
                MemberInfoData data = new MemberInfoData();
                // userInfo is null until one response's "user" object has been read completely, so
                // a first load that failed or lacked user data leads to the network toast.
                if (userInfo != null) {
                    if (userInfo.getName() != null) {
                        data.name = userInfo.getName();
                    }
                    // Points are sent as an empty string; the rest come from the last bound profile.
                    data.gender = userInfo.gender;
                    data.photo_path = userInfo.getPhoto_path();
                    data.points = "";
                    data.birth_day = userInfo.getBirth_day();
                    data.birth_month = userInfo.getBirth_month();
                    data.birth_year = userInfo.getBirth_year();
                    CommFragmentActivityOld.startUpdateUserInfo(mActivity, data, 0);
                } else {
                    Toast.makeText(mActivity, "请检测网络是否连接正常", Toast.LENGTH_SHORT).show();
                }
                MobclickAgent.a(getActivity(), "click_personal_set_info");
                break;
            case R.id.fl_btn_to_add:
                AddBirthdayActivity.startWithRecommend(mActivity, 2001, null);
                break;
        }
    }
}
