/*
 * Keeps one LoginManager on the application object, created on first use by getInstance.
 * bindActivity stores a handler and shows the logout dialog on the given activity. initSession
 * clears the handler and creates a DataManager for the activity, only the first time.
 */
package com.fenvatix.net.login;

import android.os.Handler;

import com.privino.cake.MyApplication;
import com.fenvatix.net.request.DataManager;
import com.fenvatix.net.request2.RequestHelper;
import com.lanrilix.app.baseActivity.ActivityHost;
import com.lanrilix.app.baseActivity.MonitoredActivity;

public class LoginManager {
	public final String tag = "com.fenvatix.net.loginInfo.LoginManager";
	private DataManager dataManager;
	private Handler handler;
/**单例模式*/
	private LoginManager() {
	}

	public static LoginManager getInstance() {
        if (MyApplication.getInstance().networkManager == null)
        	MyApplication.getInstance().networkManager = new LoginManager();
        return MyApplication.getInstance().networkManager;
	}

	public void release() {
	}

	public void bindActivity(Handler handler, MonitoredActivity ma) {
		// Goes through getInstance, so the handler lands on the application-held instance.
		this.getInstance().handler = handler;
		LogoutDialog.showLogoutDialog(ma);
	}
	
	public void initSession(Handler handler, RequestHelper controller,
			ActivityHost activity) {
		this.getInstance().handler = null;
		this.getInstance().initDataManager(controller, activity, handler);
	}
	private void initDataManager(RequestHelper controller,
			ActivityHost actContext, Handler handler) {

        if (dataManager == null)
            dataManager = new DataManager(actContext);
	}
}
