/*
 * Hosts AddBirthdayFragment as the whole content of an activity: onCreate builds the fragment from
 * the "bun" bundle extra and finishes when none is returned, and back presses go to the fragment.
 */
package com.syvenex.birthdy;

import android.content.Context;
import android.content.Intent;
import android.mysupport.v4.app.FragmentManager;
import android.mysupport.v4.app.FragmentTransaction;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;

import com.ralririo.friend.FriendItemData;

public class AddBirthdayActivity extends MyFragmentActivity {
    @Override
    public void onReleaseSource() {
    }

    private AddBirthdayFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null means the superclass restores no saved instance state when the activity is
        // recreated.
        super.onCreate(null);
        Intent intent = getIntent();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Bundle bun = intent.getBundleExtra("bun");
        fragment = AddBirthdayFragment.newInstance(bun);
        // With a null fragment there is nothing to show, so the activity closes before any
        // transaction step runs.
        if (fragment == null) {
            finish();
            return;
        }
        transaction.a(android.R.id.content, fragment);
        transaction.a();
    }

    public static void start(Context context, FriendItemData item) {
        Intent intent = new Intent(context, AddBirthdayActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("friendItem", item);

        intent.setAction("AddBirthdayActivityaddbirthday");
        context.startActivity(intent);
    }

    /**
     * Does not call super, so the back key does not close the activity here; handleBack decides
     * what happens.
     */
    @Override
    public void onBackPressed() {
        fragment.handleBack();
    }

}
