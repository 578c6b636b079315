/*
 * A base service that hands out lazily created network, image and storage helpers and records its
 * broadcast receivers so they can be unregistered together. It registers with the application on
 * create. When the service is destroyed, a one-time release path notifies the lifecycle listener
 * and releases the helpers. It then runs subclass cleanup, removes the service from the
 * application and unregisters every tracked receiver. finish() sets an exit flag and stops the
 * service, and isDestroy() reports that exit flag.
 */
package com.fenvatix.app.baseStruct;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.privino.cake.MyApplication;
import com.fenvatix.net.DataCache.ImageController;
import com.fenvatix.net.DataCache.SaveReadController;
import com.fenvatix.net.request2.RequestHelper;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class MyService extends Service implements MyToolsInterface {
    private final boolean isDebug = false;
    private final static String TAG = "MyService";
    /**
     * Static, so it is shared by every subclass instance: set on each start and cleared by
     * whichever instance is destroyed.
     */
    public static boolean isAlive;
    /**
     * Set by finish() and by the release path; this is the value isDestroy() reports.
     */
    private boolean isEixt;
    private boolean isDestroy;
    private boolean isRelease;
    private RequestHelper netController;
    private ImageController imagecontroller;
    private SaveReadController saveReadController;
    private LifeCycleListenerInterface lifeCycleListener;
    private ArrayList<broadCastEnty> mBroadcastReceiver;
    private Hashtable<BroadcastReceiver, broadCastEnty> mReceivers;

    /**
     * Binding clients receive this binder and call getService() for direct access to this
     * instance.
     */
    private MyBinder mBinder = new MyBinder();

    public class MyBinder extends Binder {
        public MyService getService() {
            return MyService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MyApplication application = (MyApplication) getApplication();
        // Paired with removeService in the release path.
        application.addService(this);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        isAlive = true;
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        // Guards against a second onDestroy, so the release and the static flag update happen
        // once.
        if (isDestroy) return;
        isDestroy = true;
        isAlive = false;
        onMyReleaseSource();
        super.onDestroy();
    }

    public abstract void onReleaseSource();

    public boolean isDestroy() {
        return isEixt;
    }

    public void finish() {
        // Returns early if already exiting or destroyed, so stopSelf() is requested at most once.
        if (isEixt) return;
        if (isDestroy) return;
        isEixt = true;
        stopSelf();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    private void onMyReleaseSource() {
        if (isRelease)
            return;
        isEixt = true;
        isRelease = true;
        // The listener hears of destruction first, while the helpers it may hold are still alive.
        if (lifeCycleListener != null)
            lifeCycleListener.onDestroyed(this);
        if (netController != null)
            netController.cancel();
        if (imagecontroller != null)
            imagecontroller.release();
        if (saveReadController != null)
            saveReadController.release();
        onReleaseSource();
        MyApplication application = (MyApplication) getApplication();
        application.removeService(this);
        if (!isEmptyBroadcast()) {
            // Each receiver not yet unregistered is unregistered; exceptions from the platform are
            // swallowed so one failure does not stop the rest.
            for (broadCastEnty en : mBroadcastReceiver) {
                if (!en.isUnRegister) {
                    en.isUnRegister = true;
                    try {
                        super.unregisterReceiver(en.receiver);
                    } catch (Exception e) {
                    }
                }
            }
            mBroadcastReceiver.clear();
            mReceivers.clear();
        }
    }

    private boolean isEmptyBroadcast() {
        return mBroadcastReceiver == null || mBroadcastReceiver.isEmpty();
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver,
                                   IntentFilter filter) {
        // The list and the map are created together and kept in step: every tracked receiver is in
        // both.
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new ArrayList<MyService.broadCastEnty>();
            mReceivers = new Hashtable<BroadcastReceiver, MyService.broadCastEnty>();
        }
        if (receiver == null)
            return null;
        // A receiver already tracked is not registered again, and the caller gets null instead of
        // a sticky intent.
        if (mReceivers.containsKey(receiver))
            return null;
        Intent ret = super.registerReceiver(receiver, filter);
        broadCastEnty en = new broadCastEnty();
        en.receiver = receiver;
        en.isUnRegister = false;
        mBroadcastReceiver.add(en);
        mReceivers.put(receiver, en);
        return ret;
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver,
                                   IntentFilter filter, String broadcastPermission,
                                   Handler scheduler) {
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new ArrayList<MyService.broadCastEnty>();
            mReceivers = new Hashtable<BroadcastReceiver, MyService.broadCastEnty>();
        }
        if (receiver == null)
            return null;
        if (mReceivers.containsKey(receiver))
            return null;
        Intent intent = super.registerReceiver(receiver, filter,
                broadcastPermission, scheduler);
        broadCastEnty en = new broadCastEnty();
        en.receiver = receiver;
        en.isUnRegister = false;
        mBroadcastReceiver.add(en);
        mReceivers.put(receiver, en);
        return intent;
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Only receivers registered through this class are unregistered; unknown ones are ignored
        // rather than passed to the platform.
        if (receiver != null && mReceivers != null) {
            if (mReceivers.containsKey(receiver)) {
                broadCastEnty en = mReceivers.remove(receiver);
                mBroadcastReceiver.remove(en);
                super.unregisterReceiver(receiver);
            }
        }
    }

    @Override
    public ImageController getImageController(int channelNums) {
        if (imagecontroller == null) {
            // channelNums is not used; the controller is always obtained with 2 and then reused.
            imagecontroller = ImageController.obtain(this, 2);
        }
        return imagecontroller;
    }

    @Override
    public SaveReadController getSave_Read_Controller() {
        if (saveReadController == null) {
            saveReadController = new SaveReadController(this);
        }
        return saveReadController;
    }

    @Override
    public Context getMyContext() {
        return this;
    }

    @Override
    public RequestHelper getNetControl() {
        if (netController != null)
            return netController;
        netController = new RequestHelper(this);
        return netController;
    }

    @Override
    public void setLifeCycleListenerInterface(LifeCycleListenerInterface listener) {
        this.lifeCycleListener = listener;
    }

    /**
     * Tracking record for one receiver; isUnRegister stops the release loop from unregistering it
     * twice.
     */
    private class broadCastEnty {
        BroadcastReceiver receiver;
        boolean isUnRegister;
    }
}
