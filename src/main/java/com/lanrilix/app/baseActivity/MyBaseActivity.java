/*
 * Base activity that keeps lifecycle flags, lazily creates per-activity helpers, wraps the content
 * view in its own root layout, shows one reused Toast and records broadcast receivers. onCreate
 * adds the activity to the application, and onMyReleaseSource removes it again. onStop and
 * onDestroy both reach onMyReleaseSource, which runs only once and tears down the helpers, the
 * subclass hooks and any receivers still registered. Calling finish sets isFinish, so the next
 * onStop releases everything at once; otherwise onStop only runs the lighter pause hook, once per
 * resume. Orientation is held in isPORTRAIT and reported through the change_ hooks.
 */
package com.lanrilix.app.baseActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.privino.cake.MyApplication;
import com.fenvatix.util.CommonUtils;
import com.fenvatix.net.DataCache.ImageController;
import com.fenvatix.net.DataCache.SaveReadController;
import com.fenvatix.net.request2.RequestHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Hashtable;

@SuppressWarnings("deprecation")
public abstract class MyBaseActivity extends FragmentActivity {
	private Display display;
	private boolean isFinish;
	private boolean isDestroy;
	private boolean isReaseSource;
	private long exitTime;
	private boolean pauseReleaseSource;
	private boolean notClosetToast;
	/**
	 * Window in milliseconds within which a second checkExit call really exits.
	 */
	private final long exitOverTime = 2000;
	private Toast nowToast;
	private RequestHelper mynet;
	private boolean isPause;
	private boolean isPORTRAIT;
	private ImageController imagecontroller;
	private SaveReadController saveReadController;
	protected abstract void onMonitoredReleaseSource();
	public abstract void onReleaseSource();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		// First guess at orientation from the display size: for example 1080x1920 gives portrait.
		// onResume refines it from the configuration.
		isPORTRAIT = w < h;
		isReaseSource = false;
		MyApplication application = (MyApplication) getApplication();
		application.addActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so change_LANDSCAPE or change_PORTRAIT fires again each time the
		// activity comes back.
		initPORTRAIT(getResources().getConfiguration());
		isPause = false;
		super.onResume();
		
