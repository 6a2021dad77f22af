/*
 * Runs the account registration screen: it shows a server-generated verification image, checks the
 * typed name, password, code and terms checkbox, then posts them to the register endpoint. The
 * gvid from the image response is kept in a field and sent with the registration, so the image
 * request must have succeeded first. On a successful response it stores the credentials, token and
 * raw response, marks the user logged in in DataStore, and sends analytics events. It then returns
 * result 1004 with the response and closes both itself and the login screen once the loading view
 * is dismissed.
 */
package com.common.lib.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.common.lib.DataStore;
import com.common.lib.R;
import com.common.lib.WebViewActivity;
import com.common.lib.entity.UserInfo;
import com.common.lib.entity.VcodeBean;
import com.common.lib.net.CallBackUtil;
import com.common.lib.net.UrlHttpUtil;
import com.common.lib.utils.AppManager;
import com.common.lib.utils.FastJson;
import com.common.lib.utils.L;
import com.common.lib.utils.ResourceUtil;
import com.common.lib.utils.SharedPreferenceUtil;
import com.common.lib.utils.UrlUtil;
import com.common.lib.widget.LoadView;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

public class SDKRegisterActivity extends BaseActivity {
    private ImageView iv_identify_code, iv_vpsd;
    private EditText et_identify_code;
    private EditText et_user_psd, et_user_name;
    private TextView tv_register,tv_protocol;
    private CheckBox cb_protocol;
    private LinearLayout ll_login;

    /**
     * Id that comes back with the verification image and is sent as "gvid" at registration; it
     * stays null until an image response has been parsed, and each new image replaces it.
     */
    private String gvid;
    /**
     * Filled from the trimmed fields by sdkRegister, then read by registerServer and by its
     * response callback.
     */
    private String account,psd,vcode;

