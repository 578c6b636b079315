/*
 * A base fragment that tracks its own shutdown: finish() either finishes the host activity or
 * removes this fragment with a transaction, and a one-time release path runs from onStop or
 * onDestroy. The release path runs onReleaseChildFragment, then the subclass's onReleaseSource.
 * isDestroy() reports true once finishing or releasing has begun, or when the host activity
 * reports itself destroyed, and finish() and the release path check these flags before acting.
 * Rotation and hardware-keyboard changes are routed to two overridable hooks. Page start and end
 * are reported to analytics on resume and pause.
 */
package com.fenvatix.app.baseFragment;

import android.content.res.Configuration;
import android.mysupport.v4.app.MyFragmentActivity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.os.Handler;
import android.os.Looper;

import com.umeng.analytics.MobclickAgent;

public abstract class MyFragment extends Fragment {
    private static final int offsetTime = 500;
    /**
     * Set as soon as finish() commits to closing, and also by the release path, so a second
     * finish() call returns early.
     */
    private boolean isFinish;
    /**
     * Guards the release path so subclass cleanup runs at most once, whichever of onStop or
     * onDestroy gets there first.
     */
    private boolean isReaseSource;
    private boolean isReleaseChild;
    public final String TAG = "com.fenvatix.app.baseFragment.MyFragment";
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static int getOffSetTime() {
        return offsetTime;
    }

    /**
     * Posts through the main-looper handler when called off the main thread, otherwise runs
     * inline, so the action always runs on the main thread.
     */
    public final void runOnUiThread(Runnable action) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mHandler.post(action);
        } else {
            action.run();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is checked first, so the keyboard branches only decide when orientation is
        // neither landscape nor portrait: an exposed hard keyboard counts as landscape and a
        // hidden one as portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            change_LANDSCAPE();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            change_PORTRAIT();
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            change_LANDSCAPE();
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            change_PORTRAIT();
        }
    }

    public void change_LANDSCAPE() {

    }

    public void change_PORTRAIT() {

    }

    public void finish() {
        if (isDestroy()) return;
        // The host is cast to MyFragmentActivity; finishing is skipped unless that activity
        // exists, is not destroyed and is resumed.
        if ((super.getActivity() == null) || ((MyFragmentActivity) super.getActivity()).isDestroy() || (!((MyFragmentActivity) super.getActivity()).isResume()))
            return;
        FragmentManager fragmentm = getFragmentManager();
        if (fragmentm == null) return;
        if (isFinish) return;
        isFinish = true;
        String ss = this.toString();
        int index = ss.indexOf("#");
        // Uses the character after '#' in toString(). For "MyFrag{1a2b #0 id=0x7f}" the whole
        // activity is finished on the UI thread; for "#3" only this fragment is removed.
        if (index > 0 && ss.charAt(index + 1) == '0') {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getActivity().finish();
                }
            });

        } else {
            FragmentTransaction transaction = fragmentm.beginTransaction();
            transaction.remove(this);
            transaction.commit();
        }
    }

    /**
     * Marks the fragment finished, then once only releases children before the subclass's own
     * resources and requests a GC.
     */
    private void onMyReleaseSource() {
        isFinish = true;
        if (!isReaseSource) {
            isReaseSource = true;
            onReleaseChildFragment();
            onReleaseSource();
            System.gc();
        }
    }

    public void onReleaseChildFragment() {// 释放Fragment 对象之前 主要存在他值内部有其他fragment对象需要释放须先释放他内部Fragment 对象
        if (!isReleaseChild)
            isReleaseChild = false;
    }

    /**
     * With no host activity the fragment counts as destroyed; otherwise it defers to the
     * activity's own flag.
     */
    public boolean isDestroy() {
        if (isFinish || isReaseSource) return true;
        if (getActivity() != null) {
            return ((MyFragmentActivity) getActivity()).isDestroy();
        }
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases early only when finish() has already run, so a fragment that is merely stopped
        // keeps its resources.
        if (isFinish && !isReaseSource) {
            onMyReleaseSource();
            System.gc();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        // onPause is called on the main thread, so this normally runs pause_Release_Source()
        // inline.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pause_Release_Source();
            }
        });
    }

    public abstract void onReleaseSource();

    public void pause_Release_Source() {

    }

    @Override
    public void onDestroy() {
        // super.onDestroy() runs through the private destroy() before the release path; the
        // release runs only if onStop has not already done it.
        destroy();
        if (!isReaseSource) {
            onMyReleaseSource();
            System.gc();
        }
    }

    private void destroy() {
        super.onDestroy();
    }

}