		// Re-arms the pause release, so the next plain onStop calls onRelease_Pause_Source again.
		pauseReleaseSource = false;
		MobclickAgent.onResume(this);
		
	}

	@Override
	protected void onPause() {
		isPause = true;
		super.onPause();
		
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		isPause = true;
		super.onStop();

		// A finishing activity releases everything here instead of waiting for onDestroy. The
		// isReaseSource guard keeps onDestroy from repeating the release.
		if (isFinish) {
			onMyReleaseSource();
		} else {
			pause_Release_Source();
		}
		System.gc();
	}

	public boolean isPauseReleaseSource() {
		return pauseReleaseSource;
	}

	private void pause_Release_Source() {
		// Runs onRelease_Pause_Source at most once between resumes.
		if (!pauseReleaseSource) {
			pauseReleaseSource = true;
			onRelease_Pause_Source();
		}
	}

	public void onRelease_Pause_Source() {
	}

	public int getWidth() {
		return display.getWidth();
	}

	public int getHeight() {
		return display.getHeight();
	}

	public boolean current_isPORTRAIT() {
		return isPORTRAIT;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initPORTRAIT(newConfig);
	}

	private void initPORTRAIT(Configuration newConfig) {
		// Orientation is checked first. The hard keyboard state is only a fallback, and if nothing
		// matches, isPORTRAIT and the hooks stay as they are.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
			isPORTRAIT = false;
			change_LANDSCAPE();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
			isPORTRAIT = true;
			change_PORTRAIT();
		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) { // 横屏
			isPORTRAIT = false;
			change_LANDSCAPE();
		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) { // 竖屏
			isPORTRAIT = true;
			change_PORTRAIT();
		}
	}

	public void change_LANDSCAPE() {
	}

	public void change_PORTRAIT() {
	}

	/**
	 * 设置默认方向
	 */
	public void set_DEFAULT_Orientation() {
		// Locks the screen to whichever orientation was last detected.
		if (isPORTRAIT) {
			set_PORTRAIT();
		} else {
			set_LANDSCAPE();
		}
	}

	/**
	 * 横屏显示
	 */
	public void set_LANDSCAPE() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * 竖屏显示
	 */
	public void set_PORTRAIT() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * 自动方向
	 */
	public void set_UNSPECIFIED() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * 设置全屏显示
	 */
	public void set_FullScreen() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 取消全屏显示
	 */
	public void cancel_FullScreen() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void finish() {
		// Ignores repeated calls and calls after destruction, so isFinish is set only once.
		if (isFinish || isDestroy) {
			return;
		}
		isFinish = true;
		super.finish();
	}
	
	public boolean checkExit(String exittext){
		boolean toExit = false; 
		// The first press sets a deadline 2000 ms ahead and shows the hint. For example, a press
		// at uptime 10000 sets 12000, and a second press at 11000 finishes every activity and ends
		// the process.
		if (SystemClock.uptimeMillis() > exitTime ) {
			exitTime = SystemClock.uptimeMillis() + exitOverTime;
			showToast(exittext);
		} else {
			super.onBackPressed();
			exitTime = 0;
			MyApplication.getInstance().finishActivitiesUntil(null);
			System.exit(0);
			toExit = true; 
		}
		return toExit;
	}

	public boolean isDestroy() {
		// Reports the release flag set by onMyReleaseSource, not the isDestroy field.
		return isReaseSource;
	}

	@Override
	protected void onDestroy() {
		
		
		
		// Exceptions from the superclass are swallowed so the release below still runs.
		try {
			super.onDestroy();
		} catch (Exception e) {
			
		}
		isPause = true;
		// Releases only on the first onDestroy; the release itself is also guarded by
		// isReaseSource.
		if (!isDestroy) {
			isDestroy = true;

			onMyReleaseSource();
		}
	}

	@Override
	public void onLowMemory() {
		onLowMemory_ReleaseSource();
		super.onLowMemory();
	}

	protected void onLowMemory_ReleaseSource() {

	}

	public void supportExit_noCloseToast() {
		notClosetToast = true;
	}

	public final RequestHelper getNetControl() {
		// Created on first use. After onMyReleaseSource clears the field, a later call builds a
		// new instance; the same holds for the two controller getters below.
		if (mynet == null) {
			mynet = new RequestHelper(this);
		}
		return mynet;
	}

	public ImageController getImageController() {
		if (imagecontroller == null) {
			imagecontroller = ImageController.obtain(this, 2);
		}
		return imagecontroller;
	}

	public SaveReadController getSave_Read_Controller() {
		if (saveReadController == null) {
			saveReadController = new SaveReadController(this);
		}
		return saveReadController;
	}

	/**
	 * 是否已释放资源
	 */
	public boolean isReaseSource() {
		return isReaseSource;
	}

	private void onMyReleaseSource() {
		// Guard that makes the whole release run only once, whether it is reached from onStop or
		// from onDestroy.
		if (isReaseSource) {
			return;
		}
		isReaseSource = true;
		// supportExit_noCloseToast keeps the last Toast visible after the release, for example for
		// an exit message.
		if (!notClosetToast) {
			cancelToast();
		}
		if (mynet != null) {
			mynet.cancel();
			mynet = null;
		}
		if (saveReadController != null) {
			saveReadController.release();
			saveReadController = null;
		}
		if (imagecontroller != null) {
			imagecontroller.release();
			imagecontroller = null;
		}
		// Subclass hooks run after the shared helpers are released and before the receivers are
		// unregistered.
		onMonitoredReleaseSource();
		onReleaseSource();
		//GC
		System.gc();
		// With no receivers recorded, the activity is only removed from the application.
		if (isEmptyBroadcast()) {
			MyApplication.castInstance(getApplication()).removeActivity(this);
			return;
		}
		for (ReceiverEntry receiver : mBroadcastReceiver) {
			// Each remaining entry is marked before it is unregistered. A failure from the system
			// is ignored so the loop reaches every receiver.
			if (!receiver.unregistered) {
				receiver.unregistered = true;
				try {
					super.unregisterReceiver(receiver.receiver);
				} catch (Exception e) {
				}
			}
		}
		mBroadcastReceiver.clear();
		mReceivers.clear();
		MyApplication.castInstance(getApplication()).removeActivity(this);
	}

	public ViewGroup get_ContentView() {
		return (ViewGroup) getWindow().findViewById(Window.ID_ANDROID_CONTENT);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Every setContentView goes through the shared root: creatFloatView empties it, and then
		// the new content becomes its only child.
		creatFloatView();
		View view = getLayoutInflater().inflate(layoutResID, flowView, false);
		flowView.addView(view);
		super.setContentView(flowView);
	}

	@Override
	public void setContentView(View view) {
		creatFloatView();
		flowView.addView(view);
		super.setContentView(flowView);
	}

	private ViewGroup flowView;

	/**
	 * 创建包裹内容的根布局，抬起手指时隐藏软键盘
	 */
	private void creatFloatView() {
		if (flowView == null) {
			flowView = new ViewGroup(this) {
				@Override
				protected void onMeasure(int widthSpec, int heightSpec) {
					super.onMeasure(widthSpec, heightSpec);
					// Each child is measured with the parent's own specs, so every child can take
					// the full area.
					int cont = getChildCount();
					if (cont >= 1) {
						for (int i = 0; i < cont; i++) {
							View c = getChildAt(i);
							c.measure(widthSpec, heightSpec);
						}
					}
				}

				@Override
				protected void onLayout(boolean changed, int l, int t, int r,
						int b) {
					int cont = getChildCount();
					if (cont >= 1) {
						for (int i = 0; i < cont; i++) {
							View c = getChildAt(i);
							// Every child is placed at the top-left corner at its measured size,
							// so children overlap instead of stacking.
							c.layout(0, 0, c.getMeasuredWidth(), c.getMeasuredHeight());
						}
					}
				}

				@Override
				public boolean dispatchTouchEvent(MotionEvent ev) {
					// Lifting a finger anywhere in the content calls CommonUtils.hideSoftInput;
					// the event is still dispatched normally afterwards.
					if (ev.getAction() == MotionEvent.ACTION_UP) {
						CommonUtils.hideSoftInput(MyBaseActivity.this);
					}
					return super.dispatchTouchEvent(ev);
				}
			};
			flowView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		flowView.removeAllViews();
	}

	/**
	 * 显示提示
	 * 
	 * @param text
	 */
	public void showToast(final CharSequence text, final int duration,
			final int gravity) {
		// Toasts must be shown on the main thread, so calls from other threads are posted with
		// runOnUiThread.
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mshowToast(text, duration, gravity);
				}
			});
		} else {
			mshowToast(text, duration, gravity);
		}
	}

	/**
	 * 显示提示
	 * 
	 * @param Restext
	 */
	public void showToast(int Restext) {
		showToast(Restext, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示提示
	 * 
	 * @param Restext
	 * @param LENGTH
	 */
	public void showToast(int Restext, int LENGTH) {
		showToast(getResources().getString(Restext), LENGTH);
	}

	/**
	 * 显示提示
	 * 
	 * @param Restext
	 */
	public void showToast(CharSequence Restext) {
		// Null or empty text is dropped. Text is shown long by default, while resource ids default
		// to short.
		if ((!TextUtils.isEmpty(Restext))) {
			showToast((Restext), Toast.LENGTH_LONG);
		}
	}

	/**
	 * 显示提示
	 * 
	 * @param Restext
	 * @param LENGTH
	 */
	public void showToast(CharSequence Restext, int LENGTH) {
		showToast(Restext, LENGTH, -1);
	}

	/**
	 * 显示提示
	 * 
	 * @param text
	 */
	private void mshowToast(CharSequence text, int duration, int gravity) {
		// Toasts are dropped while the activity is paused or after its resources are released.
		if (isReaseSource || isPause) {
			return;
		}
		// Maps the requested duration: LENGTH_SHORT and LENGTH_LONG pass through, values above
		// 2000 become LENGTH_LONG, and anything else, such as 1500, becomes LENGTH_SHORT.
		int dur = Toast.LENGTH_SHORT;
		if (null == nowToast) {
			if (duration == Toast.LENGTH_SHORT) {
				dur = duration;
			} else if (duration == Toast.LENGTH_LONG) {
				dur = duration;
			} else if (duration > 2000) {
				dur = Toast.LENGTH_LONG;
			}
			nowToast = Toast.makeText(this, text, dur);
		} else {
			if (duration == Toast.LENGTH_SHORT) {
				dur = duration;
			} else if (duration == Toast.LENGTH_LONG) {
				dur = duration;
			} else if (duration > 2000) {
				dur = Toast.LENGTH_LONG;
			}
			// One Toast is reused, so a new message replaces the current one instead of queuing
			// after it.
			nowToast.setText(text);
			nowToast.setDuration(dur);
		}
		// A gravity of -1 keeps the Toast's existing position.
		if (gravity != -1) {
			nowToast.setGravity(gravity, 0, 0);
		}
		nowToast.show();

	}

	/**
	 * 取消提示
	 */
	public void cancelToast() {
		if (null != nowToast) {
			nowToast.cancel();
			nowToast = null;
		}
	}

	/**
	 * Record of one receiver that was registered through this activity; unregistered marks
	 * receivers already removed during release.
	 */
	private class ReceiverEntry {
		BroadcastReceiver receiver;
		IntentFilter filter;
		boolean unregistered;
	}

	/**
	 * Registration order, used by the release loop.
	 */
	private ArrayList<ReceiverEntry> mBroadcastReceiver;
	/**
	 * Index by receiver, used to find duplicates and entries to unregister.
	 */
	private Hashtable<BroadcastReceiver, ReceiverEntry> mReceivers;

	private boolean isEmptyBroadcast() {
		return mBroadcastReceiver == null || mBroadcastReceiver.isEmpty();
	}

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		if (mBroadcastReceiver == null) {
			mBroadcastReceiver = new ArrayList<ReceiverEntry>();
			mReceivers = new Hashtable<BroadcastReceiver, MyBaseActivity.ReceiverEntry>();
		}
		Intent i = null;
		// A null receiver, or one that is already recorded, is not registered again and gets null
		// back.
		if (receiver == null) {
			return i;
		}
		if (mReceivers.containsKey(receiver)) {
			return i;
		}
		i = super.registerReceiver(receiver, filter);
		ReceiverEntry enty = new ReceiverEntry();
		enty.receiver = receiver;
		enty.filter = filter;
		enty.unregistered = false;
		mBroadcastReceiver.add(enty);
		mReceivers.put(receiver, enty);
		return i;
	}

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver,
			IntentFilter filter, String broadcastPermission, Handler scheduler) {
		if (mBroadcastReceiver == null) {
			mBroadcastReceiver = new ArrayList<ReceiverEntry>();
			mReceivers = new Hashtable<BroadcastReceiver, MyBaseActivity.ReceiverEntry>();
		}
		Intent i = null;
		if (receiver == null) {
			return i;
		}
		if (mReceivers.containsKey(receiver)) {
			return i;
		}
		// Same bookkeeping as the two-argument form, with the permission and handler passed
		// through.
		i = super.registerReceiver(receiver, filter, broadcastPermission,
				scheduler);
		ReceiverEntry enty = new ReceiverEntry();
		enty.receiver = receiver;
		enty.filter = filter;
		enty.unregistered = false;
		mBroadcastReceiver.add(enty);
		mReceivers.put(receiver, enty);
		return i;
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		// Only receivers recorded by registerReceiver reach the superclass; any other receiver is
		// ignored without error.
		if (receiver == null || mReceivers == null) {
			return;
		}
		if (!mReceivers.containsKey(receiver)) {
			return;
		}
		ReceiverEntry entry = mReceivers.remove(receiver);
		mBroadcastReceiver.remove(entry);
		super.unregisterReceiver(receiver);
	}
}
