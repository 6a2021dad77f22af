/*
 * Drives the SDK's account login screens end to end against host.server. The tests cover field
 * checks, remembered credentials, silent re-login with a saved token, clearing an unknown token,
 * the forgot-password page and binding an email. Screens are opened from intents queued by the
 * agent and operated by view-id names. Results are read from result codes, toasts, shared
 * preferences, host.server's recorded requests, DataStore and the game events recorded by Host.
 */
package com.common.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.common.lib.sdk.EmailVerifyActivity;
import com.common.lib.sdk.SDKLoginActivity;
import com.common.lib.utils.SharedPreferenceUtil;
import com.landenia.sdk.BaseChildApi;

import example.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends SdkTestBase {

    /**
     * peekNextStartedActivity leaves the queued intent in place, so the wait only sees that the
     * login screen was requested, and host.open then opens it.
     */
    private SDKLoginActivity openLogin() {
        agent().login("");
        Host.await("login screen", () -> shadowOf(host.activity()).peekNextStartedActivity() != null);
        return host.open(SDKLoginActivity.class);
    }

    /**
     * The account always gets the password "secret01". The login screen is closed from the host
     * activity after it finishes, but it is still returned so callers can read its result code.
     */
    private SDKLoginActivity logIn(String name, String email, boolean remember) {
        host.server.addAccount(name, "secret01", email);
        SDKLoginActivity login = openLogin();
        type(login, "et_user_name", name);
        type(login, "et_user_psd", "secret01");
        ((CheckBox) view(login, "cb_remember_psd")).setChecked(remember);
        click(login, "tv_login");
        Host.await("login reply", login::isFinishing);
        host.close(host.activity(), login);
        return login;
    }

    /**
     * Because this only peeks, repeated calls keep returning the same queued activity until
     * something takes it.
     */
    private static String nextStarted() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * Returns "" for a missing or cleared key, so the token checks below compare against "" rather
     * than null.
     */
    private static String pref(String key) {
        return (String) SharedPreferenceUtil.getPreference(RuntimeEnvironment.getApplication(), key, "");
    }

    @Test
    public void accountLoginSendsTheLoginEventAndRemembersThePassword() {
        SDKLoginActivity login = logIn("player01", "p1@mail.example", true);
        // A successful login finishes the login screen with result code 1004.
        assertEquals(1004, shadowOf(login).getResultCode());
        // Joining all events with "|" makes any extra event fail this equality, so exactly one
        // login event must exist, carrying the token just saved and uid 10001.
        assertEquals("triggerLoginEvent {\"token\":\"" + pref("token") + "\",\"uid\":\"10001\"}",
                String.join("|", Host.events()));
        assertTrue(DataStore.getInstance().isLogin());
        assertTrue(logs("AppsFlyer").get(logs("AppsFlyer").size() - 1).startsWith("trackEvent af_login"));
        assertNull("an account with an email gets no email screen", nextStarted());

        // Because the first login checked the remember box, the login screen reopened after logout
        // must come back with both the name and the password filled in.
        agent().logout("");
        Host.await("login screen again", () -> nextStarted() != null);
        Activity again = host.open(SDKLoginActivity.class);
        assertEquals("player01", ((TextView) view(again, "et_user_name")).getText().toString());
        assertEquals("secret01", ((TextView) view(again, "et_user_psd")).getText().toString());
    }

    @Test
    public void badFieldsAndWrongPasswordAreRefused() {
        host.server.addAccount("player01", "secret01", "");
        SDKLoginActivity login = openLogin();
        // Each row is a name, a password and the expected toast. The first four rows are empty or
        // four-character fields and are refused before any request. Only the last row reaches
        // sdk/login, which is why exactly one request is counted below.
        String[][] cases = {{"", "secret01", text(R.string.login_account_null)},
                {"player01", "", text(R.string.login_psd_null)},
                {"play", "secret01", text(R.string.login_account_less6)},
                {"player01", "secr", text(R.string.login_psd_less6)},
                {"player01", "secret02", "wrong password"}};
        for (String[] c : cases) {
            type(login, "et_user_name", c[0]);
            type(login, "et_user_psd", c[1]);
            click(login, "tv_login");
            // Waits rather than asserting at once, because the wrong-password toast appears only
            // after the server reply.
            Host.await(c[2], () -> c[2].equals(toast()));
        }
        assertEquals(1, host.server.received("sdk/login").size());
        assertTrue(!login.isFinishing() && !DataStore.getInstance().isLogin() && Host.events().isEmpty());
    }

    @Test
    public void savedTokenLogsInWithoutAScreen() {
        logIn("player01", "p1@mail.example", false);
        // The first token is read before the second login, since that login may save a new one.
        // The refresh request must carry the old token, while the second event must carry the
        // newly saved one.
        String first = pref("token");
        agent().login("");
        Host.await("second login event", () -> Host.events().size() == 2);
        assertEquals(first, host.server.received("sdk/refresh_token").get(0).get("token"));
        assertEquals("triggerLoginEvent {\"token\":\"" + pref("token") + "\",\"uid\":\"10001\"}", Host.events().get(1));
        assertNull(nextStarted());
    }

    @Test
    public void deadTokenClearsTheLoginAndOpensTheScreen() {
        // Stores a token the server does not know plus a stored login response. Opening the login
        // screen must empty both preferences and raise no event.
        SharedPreferenceUtil.savePreference(host.activity(), "token", "unknown-token");
        SharedPreferenceUtil.savePreference(host.activity(), "key_login_res", "{}");
        openLogin();
        assertEquals("", pref("token"));
        assertEquals("", pref("key_login_res"));
        assertTrue(Host.events().isEmpty() && !DataStore.getInstance().isLogin());
    }

    @Test
    public void forgotPasswordOpensThePassoptPage() {
        SDKLoginActivity login = openLogin();
        click(login, "tv_forgot_psd");
        // The reset page is the passopt address with the platform and origin parameters appended.
        // After the url data is cleared, the same click shows only a toast and starts nothing.
        assertEquals(DataStore.getInstance().getUrlData().getPassopt() + "&platform=sdk&origin=sdk",
                host.open(WebViewActivity.class).getIntent().getStringExtra("extra_url"));
        DataStore.getInstance().setUrlData(null);
        click(login, "tv_forgot_psd");
        assertEquals(text(R.string.device_not_active), toast());
        assertNull(nextStarted());
    }

    @Test
    public void accountWithoutEmailBindsOne() {
        logIn("player02", "", false);
        EmailVerifyActivity email = host.open(EmailVerifyActivity.class);
        // An empty address and one without "@" are refused locally, so no sdk/bind_email request
        // is sent before the valid address.
        type(email, "et_email", "");
        click(email, "tv_bind");
        assertEquals(text(R.string.email_null), toast());
        type(email, "et_email", "p2.mail.example");
        click(email, "tv_bind");
        assertEquals(text(R.string.email_format_error), toast());
        assertTrue(host.server.received("sdk/bind_email").isEmpty());
        type(email, "et_email", "p2@mail.example");
        click(email, "tv_bind");
        Host.await("bind reply", email::isFinishing);
        assertEquals("p2@mail.example", host.server.received("sdk/bind_email").get(0).get("email"));
        // The bind request carries the current saved token, and afterwards the stored login
        // response includes the new email.
        assertEquals(pref("token"), host.server.received("sdk/bind_email").get(0).get("token"));
        assertTrue(pref("key_login_res").contains("p2@mail.example"));

        // The email screen can also be started directly through BaseChildApi.emailVerify.
        new BaseChildApi(host.activity()).emailVerify(host.activity());
        assertEquals(EmailVerifyActivity.class.getName(), nextStarted());
    }
}
