/*
 * Tests the login screen's Google and Facebook sign-ins, and the share call made through
 * commonUToS. Each test clicks a button or calls the agent, then answers the activity that was
 * started for a result. The stub libraries' signedInResult methods supply the answer data.
 * Outcomes are read from the screen's result code, the fake server's app_login requests,
 * DataStore, toasts, logs and the game events.
 */
package com.common.lib;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.common.lib.sdk.SDKLoginActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;

import example.Host;

import java.util.Arrays;

import org.junit.Test;

public class SignInTest extends SdkTestBase {

    private static final String URL = "https://game.example/invite";

    /**
     * Opens the login screen as the agent starts it, then clicks the button with the given id
     * name.
     */
    private SDKLoginActivity open(String button) {
        agent().login("");
        Host.await("login screen", () -> shadowOf(host.activity()).peekNextStartedActivity() != null);
        SDKLoginActivity login = host.open(SDKLoginActivity.class);
        click(login, button);
        return login;
    }

    /** Answers the screen the activity started last for a result. */
    private static Intent answer(Activity activity, int code, Intent data) {
        // getNextStartedActivity removes the intent it returns, so each call answers the next
        // pending start. The returned intent lets callers read the extras it was started with.
        Intent started = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(started, code, data);
        return started;
    }

    @Test
    public void googleSignInLogsInAndRegistersANewAccount() {
        SDKLoginActivity login = open("iv_google_login");
        answer(login, RESULT_OK, GoogleSignIn.signedInResult("gtoken", "g1", "Ann Lee", "Ann", "ann@mail.example"));
        Host.await("google login", login::isFinishing);

        // The login screen finishes with result code 1008 after a Google sign-in; the Facebook
        // test expects 1006.
        assertEquals(1008, shadowOf(login).getResultCode());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // The sign-in is sent to the server as an app_login request, with the provider in its
        // channel field.
        assertEquals("google", host.server.received("sdk/app_login").get(0).get("channel"));
        host.close(host.activity(), login);
        assertTrue(Host.events().get(0).startsWith("triggerLoginEvent {\"token\":"));
        assertTrue(DataStore.getInstance().isLogin());
        // The registration events use the full display name "Ann Lee", not the given name "Ann".
        assertTrue(logs("AppsFlyer").contains("trackEvent 註冊 {user_name=Ann Lee}"));
        assertTrue(logs("AppEventsLogger").containsAll(Arrays.asList(
                "logEvent login {userName=Ann Lee}", "logEvent register {userName=Ann Lee}")));
    }

    @Test
    public void facebookSignInLogsIn() {
        SDKLoginActivity login = open("iv_facebook_login");
        answer(login, RESULT_OK, LoginManager.signedInResult("fbtoken", "fb1", "Bo Chen", ""));
        Host.await("facebook login", login::isFinishing);

        assertEquals(1006, shadowOf(login).getResultCode());
        assertEquals("facebook", host.server.received("sdk/app_login").get(0).get("channel"));
        host.close(host.activity(), login);
        assertTrue(Host.events().get(0).startsWith("triggerLoginEvent {\"token\":"));
        assertTrue(logs("AppEventsLogger").contains("logEvent login {userName=Bo Chen}"));
    }

    @Test
    public void cancelledSignInsShowTheirToasts() {
        SDKLoginActivity login = open("iv_google_login");
        // A cancelled Google result shows the google_service_null toast; a cancelled Facebook
        // result shows account_login_cancel.
        answer(login, RESULT_CANCELED, null);
        assertEquals(text(R.string.google_service_null), toast());

        // The same screen is reused for the second cancel.
        click(login, "iv_facebook_login");
        answer(login, RESULT_CANCELED, null);
        assertEquals(text(R.string.account_login_cancel), toast());
        // Neither cancel finishes the screen, logs in, or reaches the server.
        assertFalse(login.isFinishing() || DataStore.getInstance().isLogin());
        assertTrue(host.server.received("sdk/app_login").isEmpty());
    }

    @Test
    public void shareReportsOnlyASuccessfulShare() {
        Activity game = host.activity();
        // Neither key "common|2" with a URL nor "common|1" with an empty URL starts anything; the
        // single peek below covers both calls.
        agent().commonUToS("", "common|2", URL);
        agent().commonUToS("", "common|1", "");
        assertNull(shadowOf(game).peekNextStartedActivity());

        agent().commonUToS("", "common|1", URL);
        // The share screen gets the URL as the com.facebook.sdk.URL extra. A cancelled share sends
        // the game no event.
        assertEquals(URL, answer(game, RESULT_CANCELED, null).getStringExtra("com.facebook.sdk.URL"));
        assertTrue(Host.events().isEmpty());

        agent().commonUToS("", "common|1", URL);
        answer(game, RESULT_OK, new Intent());
        // Only a RESULT_OK share reports to the game, as triggerCommonEvent with key "common|1"
        // and value "1".
        assertEquals(Arrays.asList("triggerCommonEvent common|1 1"), Host.events());
    }
}
