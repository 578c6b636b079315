/*
 * Builds a page shell from one shared root layout with a title bar and a content area, and
 * switches that area among a loading view, an error view and a caller-supplied content view.
 * create either installs the shell as the activity's whole content or inflates it detached for the
 * caller to place. Title, back and right-side actions are set on the title bar after creation.
 * setContentLayout must run before showLoading, showContent or showError, since all three change
 * the content view's visibility.
 */
package com.ralririo.ui.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privino.cake.R;

public class CommonPageView {

    static final String simpleName = CommonPageView.class.getSimpleName();
    /**************
     * 顶部栏布局
     ***************/
    private ViewGroup titleBar;

    /**
     * 中间主体，去掉头部和底部
     */
    private ViewGroup contentContainer;
    /**
     * 加载动画「如进度条」
     */
    private View loadingView;
    /**
     * 加载失败
     */
    private View errorView;
    /**
     * 自定义的内容布局
     */
    private View contentView;
    private ViewGroup rootView;

    public RelativeLayout searchTitle;
    public RelativeLayout normalTitle;
    public FrameLayout backButton;
    public LinearLayout searchLayout;
    public FrameLayout rightButton;

    /**
     * 标题文字
     */
    private TextView titleText;
    private Activity activity;


    private CommonPageView(Activity activity, LayoutInflater inflater, ViewGroup container) {
        this.activity = activity;
        if (inflater == null) {
            inflater = this.activity.getLayoutInflater();
        }
        // With no container the layout becomes the activity's content and the root is looked up in
        // it; otherwise it is inflated with attachToRoot false, so the returned root is in no
        // hierarchy yet and the caller must add or return it.
        if (container == null) {
            this.activity.setContentView(R.layout.fragment_root);
            rootView = (ViewGroup) this.activity.findViewById(R.id.lay_root);
        } else {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_root, container, false);
        }

        searchTitle = (RelativeLayout) rootView.findViewById(R.id.rl_search_title);
        normalTitle = (RelativeLayout) rootView.findViewById(R.id.rl_normal_title);
        backButton = (FrameLayout) rootView.findViewById(R.id.lay_title_bar_back1);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_search);
        rightButton = (FrameLayout) rootView.findViewById(R.id.lay_title_bar_right1);
        titleBar = (ViewGroup) rootView.findViewById(R.id.lay_root_title);

        // init contentContainer loadingView errorView
        contentContainer = (ViewGroup) rootView.findViewById(R.id.lay_root_content);
        // Loading and error views take layout params from the content container but are attached
        // explicitly below, then hidden so the page starts showing neither.
        loadingView = inflater.inflate(R.layout.fragment_common_loading, contentContainer, false);
        errorView = inflater.inflate(R.layout.fragment_common_error, contentContainer, false);
        titleText = (TextView) titleBar.findViewById(R.id.tv_title_bar_title);

        contentContainer.addView(loadingView);
        contentContainer.addView(errorView);

        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        // The title stays invisible, still taking its space, until setTitle is called.
        titleText.setVisibility(View.INVISIBLE);
    }


    /**
     * 创建页面
     *
     * @param inflater 为null时使用activity的LayoutInflater
     * @param container 为null时直接设置为activity的内容布局
     */
    public static CommonPageView create(Activity activity, LayoutInflater inflater, ViewGroup container) {
        return new CommonPageView(activity, inflater, container);
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    /**
     * 设置自定义的内容布局
     */
    public void setContentLayout(int contentLayoutRes) {
        // Uses the activity's inflater rather than the one given at creation; each call adds
        // another child, and only the latest is kept in contentView.
        contentView = activity.getLayoutInflater().inflate(contentLayoutRes, contentContainer, false);
        contentContainer.addView(contentView);
    }

    public View getContentView() {
        // Null until setContentLayout has run.
        return contentView == null ? null : contentView;
    }

    /**
     * 隐藏头部栏
     */
    public void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    /**
     * 更改标题
     */
    public void setTitleRes(int rid) {
        setTitle(activity.getString(rid));
    }

    /**
     * 更改标题
     */
    public void setTitle(String title) {
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(title);
    }

    /**
     * 设置后退点击事件
     */
    public void setBackClickListener(View.OnClickListener backClickListener) {
        // Looks up lay_title_bar_back, not the view held in backButton, and makes it visible, so
        // this back control only appears once a listener is set.
        View clickBack = titleBar.findViewById(R.id.lay_title_bar_back);
        clickBack.setVisibility(View.VISIBLE);
        clickBack.setOnClickListener(backClickListener);
    }

    /**
     * 设置右侧按钮点击事件（显示为文字）
     */
    public void setRightText(String btnText, View.OnClickListener rightTextClickListener) {
        View clickRight = titleBar.findViewById(R.id.lay_title_bar_right);
        TextView tvTRight = (TextView) clickRight.findViewById(R.id.tv_title_bar_right);
        ImageView ivTRight = (ImageView) clickRight.findViewById(R.id.iv_title_bar_right);
        // Hides the icon so text and icon never show together; setRightIcon does the reverse, and
        // whichever runs last sets the single click listener on lay_title_bar_right.
        ivTRight.setVisibility(View.GONE);
        tvTRight.setVisibility(View.VISIBLE);
        tvTRight.setText(btnText);
        clickRight.setVisibility(View.VISIBLE);
        clickRight.setOnClickListener(rightTextClickListener);
    }

    /**
     * 设置右侧按钮点击事件（显示为图标）
     */
    public void setRightIcon(Drawable d, View.OnClickListener rightTextClickListener) {
        ViewGroup clickRight = (ViewGroup) titleBar.findViewById(R.id.lay_title_bar_right);
        TextView tvTRight = (TextView) clickRight.findViewById(R.id.tv_title_bar_right);
        ImageView ivTRight = (ImageView) clickRight.findViewById(R.id.iv_title_bar_right);
        tvTRight.setVisibility(View.GONE);
        ivTRight.setVisibility(View.VISIBLE);
        ivTRight.setImageDrawable(d);
        clickRight.setVisibility(View.VISIBLE);
        clickRight.setOnClickListener(rightTextClickListener);
    }

    /**
     * 设置刷新按钮点击事件
     */
    public void setRetryListener(View.OnClickListener retryListener) {
        // The whole error layout takes the click, so a tap anywhere on it calls the listener.
        errorView.findViewById(R.id.lay_error_main).setOnClickListener(retryListener);
    }

    /**
     * 显示加载中页面
     */
    public void showLoading() {
        // Each show method sets all three views, so exactly one of content, loading and error is
        // visible afterwards.
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * 显示正文
     */
    public void showContent() {
        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * 显示出错页面
     */
    public void showError(CharSequence message) {
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        TextView tvErrorTips = (TextView) errorView.findViewById(R.id.tv_error_tips);
        // A null or empty message falls back to the built-in default text.
        tvErrorTips.setText(TextUtils.isEmpty(message) ? "加载出错，点击刷新试试！" : message);
        tvErrorTips.setVisibility(View.VISIBLE);
    }
}
