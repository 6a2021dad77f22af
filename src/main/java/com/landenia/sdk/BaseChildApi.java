/*
 * Implements the SDK's public API on top of BaseCommonApi. It adds its own activation, login,
 * logout and pay entry points, while most other calls just log their name and pass to the base
 * class. Construction runs initData, which stores the context later used for preferences and the
 * login web page. Activation and logout talk to the server through UrlHttpUtil and write their
 * results into the DataStore singleton and shared preferences. sdkPay spaces out purchase screens
 * with a three-second window kept in two timestamp fields.
 */
package com.landenia.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.appsflyer.AppsFlyerLib;
import com.common.lib.BaseApi;
import com.common.lib.BaseCommonApi;
import com.common.lib.DataStore;
import com.common.lib.WebViewActivity;
import com.common.lib.entity.ActiveUrlInfo;
import com.common.lib.entity.CosumerData;
import com.common.lib.entity.ProductData;
import com.common.lib.listener.FbShareListener;
import com.common.lib.listener.LogoutListener;
import com.common.lib.listener.OnGetServerListListener;
import com.common.lib.listener.OnPayListener;
import com.common.lib.net.CallBackUtil;
import com.common.lib.net.UrlHttpUtil;
import com.common.lib.sdk.Constant;
import com.common.lib.sdk.EmailVerifyActivity;
import com.common.lib.sdk.GameAction;
import com.common.lib.sdk.GooglePayActivity;
import com.common.lib.sdk.MenuActivity;
import com.common.lib.sdk.SDKLoginActivity;
import com.common.lib.sdk.SDKRegisterActivity;
import com.common.lib.utils.AppManager;
import com.common.lib.utils.FastJson;
import com.common.lib.utils.FloatMenuManager;
import com.common.lib.utils.L;
import com.common.lib.utils.SharedPreferenceUtil;
import com.common.lib.utils.UrlUtil;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

// sdk留下该类，可写一些子渠道的初始化方法

// sdk对连续点击做检测，防止重复连点
public class BaseChildApi extends BaseCommonApi implements BaseApi.AbsBaseApi {

    /**
     * Set by initData after the base class setup; operatorUser and logout both read it, so both
     * depend on the context passed at construction.
     */
    private Context context;
    /**
     * Time of the last sdkPay call, accepted or not; 0 means no call yet, which sdkPay always lets
     * through.
     */
    long lastMilles = 0;
    long currentMilles = 0;

    // -------------------------------------------------初始化-------------------------------------------------
    public BaseChildApi(Context context) {
        // Routes construction through initData so the base class setup and the stored context
        // happen in one step.
        initData(context);
    }

    //初始化
    @Override
    public void initData(Context context) {
        L.i("==========initData==========");
        super.initData(context);
        this.context = context;
    }

    //销毁
    @Override
    public void destroySDK() {
        L.i("==========destroySDK==========");
        super.destroySDK();
    }

    //初始化google支付
    @Override
    public void initGooglePay(Context context, String productId, String payload) {
        L.i("==========initGooglePay==========");
        super.initGooglePay(context, productId, payload);
    }

