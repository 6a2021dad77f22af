/*
 * Screen where a logged-in user binds an email address to the account. It closes at once when
 * DataStore holds no user. Otherwise a tap on the bind button checks the text and posts it with
 * the user's token. On success the email goes to the in-memory user and to the saved login
 * response, and the screen closes when the loading view is dismissed.
 */
package com.common.lib.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.lib.DataStore;
import com.common.lib.R;
import com.common.lib.entity.UserInfo;
import com.common.lib.net.CallBackUtil;
import com.common.lib.net.UrlHttpUtil;
import com.common.lib.utils.L;
import com.common.lib.utils.ResourceUtil;
import com.common.lib.utils.SharedPreferenceUtil;
import com.common.lib.widget.LoadView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets the logged-in user bind an email address to the account.
 */
public class EmailVerifyActivity extends BaseActivity {

    private EditText et_email;
    private TextView tv_bind;

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void loadViewLayout() {
        setContentView("activity_email_verify");
    }

    @Override
    protected void findViewById() {
        et_email = (EditText) findViewById("et_email");
        tv_bind = (TextView) findViewById("tv_bind");
        // Runs after loadViewLayout has set the layout, so showTopBarImg finds the decor view and
        // the top bar's title field.
        showTopBarImg(false, getString(R.string.email_verify_title));
    }

    @Override
    protected void processLogic() {
        // Only a logged-in user has an account to bind to.
        if (DataStore.getInstance().getUserInfo() == null) {
            Toast.makeText(this, R.string.please_login_first, Toast.LENGTH_SHORT).show();
            // finish only schedules the close, so onCreate still goes on to setListener, which
            // needs tv_bind already found.
            finish();
        }
    }

    @Override
    protected void setListener() {
        tv_bind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The id is resolved by resource name at run time, the same way the view was found.
        if (v.getId() == ResourceUtil.getId(this, "tv_bind")) {
            bindEmail();
        }
    }

    private void bindEmail() {
        final String email = et_email.getText().toString().trim();
        final UserInfo.DataBean userInfo = DataStore.getInstance().getUserInfo();
        // Checks run in order (empty text, then format, then the user), so a badly formed address
        // is reported even when no one is logged in.
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, R.string.email_null, Toast.LENGTH_SHORT).show();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, R.string.email_format_error, Toast.LENGTH_SHORT).show();
        } else if (userInfo == null) {
            // Logged out while this screen was open.
            Toast.makeText(this, R.string.please_login_first, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            LoadView.showLoading(this);
            Map<String, String> params = new HashMap<>();
            params.put("token", userInfo.getToken());
            params.put("email", email);
            UrlHttpUtil.post(Constant.DATA_BIND_EMAIL, params, new CallBackUtil.CallBackStringWarp() {
                @Override
                public void onFailureData(int code, String errorMessage) {
                    L.e("请求结果", errorMessage);
                    // The failure path stops the loading view with a different code than the
                    // success path and keeps the screen open, so the address can be edited and
                    // sent again.
                    LoadView.stopLoading(3);
                    Toast.makeText(EmailVerifyActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponseData(String response) {
                    L.e("请求结果", response);
                    // email and userInfo are the values captured when the request was sent, so the
                    // user object gets exactly the address that was posted.
                    userInfo.setEmail(email);
                    saveEmailInLoginRes(email);
                    Toast.makeText(EmailVerifyActivity.this, R.string.email_bind_success, Toast.LENGTH_SHORT).show();
                    // The screen closes from the loading view's dismiss callback rather than right
                    // away.
                    LoadView.stopLoading(2, new LoadView.DismissListener() {
                        @Override
                        public void dismiss() {
                            finish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Auto login rebuilds the user from the saved login response, so the email goes there too.
     */
    private void saveEmailInLoginRes(String email) {
        // With a String default, a stored value of another type also comes back as the default,
        // and nothing is written.
        String loginRes = (String) SharedPreferenceUtil.getPreference(this, "key_login_res", "");
        if (TextUtils.isEmpty(loginRes)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(loginRes);
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                data.put("email", email);
                SharedPreferenceUtil.savePreference(this, "key_login_res", json.toString());
            }
        } catch (JSONException e) {
            // Text that is not valid JSON leaves the saved response as it was, though the
            // in-memory email is already set.
            e.printStackTrace();
        }
    }

    //绑定邮箱界面
    public static void Open(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, EmailVerifyActivity.class));
        }
    }
}
