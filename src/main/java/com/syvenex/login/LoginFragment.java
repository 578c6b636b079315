/*
 * Login screen: inflates the login layout inside a PageLayout frame, then wires a back button, a
 * register button in the title bar, and the login and forgot-password buttons. submitLogin checks
 * that both trimmed fields are non-empty and keeps them in username and password. The handler
 * reads those stored values later: on arg2 998 it writes them to AppPrefs and closes the activity,
 * and on 999 it shows the response text. Lifecycle order matters: activity is set in onCreate,
 * page and rootView in onCreateView, and onActivityCreated uses all three.
 */
package com.syvenex.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.common.PageLayout;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.net.request.DataManager;
import com.fenvatix.util.CommonUtils;

public class LoginFragment extends MyFragment {
	private MyFragmentActivity activity;
	public final String fragmentTag ="com.syvenex.login.LoginFragment";
	private PageLayout page;
	private DataManager request;
	private View rootView;
	private String username;
	private String password;

	public static LoginFragment newInstance() {
		LoginFragment fragment = new LoginFragment();
		return fragment;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        request = new DataManager(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	page = PageLayout.create(activity, inflater, container);
    	// attachToRoot is false because page.setContentView places the view. The fragment returns
    	// the frame's root view, not rootView.
    	rootView = inflater.inflate(R.layout.fh20_login_page, page.getContentContainer(), false);
    	page.setContentView(rootView);
        return page.getRootView();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        page.setTitle(R.string.login_title);
        page.showBackButton(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	// toggleSoftInput flips keyboard visibility rather than forcing it hidden, and it
            	// is called both before and after finish().
            	InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				activity.finish();
				imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
            }
            
        }); 
        page.setRightButton(R.string.celerity_register, new OnClickListener() {

            @Override
            public void onClick(View v) {
				// Opens another LoginActivity with the register action instead of swapping the
				// fragment in this one.
				LoginActivity.startRegister(activity);
            }
            
        });
        
        final View once_login = rootView.findViewById(R.id.once_login);
        final View forget_password  = rootView.findViewById(R.id.forget_password);
        
        OnClickListener click = new OnClickListener() {

            @Override
            public void onClick(View v) {
            	// One listener serves both buttons and tells them apart by identity against the
            	// captured views.
            	if (v==once_login) {
            		submitLogin();
            	} else if (v == forget_password) {
            		openFindPassword();
            		finish();
            	}
            }
        	
        };
    	once_login.setOnClickListener(click);
    	forget_password.setOnClickListener(click);
    }
    
    @Override
    public void onReleaseSource() {
    	
    }
    
    /**
     * The fields are checked in order, so only the first empty one is flagged. Values are trimmed
     * first, so a name of "  " counts as empty: the name view shakes, the phone hint toast shows,
     * and the password is not checked. On success the method only stores the values for the
     * handler to use.
     */
    private void submitLogin() {
        CommonUtils.hideSoftInput(activity);
        EditText name = (EditText) rootView.findViewById(R.id.fh20_input_name);
        String nameStr = name.getText().toString().trim();
        EditText password = (EditText) rootView.findViewById(R.id.fh20_input_password);
        String passwordStr = password.getText().toString().trim();
        if (TextUtils.isEmpty(nameStr)) {
        	CommonUtils.shakeView(name);
        	activity.showToast(R.string.ui_login_phone_hint);
        } else if (TextUtils.isEmpty(passwordStr)) {
        	CommonUtils.shakeView(password);
        	activity.showToast(R.string.ui_login_password_hint);
        } else {
        	username = nameStr;
        	this.password = passwordStr;
        }
    }
    
    private void openFindPassword() {
			LoginActivity.startFindPassword(activity);
    }

    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BaseNetRequest.NetResponse response = (BaseNetRequest.NetResponse) msg.obj;
            switch (msg.arg2) {
                case 998:
                	// These lines save the username and password kept by submitLogin, not values
                	// taken from the response.
                	AppPrefs.getInstance(getActivity()).setUserName(username);
                	AppPrefs.getInstance(getActivity()).setPassword(password);
                	activity.finish();
                    break;
                case 999:
                	
                	// For code 999, response.data must be a String or the cast fails.
                	activity.showToast((String)response.data);
                    break;
                default:
                    break;
            }
        }
    };
    
    

}
