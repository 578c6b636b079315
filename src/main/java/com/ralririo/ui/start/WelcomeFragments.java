/*
 * Runs a first-launch guide: onCreate builds one full-screen ImageView for each drawable in
 * splashImages, and onCreateView hands that list to ImagePagerAdapter so the ViewPager shows one
 * picture per page. onPageSelected shows the enter button only on the last page, and clicking it
 * records in AppPrefs that the guide was shown and finishes the host activity. onCreate must run
 * before onCreateView, because the adapter reads the list built there.
 */
package com.ralririo.ui.start;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.ralririo.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:新手引导页面fragment
 */
public class WelcomeFragments extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private View rootView;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private Button enterButton;

    /**
     * Built once per fragment instance in onCreate and reused each time the view is created;
     * ImagePagerAdapter pages over this same list, so its size is the page count.
     */
    private List<ImageView> imageViews;

    private int[] splashImages = {R.drawable.splarsh1,
            R.drawable.splarsh2, R.drawable.splarsh3};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageViews = new ArrayList<ImageView>();
        for (int i = 0, n = splashImages.length; i < n; i++) {
            ImageView iv = new ImageView(mActivity);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // CENTER_CROP scales each picture to cover the whole page, cropping whatever overflows
            // instead of leaving bars.
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setLayoutParams(lp);
            iv.setImageResource(splashImages[i]);
            imageViews.add(iv);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        rootView = inflater.inflate(R.layout.fragment_welcome, null);

        viewPager = (ViewPager) rootView.findViewById(R.id.vp_welcome_main);
        enterButton = (Button) rootView.findViewById(R.id.btn_welcome_enter);

        // setImages is called before setAdapter because getCount reads this list, and without it
        // the pager would get zero pages.
        pagerAdapter = new ImagePagerAdapter();
        ((ImagePagerAdapter) pagerAdapter).setImages(imageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);

        enterButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        int rid = v.getId();
        switch (rid) {
            case R.id.btn_welcome_enter:
                mActivity.showToast("点击了！");
                AppPrefs.getInstance(mActivity).setSplashShown(true);
                mActivity.finish();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The button appears only on the last page: with three images, position 2 gives 2 + 1 == 3
        // and shows it, while positions 0 and 1 hide it with GONE.
        int counts = pagerAdapter.getCount();
        if ((position + 1) == counts) {
            enterButton.setVisibility(View.VISIBLE);
        } else {
            enterButton.setVisibility(View.GONE);
        }

    }

    private class ImagePagerAdapter extends PagerAdapter {
        private List<ImageView> images;

        @Override
        public int getCount() {
            // A null list and an empty list both give zero pages, so a pager queried before
            // setImages sees no pages instead of failing on null.
            return (images != null && images.size() > 0) ? images.size() : 0;
        }

        public void setImages(List<ImageView> data) {
            this.images = data;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public Object instantiateItem(View container, int position) {
            ImageView iv = images.get(position);
            // The same ImageView objects are kept across view recreations and one may still be
            // attached to an earlier container; a View can have only one parent, so it is detached
            // first or addView would throw IllegalStateException.
            if (iv.getParent() != null) ((ViewGroup) iv.getParent()).removeView(iv);
            ((ViewGroup) container).addView(iv);
            // The view itself is the page key, which isViewFromObject matches by identity and
            // destroyItem casts back to a View to remove.
            return iv;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewGroup) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }
}
