/*
 * Shows one brand, given by the id and name passed to newInstance, inside a PageLayout that
 * switches among loading, error and content states. onActivityCreated finishes the activity when
 * the id is empty; otherwise it sets the back button and title and calls loadBrand. The NetRequest
 * reply reaches handler, which calls showBrand on success or shows an error with a retry.
 * showBrand fills the description, builds a tab per cake type over a ViewPager, and asks the
 * activity's ImageController for the header image, which comes back through onMessage and is set
 * on the UI thread.
 */
package com.syvenex.fragment;

import android.graphics.Bitmap;
import android.mysupport.v4.app.MyFragmentActivity;
import android.support.v4.view.ViewPager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privino.cake.R;
import com.syvenex.common.PageLayout;
import com.syvenex.product.CategoryPagerAdapter;
import com.ralririo.brand.BrandInfoData;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.net.DataCache.ImageController;
import com.fenvatix.net.http.Response;
import com.fenvatix.net.callback_interface.MessageCallback;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.net.request.NetRequest;
import com.fenvatix.ui.MyView.PagerSlidingTabStrip;

/**
 * Brand page with a header image, a short description and one tab per cake type. Brand data
 * arrives on handler, and the header image arrives through onMessage.
 */
public class BrandInfoFragment extends MyFragment implements MessageCallback {
    public final String tag = "com.syvenex.brand.brandInfoFragment";
    private MyFragmentActivity activity;
    private NetRequest dataLoader;
    private ViewPager pager;
    private CategoryPagerAdapter pagerAdapter;
    private int selectedPage;
    private PagerSlidingTabStrip tabStrip;
    private String brandId, brandName;
    private View rootView;
    private PageLayout pageHelper;
    /**
     * Receives NetRequest replies; msg.obj is cast to NetResponse before arg2 is checked, and
     * other arg2 values are ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            BaseNetRequest.NetResponse response = (BaseNetRequest.NetResponse) msg.obj;
            // 998 carries the brand data, 999 carries an error message
            switch (msg.arg2) {
            case 998:
                showBrand((BrandInfoData) response.data);
                break;
            case 999:
                // The error view's retry runs loadBrand again, which puts the page back into its
                // loading state; the text shown is the reply's data string.
                pageHelper.showError(new PageLayout.RetryListener() {
                    @Override
                    public void onRetry() {
                        loadBrand();
                    }
                }, (String) response.data);
                break;
            default:
                break;
            }

        }
    };

    public static BrandInfoFragment newInstance(String id, String name) {
        BrandInfoFragment fragment = new BrandInfoFragment();
        Bundle bun = new Bundle();
        bun.putString("id", id);
        bun.putString("name", name);
        fragment.setArguments(bun);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MyFragmentActivity, or the cast fails. The same activity is used for
        // requests, images and finishing.
        activity = (MyFragmentActivity) getActivity();
        dataLoader = new NetRequest(activity);
        Bundle bun = getArguments();
        if (bun != null) {
            brandId = bun.getString("id");
            brandName = bun.getString("name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page layout owns the root view. The brand layout is inflated against its content
        // container without attaching and then set as its content, so this returns the helper's
        // root and not rootView.
        pageHelper = PageLayout.create(activity, inflater, container);
        rootView = inflater.inflate(R.layout.brand_info_page,pageHelper.getContentContainer() , false);
        pageHelper.setContentView(rootView);
        pager = (ViewPager) rootView.findViewById(R.id.page_pager);
        return pageHelper.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A brand id is required: without one the activity finishes and no request is made.
        if (TextUtils.isEmpty(brandId)) {
            activity.finish();
        } else {
            activity.startObserVerFling();
            pageHelper.showBackButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
            pageHelper.setTitle(brandName);
            loadBrand();
        }
    }


    private void loadBrand() {
        pageHelper.showLoading();
        dataLoader.getBrandInfo(handler, null, brandId);
    }


    private void showBrand(BrandInfoData info) {
        pageHelper.showContent();
        // Views other than the pager are looked up here, after the content is shown, so each
        // successful reply binds them again.
        ImageView brand_head_img = (ImageView) rootView.findViewById(R.id.brand_head_img);
        loadImage(info.image_path, brand_head_img);
        TextView text = (TextView) rootView.findViewById(R.id.brand_des);
        if (TextUtils.isEmpty(info.short_description)) {
            text.setVisibility(View.GONE);
        } else {
            text.setText(info.short_description);
        }
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.jingxuan_tabs);
        String[] list = info.cake_types;
        // With no cake types both tabs and pager are hidden; otherwise the adapter gets the type
        // list and brand id, and the strip is tied to the pager.
        if (list == null) {
            tabStrip.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
        } else {
            pagerAdapter = new CategoryPagerAdapter(activity, list,brandId);
            pager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(pager);
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Only records the index of the selected tab.
                    selectedPage = position;
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }
    

    @Override
    public void onReleaseSource() {

    }

    /**
     * A null or empty url skips loading. The url is trimmed, and the target view travels in the
     * PadMessage so onMessage knows where the bitmap goes.
     */
    private void loadImage(String url, ImageView view) {
        if (!TextUtils.isEmpty(url)) {
            String s = url.trim();
            PadMessage mesange = new PadMessage();
            mesange.target = view;
            activity.getImageController().requestImage(this, mesange, s);
        }
    }

    @Override
    public void onMessage(PadMessage message) {
        // Splits the callback into the original request message, whose target is the ImageView set
        // in loadImage, and the response. Only responses of type 3 are treated as a Bitmap, and
        // nothing happens if the activity is already destroyed.
        PadMessage mymessage = ImageController.getRequestMessage(message);
        Response responseHeadData = ImageController.getResponse(message);
        if (responseHeadData.type == 3 && !activity.isDestroy()) {
            final Bitmap bm = (Bitmap) responseHeadData.data;
            final ImageView view = (ImageView) mymessage.target;
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Checked again on the UI thread because the activity may be destroyed, or the
                    // bitmap recycled, between posting and running.
                    if (bm != null && !bm.isRecycled() && !activity.isDestroy()) {
                        view.setImageBitmap(bm);
                    }
                }
            });
        }
    }
}
