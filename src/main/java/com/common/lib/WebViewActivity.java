/*
 * Hosts a full-screen WebView that loads the URL passed in the launching intent and exposes this
 * activity to the page as a JavaScript bridge named "android". onCreate binds views, fills the
 * title bar from extras, then configures the WebView, installs its clients and loads the page, in
 * that order. The WebViewClient records each page's host as it starts loading, and the bridge
 * calls that change account state or report purchases act only while that host matches the opened
 * URL or its redirect_uri. Purchases are sent to AppsFlyer and the Facebook app events logger, and
 * the nested Builder packs the extras and starts the screen.
 */
package com.common.lib;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.common.lib.entity.ProductData;
import com.common.lib.listener.LoginSuccessListener;
import com.common.lib.listener.RegisterSuccessListener;
import com.common.lib.utils.AndroidBug5497Workaround;
import com.common.lib.utils.AppUtils;
import com.common.lib.utils.L;
import com.common.lib.utils.ResourceUtil;
import com.common.lib.widget.LoadView;
import com.common.lib.widget.TopBarView;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends AppCompatActivity{


    WebView mWebView;
    ProgressBar mProgressBar;
    /**
     * URL of the last page that finished loading, updated in onPageFinished.
     */
    private String mReloadUrl;
    // Host of the page now shown, set when it starts loading.
    private volatile String mPageHost;
    private TopBarView topbar;
    /**
     * Created in initView and installed in setCustomClient, so initView must run first; it also
     * receives activity results.
     */
    private PaxWebChromeClient chromeClient;
    private BaseCommonApi mBaseCommonApi;
    TextView tcTopBarTitle;
    TextView tvRightTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this,"activity_web_view"));
        AndroidBug5497Workaround.assistActivity(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // initView must come before initData, which writes to the title views it finds, and before
        // initViewsAndEvents, which installs the chrome client it creates.
        initView();
        initData();
        initViewsAndEvents(savedInstanceState);
    }


    private void initView(){
        topbar = findViewById(ResourceUtil.getId(this,"topbar"));
        mProgressBar=findViewById(ResourceUtil.getId(this,"progress_bar"));
        mWebView=findViewById(ResourceUtil.getId(this,"web_view"));
        tcTopBarTitle=findViewById(ResourceUtil.getId(this,"tcTopBarTitle"));
        tvRightTitle=findViewById(ResourceUtil.getId(this,"tvRightTitle"));
        TextView tvTitle=findViewById(ResourceUtil.getId(this,"tvTitle"));

        Drawable drawable = AppUtils.getDrawable(this, ResourceUtil.getDrawableId(this,"logo"));
        // setCompoundDrawables draws a drawable only with bounds set, so the logo is sized here to
        // 55 by 25 dp converted to pixels.
        drawable.setBounds(0,0, AppUtils.dip2px(this, 55f), AppUtils.dip2px(this, 25f));
        if (tvTitle != null) {
            tvTitle.setCompoundDrawables(drawable,null,null,null);
        }
        // The top bar's left button steps back through WebView history and closes the screen only
        // when there is no page to return to.
        topbar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mWebView.canGoBack()){
                    mWebView.goBack();
                }else{
                    finish();
                }
            }
        });
        chromeClient = new PaxWebChromeClient(this, mProgressBar,tcTopBarTitle);

    }

    protected void initData() {
        if (!TextUtils.isEmpty(getUrlTitle())) {
            tcTopBarTitle.setText(getUrlTitle());
        }
        // The right-hand text is shown only when the rightText extra is non-empty; otherwise the
        // view keeps its layout visibility.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("rightText"))){
            tvRightTitle.setVisibility(View.VISIBLE);
            tvRightTitle.setText(getIntent().getStringExtra("rightText"));
        }
        tvRightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }


    protected void initViewsAndEvents(Bundle savedInstanceState) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setAppCacheEnabled(false);
        // LOAD_NO_CACHE makes every load go to the network instead of using cached copies.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Clients are installed before loadUrl below, so onPageStarted records the host of the
        // first page.
        setCustomClient();

        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // Exposes this activity's @JavascriptInterface methods to page scripts as window.android;
        // those methods run on the WebView's bridge thread, not the UI thread.
        mWebView.addJavascriptInterface(this, "android");
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 5.0; SM-G900P Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko)Chrome/70.0.3538.77 Mobile Safari/537.36");

        mWebView.loadUrl(getUrl());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history while there is any; with none left, the default
        // handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same back behaviour as onKeyDown, for callers outside key handling.
     */
    public void onBack() {
        if(mWebView.canGoBack()) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.goBack();
        } else {
            finish();
        }
    }

    private void setCustomClient() {
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Written on the UI thread and read by bridge calls on another thread, which is
                // why mPageHost is volatile.
                mPageHost = Uri.parse(url).getHost();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                L.e("WEBURL--->",url);
                // The top bar is shown only on pages whose URL contains "termsofuse" and hidden on
                // every other page.
                if (url.contains("termsofuse")) {
                    topbar.setVisibility(View.VISIBLE);
                } else {
                    topbar.setVisibility(View.GONE);
                }
                // Reaching this support page asks for camera and storage access, which
                // getPermission requests only if either one is missing.
                if(url.contains("https://m.2a.com/support/func/?do=ask&platform=sdk")){
                    getPermission();
                }
                //刷新的地址
                mReloadUrl = url;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (view == null || handler == null) {
                    return;
                }
                // 证书无效时不加载页面
                handler.cancel();
            }
        });

        mWebView.setWebChromeClient(chromeClient);
    }

    private String getUrl() {
        return getIntent().getStringExtra("extra_url");
    }

    private String getUrlTitle() {
        return getIntent().getStringExtra("extra_title");
    }

    /**
     * The bridge answers only a page of the host this screen was opened for, or of the page that
     * its redirect_uri names.
     */
    private boolean isOwnPage() {
        // Example: opened with host a and a redirect_uri whose host is b, a page on a or b passes
        // and a page on c fails; before any page has started, the host is null and every check
        // fails.
        Uri opened = Uri.parse(getUrl());
        String redirect = opened.getQueryParameter("redirect_uri");
        String host = mPageHost;
        // The redirect host is compared only when a redirect_uri parameter is present.
        return host != null && (host.equals(opened.getHost())
                || redirect != null && host.equals(Uri.parse(redirect).getHost()));
    }

    private Boolean getIsFinish() {
        return getIntent().getBooleanExtra("is_finish", true);
    }

    /**
     * 从js跳转回来，需要finish当前activity
     */
    @JavascriptInterface
    public void sdkBack(String data) {
        // Closes the screen whatever the page passes in data, with no host check.
        L.e("sdkBack--->", "sdkBack");
        finish();
    }

    @JavascriptInterface
    public void sdkChangePsd(String data) {
        L.e("sdkChangePsd--->", data);
        if (!isOwnPage()) {
            return;
        }
        // The account-change listener is notified only when one has been registered; the user is
        // then asked to log in again and the screen closes.
        if (DataStore.getInstance().getmFloatAccountChangeListner() != null) {
            DataStore.getInstance().getmFloatAccountChangeListner().onsuccess();
        }
        Toast.makeText(this, R.string.please_relogin, Toast.LENGTH_SHORT).show();
        this.finish();
    }
    @JavascriptInterface
    public void sdkPurchaseEvent(String json){
        L.e("sdkPurchaseEvent--->",json);
        if (!isOwnPage()) {
            return;
        }
        ProductData productData=new ProductData();
        try {
            // Expects product_id, product_price and product_unit; getString throws on a missing
            // key, which leaves that field and every later one unset, and both reports still run
            // with what was set.
            JSONObject jsonObject=new JSONObject(json);
            String productId=jsonObject.getString("product_id");
            String productAmount=jsonObject.getString("product_price");
            String productUnit=jsonObject.getString("product_unit");
            productData.setPrice_amount(productAmount);
            productData.setId(productId);
            productData.setPrice_currency_code(productUnit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        commitPayEventWeb(productData,this);
        logPurchaseEventWeb(productData,this);
    }
    /**
     * Sends an af_purchase event whose revenue is the price string as given, for example "4.99",
     * with the product id and currency code.
     */
    public void commitPayEventWeb(ProductData productData,Context context) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_content_type", "inapp");
        eventValue.put("af_content_id", productData.getId());
        eventValue.put("af_currency", productData.getPrice_currency_code());
        eventValue.put("af_revenue",productData.getPrice_amount());
        AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), "af_purchase",
                eventValue);
    }

    private void logPurchaseEventWeb(ProductData productData,Context context) {
        // The Facebook logger is created once and kept in DataStore, so later purchases reuse it.
        if (DataStore.getInstance().getFbLogger() == null) {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            DataStore.getInstance().setFbLogger(logger);
        }
        String strAmount=productData.getPrice_amount();
        BigDecimal logAmount=BigDecimal.ZERO;
        try {
            // Example: "4.99" becomes 4.99; a null or non-numeric price leaves the amount at zero
            // and the event is still logged.
            logAmount=new BigDecimal(strAmount);
        }catch (NumberFormatException | NullPointerException e){
            e.printStackTrace();
        }
        // Currency.getInstance needs an ISO 4217 code such as "USD" in product_unit.
        Currency currency = Currency.getInstance(productData.getPrice_currency_code());
        Bundle b = new Bundle();
        b.putString("content_type",
                "inapp");
        b.putString("content_id", productData.getId());

        DataStore.getInstance().getFbLogger().logPurchase(logAmount, currency, b);
    }
    /**
     * Collects launch options and turns them into the intent extras that the activity's getters
     * read back under the same keys.
     */
    public static class Builder {
        private Context context;
        private String url;
        private String title;
        private String rightText;
        /**
         * Defaults: isFinish true, matching the default in getIsFinish, and isSwitchAccount false.
         */
        private boolean isFinish = true;
        private boolean isSwitchAccount = false;
        private LoginSuccessListener loginSuccessListener;
        private RegisterSuccessListener registerSuccessListener;

        public Builder isSwitchAccount(boolean isSwitchAccount) {
            this.isSwitchAccount = isSwitchAccount;
            return this;
        }

        public Builder isFinish(boolean isFinish) {
            this.isFinish = isFinish;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public Builder setLoginSuccessListener(LoginSuccessListener loginSuccessListener) {
            this.loginSuccessListener = loginSuccessListener;
            return this;
        }

        public Builder setRegisterSuccessListener(RegisterSuccessListener registerSuccessListener) {
            this.registerSuccessListener = registerSuccessListener;
            return this;
        }

        public void build() {
            // A null context or a null or empty URL throws before anything starts.
            if (context == null || TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("context and url do not be null");
            }
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("extra_url", url);
            intent.putExtra("extra_title", title);
            intent.putExtra("rightText", rightText);
            intent.putExtra("is_finish", isFinish);
            intent.putExtra("is_switch_account", isSwitchAccount);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Destroying the WebView frees its native resources once the screen is gone.
            mWebView.destroy();
        }

        LoadView.stopLoading();
    }

    public void sendBroadCast(String action, String message) {
        Intent intent = new Intent(action);
        // The action string serves both as the broadcast action and as the extra key holding the
        // message.
        intent.putExtra(action, message);
        sendBroadcast(intent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The chrome client sees the result before the default handling runs.
        chromeClient.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void getPermission() {
        // Below API 23 these permissions are granted at install, so no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 103 is the one onRequestPermissionsResult checks for.
                requestPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE},
                        103);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 103:
                // An empty result array means the request was interrupted, and then no message is
                // shown.
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<>();
                    // permissions and grantResults are parallel arrays, so index i pairs each
                    // permission with its result.
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        String permission = permissions[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED)
                            deniedPermissions.add(permission);
                    }

                    // A single toast covers any number of denied permissions.
                    if (!deniedPermissions.isEmpty()) {
                        Toast.makeText(this, R.string.please_open_limits, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
