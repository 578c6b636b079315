/*
 * Implements a search screen that switches between a saved-history list and live server
 * suggestions for the text being typed. Typing is debounced: each non-empty change reschedules
 * fetchRunnable one second out, and fetchSuggestions sends the latest text with catId to
 * product.keywords_lst. parseSuggestions then rebuilds the suggestions list that SuggestAdapter
 * renders. History is a comma-separated string under "history" in the "searchresult" preferences.
 * Each of the four ways of choosing a keyword either opens SearchActivity, when type is "搜索页", or
 * returns the keyword as an activity result, and then calls finish().
 */
package com.syvenex.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.adapter.SearchAddressAdapter;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.ui.search.SearchActivity;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.net.callback_interface.MessageCallback;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends MyFragment implements OnClickListener, OnItemClickListener, MessageCallback {

    /**
     * Text placed in the search box when the views are set up; it comes from the search_word
     * argument.
     */
    private String searchWord;					//搜索关键词
    private View rootView;
    private MyFragmentActivity activity;
    private EditText searchEdit;
    private ListView searchListView;
    private SharedPreferences.Editor historyEditor;
    private SharedPreferences prefs;
    private ArrayList<String> historyList;
    private SearchAddressAdapter historyAdapter;
    private String keyword;
    private String type;
    private View historyResultView;
    private View seekResultView;
    /**
     * Most recent non-empty text from the search box. It is read when the delayed fetch runs and
     * again while parsing, so both use the text current at that moment.
     */
    private CharSequence pendingKeyword;
    /**
     * Rows shown by SuggestAdapter, cleared and rebuilt by parseSuggestions on each server reply.
     */
    private List<SearchItem> suggestions;
    private SuggestAdapter suggestAdapter;
    /**
     * Number of leading rows in suggestions that came from search_type; getView styles those rows
     * differently.
     */
    private int suggestCount;
    private View emptyButton;
    private String catId;

    /**
     * Passed as the result code to setResult. The default is replaced by the resultCode argument
     * in onCreate.
     */
    int requestCode = 500;

    /**
     * Posted with a delay by the text watcher. Because it is removed before each repost, a fetch
     * runs only after one second with no further edits.
     */
    Runnable fetchRunnable = new Runnable() {

        @Override
        public void run() {
            fetchSuggestions();
        }
    };

    /**
     * Packs the four values into the arguments bundle under the keys onCreate reads back. cat_id
     * also picks the hint text and is sent with every suggestion request.
     */
    public static SearchFragment newInstance(int resultCode, String search_word, String type, String cat_id) {
        SearchFragment fragment = new SearchFragment();
        Bundle bun = new Bundle();
        bun.putInt("resultCode", resultCode);
        bun.putString("search_word", search_word);
        bun.putString("type", type);
        bun.putString("cat_id", cat_id);
        fragment.setArguments(bun);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Requires arguments from newInstance, because getArguments is used without a null check.
     * activity is cached here for onCreateView and initViews, which the fragment lifecycle calls
     * after this method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bun = getArguments();
        activity = (MyFragmentActivity) getActivity();
        requestCode = bun.getInt("resultCode");
        searchWord = bun.getString("search_word");
        type = bun.getString("type");
        catId = bun.getString("cat_id");
        // A one-shot timer toggles the soft keyboard 100 ms after creation. The task cancels its
        // own timer, so the timer thread ends after this single run; the toggle happens on that
        // thread, not the main one.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    /**
     * Reads preferences and fills historyList before initViews runs in onActivityCreated.
     * initViews wraps this same list in historyAdapter, so any change to the list must be followed
     * by notifyDataSetChanged.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.searchpage_fragment, container, false);
        if (historyList == null) {
            historyList = new ArrayList<String>();
        }
        prefs = activity.getSharedPreferences("searchresult", Context.MODE_PRIVATE);
        historyEditor = prefs.edit();
        emptyButton = rootView.findViewById(R.id.emptyButton);
        emptyButton.setOnClickListener(this);
        loadHistory();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    /**
     * Needs rootView from onCreateView. search_lv shows history rows through historyAdapter and
     * SuggestionClickListener. seek_list shows server suggestions through suggestAdapter, with
     * this fragment as its item click listener.
     */
    private void initViews() {
        searchEdit = (EditText) rootView.findViewById(R.id.search_product_autocomplete);
        // catId "0" and "5" get their own hints, and any other value keeps the layout's hint. A
        // String switch requires catId to be non-null.
        switch (catId) {
            case "0":
                searchEdit.setHint("请输入商品种类/名称/品牌");
                break;
            case "5":
                searchEdit.setHint("请输入零食种类/名称/品牌");
                break;
            default:
                break;
        }
        searchListView = (ListView) rootView.findViewById(R.id.search_lv);
        searchListView.setOnItemClickListener(new SuggestionClickListener());
        rootView.findViewById(R.id.search_tv).setOnClickListener(this);
        rootView.findViewById(R.id.go_back).setOnClickListener(this);
        rootView.findViewById(R.id.search_delete).setOnClickListener(this);
        seekResultView = rootView.findViewById(R.id.seek_result);
        historyResultView = rootView.findViewById(R.id.history_result);
        suggestions = new ArrayList<SearchItem>();

        ListView seek_list = (ListView) rootView.findViewById(R.id.seek_list);
        ScrollHideKeyboardListener listener = new ScrollHideKeyboardListener();
        seek_list.setOnScrollListener(listener);
        seek_list.setOnItemClickListener(this);

        suggestAdapter = new SuggestAdapter();
        seek_list.setAdapter(suggestAdapter);
        suggestAdapter.notifyDataSetChanged();
        historyAdapter = new SearchAddressAdapter(historyList, activity);
        searchListView.setAdapter(historyAdapter);
        searchEdit.setText(searchWord);
        searchEdit.setOnTouchListener(new SearchTouchListener());
        // The initial searchWord is set above, before this watcher is attached, so it does not
        // trigger a fetch.
        searchEdit.addTextChangedListener(new TextWatcher() {

            private Handler handler;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each non-empty change cancels any pending fetch and schedules a new one 1000 ms
                // later on a fresh handler. Typing "c", "ca" and "cak" quickly therefore yields
                // one fetch, for "cak".
                if (s.length() > 0) {
                    pendingKeyword = s;
                    if (handler != null) {
                        handler.removeCallbacks(fetchRunnable);
                        handler = null;
                    }
                    handler = new Handler();
                    handler.postDelayed(fetchRunnable, 1000);
                } else {
                    // Clearing the box cancels any pending fetch and switches back to the history
                    // view.
                    if (handler != null) {
                        handler.removeCallbacks(fetchRunnable);
                        handler = null;
                    }
                    historyResultView.setVisibility(View.VISIBLE);
                    seekResultView.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        // Acts only on the keyboard's search action, and stores the keyword in history before
        // navigating. Unlike the search_tv button, this path does not reject an empty keyword.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // 3 is EditorInfo.IME_ACTION_SEARCH.
                if (actionId == 3) {
                    saveSearchKeyword();
                    searchEdit.setText(keyword);
                    MobclickAgent.onEvent(activity, "searchAction", keyword);
                    //收起软键盘
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if ("搜索页".equals(SearchFragment.this.type)) {
                        Intent intent = new Intent(activity, SearchActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", null);
                        bundle.putString("brandid", null);
                        bundle.putString("tags_name", keyword);
                        bundle.putString("cat_id", catId);
                        bundle.putString("ground_id", "");
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                        finish();
                    } else {
                        Intent data = new Intent();
                        data.putExtra("search_keyword", keyword);
                        activity.setResult(requestCode, data);
                        finish();
                    }
                }
                // Returning false leaves the action unconsumed, so the system's default handling
                // for it still runs.
                return false;
            }
        });
    }

    private void clearSearchDrawables() {
        searchEdit.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Treats the rightmost 40 pixels of the search box as a clear control. A press there empties
     * the text and removes the compound drawables, and the matching release is swallowed. Touches
     * elsewhere are forwarded to the EditText's own onTouchEvent.
     */
    private class SearchTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isClear = true;
            float x = event.getX();
            float del_src_x = (float) (searchEdit.getWidth() - 40);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (x > del_src_x && x < searchEdit.getWidth()) {
                        searchEdit.setText("");
                        clearSearchDrawables();
                        isClear = true;
                    } else {
                        isClear = searchEdit.onTouchEvent(event);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (x > del_src_x && x < searchEdit.getWidth()) {
                        isClear = true;
                    } else {
                        isClear = searchEdit.onTouchEvent(event);
                    }
                    break;
                default:
                    break;
            }
            // Any action other than down or up, such as a move, returns the initial true and is
            // consumed without being forwarded.
            return isClear;
        }

    }

    @Override
    public void onMessage(PadMessage e) {
    }

    @Override
    public void onReleaseSource() {
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.go_back:
                CommonUtils.hideSoftInput(activity);
                finish();
                break;
            case R.id.search_delete:
                searchEdit.setText("");
                break;
            // Clearing writes an empty string rather than removing the key; loadHistory treats ""
            // as no history and hides this button.
            case R.id.emptyButton:
                historyEditor.putString("history", "");
                historyEditor.commit();
                historyList.clear();
                historyAdapter.notifyDataSetChanged();
                emptyButton.setVisibility(View.GONE);
                break;
            // The button reads the box through saveSearchKeyword, which stores even an empty
            // keyword before the check below shows a toast instead. With an empty box and empty
            // history this stores ",", which loadHistory treats as no entries.
            case R.id.search_tv:
                saveSearchKeyword();
                if (!TextUtils.isEmpty(keyword)) {
                    searchEdit.setText(keyword);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("search_content", keyword);
                    MobclickAgent.onEvent(activity, "click_search_sbtn", map);
                    //收起软键盘
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // With type "搜索页" the keyword opens SearchActivity in the cat_id category.
                    // Otherwise it goes back to the calling activity under search_keyword, with
                    // requestCode as the result code.
                    if ("搜索页".equals(type)) {
                        Intent intent = new Intent(activity, SearchActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", null);
                        bundle.putString("brandid", null);
                        bundle.putString("tags_name", keyword);
                        bundle.putString("cat_id", catId);
                        bundle.putString("ground_id", "");
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                        finish();
                    } else {
                        Intent data = new Intent();
                        data.putExtra("search_keyword", keyword);
                        activity.setResult(requestCode, data);
                        finish();
                    }
                } else {
                    activity.showToast("请输入关键词");
                }

                break;
        }
    }

    /**
     * 保存搜索关键字
     */
    private void saveSearchKeyword() {
        // Sets the keyword field from the box, then prepends it with a trailing comma unless it is
        // already present. For example, history "b,a," with keyword "c" becomes "c,b,a,". commit
        // writes synchronously.
        keyword = searchEdit.getText().toString();
        String longhistory = prefs.getString("history", "");
        if (!historyHas(longhistory, keyword)) {
            StringBuilder sb = new StringBuilder(longhistory);
            sb.insert(0, keyword + ",");
            historyEditor.putString("history", sb.toString());
            historyEditor.commit();
        }
    }

    /**
     * Applies the same prepend-if-absent rule as saveSearchKeyword to the given word, without
     * touching keyword.
     */
    private void saveHistory(String save) {
        String longhistory = prefs.getString("history", "");
        if (!historyHas(longhistory, save)) {
            StringBuilder sb = new StringBuilder(longhistory);
            sb.insert(0, save + ",");
            historyEditor.putString("history", sb.toString());
            historyEditor.commit();
        }
    }


    /**
     * Compares whole entries by wrapping both sides in commas. For history "cake,tea,", "tea"
     * matches because ",cake,tea," contains ",tea,", but "ea" does not. An empty word counts as
     * present once the history holds any comma, so it is added only to a comma-free history.
     */
    private static boolean historyHas(String history, String word) {
        if (word.length() == 0) {
            return history.contains(",");
        }
        return ("," + history).contains("," + word + ",");
    }

    /**
     * 加载搜索历史
     */
    public void loadHistory() {
        // Loads history into historyList and sets emptyButton's visibility; "" or a lone "," means
        // no entries. String.split drops trailing empty strings, so "c,b,a," gives three entries.
        // Beyond five, only the first five (the newest) are kept and the stored string is
        // rewritten, so "f,e,d,c,b,a," becomes "f,e,d,c,b,".
        String longhistory = prefs.getString("history", "");
        StringBuffer sb = new StringBuffer();
        if (!"".equals(longhistory)) {
            if (",".equals(longhistory)) {
                emptyButton.setVisibility(View.GONE);
            } else {
                String[] hisArrays = longhistory.split(",");
                if (5 < hisArrays.length) {
                    for (int i = 0; i < 5; i++) {
                        historyList.add(hisArrays[i]);
                        sb.append(hisArrays[i] + ",");
                    }
                    historyEditor.putString("history", sb.toString());
                    historyEditor.commit();
                } else {
                    for (int i = 0; i < hisArrays.length; i++) {
                        historyList.add(hisArrays[i]);
                    }
                }
                emptyButton.setVisibility(View.VISIBLE);
            }
        } else {
            emptyButton.setVisibility(View.GONE);
        }
    }


    /**
     * Handles taps on history rows. The keyword is the row's search_address text, and it goes
     * straight to navigation without being saved again.
     */
    private class SuggestionClickListener implements OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            TextView content = (TextView) view.findViewById(R.id.search_address);
            CharSequence text1 = (CharSequence) content.getText();
            String search_keyword = (String) text1;
            //关闭键盘
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            if ("搜索页".equals(type)) {
                Intent intent = new Intent(activity, SearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", null);
                bundle.putString("brandid", null);
                bundle.putString("tags_name", search_keyword);
                bundle.putString("cat_id", catId);
                bundle.putString("ground_id", "");
                intent.putExtras(bundle);
                activity.startActivity(intent);
                finish();
            } else {
                Intent data = new Intent();
                data.putExtra("search_keyword", search_keyword);
                activity.setResult(requestCode, data);
                finish();
            }
        }
    }

    /**
     * Handles taps on suggestion rows by reading back the hidden param, keyword and type views
     * that getView filled. The keyword is saved to history and put in the box, and param goes to
     * BrandFragment.cachedSelectionA. For type "1" rows, which come from search_tag, the keyword
     * also goes to cachedSelectionB; other rows leave it unchanged.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView content = (TextView) view.findViewById(R.id.keyword);
        TextView param = (TextView) view.findViewById(R.id.param);
        TextView type_tv = (TextView) view.findViewById(R.id.type);
        CharSequence search_keyword = (CharSequence) content.getText();
        CharSequence search_param = (CharSequence) param.getText();
        String type_st = type_tv.getText().toString();
        saveHistory(search_keyword + "");
        searchEdit.setText(search_keyword);
        //关闭键盘
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        BrandFragment.cachedSelectionA = search_param + "";
        if ("1".equals(type_st)) {
            BrandFragment.cachedSelectionB = search_keyword + "";
        }
        if ("搜索页".equals(type)) {
            Intent intent = new Intent(activity, SearchActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", null);
            bundle.putString("brandid", null);
            bundle.putString("tags_name", search_keyword + "");
            bundle.putString("cat_id", catId);
            bundle.putString("ground_id", "");
            intent.putExtras(bundle);
            activity.startActivity(intent);
            finish();
        } else {
            Intent data = new Intent();
            data.putExtra("search_keyword", search_keyword);
            activity.setResult(requestCode, data);
            finish();
        }
    }


    /**
     * Builds the common request params, adds the pending text and catId, and calls
     * product.keywords_lst. A successful reply is parsed into the list; failures only show a toast
     * or log, so the current list stays on screen.
     */
    private void fetchSuggestions() {
        Bundle params = AppPrefs.getInstance(activity).buildRequestParams();
        params.putString("keyword", pendingKeyword + "");
        params.putString("cat_id", catId);
        ApiClient2.getInstance(activity).invoke("product.keywords_lst", params, new ApiInvokeListener() {

            @Override
            public void onComplete(String api, JSONObject result) {
                parseSuggestions(result.toString());

            }

            @Override
            public void onProgressUpdate(String api, String name, int progress) {
            }

            // JSON and network exceptions get a toast; any other exception is only logged.
            @Override
            public void onException(String api, Exception e) {
                if (e instanceof JSONException) {
                    Toast.makeText(activity, R.string.ui_e_msg_json, Toast.LENGTH_SHORT).show();
                } else if (e instanceof ApiNetException) {
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
            }

            @Override
            public void onApiError(String api, ApiError2 error) {
                Toast.makeText(activity, error.getCode() + ":" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 解析搜索联想结果
     *
     * @param result
     */
    protected void parseSuggestions(String result) {
        // Builds the list in three groups: search_tag entries as type "1", keywords titles as type
        // "2", then search_type entries as type "0" inserted at the front. A missing search_tag
        // only skips its group. A missing keywords array also skips search_type, because both are
        // read in the second try block. Rows added before a parse error stay, and the views switch
        // to the suggestion list even if nothing parsed.
        suggestions.clear();
        try {
            JSONObject jsonObject2 = new JSONObject(result);
            JSONArray search_tag = jsonObject2.getJSONArray("search_tag");
            for (int i = 0; i < search_tag.length(); i++) {
                JSONObject jsonObjectSon = (JSONObject) search_tag.opt(i);
                String name = jsonObjectSon.getString("name");
                String sname = jsonObjectSon.getString("sname");
                String keyword = jsonObjectSon.getString("keyword");
                // The display name is sname and the row's keyword is name; the API's keyword field
                // becomes the secondary text.
                SearchItem data = new SearchItem(sname, "", name, "1", keyword);
                suggestions.add(data);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            JSONObject jsonObject2 = new JSONObject(result);
            JSONArray keywords = jsonObject2.getJSONArray("keywords");
            for (int i = 0; i < keywords.length(); i++) {
                JSONObject jsonObjectSon = (JSONObject) keywords.opt(i);
                String str = jsonObjectSon.getString("title");
                // Keyword rows use the title both as display text and as the keyword.
                SearchItem data = new SearchItem(str, "", str, "2", "");
                suggestions.add(data);
            }
            JSONArray search_type = jsonObject2.getJSONArray("search_type");
            // These rows are counted so getView can recognise them by position. Inserting each one
            // at index 0 reverses their array order, so search_type [A, B] ends up as B, A ahead
            // of all other rows.
            suggestCount = search_type.length();
            for (int i = 0; i < search_type.length(); i++) {
                JSONObject jsonObjectSon = (JSONObject) search_type.opt(i);
                String name = jsonObjectSon.getString("name");
                // The display name is the type label followed by the pending text. The row's
                // keyword is the pending text alone, and param carries the type's value.
                name = name + pendingKeyword;
                String param = jsonObjectSon.getString("param");
                SearchItem data = new SearchItem(name, param, pendingKeyword + "", "0", "");
                suggestions.add(0, data);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        suggestAdapter.notifyDataSetChanged();
        seekResultView.setVisibility(View.VISIBLE);
        historyResultView.setVisibility(View.GONE);
    }

    // adapter
    class SuggestAdapter extends BaseAdapter {
        /**
         * Reuses recycled rows through the ViewHolder tag. Besides the visible name and secondary
         * text, it fills the param, keyword and type views so onItemClick can read the row's data
         * back from the view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.seek_item, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_home_pname);
                holder.paramView = (TextView) convertView.findViewById(R.id.param);
                holder.keywordView = (TextView) convertView.findViewById(R.id.keyword);
                holder.typeView = (TextView) convertView.findViewById(R.id.type);
                holder.keywordTextView = (TextView) convertView.findViewById(R.id.keyword_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position < suggestCount) {
                holder.nameView.setTextColor(0xff999999);
                SearchItem guess_data = suggestions.get(position);
                String name = guess_data.name;
                int start = name.indexOf('>') + 1;
                int end = name.indexOf('\u4e0b');
                SpannableStringBuilder spannable = new SpannableStringBuilder(suggestions.get(position).name);
                ForegroundColorSpan span2;
                span2 = new ForegroundColorSpan(0xff000000);
                if (end != -1) {
                    spannable.setSpan(span2, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.nameView.setText(spannable);
                holder.keywordTextView.setText(suggestions.get(position).extraKeyword);
            } else if ("1".equals(suggestions.get(position).itemType)) {
                holder.nameView.setText(suggestions.get(position).name);
                holder.nameView.setTextColor(0xff000000);
                holder.keywordTextView.setText(suggestions.get(position).extraKeyword);
            } else {
                holder.nameView.setText(suggestions.get(position).name);
                holder.nameView.setTextColor(0xff999999);
                holder.keywordTextView.setText(suggestions.get(position).extraKeyword);
            }
            holder.paramView.setText(suggestions.get(position).param);
            holder.keywordView.setText(suggestions.get(position).keyword);
            holder.typeView.setText(suggestions.get(position).itemType);
            return convertView;
        }

        @Override
        public int getCount() {
            return suggestions.size();
        }

        @Override
        public Object getItem(int position) {
            return suggestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Cached child views of one seek_item row, stored as that row's tag.
     */
    public static class ViewHolder {
        public TextView nameView;
        public TextView paramView;
        public TextView keywordView;
        public TextView typeView;
        public TextView keywordTextView;
    }

    /**
     * One suggestion row. name is displayed, param and keyword are what a tap uses, itemType is
     * "0", "1" or "2" depending on the source array, and extraKeyword is shown as secondary text.
     */
    class SearchItem {
        public String name;
        public String param;
        public String keyword;
        public String itemType;
        public String extraKeyword;

        public SearchItem(String name, String param, String keyword, String type, String key_word) {
            this.name = name;
            this.param = param;
            this.keyword = keyword;
            this.itemType = type;
            this.extraKeyword = key_word;
        }
    }

    /**
     * Hides the soft keyboard whenever the suggestion list's scroll state changes, such as when a
     * drag starts.
     */
    class ScrollHideKeyboardListener implements OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    }
}
