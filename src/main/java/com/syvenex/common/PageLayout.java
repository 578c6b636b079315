/*
 * Builds a page shell: a title bar plus a content container holding a loading view, an error view
 * and the caller's content view, and switches which of them is visible. Callers create it, set the
 * content with setContentLayout or setContentView, then flip state with showLoading, showError and
 * showContent, which find the content through getContentView. startJob and stopJob keep one
 * background job at a time from MyBaseUtils in backgroundJob. The static titleHeight is
 * overwritten by each new instance with its measured title bar height.
 */
package com.syvenex.common;

import android.content.DialogInterface;
import android.mysupport.v4.app.MyFragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privino.cake.R;
import com.fenvatix.app.baseStruct.MyBaseUtils;

public class PageLayout {
    public final String rootViewName = "com.lanrilix.main.RootViewManager";
    private MyFragmentActivity activity;
    private ViewGroup rootView;
    private TextView titleView;
    private View contentView;
    private ViewGroup contentContainer;
    private View loadingView;
    private TextView errorText;
    private View errorView;
    private MyBaseUtils.StopBackgroundJob backgroundJob;
    public static int titleHeight = 0;

    private View titleGroup;

    private PageLayout(MyFragmentActivity activity, LayoutInflater inflater, ViewGroup container) {
        this.activity = activity;
        // A null container means activity mode: layout_root becomes the activity's whole content
        // and the root is looked up there. Otherwise the layout is inflated with attachToRoot
        // false, so the caller, such as a fragment returning it from onCreateView, does the
        // attaching.
        if (container == null) {
            activity.setContentView(R.layout.layout_root);
            rootView = (ViewGroup) activity.findViewById(R.id.lay_root);
        } else {
            rootView = (ViewGroup) inflater.inflate(R.layout.layout_root, container, false);
        }

        initViews();
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public static PageLayout create(MyFragmentActivity activity, LayoutInflater inflater, ViewGroup container) {
        return new PageLayout(activity, inflater, container);
    }


    private void initViews() {
        contentContainer = (ViewGroup) rootView.findViewById(R.id.fh_page_content);
        // Both state views take their layout params from contentContainer and are added before any
        // content, so content added later comes after them in child order; both start GONE.
        loadingView = activity.getLayoutInflater().inflate(R.layout.load_onlyprocess, contentContainer, false);
        errorView = activity.getLayoutInflater().inflate(R.layout.load_error, contentContainer, false);
        errorText = (TextView) errorView.findViewById(R.id.error_loading_text);

        contentContainer.addView(loadingView);
        contentContainer.addView(errorView);

        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        titleGroup = rootView.findViewById(R.id.fh_page_title_group);
        // UNSPECIFIED specs let the title group measure at its natural size before layout, so
        // titleHeight is known right after construction.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        titleGroup.measure(w, h);
        titleHeight = titleGroup.getMeasuredHeight();

        titleView = (TextView) titleGroup.findViewById(R.id.fh_page_title);
        // INVISIBLE rather than GONE keeps the title's space in the bar until setTitle shows it.
        titleView.setVisibility(View.INVISIBLE);
    }

    public void showBackButton(View.OnClickListener click) {
        // The back view appears only once this is called, and the passed listener alone decides
        // what it does.
        View left = titleGroup.findViewById(R.id.fh_page_back);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(click);
    }

    public void setTitle(int resid) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(resid);
    }


    public void setRightButton(int resid, View.OnClickListener click) {
        // Both setRightButton overloads show the right title view and replace its listener; they
        // differ only in whether the text comes from a resource or a string.
        TextView right = (TextView) titleGroup.findViewById(R.id.fh_page_title_right);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(click);
        right.setText(resid);
    }

    public void setRightButton(String text, View.OnClickListener click) {
        TextView right = (TextView) titleGroup.findViewById(R.id.fh_page_title_right);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(click);
        right.setText(text);
    }


    public View getTitleGroup() {
        return titleGroup;
    }

    public void setTitle(String text) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(text);
    }

    public void setContentLayout(int layoutResID) {

        // Each call adds another view to the container, but only the newest is tracked in
        // contentView and affected by the show methods.
        contentView = activity.getLayoutInflater().inflate(layoutResID, contentContainer, false);
        contentContainer.addView(contentView);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }


    public View getContentView() {
        // Returns null until content is set or when contentView is one of the state views, so the
        // show methods skip the content step instead of hiding or showing a state view.
        if (contentView == loadingView || contentView == errorView || contentView == null) {
            return null;
        } else {
            return contentView;
        }
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }


    /**
     * Takes an already-built view; addView throws if that view already has a parent.
     */
    public void setContentView(View contentview) {
        this.contentView = contentview;
        contentContainer.addView(contentView);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }


    public void showError(final RetryListener refresh, CharSequence err) {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        if (getContentView() != null) {
            getContentView().setVisibility(View.GONE);
        }
        // An empty or null err leaves the previous error text in place.
        if (!TextUtils.isEmpty(err)) {
            errorText.setText(err);
        }
        // The whole error view is the retry target and its listener is replaced on each call; with
        // a null refresh a tap does nothing.
        errorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (refresh != null) {
                    refresh.onRetry();
                }
            }
        });
    }

    public void showLoading(){
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        if (getContentView() != null) {
            getContentView().setVisibility(View.GONE);
        }
    }

    public void showContent(){
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        if (getContentView() != null) {
            getContentView().setVisibility(View.VISIBLE);
        }
    }

    public void stopJob() {
        if (backgroundJob != null) {
            backgroundJob.stop();
            backgroundJob = null;
        }
    }

    /**
     * Any running job is stopped first so only one is tracked; the returned handle is the same
     * object stored in backgroundJob.
     */
    public MyBaseUtils.StopBackgroundJob startJob(final Runnable run, final String ringStr) {

        if (backgroundJob != null) {
            backgroundJob.stop();
        }
        backgroundJob = MyBaseUtils.startBackgroundJob(activity, new MyBaseUtils.backgroundJobInterface() {

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public DialogInterface.OnCancelListener getOnCancelListener() {

                // Cancelling the dialog stops the job and clears the field, so a later stopJob
                // does nothing.
                return new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {

                        if (backgroundJob != null) {
                            backgroundJob.stop();

                            backgroundJob = null;
                        }
                    }
                };
            }

            @Override
            public String getMessage() {
                // A null ringStr falls back to a fixed Chinese loading message.
                return ringStr != null ? ringStr : "正在获取数据...";
            }

            @Override
            public Runnable getJob() {
                return run;
            }
        });

        return backgroundJob;
    }

    public void hideLoading() {
        // Only the spinner is hidden; the content's visibility stays as it was, unlike
        // showContent.
        loadingView.setVisibility(View.GONE);
    }

    public interface RetryListener {
        void onRetry();
    }

}
