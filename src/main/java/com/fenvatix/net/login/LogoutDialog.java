/*
 * Shows an alert that asks the user to log in, unless the activity has been destroyed. The left
 * button launches LoginActivity and the right button cancels with no action; no centre button,
 * custom view or cancel listener is given. The message depends on the stored token: an empty token
 * means the user never logged in, otherwise the login is treated as expired.
 */
package com.fenvatix.net.login;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.ralririo.ui.login.LoginActivity;
import com.fenvatix.app.baseStruct.MyBaseUtils;
import com.lanrilix.app.baseActivity.MonitoredActivity;

public class  LogoutDialog {
    public static void showLogoutDialog(final MonitoredActivity activity) {
        // A destroyed activity has no window to show the dialog on.
        if (!activity.isDestroy())
            MyBaseUtils.ShowAlertDialog(activity, new MyBaseUtils.ShowAlertDialogInterface() {
                @Override
                public View onCreateView(LayoutInflater inflater) {
				    return null;
                }

                @Override
                public String getTitle() {
                    return "温馨提醒";
                }

                @Override
                public String getLefText() {
                    return activity.getResources().getString(R.string.logoutconfirm);
                }

                @Override
                public String getCenterText() {
                    return null;
                }

                @Override
                public String getRightText() {
                    return activity.getResources().getString(R.string.logoutcancel);
                }

                @Override
                public Runnable getLeftJob() {
                    return new Runnable() {
                        @Override
                        public void run() {
                            LoginActivity.launchLogin(activity);
                        }
                    };
                }

                @Override
                public Runnable getCenterJob() {
                    return null;
                }

                @Override
                public Runnable getRightJob() {
                    return null;
                }

                @Override
                public DialogInterface.OnCancelListener getOnCancelListener() {
                    return null;
                }

				@Override
				public String getMessage() {
					// The token, not the user id, decides the message; null or empty gives the
					// not-logged-in text.
					String userId=AppPrefs.getInstance(activity).getToken();
					String message="";
					if(TextUtils.isEmpty(userId)){
						message="亲，您还没有登录哦，快去登录吧！";
					}
					else{
						message="亲，您的登录信息已经过期了，请您重新登录！";
					}
					return message;
				}
            });
    }
}
