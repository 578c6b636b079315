/*
 * Adds a loading view and an error view to the grid fragment and switches between them and the
 * grid. onCreateView inserts both into the root returned by the base class, ahead of its existing
 * children. showLoading shows the loading view and hides the grid. showError either shows a toast,
 * when items exist, or hides the grid and shows the error view, which calls onRefresh when tapped.
 * setListData hides both views once the data is set.
 */
package com.module.baselist;

import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privino.cake.R;
import com.ralririo.base.BaseItemData;

import java.util.ArrayList;

/**
 * 带加载中和加载错误提示的GridView Fragment
 */
public abstract class LoadingGridFragment extends BaseGridFragment {


    public final String TAG2 = "com.module.baseListFragment.FmBaseGridViewFragment";

    protected MyFragmentActivity activity;
    private View loadingView;
    private View errorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured in onCreate for showError and showNoContent; the cast requires a
        // MyFragmentActivity host.
        activity = (MyFragmentActivity) this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) super.onCreateView(inflater,container,savedInstanceState);
        loadingView = inflater.inflate(R.layout.load_onlyprocess, viewGroup,false);
        errorView = inflater.inflate(R.layout.load_error, viewGroup,false);
        // Indexes 0 and 1 place both views before the grid layout's own children.
        viewGroup.addView(loadingView, 0);
        viewGroup.addView(errorView, 1);
        return viewGroup;
    }

    @Override
    public <T extends BaseItemData> boolean setListData(ArrayList<T> list) {
        // The status views are hidden only when the base call succeeds, yet true is returned in
        // every case.
        if (super.setListData(list)){
            hideStatusViews();
        }
        return true;
    }

    protected void hideStatusViews(){
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    public void setGridBackground(int resid)
    {
        // Walks three levels up from the grid: the grid and its first two parents become
        // transparent, so the resource set on the third parent shows through.
        View parent = (View) getGridView().getParent();
        parent.setBackgroundResource(android.R.color.transparent);
        getGridView().setBackgroundResource(android.R.color.transparent);
        View parent_parent = (View) parent.getParent();
        parent_parent.setBackgroundResource(android.R.color.transparent);
        View parent_parent_parent = (View) parent_parent.getParent();
        parent_parent_parent.setBackgroundResource(resid);
    }

    protected void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        hideContentPage();
    }

    protected void showNoContent(){
        if(activity!=null){
            // Does nothing when no activity was captured.
            showError(activity.getString(R.string.content_no_content));
        }
    }
    /**
     * Shows list error.
     *
     * @param err 错误提示文字
     */
    public void showError(String err) {
        // When items are already shown, the error appears only as a toast, so the content stays
        // visible.
        if(haveData()) {
            activity.showToast(err);
        } else {
            LoadingGridFragment.super.hideContentPage();
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            TextView nullErrView = (TextView) errorView.findViewById(R.id.error_loading_text);
            // An empty message keeps the layout's default text.
            if(!TextUtils.isEmpty(err)){
                nullErrView.setText(err);
            }
            // Tapping the error view retries through onRefresh; the listener is replaced on each
            // call.
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoadingGridFragment.this.onRefresh();
                }
            });
        }
    }
}
