/*
 * One screen serves both registration and password recovery. The findPassword argument picks
 * between them, and in this code it only changes the title. The get-code button checks the phone
 * number and starts a 60-second resend countdown driven by delayed handler messages. The confirm
 * button checks the phone and code fields and stores them in phone and vcode. elapsedSeconds is
 * the shared countdown state: requestVerifyCode only acts while it is zero or less, each tick
 * increments it, updateCountdown resets it at the limit, and onReleaseSource clears it together
 * with any pending ticks.
 */
package com.syvenex.login;

import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.privino.cake.R;
import com.syvenex.common.PageLayout;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.util.CommonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterFragment extends MyFragment {

	private MyFragmentActivity activity;
	public final String fragmentTag = "com.syvenex.login.RegisterFragment";
	private PageLayout page;
	private View rootView;
	private boolean findPassword;
	private String vcode;
	private String phone;

	/**
	 * The flag goes into the arguments Bundle, which Android keeps when it re-creates the
	 * fragment.
	 */
	public static RegisterFragment newInstance(boolean findPassword) {
		RegisterFragment fragment = new RegisterFragment();

		Bundle bun = new Bundle();
		bun.putBoolean("findPassword", findPassword);
		fragment.setArguments(bun);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		Bundle bun = getArguments();
		// Without arguments, findPassword stays false, which means register mode.
		if (null != bun) {
			findPassword = bun.getBoolean("findPassword");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		page = PageLayout.create(activity, inflater, container);
		rootView = inflater.inflate(R.layout.fh20_register_page,
				page.getContentContainer(), false);
		page.setContentView(rootView);
		return page.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		page.setTitle(findPassword ? R.string.user_findpaswordtitle
				: R.string.user_registertitle);
		page.showBackButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}

		});

		final View fh20_getvercode_group = rootView
				.findViewById(R.id.fh20_getvercode_group);
		final View comfirm = rootView.findViewById(R.id.comfirm);

		OnClickListener click = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == comfirm) {
					submitRegister();
				} else if (v == fh20_getvercode_group) {
					requestVerifyCode();
				}
			}

		};
		comfirm.setOnClickListener(click);
		fh20_getvercode_group.setOnClickListener(click);
	}

	@Override
	public void onReleaseSource() {
		// Cancels any queued tick and resets the counter, so no later tick updates the label and
		// the next request starts from 60.
		handler.removeMessages(COUNTDOWN_WHAT);
		elapsedSeconds = 0;

	}
	
	
    /**
     * Like login, the fields are checked in order and trimmed, so only the first empty field is
     * shaken and reported. On success the method only stores phone and vcode.
     */
    private void submitRegister() {
        CommonUtils.hideSoftInput(activity);
        EditText name = (EditText) rootView.findViewById(R.id.fh20_input_name);
        String nameStr = name.getText().toString().trim();
        EditText vcode = (EditText) rootView.findViewById(R.id.fh20_input_vcode);
        String vcodeStr = vcode.getText().toString().trim();
        if (TextUtils.isEmpty(nameStr)) {
        	CommonUtils.shakeView(name);
        	activity.showToast(R.string.ui_login_phone_hint);
        } else if (TextUtils.isEmpty(vcodeStr)) {
        	CommonUtils.shakeView(vcode);
        	activity.showToast(R.string.user_vcode);
        } else {
        	phone = nameStr;
        	this.vcode = vcodeStr;
        }
    }
    
    /**
     * Accepts exactly eleven digits starting with 1. For example, "10000000000" matches, while
     * "2000000000" and "+10000000000" do not. Callers pass a trimmed, non-empty string.
     */
    public boolean isValidPhone(String mobiles){    
        Pattern p = Pattern.compile("^(1)\\d{10}$");    
        Matcher m = p.matcher(mobiles);    
        return m.matches();    
    }
	
	/**
	 * Seconds since the countdown started; 0 means no countdown is running.
	 */
	private int elapsedSeconds = 0;
	/**
	 * Marks countdown ticks so the shared handler can tell them apart from network result
	 * messages.
	 */
	private final int COUNTDOWN_WHAT = -10000;
	private final int COUNTDOWN_SECONDS = 60;
    
    private void requestVerifyCode() {
    	
    	// Taps are ignored once a tick has raised elapsedSeconds. During the first second it is
    	// still 0, so a second tap gets through again, and the removeMessages below keeps that
    	// from queuing two ticks.
    	if (elapsedSeconds<=0) {
	        CommonUtils.hideSoftInput(activity);
	        EditText name = (EditText) rootView.findViewById(R.id.fh20_input_name);
	        String nameStr = name.getText().toString().trim();
	        if (TextUtils.isEmpty(nameStr)) {
	        	CommonUtils.shakeView(name);
	        	activity.showToast(R.string.ui_login_phone_hint);
	        } else if (!isValidPhone(nameStr)) {
	        	CommonUtils.shakeView(name);
	        	activity.showToast(R.string.phone_name_mistake);
	        } else {
				// With elapsedSeconds at 0 this shows 60 and queues a tick itself. The
				// remove-and-send that follows leaves exactly one tick pending.
				updateCountdown();
				handler.removeMessages(COUNTDOWN_WHAT);
				handler.sendEmptyMessageDelayed(COUNTDOWN_WHAT, 1000);
				
	        }
    	}
    }
    
    /**
     * Trace: at 0 the label shows 60, at 59 it shows 1, and at 60 the test 60 > 59 resets the
     * counter, cancels ticks and shows the re-get label. The label therefore counts down from 60
     * to 1 over 60 seconds before get-code works again.
     */
    private void updateCountdown() {
    	TextView fh20_getvercode = (TextView)rootView.findViewById(R.id.fh20_getvercode);
    	if (elapsedSeconds>COUNTDOWN_SECONDS-1) {
    		elapsedSeconds = 0;
    		handler.removeMessages(COUNTDOWN_WHAT);
    		fh20_getvercode.setText(R.string.user_regetVcode);
    	} else {
    		int value = COUNTDOWN_SECONDS-elapsedSeconds;
    		String args = activity.getResources().getString(R.string.user_second);
    		// user_second is a format string that receives the remaining seconds as an int.
    		args = String.format(args, value);
    		fh20_getvercode.setText(args);
			// Removing before sending keeps at most one tick queued.
			handler.removeMessages(COUNTDOWN_WHAT);
			handler.sendEmptyMessageDelayed(COUNTDOWN_WHAT, 1000);
    	}
    }
    
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// one tick of the resend countdown per second
        	if (msg.what==COUNTDOWN_WHAT) {
        		elapsedSeconds++;
        		updateCountdown();
        	} else {
        		// Any message without the countdown code is read as a network result, and only
        		// arg2 999 is acted on: it shows the response text.
        		BaseNetRequest.NetResponse response = (BaseNetRequest.NetResponse) msg.obj;
        		switch (msg.arg2) {
        		case 999:
        			
        			activity.showToast((String)response.data);
        			break;
        		default:
        			break;
        		}
        	}
            
        }
    };
	
	
}
