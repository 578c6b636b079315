/*
 * Lets the user set a new password: the save button checks the two fields in a fixed order, then
 * sends a common.set_password request through ApiClient2 with parameters built from AppPrefs. The
 * password sent is kept in sentPassword, and only the success callback writes it to AppPrefs and
 * closes the screen, while API errors and exceptions just show a toast. The screen is a PageLayout
 * wrapper whose content is the password layout.
 */
package com.syvenex.password;

import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ViewUtils;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.fenvatix.app.baseFragment.MyFragment;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class ChangePasswordFragment extends MyFragment implements View.OnClickListener {
    private com.syvenex.common.PageLayout pageLayout;
    private MyFragmentActivity activity;
    private View rootView;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private AppPrefs userAccount;
    private String accountId;

    private View saveButton;

    private boolean passwordChanged = false;

    private String sentPassword;


    @Override
    public void onReleaseSource() {

    }

    public ChangePasswordFragment() {

    }

    public static MyFragment newInstance() {
        MyFragment f = new ChangePasswordFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is captured here for the toasts and the API client calls made later.
        activity = (MyFragmentActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageLayout = com.syvenex.common.PageLayout.create(activity, inflater, container);
        pageLayout.setContentLayout(R.layout.alterpassword_layout);
        rootView = pageLayout.getContentView();

        // The AppPrefs instance stays in userAccount because savePasswordAndFinish writes the new
        // password back through it.
        userAccount = AppPrefs.getInstance(getActivity());
        accountId = userAccount.getPassword();

        newPasswordInput = (EditText) rootView.findViewById(R.id.newpw);

        newPasswordInput.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

            @Override

            public void onFocusChange(View arg0, boolean arg1) {

            }

        });
        confirmPasswordInput = (EditText) rootView.findViewById(R.id.affirmpw);

        saveButton = rootView.findViewById(R.id.savebutton);
        saveButton.setOnClickListener(this);


        return pageLayout.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageLayout.setTitle(R.string.alterpassword);
        pageLayout.showBackButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewUtils.hideSoftKeyboard(getActivity());
                activity.finish();
                passwordChanged = true;
            }
        });

    }

    @Override

    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.savebutton:
                String password = newPasswordInput.getText().toString();
                String confirmPassword = confirmPasswordInput.getText().toString();

                // Allows 6 to 20 ASCII letters or digits only: abc123 passes, while abc12 (five
                // characters) or abc 123 (a space) fails.
                boolean result = Pattern.matches("[0-9A-Za-z]{6,20}", newPasswordInput.getText());

                // Checks run in order and only the first failure is reported: empty new password,
                // bad format, empty confirmation, mismatch. Only the two empty cases also shake
                // their field.
                if (TextUtils.isEmpty(newPasswordInput.getText())) {
                    Toast.makeText(activity, "新密码不能为空", Toast.LENGTH_SHORT).show();
                    ViewUtils.shakeView(newPasswordInput);
                } else if (!result) {
                    Toast.makeText(activity, "密码应为6-20位的字母，数字或组合", Toast.LENGTH_SHORT).show();

                } else if (TextUtils.isEmpty(confirmPasswordInput.getText().toString())) {
                    Toast.makeText(activity, "确认密码不能为空", Toast.LENGTH_SHORT).show();
                    ViewUtils.shakeView(confirmPasswordInput);

                } else if (!password.equals(confirmPassword)) {
                    Toast.makeText(activity, "确认密码与新密码不一致,请重新填写", Toast.LENGTH_SHORT).show();
 
                } else {
                    // The base parameters come from AppPrefs; old_password is sent as an empty
                    // string and password as the new field's text.
                    Bundle params = AppPrefs.getInstance(activity).buildRequestParams();
                    params.putString("old_password", "");
                    params.putString("password", "" + newPasswordInput.getText());
                    // Kept before the request so the success callback stores exactly what was
                    // sent, even if the field is edited while waiting.
                    sentPassword = password;

                    // Only onComplete saves and closes; onException shows the network message and
                    // leaves the screen open.
                    ApiClient2.getInstance(activity).invoke("common.set_password", params, new ApiInvokeListener() {

                        @Override
                        public void onProgressUpdate(String method, String info, int max) {
                        }

                        @Override
                        public void onException(String method, Exception exception) {
                            Toast.makeText(activity, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete(String method, JSONObject obj) {
                            savePasswordAndFinish();
                        }

                        @Override
                        public void onApiError(String method, ApiError2 error2) {
                            // Code 4004 gets its own message; every other API error shows the same
                            // network error toast as onException.
                            if(4004 == error2.getCode()){
                                Toast.makeText(activity, "原密码输入错误", Toast.LENGTH_SHORT).show();
                            }else
                            Toast.makeText(activity, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
        }

    }

    /**
     * Stores the password that was sent in the request, so it runs only after the server accepted
     * the change.
     */
    protected void savePasswordAndFinish() {
        Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
        String password = sentPassword;
        // The stored value is written only here, after the server accepted the change.
        userAccount.setPassword(password);

        finish();
    }

}
