/*
 * Tests the registration screen reached from the login screen: loading and refreshing the captcha,
 * field checks, the terms and login links, and a registration that logs the user in. openRegister
 * keeps the login screen in a field so the success test can check that it finishes too. Valid
 * captcha codes are read from host.server.vcode.
 */
package com.common.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.common.lib.sdk.SDKLoginActivity;
import com.common.lib.sdk.SDKRegisterActivity;

import example.Host;

import org.junit.Test;

public class RegisterTest extends SdkTestBase {

    private SDKLoginActivity login;

    private SDKRegisterActivity openRegister() {
        // The captcha arrives asynchronously, so this waits until the image view has a drawable.
        agent().login("");
        Host.await("login screen", () -> shadowOf(host.activity()).peekNextStartedActivity() != null);
        login = host.open(SDKLoginActivity.class);
        click(login, "ll_register");
        SDKRegisterActivity reg = host.open(SDKRegisterActivity.class);
        Host.await("captcha", () -> captcha(reg) != null);
        return reg;
    }

    private static Drawable captcha(SDKRegisterActivity reg) {
        return ((ImageView) view(reg, "iv_identify_code")).getDrawable();
    }

    private static void fill(SDKRegisterActivity reg, String name, String psd, String code, boolean terms) {
        type(reg, "et_user_name", name);
        type(reg, "et_user_psd", psd);
        type(reg, "et_identify_code", code);
        ((CheckBox) view(reg, "cb_protocol")).setChecked(terms);
        click(reg, "tv_register");
    }

    @Test
    public void registrationLogsIn() {
        SDKRegisterActivity reg = openRegister();
        Drawable first = captcha(reg);
        // Comparing by identity detects a replaced image. Each captcha load is one sdk/vcode
        // request, so the count is two.
        click(reg, "iv_identify_code");
        Host.await("new captcha", () -> captcha(reg) != first);
        assertEquals(2, host.server.received("sdk/vcode").size());

        fill(reg, "newplayer", "secret01", host.server.vcode(null), true);
        // Success finishes the register screen with 1004 and also finishes the login screen behind
        // it. It raises one login event with a word-character token and uid 10001, and it logs the
        // registration and the name.
        Host.await("register reply", reg::isFinishing);
        assertEquals(1004, shadowOf(reg).getResultCode());
        assertTrue(login.isFinishing());
        host.close(host.activity(), reg);
        assertEquals(1, Host.events().size());
        assertTrue(Host.events().get(0).matches("triggerLoginEvent \\{\"token\":\"\\w+\",\"uid\":\"10001\"}"));
        assertTrue(logs("AppsFlyer").contains("trackEvent 註冊 {user_name=newplayer}"));
        assertTrue(DataStore.getInstance().isLogin());
    }

    @Test
    public void badFieldsAreRefused() {
        SDKRegisterActivity reg = openRegister();
        String code = host.server.vcode(null);
        // Each call breaks one field while the rest stay valid, and the latest toast names the
        // check that failed. No call reaches sdk/register, and the screen stays open.
        fill(reg, "", "secret01", code, true);
        assertEquals(text(R.string.login_account_null), toast());
        fill(reg, "newplayer", "", code, true);
        assertEquals(text(R.string.login_psd_null), toast());
        fill(reg, "newp", "secret01", code, true);
        assertEquals(text(R.string.login_account_less6), toast());
        fill(reg, "newplayer", "secr", code, true);
        assertEquals(text(R.string.login_psd_less6), toast());
        fill(reg, "newplayer", "secret01", "", true);
        assertEquals(text(R.string.account_vcode_null), toast());
        fill(reg, "newplayer", "secret01", code, false);
        assertEquals(text(R.string.account_protocol_uncheck), toast());
        assertTrue(host.server.received("sdk/register").isEmpty() && !reg.isFinishing());
    }

    @Test
    public void termsAndLoginLinks() {
        SDKRegisterActivity reg = openRegister();
        // The terms link opens a fixed URL with the platform and origin parameters, and the login
        // link must start a login screen for host.open to open.
        click(reg, "tv_protocol");
        assertEquals("https://www.sdk-portal.example/termsofuse.html?platform=sdk&origin=sdk",
                host.open(WebViewActivity.class).getIntent().getStringExtra("extra_url"));
        click(reg, "ll_login");
        host.open(SDKLoginActivity.class);
    }
}
