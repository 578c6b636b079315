/*
 * Base activity that fans its lifecycle events out to registered LifeCycleListener objects, keeps
 * a bitmap cache that recycles the bitmaps it removes, binds GPSInfoService on demand, and treats
 * a fling with direction -1 as a back press. Adding and removing listeners and requesting the GPS
 * service are posted as messages to a main-looper Handler, so they take effect later, in the order
 * they were posted. GPS callbacks that arrive before the service connects are queued and then run
 * together once it connects. onMonitoredReleaseSource tears all of this down: it drops pending
 * messages, unbinds the service and releases every listener.
 */
package com.lanrilix.app.baseActivity;

import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.fenvatix.net.DataCache.DataCache;
import com.fenvatix.net.login.ClientInfo;
import com.fenvatix.net.login.RequestUtils;
import com.moduleGps.gpsService.GPSInfoService;
import com.umeng.message.e;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class MonitoredActivity  extends MyBaseActivity  implements GestureObserver.OnFlingListener, ActivityHost {
	private DataCache<Long, Bitmap> mImgCache;
	private GestureObserver gestureObserver;
	/**
	 * Created on the first addLifeCycleListener call; isEmpty treats null and empty the same, so
	 * every dispatch loop below skips both.
	 */
	private ArrayList<LifeCycleListener> mListeners;
	/**
	 * Message codes for the oncreate handler; each message carries its listener or GpsCallback in
	 * obj.
	 */
	private final int remove_listener = -100000;
	private final int add_listener = -3000000;
	private final int get_service = -4000000;
	// 在主线程中处理监听器的增删和GPS服务的绑定
	private Handler oncreate = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// A listener is told onActivityCreated as soon as it is registered, so one added after
			// onCreate still gets that event.
			case add_listener:
				if (mListeners != null) {
					LifeCycleListener listener = (LifeCycleListener) msg.obj;
					if (listener != null) {
						mListeners.add(listener);
						listener.onActivityCreated(MonitoredActivity.this);
					}
				}
				break;
			case remove_listener:
				LifeCycleListener listener = (LifeCycleListener) msg.obj;
				// The contains check means a second remove of the same listener does nothing, so
				// onReleaseSource runs at most once per registration.
				if (listener != null && mListeners.contains(listener)) {
					mListeners.remove(listener);
					listener.onReleaseSource();
				}
				break;
			case get_service:
				// The queue is set to null after the connected callbacks run, so it is created
				// again here for each new request.
				if (Gpscallbacks == null) {
					Gpscallbacks = new ArrayList<GpsCallback>();
				}
				GpsCallback callback = (GpsCallback) msg.obj;
				if (callback != null) {
					Gpscallbacks.add(callback);
				}
				// The service is bound at most once per activity because isGetGpsing is never
				// cleared. Later requests only queue their callback, and once gps is set
				// getGpsService answers them directly.
				if (!isGetGpsing) {
					isGetGpsing = true;
					connetin = GPSInfoService.bind(MonitoredActivity.this, new GPSInfoService.ConnectListener() {
						@Override
						public void onConnected(GPSInfoService service) {
							gps = service;
							// If the activity is already destroyed when the connection arrives,
							// the queued callbacks are dropped without being called.
							if (Gpscallbacks == null || isDestroy()) {
								return;
							}
							final Iterator<GpsCallback> iterator = Gpscallbacks.iterator();
							while (iterator.hasNext()) {
								final GpsCallback currcallback = iterator.next();
								currcallback.onGpsReady(service);
							}
							Gpscallbacks = null;
						}
					});
				}
				break;
			}
		}
	};

	// 添加监听器
	@Override
	public void addLifeCycleListener(LifeCycleListener listener) {
		// Registration is deferred to the handler, so this contains check only sees listeners
		// whose add message has already been processed.
		if (listener != null) {
			if (mListeners == null) {
				mListeners = new ArrayList<LifeCycleListener>();
			}
			if (!mListeners.contains(listener)) {
				Message msg = Message.obtain();
				msg.what = add_listener;
				msg.obj = listener;
				oncreate.sendMessage(msg);
			}
		}
	}

	// 移除监听器
	public void removeLifeCycleListener(LifeCycleListener listener) {
		if (listener != null) {
			// Cancels any add for this listener that has not run yet, so adding and then removing
			// before the handler runs leaves it unregistered and uncalled.
			oncreate.removeMessages(add_listener, listener);
			if (!isEmpty()) {
				if (mListeners.contains(listener)) {
					Message msg = Message.obtain();
					msg.what = remove_listener;
					msg.obj = listener;
					oncreate.sendMessage(msg);
				}
			}
		}
	}

	private GPSInfoService gps;
	private boolean isGetGpsing;
	private ServiceConnection connetin;
	private boolean isStartObserVer;
	private boolean homePage ;
	/**
	 * Marks this as the home page, which turns off fling-to-back and the finish animation, and
	 * starts a location fetch.
	 */
	public void setHomePage(){
		homePage = true;
		getGps(null);
	}
	/**
	 * Completes at once when ClientInfo already has a location. Otherwise it gets the GPS service,
	 * requests one location and completes only when a fix is accepted.
	 */
	public void getGps(final CompletionCallback observer) {
		final ClientInfo client = RequestUtils.getClientInfo();
		final AppPrefs prefs = AppPrefs.getInstance(this);
		prefs.getLocationTime();
		if (client.hasLocation) {
			if (observer != null) {
				observer.complete();
			}
			return;
		}
		getGpsService(new GpsCallback() {
			@Override
			public void onGpsReady(GPSInfoService service) {
				service.requestLocation(new GPSInfoService.LocationCallback() {

					@Override
					public void onLocation(double latitude, double longitude) {
						if (isDestroy()) {
							return;
						}
						// A fix with a latitude below 1 is dropped and the observer is never
						// completed; for example, latitude 0.5 returns here.
						if (latitude < 1) {
							return;
						}
						client.hasLocation = true;
						// setLocation and saveLocation take longitude first; both values are saved
						// as decimal strings, for example 116.4 becomes "116.4".
						client.setLocation(longitude, latitude);
						prefs.saveLocation(longitude + "", latitude + "");
						if (observer != null) {
							observer.complete();
						}
					}
				});
			}
		});
	}

	/**
	 * Fast path when the service is already connected: the callback runs on the caller's thread.
	 * Otherwise the request is queued on the main-thread handler.
	 */
	public synchronized void getGpsService(GpsCallback callback) {
		if (gps != null && callback != null) {
			callback.onGpsReady(gps);
		} else {
			Message msg = Message.obtain();
			msg.what = get_service;
			msg.obj = callback;
			oncreate.sendMessage(msg);
		}
	}

	public static interface GpsCallback {
		public void onGpsReady(GPSInfoService service);
	}

	/**
	 * Silently ignores null or recycled bitmaps, and any call after release, when the cache has
	 * been set to null.
	 */
	public void putCacheBitmap(long key, Bitmap bit) {
		if (bit == null || bit.isRecycled() || mImgCache == null) {
			return;
		}
		mImgCache.put(key, bit);
	}

	public Bitmap getCacheBitmap(long key) {
		return mImgCache == null ? null : mImgCache.get(key);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		e pushAgent = e.a(this);
		pushAgent.e();
		mImgCache = new DataCache<Long, Bitmap>(10);
		// Bitmaps are recycled when the cache removes them, so callers must not keep using a
		// bitmap after it leaves the cache.
		mImgCache.setOnRemoveListener(new DataCache.OnRemoveListener<Long, Bitmap>() {

			@Override
			public void onRemove(Long k, Bitmap v) {
				if (v != null && !v.isRecycled()) {
					v.recycle();
				}
			}
		});
		// Must exist before any touch arrives, because dispatchTouchEvent passes every event to
		// its detector.
		gestureObserver = new GestureObserver(this);
		gestureObserver.setOnFlingListener(this);
		if (!isEmpty()) {
			for (LifeCycleListener listener : mListeners) {
				listener.onActivityCreated(this);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (!isEmpty()) {
			for (LifeCycleListener listener : mListeners) {
				listener.onActivityResult(this, requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (!isEmpty()) {
			for (LifeCycleListener listener : mListeners) {
				// The first listener that returns true consumes the back press; later listeners
				// are not asked and super is skipped.
				boolean result = listener.onBackPressed();
				if (result) {
					return;
				}
			}
		}
		super.onBackPressed();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (!isEmpty()) {
			for (LifeCycleListener listener : mListeners) {
				// The first listener that returns a non-null dialog wins; otherwise the default
				// implementation runs.
				Dialog dialog = listener.onCreateDialog(id);
				if (dialog != null) {
					return dialog;
				}
			}
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (!isEmpty()) {
			for (LifeCycleListener listener : mListeners) {
				listener.onNewIntent(intent);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!isEmpty()) {
			for (LifeCycleListener listener : mListeners) {
				listener.onActivityStarted(this);
			}
		}
	}

	private boolean isResume;

	@Override
	protected void onResume() {
		super.onResume();
		isResume = true;
		if (!isEmpty()) {
			for (LifeCycleListener listener : mListeners) {
				listener.onActivityResumed(this);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResume = false;
		if (!isEmpty()) {
			for (LifeCycleListener listener : mListeners) {
				listener.onActivityPaused(this);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!isEmpty()) {
			for (LifeCycleListener listener : mListeners) {
				listener.onActivityStopped(this);
			}
		}
	}

	private boolean isEmpty() {
		return mListeners == null || mListeners.isEmpty();
	}

	/**
	 * Cancels the pending handler messages after unbinding, so a queued get_service message cannot
	 * bind again after release.
	 */
	@Override
	protected void onMonitoredReleaseSource() {
		if (mImgCache != null) {
			mImgCache.clear();
			mImgCache = null;
		}
		if (Gpscallbacks != null) {
			Gpscallbacks.clear();
			Gpscallbacks = null;
		}
		if (connetin != null) {
			unbindService(connetin);
			connetin = null;
		}
		// Pending adds, removes and service requests are discarded so none runs after release.
		oncreate.removeMessages(remove_listener);
		oncreate.removeMessages(add_listener);
		oncreate.removeMessages(get_service);
		// Each listener is released, then the list is cleared, so later lifecycle dispatches find
		// it empty.
		if (!isEmpty()) {
			for (LifeCycleListener listener : mListeners) {
				listener.onReleaseSource();
			}
			mListeners.clear();
		}
	}

	@Override
	public void onLowMemory() {
		// Listeners react to low memory before the superclass does.
		if (!isEmpty()) {
			for (LifeCycleListener listener : mListeners) {
				listener.onLowMemory(this);
			}
		}
		super.onLowMemory();
	}

	@Override
	public MonitoredActivity getMyContext() {
		return this;
	}

	@Override
	public boolean isResume() {
		return isResume;
	}

	@Override
	public boolean isDestroy() {
		return super.isDestroy();
	}

	@Override
	public LayoutInflater getLayoutInflater() {
		return super.getLayoutInflater();
	}

	public void startObserVerFling() {
		isStartObserVer = true;
	}

	private ArrayList<GpsCallback> Gpscallbacks;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector first; the detector does not change what normal
		// dispatch returns.
		gestureObserver.detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void finish() {
		super.finish();
		// Pages other than the home page replace the default exit animation; this must run after
		// super.finish().
		if (!homePage) {
			overridePendingTransition(R.anim.still_when_down, android.R.anim.slide_out_right);
		}
	}

	@Override
	public void onFling(int direction) {
		// Flings are ignored once startObserVerFling has been called or on the home page;
		// otherwise only direction -1 acts.
		if (isStartObserVer || homePage) {
			return;
		}
		if (direction == -1) {
			onBackPressed();
		}
	}
	public static interface  CompletionCallback{
		public void complete();
	}
}
