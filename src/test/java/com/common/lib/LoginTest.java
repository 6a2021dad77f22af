package com.common.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.common.lib.sdk.SDKLoginActivity;

import example.Host;

import org.junit.Test;

public class LoginTest extends SdkTestBase {

    private SDKLoginActivity openLogin() {
        agent().login("");
        Host.await("login screen", () -> shadowOf(host.activity()).peekNextStartedActivity() != null);
        return host.open(SDKLoginActivity.class);
    }

    @Test
    public void accountLoginSendsTheLoginEvent() {
        host.server.addAccount("player01", "secret01", "p1@mail.example");
        SDKLoginActivity login = openLogin();
        type(login, "et_user_name", "player01");
        type(login, "et_user_psd", "secret01");
        click(login, "tv_login");
        Host.await("login reply", login::isFinishing);

        assertEquals(1004, shadowOf(login).getResultCode());
        host.close(host.activity(), login);
        assertEquals(1, Host.events().size());
        assertTrue(Host.events().get(0).startsWith("triggerLoginEvent {\"token\":"));
        assertTrue(DataStore.getInstance().isLogin());
    }

    @Test
    public void wrongPasswordIsRefused() {
        host.server.addAccount("player01", "secret01", "");
        SDKLoginActivity login = openLogin();
        type(login, "et_user_name", "player01");
        type(login, "et_user_psd", "secret02");
        click(login, "tv_login");
        Host.await("refusal", () -> "wrong password".equals(toast()));
        assertTrue(!login.isFinishing() && !DataStore.getInstance().isLogin());
    }
}
