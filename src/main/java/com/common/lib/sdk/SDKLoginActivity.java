/*
 * Runs a login screen that accepts an account and password, offers Google and Facebook sign-in,
 * and opens a password-recovery web page. The overridden setup hooks load the layout by name, bind
 * the views, prefill remembered credentials and create a LoginApi. After that, onClick dispatches
 * on the resolved view id. Every successful login marks the DataStore singleton as logged in,
 * sends AppsFlyer and Facebook analytics events, returns the backend response under
 * "success_message_login" with a result code for that path, and closes any SDKRegisterActivity.
 * Google results come back through onActivityResult. Facebook results use a callback, and
 * onActivityResult also forwards every result to LoginApi.
 */
package com.common.lib.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.common.lib.BaseCommonApi;
import com.common.lib.DataStore;
import com.common.lib.R;
import com.common.lib.WebViewActivity;
import com.common.lib.entity.UserInfo;
import com.common.lib.listener.AppLoginListener;
import com.common.lib.listener.FaceBookLoginListener;
import com.common.lib.net.CallBackUtil;
import com.common.lib.net.UrlHttpUtil;
import com.common.lib.utils.AppManager;
import com.common.lib.utils.CommonUtil;
import com.common.lib.utils.FastJson;
import com.common.lib.utils.L;
import com.common.lib.utils.ResourceUtil;
import com.common.lib.utils.SharedPreferenceUtil;
import com.common.lib.utils.UrlUtil;
import com.common.lib.widget.CircleImageView;
import com.common.lib.widget.LoadView;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class SDKLoginActivity extends BaseActivity {

    private EditText et_user_name;
    private EditText et_user_psd;
    private TextView tv_login;
    private ImageView iv_vpsd;
    private LinearLayout ll_register;
    private ImageView iv_google_login;
    private ImageView iv_facebook_login;
    /**
     * Trimmed input captured by sdkLogin and read by loginServer, so these fields hold the values
     * of the latest attempt.
     */
    private String account;
    private String psd;
    private TextView tv_forgot_psd;

    /**
     * Set in processLogic and used by both social paths and by onActivityResult.
     */
    private LoginApi loginApi;
    /**
     * Decides in sdkLogin whether the entered pair is saved to preferences or overwritten with
     * empty strings.
     */
    private CheckBox cb_remember_psd;
    private CircleImageView iv_account;


    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void loadViewLayout() {
        // The layout is named by string, just as the views below are looked up by name.
        setContentView("activity_sdk_login");
    }

    @Override
    protected void findViewById() {
        iv_vpsd = (ImageView) findViewById("iv_vpsd");
        et_user_psd = (EditText) findViewById("et_user_psd");
        tv_login = (TextView) findViewById("tv_login");
        et_user_name = (EditText) findViewById("et_user_name");
        cb_remember_psd = (CheckBox) findViewById("cb_remember_psd");
        ll_register = (LinearLayout) findViewById("ll_register");
        iv_google_login = (ImageView) findViewById("iv_google_login");
        iv_facebook_login = (ImageView) findViewById("iv_facebook_login");
        tv_forgot_psd = (TextView) findViewById("tv_forgot_psd");
        iv_account = (CircleImageView) findViewById("iv_account");
        // The selected state of iv_vpsd is the visibility flag. Selected shows the password as
        // plain text through HideReturnsTransformationMethod, and unselected masks it again.
        findViewById("fr_select").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_vpsd.setSelected(!iv_vpsd.isSelected());
                if (iv_vpsd.isSelected()) {
                    et_user_psd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_user_psd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        showTopBarImg(true, "");
    }

    @Override
    protected void processLogic() {
        // Prefill only writes the two text fields, so it can run before LoginApi exists.
        setRememberAccount();
        loginApi = new LoginApi(this);
    }


    private void setRememberAccount() {
        // Each stored value is applied only when it is non-empty. After a login with remember
        // unchecked, both values are empty strings, so the fields are left untouched.
        if (!TextUtils.isEmpty((String) SharedPreferenceUtil.getPreference(this, "account", ""))) {
            et_user_name.setText((String) SharedPreferenceUtil.getPreference(this, "account", ""));
        }
        if (!TextUtils.isEmpty((String) SharedPreferenceUtil.getPreference(this, "psd", ""))) {
            et_user_psd.setText((String) SharedPreferenceUtil.getPreference(this, "psd", ""));
        }
    }


    @Override
    protected void setListener() {
        // All five clicks go to this activity's onClick, which tells them apart by resolved id.
        tv_login.setOnClickListener(this);
        ll_register.setOnClickListener(this);
        iv_google_login.setOnClickListener(this);

        iv_facebook_login.setOnClickListener(this);
        tv_forgot_psd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on every click. The branches are separate ifs, but a view has
        // one id, so at most one matches. The login-type buttons are refused with a toast while
        // DataStore reports a logged-in session.
        if (v.getId() == ResourceUtil.getId(this, "tv_login")) {
            if (DataStore.getInstance().isLogin()) {
                Toast.makeText(this, R.string.account_has_logined, Toast.LENGTH_SHORT).show();
            } else {
                sdkLogin();
            }

        }
        if (v.getId() == ResourceUtil.getId(this, "ll_register")) {
            // The register screen is opened from the activity stored in DataStore, which Open set
            // to the caller that launched this screen, not to this activity.
            SDKRegisterActivity.Open((Activity) DataStore.getInstance().getContext());
        }
        if (v.getId() == ResourceUtil.getId(this, "iv_google_login")) {
            if (DataStore.getInstance().isLogin()) {
                Toast.makeText(this, R.string.account_has_logined, Toast.LENGTH_SHORT).show();
            } else {
                // The spinner starts before sign-in. onGoogleLoginResult stops it on backend
                // success, backend failure or ApiException.
                LoadView.showLoading(this);
                // The Google client is initialised on every click before sign-in starts. The
                // result is handled in onActivityResult under BaseCommonApi.RC_SIGN_IN.
                loginApi.initGoogleLogin(this);
                loginApi.googleLogin(this);
            }
        }
        if (v.getId() == ResourceUtil.getId(this, "iv_facebook_login")) {
            if (DataStore.getInstance().isLogin()) {
                Toast.makeText(this, R.string.account_has_logined, Toast.LENGTH_SHORT).show();
            } else {
                // Facebook login has two stages: the SDK callback delivers the login result, then
                // fbTokenSign signs in with the backend using type "facebook". The spinner appears
                // only after stage one succeeds, so onFailed and onCancel just show a toast.
                loginApi.facebookLogin(this, new FaceBookLoginListener() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        L.e("登陆成功--->", "facebook token received");
                        LoadView.showLoading(SDKLoginActivity.this);
                        loginApi.fbTokenSign(new AppLoginListener() {
                            @Override
                            public void onLoginSuccess(String data) {
                                // If parsing fails or the data block is null, the login state is
                                // left unchanged, while the af_login event and the 1006 result
                                // below still run.
                                UserInfo userInfo = FastJson.pareseObject(data, UserInfo.class);
                                if (userInfo != null && userInfo.getData() != null) {
                                    DataStore.getInstance().setLogin(true).setUserInfo(userInfo.getData());
                                }
                                Map<String, Object> eventValue = new HashMap<>();
                                if (userInfo != null && userInfo.getData() != null) {
                                    eventValue.put("user_name", userInfo.getData().getName());
                                }
                                // af_login is sent even when no user data was parsed; in that case
                                // the value map is empty.
                                AppsFlyerLib.getInstance().trackEvent(SDKLoginActivity.this, "af_login", eventValue);
                                // Logs an app event.
                                if (userInfo != null && userInfo.getData() != null) {
                                    logLoginEvent(userInfo.getData().getName());
                                }
                                // Logs an app event.
                                if (userInfo != null && userInfo.getData() != null) {
                                    // getIs_new() equal to 1 marks an account created by this
                                    // social login. Only then is a registration event sent to
                                    // AppsFlyer and Facebook in addition to the login event.
                                    if (userInfo.getData().getIs_new() == 1) {
                                        Map<String, Object> eventValueRegister = new HashMap<>();
                                        if (userInfo != null && userInfo.getData() != null) {
                                            eventValueRegister.put("user_name", userInfo.getData().getName());
                                        }
                                        AppsFlyerLib.getInstance().trackEvent(SDKLoginActivity.this, "註冊", eventValueRegister);

                                        if (userInfo != null && userInfo.getData() != null) {
                                            logRegisterEvent(userInfo.getData().getName());
                                        }
                                    }
                                }

                                Intent intent = new Intent();
                                intent.putExtra("success_message_login",  data);
                                // Result codes tell the caller which path succeeded: 1004 for
                                // password, 1006 for Facebook and 1008 for Google. The raw backend
                                // response travels in success_message_login.
                                setResult(1006, intent);
                                // finish is deferred until the loading view has dismissed. Any
                                // open SDKRegisterActivity is closed along with this screen.
                                LoadView.stopLoading(2, new LoadView.DismissListener() {
                                    @Override
                                    public void dismiss() {
                                        finish();
                                        AppManager.getAppManager().finishActivity(SDKRegisterActivity.class);
                                    }
                                });
                            }

                            @Override
                            public void onLoginFailed(int code, String msg) {
                                // The screen stays open for another try. In this class stopLoading
                                // is called with 3 on every failure path and with 2 on success
                                // paths.
                                LoadView.stopLoading(3);
                                Toast.makeText(SDKLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        }, "facebook");

                    }

                    @Override
                    public void onFailed(String msg) {
                        Toast.makeText(SDKLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(SDKLoginActivity.this, R.string.account_login_cancel, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        if (v.getId() == ResourceUtil.getId(this, "tv_forgot_psd")) {
            // Without URL data in DataStore there is no recovery address, so the user is told the
            // device is not active.
            if (DataStore.getInstance().getUrlData() == null) {
                Toast.makeText(this, R.string.device_not_active, Toast.LENGTH_SHORT).show();
            } else {
                L.e("URL--->", DataStore.getInstance().getUrlData().getPassopt() + "&platform=sdk&origin=sdk");
                // The platform and origin parameters are appended with "&", so the Passopt value
                // is expected to carry a query string already.
                new WebViewActivity.Builder().setContext(this).setUrl(DataStore.getInstance().getUrlData().getPassopt() + "&platform=sdk&origin=sdk").build();
            }
        }
    }

    private void sdkLogin() {
        // Both fields are trimmed, so surrounding spaces neither count toward the six-character
        // minimum nor reach the server.
        account = et_user_name.getText().toString().trim();
        psd = et_user_psd.getText().toString().trim();
        // The remember choice is stored before validation, so even an attempt rejected below
        // overwrites or clears the saved pair.
        if (cb_remember_psd.isChecked()) {
            SharedPreferenceUtil.savePreference(this, "account", account);
            SharedPreferenceUtil.savePreference(this, "psd", psd);
        } else {
            SharedPreferenceUtil.savePreference(this, "account", "");
            SharedPreferenceUtil.savePreference(this, "psd", "");
        }
        // Checks run in order and only the first failure is shown: empty account, empty password,
        // account under 6 characters, password under 6. For example, account "abc12" with an empty
        // password reports the empty password, not the short account.
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, R.string.login_account_null, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(psd)) {
            Toast.makeText(this, R.string.login_psd_null, Toast.LENGTH_SHORT).show();
        } else if (account.length() < 6) {
            Toast.makeText(this, R.string.login_account_less6, Toast.LENGTH_SHORT).show();
        } else if (psd.length() < 6) {
            Toast.makeText(this, R.string.login_psd_less6, Toast.LENGTH_SHORT).show();
        } else {
            loginServer();
        }
    }


    private void loginServer() {
        // Both callbacks stop this spinner, with 3 on failure and 2 on response.
        LoadView.showLoading(this);
        // The account, the password and a fixed channel value are added to the common request
        // parameters from UrlUtil.
        HashMap<String, String> map = UrlUtil.getUrlDataParams();
        map.put("name", account);
        map.put("password", psd);
        map.put("channel", "2A");
        UrlHttpUtil.post(Constant.DATA_SDK_LOGIN, map, new CallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int code, String errorMessage) {
                LoadView.stopLoading(3);
                L.e("请求结果", errorMessage);
                // The server's error message is shown to the user as it arrives.
                Toast.makeText(SDKLoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponseData(String response) {
                L.e("请求结果", "login response received");
                UserInfo userInfo = FastJson.pareseObject(response, UserInfo.class);
                // Only a response that parses with a data block counts as logged in. The full
                // response is then persisted under key_login_res, along with the token and its
                // expiry.
                if (userInfo != null && userInfo.getData() != null) {
                    DataStore.getInstance().setLogin(true).setUserInfo(userInfo.getData());
                    SharedPreferenceUtil.savePreference(SDKLoginActivity.this, "key_login_res", response);
                    // The token is saved only when it is non-null, while token_expire is saved
                    // whenever the data block exists.
                    if (userInfo.getData().getToken() != null) {
                        SharedPreferenceUtil.savePreference(SDKLoginActivity.this, "token", userInfo.getData().getToken());
                    }

                    SharedPreferenceUtil.savePreference(SDKLoginActivity.this, "token_expire", userInfo.getData().getToken_expire());
                }
                // Unlike the social paths, the analytics, email binding, result and finish all run
                // inside the dismiss callback, after the loading view closes.
                LoadView.stopLoading(2, new LoadView.DismissListener() {
                    @Override
                    public void dismiss() {

                        Map<String, Object> eventValue = new HashMap<>();
                        if (userInfo != null && userInfo.getData() != null) {
                            eventValue.put("user_name", userInfo.getData().getName());
                        }
                        AppsFlyerLib.getInstance().trackEvent(SDKLoginActivity.this, "af_login", eventValue);

                        // Logs an app event.
                        if (userInfo != null && userInfo.getData() != null) {
                            logLoginEvent(userInfo.getData().getName());
                        }


                        // Email binding is requested only on the password path, before the 1004
                        // result is set.
                        CommonUtil.bindEmail(SDKLoginActivity.this);
                        Intent intent = new Intent();
                        intent.putExtra("success_message_login",  response);
                        setResult(1004, intent);
                        finish();
                        AppManager.getAppManager().finishActivity(SDKRegisterActivity.class);
                    }
                });
            }
        });
    }


    /**
     * Does nothing for a null activity. Otherwise it stores the caller in DataStore for the
     * register link to use later, and starts for result with request code 1002, so the caller
     * receives the outcome codes under 1002. FLAG_ACTIVITY_CLEAR_TOP clears activities above an
     * existing instance of this screen instead of stacking a new one on top.
     */
    public static void Open(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, SDKLoginActivity.class);
            DataStore.getInstance().setContext(activity);
            // 需要清除栈结构
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivityForResult(intent, 1002);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is handed to LoginApi's Facebook handling first, whatever the request code.
        // This lets the Facebook callback in onClick fire. Only RC_SIGN_IN is routed on to the
        // Google handler.
        loginApi.onFacebookResult(requestCode, resultCode, data);
        switch (requestCode) {
            case BaseCommonApi.RC_SIGN_IN:
                onGoogleLoginResult(data);
                break;
        }


    }

    private void onGoogleLoginResult(Intent data) {
        // getResult throws ApiException when the sign-in task failed. The catch then shows a toast
        // and stops the spinner started in onClick.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // Google Sign In was successful, authenticate with Firebase
            GoogleSignInAccount account = task.getResult(ApiException.class);

            // The Google account is sent to the backend with type "google". Success mirrors the
            // Facebook path, including the new-account registration event, but returns result
            // 1008.
            loginApi.firebaseAuthWithGoogle(account, new AppLoginListener() {
                @Override
                public void onLoginSuccess(String data) {
                    UserInfo userInfo = FastJson.pareseObject(data, UserInfo.class);
                    if (userInfo != null && userInfo.getData() != null) {
                        DataStore.getInstance().setLogin(true).setUserInfo(userInfo.getData());
                    }
                    Map<String, Object> eventValue = new HashMap<>();
                    if (userInfo != null && userInfo.getData() != null) {
                        eventValue.put("user_name", userInfo.getData().getName());
                    }
                    AppsFlyerLib.getInstance().trackEvent(SDKLoginActivity.this, "af_login", eventValue);

                    // Logs an app event.
                    if (userInfo != null && userInfo.getData() != null) {
                        logLoginEvent(userInfo.getData().getName());
                    }
                    // Logs an app event.
                    if (userInfo != null && userInfo.getData() != null) {
                        if (userInfo.getData().getIs_new() == 1) {
                            Map<String, Object> eventValueRegister = new HashMap<>();
                            if (userInfo != null && userInfo.getData() != null) {
                                eventValueRegister.put("user_name", userInfo.getData().getName());
                            }
                            AppsFlyerLib.getInstance().trackEvent(SDKLoginActivity.this, "註冊", eventValueRegister);
                            if (userInfo != null && userInfo.getData() != null) {
                                logRegisterEvent(userInfo.getData().getName());
                            }
                        }
                    }

                    Intent intent = new Intent();
                    intent.putExtra("success_message_login",  data);
                    setResult(1008, intent);
                    LoadView.stopLoading(2, new LoadView.DismissListener() {
                        @Override
                        public void dismiss() {
                            finish();
                            AppManager.getAppManager().finishActivity(SDKRegisterActivity.class);
                        }
                    });
                }

                @Override
                public void onLoginFailed(int code, String msg) {
                    LoadView.stopLoading(3);
                    Toast.makeText(SDKLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }, "google");
        } catch (ApiException e) {
            // Google Sign In failed, update UI appropriately
            Toast.makeText(this, R.string.google_service_null, Toast.LENGTH_SHORT).show();
            Log.w("ContentValues", "Google sign in failed", e);
            LoadView.stopLoading(3);
        }
    }


    /**
     * Creates the Facebook AppEventsLogger lazily and caches it in DataStore, so both event
     * methods share one instance. It then records a "login" event carrying the user name.
     */
    public void logLoginEvent(String userName) {
        if (DataStore.getInstance().getFbLogger() == null) {
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            DataStore.getInstance().setFbLogger(logger);
        }
        // Logs an app event.
        Bundle params = new Bundle();
        params.putString("userName", userName);
        DataStore.getInstance().getFbLogger().logEvent("login", params);
    }

    /**
     * Uses the same lazily created logger as logLoginEvent and records a "register" event. The
     * social paths call it only when getIs_new() is 1.
     */
    public void logRegisterEvent(String userName) {
        if (DataStore.getInstance().getFbLogger() == null) {
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            DataStore.getInstance().setFbLogger(logger);
        }
        // Logs an app event.
        Bundle params = new Bundle();
        params.putString("userName", userName);
        DataStore.getInstance().getFbLogger().logEvent("register", params);
    }
}
