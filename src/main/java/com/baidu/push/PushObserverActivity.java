/*
 * Activity opened from push intents that shows a birthday reminder when it gets the birthday
 * action. The incoming intent is stored in onCreate or onNewIntent and is handled only once the
 * window is attached, then cleared. For the birthday action it opens the main activity, shows a
 * reminder popup with the person's name, and finishes when that popup is dismissed. A null intent
 * or an empty name finishes it at once. Page views are reported to analytics on resume and pause.
 */
package com.baidu.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.c.a.popup.BirthdayAwokeDialog;
import com.ralririo.ui.main.MainActivity;
import com.umeng.analytics.MobclickAgent;
import com.lanrilix.app.baseActivity.MonitoredActivity;

public class PushObserverActivity extends MonitoredActivity {
    private static String Action_Push_Observer = "PushObserverActivityPUSHOBSERVER";
    private static String Action_Push_Birthday = "PushObserverActivitybirthday";
    public static final String TAG = "PushObserverActivity";
    private Intent intent = null;
    private BirthdayAwokeDialog dialog = null;

    @Override
    public void onReleaseSource() {
    }

    public static String GetPushObserStr(Context context) {
        Intent intent = new Intent(context, PushObserverActivity.class);
        intent.addFlags(335544320);
        intent.setAction(Action_Push_Observer);
        // Only builds the observer-action intent and returns it serialized as a URI string;
        // nothing is started here.
        return intent.toURI();
    }

    public static void showBirthday(Context context, String person_name) {
        Intent intent = new Intent(context, PushObserverActivity.class);
        intent.addFlags(335544320);
        intent.setAction(Action_Push_Birthday);
        intent.putExtra("str", person_name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.intent = getIntent();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The stored intent is handled once and then cleared, so a later attach finds null and
        // finishes the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PushObserverActivity.this.treatIntent(PushObserverActivity.this.intent);
                PushObserverActivity.this.intent = null;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.a(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        MobclickAgent.b(getClass().getSimpleName());
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A newly delivered intent is only stored here; treatIntent reads it at the next window
        // attach.
        this.intent = intent;
    }

    /**
     * Actions other than the birthday action, including the observer action, are ignored and leave
     * the activity open.
     */
    private void treatIntent(Intent intent) {
        if (intent == null) {
            finish();
        } else if (TextUtils.equals(intent.getAction(), Action_Push_Birthday)) {
            String str = intent.getStringExtra("str");
            if (TextUtils.isEmpty(str)) {
                finish();
                return;
            }
            MainActivity.launch(getApplicationContext());
            if (this.dialog == null) {
                this.dialog = new BirthdayAwokeDialog(this);
            }
            this.dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    PushObserverActivity.this.finish();
                }
            });
            this.dialog.show(str);
        }
    }
}