    @Override
    protected void findViewById() {
        iv_identify_code = (ImageView) findViewById("iv_identify_code");
        et_identify_code = (EditText) findViewById("et_identify_code");
        iv_vpsd = (ImageView) findViewById("iv_vpsd");
        et_user_psd = (EditText) findViewById("et_user_psd");
        tv_register = (TextView) findViewById("tv_register");
        et_user_name = (EditText) findViewById("et_user_name");
        cb_protocol = (CheckBox) findViewById("cb_protocol");
        ll_login = (LinearLayout) findViewById("ll_login");
        tv_protocol = (TextView) findViewById("tv_protocol");


        // The selected state of iv_vpsd is the show/hide flag for the password field: each tap
        // flips it, selected shows plain text and unselected masks it again.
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
    protected void loadViewLayout() {
        setContentView("activity_sdk_register");
    }

    @Override
    protected void processLogic() {
        generateIdentifyCode();
    }

    /**
     * Posts an empty map and, on success, shows the returned base64 image; it is called once when
     * the screen starts and again on each tap of the image, so every refresh also replaces gvid.
     */
    private void generateIdentifyCode() {
        HashMap<String, String> map = new HashMap<>();
        UrlHttpUtil.post(Constant.DATA_GENERATE_VCODE, map, new CallBackUtil.CallBackStringWarp() {

            @Override
            public void onFailureData(int failureType, String errorMessage) {
                L.e("请求结果", errorMessage);
            }

            @Override
            public void onResponseData(String data) {
                L.e("请求结果", data);
                VcodeBean vcodeBean = FastJson.pareseObject(data, VcodeBean.class);
                // Any missing level of the response leaves the old image and gvid in place;
                // failures are only logged.
                if (vcodeBean != null && vcodeBean.getData() != null && vcodeBean.getData().getImagebase64() != null) {
                    String vcode = vcodeBean.getData().getImagebase64();
                    gvid = vcodeBean.getData().getGvid();
                    // Strips a data-URI prefix so only the base64 payload is decoded, e.g.
                    // "data:image/png;base64,AAAA" becomes "AAAA".
                    if (vcode.contains(",")) {
                        vcode = vcode.substring(vcode.indexOf(",") + 1);
                    }
                    // Base64.decode throws IllegalArgumentException on bad input, which is caught
                    // here; bytes that are not an image make decodeByteArray return null, which
                    // clears the ImageView.
                    try {
                        byte[] decodedString = Base64.decode(vcode, Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        iv_identify_code.setImageBitmap(decodedByte);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void setListener() {
        iv_identify_code.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        ll_login.setOnClickListener(this);
        tv_protocol.setOnClickListener(this);
    }

    @Override
    protected void getExtraParams() {

    }
    /**
     * Ids are looked up by resource name at run time rather than through R.id; the four checks are
     * separate ifs, but a view has one id, so at most one branch runs.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(SDKRegisterActivity.this, "iv_identify_code")) {
            generateIdentifyCode();
        }

        if (v.getId() == ResourceUtil.getId(SDKRegisterActivity.this, "tv_register")) {
            sdkRegister();
        }

        if (v.getId() == ResourceUtil.getId(SDKRegisterActivity.this, "ll_login")) {
            // Opens the login screen from the context that Open stored in DataStore, not from this
            // activity.
            SDKLoginActivity.Open((Activity) DataStore.getInstance().getContext());
        }

        if (v.getId() == ResourceUtil.getId(SDKRegisterActivity.this, "tv_protocol")) {
            new WebViewActivity.Builder().setContext(this).setUrl("https://www.sdk-portal.example/termsofuse.html?platform=sdk&origin=sdk").build();
        }
    }


    /**
     * Checks run in order and the first failure shows one toast and stops; e.g. account "abc" with
     * an empty password reports the empty password before the account length. The "< 6" tests mean
     * six characters already pass.
     */
    private void sdkRegister() {
        account = et_user_name.getText().toString().trim();
        psd = et_user_psd.getText().toString().trim();
        vcode = et_identify_code.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            Toast.makeText(SDKRegisterActivity.this, R.string.login_account_null, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(psd)) {
            Toast.makeText(SDKRegisterActivity.this, R.string.login_psd_null, Toast.LENGTH_SHORT).show();
        } else if (account.length() < 6) {
            Toast.makeText(SDKRegisterActivity.this, R.string.login_account_less6, Toast.LENGTH_SHORT).show();
        } else if (psd.length() < 6) {
            Toast.makeText(SDKRegisterActivity.this, R.string.login_psd_less6, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(vcode)) {
            Toast.makeText(SDKRegisterActivity.this, R.string.account_vcode_null, Toast.LENGTH_SHORT).show();
        } else if (!cb_protocol.isChecked()) {
            Toast.makeText(SDKRegisterActivity.this, R.string.account_protocol_uncheck, Toast.LENGTH_SHORT).show();
        } else {
            registerServer();
        }

    }

    /**
     * Builds on the shared device and game parameters from UrlUtil.getUrlDataParams, which may be
     * an empty map, and adds the form values; the one password field is sent as both password and
     * password_2, and channel is the fixed "2A".
     */
    private void registerServer() {
        LoadView.showLoading(SDKRegisterActivity.this);
        HashMap<String, String> map = UrlUtil.getUrlDataParams();

        map.put("name", account);
        map.put("password", psd);
        map.put("password_2", psd);
        map.put("vcode", vcode);
        map.put("gvid", gvid);
        map.put("channel", "2A");
        UrlHttpUtil.post(Constant.DATA_SDK_REGISTER, map, new CallBackUtil.CallBackStringWarp() {

            @Override
            public void onFailureData(int failureType, String errorMessage) {
                // Stops the loading view and shows the server's error text as a toast; nothing is
                // stored.
                LoadView.stopLoading(3);
                L.e("请求结果", errorMessage);
                Toast.makeText(SDKRegisterActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponseData(String data) {
                // The name and password are saved before the response is parsed, so they are kept
                // even when the data does not parse into a UserInfo.
                SharedPreferenceUtil.savePreference(SDKRegisterActivity.this, "account", account); //sdk需要的参数
                SharedPreferenceUtil.savePreference(SDKRegisterActivity.this, "psd", psd);
                UserInfo userInfo = FastJson.pareseObject(data, UserInfo.class);
                if (userInfo != null && userInfo.getData() != null) {
                    // Only a parsed response with data marks the user logged in; the raw response
                    // is kept under "key_login_res", the token is saved only when present, and
                    // token_expire is saved either way.
                    DataStore.getInstance().setLogin(true).setUserInfo(userInfo.getData());
                    SharedPreferenceUtil.savePreference(SDKRegisterActivity.this, "key_login_res", data);
                    if (userInfo.getData().getToken() != null) {
                        SharedPreferenceUtil.savePreference(SDKRegisterActivity.this, "token", userInfo.getData().getToken());
                    }
                    SharedPreferenceUtil.savePreference(SDKRegisterActivity.this, "token_expire", userInfo.getData().getToken_expire());

                }


                // Both AppsFlyer events are sent even when parsing failed, then with an empty map;
                // the two Facebook events below are sent only with parsed data.
                Map<String, Object> eventValue = new HashMap<>();
                if ( userInfo != null && userInfo.getData() != null ) {
                    eventValue.put("user_name", userInfo.getData().getName());
                }
                AppsFlyerLib.getInstance().trackEvent(SDKRegisterActivity.this, "註冊", eventValue);

                final Map<String, Object> eventValue2 = new HashMap<>();
                if ( userInfo != null && userInfo.getData() != null ) {
                    eventValue2.put("user_name", userInfo.getData().getName());
                }
                AppsFlyerLib.getInstance().trackEvent(SDKRegisterActivity.this, "af_login", eventValue2);

                if ( userInfo != null && userInfo.getData() != null ) {
                    logRegisterEvent( userInfo.getData().getName() );
                }

                if ( userInfo != null && userInfo.getData() != null ) {
                    logLoginEvent( userInfo.getData().getName() );
                }

                // Result 1004 carries the raw response under "success_message_login" back to the
                // caller that used request code 1002 in Open.
                Intent intent = new Intent();
                intent.putExtra("success_message_login", data);
                setResult(1004, intent);

                // Closing waits for the loading view's dismiss callback; AppManager also finishes
                // the login activity so the user returns to the screen that opened login.
                LoadView.stopLoading(2, new LoadView.DismissListener() {

                    @Override
                    public void dismiss() {

                        AppManager.getAppManager().finishActivity(SDKLoginActivity.class);
                        SDKRegisterActivity.this.finish();

                    }
                });
            }
        });
    }

    //sdk注册界面
    public static void Open(Activity context) {
        // A null context does nothing; otherwise the caller is stored in DataStore, where the
        // ll_login handler reads it, and the screen is started for result with CLEAR_TOP.
        if (context != null) {
            Intent intent = new Intent(context, SDKRegisterActivity.class);
            DataStore.getInstance().setContext(context);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivityForResult(intent, 1002);
        }
    }

    /**
     * Creates the shared AppEventsLogger in DataStore on first use, so this method and
     * logLoginEvent log through the same instance.
     */
    public void logRegisterEvent(String userName){
        if(DataStore.getInstance().getFbLogger()==null){
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            DataStore.getInstance().setFbLogger(logger);
        }
        Bundle params = new Bundle();
        params.putString("userName", userName);
        DataStore.getInstance().getFbLogger().logEvent("register", params);
    }

    /**
     * Same lazy logger set-up as logRegisterEvent, but logs a "login" event.
     */
    public void logLoginEvent(String userName){
        if(DataStore.getInstance().getFbLogger()==null){
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            DataStore.getInstance().setFbLogger(logger);
        }
        Bundle params = new Bundle();
        params.putString("userName", userName);
        DataStore.getInstance().getFbLogger().logEvent("login", params);
    }
}
