/*
 * Hosts the sign-in, registration, phone binding, password recovery and password setting screens
 * in one activity, choosing the fragment from the intent action. The static launch methods encode
 * their arguments as a string array extra, and onCreate decodes it and adds the matching fragment
 * to the window content, on first creation only.
 */
package com.ralririo.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.ralririo.ui.base.BaseActivity;

public class LoginActivity extends BaseActivity {
    private FragmentManager fragmentManager = getSupportFragmentManager();

    public static void launchLogin(Context activity) {
        startWithAction(activity, "login", true);
    }

    public static void launchRegister(Context activity) {
        startWithAction(activity, "register", false);
    }

    public static void launchBind(Context activity, String phone) {
        startWithAction(activity, "bind", false, phone);
    }

    public static void launchFind(Context activity) {
        startWithAction(activity, "find", false);
    }

    public static void launchSetPassword(Context activity, String phone, int action, boolean pwd) {
        // The int and boolean travel as strings, for example action 3 and pwd true become "3" and
        // "1"; the set case in onCreate parses them back in this order.
        startWithAction(activity, "set", false, phone, action + "", pwd ? "1" : "0");
    }

    private static void startWithAction(Context c, String action, boolean isClearTop, String... args) {
        Intent i = new Intent();
        i.setClass(c, LoginActivity.class);
        i.setAction(action);
        // With no extra arguments this stores an empty array, not null.
        i.putExtra("args", args);
        // Only login with isClearTop reuses an existing instance by clearing the activities above
        // it; every other action starts with NEW_TASK, which also lets a non-activity Context
        // start it.
        if (isClearTop && action.equals("login")) {
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment already added, so adding
        // another here would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction ft;
        Fragment fragment;
        final String[] bundle = getIntent().getExtras().getStringArray("args");
        String action = getIntent().getAction();
        switch (action) {
            case "register":
                fragment = VerifyPhoneFragment.newInstance(8801);
                ft = fragmentManager.beginTransaction();
                ft.add(android.R.id.content, fragment, "fragment");
                ft.commit();
                break;
            case "set":
                // Expects the three entries from launchSetPassword: phone, the action number and
                // the "1" or "0" flag.
                fragment = SetPwdFragment.newInstance(bundle[0], Integer.valueOf(bundle[1]), bundle[2].equals("1"));
                ft = fragmentManager.beginTransaction();
                ft.add(android.R.id.content, fragment, "fragment");
                ft.commit();
                break;
            case "bind":
                // launchBind with a null or empty phone gives a one-element array whose entry is
                // empty, taking this path to the variant with no preset phone.
                if (bundle == null || TextUtils.isEmpty(bundle[0])) {
                    fragment = VerifyPhoneFragment.newInstance(8803);
                    ft = fragmentManager.beginTransaction();
                    ft.add(android.R.id.content, fragment, "fragment");
                    ft.commit();
                    break;
                }
                fragment = VerifyPhoneFragment.newInstance(bundle[0]);
                ft = fragmentManager.beginTransaction();
                ft.add(android.R.id.content, fragment, "fragment");
                ft.commit();
                break;
            case "find":
                fragment = VerifyPhoneFragment.newInstance(8802);
                ft = fragmentManager.beginTransaction();
                ft.add(android.R.id.content, fragment, "fragment");
                ft.commit();
                break;
            case "login":
                fragment = new LoginFragment();
                ft = fragmentManager.beginTransaction();
                ft.add(android.R.id.content, fragment, "fragment");
                ft.commit();
                break;
            default:
                // An unknown action closes the activity without showing anything.
                finish();
        }
    }
}
