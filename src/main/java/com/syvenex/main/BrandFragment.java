/*
 * Shows a four-tab product list (popularity, sales, price, grade) in a pager, with a filter side
 * panel built from views that SearchActivity holds in static fields. createContentView reads the
 * arguments, creates the four page fragments and attaches listeners to the shared SearchActivity
 * views. initViews then seeds the static query fields, requests the filter parameters and loads
 * page 0. handleFilterResult turns the response into three parallel row lists: allTags,
 * visibleTags and selectedTags, with the category row at index 0, the brand row at 1 and tag
 * groups from 2. Confirm commits the pending choices into the static brandId, filterIds and catId
 * through collectSelectedIds, and refreshPage then clears every page's static cache and reloads
 * the current page.
 */
package com.syvenex.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.adapter.BaseListAdapter;
import com.syvenex.adapter.BrandTagAdapter;
import com.syvenex.adapter.SortAdapter;
import com.syvenex.adapter.TagsAdapter;
import com.syvenex.city.ChooseCityActivity;
import com.syvenex.city.CityBean;
import com.syvenex.common.CommFragmentActivityOld;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.search.SearchActivity;
import com.ralririo.utils.AsyncImageLoader;
import com.fenvatix.net.login.RequestUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>   品类 Fragment </p>
 */
public class BrandFragment extends MyBaseFragment implements View.OnClickListener {

    /** 人气是否刷新 **/
    public static boolean popularityLoaded = false;
    /** 销量是否刷新 **/
    public static boolean salesLoaded = false;
    /** 价格是否刷新 **/
    public static boolean priceLoaded = false;
    /** 品质是否刷新 **/
    public static boolean gradeLoaded = false;

    /**
     * Price-tab taps since the pager last left page 2 (onPageSelected sets it back to 0). The
     * first tap only reloads; only later taps flip the sort order.
     */
    public int priceClickCount;
    /**
     * Flipped on every price tap after the first. When it is false at the tap,
     * PriceListFragment.descending becomes true and this becomes true; the next tap sets
     * descending false again.
     */
    public boolean priceAscending;
    /**
     * Set true only at the end of handleFilterResult and false by both failure callbacks; confirm
     * and reset do nothing until it is true.
     */
    public boolean filtersReady;
    /**
     * The four page fragments in tab order: 0 popularity, 1 sales, 2 price, 3 grade. Tab handlers
     * and refreshPage index this list directly, so the order must match the tabs.
     */
    private List<BaseFragment2> pages = new ArrayList<BaseFragment2>();
    /**
     * Pager position selected last; it is the start x of the next cursor slide.
     */
    private int currentPage = 0;
    private TextView tabPopularity;
    private TextView tabSales;
    private TextView tabPrice;
    private TextView tabGrade;
    /**
     * Underline under the selected tab; each tab takes a quarter of screenWidth.
     */
    private ImageView cursorImage;
    /** 品质排序方式(score:综合评分最高/taste_score:口味最佳/detailed_score:图文相符程度最高) **/
    public static String gradeSortType;
    /**
     * Host activity; onAttach casts it, so the host must be a BaseActivity.
     */
    private BaseActivity activity;
    /**
     * Preselected brand from the arguments. resetFilters and the city button null brandName, so
     * initTagLists then builds the brand row as "全部".
     */
    private String brandName, brandIdArg;
    /**
     * Keyword returned by the search screen under request code 500; an empty value restores the
     * placeholder prompt.
     */
    private String searchResultKeyword;
    /** 传入的搜索标签名 **/
    private String tagsName;
    /** 分类ID **/
    private String classifyId;
    /**
     * Option name shown for the preselected group; it goes with classifyId.
     */
    private String classifyName;
    /**
     * Id of the tag group that should start with option classifyId already chosen.
     */
    private String groundId;
    /**
     * Shows either the current keyword or the placeholder prompt; the search click compares its
     * text with the prompt.
     */
    private TextView searchProductView;
    private View rootView2;
    private MyCommentViewPager pager;
    /** true 子面板展开的时候  false 子面板收拢 **/
    public static boolean tagPanelShown;
    /** 筛选面板是否打开 **/
    public static boolean filterChanged;

    /**
     * Group id to that group's options. Key "1000" holds the category options, which
     * BrandItemClickListener shows without filtering.
     */
    private Map<String, List<FiltrateCake.Tags>> tagsMap;

    /**
     * Brands as parsed from the filter response; toSortModels converts them.
     */
    private List<FiltrateCake.Brands> brandList;
    /**
     * Every brand as a sort model; filterBrandsByCat copies from here into sortedBrands.
     */
    private List<BrandSortModel> allBrands;
    private IndexEntryComparator brandComparator;
    /**
     * Brands now listed in SearchActivity.brandList, kept in comparator order so the letter
     * sidebar can find the start of each section.
     */
    private List<BrandSortModel> sortedBrands;
    /**
     * Rebuilt each time sortedBrands is sorted; the sidebar asks it for the first position of a
     * letter.
     */
    private SortAdapter brandAdapter;

    /**
     * Options shown in the open popup. TagItemClickListener indexes it by click position, so it
     * must be the same list that showTagPopup gave to the adapter.
     */
    private List<FiltrateCake.Tags> tagPopupItems;

    /**
     * Keyword applied to the lists; null or "" means no keyword.
     */
    public static String searchKeyword;
    /**
     * Comma-separated option ids from collectSelectedIds, or null when no group option is chosen.
     */
    public static String filterIds;
    /**
     * Applied brand id, or null for all brands; confirm copies selectedBrandId here.
     */
    public static String brandId;

    /**
     * Applied category id, where "0" means all categories; collectSelectedIds overwrites it with
     * the pending currentCatId.
     */
    public static String catId;

    /**
     * Returns each page fragment's own view as the page key, so isViewFromObject can use an
     * identity test.
     */
    private class BrandPagerAdapter extends PagerAdapter {

        /**
         * initViews passes the outer pages list, so this field and getCount refer to the same
         * list.
         */
        public List<BaseFragment2> pages;

        public BrandPagerAdapter(List<BaseFragment2> mLists) {
            pages = mLists;
        }

        @Override
        public void destroyItem(android.view.ViewGroup container, int position, Object object) {
            // Detaches the page view so a later instantiateItem can add it again; Android refuses
            // to add a view that already has a parent.
            container.removeView(pages.get(position).getPageView());
        }

        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            // Inserts at child index 0; the pager lays pages out by position, not by child order.
            container.addView(pages.get(position).getPageView(), 0);
            return pages.get(position).getPageView();
        }

