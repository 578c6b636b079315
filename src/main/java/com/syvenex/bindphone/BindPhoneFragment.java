/*
 * Collects a phone number and a verification code on a bind-phone screen wrapped in a PageLayout.
 * Tapping the get-code group checks the number and starts a 60-second countdown that timerHandler
 * drives by posting itself a countdownMessage each second, with updateCountdown rewriting the
 * label on each tick. The same handler also accepts response messages and picks a toast from their
 * arg2. Tapping confirm checks that both fields are filled and keeps the trimmed values in
 * phoneNumber and verifyCode. onReleaseSource drops any pending tick so no countdown step runs
 * after release.
 */
package com.syvenex.bindphone;

import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privino.cake.R;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.util.CommonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindPhoneFragment extends MyFragment implements View.OnClickListener {
    private com.syvenex.common.PageLayout pageLayout;
    private MyFragmentActivity activity;
    private View rootView;
    private EditText phoneInput;
    private EditText codeInput;
    private Button confirmButton;

    private String phoneNumber;
    private String verifyCode;

    public BindPhoneFragment() {

    }

    public static MyFragment newInstance() {
        MyFragment f = new BindPhoneFragment();
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cached once here, and onCreateView, the click handlers and the timer
        // handler all rely on it being set before they run.
        activity = (MyFragmentActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageLayout = com.syvenex.common.PageLayout.create(activity, inflater, container);
        pageLayout.setContentLayout(R.layout.bindingphone_layout);
        rootView = pageLayout.getContentView();

        phoneInput = (EditText) rootView.findViewById(R.id.importphone);

        codeInput = (EditText) rootView.findViewById(R.id.importverify);

        View fh20_getvercode_group = rootView.findViewById(R.id.fh20_getvercode_group);

        fh20_getvercode_group.setOnClickListener(this);

        confirmButton = (Button) rootView.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);

        // The wrapper's root is returned, not rootView; rootView is only the inner content used
        // for the findViewById lookups above.
        return pageLayout.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageLayout.setTitle(R.string.bindingphone);
        pageLayout.showBackButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                activity.finish();
            }
        });

    }

    @Override
    public void onReleaseSource() {
        // Cancels the queued tick; without this a pending countdownMessage could still reach
        // updateCountdown and touch the released views.
        timerHandler.removeMessages(countdownMessage);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.fh20_getvercode_group:
                requestVerifyCode();
                break;
            case R.id.confirm:
                codeInput.getText().toString();
                 CommonUtils.hideSoftInput(activity);
                 // Both fields are trimmed, so input of only spaces counts as empty. The phone
                 // field is checked before the code field, and the first empty one is shaken and
                 // gets a toast.
                 String nameStr = phoneInput.getText().toString().trim();
                 String vcodeStr = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(nameStr)) {
                     CommonUtils.shakeView(phoneInput);
                     activity.showToast(R.string.ui_login_phone_hint);
                     return;
                 }

                 if (TextUtils.isEmpty(vcodeStr)) {
                     CommonUtils.shakeView(codeInput);
                     activity.showToast(R.string.user_vcode);
                     return;
                 }

                 // The values are kept only after both emptiness checks pass.
                 phoneNumber = nameStr;
                 verifyCode = vcodeStr;
                break;
        }

    }

    private final int countdownMessage = -10000;
    private final int countdownSeconds = 60;
    /**
     * elapsedSeconds is 0 whenever no countdown runs, and requestVerifyCode uses that to ignore
     * taps while a countdown is active.
     */
    private int elapsedSeconds = 0;
    // Countdown ticks arrive as countdownMessage; other messages carry a network response
    private Handler timerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Ticks are told apart from response messages only by what being countdownMessage;
            // every other message is treated as carrying a NetResponse in obj.
            if (msg.what == countdownMessage) {
                elapsedSeconds++;
                updateCountdown();
            } else {
                BaseNetRequest.NetResponse response = (BaseNetRequest.NetResponse) msg.obj;
                String info = null;
                // arg2 picks the toast: 998 shows a fixed string resource, 999 shows response.data
                // cast to String, and any other value shows nothing.
                switch (msg.arg2) {
                    case 998:
                        activity.showToast(R.string.user_vcode_sms_send);
                        break;
                    case 999:
                        info = (String) response.data;
                        activity.showToast(info);
                        break;
                }

            }
        }
    };

    private void updateCountdown() {
        TextView fh20_getvercode = (TextView) rootView.findViewById(R.id.fh20_getvercode);
        // Trace: elapsedSeconds 0 shows 60, 1 shows 59, up to 59 showing 1; at 60 the test 60 > 59
        // holds, so the counter resets, ticks stop and the label switches to the re-get text.
        if (elapsedSeconds > (countdownSeconds - 1)) {
            elapsedSeconds = 0;
            timerHandler.removeMessages(countdownMessage);
            fh20_getvercode.setText(R.string.user_regetVcode);
        } else {
            int value = countdownSeconds - elapsedSeconds;
            String args = activity.getResources().getString(R.string.user_second);
            args = String.format(args, value);
            fh20_getvercode.setText(args);

            // Removing before sending keeps at most one tick queued, so repeated calls never speed
            // up the countdown.
            timerHandler.removeMessages(countdownMessage);
            timerHandler.sendEmptyMessageDelayed(countdownMessage, 1000);
        }
    }

    private void requestVerifyCode() {
        // Taps while elapsedSeconds is above 0, that is during a running countdown, do nothing.
        if (elapsedSeconds <= 0) {
            CommonUtils.hideSoftInput(activity);
            String nameStr = phoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(nameStr)) {
                CommonUtils.shakeView(phoneInput);
                activity.showToast(R.string.ui_login_phone_hint);
            } else if (!isValidPhone(nameStr)) {
                //用户名格式错误时给出提示
                CommonUtils.shakeView(phoneInput);
                activity.showToast(R.string.phone_name_mistake);
            } else {
                // With elapsedSeconds at 0 this shows the full 60 at once and queues the first
                // tick one second later.
                updateCountdown();
                timerHandler.removeMessages(countdownMessage);
                timerHandler.sendEmptyMessageDelayed(countdownMessage, 1000);
            }
        }
    }


    public boolean isValidPhone(String mobiles) {
        // Accepts exactly 11 digits starting with 1: eleven digits with a leading 1 match, while
        // ten digits, twelve digits or a leading 2 do not.
        Pattern p = Pattern.compile("^(1)\\d{10}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();

    }
}
