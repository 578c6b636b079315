/*
 * Builds the settings page. onActivityCreated looks up each row, shows the image cache size and
 * the push-sound state, and attaches one shared click listener that decides what to do by which
 * view was clicked. The rows clear the image cache, toggle push sound while pausing or resuming
 * push delivery, open the feedback agent, open an about web page, open the app market, or dial the
 * hotline. The activity field set in onCreate and rootView set in onCreateView must both be set
 * before onActivityCreated, because every handler and showCacheSize reads them.
 */
package com.syvenex.ui;

import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.DeviceInfo;
import com.privino.cake.R;
import com.syvenex.common.PageLayout;
import com.ralririo.api.ApiClient2;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.common.CommWebFragment;
import com.fenvatix.app.baseFragment.MyFragment;
import cn.jpush.android.api.JPushInterface;
import com.fenvatix.util.CommonUtils;
import com.umeng.fb.FeedbackAgent;

import java.math.BigDecimal;

public class SettingsFragment extends MyFragment{
    private PageLayout layoutHelper;
    private MyFragmentActivity activity;
    private View rootView;
    private TextView versionText;

    public SettingsFragment() {
    }

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires a MyFragmentActivity host, which supplies getImageController for the
        // cache row.
        this.activity = (MyFragmentActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutHelper = PageLayout.create(activity, inflater, container);
        layoutHelper.setContentLayout(R.layout.fh_main_wode_set);
        rootView = layoutHelper.getContentView();
        return layoutHelper.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        layoutHelper.setTitle(R.string.wode_set_title);
        layoutHelper.showBackButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });


        final View wode_clear_cache = rootView.findViewById(R.id.wode_clear_cache);
        // The size is read only once here; after a clear the label is set to 0 instead of being
        // read again.
        showCacheSize(this.activity.getImageController().getCacheSize());
        final View fh_birthdy_newspush = rootView.findViewById(R.id.fh_birthdy_newspush);
        final View wode_set_feadback = rootView.findViewById(R.id.wode_set_feadback);
        final View wode_set_about_ours = rootView.findViewById(R.id.wode_set_about_ours);
        final View wode_set_score = rootView.findViewById(R.id.wode_set_score);
        versionText=(TextView)rootView.findViewById(R.id.tv_setting_version);
        versionText.setText("打分鼓励（当前版本:" + DeviceInfo.getInstance(getActivity()).getAppVersion()+"）");
        final View wode_set_hotline = rootView.findViewById(R.id.wode_set_hotline);
        // The switch is a child of the push row, so clicking anywhere on the row flips it.
        final View fh_set_newspush = fh_birthdy_newspush.findViewById(R.id.fh_set_newspush);
        AppPrefs sett = AppPrefs.getInstance(getActivity());
        boolean open = sett.isSoundEnabled();
        // The switch's selected state starts out matching the stored preference.
        fh_set_newspush.setSelected(open);

        // One listener serves all six rows and compares the clicked view by identity with each
        // captured row view.
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == wode_clear_cache) {
                    activity.getImageController().clearCache();
                    showCacheSize(0);
                } else if (v == fh_birthdy_newspush) {
                    AppPrefs sett = AppPrefs.getInstance(getActivity());
                    // Reads the stored value instead of the view's state, so the preference
                    // decides the toggle. For example, if it is true, the switch is deselected,
                    // false is stored and push is stopped.
                    boolean open = sett.isSoundEnabled();
                    fh_set_newspush.setSelected(!open);
                    sett.setSoundEnabled(!open);
                    if (!open) {
                        JPushInterface.resumePush(activity.getApplicationContext());
                    } else {
                        JPushInterface.stopPush(activity.getApplicationContext());
                    }

                } else if (v == wode_set_feadback) {
                    FeedbackAgent agent=new FeedbackAgent(activity);
                    agent.e();
                }else if(v==wode_set_about_ours){
                	// The about URL is built from the current environment's base URL, the "web"
                	// and "about" parts, and the login request parameters.
                	String url = DeviceInfo.buildPageUrl(ApiClient2.getInstance(getActivity()).getEnv().getBaseUrl(),
                            "web", "about", AppPrefs.getInstance(getActivity()).buildRequestParams());
                	CommFragmentActivity.start(getActivity(),
                            CommWebFragment.newInstance(url,getString(R.string.ui_h5_title_about), "About",false));
                }else if(v==wode_set_score){
                    CommonUtils.openAppMarket();
                }else if (v == wode_set_hotline) {
                	CommonUtils.dialPhone("4000000000");
				}
            }
        };

        wode_clear_cache.setOnClickListener(click);
        fh_birthdy_newspush.setOnClickListener(click);
        wode_set_feadback.setOnClickListener(click);
        wode_set_about_ours.setOnClickListener(click);
        wode_set_score.setOnClickListener(click);
        wode_set_hotline.setOnClickListener(click);
    }

    private void showCacheSize(long size) {
        TextView wode_cache_size_text = (TextView) rootView.findViewById(R.id.wode_cache_size_text);
        String args = activity.getString(R.string.wode_cachesize);
        double sizeF = size;
        // Converts bytes to mebibytes only when the size is positive, so zero stays 0 and shows as
        // "0.00".
        if (size > 0) {
            sizeF = (double) size / (1024.0 * 1024.0);
        }
        // Rounds half up to two decimals: 1,572,864 bytes is 1.5 and shows "1.50", while 1,000,000
        // bytes is about 0.954 and shows "0.95".
        BigDecimal bd = new BigDecimal(sizeF).setScale(2, BigDecimal.ROUND_HALF_UP);
        // The resource string supplies the surrounding text, and its placeholder receives the
        // formatted number.
        args = String.format(args, bd.toEngineeringString());
        wode_cache_size_text.setText(args);
    }

    @Override
    public void onReleaseSource() {
    }
}