        @Override
        public int getCount() {
            return BrandFragment.this.pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Runs before createContentView, which passes this activity to GradeAdapter and the search and
     * city screens.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        // Inflated with no parent; the base class decides where the view is attached.
        rootView2 = inflater.inflate(R.layout.fh_main_brand, null);
        // Requires arguments set by newInstance. Missing string keys read as null, except cat_id,
        // which falls back to "0" when it is absent or null.
        Bundle bun = getArguments();
        brandName = bun.getString("title");
        brandIdArg = bun.getString("brandid");
        tagsName = bun.getString("tags_name");
        classifyId = bun.getString("classifyid");
        classifyName = bun.getString("classifyname");
        groundId = bun.getString("ground_id");
        catId = bun.getString("cat_id", "0");
        filterParams = new HashMap<String, String>();

        // Clears the list first so that a second call to createContentView still leaves exactly
        // four pages.
        pages.clear();
        pages.add(new RecommendListFragment(context));
        pages.add(new CakeListFragment(context));
        pages.add(new PriceListFragment(context));
        pages.add(new SweetCakeFragment(context));
        // The pending category starts equal to the applied one, so the first filter tap takes the
        // simple restore branch.
        currentCatId = catId;
        // 注册品类列表项单击事件
        SearchActivity.classifyList.setOnItemClickListener(new BrandItemClickListener());
        // 注册标签列表项单击事件
        SearchActivity.selectList.setOnItemClickListener(new TagItemClickListener());

        // The popularity tab starts highlighted because the pager opens on page 0.
        tabPopularity = (TextView) rootView2.findViewById(R.id.rq);
        tabPopularity.setTextColor(context.getResources().getColor(R.color.ui_tab_main_selected));
        tabSales = (TextView) rootView2.findViewById(R.id.xl);
        tabPrice = (TextView) rootView2.findViewById(R.id.jg);
        tabGrade = (TextView) rootView2.findViewById(R.id.pf);
        ascendingIcon = (ImageView) rootView2.findViewById(R.id.ascending);
        descendingIcon = (ImageView) rootView2.findViewById(R.id.descending);
        searchProductView = (TextView) rootView2.findViewById(R.id.search_product);

        View shop_cart_rl = rootView2.findViewById(R.id.shop_cart_rl);

        // Grade dropdown and its dim backdrop; the backdrop's alpha of 80 out of 255 leaves the
        // lists behind partly visible.
        gradeListView = (ListView) shop_cart_rl.findViewById(R.id.grade_lv);
        gradeListContainer = (RelativeLayout) shop_cart_rl.findViewById(R.id.grade_rl);
        View grade_bg = shop_cart_rl.findViewById(R.id.grade_bg);
        grade_bg.getBackground().setAlpha(80);

        pager = (MyCommentViewPager) rootView2.findViewById(R.id.pager);

        // These labels must equal the strings switched on in GradeItemClickListener, because a
        // click is mapped to a sort key by text.
        List<String> list = new ArrayList<String>();
        list.add("综合评分最高");
        list.add("口味最佳");
        list.add("图文相符程度最高");
        gradeAdapter = new GradeAdapter(list, activity);
        // 将适配器绑定到下拉列表上
        gradeListView.setAdapter(gradeAdapter);
        gradeListView.setOnItemClickListener(new GradeItemClickListener());
        // Element 1 of the stored city info is used as the label; onActivityResult refreshes it
        // after a new city is chosen.
        String[] citys = RequestUtils.getLoginInfo(context).getCityInfo();
        // 设置城市
        SearchActivity.cityText.setText(citys[1]);
        // 注册搜索栏单击事件
        rootView2.findViewById(R.id.search_rl).setOnClickListener(this);
        // 注册筛选项单击事件
        grade_bg.setOnClickListener(this);
        rootView2.findViewById(R.id.filtrate).setOnClickListener(this);
        SearchActivity.confirmText.setOnClickListener(this);
        SearchActivity.resetText.setOnClickListener(this);
        SearchActivity.returnMenuImage.setOnClickListener(this);
        // 左上角按钮，选择城市
        SearchActivity.leftButtonLayout.setOnClickListener(this);
        SearchActivity.returnBrandImage.setOnClickListener(this);
        // 品类--所有商品
        SearchActivity.allCommodityText.setOnClickListener(this);

        // Clickable rows of the four tabs; onClick tells them apart by view id.
        rootView2.findViewById(R.id.rqrl).setOnClickListener(this);
        rootView2.findViewById(R.id.xlrl).setOnClickListener(this);
        rootView2.findViewById(R.id.jgrl).setOnClickListener(this);
        rootView2.findViewById(R.id.pfrl).setOnClickListener(this);
        rootView2.findViewById(R.id.go_back).setOnClickListener(this);

        // Orders brands for the letter sidebar; used by handleFilterResult and sortAndShowBrands.
        brandComparator = new IndexEntryComparator();
        // 品牌选择
        SearchActivity.sideBar.setOnTouchingLetterChangedListener(new com.fenvatix.ui.MyView.FLetterListView.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = brandAdapter.getPositionForSection(s.charAt(0));
                // A result of -1 means no brand starts with that letter, so the list position
                // stays unchanged.
                if (position != -1) {
                    SearchActivity.brandList.setSelection(position);
                }

            }
        });

        // 品牌列表项单击事件
        SearchActivity.brandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row keeps the brand id and category id in hidden TextViews next to the
                // visible name.
                TextView content = (TextView) view.findViewById(R.id.title);
                TextView brand_id = (TextView) view.findViewById(R.id.brand_id);
                TextView catid_tv = (TextView) view.findViewById(R.id.cat_id);

                String text = content.getText().toString();
                String brandid = brand_id.getText().toString();
                // Category of the brand tapped last; when the brand panel is next opened it is
                // compared with catId to decide whether to refilter the brands.
                selectedCatId = catid_tv.getText().toString();
                // Names longer than four characters are cut for the row label, e.g. a
                // nine-character name shows its first 4 characters plus "...".
                if (text.length() > 4) {
                    selectedTagLabel.setText(text.subSequence(0, 4) + "...");
                } else {
                    selectedTagLabel.setText(text);
                }
                // Index 1 of selectedTags is always the brand row, since initTagLists adds it
                // first and the category row is later inserted in front of it.
                selectedTags.get(1).select_name = text;
                selectedTags.get(1).select_id = brandid;
                hideBrandPanel();
            }
        });

        // The cursor bitmap is centered in the first quarter by translating it by offsetX.
        cursorImage = (ImageView) rootView2.findViewById(R.id.ii_category_selector);
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.id_category_selector);
        int width = bitmap.getWidth();
        // Integer centering: with screenWidth 1080 and a 120-pixel bitmap, (270 - 120) / 2 = 75
        // pixels.
        int offsetX = (screenWidth / 4 - width) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offsetX, 0);
        cursorImage.setImageMatrix(matrix);

        return rootView2;
    }

    /**
     * Packs the launch values under the keys that createContentView reads back; a null cat_id is
     * later read as "0".
     */
    public static BrandFragment newInstance(String title, String brandid, String tags_name,
                                            String classifyid, String classifyname, String ground_id, String cat_id) {
        BrandFragment bf = new BrandFragment();
        Bundle bun = new Bundle();
        bun.putString("title", title);
        bun.putString("brandid", brandid);
        bun.putString("tags_name", tags_name);
        bun.putString("classifyid", classifyid);
        bun.putString("classifyname", classifyname);
        bun.putString("ground_id", ground_id);
        bun.putString("cat_id", cat_id);

        bf.setArguments(bun);
        return bf;
    }

    /**
     * Must run after createContentView. It resets the static query state, builds the empty row
     * lists before the filter request is sent, and loads the popularity page.
     */
    @Override
    public void initViews() {
        // An empty tagsName gives a null keyword and leaves the prompt text as it is.
        if (!"".equals(tagsName)) {
            searchKeyword = tagsName;
            searchProductView.setText(tagsName);
        } else {
            searchKeyword = null;
        }
        filterIds = null;
        // A brand from the arguments is both applied (brandId) and pending (selectedBrandId), so
        // the first confirm keeps it.
        if (brandIdArg != null) {
            brandId = brandIdArg;
            selectedBrandId = brandIdArg;
        } else {
            brandId = null;
        }
        allTags = new ArrayList<TagsData>();
        visibleTags = new ArrayList<TagsData>();
        selectedTags = new ArrayList<TagsData>();
        selectedRecords = new ArrayList<TagsData>();
        if (groundId != "") {
            filterIds = classifyId;
        }

        tagsMap = new HashMap<String, List<FiltrateCake.Tags>>();
        brandList = new ArrayList<FiltrateCake.Brands>();
        tagPopupItems = new ArrayList<FiltrateCake.Tags>();
        sortedBrands = new ArrayList<BrandSortModel>();

        // Asynchronous; the rows, the brand list and filtersReady are filled later by
        // handleFilterResult.
        loadFilterParams();
        // Page 0 restarts at its first page and the price order starts ascending before the first
        // load.
        RecommendListFragment.startPage = 1;
        PriceListFragment.descending = false;
        salesLoaded = false;
        pages.get(0).loadData();

        // 初始化品类对象
        tagsAdapter = new BrandTagAdapter(context, visibleTags);
        SearchActivity.classifyList.setAdapter(tagsAdapter);

        BrandPagerAdapter pagerAdapter = new BrandPagerAdapter(pages);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Leaving the price page resets the tap count, so coming back with a price tap
                // reloads without flipping the order.
                if (position != 2) {
                    priceClickCount = 0;
                }
                // Slides the cursor between quarters: from page 0 to page 2 on a 1080-pixel screen
                // it moves from x 0 to x 540. Fill-after keeps it at the end.
                Animation animation = new TranslateAnimation(currentPage * screenWidth / 4,
                        screenWidth * position / 4, 0, 0);
                animation.setDuration(300);
                animation.setFillAfter(true);
                cursorImage.startAnimation(animation);
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Handles the tab rows, the search bar, the filter panel buttons, the city button and back;
     * several cases are ignored while a sub-panel is open.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Commits only after the filter data has loaded and while neither the tag popup nor
            // the brand panel covers the panel.
            case R.id.confirm: {// 确定
                if (filtersReady) {
                    int currentItem = pager.getCurrentItem();
                    if (!tagPanelShown) {
                        //收拢
                        filterChanged = false;
                        // Also copies the pending category into catId and rebuilds
                        // selectedRecords, so it has to run before refreshPage reloads the list.
                        filterIds = collectSelectedIds();
                        if (selectedBrandId == null) {
                            brandId = null;
                        } else {
                            brandId = selectedBrandId;
                        }
                        refreshPage(currentItem);

                        TranslateAnimation translate = new TranslateAnimation(0, screenWidth, 0, 0);
                        translate.setRepeatCount(0);
                        translate.setDuration(50);
                        translate.setRepeatMode(Animation.REVERSE);
                        // Slides the panel out, then hides it at once; the 50 ms slide runs on a
                        // view that is already GONE.
                        SearchActivity.translucenceLayout.startAnimation(translate);
                        SearchActivity.translucenceLayout.setVisibility(android.view.View.GONE);
                    }
                }
            }
            break;
            case R.id.go_back: {// 返回
                // Back closes the grade dropdown first if it is open. Otherwise it empties every
                // page's static cache and resets the keyword, because those statics outlive this
                // fragment, and then calls finish.
                int visibility = gradeListContainer.getVisibility();
                if (visibility == View.VISIBLE) {
                    hideGradePanel();
                } else {
                    resetFilters();
                    popularityLoaded = false;
                    salesLoaded = false;
                    priceLoaded = false;
                    gradeLoaded = false;
                    RecommendListFragment.endReached = false;
                    RecommendListFragment.products.clear();
                    RecommendListFragment.startPage = 1;
                    CakeListFragment.noMoreData = false;
                    CakeListFragment.cakeItems.clear();
                    CakeListFragment.page = 1;
                    PriceListFragment.allLoaded = false;
                    PriceListFragment.productList.clear();
                    PriceListFragment.page = 1;
                    SweetCakeFragment.products.clear();
                    SweetCakeFragment.page = 1;
                    searchKeyword = "";
                    finish();
                }
            }
            break;
            case R.id.search_rl: // 搜索栏
                // The current text is passed as the keyword unless it is still the prompt. Request
                // code 500 is the one onActivityResult handles for search results.
                if (!"请输入蛋糕种类/名称/品牌".equals(searchProductView.getText())) {
                    CommFragmentActivityOld.startSearchPage(activity, (String) searchProductView.getText(), 500, "甜品库", catId);
                } else {
                    CommFragmentActivityOld.startSearchPage(activity, null, 500, "甜品库", catId);
                }
                hideGradePanel();
                // *** 友盟统计
                MobclickAgent.a(getActivity(), "click_products_list_search");
                break;
            case R.id.filtrate:// 筛选项
                // The panel was left with a pending category that was never confirmed. The rows
                // are rebuilt for the applied catId and the confirmed choices are restored from
                // selectedRecords.
                if (!currentCatId.equals(catId)) {
                    resetSelectedTags();
                    selectedCatName = defaultCatName;
                    currentCatId = catId;
                    resetCategoryTags();
                    // 根据catId更新分类列表
                    visibleTags.clear();
                    // Starts at 2 to skip the category and brand rows, which are rebuilt below.
                    for (int i = 2; i < allTags.size(); i++) {
                        if (allTags.get(i).cat_id.contains(catId)) {
                                /*重新筛选时需要根据id保留已经筛选的标签*/
                            for (int j = 1; j < selectedRecords.size(); j++) {
                                if (selectedRecords.get(j).id.equals(allTags.get(i).id)) {

                                    allTags.get(i).select_name = selectedRecords.get(j).select_name;
                                    // selectedTags is indexed like allTags because
                                    // handleFilterResult appends the groups to both lists in the
                                    // same order, with the same two rows in front.
                                    selectedTags.get(i).select_id = selectedRecords.get(j).select_id;
                                    selectedTags.get(i).select_name = selectedRecords.get(j).select_name;

                                }
                            }
                            visibleTags.add(allTags.get(i));
                        }
                    }
                    // Rebuilds row 0 as the applied category and row 1 as the remembered brand, in
                    // front of the group rows.
                    TagsData tagsfl = new TagsData();
                    tagsfl.name = "分类";
                    tagsfl.id = "1000";
                    tagsfl.select_name = defaultCatName;
                    visibleTags.add(0, tagsfl);
                    TagsData tagspp = new TagsData();
                    tagspp.name = "品牌";
                    tagspp.select_name = selectedRecords.get(0).select_name;
                    selectedTags.get(1).select_id = selectedRecords.get(0).select_id;
                    selectedTags.get(1).select_name = selectedRecords.get(0).select_name;
                    visibleTags.add(1, tagspp);
                } else {
                    // Same category: clear the pending choices, then copy back what was confirmed
                    // last, so changes made without confirming are dropped.
                    resetSelectedTags();
                    // More than one record means at least one group option was confirmed beyond
                    // the brand record.
                    if (selectedRecords.size() > 1) {
                        for (int i = 2; i < allTags.size(); i++) {
                            if (allTags.get(i).cat_id.contains(catId)) {
                                for (int j = 1; j < selectedRecords.size(); j++) {
                                    if (selectedRecords.get(j).id.equals(allTags.get(i).id)) {

                                        allTags.get(i).select_name = selectedRecords.get(j).select_name;
                                        selectedTags.get(i).select_id = selectedRecords.get(j).select_id;
                                        selectedTags.get(i).select_name = selectedRecords.get(j).select_name;

                                    }
                                }
                            }
                        }
                    }

                    // Puts the confirmed brand back into the brand row, both pending and
                    // displayed.
                    if (selectedRecords.size() > 0) {
                        if (selectedRecords.get(0).select_id != "") {
                            selectedTags.get(1).select_id = selectedRecords.get(0).select_id;
                            selectedTags.get(1).select_name = selectedRecords.get(0).select_name;
                            visibleTags.get(1).select_name = selectedRecords.get(0).select_name;

                        }
                    }

                    // The category row always shows the applied category name when the panel
                    // reopens.
                    if (visibleTags.size() > 0) {
                        visibleTags.get(0).select_name = defaultCatName;
                    }

                }

                tagsAdapter.notifyDataSetChanged();
                hideGradePanel();
                // Marks the filter panel as open; confirm clears it again.
                filterChanged = true;
                // 显示蒙层
                SearchActivity.translucenceLayout.setVisibility(android.view.View.VISIBLE);
                TranslateAnimation translate = new TranslateAnimation(
                        screenWidth, 0, 0, 0);
                translate.setRepeatCount(0);
                translate.setDuration(50);
                translate.setRepeatMode(Animation.REVERSE);
                SearchActivity.translucenceLayout.getBackground().setAlpha(80);
                SearchActivity.translucenceLayout.startAnimation(translate);
                translate.setFillAfter(true);

                // *** 友盟统计
                MobclickAgent.a(getActivity(), "click_products_list_select");
                break;
            // Popularity tab: switch to page 0 and reload from page 1 only when popularityLoaded
            // is false.
            case R.id.rqrl: // 人气
                hideGradePanel();
                resetTabColors();
                tabPopularity.setTextColor(context.getResources().getColor(
                        R.color.ui_tab_main_selected));
                pager.setCurrentItem(0);
                if (!popularityLoaded) {
                    RecommendListFragment.products.clear();
                    RecommendListFragment.startPage = 1;
                    pages.get(0).loadData();
                }
                // Clears the grade highlight, and needRefresh makes the next opening of the
                // dropdown redraw it without the highlight.
                selectedGrade = "";
                needRefresh = true;

                // *** 友盟统计
                MobclickAgent.a(getActivity(), "click_products_list_popularity");
                break;
            // Sales tab: page 1 reloads from its first page only when salesLoaded is false.
            case R.id.xlrl: // 销量
                hideGradePanel();
                resetTabColors();
                tabSales.setTextColor(context.getResources().getColor(
                        R.color.ui_tab_main_selected));
                pager.setCurrentItem(1);
                if (!salesLoaded) {
                    CakeListFragment.cakeItems.clear();
                    CakeListFragment.page = 1;
                    pages.get(1).loadData();
                }
                selectedGrade = "";
                needRefresh = true;

                // *** 友盟统计
                MobclickAgent.a(getActivity(), "click_products_list_sales");
                break;
            // Price tab: always reloads from page 1. Tap 1 keeps the order; tap 2 sets descending,
            // tap 3 ascending, and so on.
            case R.id.jgrl: // 价格
                hideGradePanel();
                resetTabColors();
                tabPrice.setTextColor(context.getResources().getColor(
                        R.color.ui_tab_main_selected));
                pager.setCurrentItem(2);
                if (priceClickCount > 0) {
                    if (!priceAscending) {
                        PriceListFragment.descending = true;
                    } else {
                        PriceListFragment.descending = false;
                    }
                    priceAscending = !priceAscending;
                }
                PriceListFragment.productList.clear();
                PriceListFragment.page = 1;
                pages.get(2).loadData();
                priceClickCount++;
                selectedGrade = "";
                needRefresh = true;

                // *** 友盟统计
                MobclickAgent.a(getActivity(), "click_products_list_price");

                break;
            // Toggles the grade dropdown, redrawing the rows only when another tab has cleared the
            // selected grade since the last opening.
            case R.id.pfrl: // 品质
                if (gradePanelOpen) {
                    gradeListContainer.setVisibility(View.GONE);
                } else {
                    if (needRefresh) {
                        gradeAdapter.notifyDataSetChanged();
                        needRefresh = false;
                    }
                    gradeListContainer.setVisibility(View.VISIBLE);
                }
                gradePanelOpen = !gradePanelOpen;
                break;
            case R.id.grade_bg: // 品质背景
                hideGradePanel();
                break;
            // Ignored while a sub-panel is open. Clears the brand and filter state before the city
            // screen opens; onActivityResult treats resultCode 200 as a chosen city.
            case R.id.fh_page_left_button:// 城市选择
                if (!tagPanelShown) {
                    brandId = null;
                    filterIds = null;
                    brandName = null;
                    ChooseCityActivity.showCitys(activity, 100, 200,
                            "选择城市", brandId);
                }
                break;
            // Clears the pending category and selections only; nothing is applied until confirm.
            case R.id.reset:// 重置
                if (filtersReady && !tagPanelShown) {
                    resetFilters();
                }
                break;
            // Closes the tag popup. menuReturned then makes the brand panel's back and
            // all-products buttons do nothing until the brand panel is opened again.
            case R.id.return_menu:// 返回主菜单
                hideTagPanel();
                menuReturned = true;
                break;
            case R.id.return_brand:// 品牌
                if (!menuReturned) {
                    hideBrandPanel();
                }
                break;
            // Clears the pending brand id and shows "全部" on the tapped row; collectSelectedIds
            // then records the brand as all.
            case R.id.allcommodity:// 所有商品
                selectedTagLabel.setText("全部");
                selectedTags.get(1).select_id = "";
                if (!menuReturned) {
                    hideBrandPanel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 重设标签页标题文本颜色
     */
    public void resetTabColors() {
        tabPopularity.setTextColor(context.getResources().getColor(R.color.ui_tab_main_default));
        tabSales.setTextColor(context.getResources().getColor(R.color.ui_tab_main_default));
        tabPrice.setTextColor(context.getResources().getColor(R.color.ui_tab_main_default));
        tabGrade.setTextColor(context.getResources().getColor(R.color.ui_tab_main_default));
    }

    /**
     * 显示标签对应的弹窗(分类/口味/馅料....)
     */
    public void showTagPopup(List<FiltrateCake.Tags> list, CharSequence text) {
        tagPanelVisible = true;
        tagPanelShown = true;
        SearchActivity.headlineText.setText(text);
        TagsAdapter adapter = new TagsAdapter(context, list);
        SearchActivity.selectList.setAdapter(adapter);
        SearchActivity.selectLayout.setVisibility(android.view.View.VISIBLE);
        TranslateAnimation translate = new TranslateAnimation(screenWidth, 0, 0, 0);
        translate.setRepeatCount(0);
        translate.setDuration(50);
        translate.setRepeatMode(Animation.REVERSE);
        SearchActivity.selectLayout.startAnimation(translate);
        translate.setFillAfter(true);
        brandPanelVisible = false;
    }

    /**
     * Requests the tag groups, categories and brands for the filter panel. Success goes to
     * handleFilterResult; a failure leaves filtersReady false and shows a toast only for JSON,
     * network and API errors.
     */
    private void loadFilterParams() {
        final Bundle params = AppPrefs.getInstance(context).buildRequestParams();
        ApiInvokeListener listener = new ApiInvokeListener() {
            @Override
            public void onException(String serialNo, Exception e) {
                filtersReady = false;
                if (e instanceof JSONException) {
                    Toast.makeText(activity, R.string.ui_e_msg_json, Toast.LENGTH_SHORT).show();
                } else if (e instanceof ApiNetException) {
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String serialNo, String taskName, int progress) {
            }

            @Override
            public void onComplete(String serialNo, JSONObject result) {
                handleFilterResult(result.toString());
            }

            @Override
            public void onApiError(String serialNo, ApiError2 apiErr) {
                filtersReady = false;
                Toast.makeText(activity, apiErr.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
        ApiClient2.getInstance(context).invoke("product.filter_params", params, listener);
    }

    /**
     * Rebuilds every row list from the response. initTagLists adds the brand row first, the groups
     * are appended, then the category row is inserted at 0. With three groups the lists read
     * category, brand, g1, g2, g3, which is the index layout the rest of the class relies on.
     */
    protected void handleFilterResult(String result) {
        // 清除所有list
        initTagLists();
        // 解析数据
        Gson gson = new Gson();
        // Reads the brands, groups and cats arrays of the response into FiltrateCake.
        FiltrateCake newsCenter = gson.fromJson(result, FiltrateCake.class);
        // 构建品牌列表

        for (FiltrateCake.Brands item : newsCenter.brands) {

            brandList.add(item);
        }

        // Each group gets two row objects: tagsData is displayed (in allTags, and in visibleTags
        // when its category matches) and tagsDatb holds the pending choice. Pending taps therefore
        // don't change the displayed text until collectSelectedIds copies it over.
        for (FiltrateCake.Groups item : newsCenter.groups) {
            TagsData tagsData = new TagsData();
            TagsData tagsDatb = new TagsData();
            List<FiltrateCake.Tags> tags_id = new ArrayList<FiltrateCake.Tags>();

            for (FiltrateCake.Tags item1 : item.tags) {
                tags_id.add(item1);
            }

            // The group named by groundId starts with option classifyId chosen and is recorded in
            // selectedRecords, so reopening the panel keeps it.
            if (groundId != "") {
                if (groundId.equals(item.id)) {
                    TagsData recordData = new TagsData();
                    tagsData.select_name = classifyName;
                    tagsDatb.select_name = classifyName;
                    tagsDatb.select_id = classifyId;
                    recordData.select_id = classifyId;
                    recordData.select_name = classifyName;
                    recordData.id = groundId;
                    selectedRecords.add(recordData);
                } else {
                    tagsData.select_name = "全部";
                    tagsDatb.select_name = "全部";
                    tagsDatb.select_id = "";
                }
            } else {
                tagsData.select_name = "全部";
                tagsDatb.select_name = "全部";
            }
            tagsData.name = item.name;
            tagsDatb.name = item.name;
            tagsData.id = item.id;
            tagsDatb.id = item.id;
            tagsData.cat_id = item.cat_id;
            tagsDatb.cat_id = item.cat_id;
            allTags.add(tagsData);
            // Substring test on the group's cat_id string; only matching groups are shown for the
            // applied category.
            if (item.cat_id.contains(catId)) {
                visibleTags.add(tagsData);
            }

            selectedTags.add(tagsDatb);
            // Keeps the group's options for the popup, keyed by group id.
            tagsMap.put(item.id, tags_id);

        }

        // 构建分类列表
        TagsData tagsData = new TagsData();
        TagsData tagsDatb = new TagsData();
        tagsData.name = "分类";
        tagsDatb.name = "分类";
        tagsData.id = "1000";
        tagsDatb.id = "1000";
        tagsData.select_name = " 全部";
        tagsDatb.select_name = " 全部";
        List<FiltrateCake.Tags> tags_id = new ArrayList<FiltrateCake.Tags>();
        for (FiltrateCake.Tags item : newsCenter.cats) {
            // The option whose id equals the applied catId supplies the category name, both shown
            // and remembered as default.
            if (catId.equals(item.id)) {
                defaultCatName = item.name;
                selectedCatName = item.name;
                tagsData.select_name = item.name;
                tagsDatb.select_name = item.name;
            }
            tags_id.add(item);
        }

        tagsMap.put("1000", tags_id);

        // 更新全部列表、可见列表、选中列表
        allTags.add(0, tagsData);
        visibleTags.add(0, tagsData);
        selectedTags.add(0, tagsDatb);

        // Sets the preselected option id on the pending row whose id equals groundId; the scan
        // starts at 2, which skips the category and brand rows.
        if (groundId != null) {
            for (int i = 2; i < selectedTags.size(); i++) {
                if (groundId.equals(selectedTags.get(i).id)) {
                    selectedTags.get(i).select_id = classifyId;
                }
            }
        }
        tagsAdapter.notifyDataSetChanged();
        // With catId "0" every brand is listed; otherwise only brands whose cat_id equals catId
        // exactly.
        allBrands = toSortModels(brandList);
        if ("0".equals(catId)) {
            sortedBrands.addAll(allBrands);
        } else {
            for (int i = 0; i < allBrands.size(); i++) {
                if (catId.equals(allBrands.get(i).getCatId())) {
                    sortedBrands.add(allBrands.get(i));
                }
            }
        }

        Collections.sort(sortedBrands, brandComparator);
        brandAdapter = new SortAdapter(context, sortedBrands);
        SearchActivity.brandList.setAdapter(brandAdapter);
        // Set last, after the rows and the brand list are complete, so confirm and reset can't run
        // on half-built lists.
        filtersReady = true;
    }

    /**
     * 为sortModel填充数据
     */
    private List<BrandSortModel> toSortModels(List<FiltrateCake.Brands> list_sort) {
        List<BrandSortModel> mSortList = new ArrayList<BrandSortModel>();
        for (int i = 0; i < list_sort.size(); i++) {
            BrandSortModel sortModel = new BrandSortModel();
            sortModel.setName(list_sort.get(i).name);
            sortModel.setHot(list_sort.get(i).hot);
            sortModel.setId(list_sort.get(i).id);
            sortModel.setFirstLetter(list_sort.get(i).first_letter);
            sortModel.setSortNum(list_sort.get(i).sort_num);
            sortModel.setCatId(list_sort.get(i).cat_id);
            // 非大写字母的首字母归入 #
            String sortString = list_sort.get(i).first_letter;
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString);
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * Two independent checks: resultCode 200 means a new city, and requestCode 500 with data means
     * a search result. Both refresh the page that is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int currentItem = pager.getCurrentItem();
        if (resultCode == 200) {// 城市选择
            // A new city resets the applied and pending category to all, reloads the lists, and
            // then requests new filter data for that city.
            catId = "0";
            currentCatId = "0";
            defaultCatName = "全部";
            selectedCatName = "全部";
            CityBean city = data.getParcelableExtra("city");
            if (city != null) {
                AppPrefs.getInstance(context).saveCity(city.id, city.name);
            }
            String[] citys = RequestUtils.getLoginInfo(context).getCityInfo();
            resetFilters();
            refreshPage(currentItem);
            SearchActivity.cityText.setText(citys[1]);
            loadFilterParams();
        }
        // Applies the returned keyword at once, without touching the filter selections.
        if (requestCode == 500 && data != null) {
            searchResultKeyword = data.getStringExtra("search_keyword");
            searchKeyword = searchResultKeyword;
            if ("".equals(searchResultKeyword)) {
                searchProductView.setText("请输入蛋糕种类/名称/品牌");
            } else {
                searchProductView.setText(searchResultKeyword);
            }
            refreshPage(currentItem);
        }
    }

    /**
     * 从标签列表中提取出所有已选中的标签ID
     */
    public String collectSelectedIds() {
        // 收集选中的标签
        selectedIdsBuffer.setLength(0);
        // Records are rebuilt from scratch so only the choices confirmed now survive.
        selectedRecords.clear();
        catId = currentCatId;
        defaultCatName = selectedCatName;
        // 跳过分类、品牌
        for (int i = 2; i < selectedTags.size(); i++) {
            if (selectedTags.get(i).select_id != "") {
                if (!selectedTags.get(i).select_id.equals("")) {
                    selectedIdsBuffer.append(selectedTags.get(i).select_id);
                    selectedIdsBuffer.append(",");
                }

                /*******标签记录*******/
                // 记录标签选择情况以便重新进入面板后可以保持状态
                for (int j = 2; j < visibleTags.size(); j++) {
                    if (visibleTags.get(j).id.equals(selectedTags.get(i).id)) {
                        TagsData recordData = new TagsData();
                        recordData.select_id = selectedTags.get(i).select_id;
                        recordData.id = selectedTags.get(i).id;
                        recordData.select_name = selectedTags.get(i).select_name;
                        selectedRecords.add(recordData);
                        visibleTags.get(j).select_name = selectedTags.get(i).select_name;
                    }
                }
            }
        }

        // 品牌标签单独处理
        if (selectedTags.get(1).select_id != "") {
            selectedBrandId = selectedTags.get(1).select_id;
            TagsData recordData = new TagsData();
            recordData.select_id = selectedTags.get(1).select_id;
            recordData.id = selectedTags.get(1).id;
            recordData.select_name = selectedTags.get(1).select_name;
            selectedRecords.add(0, recordData);
            visibleTags.get(1).select_name = selectedTags.get(1).select_name;
        } else {
            selectedBrandId = null;
            TagsData recordData = new TagsData();
            recordData.select_id = "";
            recordData.select_name = "全部";
            selectedRecords.add(0, recordData);
            visibleTags.get(1).select_name = "全部";
        }

        // Rebuilt on every confirm: row name to chosen option name for each row not at "全部", plus
        // the category under "分类".
        filterParams.clear();

        // 构建筛选参数用于友盟统计
        if (!defaultCatName.equals("全部")) {
            filterParams.put("分类", defaultCatName);
        }
        for (int i = 1; i < selectedTags.size(); i++) {
            if (!selectedTags.get(i).select_name.equals("全部")) {
                filterParams.put(selectedTags.get(i).name, selectedTags.get(i).select_name);
            }
        }
        // *** 友盟统计
        if (filterParams.size() > 0) {
            MobclickAgent.a(getActivity(), "click_search_filter", filterParams);
        }

        String s1 = null;
        // Removes the trailing comma; an empty buffer returns null, so filterIds then means no
        // group filter.
        if (selectedIdsBuffer.length() != 0) {
            selectedIdsBuffer.deleteCharAt(selectedIdsBuffer.length() - 1);
            s1 = selectedIdsBuffer.toString();
        }
        return s1;
    }

    /**
     * 所有筛选项重设为默认
     */
    public void resetFilters() {
        if (brandName != null || classifyName != null) {
            brandName = null;
        }

        selectedCatName = "全部";
        resetCategory();
        tagsAdapter.notifyDataSetChanged();
    }

    /**
     * 筛选项修改后刷新相应页面
     *
     * @param currentItem
     */
    public void refreshPage(int currentItem) {
        popularityLoaded = false;
        salesLoaded = false;
        priceLoaded = false;
        gradeLoaded = false;
        RecommendListFragment.endReached = false;
        RecommendListFragment.products.clear();
        RecommendListFragment.startPage = 1;
        CakeListFragment.noMoreData = false;
        CakeListFragment.cakeItems.clear();
        CakeListFragment.page = 1;
        PriceListFragment.allLoaded = false;
        PriceListFragment.productList.clear();
        PriceListFragment.page = 1;
        SweetCakeFragment.products.clear();
        SweetCakeFragment.page = 1;

        pages.get(currentItem).loadData();
        pager.setCurrentItem(currentItem);

    }

    /**
     * 隐藏标签列表
     */
    public void hideTagPanel() {
        TranslateAnimation translate = new TranslateAnimation(0, screenWidth, 0, 0);
        translate.setRepeatCount(0);
        translate.setDuration(500);
        translate.setRepeatMode(Animation.REVERSE);
        SearchActivity.selectLayout.startAnimation(translate);
        SearchActivity.selectLayout.setVisibility(android.view.View.GONE);
        menuReturned = false;
        tagPanelVisible = false;
        tagPanelShown = false;
    }

    /**
     * Slides the brand panel out and clears tagPanelShown, which the brand panel shares with the
     * tag popup.
     */
    public void hideBrandPanel() {
        TranslateAnimation translate = new TranslateAnimation(0, screenWidth, 0, 0);
        translate.setRepeatCount(0);
        translate.setDuration(500);
        translate.setRepeatMode(Animation.REVERSE);
        SearchActivity.brandMenuLayout.startAnimation(translate);
        SearchActivity.brandMenuLayout.setVisibility(android.view.View.GONE);
        brandPanelVisible = false;
        tagPanelShown = false;
    }

    /**
     * Empties all row lists and adds the brand row as their first entry, preselected from
     * brandName and brandIdArg when brandName is set. It is called at the start of
     * handleFilterResult.
     */
    public void initTagLists() {
        sortedBrands.clear();
        brandList.clear();
        allTags.clear();
        visibleTags.clear();
        selectedTags.clear();
        selectedRecords.clear();
        TagsData tagsData = new TagsData();
        TagsData tagsDatb = new TagsData();
        TagsData recordData = new TagsData();
        recordData.select_id = "";
        if (brandName != null) {
            tagsData.name = "品牌";
            tagsData.select_name = brandName;
            tagsDatb.name = "品牌";
            tagsDatb.select_name = brandName;
            tagsDatb.select_id = brandIdArg;
            recordData.select_name = brandName;
            recordData.select_id = brandIdArg;
        } else {

            tagsData.name = "品牌";
            tagsData.select_name = "全部";
            tagsDatb.name = "品牌";
            tagsDatb.select_name = "全部";
            tagsDatb.select_id = "";
            recordData.select_name = "全部";
            recordData.select_id = "";
        }
        visibleTags.add(tagsData);
        allTags.add(tagsData);
        selectedTags.add(tagsDatb);
        selectedRecords.add(recordData);
    }

    @Override
    public void onResume() {
        super.onResume();
        RecommendListFragment.footerAdded = false;
        CakeListFragment.footerAdded = false;
        PriceListFragment.footerAdded = false;
        SweetCakeFragment.footerAdded = false;

    }

    @Override
    public void onPause() {
        cachedSelectionA = null;
        cachedSelectionB = null;
        gradePanelOpen = false;
        super.onPause();
    }

    /*
    * 重置品类
    * */
    public void resetCategory() {
        currentCatId = "0";
        visibleTags.clear();

        resetCategoryTags();
        for (int i = 2; i < allTags.size(); i++) {
            if (allTags.get(i).cat_id.contains("0")) {
                visibleTags.add(allTags.get(i));
            }
        }
        TagsData tagsfl = new TagsData();
        tagsfl.name = "分类";
        tagsfl.id = "1000";
        tagsfl.select_name = "全部";
        visibleTags.add(0, tagsfl);
        TagsData tagspp = new TagsData();
        tagspp.name = "品牌";
        tagspp.select_name = "全部";
        visibleTags.add(1, tagspp);
        resetSelectedTags();
        tagsAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the grade dropdown and keeps gradePanelOpen in step, so the next grade tap opens it
     * again.
     */
    private void hideGradePanel() {
        gradeListContainer.setVisibility(View.GONE);
        gradePanelOpen = false;
    }

    /**
     * The null checks cover a fragment destroyed before initViews or before the filter response
     * created these lists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (allBrands != null) {
            allBrands.clear();
        }
        if (brandList != null) {
            brandList.clear();
        }
        if (sortedBrands != null) {
            sortedBrands.clear();
        }
        if (allTags != null) {
            allTags.clear();
        }
        if (visibleTags != null) {
            visibleTags.clear();
        }
        if (selectedTags != null) {
            selectedTags.clear();
        }
        if (tagPopupItems != null) {
            tagPopupItems.clear();
        }
        if (filterParams != null) {
            filterParams.clear();
        }
        if (tagsMap != null) {
            tagsMap.clear();
        }
        pages.clear();

        cachedSelectionB = null;
        cachedSelectionA = null;
    }

    /**
     * 根据当前品类将品牌列表筛选一下
     */
    public void filterBrandsByCat() {
        if (!"0".equals(currentCatId)) {
            sortedBrands.clear();
            for (int i = 0; i < allBrands.size(); i++) {
                if (currentCatId.equals(allBrands.get(i).getCatId())
                        || "0".equals(allBrands.get(i).getCatId())) {
                    sortedBrands.add(allBrands.get(i));
                }
            }
            sortAndShowBrands();
        } else { // 全部品类
            sortedBrands.clear();
            sortedBrands.addAll(allBrands);
            sortAndShowBrands();
        }
    }

    /**
     * 重新对品牌列表进行排序并显示
     */
    public void sortAndShowBrands() {
        Collections.sort(sortedBrands, brandComparator);
        brandAdapter = new SortAdapter(context, sortedBrands);
        SearchActivity.brandList.setAdapter(brandAdapter);
    }

    /**
     * 将已选择标签对应的选项名清除
     */
    public void resetSelectedTags() {
        for (int i = 0; i < selectedTags.size(); i++) {
            selectedTags.get(i).select_name = "全部";
            selectedTags.get(i).select_id = "";

        }
    }

    /**
     * 将所有标签组对应的选项名清除
     */
    public void resetCategoryTags() {
        for (int i = 2; i < allTags.size(); i++) {
            allTags.get(i).select_name = "全部";
            allTags.get(i).select_id = "";

        }
    }

    /**
     * One panel row. name is the row label, select_name the chosen option shown, id the group id
     * ("1000" for category), select_id the chosen option id ("" when none), cat_id the categories
     * the group applies to.
     */
    public class TagsData {
        public String name;
        public String select_name;
        public String id;
        public String select_id = "";
        public String cat_id;
    }

    /**
     * 品质列表项单击事件
     */
    private class GradeItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object obj = gradeAdapter.getItem(position);
            if (obj instanceof String) {
                String data = (String) obj;
                selectedGrade = data;
                gradeAdapter.notifyDataSetChanged();
                HashMap<String, String> map = new HashMap<String, String>();
                // 根据选中的排序方式刷新品质页
                switch (data) {
                    case "综合评分最高":
                        SweetCakeFragment.products.clear();
                        SweetCakeFragment.page = 1;
                        gradeSortType = "score";
                        pages.get(3).loadData();
                        map.put("type", "grade");
                        break;

                    case "口味最佳":
                        SweetCakeFragment.products.clear();
                        SweetCakeFragment.page = 1;
                        gradeSortType = "taste_score";
                        pages.get(3).loadData();
                        map.put("type", "taste");
                        break;

                    case "图文相符程度最高":
                        SweetCakeFragment.products.clear();
                        SweetCakeFragment.page = 1;
                        gradeSortType = "detailed_score";
                        pages.get(3).loadData();
                        map.put("type", "info");
                        break;

                    default:
                        break;
                }

                // *** 友盟统计
                MobclickAgent.a(getActivity(), "click_products_list_grade", map);
            }
            resetTabColors();
            tabGrade.setTextColor(context.getResources().getColor(R.color.ui_tab_main_selected));
            pager.setCurrentItem(3);
            hideGradePanel();
        }
    }

    /**
     * 标签组列表项单击事件
     */
    private class BrandItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView content = (TextView) view.findViewById(R.id.item_tv1);
            selectedTagLabel = (TextView) view.findViewById(R.id.item_tv2);
            TextView group_id = (TextView) view.findViewById(R.id.group_id);
            final CharSequence text = content.getText();
            String groupid = group_id.getText().toString();
            if ("品牌".equals(text)) {
                // selectedCatId is null until a brand is tapped, so the first opening always
                // refilters the brands for the pending category.
                if (!catId.equals(selectedCatId)) {
                    filterBrandsByCat();
                }
                brandPanelVisible = true;
                tagPanelShown = true;
                SearchActivity.brandMenuLayout.setVisibility(android.view.View.VISIBLE);
                TranslateAnimation translate = new TranslateAnimation(
                        screenWidth, 0, 0, 0);
                translate.setRepeatCount(0);
                translate.setDuration(50);
                translate.setRepeatMode(Animation.REVERSE);
                SearchActivity.brandMenuLayout.startAnimation(translate);
                translate.setFillAfter(true);
                menuReturned = false;
            } else {
                tagPopupItems.clear();
                // 归集数据
                if (!"1000".equals(groupid)) {
                    List<FiltrateCake.Tags> list = tagsMap.get(groupid);
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).cat_id.contains(currentCatId)) {
                            tagPopupItems.add(list.get(i));
                        }
                    }
                } else {
                    List<FiltrateCake.Tags> list = tagsMap.get(groupid);
                    tagPopupItems.addAll(list);
                }

                // 显示选项列表
                showTagPopup(tagPopupItems, text);
            }
        }
    }

    /**
     * 标签选项单击事件
     */
    private class TagItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FiltrateCake.Tags tags = tagPopupItems.get(position);

            if (tags.name.length() > 4) {
                selectedTagLabel.setText(tags.name.subSequence(0, 4) + "...");
            } else {
                selectedTagLabel.setText(tags.name);
            }
            if (TextUtils.isEmpty(tags.group_id)) { //分类选择
                // Tapping the category already pending only updates the label; a new category
                // rebuilds the visible rows and drops every pending choice.
                if (!currentCatId.equals(tags.id)) {
                    visibleTags.clear();
                    resetCategoryTags();
                    selectedCatId = "";
                    // An option with an empty id stands for all categories and maps to "0".
                    if (TextUtils.isEmpty(tags.id)) {
                        currentCatId = "0";
                    } else {
                        currentCatId = tags.id;
                    }
                    selectedCatName = tags.name;

                    for (int i = 2; i < allTags.size(); i++) {
                        if (allTags.get(i).cat_id.contains(currentCatId)) {
                            visibleTags.add(allTags.get(i));
                        }
                    }

                    TagsData tagsfl = new TagsData();
                    tagsfl.name = "分类";
                    tagsfl.id = "1000";
                    tagsfl.select_name = tags.name;
                    visibleTags.add(0, tagsfl);
                    TagsData tagspp = new TagsData();
                    tagspp.name = "品牌";
                    tagspp.select_name = "全部";
                    visibleTags.add(1, tagspp);
                    tagsAdapter.notifyDataSetChanged();
                    resetSelectedTags();
                }
            } else {
                for (int i = 2; i < selectedTags.size(); i++) {
                    if (tags.group_id.equals(selectedTags.get(i).id)) {
                        selectedTags.get(i).select_id = tags.id;
                        selectedTags.get(i).select_name = tags.name;
                    }
                }
            }
            hideTagPanel();

        }
    }

    /**
     * Dropdown rows for the grade labels: the one equal to selectedGrade is drawn red, the rest
     * black. Views are reused through GradeViewHolder.
     */
    public class GradeAdapter extends BaseListAdapter<String, ListView> {
        AsyncImageLoader utils;
        private List<String> items;

        public GradeAdapter(List<String> list, Context context) {
            super(context, list);
            utils = AsyncImageLoader.getInstance(context);
            this.items = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GradeViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_grade, null);
                holder = new GradeViewHolder();
                holder.gradeText = (TextView) convertView.findViewById(R.id.grade_tv);
                convertView.setTag(holder);
            } else {
                holder = (GradeViewHolder) convertView.getTag();
            }

            if (selectedGrade.equals(items.get(position))) {
                holder.gradeText.setText(items.get(position));
                holder.gradeText.setTextColor(Color.rgb(243, 82, 85));
            } else {
                holder.gradeText.setText(items.get(position));
                holder.gradeText.setTextColor(Color.rgb(0, 0, 0));
            }
            return convertView;
        }
    }

    public class GradeViewHolder {
        public TextView gradeText;
    }

    public static String cachedSelectionA;
    public static String cachedSelectionB;
    /**
     * Width in pixels from which the tab quarters, the cursor offset and the panel slide distances
     * are computed; at 0 none of them move.
     */
    public static int screenWidth = 0;
    public static ImageView ascendingIcon;
    public static ImageView descendingIcon;
    /**品质下拉列表  Adapter**/
    private GradeAdapter gradeAdapter;
    /** 标签中已选中的选项对应的 TextView **/
    private TextView selectedTagLabel;
    /**下拉框ListView**/
    public ListView gradeListView;
    /**当前是否显示下拉框**/
    public static boolean gradePanelOpen;
    /**当前显示品类编号                **/
    private String currentCatId = "0";

    /** 当前选择的品类名称 **/
    private String selectedCatName = "全部";

    /** 上次选择品类name **/
    private String defaultCatName = "全部";

    /** 所有标签组 **/
    private List<TagsData> allTags;
    /** 当前品类下显示的标签组(品牌/蛋糕分类/口味...)**/
    private List<TagsData> visibleTags;
    /** 标签中的选项   临时储存已经选中的(品牌/蛋糕分类/口味...)**/
    private List<TagsData> selectedTags;
    /** 按selectedTags记录以选择的标签**/
    private List<TagsData> selectedRecords;
    /**品类列表     ***/
    private BrandTagAdapter tagsAdapter;
    /** 拼接已选标签ID **/
    private StringBuffer selectedIdsBuffer = new StringBuffer();
    /**选中的品牌id**/
    public String selectedBrandId;
    /** 品质下拉列表是否需要刷新 **/
    private boolean needRefresh;
    /**
     * Label of the chosen grade sort, "" when none; GradeAdapter compares each row with it.
     */
    private String selectedGrade = "";
    /**
     * Category id of the brand tapped last, read from that row's hidden TextView.
     */
    private String selectedCatId;

    private HashMap<String, String> filterParams;
    /**
     * Set while the option popup is showing; hideTagPanel clears it.
     */
    public static boolean tagPanelVisible;
    /** 是否已从标签面板返回主菜单 **/
    public static boolean menuReturned;
    /** 是否显示品牌列表 **/
    public static boolean brandPanelVisible;
    /** 品质下拉框容器 **/
    public static RelativeLayout gradeListContainer;

}
