/*
 * Declares the SDK's public operations, grouped as setup, Google Play billing, the float menu,
 * Google and Facebook sign-in, and the SDK screens the game calls directly. The nested AbsBaseApi
 * adds popup login, popup register and logout for a channel. Asynchronous results come back
 * through the listener interfaces passed in, never as return values, since every method returns
 * void.
 */
package com.common.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.common.lib.entity.CosumerData;
import com.common.lib.entity.ProductData;
import com.common.lib.listener.AppLoginListener;
import com.common.lib.listener.FaceBookLoginListener;
import com.common.lib.listener.FloatAccountChangeListner;
import com.common.lib.listener.LogoutListener;
import com.common.lib.listener.OnPayListener;
import com.common.lib.sdk.GameAction;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * The SDK's public entry points, implemented by BaseCommonApi.
 */
public interface BaseApi {

    // ---------- 初始化 ----------
    void initData(Context application);

    void active();

    void destroySDK();

    // ---------- Google 支付 ----------
    void initGooglePay(Context context, String productId, String payload);

    void googlePay(Context context, String productId, String payload);

    /**
     * reqTimes is an array, so a try count the implementation stores in it stays visible to the
     * caller and across repeated calls.
     */
    void checkGoogleOrder(String datas, String signatureData, CosumerData cosumerData, ProductData productData,
                          OnPayListener listener, int[] reqTimes);

    void queryGoods(Context context);

    /**
     * Takes the purchase token, data and signature together with the role and product, and reports
     * the outcome through listener.
     */
    void consumeGoods(Context context, String purchaseToken, String purchaseData, String signature,
                      CosumerData cosumerData, ProductData productData, OnPayListener listener);

    // ---------- 悬浮菜单 ----------
    void showFloatView(Context context);

    void hideFloatView(Context context);

    void setOnFloatAccountChangeListener(FloatAccountChangeListner listner);

    // ---------- 登录 ----------
    void initGoogleLogin(Context context);

    void googleLogin(Activity activity);

    /**
     * Each sign-in variant reports through AppLoginListener and passes the channel string along
     * with the account or token.
     */
    void tokenSign(GoogleSignInAccount account, AppLoginListener listener, String channel);

    void fbTokenSign(AppLoginListener listener, String channel);

    void checkIsLogin(Context activity, AppLoginListener listener);

    void googleLogout();

    void firebaseAuthWithGoogle(GoogleSignInAccount acct, AppLoginListener listener, String channel);

    void facebookLogin(Activity activity, FaceBookLoginListener listener);

    /**
     * Takes the three arguments of the activity's onActivityResult unchanged.
     */
    void onFacebookResult(int requestCode, int resultCode, Intent data);

    void handleFacebookAccessToken(AccessToken token, AppLoginListener listener, String channel);

    void facebookLogout();

    // ---------- 文档中的sdk接口 ----------
    void sdkRegister(Activity activity);

    void sdkLogin(Activity activity);

    /**
     * CosumerData carries the role and server ids for the order; extension is an extra string
     * passed along with it.
     */
    void sdkPay(Activity activity, String productId, CosumerData cosumerData, String extension);

    void webPay(Activity activity, CosumerData cosumerData, String extension);

    void emailVerify(Activity activity);

    /**
     * Pairs a GameAction with the current role data.
     */
    void submitUserInfo(Context context, GameAction gameAction, CosumerData cosumerData);

    void submitPayInfo(Context context, ProductData productData);

    /**
     * Account operations a channel implementation adds on top of BaseCommonApi.
     */
    interface AbsBaseApi {

        // 弹窗登录
        void useLogin();

        // 弹窗注册
        void userRegister();

        // 注销
        void logout(LogoutListener logoutListener);
    }
}
