/*
 * Shows a searchable, letter-indexed city list loaded from the "common.cities" API, optionally
 * topped by a located-city section from "common.locate_city", and hands the picked city back to
 * ChooseCityActivity. onActivityCreated calls onRefresh, whose two API callbacks feed
 * updataListCitys and updataLocationCitys; each splices the two located rows at the front of
 * cityBeans, so either response may arrive first. Rows are CityShowDatas with type 20 for a letter
 * header holding a String and type 10 for a city holding a CityBean, and search, the letter bar
 * and onItemClick all rely on that split. When the title equals a fixed delivery-city string, a
 * tap instead fetches that city's areas into the sliding rl_area overlay, whose item tap returns
 * the city plus the area name.
 */
package com.syvenex.city;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.module.baselist.BaseListItemHolder;
import com.module.baselist.PagedListFragment;
import com.ralririo.addr.AreaItemData;
import com.ralririo.addr.AreaListData;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.ui.main.MainActivity;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonParser;
import com.fenvatix.util.CommonUtils;
import com.fenvatix.ui.MyView.FLetterListView;
import com.lanrilix.app.baseActivity.MonitoredActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for the locale-less toLowerCase call in search.
 */
@SuppressLint("DefaultLocale")
public class ChooseCityFragment extends PagedListFragment
        implements View.OnClickListener {
    final String TAG = ChooseCityFragment.class.getName();

    /**
     * Scratch list cleared and refilled by each search; it is created in onCreate only when
     * arguments exist, so search depends on a newInstance-built fragment.
     */
    private ArrayList<CityShowDatas> citySeek;
    /**
     * City from the last list tap; the area list's item listener reads it so the chosen area is
     * returned together with this city.
     */
    private CityBean city;
    /**
     * Screen width in pixels, captured in onCreate; rl_area's slide animations use it as the
     * off-screen start or end offset.
     */
    public static int winWidth;
    private EditText searchEdit;
    /**
     * Clear icon drawn at the right edge of the search box while it holds text;
     * EditTextTouchListener treats presses in that zone as a clear.
     */
    private BitmapDrawable cancelIcon;
    /**
     * Large letter overlay shown while the index bar is dragged; the handler hides it again.
     */
    private TextView overlayTv;
    private FLetterListView letterListview;
    /**
     * Full list shown when not searching: the fetched city rows, with the two located-city rows
     * spliced in at index 0 once known; it stays null until common.cities succeeds.
     */
    private ArrayList<CityShowDatas> cityBeans;
    /**
     * Two-row located section (header, then city); while it is null, each onRefresh asks for GPS
     * and locates again.
     */
    private ArrayList<CityShowDatas> cityLocation;
    /**
     * Builder for the located section; parserLocateCity fills it only when it is empty, so a
     * repeated locate response adds nothing.
     */
    private ArrayList<CityShowDatas> citys;
    private TextView fh_page_title;
    private RelativeLayout city_list_group;
    //加载出错页面
    private LinearLayout mErrorLayout;
    private TextView error_loading_text;
    //正在加载中
    private RelativeLayout mLoadingLayout;
    /**
     * Input type saved during setup; taps restore it because losing focus switches the box to
     * TYPE_NULL.
     */
    private int intype;
    /**
     * Set true just before a tap refocuses the search box and cleared right after; the focus
     * listener also clears it.
     */
    private boolean isClickChange;
    /**
     * Set by the back path before the process exits; when true, onActivityCreated skips loading
     * and view setup.
     */
    boolean isReturn = false;

    /**
     * Message code the handler reacts to by hiding the letter overlay.
     */
    private final int HideOverMessage = 100;

    /**
     * citytitle becomes the header text, with a default when blank, and switches taps to area mode
     * when it equals the delivery-city title; brand_id is sent with both city requests.
     */
    public static ChooseCityFragment newInstance(String citytitle, String brand_id) {
        ChooseCityFragment fragment = new ChooseCityFragment();
        Bundle bun = new Bundle();
        bun.putString("citytitle", citytitle);
        bun.putString("brand_id", brand_id);
        fragment.setArguments(bun);
        return fragment;
    }

    private String citytitle;
    private String brand_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, citySeek and winWidth stay unset, which leaves search and the slide
        // offsets without their inputs.
        Bundle bun = getArguments();
        if (bun != null) {
            citySeek = new ArrayList<CityShowDatas>();
            citytitle = bun.getString("citytitle");
            brand_id = bun.getString("brand_id");
            DisplayMetrics metries = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metries);
            winWidth = metries.widthPixels;
        }
    }

    private View rootView;
    private ListView lv_area;
    private AddressListAdapter alaAdapter;
    private ArrayList<AreaItemData> list;
    /**
     * Static, so it outlives the instance; onDestroyView clears it only while it still points at
     * this fragment's own view, which leaves a newer instance's panel in place.
     */
    public static RelativeLayout rl_area;
    /**
     * True while the area overlay is open; reset when the overlay closes or an area is picked.
     */
    public static boolean NoClick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fh_layout_choosecity, container, false);
        ViewGroup container1 = (ViewGroup) rootView.findViewById(R.id.city_list_group_citys);
        fh_page_title = (TextView) rootView.findViewById(R.id.fh_page_title);
        rootView.findViewById(R.id.fh_page_back).setOnClickListener(this);
        city_list_group = (RelativeLayout) rootView.findViewById(R.id.city_list_group);
        mErrorLayout = (LinearLayout) rootView.findViewById(R.id.error_page_content);
        error_loading_text = (TextView) rootView.findViewById(R.id.error_loading_text);
        mErrorLayout.setOnClickListener(this);
        mLoadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_page_content);
        rl_area = (RelativeLayout) rootView.findViewById(R.id.rl_area);
        rl_area.setOnClickListener(this);
        rootView.findViewById(R.id.return_main_page).setOnClickListener(this);
        lv_area = (ListView) rootView.findViewById(R.id.lv_area);
        list = new ArrayList<AreaItemData>();
        alaAdapter = new AddressListAdapter(getActivity(), list);
        lv_area.setAdapter(alaAdapter);
        // Returns the previously tapped city plus the chosen area name through
        // ChooseCityActivity.setResult and closes the activity.
        lv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AreaItemData item = (AreaItemData) alaAdapter.getItem(position);
                ChooseCityActivity comm = (ChooseCityActivity) activity;
                comm.setResult(city, item.name);
                NoClick = false;
                activity.finish();
            }
        });

        // The paged list built by PagedListFragment is added to the inner city container rather
        // than to the root, so the header, search box and overlays stay around it.
        View view = super.onCreateView(inflater, container1, savedInstanceState);
        container1.addView(view);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null && rl_area == rootView.findViewById(R.id.rl_area)) {
            rl_area = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hideDivider();
        // A blank or missing title falls back to the default choose-city string.
        if (TextUtils.isEmpty(citytitle)) {
            fh_page_title.setText(R.string.choose_city_title);
        } else {
            fh_page_title.setText(citytitle);
        }
        // onRefresh issues the requests before initView creates citys, which parserLocateCity
        // appends to when the locate response is handled.
        if(!isReturn){
            onRefresh();
            stopRefreshListener();
            initHandler();
            initView();
            setBackgroundResource(R.color.fh_fffcf7_color);
        }
    }

    private Handler handler;

    /**
     * 城市首字母提示延迟隐藏处理
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Only HideOverMessage is handled; the letter listener removes and re-posts it with a 1 s
        // delay on every letter, so the overlay hides one second after the last letter change.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == HideOverMessage) {
                    overlayTv.setVisibility(View.GONE);
                }
            }
        };
    }

    private void initView() {
        citys = new ArrayList<CityShowDatas>();
        //搜索索引条
        letterListview = (FLetterListView) rootView.findViewById(R.id.fh20_wode_city_letter);
        letterListview.setOnTouchingLetterChangedListener(new MyLetterListviewListener());
        overlayTv = (TextView) rootView.findViewById(R.id.fh20_wode_city_center_tv);
        overlayTv.setVisibility(View.GONE);
        //搜索框
        searchEdit = (EditText) rootView.findViewById(R.id.fh20_wode_inputsearch_city);
        searchEdit.setOnTouchListener(new EditTextTouchListener());
        // Search key: blank input shakes the box and shows a hint toast, otherwise search runs;
        // returning false leaves the editor's default handling in place.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = searchEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(key)) {
                        CommonUtils.shakeView(searchEdit);
                        activity.showToast(R.string.search_city_hint);
                    } else {
                        search(key);
                    }
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new EditTextWatcher());
        // On focus loss the input type becomes TYPE_NULL so the keyboard does not reopen; the
        // touch listener restores intype before refocusing.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    searchEdit.setInputType(InputType.TYPE_NULL);
                }
                isClickChange = false;
            }
        });
        intype = searchEdit.getInputType();
        // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set
        // here to the bitmap's own size.
        Bitmap cancel = BitmapFactory.decodeResource(getResources(), R.drawable.fh20_ic_wode_delete);
        cancelIcon = new BitmapDrawable(cancel);
        cancelIcon.setBounds(0, 0, cancel.getWidth(), cancel.getHeight());
    }

    /**
     * Copies matching city rows from the letter groups of cityBeans into citySeek and shows them
     * with setListData; nothing changes while cityBeans is null. A single ASCII letter matches
     * first_letter case-insensitively; any other key is a case-sensitive substring match on name.
     * Example: "B" becomes "b" and matches cities whose first_letter is "B", while "1" is one
     * character but not a letter, so it falls to the substring match.
     */
    private void search(String searchkey) {
        citySeek.clear();
        boolean firstCharter = false;
        int hotCitysNum = 0;
        // The keyboard is hidden before filtering so the results are not covered.
        CommonUtils.hideSoftInput(activity);
        //搜索条件是否是按照首字母搜索
        if (searchkey.length() == 1) {
            searchkey = searchkey.toLowerCase();
            char c = searchkey.charAt(0);
            if (c >= 'a' && c <= 'z') {
                firstCharter = true;
            } else {
                firstCharter = false;
            }
        }
        if (cityBeans != null) {
            // Example: a static count of 8 with the location known gives a start index of 10; when
            // the count is 0 the scan starts at 0, so the located rows are scanned too.
            if (CityShowDatas.hotCitysNum != 0) {
                hotCitysNum = CityShowDatas.hotCitysNum + (cityLocation != null ? 2 : 0);
            }
            // Scanning starts past the hot group and, once located, the two located-city rows, so
            // only the letter groups are searched.
            for (int i = hotCitysNum; i < cityBeans.size(); i++) {
                CityShowDatas subDataList = cityBeans.get(i);
                // Letter mode looks only at city rows (type 10) and compares their first_letter
                // with the key.
                if (firstCharter) {
                    if (subDataList.type == 10) {
                        CityBean citydata = (CityBean) subDataList.obj;
                        String key = citydata.first_letter;
                        if (searchkey.equalsIgnoreCase(key)) {
                            // Each match is a new CityBean copy wrapped in a new type-10 row, so
                            // the search results share no row objects with cityBeans.
                            CityBean city = new CityBean();
                            city.setId(citydata.id);
                            city.setName(citydata.name);
                            city.setFirst_letter(citydata.first_letter);
                            city.setHot(citydata.hot);
                            city.setSort_num(citydata.sort_num);
                            city.setCreated_at(citydata.created_at);
                            CityShowDatas flseek = new CityShowDatas();
                            flseek.type = 10;
                            flseek.obj = city;
                            citySeek.add(flseek);
                        }
                    }
                } else {
                    // Name mode treats every non-header row as a CityBean.
                    if (subDataList.type != 20) {
                        CityBean citydata = (CityBean) subDataList.obj;
                        String key = citydata.name;
                        if (key.indexOf(searchkey) > -1) {
                            CityBean city = new CityBean();
                            city.setId(citydata.id);
                            city.setName(citydata.name);
                            city.setFirst_letter(citydata.first_letter);
                            city.setHot(citydata.hot);
                            city.setSort_num(citydata.sort_num);
                            city.setCreated_at(citydata.created_at);
                            CityShowDatas flseek = new CityShowDatas();
                            flseek.type = 10;
                            flseek.obj = city;
                            citySeek.add(flseek);
                        }
                    }
                }
            }
            // An empty citySeek is still shown, which leaves an empty list when nothing matches.
            setListData(citySeek);
        }
    }

    private void addEditIcon() {
        searchEdit.setCompoundDrawables(null, null, cancelIcon, null);
    }

    private void removeEditIcon() {
        searchEdit.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Requires at least the header and city rows. The section is stored and, when the city list
     * has already arrived, spliced at the top and redrawn; otherwise updataListCitys splices it
     * when the list arrives.
     */
    private void updataLocationCitys(ArrayList<CityShowDatas> list) {
        if (list == null || list.size() < 2) {
            return;
        }
        cityLocation = list;
        if (cityBeans != null) {
            cityBeans.addAll(0, list);
            setListData(cityBeans);
        }
    }

    /**
     * A null or empty response shows the no-content page. Otherwise the response becomes
     * cityBeans, with the located section prepended when it is already known, so the city rows
     * start at index 2 in that case.
     */
    private void updataListCitys(ArrayList<CityShowDatas> list) {
        hideOtherPage();
        if (list == null || list.size() < 1) {
            showNoContent();
        } else {
            cityBeans = list;
            if (cityLocation != null) {
                cityBeans.addAll(0, cityLocation);
            }
            setListData(cityBeans);
        }
    }

    @Override
    public void onItemClick(View parent, View view, int position, long id) {
        // A null row is ignored, and so are header rows (type 20).
        CityShowDatas data = getPosition(position);
        if (data == null) {
            return;
        }
        if (data.type != 20) {
            city = (CityBean) data.obj;
            // In delivery mode a city tap does not close the screen; it loads that city's areas so
            // one can be picked.
            if ("选择送货城市".equals(citytitle)) {
                Bundle params = AppPrefs.getInstance(activity).buildRequestParams();
                params.putString("city_id", city.id);
                // On success the shared area list is refilled in place, the adapter is notified,
                // and rl_area slides in from the right over 50 ms.
                ApiClient2.getInstance(activity).invoke("addr.get_areas", params, new ApiInvokeListener() {
                    @Override
                    public void onComplete(String api, JSONObject result) {
                        list.clear();
                        AreaListData parser = AreaListData.parser((ApiResponse) JsonParser.parse(result.toString()));
                        list.addAll(parser.listData);
                        alaAdapter.notifyDataSetChanged();
                        NoClick = true;
                        rl_area.setVisibility(View.VISIBLE);
                        TranslateAnimation translate = new TranslateAnimation(winWidth, 0, 0, 0);
                        translate.setRepeatCount(0);
                        translate.setDuration(50);
                        translate.setRepeatMode(Animation.REVERSE);
                        // Alpha 80 of 255 makes the overlay background mostly transparent.
                        rl_area.getBackground().setAlpha(80);
                        rl_area.startAnimation(translate);
                        translate.setFillAfter(true);
                    }

                    @Override
                    public void onProgressUpdate(String api, String name, int progress) {
                    }

                    @Override
                    public void onException(String api, Exception e) {
                        // JSON and network exceptions show a toast; any other exception is only
                        // logged.
                        if (e instanceof JSONException) {
                            Toast.makeText(activity, R.string.ui_e_msg_json, Toast.LENGTH_SHORT).show();
                        } else if (e instanceof ApiNetException) {
                            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
                    }

                    @Override
                    public void onApiError(String api, ApiError2 error) {
                        Toast.makeText(activity, error.getCode() + ":" + error.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }

                    public void onApiRequestCancel() {

                    }
                });
            } else {
                // When setResult returns false, the city is saved to AppPrefs and MainActivity is
                // launched before this activity closes; otherwise the activity just closes.
                ChooseCityActivity comm = (ChooseCityActivity) activity;
                boolean isOK = comm.setResult(city);
                if (!isOK) {
                    AppPrefs.getInstance(getActivity()).saveCity(city.id, city.name);
                    MainActivity.launch(getActivity());
                }
                activity.finish();
            }
        }
    }

    public CityShowDatas getPosition(int position) {
        // Looks the row up in the base class's adapter, so it indexes whatever list setListData
        // last showed, search results included.
        CityShowDatas data = (CityShowDatas) mAdapter.getDataItem(position);
        return data;
    }

    /**
     * 城市索引条监听
     */
    private class MyLetterListviewListener implements FLetterListView.OnTouchingLetterChangedListener {

        /**
         * Does nothing until cityBeans holds rows. It shows the touched letter, reschedules the
         * overlay hide, then scans every header; each header equal to or containing the letter
         * moves the selection, so the last match wins. Example: with headers "A" and "B", touching
         * "B" selects header B's index.
         */
        @Override
        public void onTouchingLetterChanged(String s) {
            if (cityBeans == null || cityBeans.size() < 1) {
                return;
            }
            overlayTv.setText(s);
            overlayTv.setVisibility(View.VISIBLE);
            handler.removeMessages(HideOverMessage);
            handler.sendEmptyMessageDelayed(HideOverMessage, 1000);
            // 定位到该字母标题所在的位置
            for (int i = 0; i < cityBeans.size(); i++) {
                CityShowDatas subDataList = cityBeans.get(i);
                if (subDataList.type == 20) {
                    String key = (String) subDataList.obj;
                    if (key.equalsIgnoreCase(s) || key.contains(s)) {
                        getCurrListView().setSelection(i);
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        if (!haveData()) {
            showLoadingPage();
        }
        if (cityLocation == null) {
            // The locate request is sent only after getGps reports completion.
            activity.getGps(new MonitoredActivity.CompletionCallback() {
                @Override
                public void complete() {
                    Bundle params = AppPrefs.getInstance(activity).buildRequestParams();
                    params.putString("brand_id", brand_id);
                    ApiClient2.getInstance(activity).invoke("common.locate_city", params, new ApiInvokeListener() {
                        @Override
                        public void onComplete(String api, JSONObject result) {
                            locate_cityData(result.toString());
                        }

                        @Override
                        public void onProgressUpdate(String api, String name, int progress) {
                        }

                        @Override
                        public void onException(String api, Exception e) {
                            if (e instanceof JSONException) {
                                error_loading_text.setText(R.string.ui_e_msg_json);
                            } else if (e instanceof ApiNetException) {
                                error_loading_text.setText("当前网络无法连接\n请点击屏幕重新加载");
                            } else {
                                error_loading_text.setText("网络不给力，加载失败\n请点击屏幕重新加载");
                            }
                            if (cityBeans == null) {
                                mistake();
                            }
                            Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
                        }

                        @Override
                        public void onApiError(String api, ApiError2 error) {
                            Toast.makeText(activity, error.getCode() + ":" + error.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                            if (cityBeans == null) {
                                mistake();
                            }
                        }

                        public void onApiRequestCancel() {
                        }
                    });
                }
            });
        }
        // The city list is requested immediately, in parallel with the locate chain.
        Bundle params = AppPrefs.getInstance(activity).buildRequestParams();
        params.putString("brand_id", brand_id);
        ApiClient2.getInstance(activity).invoke("common.cities", params, new ApiInvokeListener() {
                    @Override
                    public void onComplete(String api, JSONObject result) {
                        processData(result.toString());
                    }

                    @Override
                    public void onProgressUpdate(String api, String name, int progress) {
                    }

                    @Override
                    public void onException(String api, Exception e) {
                        if (e instanceof JSONException) {
                            error_loading_text.setText(R.string.ui_e_msg_json);
                        } else if (e instanceof ApiNetException) {
                            error_loading_text.setText("当前网络无法连接\n请点击屏幕重新加载");
                        } else {
                            error_loading_text.setText("网络不给力，加载失败\n请点击屏幕重新加载");
                        }
                        mistake();
                        Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
                    }

                    @Override
                    public void onApiError(String api, ApiError2 error) {
                        Toast.makeText(activity, error.getCode() + ":" + error.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        mistake();
                    }

                    public void onApiRequestCancel() {
                    }
                }
        );
    }

    protected void locate_cityData(String result) {
        ApiResponse object = (ApiResponse) JsonParser.parse(result);
        parserLocateCity(object);
    }

    /**
     * normal() runs after updataListCitys, so it also runs when the response was empty and the
     * no-content page was requested.
     */
    protected void processData(String result) {
        ApiResponse object = (ApiResponse) JsonParser.parse(result);
        ArrayList<CityShowDatas> list = CityShowDatas.parser(object);
        updataListCitys(list);
        normal();
    }

    @Override
    public boolean requestNextPage() {
        return false;
    }

    @Override
    public BaseListItemHolder<?> createNewHolder() {
        return new CityHolder(activity, this);
    }

    /**
     * Does nothing when the response has no city object; otherwise it builds a two-row section of
     * a header followed by the city.
     */
    private void parserLocateCity(ApiResponse object) {
        ApiResponse e1 = object.getObject("city");
        if (e1 != null) {
            CityBean city = new CityBean();
            city.parser(e1);
            if (citys.size() == 0) {
                CityShowDatas data = new CityShowDatas();
                data.type = 20;
                data.obj = "定位城市";
                citys.add(data);
                CityShowDatas fl = new CityShowDatas();
                fl.type = 10;
                fl.obj = city;
                citys.add(fl);
                updataLocationCitys(citys);
            }
        }
    }

    /**
     * normal, mistake and loading each show exactly one of the list group, the error page and the
     * loading page.
     */
    public void normal() {
        mLoadingLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);
        city_list_group.setVisibility(View.VISIBLE);
    }

    public void mistake() {
        mLoadingLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
        city_list_group.setVisibility(View.GONE);
    }

    public void loading() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);
        city_list_group.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fh_page_back:
                ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = connManager.getActiveNetworkInfo();
                // With no usable network or no city list, back ends the fragment and the activity
                // and then exits the process; otherwise it only closes the activity.
                if ((netInfo == null || !netInfo.isAvailable()) || (cityBeans == null || cityBeans.size() <= 0)) {
                    finish();
                    activity.finish();
                    isReturn = true;
                    System.exit(0);
                } else {
                    activity.finish();
                }
                break;
            // Tapping the error page swaps to the loading page and repeats both requests.
            case R.id.error_page_content:
                mErrorLayout.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.VISIBLE);
                onRefresh();
                break;
            case R.id.rl_area:
                // Slides the area overlay out to the right over 500 ms and clears NoClick.
                TranslateAnimation translate = new TranslateAnimation(0, winWidth, 0, 0);
                translate.setRepeatCount(0);
                translate.setDuration(500);
                translate.setRepeatMode(Animation.REVERSE);
                rl_area.startAnimation(translate);
                rl_area.setVisibility(View.GONE);
                NoClick = false;
                break;
            case R.id.return_main_page:
                // Same slide-out as a tap on the overlay, but over 50 ms.
                TranslateAnimation translate1 = new TranslateAnimation(0, winWidth, 0, 0);
                translate1.setRepeatCount(0);
                translate1.setDuration(50);
                translate1.setRepeatMode(Animation.REVERSE);
                rl_area.startAnimation(translate1);
                rl_area.setVisibility(View.GONE);
                NoClick = false;
                break;
            default:
                break;
        }
    }

    /**
     * 区域列表适配器
     */
    public class AddressListAdapter extends BaseAdapter {
        private List<AreaItemData> list1 = null;
        private Context mContext;

        public AddressListAdapter(Context mContext, List<AreaItemData> list) {
            this.list1 = list;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return this.list1.size();

        }

        @Override
        public Object getItem(int position) {
            return list1.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            // Reuses the recycled view's holder when present; each row shows only the area name.
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.item1, null);
                viewHolder.item1_tv = (TextView) view.findViewById(R.id.item1_tv);
                viewHolder.tv_id = (TextView) view.findViewById(R.id.tv_id);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.item1_tv.setText(list1.get(position).name);
            return view;
        }

        final class ViewHolder {
            TextView item1_tv, tv_id;
        }
    }

    /**
     * 搜索框触摸事件监听器
     */
    private class EditTextTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            boolean result = true;
            float x2 = searchEdit.getWidth() - 40;//清除图标大约位于右侧40像素内
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (x > x2 && x < searchEdit.getWidth()) {
                        searchEdit.setText("");
                        removeEditIcon();
                        setListData(cityBeans);
                    } else {
                        // The list takes focus first so the following requestFocus on the search
                        // box counts as a real focus change.
                        getCurrListView().requestFocus();
                        isClickChange = true;

                        searchEdit.setInputType(intype);
                        searchEdit.requestFocus();
                        if (isClickChange) {
                            InputMethodManager imm = (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0,
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        isClickChange = false;
                        result = searchEdit.onTouchEvent(event);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Release events in the icon zone are consumed here, so the EditText never
                    // sees the second half of a clear tap.
                    if (!(x > x2 && x < searchEdit.getWidth())) {
                        result = searchEdit.onTouchEvent(event);
                    }
                    break;
                default:
                    break;
            }
            return result;
        }
    }

    /**
     * 搜索框内容监听器
     */
    private class EditTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon follows the text: it is shown while there is text and removed when
            // the box is empty.
            boolean isNull = TextUtils.isEmpty(s);
            if (isNull) {
                removeEditIcon();
            } else {
                addEditIcon();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (searchEdit.getText().toString().equals("")) {
                removeEditIcon();
            }
        }
    }

}
