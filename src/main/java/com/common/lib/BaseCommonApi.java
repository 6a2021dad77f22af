/*
 * Configures the SDK from manifest meta-data and then runs Google Play in-app billing, Google,
 * Facebook and Firebase sign-in, token refresh, server lists, sharing, and AppsFlyer and Facebook
 * event logging behind the BaseApi interface. Most shared state lives in the DataStore singleton
 * (game params, user info, role data, product data, event logger). This object holds only the
 * billing binder, the login clients and the context of the current payment. A purchase runs
 * initGooglePay, then the service connection, querySkuDetails, the handler, saveProductInfo,
 * googlePay, the server pay-token request and startPay. consumeGoods and checkGoogleOrder then
 * consume a purchase and verify it, and queryGoods replays owned items after failures. Login
 * either refreshes a saved token and replays the saved login response, or opens SDKLoginActivity.
 */
package com.common.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.common.lib.entity.CosumerData;
import com.common.lib.entity.DeviceInfo;
import com.common.lib.entity.GameParams;
import com.common.lib.entity.ProductData;
import com.common.lib.entity.TokenBean;
import com.common.lib.entity.UserInfo;
import com.common.lib.listener.AppLoginListener;
import com.common.lib.listener.FaceBookLoginListener;
import com.common.lib.listener.FbShareListener;
import com.common.lib.listener.FloatAccountChangeListner;
import com.common.lib.listener.OnGetServerListListener;
import com.common.lib.listener.OnPayListener;
import com.common.lib.net.CallBackUtil;
import com.common.lib.net.UrlHttpUtil;
import com.common.lib.sdk.Constant;
import com.common.lib.sdk.GameAction;
import com.common.lib.sdk.GooglePayActivity;
import com.common.lib.sdk.SDKLoginActivity;
import com.common.lib.utils.AppManager;
import com.common.lib.utils.CommonUtil;
import com.common.lib.utils.DeviceUtil;
import com.common.lib.utils.FastJson;
import com.common.lib.utils.FloatMenuManager;
import com.common.lib.utils.L;
import com.common.lib.utils.SharedPreferenceUtil;
import com.common.lib.utils.UrlUtil;
import com.common.lib.utils.VersionUtil;
import com.common.lib.widget.LoadView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseCommonApi implements BaseApi {
    /**
     * Created lazily by fbShare and shared by every instance; the share callback registered on it
     * only fires when activity results are passed to this manager.
     */
    public static CallbackManager sCallbackManager = null;
    /**
     * Set by initData and overwritten by initGoogleAuth; the login callbacks and Firebase
     * listeners cast it to Activity, so the last value set must be an Activity by the time they
     * run.
     */
    public Context mContext;
    /**
     * Billing binder, set in querySkuDetails when the service connects and cleared on disconnect;
     * queryGoods returns at once and startPay skips the purchase while it is null, but
     * consumeGoods calls it directly.
     */
    public IInAppBillingService mService;
    /**
     * Replaced on every initGooglePay call, so destroyGooglePayService can only unbind the
     * connection from the most recent bind.
     */
    ServiceConnection mServiceConn;
    /**
     * Holds the "data" field of the pay-token response; it is passed to getBuyIntent so the
     * purchase carries the server-issued payload.
     */
    public String developerPayload = "";
    /**
     * Context of the latest initGooglePay; the handler path (saveProductInfo, onResponseError)
     * gets no context of its own and shows its toasts and starts the payment through this one.
     */
    private Context payContext;

    /**
     * A new manager is made by every facebookLogin; onFacebookResult forwards activity results
     * only once one exists.
     */
    private CallbackManager callbackManager;
    /**
     * Request code given to startActivityForResult for the Google sign-in intent; the host
     * Activity must check it to pick out the sign-in result.
     */
    public static final int RC_SIGN_IN = 9001;
    /**
     * Null until initGoogleLogin runs; googleLogin refuses to start sign-in while it is null.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private static final String TAG = "Google Login";
    /**
     * Assigned by initGoogleAuth; firebaseAuthWithGoogle and handleFacebookAccessToken dereference
     * it without a check.
     */
    public FirebaseAuth mAuth;

    /**
     * A no-argument Handler binds to the looper of the thread that builds this object, so sku
     * results sent from the billing thread are handled there. A RESPONSE_CODE of 0 continues the
     * purchase; any other code ends it through onResponseError.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // Bundle.getInt yields 0 when the key is absent, so a bundle without RESPONSE_CODE
            // takes the success branch.
            int response = bundle.getInt("RESPONSE_CODE");
            if (response == 0) {
                saveProductInfo(bundle);
            } else {
                onResponseError(response);
            }
        }
    };

    @Override
    public void initData(Context application) {
        // Updated on every call, even when the configuration below is skipped.
        mContext = application;

        // Game params act as the "already initialised" marker: configuration, AppsFlyer and the
        // Facebook logger are set up only while DataStore holds none, so repeated calls do not
        // start tracking twice.
        if (DataStore.getInstance().getGameParams() == null) {
            // DataStore gets its context before saveConfigParams fills it, in case its setters
            // rely on it.
            DataStore.getInstance().setContext(application);
            saveConfigParams(application);

            initAppsFlyer(application);
            initFaceBookLogger(application);
        }
    }

    /**
     * Creates the Facebook event logger once; logPurchaseEventWeb and logLoginEvent repeat the
     * same null check, so whichever runs first stores the shared logger.
     */
    private void initFaceBookLogger(Context application) {
        if (DataStore.getInstance().getFbLogger() == null){
            AppEventsLogger logger = AppEventsLogger.newLogger(application);
            DataStore.getInstance().setFbLogger(logger);
        }
    }

    /**
     * Reads PID, GID, GOOGLE_CLIENT_ID, AF_DEV_KEY, IS_TEST and SHOW_LOG from the application's
     * manifest meta-data and stores them with device details in DataStore. Each value is
     * concatenated with an empty string, so a missing key becomes the text "null" rather than
     * null.
     */
    public void saveConfigParams(Context application) {
        String pid = "";
        String gid = "";
        String clientId = "";
        String deveKey = "";
        String baseUrl = "";
        boolean isShowLog = true;
        try {
            // If the package lookup fails, the defaults above remain: empty ids and keys, an empty
            // base URL and logging on.
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                pid = info.metaData.get("PID") + "";
                gid = info.metaData.get("GID") + "";
                clientId = info.metaData.get("GOOGLE_CLIENT_ID") + "";
                deveKey = info.metaData.get("AF_DEV_KEY") + "";
                baseUrl = info.metaData.get("IS_TEST") + "";
                // IS_TEST picks the server: absent ("null"), empty or "0" selects the production
                // host and "1" the test host; any other value is kept unchanged and used as the
                // base URL itself.
                if (TextUtils.isEmpty(baseUrl) || "null".equals(baseUrl) || "0".equals(baseUrl)) {
                    baseUrl = "https://api.sdk.example/";
                } else if ("1".equals(baseUrl)) {
                    baseUrl = "https://test-api.sdk.example/";
                }
                // Logging is on unless SHOW_LOG is exactly "0"; a missing key gives "null", so
                // logs stay on.
                isShowLog = !(info.metaData.get("SHOW_LOG") + "").equals("0");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Device info is built even when meta-data could not be read; device_id is the same GUID
        // later passed to AppsFlyer as Android id data.
        DeviceInfo deviceInfo = new DeviceInfo();
        GameParams gameParams = new GameParams();

        gameParams.setPid(pid);
        gameParams.setGid(gid);
        deviceInfo.setVersion(VersionUtil.versionName(application));
        deviceInfo.setRefer("android");
        deviceInfo.setDevice_manufacturer(DeviceUtil.getOsName());
        deviceInfo.setDevice_model(DeviceUtil.getModel());
        deviceInfo.setDevice_id(DeviceUtil.getGUID(application));

        // The log switch is applied to L at once, before DataStore records the same flag.
        L.setProLog(isShowLog);

        // The setters return DataStore, which lets the whole configuration be stored in one chain.
        DataStore.getInstance().setDeviceInfo(deviceInfo).setGameParams(gameParams)
                .setGoogleClientId(clientId).setAfDevKey(deveKey).setBaseUrl(baseUrl).setShowLog(isShowLog);
    }

    /**
     * Runs AppsFlyer setup on a new thread. init receives a listener with empty bodies, a second
     * listener that logs is registered, and startTracking comes last so both are in place before
     * tracking begins. The cast to Application holds because getApplicationContext returns the
     * Application object.
     */
    private void initAppsFlyer(Context application) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // AF 监听回调
                AppsFlyerConversionListener conversionDataListener =
                        new AppsFlyerConversionListener() {
                            @Override
                            public void onInstallConversionDataLoaded(Map<String, String> map) {
                            }

                            @Override
                            public void onInstallConversionFailure(String s) {
                            }

                            @Override
                            public void onAppOpenAttribution(Map<String, String> map) {
                            }

                            @Override
                            public void onAttributionFailure(String s) {
                            }
                        };
                // 初始化 AF
                AppsFlyerLib.getInstance().init(DataStore.getInstance().getAfDevKey(), conversionDataListener, application.getApplicationContext());
                AppsFlyerLib.getInstance().setCustomerUserId("demoGame");

                AppsFlyerLib.getInstance().setUserEmails(AppsFlyerProperties.EmailsCryptType.MD5, "user@mail.example");
                // Uses the same GUID as DeviceInfo.device_id, so the AppsFlyer id and the
                // server-side device id match.
                AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtil.getGUID(application));


                // AF 注册回调监听
                addConversionListener(application);

                // AF 开始统计应用安装与使用
                AppsFlyerLib.getInstance().startTracking((Application) application.getApplicationContext());
            }
        }).start();
    }

    /**
     * Registers a listener that logs every attribute of install conversion data and logs both
     * kinds of failure; app-open attribution is ignored.
     */
    public void addConversionListener(Context application) {
        AppsFlyerLib.getInstance().registerConversionListener(application, new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d("AppsFlyer_4.8.17", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Log.d("AppsFlyer_4.8.17", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.d("AppsFlyer_4.8.17", "error onAttributionFailure : " + s);
            }
        });
    }

    /**
     * Left empty; it exists only to satisfy BaseApi.
     */
    @Override
    public void active() {

    }

    @Override
    public void destroySDK() {
        // The floating menu is removed before DataStore is cleared, so it is gone before login and
        // game data disappear.
        FloatMenuManager.getInstance().destroyFloatView();
        // 清除数据
        DataStore.getInstance().clearData();
    }

    @Override
    public void initGooglePay(final Context context, final String productId, final String payload) {
        payContext = context;
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // On disconnect the binder is dropped and the pay screen closed, so a later
                // startPay or queryGoods sees null and does nothing.
                mService = null;
                AppManager.getAppManager().finishActivity(GooglePayActivity.class);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Each connection queries only the productId and payload captured when this
                // connection was created.
                querySkuDetails(context, productId, service, payload);
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * getSkuDetails is a blocking binder call, so it runs on its own thread. "extension" is added
     * to the result bundle so the payload reaches saveProductInfo through the handler. The
     * surrounding catch only covers starting the thread; a RemoteException inside closes the pay
     * activity.
     */
    private void querySkuDetails(final Context context, final String productId,
                                 IBinder service, final String extension) {
        // Wraps the raw binder in the billing AIDL interface; later calls in this class reuse this
        // field.
        mService = IInAppBillingService.Stub.asInterface(service);
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(productId);
        final Bundle querySkus = new Bundle();
        // ITEM_ID_LIST holds the single requested product, so the result's DETAILS_LIST has at
        // most one entry.
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Arguments are billing API version 3, the app's own package and the
                        // "inapp" item type; the returned bundle carries RESPONSE_CODE and
                        // DETAILS_LIST.
                        Bundle skuDetail = mService.getSkuDetails(3, context.getPackageName(), "inapp", querySkus);
                        Message message = new Message();
                        skuDetail.putString("extension", extension);
                        message.setData(skuDetail);
                        // Hands the bundle to the handler, which then calls saveProductInfo or
                        // onResponseError depending on RESPONSE_CODE.
                        handler.sendMessage(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        // Finishing the pay activity is posted to the main looper so it runs on
                        // the UI thread rather than on this worker thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                AppManager.getAppManager().finishActivity(GooglePayActivity.class);
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            L.e("--->支付", e.getMessage());
            queryGoods(context);
            AppManager.getAppManager().finishActivity(GooglePayActivity.class);
        }
    }

    /**
     * Shows a message for billing response codes 1 to 8; any other non-zero code gets no toast.
     * Every code is logged, owned items are queried again and the pay screen closes. For example,
     * code 7 (item already owned) shows already_owned, and queryGoods then consumes and verifies
     * that owned purchase so it can be bought again.
     */
    private void onResponseError(int response) {
        switch (response) {
            case 1:
                Toast.makeText(payContext, R.string.user_cancel, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(payContext, R.string.please_check_net, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(payContext, R.string.type_not_support, Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(payContext, R.string.product_not_sale_yet, Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(payContext, R.string.params_error, Toast.LENGTH_SHORT).show();
                break;
            case 6:
                Toast.makeText(payContext, R.string.seriousness_error, Toast.LENGTH_SHORT).show();
                break;
            case 7:
                Toast.makeText(payContext, R.string.already_owned, Toast.LENGTH_SHORT).show();
                break;
            case 8:
                Toast.makeText(payContext, R.string.not_own_product, Toast.LENGTH_SHORT).show();
                break;
        }
        L.e("--->支付", "response:" + response);
        // Recovers purchases that were paid for but never consumed, which is the usual cause of
        // code 7.
        queryGoods(payContext);
        AppManager.getAppManager().finishActivity(GooglePayActivity.class);
    }

    /**
     * Takes the first DETAILS_LIST entry, the only one because a single product id was queried,
     * stores it in DataStore and continues to googlePay. An empty list means the id is unknown to
     * Play for this app.
     */
    private void saveProductInfo(Bundle bundle) {
        ArrayList<String> productJsonList = bundle.getStringArrayList("DETAILS_LIST");
        String payload = bundle.getString("extension");
        if (productJsonList.size() == 0) {
            L.e("商品信息--->", "商品ID未配置");
            Toast.makeText(payContext, R.string.produce_id_not_config, Toast.LENGTH_SHORT).show();
            AppManager.getAppManager().finishActivity(GooglePayActivity.class);
        } else {
            // getString throws JSONException if any of the five keys is missing; the catch below
            // only prints it, so the purchase stops there with the pay screen still open.
            String productJson = productJsonList.get(0);
            L.e("商品信息--->", productJson);
            try {
                JSONObject jsonObject = new JSONObject(productJson);
                String productId = jsonObject.getString("productId");
                String price = jsonObject.getString("price");
                String title = jsonObject.getString("title");
                // price_amount_micros is the price times 1,000,000, so a price of 0.99 arrives as
                // "990000"; that raw text is what price_amount holds from here on.
                String priceAmount = jsonObject.getString("price_amount_micros");
                String priceCode = jsonObject.getString("price_currency_code");

                ProductData data = new ProductData();
                data.setId(productId);
                data.setPrice(price);
                data.setTitle(title);
                data.setPrice_amount(priceAmount);
                data.setPrice_currency_code(priceCode);

                // The product must be stored before googlePay, because getDeveloperPayload reads
                // the product back from DataStore instead of taking it as an argument.
                DataStore.getInstance().setProductData(data);

                googlePay(payContext, DataStore.getInstance().getProductData().getId(), payload);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void googlePay(Context context, String productId, String payload) {
        getDeveloperPayload(context, productId, payload);
    }

    /**
     * Asks the server for a payment token before the Play purchase starts. It needs a logged-in
     * user and role data in DataStore; if either is missing it shows a toast and closes the pay
     * screen. On success the response's "data" becomes the developer payload passed to startPay.
     */
    private void getDeveloperPayload(final Context context, final String productId, final String payload) {
        // Shown before the checks below; only the two server callbacks call stopLoading.
        LoadView.showLoading(context);
        ProductData productData = DataStore.getInstance().getProductData();
        if (DataStore.getInstance().getUserInfo() == null) {
            Toast.makeText(context, R.string.please_login_first, Toast.LENGTH_SHORT).show();
            AppManager.getAppManager().finishActivity(GooglePayActivity.class);
        } else {
            UserInfo.DataBean userInfo = DataStore.getInstance().getUserInfo();
            if (DataStore.getInstance().getCosumerData() == null) {
                Toast.makeText(context, R.string.role_info_not_find, Toast.LENGTH_SHORT).show();
                AppManager.getAppManager().finishActivity(GooglePayActivity.class);
            } else {
                CosumerData cosumerData = DataStore.getInstance().getCosumerData();
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userInfo.getId());
                params.put("token", userInfo.getToken());
                params.put("gid", cosumerData.getGame_id());
                params.put("sid", cosumerData.getServer_id());
                params.put("role_id", cosumerData.getRole_id());
                params.put("role_name", cosumerData.getRole_name());
                // Product id and title come from the stored ProductData; the productId argument is
                // used only later for the buy intent.
                params.put("product_id", productData.getId());
                params.put("product_name", productData.getTitle());
                // Falls back to 0 if parsing throws. Because a double is concatenated, a parsed
                // value of 990000 is sent as "990000.0".
                double value = 0;
                try {
                    value = CommonUtil.getDoubleValue(productData.getPrice_amount());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                params.put("price_amount", value + "");
                params.put("product_price", productData.getPrice());
                params.put("currency_code", productData.getPrice_currency_code());
                // The game's own extension string, carried from initGooglePay through the handler
                // bundle, is forwarded to the server unchanged.
                params.put("extension", payload);

                UrlHttpUtil.post(Constant.DATA_PAY_TOKEN, params, new CallBackUtil.CallBackStringWarp() {
                    @Override
                    public void onFailureData(int code, String msg) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        // The pay screen is closed only after the loading view has been dismissed.
                        LoadView.stopLoading(3, new LoadView.DismissListener() {
                            @Override
                            public void dismiss() {
                                AppManager.getAppManager().finishActivity(GooglePayActivity.class);
                            }
                        });
                    }

                    @Override
                    public void onResponseData(String result) {
                        LoadView.stopLoading(2);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A response without a "data" string throws here and is treated like a
                            // missing buy intent.
                            developerPayload = jsonObject.getString("data");
                            L.e("请求返回", result);
                            startPay(context, productId, developerPayload);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, R.string.pendingintent_is_null, Toast.LENGTH_SHORT).show();
                            AppManager.getAppManager().finishActivity(GooglePayActivity.class);
                        }
                    }
                });
            }
        }
    }

    /**
     * The buy intent result goes to the host Activity's onActivityResult under request code 1001,
     * so context must be an Activity. buyIntentBundle is only filled when mService is connected;
     * without it the purchase is not started and owned items are queried again.
     */
    private void startPay(Context context, String productId, String developerPayload) {
        Bundle buyIntentBundle = null;
        try {
            if (mService != null) {
                // Version 3 and the "inapp" type match the sku query; the server-issued
                // developerPayload is attached so the later purchase data carries it.
                buyIntentBundle = mService.getBuyIntent(3, context.getPackageName(), productId, "inapp", developerPayload);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The purchase can only start when the bundle holds a BUY_INTENT; a failed call or a null
        // binder both lead to the else branch below.
        PendingIntent pendingIntent = buyIntentBundle == null ? null : buyIntentBundle.getParcelable("BUY_INTENT");

        try {
            if (context != null && pendingIntent != null && pendingIntent.getIntentSender() != null) {
                ((Activity) context).startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
                        0, 0, 0);
            } else {
                Toast.makeText(context, R.string.pendingintent_is_null, Toast.LENGTH_SHORT).show();
                L.e("--->支付", "pendingIntent为空");
                queryGoods(context);
                AppManager.getAppManager().finishActivity(GooglePayActivity.class);
            }
        } catch (IntentSender.SendIntentException e) {
            // A SendIntentException is only printed; the pay screen stays open and no re-query
            // happens.
            e.printStackTrace();
        }
    }

    @Override
    public void checkGoogleOrder(String datas, String signatureData, CosumerData cosumerData, ProductData productData, final OnPayListener listener, final int[] reqTimes) {
        Map<String, String> params = new HashMap<>();
        params.put("inapp_purchase_data", datas);
        params.put("inapp_data_signature", signatureData);
        // FastJson turns the role and product objects into JSON text so they fit the string-only
        // parameter map.
        params.put("consumer_data", FastJson.toJson(cosumerData).toString());
        params.put("product_data", FastJson.toJson(productData).toString());

        UrlHttpUtil.post(Constant.DATA_PURCHASE_VERIFY, params, new CallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int code, String msg) {
                L.e("请求返回", code + msg);
                listener.onFailed(code, msg);
                if (msg.endsWith("exception_error")) {
                    if (reqTimes[0] < 5) {
                        reqTimes[0]++;
                        checkGoogleOrder(datas, signatureData, cosumerData, productData, listener, reqTimes);
                    }
                }
            }

            @Override
            public void onResponseData(String result) {
                // The listener receives the raw server response; nothing is stored here.
                listener.onSuccess(result);
                L.e("请求返回", result);
            }
        });
    }

    @Override
    public void queryGoods(final Context context) {
        if (mService == null) {
            return;
        }
        try {
            // A null continuation token asks for the first page of owned items; the token returned
            // below is read but not used for further pages.
            Bundle ownedItems = mService.getPurchases(3, context.getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                @SuppressWarnings("unused")
                final String continuationToken =
                        ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                // The three lists are read in parallel, so index i refers to the same purchase in
                // each.
                for (int i = 0; i < purchaseDataList.size(); i++) {
                    final String purchaseData = purchaseDataList.get(i);
                    final String signature = signatureList.get(i);
                    String sku = ownedSkus.get(i);
                    try {
                        JSONObject object = new JSONObject(purchaseData);
                        final String purchaseToken = object.getString("purchaseToken");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The consume result is only logged; verification is sent
                                    // whether or not consumption succeeded.
                                    int response = mService.consumePurchase(3, context.getPackageName(), purchaseToken);
                                    L.e("consumeGoods--->", response + "");
                                    // Each purchase gets its own retry counter, so one item's
                                    // retries do not use up another's.
                                    final int[] reqTimes = {0};
                                    checkGoogleOrder(purchaseData, signature, DataStore.getInstance().getCosumerData(),
                                            DataStore.getInstance().getProductData(),
                                            new OnPayListener() {
                                                @Override
                                                public void onSuccess(String data) {
                                                    // A successful verification reports the AppsFlyer
                                                    // purchase with the product currently in DataStore,
                                                    // which may differ from the item just consumed.
                                                    commitPayEvent(DataStore.getInstance().getProductData(), context);
                                                }

                                                @Override
                                                public void onFailed(int code, String msg) {
                                                }
                                            }, reqTimes);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Shown whenever the query itself succeeded, including when there were no owned
                // items, and before the worker threads finish.
                Toast.makeText(context, R.string.please_retry, Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void consumeGoods(Context context, final String purchaseToken, final String purchaseData, final String signature,
                             final CosumerData cosumerData, final ProductData productData, final OnPayListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final int response = mService.consumePurchase(3, context.getPackageName(), purchaseToken);
                    L.e("consumeGoods--->", response + "");
                    if (response != 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The pay intent is removed before onResponseError so the failed
                                // purchase is dropped from DataStore first.
                                DataStore.getInstance().removePayIntent(purchaseData);
                                onResponseError(response);
                            }
                        });
                    } else {
                        final int[] reqTimes = {0};
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                checkGoogleOrder(purchaseData, signature, cosumerData, productData, listener, reqTimes);
                            }
                        });
                    }
                } catch (RemoteException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The exception message is shown on the UI thread because toasts need
                            // a looper thread.
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    public void showFloatView(Context context) {
        FloatMenuManager floatMenuManager = FloatMenuManager.getInstance();
        // The context decides where the floating menu is attached; hideFloatView ignores its
        // context.
        floatMenuManager.showFloatMenu(context);
    }

    @Override
    public void hideFloatView(Context context) {
        FloatMenuManager.getInstance().hideFloatMenu();
    }

    @Override
    public void googleLogin(Activity activity) {
        if (mGoogleSignInClient == null) {
            Toast.makeText(activity, R.string.google_not_init, Toast.LENGTH_SHORT).show();
        } else if (DataStore.getInstance().isLogin()) {
            Toast.makeText(activity, R.string.account_has_logined, Toast.LENGTH_SHORT).show();
        } else {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    @Override
    public void initGoogleLogin(Context context) {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(DataStore.getInstance().getGoogleClientId())
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    @Override
    public void tokenSign(final GoogleSignInAccount account, final AppLoginListener listener, final String channel) {
        Map<String, String> params = new HashMap<>();
        params.put("id_token", account.getIdToken());
        params.put("name", account.getDisplayName());
        params.put("email", account.getEmail());
        params.put("nickname", account.getGivenName());
        params.put("channel", channel);

        UrlHttpUtil.post(Constant.DATA_APP_LOGIN, params, new CallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int code, String msg) {
                listener.onLoginFailed(code, msg);
                L.e("请求返回:", msg);
            }

            @Override
            public void onResponseData(String result) {
                listener.onLoginSuccess(result);
                L.e("请求返回:", "login response received");
                UserInfo userInfo = FastJson.pareseObject(result, UserInfo.class);
                if (userInfo != null && userInfo.getData() != null) {
                    DataStore.getInstance().setLogin(true).setUserInfo(userInfo.getData());
                }

                // The raw response is saved even when parsing found no data; autoLogin later
                // replays exactly this text.
                SharedPreferenceUtil.savePreference(mContext, "key_login_res", result);
                if (userInfo != null && userInfo.getData() != null) {
                    SharedPreferenceUtil.savePreference(mContext, "token", userInfo.getData().getToken());
                    SharedPreferenceUtil.savePreference(mContext, "token_expire", userInfo.getData().getToken_expire());
                }
                CommonUtil.bindEmail((Activity) mContext);
            }
        });
    }

    @Override
    public void fbTokenSign(final AppLoginListener listener, final String channel) {
        Map<String, String> params = new HashMap<>();
        String name = "";
        Profile profile = Profile.getCurrentProfile();
        // The profile may not be loaded yet; name then stays empty and is sent as both name and
        // nickname.
        if (profile != null && profile.getName() != null) {
            name = profile.getName();
        }
        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();

        params.put("id_token", currentAccessToken.getToken());
        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("id", currentAccessToken.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("user_info", userInfo.toString());

        params.put("name", name);
        params.put("email", "");
        params.put("nickname", name);
        params.put("channel", channel);

        UrlHttpUtil.post(Constant.DATA_APP_LOGIN, params, new CallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int code, String msg) {
                L.e("请求返回:", msg);
                // Logging out first leaves no half-finished Facebook session behind after a failed
                // server login.
                facebookLogout();
                listener.onLoginFailed(code, msg);
            }

            @Override
            public void onResponseData(String result) {
                L.e("请求返回:", "login response received");
                listener.onLoginSuccess(result);
                UserInfo userInfo = FastJson.pareseObject(result, UserInfo.class);
                if (userInfo != null && userInfo.getData() != null) {
                    DataStore.getInstance().setLogin(true).setUserInfo(userInfo.getData());
                }

                // Stores the same preference keys as tokenSign, so autoLogin works the same for
                // both channels.
                SharedPreferenceUtil.savePreference(mContext, "key_login_res", result);
                if (userInfo != null && userInfo.getData() != null) {
                    SharedPreferenceUtil.savePreference(mContext, "token", userInfo.getData().getToken());
                    SharedPreferenceUtil.savePreference(mContext, "token_expire", userInfo.getData().getToken_expire());
                }
                CommonUtil.bindEmail((Activity) mContext);
            }
        });
    }

    @Override
    public void checkIsLogin(final Context activity, final AppLoginListener listener) {
        String session_id = CommonUtil.getRandomString(32);
        L.e("请求session_id:", session_id);
        DataStore.getInstance().setSessionId(session_id);
        String token = (String) SharedPreferenceUtil.getPreference(activity, "token", "");
        if (!TextUtils.isEmpty(token)) {
            refreshToken(activity, token, listener);
        } else {
            SDKLoginActivity.Open((Activity) activity);
        }
    }

    private void refreshToken(final Context context, String token, final AppLoginListener listener) {
        // Exchanges the saved token on the server. On success the new token and expiry are saved
        // and autoLogin runs; on failure or when the response has no data, reLogin clears the
        // saved login.
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);

        UrlHttpUtil.post(Constant.DATA_GAME_REFRESH_TOKEN, map, new CallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int code, String msg) {
                L.e("请求结果", msg);
                reLogin(context);
            }

            @Override
            public void onResponseData(String result) {
                L.e("请求结果", "refresh token response received");
                TokenBean tokenBean = FastJson.pareseObject(result, TokenBean.class);
                if (tokenBean != null && tokenBean.getData() != null) {
                    String token = tokenBean.getData().getToken();
                    String token_expire = tokenBean.getData().getToken_expire();
                    SharedPreferenceUtil.savePreference(context, "token", token);
                    SharedPreferenceUtil.savePreference(context, "token_expire", token_expire);
                    // Only the token is renewed here; the user data comes from the login response
                    // saved earlier.
                    autoLogin(context, listener);
                } else {
                    reLogin(context);
                }
            }
        });
    }

    private void reLogin(final Context activity) {
        // Clears the in-memory flag and all three saved login values, so the next checkIsLogin
        // goes straight to the login screen.
        DataStore.getInstance().setLogin(false);
        SharedPreferenceUtil.savePreference(activity, "token_expire", 0L);
        SharedPreferenceUtil.savePreference(activity, "token", "");
        SharedPreferenceUtil.savePreference(activity, "key_login_res", "");
        SDKLoginActivity.Open((Activity) activity);
    }

    private void autoLogin(final Context activity, final AppLoginListener listener) {
        // Replays the login response saved by tokenSign or fbTokenSign rather than the refresh
        // response, and passes that same saved text to the listener.
        String result = (String) SharedPreferenceUtil.getPreference(activity, "key_login_res", "");
        UserInfo userInfo = FastJson.pareseObject(result, UserInfo.class);
        if (userInfo != null && userInfo.getData() != null) {
            DataStore.getInstance().setLogin(true).setUserInfo(userInfo.getData());
        }

        CommonUtil.bindEmail((Activity) mContext);

        Map<String, Object> eventValue = new HashMap<>();
        if (userInfo != null && userInfo.getData() != null) {
            eventValue.put("user_name", userInfo.getData().getName());
        }
        // The AppsFlyer login event is sent even without user data, then with an empty value map.
        AppsFlyerLib.getInstance().trackEvent(activity, "af_login", eventValue);

        if (userInfo != null && userInfo.getData() != null){
            logLoginEvent(userInfo.getData().getName());
        }

        listener.onLoginSuccess(result);
    }

    @Override
    public void googleLogout() {
        // Signs out of Firebase only when there is a current user; the GoogleSignInClient session
        // is left as it is.
        if (mAuth != null && mAuth.getCurrentUser() != null) {
            FirebaseAuth.getInstance().signOut();
        }
    }

    @Override
    public void firebaseAuthWithGoogle(final GoogleSignInAccount acct, final AppLoginListener listener, final String channel) {
        L.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener((Activity) mContext, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithCredential:success");
                            mAuth.getCurrentUser();
                            tokenSign(acct, listener, channel);
                        } else {
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                        }
                    }
                });
    }

    @Override
    public void facebookLogin(Activity activity, final FaceBookLoginListener listener) {
        if (DataStore.getInstance().isLogin()) {
            Toast.makeText(activity, R.string.account_has_logined, Toast.LENGTH_SHORT).show();
        } else {
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    listener.onSuccess(loginResult);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onError(FacebookException error) {
                    listener.onFailed(error.getMessage());
                }
            });
        }
    }

    @Override
    public void onFacebookResult(int requestCode, int resultCode, Intent data) {
        // Does nothing until facebookLogin has created a callback manager.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void handleFacebookAccessToken(final AccessToken token, final AppLoginListener listener, final String channel) {
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential).addOnCompleteListener((Activity) mContext, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    L.e(TAG, "signInWithCredential:success");
                    mAuth.getCurrentUser();
                } else {
                    L.e(TAG, task.getException().getMessage());
                }
            }
        });
    }

    @Override
    public void facebookLogout() {
        // Logs out only when a token exists and has not expired.
        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
            LoginManager.getInstance().logOut();
        }
    }

    @Override
    public void setOnFloatAccountChangeListener(FloatAccountChangeListner listner) {
        // Stored in DataStore rather than here, so other SDK screens can reach it.
        DataStore.getInstance().setFloatAccountChangeListener(listner);
    }

    @Override
    public void sdkRegister(Activity activity) {

    }

    @Override
    public void sdkLogin(Activity activity) {

    }

    @Override
    public void sdkPay(Activity activity, String productId, CosumerData cosumerData, String extension) {

    }

    @Override
    public void webPay(Activity activity, CosumerData cosumerData, String extension) {
        if (DataStore.getInstance().getUserInfo() == null) {
            Toast.makeText(activity, R.string.please_login_first, Toast.LENGTH_SHORT).show();
        } else {
            new WebViewActivity.Builder()
                    .setContext(activity)
                    .setUrl(UrlUtil.addPayParams(DataStore.getInstance().getUrlData().getPay(), activity, cosumerData, extension))
                    .build();
        }
    }

    @Override
    public void emailVerify(Activity activity) {

    }

    @Override
    public void submitUserInfo(Context context, GameAction gameAction, CosumerData cosumerData) {
        if (gameAction == GameAction.CREATE_ROLE) {
            Map<String, Object> values = new HashMap<>();
            values.put("role_id", cosumerData.getRole_id());
            values.put("role_name", cosumerData.getRole_name());
            values.put("server_id", cosumerData.getServer_id());
            values.put("server_name", cosumerData.getServer_name());
            AppsFlyerLib.getInstance().trackEvent(context, "createRole", values);

            Bundle fbParams = new Bundle();
            fbParams.putString("role_id", cosumerData.getRole_id());
            fbParams.putString("role_name", cosumerData.getRole_name());
            fbParams.putString("server_id", cosumerData.getServer_id());
            fbParams.putString("server_name", cosumerData.getServer_name());
            DataStore.getInstance().getFbLogger().logEvent("createRole", fbParams);
        } else if (gameAction == GameAction.LEVEL_ACHEVIED_65) {
            Map<String, Object> values = new HashMap<>();
            values.put("af_level", "65");
            values.put("role_id", cosumerData.getRole_id());
            values.put("role_name", cosumerData.getRole_name());
            values.put("server_id", cosumerData.getServer_id());
            values.put("server_name", cosumerData.getServer_name());
            AppsFlyerLib.getInstance().trackEvent(context, "level_achieved_65", values);

            Bundle fbParams = new Bundle();
            fbParams.putString("fb_level", "65");
            fbParams.putString("role_id", cosumerData.getRole_id());
            fbParams.putString("role_name", cosumerData.getRole_name());
            fbParams.putString("server_id", cosumerData.getServer_id());
            fbParams.putString("server_name", cosumerData.getServer_name());
            DataStore.getInstance().getFbLogger().logEvent("level_achieved_65", fbParams);
        } else if (gameAction == GameAction.LEVEL_ACHEVIED_100) {
            Map<String, Object> values = new HashMap<>();
            values.put("af_level", "100");
            values.put("role_id", cosumerData.getRole_id());
            values.put("role_name", cosumerData.getRole_name());
            values.put("server_id", cosumerData.getServer_id());
            values.put("server_name", cosumerData.getServer_name());
            AppsFlyerLib.getInstance().trackEvent(context, "level_achieved_100", values);

            Bundle fbParams = new Bundle();
            fbParams.putString("fb_level", "100");
            fbParams.putString("role_id", cosumerData.getRole_id());
            fbParams.putString("role_name", cosumerData.getRole_name());
            fbParams.putString("server_id", cosumerData.getServer_id());
            fbParams.putString("server_name", cosumerData.getServer_name());
            DataStore.getInstance().getFbLogger().logEvent("level_achieved_100", fbParams);
        } else if (gameAction == GameAction.LEVEL_ACHEVIED_150) {
            Map<String, Object> values = new HashMap<>();
            values.put("af_level", "150");
            values.put("role_id", cosumerData.getRole_id());
            values.put("role_name", cosumerData.getRole_name());
            values.put("server_id", cosumerData.getServer_id());
            values.put("server_name", cosumerData.getServer_name());
            AppsFlyerLib.getInstance().trackEvent(context, "level_achieved_150", values);

            Bundle fbParams = new Bundle();
            fbParams.putString("fb_level", "150");
            fbParams.putString("role_id", cosumerData.getRole_id());
            fbParams.putString("role_name", cosumerData.getRole_name());
            fbParams.putString("server_id", cosumerData.getServer_id());
            fbParams.putString("server_name", cosumerData.getServer_name());
            DataStore.getInstance().getFbLogger().logEvent("level_achieved_150", fbParams);
        } else if (gameAction == GameAction.LEVEL_ACHEVIED) {
            Map<String, Object> values = new HashMap<>();
            values.put("af_level", cosumerData.getRole_level());
            values.put("role_id", cosumerData.getRole_id());
            values.put("role_name", cosumerData.getRole_name());
            values.put("server_id", cosumerData.getServer_id());
            values.put("server_name", cosumerData.getServer_name());
            AppsFlyerLib.getInstance().trackEvent(context, "level_achieved_" + cosumerData.getRole_level(), values);

            Bundle fbParams = new Bundle();
            fbParams.putString("fb_level", cosumerData.getRole_level());
            fbParams.putString("role_id", cosumerData.getRole_id());
            fbParams.putString("role_name", cosumerData.getRole_name());
            fbParams.putString("server_id", cosumerData.getServer_id());
            fbParams.putString("server_name", cosumerData.getServer_name());
            DataStore.getInstance().getFbLogger().logEvent("level_achieved_" + cosumerData.getRole_level(), fbParams);
        } else if (gameAction == GameAction.ENTER_SERVER) {
            Map<String, Object> values = new HashMap<>();
            values.put("role_id", cosumerData.getRole_id());
            values.put("role_name", cosumerData.getRole_name());
            values.put("server_id", cosumerData.getServer_id());
            values.put("server_name", cosumerData.getServer_name());
            AppsFlyerLib.getInstance().trackEvent(context, "enterServer", values);

            Bundle fbParams = new Bundle();
            fbParams.putString("role_id", cosumerData.getRole_id());
            fbParams.putString("role_name", cosumerData.getRole_name());
            fbParams.putString("server_id", cosumerData.getServer_id());
            fbParams.putString("server_name", cosumerData.getServer_name());
            DataStore.getInstance().getFbLogger().logEvent("enterServer", fbParams);
        } else {
            // Unknown actions are only logged; no event is sent.
            L.e("--->", "GameAction not found");
        }
    }

    @Override
    public void submitPayInfo(final Context context, final ProductData productData) {
        /**来源于WebView支付**/
        commitPayEventWeb(productData, context);
        logPurchaseEventWeb(productData, context);
    }


    /**AF */
    public void commitPayEventWeb(final ProductData productData, final Context context) {
        // Unlike commitPayEvent, af_revenue is passed as the raw price_amount string without
        // parsing.
        Map<String, Object> values = new HashMap<>();
        values.put("af_content_type", "inapp");
        values.put("af_content_id", productData.getId());
        values.put("af_currency", productData.getPrice_currency_code());
        values.put("af_revenue", productData.getPrice_amount());
        AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), "af_purchase", values);
    }


    /**AF */
    public void commitPayEvent(final ProductData productData, final Context context) {
        // Parses price_amount and reports af_purchase only when the parsed value is not -1. For
        // Play products price_amount holds the micros text from saveProductInfo, so "990000" is
        // reported as 990000.0.
        Map<String, Object> values = new HashMap<>();
        values.put("af_content_type", "inapp");
        values.put("af_content_id", productData.getId());
        values.put("af_currency", productData.getPrice_currency_code());
        String strRevalue = productData.getPrice_amount();
        double dRevalue = CommonUtil.getDoubleValue(strRevalue);
        if (dRevalue != -1) {
            values.put("af_revenue", dRevalue);
            AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), "af_purchase", values);
        }
    }

    /**
     * The amount is parsed as a decimal and sent unscaled, so "0.99" is logged as 0.99; text that
     * is no number gives 0. Currency.getInstance needs a valid ISO 4217 code and throws
     * otherwise.
     */
    private void logPurchaseEventWeb(ProductData productData, Context context){
        // Creates the logger here if initData has not, so a web purchase can be logged on its own.
        if (DataStore.getInstance().getFbLogger() == null){
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            DataStore.getInstance().setFbLogger(logger);
        }

        String strAmount = productData.getPrice_amount();
        BigDecimal amount = BigDecimal.ZERO;
        try {
            amount = new BigDecimal(strAmount);
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
        // The currency code must be present as well as valid, or getInstance throws before the
        // event is logged.
        Currency currency = Currency.getInstance(productData.getPrice_currency_code());

        Bundle parameters = new Bundle();
        parameters.putString("content_type", "inapp");
        parameters.putString("content_id", productData.getId());
        DataStore.getInstance().getFbLogger().logPurchase(amount, currency, parameters);
    }

    /**
     * Unbinds the latest connection, also one that has not connected yet; mService itself is left
     * as it is.
     */
    public void destroyGooglePayService(Context context) {
        if (mServiceConn != null) {
            // Unbinding a connection that was already unbound throws IllegalArgumentException, so
            // this should run once per bind.
            context.unbindService(mServiceConn);
        }
    }

    public void initGoogleAuth(Context context) {
        // Sets the context that the Firebase listeners and tokenSign cast to Activity, so an
        // Activity should be passed here.
        mContext = context;
        mAuth = FirebaseAuth.getInstance();
    }

    /**
     * Logs a Facebook "login" event with the user name, creating the shared logger from mContext
     * if none exists yet.
     */
    public void logLoginEvent(String userName){
        if (DataStore.getInstance().getFbLogger() == null){
            AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
            DataStore.getInstance().setFbLogger(logger);
        }

        Bundle params = new Bundle();
        params.putString("userName", userName);
        DataStore.getInstance().getFbLogger().logEvent("login", params);
    }

    /**
     * Requests the server list with the user's token and the pid and gid read from meta-data.
     * Without a logged-in user it only shows a toast, and the listener is never called.
     */
    public void getServerList(String cpgid, final OnGetServerListListener listener){
        HashMap<String, String> map  = new HashMap<>();
        if (DataStore.getInstance().getUserInfo() != null) {
            String token = DataStore.getInstance().getUserInfo().getToken();
            map.put("token", token);
            // getGameParams is read without a check, so initData must have run before this call.
            map.put("pid", DataStore.getInstance().getGameParams().getPid());
            map.put("cpgid", cpgid);
            map.put("gid", DataStore.getInstance().getGameParams().getGid());
            UrlHttpUtil.post(Constant.DATA_GAME_GET_SERVERLIST, map, new CallBackUtil.CallBackStringWarp() {
                @Override
                public void onFailureData(int code, String msg) {
                    L.e("请求结果", msg);
                    listener.onFailed(code, msg);
                }

                @Override
                public void onResponseData(String result) {
                    L.e("请求结果", result);
                    listener.onSuccess(result);
                }
            });
        } else {
            Toast.makeText(mContext, "please login first", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created with the first activity passed to fbShare and reused afterwards, even for a
     * different activity.
     */
    private ShareDialog shareDialog = null;

    /**
     * Shares a link through the Facebook share dialog. A callback is registered on the shared
     * static manager under request code 1111 on every call. When the dialog cannot show link
     * content nothing is shown and the listener is never called.
     */
    public void fbShare(Activity activity, String url, final FbShareListener listener){
        if (sCallbackManager == null){
            sCallbackManager = CallbackManager.Factory.create();
        }

        if (shareDialog == null){
            shareDialog = new ShareDialog(activity);
        }
        shareDialog.registerCallback(sCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                L.e("-->", result.toString());
                listener.onSuccess(result);
            }

            @Override
            public void onCancel() {
                L.e("-->", "onCancel");
                listener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                L.e("-->", "error");
                listener.onError(error);
            }
        }, 1111);


        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();

            // The result arrives only after the host forwards its activity result to
            // sCallbackManager.
            shareDialog.show(linkContent);
        }
    }
}
