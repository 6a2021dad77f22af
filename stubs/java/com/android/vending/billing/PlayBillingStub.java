// Stand-in for the Play Store's billing service: an in-process binder over a host-set catalogue whose purchase screen answers unpaid unless setPaid(true).
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class PlayBillingStub extends IInAppBillingService.Stub {
    private static final String EXTRA_SKU = "sku";
    private static final String EXTRA_PAYLOAD = "developerPayload";

    private final Context context;
    private final Random random = new Random();
    private final Map<String, String> products = new LinkedHashMap<>();   // sku -> details JSON
    private final Map<String, String[]> owned = new LinkedHashMap<>();    // purchase token -> {sku, data, signature}
    private boolean paid;
    private boolean down;
    private int nextRequestCode;

    public PlayBillingStub(Context context) {
        this.context = context;
    }

    public synchronized void addProduct(String id, String title, String price, long micros, String currency) {
        JSONObject details = new JSONObject(true);
        details.put("productId", id);
        details.put("type", "inapp");
        details.put("price", price);
        details.put("price_amount_micros", micros);
        details.put("price_currency_code", currency);
        details.put("title", title);
        details.put("description", title);
        products.put(id, JSON.toJSONString(details));
    }

    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** While down, every call fails as it does when the billing service has died. */
    public synchronized void setDown(boolean down) {
        this.down = down;
    }

    private void checkUp() throws RemoteException {
        if (down) {
            throw new RemoteException("billing service is down");
        }
    }

    /** What the purchase screen started from a BUY_INTENT returns. A paid answer leaves the item owned until consumed. */
    public synchronized Instrumentation.ActivityResult answer(Intent buyIntent) {
        String sku = buyIntent.getStringExtra(EXTRA_SKU);
        if (sku == null) {
            throw new IllegalArgumentException("not a buy intent of PlayBillingStub");
        }
        if (!paid) {
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        }
        JSONObject purchase = new JSONObject(true);
        purchase.put("orderId", String.format("GPA.%04d-%04d-%04d-%05d",
                random.nextInt(10000), random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)));
        purchase.put("packageName", context.getPackageName());
        purchase.put("productId", sku);
        purchase.put("purchaseTime", System.currentTimeMillis());
        purchase.put("purchaseState", 0);
        purchase.put("developerPayload", buyIntent.getStringExtra(EXTRA_PAYLOAD));
        String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        purchase.put("purchaseToken", token);
        String data = JSON.toJSONString(purchase);
        String signature = sign(data);
        owned.put(token, new String[]{sku, data, signature});
        Intent result = new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, result);
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
        checkUp();
        Bundle result = new Bundle();
        ArrayList<String> ids = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (ids == null) {
            result.putInt("RESPONSE_CODE", 5);   // developer error
            return result;
        }
        ArrayList<String> details = new ArrayList<>();
        for (String id : ids) {
            if (products.containsKey(id)) {
                details.add(products.get(id));
            }
        }
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) throws RemoteException {
        checkUp();
        Bundle result = new Bundle();
        if (!products.containsKey(sku)) {
            result.putInt("RESPONSE_CODE", 4);   // item unavailable
            return result;
        }
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(sku)) {
                result.putInt("RESPONSE_CODE", 7);   // item already owned
                return result;
            }
        }
        Intent intent = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending")
                .putExtra(EXTRA_SKU, sku)
                .putExtra(EXTRA_PAYLOAD, developerPayload);
        result.putInt("RESPONSE_CODE", 0);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, nextRequestCode++, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    /**
     * The type and continuation token are ignored: every owned item comes back in one page with no
     * INAPP_CONTINUATION_TOKEN, unlike Play billing, which can page its results.
     */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
        checkUp();
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            skus.add(purchase[0]);
            data.add(purchase[1]);
            signatures.add(purchase[2]);
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
        checkUp();
        return owned.remove(purchaseToken) != null ? 0 : 8;   // 8: item not owned
    }

    /**
     * The signature is only a Base64 SHA-256 digest of the data. Play signs purchase data with an
     * RSA key, so a check against the app's public key would reject these signatures.
     */
    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
