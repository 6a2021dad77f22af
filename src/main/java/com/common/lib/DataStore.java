/*
 * Keeps the SDK's shared runtime state in one process-wide instance, reached through getInstance.
 * The state covers the login flag, device and game parameters, activation URL data, user, product
 * and purchase data, Firebase auth, the float-account listener, tracking keys, the Facebook event
 * logger, base URL, session id and a queue of pay result Intents. Setters return the same instance
 * so calls can be chained, and getters hand back whatever was last set. clearData resets nearly
 * everything at once.
 */
package com.common.lib;

import android.content.Context;
import android.content.Intent;

import com.common.lib.entity.ActiveUrlInfo;
import com.common.lib.entity.CosumerData;
import com.common.lib.entity.DeviceInfo;
import com.common.lib.entity.GameParams;
import com.common.lib.entity.ProductData;
import com.common.lib.entity.UserInfo;
import com.common.lib.listener.FloatAccountChangeListner;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据存储类
 */
public class DataStore {

    private boolean isLogin;
    private DeviceInfo deviceInfo;
    private GameParams gameParams;
    /**
     * Starts as an empty bean, so getUrlData is non-null before activation stores a response;
     * after clearData it is null until setUrlData is called again.
     */
    private ActiveUrlInfo.DataBean urlData = new ActiveUrlInfo.DataBean();
    private Context context;
    private UserInfo.DataBean userInfo;
    private ProductData productData;
    private FirebaseAuth mAuth;
    private FloatAccountChangeListner mFloatAccountChangeListner;
    private String afDevKey; //AppsFlyer开发者key
    private String googleClientId;
    private AppEventsLogger logger;
    private CosumerData cosumerData;
    /**
     * Defaults to true and is the one field clearData leaves untouched, so logging stays as last
     * set across a reset.
     */
    private boolean showLog = true;
    private String baseUrl ;
    private String sessionId = "";

    /**
     * Holds pay Intents in the order they were queued; duplicates are kept, and entries leave only
     * through removePayIntent or clearData.
     */
    private List<Intent> payIntentList = new ArrayList<>();

    /**
     * Object fields become null and string fields the empty string. The pay list is emptied in
     * place rather than replaced, so a reference taken earlier from getPayIntentList also sees it
     * empty.
     */
    public void clearData() {
        isLogin = false;
        deviceInfo = null;
        gameParams = null;
        urlData = null;
        context = null;
        userInfo = null;
        productData = null;
        mAuth = null;
        mFloatAccountChangeListner = null;
        afDevKey = "";
        googleClientId = "";
        logger = null;
        cosumerData = null;
        baseUrl = "";
        sessionId = "";
        payIntentList.clear();
    }

    public DataStore setUserInfo(UserInfo.DataBean userInfo) {
        this.userInfo = userInfo;
        return this;
    }

    public UserInfo.DataBean getUserInfo() {
        return userInfo;
    }

    public DataStore setAuth(FirebaseAuth auth) {
        this.mAuth = auth;
        return this;
    }

    public FirebaseAuth getmAuth() {
        return mAuth;
    }


    public DataStore setFloatAccountChangeListener(FloatAccountChangeListner floatAccountChangeListener) {
        this.mFloatAccountChangeListner = floatAccountChangeListener;
        return this;
    }

    public FloatAccountChangeListner getmFloatAccountChangeListner() {
        return mFloatAccountChangeListner;
    }

    public DataStore setContext(Context context) {
        this.context = context;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public ProductData getProductData() {
        return productData;
    }

    public DataStore setProductData(ProductData productData) {
        this.productData = productData;
        return this;
    }

    public DataStore setGoogleClientId(String googleClientID) {
        this.googleClientId = googleClientID;
        return this;
    }

    public String getGoogleClientId() {
        return googleClientId;
    }

    public DataStore setAfDevKey(String afDevKey) {
        this.afDevKey = afDevKey;
        return this;
    }

    public String getAfDevKey() {
        return afDevKey;
    }

    public DataStore setFbLogger(AppEventsLogger appEventsLogger) {
        this.logger = appEventsLogger;
        return this;
    }

    public AppEventsLogger getFbLogger() {
        return logger;
    }


    public DataStore setCosumerData(CosumerData cosumerData) {
        this.cosumerData = cosumerData;
        return this;
    }

    public CosumerData getCosumerData() {
        return cosumerData;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public DataStore setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public boolean getShowLog() {
        return showLog;
    }

    public DataStore setShowLog(boolean showLog) {
        this.showLog = showLog;
        return this;
    }

    public DataStore setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Appends rather than replaces, despite the setter name, so each call queues one more Intent.
     */
    public DataStore setPayIntent(Intent data) {
        payIntentList.add(data);
        return this;
    }

    /**
     * Drops every queued Intent whose INAPP_PURCHASE_DATA extra equals purchaseData; an Intent
     * without that extra never matches, because equals against null is false.
     */
    public void removePayIntent(String purchaseData) {
        if (payIntentList == null || payIntentList.size() == 0) {
            return;
        }
        for (int i = 0; i < payIntentList.size(); i++) {

            Intent data = payIntentList.get(i);

            String dataTemp = data.getStringExtra("INAPP_PURCHASE_DATA");

            // Example: with [A, B, C] where B and C both match, B is removed at i = 1 and C moves
            // to index 1. i then drops to 0, and the loop's i++ brings it back to 1, so C is
            // checked too.
            if (purchaseData.equals(dataTemp)) {
                payIntentList.remove(data);
                // 移除后下一个元素前移到当前下标
                i--;
            }

        }
    }

    /**
     * Returns the live list itself, so callers that add or remove through it change the store's
     * queue.
     */
    public List<Intent> getPayIntentList() {
        return payIntentList;
    }

    /**
     * 静态内部类单例模式
     */
    private static class DataStoreHolder {
        /**
         * Built on the first getInstance call, when the JVM initializes this holder class; class
         * initialization runs once, so every caller gets this same object.
         */
        private static final DataStore dataStore = new DataStore();
    }

    public static DataStore getInstance() {
        return DataStoreHolder.dataStore;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public DataStore setLogin(boolean login) {
        isLogin = login;
        return this;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public DataStore setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        return this;
    }

    public GameParams getGameParams() {
        return gameParams;
    }

    public DataStore setGameParams(GameParams gameParams) {
        this.gameParams = gameParams;
        return this;
    }

    public ActiveUrlInfo.DataBean getUrlData() {
        return urlData;
    }

    public DataStore setUrlData(ActiveUrlInfo.DataBean urlData) {
        this.urlData = urlData;
        return this;
    }
}