    //激活
    @Override
    public void active() {
        L.i("==========active==========");
        UrlHttpUtil.post(Constant.DATA_ACTIVE, UrlUtil.getUrlDataParams(), new CallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int errorCode, String errorMessage) {
                L.e("请求返回", errorMessage);
                //激活接口调用失败1秒之后再次调用
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        active();
                    }
                }, 1000);
            }

            @Override
            public void onResponseData(String response) {
                L.e("请求返回", response);
                ActiveUrlInfo activeUrlInfo = FastJson.pareseObject(response, ActiveUrlInfo.class);
                // Stores the parsed data bean as DataStore's urlData, replacing the empty default.
                DataStore.getInstance().setUrlData(activeUrlInfo.getData());
            }
        });
    }

    //使用弹窗登陆
    @Override
    public void useLogin() {
        L.i("==========useLogin==========");
        // Login and registration open the same web page through operatorUser.
        operatorUser();
    }

    //使用弹窗注册
    @Override
    public void userRegister() {
        L.i("==========userRegister==========");
        operatorUser();
    }

    //注销
    @Override
    public void logout(final LogoutListener logoutListener) {
        L.i("==========logout==========");
        // When nobody is logged in there is no server session to end, so every tracked activity is
        // closed and the listener is not called at all.
        if (!DataStore.getInstance().isLogin()) {
            AppManager.getAppManager().finishAllActivity();
            return;
        }
        // Google and Facebook sign-out happen before the server call, so they take effect even if
        // the request then fails.
        googleLogout();
        facebookLogout();
        Map<String, String> params = new HashMap<>();
        // The saved token, or an empty string if none was stored, identifies the session to end.
        params.put("token", (String) SharedPreferenceUtil.getPreference(context, "token", ""));
        UrlHttpUtil.post(Constant.DATA_LOGOUT, params, new CallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int errorCode, String errorMessage) {
                // On failure the login flag and saved token are left as they were.
                logoutListener.onLogoutFailed(errorMessage);
                L.e("请求返回", errorMessage);
            }

            @Override
            public void onResponseData(String response) {
                L.e("请求返回", response);
                AppManager.getAppManager().finishActivity(MenuActivity.class);
                FloatMenuManager.getInstance().destroyFloatView();
                // Local session state is cleared only after the server confirms: the login flag,
                // token expiry, token and cached login response.
                DataStore.getInstance().setLogin(false);
                SharedPreferenceUtil.savePreference(context, "token_expire", 0L);
                SharedPreferenceUtil.savePreference(context, "token", "");
                SharedPreferenceUtil.savePreference(context, "key_login_res", "");
                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put("user_logout", "user_logout");
                AppsFlyerLib.getInstance().trackEvent(mContext, "註銷登入", eventValue);
                // Creates and caches the Facebook logger when none was set, so the logout event
                // can be logged here either way.
                if (DataStore.getInstance().getFbLogger() == null) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
                    DataStore.getInstance().setFbLogger(logger);
                }
                DataStore.getInstance().getFbLogger().logEvent("logout");

                // The listener hears of success last, after all local cleanup and tracking.
                logoutListener.onLogoutSuccess();
            }
        });
    }

    /**
     * Opens the web login page inside WebViewActivity, using the context stored by initData.
     */
    private void operatorUser() {
        new WebViewActivity.Builder()
                .setContext(context)
                .setUrl("https://m.game-portal.example/login/?client=1")
                .build();
    }

    //使用google支付
    @Override
    public void googlePay(Context context, String productId, String payload) {
        L.i("==========googlePay==========");
        super.googlePay(context, productId, payload);
    }

    //校验google订单
    @Override
    public void checkGoogleOrder(String datas, String signatureData, CosumerData cosumerData,
                                 ProductData productData, final OnPayListener payListener, int[] reqTimes) {
        // Only adds a log line; the order check itself is done by BaseCommonApi.
        L.i("==========checkGoogleOrder==========");
        super.checkGoogleOrder(datas, signatureData, cosumerData, productData, payListener, reqTimes);
    }


    //查询商品
    @Override
    public void queryGoods(Context context) {
        L.i("==========queryGoods==========");
        super.queryGoods(context);
    }

    //消费商品
    @Override
    public void consumeGoods(Context context, String purchaseToken, String purchaseData, String signature,
                             CosumerData cosumerData, ProductData productData, OnPayListener payListener) {
        L.i("==========consumeGoods==========");
        super.consumeGoods(context, purchaseToken, purchaseData, signature, cosumerData, productData, payListener);
    }

    //显示悬浮菜单
    @Override
    public void showFloatView(Context context) {
        super.showFloatView(context);
    }

    // ----------------------------------------------文档中的sdk接口------------------------------------------------------

    @Override
    public void sdkRegister(Activity activity) {
        SDKRegisterActivity.Open(activity);
    }

    @Override
    public void sdkLogin(Activity activity) {
        SDKLoginActivity.Open(activity);
    }

    @Override
    public void sdkPay(Activity activity, String productId, final CosumerData cosumerData, String extension) {

        // Example: taps at t, t+2000 and t+4000 open the pay screen only on the first. Each tap
        // moves lastMilles, so both later gaps measure 2000. Only a tap 3000 ms or more after the
        // previous one opens it again.
        currentMilles = System.currentTimeMillis();
        if (lastMilles == 0 || currentMilles - lastMilles >= 3000) {
            GooglePayActivity.open(activity, productId, cosumerData, extension);
        } else {
            L.e("time: " + (currentMilles - lastMilles));
        }

        // Updated even for rejected taps, so tapping faster than once every three seconds keeps
        // being refused.
        lastMilles = currentMilles;
    }


    @Override
    public void webPay(Activity activity, CosumerData cosumerData, String extension) {
        super.webPay(activity, cosumerData, extension);
    }

    @Override
    public void emailVerify(Activity activity) {
        EmailVerifyActivity.Open(activity);
    }

    @Override
    public void submitUserInfo(Context context, GameAction gameAction, CosumerData cosumerData) {
        super.submitUserInfo(context, gameAction, cosumerData);
    }

    @Override
    public void submitPayInfo(Context context, ProductData productData) {
        super.submitPayInfo(context, productData);
    }

    @Override
    public void getServerList(String cpgid, OnGetServerListListener getServerListListener) {
        super.getServerList(cpgid, getServerListListener);
    }

    @Override
    public void fbShare(Activity activity, String url, FbShareListener fbShareListener) {
        super.fbShare(activity, url, fbShareListener);
    }
}
