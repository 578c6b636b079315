/*
 * Hosts every login-flow screen in one activity and picks the fragment to show from the Intent
 * action. The static starters build each action as "LoginActivity" plus a suffix, and onCreate
 * compares the incoming action against the same concatenated strings, so a starter and its branch
 * must use the same suffix. Each starter adds FLAG_ACTIVITY_NEW_TASK, which Android requires when
 * startActivity is called from a Context that is not an Activity.
 */
package com.syvenex.login;

import android.content.Context;
import android.content.Intent;
import android.mysupport.v4.app.FragmentManager;
import android.mysupport.v4.app.FragmentTransaction;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvatix.app.baseFragment.MyFragment;

public class LoginActivity extends MyFragmentActivity {
	
	public static void startRegister(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("LoginActivity"+"regin");
		context.startActivity(intent);
	}
	
	/**
	 * The extras are stored under "username", "password" and "vcode", the keys the SetUserInfo
	 * branch of onCreate reads back.
	 */
	public static void startWithUserInfo(Context context,String phonename,String password,String vcode) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("LoginActivity"+"SetUserInfo");
		intent.putExtra("username", phonename);
		intent.putExtra("password", password);
		intent.putExtra("vcode", vcode);
		context.startActivity(intent);
	}
	
	public static void startFindPassword(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("LoginActivity"+"FindPassword");
		context.startActivity(intent);
	}
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.a();
        MyFragment fragment = null;
        Intent intent = getIntent();
        // A null Intent or the "login" action shows the login screen.
        if (null == intent || TextUtils.equals(intent.getAction(), "LoginActivity"+"login")) {
        	fragment = LoginFragment.newInstance();
        } else {
        	// Registration and password recovery share RegisterFragment and differ only in the
        	// boolean passed to it.
        	if (TextUtils.equals(intent.getAction(), "LoginActivity"+"regin")) {
        		fragment = RegisterFragment.newInstance(false);
        	} else if (TextUtils.equals(intent.getAction(), "LoginActivity"+"FindPassword")) {
        		fragment = RegisterFragment.newInstance(true);
        	} else if (TextUtils.equals(intent.getAction(), "LoginActivity"+"setpassword")) {
        		// The set and reset password actions both read the "phonename" and "vcode" extras
        		// and differ only in the reset flag.
        		fragment = SetPasswordFragment.newInstance(intent.getStringExtra("phonename"),intent.getStringExtra("vcode"),false);
        	} else if (TextUtils.equals(intent.getAction(), "LoginActivity"+"Resetpassword")) {
        		fragment = SetPasswordFragment.newInstance(intent.getStringExtra("phonename"),intent.getStringExtra("vcode"),true);
        	} else if (TextUtils.equals(intent.getAction(), "LoginActivity"+"SetUserInfo")) {
        		fragment = UserInfoCompleteFragment.newInstance(intent.getStringExtra("username"),intent.getStringExtra("password"),intent.getStringExtra("vcode"));
        	}
        }
        
        ft.a(android.R.id.content, fragment);
        ft.a();
    	
    }

	@Override
	public void onReleaseSource() {
		
	}
	
}
