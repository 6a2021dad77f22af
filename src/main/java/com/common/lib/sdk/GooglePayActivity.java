/*
 * Runs one Google Play in-app purchase screen. It reads the product id, the extension string and
 * the consumer data from the launching intent, starts the purchase through BaseCommonApi, and
 * handles the result that arrives with request code 1001. A successful purchase intent is saved in
 * DataStore and sent to the server for delivery. A Handler runnable then resends every stored
 * intent every five seconds until the list is empty or six runs have passed. Delivery success or
 * failure reaches the caller as result code 1010 or 1011, the screen then closes, and successful
 * deliveries are also logged to Facebook App Events.
 */
package com.common.lib.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.common.lib.BaseCommonApi;
import com.common.lib.DataStore;
import com.common.lib.R;
import com.common.lib.entity.CosumerData;
import com.common.lib.entity.ProductData;
import com.common.lib.listener.OnPayListener;
import com.common.lib.utils.CommonUtil;
import com.common.lib.utils.L;
import com.common.lib.widget.LoadView;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayActivity extends BaseActivity {
    private String productId, extension;
    private BaseCommonApi baseCommonApi;
    private CosumerData cosumerData;
    /**
     * Main-thread handler that schedules the delivery retry runnable; onDestroy removes pending
     * posts from it.
     */
    private Handler mHandler = new Handler();
    /**
     * Counts retry runs and is never reset, so the six-run limit covers the whole life of this
     * instance.
     */
    private int time = 0;
    /**
     * This is static, so every instance of this activity shares one value. setTimer sets it and
     * stopTimer clears it; the retry runnable only reposts itself while it is true.
     */
    private static boolean flag = true;

    /**
     * 加载布局
     */
    @Override
    protected void loadViewLayout() {

    }

    /**
     * 查找View
     */
    @Override
    protected void findViewById() {

    }

    /**
     * 具体处理数据功能
     */
    @Override
    protected void processLogic() {
        // The purchase launch and the later delivery calls both use this instance, and onDestroy
        // releases its pay service through it.
        baseCommonApi = new BaseCommonApi();
        baseCommonApi.initGooglePay(this, productId, extension);
    }

    /**
     * 绑定监听事件
     */
    @Override
    protected void setListener() {

    }

    /**
     * 获取从Intent中传递的值
     */
    @Override
    protected void getExtraParams() {
        // Each extra is optional, and a missing one leaves its field null. The consumer data is
        // also stored in the DataStore singleton.
        Intent data = getIntent();
        if (data != null && data.hasExtra("key_product_data")) {
            productId = data.getStringExtra("key_product_data");
        }
        if (data != null && data.hasExtra("key_extension_data")) {
            extension = data.getStringExtra("key_extension_data");
        }
        if (data != null && data.hasExtra("key_cosumer_data")) {
            cosumerData = (CosumerData) data.getSerializableExtra("key_cosumer_data");
            DataStore.getInstance().setCosumerData(cosumerData);
        }
    }

    @Override
    public void onClick(View view) {

    }


    // 回调关于谷歌充值的结果
    private void onGooglePayResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            LoadView.showLoading(GooglePayActivity.this);
            // A missing RESPONSE_CODE extra reads as 0 and is handled as a successful purchase.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            if (responseCode != 0) {                                                                //非正常的寻呼码
                ongetResponseErrorCode(responseCode);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                // The error is final, so the stored record is dropped and the retry timer will not
                // resend it, and the screen closes.
                DataStore.getInstance().removePayIntent(purchaseData);
                LoadView.stopLoading(3, new LoadView.DismissListener() {
                    @Override
                    public void dismiss() {
                        finish();
                    }
                });
            } else {
                // The intent is saved before the first delivery attempt, so the retry runnable can
                // resend it if that attempt fails in a way that keeps the record.
                DataStore.getInstance().setPayIntent(data);                                         //正常返回
                setTimer();
                consumeGoods(data);                                                                 //发货
            }
        } else {
            Toast.makeText(this, R.string.purchase_cancel, Toast.LENGTH_SHORT).show();           //充值取消，结束本页面
            finish();
        }
    }

    /**
     * Each run bumps the counter, resends every stored purchase intent and reposts itself five
     * seconds later while flag is true. Because setTimer first posts at 5 s, the runs fall at 5,
     * 10, 15, 20, 25 and 30 s. On the sixth run time becomes 6, so stopTimer clears flag and a
     * delivery-error toast shows. The stored intents are still sent once more, and no further post
     * is made. A null or empty list also ends the loop.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            time++;
            L.e("请求发货重试 time:" + time);
            if (time > 5) {
                stopTimer();
                Toast.makeText(GooglePayActivity.this, R.string.deliver_error, Toast.LENGTH_SHORT).show();
            }

            List<Intent> intentList = DataStore.getInstance().getPayIntentList();
            L.e("请求 intentList:" + (intentList == null ? 0 : intentList.size()));
            if (intentList == null || intentList.size() == 0) {
                stopTimer();
            } else {
                for (int i = 0; i < intentList.size(); i++) {
                    consumeGoods(intentList.get(i));
                }
            }
            if (flag) {
                mHandler.postDelayed(this, 5000);
            }
        }
    };

    /**
     * Flag is set before posting so that the first run keeps reposting itself.
     */
    private void setTimer() {
        flag = true;
        mHandler.postDelayed(runnable, 5000);  //5秒后执行runnable
    }

    /**
     * Clearing flag ends the loop only at the next repost check, so a run already posted still
     * executes once.
     */
    private void stopTimer() {
        flag = false;
    }

    // 消费购买的商品，向服务器上报本次GooglePlay返回的购买信息并发货
    private void consumeGoods(Intent data) {
        // The productId and purchaseToken fields are read from the purchase JSON. If either field
        // is absent or the JSON is malformed, the JSONException branch shows a toast and nothing
        // is sent to the server.
        final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE").trim();
        Log.e("purchaseData--->", purchaseData);
        Log.e("dataSignature--->", dataSignature);
        try {
            JSONObject purchaseJsonObject = new JSONObject(purchaseData);
            String sku = purchaseJsonObject.getString("productId");
            Log.e("", "You have bought the " + sku + ". Excellent choice,adventurer!");
            String googleChargeToken = purchaseJsonObject.getString("purchaseToken");

            // The server receives the token, the raw purchase JSON, the signature, the consumer
            // data and the product stored in DataStore. The listener then decides whether the
            // stored record is kept.
            baseCommonApi.consumeGoods(this, googleChargeToken, purchaseData, dataSignature, cosumerData, DataStore.getInstance().getProductData(), new OnPayListener() {
                @Override
                public void onSuccess(String message) {
                    // On delivery success the payment event is committed and logged to Facebook.
                    // The record is removed so the retry loop stops sending it, and the caller
                    // gets result code 1010.
                    baseCommonApi.commitPayEvent(DataStore.getInstance().getProductData(), GooglePayActivity.this);
                    logPurchaseEvent(DataStore.getInstance().getProductData());
                    // 发货成功，移除本次的支付记录并返回充值成功
                    DataStore.getInstance().removePayIntent(purchaseData);
                    setResult(1010);
                    LoadView.stopLoading(2, new LoadView.DismissListener() {
                        @Override
                        public void dismiss() {
                            finish();
                        }
                    });
                }

                @Override
                public void onFailed(int code, String message) {
                    // A message ending in exception_error keeps the stored intent so the retry
                    // loop can send it again. Any other failure is final and the record is
                    // removed. The caller receives code 1011 with the message under
                    // error_message_google_pay.
                    if (!message.endsWith("exception_error")) {
                        DataStore.getInstance().removePayIntent(purchaseData);
                    }
                    Toast.makeText(GooglePayActivity.this, message, Toast.LENGTH_SHORT).show();
                    //将失败的信息回传给调用方
                    Intent intent = new Intent();
                    intent.putExtra("error_message_google_pay", message);
                    setResult(1011, intent);
                    LoadView.stopLoading(3, new LoadView.DismissListener() {
                        @Override
                        public void dismiss() {
                            finish();
                        }
                    });
                }
            });

        } catch (JSONException e) {
            Toast.makeText(this, "Failed to parse purchase data.", Toast.LENGTH_SHORT).show();
            Log.e("", "Failed to parse purchase data.");
            e.printStackTrace();
        }

    }


    // 根据Google Play返回的ResponseCode提示错误
    private void ongetResponseErrorCode(int responseCode) {
        // Maps the non-zero response codes 1 to 8 to localized toasts; any other code shows
        // nothing.
        switch (responseCode) {
            case 1:     //用户取消
                Toast.makeText(this, R.string.user_cancel, Toast.LENGTH_SHORT).show();
                break;
            case 2:     //服务不可用
                Toast.makeText(this, R.string.please_check_net, Toast.LENGTH_SHORT).show();
                break;
            case 3:     //不支持选中支付类型
                Toast.makeText(this, R.string.type_not_support, Toast.LENGTH_SHORT).show();
                break;
            case 4:     //购买的商品不存在/不可售
                Toast.makeText(this, R.string.product_not_sale_yet, Toast.LENGTH_SHORT).show();
                break;
            case 5:     //购买请求有误
                Toast.makeText(this, R.string.params_error, Toast.LENGTH_SHORT).show();
                break;
            case 6:     //致命错误
                Toast.makeText(this, R.string.seriousness_error, Toast.LENGTH_SHORT).show();
                break;
            case 7:     //已购买产品
                Toast.makeText(this, R.string.already_owned, Toast.LENGTH_SHORT).show();
                break;
            case 8:     //尚未购买的商品
                Toast.makeText(this, R.string.not_own_product, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Launches this screen with request code 1009. The caller's onActivityResult then reads 1010
     * for a delivered purchase, or 1011 plus error_message_google_pay for a failed delivery.
     */
    public static void open(Activity activity, String productId, CosumerData cosumerData, String extension) {
        Intent in = new Intent(activity, GooglePayActivity.class);
        in.putExtra("key_product_data", productId);
        in.putExtra("key_cosumer_data", cosumerData);
        in.putExtra("key_extension_data", extension);
        activity.startActivityForResult(in, 1009);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1001 is handled as a purchase result; any other code is ignored.
        switch (requestCode) {
            case 1001:
                onGooglePayResult(resultCode, data);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable stops further retries once the screen is gone, while
        // records still in DataStore stay stored.
        mHandler.removeCallbacks(runnable);
        baseCommonApi.destroyGooglePayService(this);
        LoadView.stopLoading();
    }

    /**
     * 向Facebook上报购买事件
     *
     * @param data 购买的商品信息
     */
    private void logPurchaseEvent(ProductData data) {
        // The Facebook logger is created once and kept in DataStore for reuse.
        if (DataStore.getInstance().getFbLogger() == null) {
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            DataStore.getInstance().setFbLogger(logger);
        }
        String strAmount = data.getPrice_amount();
        double amount = CommonUtil.getDoubleValue(strAmount);

        // A value of -1 from CommonUtil.getDoubleValue is treated as an unusable price, so no
        // event is logged. Currency.getInstance throws IllegalArgumentException for a code that is
        // not an ISO 4217 currency.
        if (amount != -1) {
            BigDecimal purchaseAmount = BigDecimal.valueOf(amount);
            Currency currency = Currency.getInstance(data.getPrice_currency_code());
            Bundle params = new Bundle();
            params.putString("content_type", "inapp");
            params.putString("content_id", data.getId());

            DataStore.getInstance().getFbLogger().logPurchase(purchaseAmount, currency, params);
        }
    }
}
