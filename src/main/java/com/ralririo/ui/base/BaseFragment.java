/*
 * Fragment base that keeps its host as a BaseActivity, so attaching to any other activity fails at
 * the cast; finish and setResult forward to the host and do nothing before attach.
 */
package com.ralririo.ui.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

public class BaseFragment extends Fragment {

	protected BaseActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (BaseActivity) activity;
	}

	public void finish() {
		if (mActivity != null) {
			mActivity.finish();
		}
	}

	public void setResult(int resultCode, android.content.Intent data) { if (mActivity != null) mActivity.setResult(resultCode, data); }

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
