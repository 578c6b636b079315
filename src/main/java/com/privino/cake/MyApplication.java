/*
 * Application subclass that starts the app's SDKs and the image loader in onCreate and exposes
 * itself as a process-wide singleton. The constructor records the instance, but the ActivityStack
 * that the activity and service methods delegate to is only created in onCreate, so those methods
 * work only after onCreate has run. finishActivitiesUntil and onTerminate both go through
 * releaseResources, which releases the network manager at most once.
 */
package com.privino.cake;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.ralririo.ui.memorial.ContactEntity;
import com.fenvatix.app.baseStruct.MyService;
import com.fenvatix.net.login.LoginManager;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    private ActivityStack activityStack;
    /**
     * Set in the constructor, so it is available as soon as the system has created the Application
     * object.
     */
    private static MyApplication instance;
    public LoginManager networkManager;
    public final int flags;
    /**
     * Soft references let the garbage collector reclaim entries under memory pressure, so a reader
     * has to handle get() returning null.
     */
    public static List<SoftReference<ContactEntity>> memorialPages = new ArrayList<SoftReference<ContactEntity>>();
    public static boolean isActive=true;

    public MyApplication() {

        activityStack = null;
        flags = 0;
        instance = this;
    }

    public static MyApplication getInstance() {

        return instance;
    }

    /**
     * A null argument returns the stored instance; any other Application is cast, which throws
     * ClassCastException if it is not a MyApplication.
     */
    public static MyApplication castInstance(Application app) {
        if(app == null){
            return instance;
        }
        return (MyApplication) app;
    }

    public void addActivity(Activity activity) {
        activityStack.pushActivity(activity);
    }

    public void addService(MyService service) {
        activityStack.pushService(service);
    }

    public void removeActivity(Activity activity) {
        activityStack.finishActivity(activity);
    }

    public void removeService(MyService service) {
        activityStack.finishService(service);
    }

    public Activity getCurrentActivity() {
        return activityStack.getTopActivity();
    }

    /**
     * After the activities are finished it also calls releaseResources, which sets terminated, so
     * a later call or onTerminate releases nothing more.
     */
    public void finishActivitiesUntil(Class<?> cls) {
        activityStack.finishActivitiesUntil(cls);
        releaseResources();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The callback only logs whether the X5 core loaded; onCoreInitFinished does nothing.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean x5Loaded) {
                // x5内核初始化完成的回调，x5Loaded 表示x5内核是否加载成功
                Log.d("app", " onViewInitFinished is " + x5Loaded);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);//Bugly异常信息收集的appid

        JPushInterface.setDebugMode(false);
        JPushInterface.init(getApplicationContext());

        // Every stack method dereferences this field, so none of them may be called before this
        // line runs.
        activityStack = new ActivityStack();
        //初始化百度地图SDK
        SDKInitializer.initialize(getApplicationContext());

        // Images are cached in memory and on disk by default. The configuration keeps only one
        // size per image in memory, names disk files by MD5 and runs the newest queued task first.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // ImageLoader has to be initialized before any display call made elsewhere in the app.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        releaseResources();
    }

    private boolean terminated;

    /**
     * terminated is never reset, so the network manager is released at most once per process.
     */
    private void releaseResources() {
        if (!this.terminated) {
            this.terminated = true;
            if (this.networkManager != null) {
                this.networkManager.release();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
