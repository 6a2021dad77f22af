/*
 * Tests the in-app purchase flow. The game asks the agent to pay, the pay screen gets an order
 * from sdk/pay_token and launches the billing purchase screen with request 1001, and the purchase
 * result is verified at sdk/purchase_verify, consumed and reported. host.billing answers the
 * purchase intent and can be set unpaid or down. host.server records requests by path and can be
 * set down or held by locking it. Outcomes are read from the pay screen's result code, toasts,
 * DataStore's pending purchase list and log lines under the "Ysw", AppsFlyer and AppEventsLogger
 * tags.
 */
package com.common.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.common.lib.entity.CosumerData;
import com.common.lib.entity.ProductData;
import com.common.lib.sdk.Constant;
import com.common.lib.sdk.GooglePayActivity;
import com.common.lib.sdk.SDKLoginActivity;
import com.landenia.sdk.BaseChildApi;

import example.Host;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkTestBase {

    private void login() {
        // Logs player01 in through the login screen and then closes that screen, after which
        // DataStore reports a login.
        host.server.addAccount("player01", "secret01", "p1@mail.example");
        agent().login("");
        Host.await("login screen", () -> shadowOf(host.activity()).peekNextStartedActivity() != null);
        SDKLoginActivity login = host.open(SDKLoginActivity.class);
        type(login, "et_user_name", "player01");
        type(login, "et_user_psd", "secret01");
        click(login, "tv_login");
        Host.await("login", login::isFinishing);
        host.close(host.activity(), login);
    }

    private GooglePayActivity pay(String product) {
        // Opening the queued pay screen is what starts the order and billing work.
        askToPay(product);
        return host.open(GooglePayActivity.class);
    }

    /** The game asks the agent to pay; the pay screen is started but not yet opened. */
    private void askToPay(String product) {
        // Logs in only when needed, so a second pay in the same test reuses the first login.
        if (!DataStore.getInstance().isLogin()) {
            login();
        }
        // Sends role JSON, order id "order7", the product and the price 0.99.
        agent().pay("{\"RoleID\":\"r7\",\"RoleName\":\"Hero\",\"RoleLevel\":\"5\",\"ZoneID\":\"1\",\"RechargeType\":\"1\","
                + "\"UserID\":\"u7\"}", "order7", product, 0.99);
        Host.await("pay screen", () -> shadowOf(host.activity()).peekNextStartedActivity() != null);
    }

    /** The Play purchase screen the pay screen started (request 1001); it will answer paid. */
    private Intent buyIntent(GooglePayActivity pay) {
        Host.await("buy intent", () -> shadowOf(pay).getLastIntentSenderRequest() != null);
        // setPaid(true) is applied here, so a test that wants an unpaid answer must call
        // setPaid(false) after this helper returns. The returned intent is the purchase activity
        // started from the application.
        assertEquals(1001, shadowOf(pay).getLastIntentSenderRequest().requestCode);
        host.billing.setPaid(true);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void deliver(GooglePayActivity pay, ActivityResult r) {
        // Feeds the billing answer back under request code 1001, the code the purchase screen was
        // launched with.
        shadowOf(pay).callOnActivityResult(1001, r.getResultCode(), r.getResultData());
    }

    private static boolean logged(String part) {
        // True when any "Ysw" log line contains the given text.
        return logs("Ysw").stream().anyMatch(m -> m.contains(part));
    }

    /** AppsFlyer's af_purchase or AppEventsLogger's logPurchase lines. */
    private static List<String> purchases(String tag) {
        // Matching "urchase" catches both the lower-case and the capitalised spelling.
        return logs(tag).stream().filter(m -> m.contains("urchase")).collect(Collectors.toList());
    }

    @Test
    public void paidPurchaseIsVerifiedAndReportedToTheGame() {
        GooglePayActivity pay = pay("gem_60");
        ActivityResult paid = host.billing.answer(buyIntent(pay));
        // The order request is sent before any result is delivered. Its four fields are compared
        // together as one space-separated string.
        Map<String, String> order = host.server.received("sdk/pay_token").get(0);
        assertEquals("101 r7 gem_60 1|12|1|u7|0.99|r7", order.get("sid") + " " + order.get("role_id") + " "
                + order.get("product_id") + " " + order.get("extension"));
        deliver(pay, paid);
        Host.await("delivery", pay::isFinishing);

        // The purchase data from billing reaches sdk/purchase_verify unchanged.
        assertEquals(paid.getResultData().getStringExtra("INAPP_PURCHASE_DATA"),
                host.server.received("sdk/purchase_verify").get(0).get("inapp_purchase_data"));
        // Delivery ends with result code 1010. Once the screen is closed, the game log shows
        // success and both tracker tags log a purchase of gem_60.
        assertEquals(1010, shadowOf(pay).getResultCode());
        host.close(host.activity(), pay);
        assertTrue(logged("RESULT_CODE_GOOGLE_PAY_SUCCESS"));
        assertTrue(purchases("AppsFlyer").get(0).matches("trackEvent af_purchase \\{.*af_content_id=gem_60.*"));
        assertTrue(purchases("AppEventsLogger").get(0).endsWith(" USD {content_id=gem_60, content_type=inapp}"));
    }

    @Test
    public void unpaidPurchaseIsCancelled() {
        GooglePayActivity pay = pay("gem_60");
        Intent buy = buyIntent(pay);
        // Set after buyIntent so that the answer is unpaid. The screen shows purchase_cancel and
        // finishes without verifying.
        host.billing.setPaid(false);
        deliver(pay, host.billing.answer(buy));
        assertEquals(text(R.string.purchase_cancel), toast());
        assertTrue(pay.isFinishing() && host.server.received("sdk/purchase_verify").isEmpty());
    }

    @Test
    public void billingErrorCodeClosesThePayScreen() {
        GooglePayActivity pay = pay("gem_60");
        buyIntent(pay);
        // A RESPONSE_CODE of 7 in an OK result makes the screen show already_owned and finish
        // without any verification request.
        deliver(pay, new ActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 7)));
        assertEquals(text(R.string.already_owned), toast());
        assertTrue(pay.isFinishing() && host.server.received("sdk/purchase_verify").isEmpty());
    }

    @Test
    public void payloadAfterBillingWentAwayStartsNoPurchase() {
        askToPay("gem_60");
        GooglePayActivity pay;
        // The server answers nothing while it is held here, so the payload comes after the disconnect.
        synchronized (host.server) {
            // Inside the lock, the screen opens, reads the product and loses its bound billing
            // connection before the server can reply. Once released, the payload reply finds no
            // billing, shows pendingintent_is_null and finishes without launching a purchase.
            pay = host.open(GooglePayActivity.class);
            Host.await("product read", () -> DataStore.getInstance().getProductData() != null);
            shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        }
        Host.await("payload reply", () -> ShadowToast.showedToast(text(R.string.pendingintent_is_null)));
        assertTrue(pay.isFinishing() && shadowOf(pay).getLastIntentSenderRequest() == null);
    }

    @Test
    public void unknownProductIsNotConfigured() {
        // gem_99 is not configured, so it is refused before any order request is sent.
        GooglePayActivity pay = pay("gem_99");
        Host.await("refusal", pay::isFinishing);
        assertEquals(text(R.string.produce_id_not_config), toast());
        assertTrue(host.server.received("sdk/pay_token").isEmpty());
    }

    @Test
    public void refusedVerificationEndsWith1011AndDropsThePurchase() {
        GooglePayActivity pay = pay("gem_60");
        Intent buy = buyIntent(pay);
        // A payload naming an order the server does not know gets the verification refused. The
        // screen ends with 1011 and the "order not found" message, the pending list is emptied,
        // and the game log records the failure.
        buy.putExtra("developerPayload", "SO0-unknown");
        deliver(pay, host.billing.answer(buy));
        Host.await("refusal", pay::isFinishing);

        assertEquals(1011, shadowOf(pay).getResultCode());
        assertEquals("order not found", shadowOf(pay).getResultIntent().getStringExtra("error_message_google_pay"));
        assertTrue(DataStore.getInstance().getPayIntentList().isEmpty());
        host.close(host.activity(), pay);
        assertTrue(logged("RESULT_CODE_GOOGLE_PAY_FAILED order not found"));
    }

    @Test
    public void serverDownFailsAfterSixAttemptsAndKeepsThePurchase() {
        GooglePayActivity pay = pay("gem_60");
        Intent buy = buyIntent(pay);
        // With the server down, verification is tried six times before the screen ends with 1011
        // and a message ending in exception_error. The purchase stays in the pending list (one
        // entry).
        host.server.setDown(true);
        deliver(pay, host.billing.answer(buy));
        Host.await("six attempts", () -> host.server.received("sdk/purchase_verify").size() == 6);

        assertTrue(pay.isFinishing() && shadowOf(pay).getResultCode() == 1011);
        assertTrue(shadowOf(pay).getResultIntent().getStringExtra("error_message_google_pay").endsWith("exception_error"));
        assertEquals(1, DataStore.getInstance().getPayIntentList().size());
    }

    @Test
    public void failedConsumeIsRetriedByTheTimer() {
        GooglePayActivity pay = pay("gem_60");
        Intent buy = buyIntent(pay);
        // With billing down, consuming fails with a toast. After billing returns, five seconds of
        // main-looper time let the retry timer finish: the result is 1010, verification was sent
        // only once and the pending list is empty.
        host.billing.setDown(true);
        deliver(pay, host.billing.answer(buy));
        Host.await("failed consume", () -> "billing service is down".equals(toast()));
        host.billing.setDown(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Host.await("retry", pay::isFinishing);
        assertEquals(1010, shadowOf(pay).getResultCode());
        assertEquals(1, host.server.received("sdk/purchase_verify").size());
        assertTrue(DataStore.getInstance().getPayIntentList().isEmpty());
    }

    @Test
    public void retryTimerRunsAgainForTheNextPurchase() {
        GooglePayActivity first = pay("gem_60");
        // The second pay screen is opened only after three seconds have passed since the first one
        // opened.
        long opened = System.currentTimeMillis();
        deliver(first, host.billing.answer(buyIntent(first)));
        Host.await("delivery", first::isFinishing);
        // The first screen's timer finds nothing left to deliver and stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Host.await("tap guard", () -> System.currentTimeMillis() - opened >= 3000);

        GooglePayActivity pay = pay("gem_60");
        Intent buy = buyIntent(pay);
        host.billing.setDown(true);
        // Counting toasts shows each failed consume: one at delivery and one after the first timer
        // round. The success after billing returns proves the timer was started again for this
        // screen.
        int shown = ShadowToast.shownToastCount();
        deliver(pay, host.billing.answer(buy));
        Host.await("failed consume", () -> ShadowToast.shownToastCount() == shown + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Host.await("failed retry", () -> ShadowToast.shownToastCount() == shown + 2);
        host.billing.setDown(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Host.await("second retry", pay::isFinishing);
        assertEquals(1010, shadowOf(pay).getResultCode());
    }

    @Test
    public void ownedPurchaseIsDeliveredByTheNextPay() {
        GooglePayActivity lost = pay("gem_60");
        // The first purchase is answered but never delivered, and its screen is just finished, so
        // it stays owned.
        String data = host.billing.answer(buyIntent(lost)).getResultData().getStringExtra("INAPP_PURCHASE_DATA");
        lost.finish();
        long opened = System.currentTimeMillis();
        Host.await("tap guard", () -> System.currentTimeMillis() - opened >= 3000);

        GooglePayActivity pay = pay("gem_60");
        // The next pay recovers the owned purchase instead: it verifies it with the same data,
        // reports one purchase, shows pendingintent_is_null and finishes.
        Host.await("recovery", () -> purchases("AppsFlyer").size() == 1);
        assertTrue(ShadowToast.showedToast(text(R.string.pendingintent_is_null)) && pay.isFinishing());
        assertEquals(1, host.server.received("sdk/purchase_verify").size());
        assertEquals(data, host.server.received("sdk/purchase_verify").get(0).get("inapp_purchase_data"));
    }

    @Test
    public void webPayOpensThePayPageAndReportsWebPurchases() throws Exception {
        BaseChildApi api = new BaseChildApi(host.activity());
        CosumerData role = new CosumerData();
        role.setRole_id("r7");
        role.setServer_id("101");
        // Before login, webPay shows please_login_first and starts nothing.
        api.webPay(host.activity(), role, "ext9");
        assertEquals(text(R.string.please_login_first), toast());
        assertTrue(shadowOf(host.activity()).peekNextStartedActivity() == null);

        login();
        api.webPay(host.activity(), role, "ext9");
        WebViewActivity web = host.open(WebViewActivity.class);
        String url = web.getIntent().getStringExtra("extra_url");
        // The page URL is WAPURL with a token, the encoded pay address as redirect_uri, sid and
        // role_id from the role, and the extension as the last parameter.
        assertTrue(url, url.startsWith(Constant.WAPURL + "?token=") && url.endsWith("&extension=ext9")
                && url.contains("&redirect_uri=" + URLEncoder.encode(DataStore.getInstance().getUrlData().getPay(), "UTF-8") + "&")
                && url.contains("&sid=101&") && url.contains("&role_id=r7&"));

        // Only the SDK's own pages reach the bridge: here the pay page that redirect_uri names.
        String event = "{\"product_id\":\"gem_60\",\"product_price\":\"0.99\",\"product_unit\":\"USD\"}";
        WebView webView = (WebView) view(web, "web_view");
        // A purchase event from another host's page is not logged. The same event from the pay
        // page is logged, and submitPayInfo for the same product adds an identical tracker line to
        // each tag.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://ads.other.example/offer", null);
        web.sdkPurchaseEvent(event);
        assertTrue(purchases("AppsFlyer").isEmpty());
        shadowOf(webView).getWebViewClient().onPageStarted(webView, DataStore.getInstance().getUrlData().getPay(), null);
        web.sdkPurchaseEvent(event);
        ProductData product = new ProductData();
        product.setId("gem_60");
        product.setPrice_amount("0.99");
        product.setPrice_currency_code("USD");
        api.submitPayInfo(host.activity(), product);
        List<String> af = purchases("AppsFlyer");
        assertTrue(af.toString(), af.size() == 2 && af.get(0).equals(af.get(1)) && af.get(0).contains("af_revenue=0.99"));
        assertEquals(List.of("logPurchase 0.99 USD {content_id=gem_60, content_type=inapp}",
                "logPurchase 0.99 USD {content_id=gem_60, content_type=inapp}"), purchases("AppEventsLogger"));
    }
}
