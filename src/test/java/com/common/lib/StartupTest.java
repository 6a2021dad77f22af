/*
 * Covers SDK startup: reading game parameters and the server choice from manifest meta-data, the
 * activation request and its retries, the URL data it yields, the web login page, and the splash
 * screen's full-screen window and two-second delay. Retry and splash timing rely on Robolectric's
 * paused main looper, whose clock moves only when the test idles it.
 */
package com.common.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.WindowManager;

import com.landenia.sdk.BaseChildApi;
import com.landenia.sdk.SplashActivity;

import example.Host;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartupTest extends SdkTestBase {

    @Test
    public void startUpReadsMetaDataActivatesAndListensForAccountChange() {
        DataStore ds = DataStore.getInstance();
        String base = host.server.baseUrl();
        assertEquals("1001", ds.getGameParams().getPid());
        assertEquals("2001", ds.getGameParams().getGid());
        assertEquals(base, ds.getBaseUrl());
        // The startup done by the test host has already sent exactly one activation request. That
        // request carries the same pid, gid and device id that DataStore holds, plus refer
        // "android".
        List<Map<String, String>> active = host.server.received("sdk/active");
        assertEquals(1, active.size());
        assertEquals(Arrays.asList("1001", "2001", "android", ds.getDeviceInfo().getDevice_id()), Arrays.asList(
                active.get(0).get("pid"), active.get(0).get("gid"), active.get(0).get("refer"), active.get(0).get("device_id")));
        assertFalse(active.get(0).get("device_id").isEmpty());
        assertEquals(Arrays.asList(base + "page/user", base + "page/pay", base + "page/support"),
                Arrays.asList(ds.getUrlData().getUser(), ds.getUrlData().getPay(), ds.getUrlData().getSupport()));
        // Firing the floating menu's account-change listener makes the agent send
        // triggerLogoutEvent to the game.
        ds.getmFloatAccountChangeListner().onsuccess();
        assertEquals(Arrays.asList("triggerLogoutEvent"), Host.events());
    }

    @Test
    public void isTestMetaDataChoosesTheServer() {
        // Editing the package's meta-data in place lets each new BaseChildApi read a different
        // IS_TEST value.
        Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.common.lib").applicationInfo.metaData;
        String[][] cases = {{"1", "https://test-api.sdk.example/"}, {"0", "https://api.sdk.example/"}};
        for (String[] c : cases) {
            // IS_TEST "1" is expected to select the test-api host, and "0" the production host.
            meta.putString("IS_TEST", c[0]);
            // Game params are cleared before each pass; the test expects the new BaseChildApi to
            // build the base URL again from IS_TEST.
            DataStore.getInstance().setGameParams(null);
            new BaseChildApi(host.activity());
            assertEquals(c[1], DataStore.getInstance().getBaseUrl());
        }
    }

    @Test
    public void failedActivationIsRetriedEverySecond() {
        host.server.setDown(true);
        // URL data is cleared so that it can only come from the retries below.
        DataStore.getInstance().setUrlData(null);
        new BaseChildApi(host.activity()).active();
        // Each poll idles the main looper for one second, so three or more activation requests
        // show that retries run on that clock. The URL data stays null while every attempt fails.
        Host.await("retries", () -> idleSecond() && host.server.received("sdk/active").size() >= 3);
        assertNull(DataStore.getInstance().getUrlData());
        host.server.setDown(false);
        Host.await("activation", () -> idleSecond() && DataStore.getInstance().getUrlData() != null);
        assertEquals(host.server.baseUrl() + "page/pay", DataStore.getInstance().getUrlData().getPay());
    }

    /**
     * Returns true so that it can lead a && condition, advancing the clock by one second on every
     * poll.
     */
    private static boolean idleSecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return true;
    }

    @Test
    public void loginAndRegisterOpenTheWebLoginPage() {
        BaseChildApi api = new BaseChildApi(host.activity());
        // Login and register both open WebViewActivity on the same page, passed as "extra_url".
        for (Runnable call : new Runnable[]{api::useLogin, api::userRegister}) {
            call.run();
            assertEquals("https://m.game-portal.example/login/?client=1",
                    host.open(WebViewActivity.class).getIntent().getStringExtra("extra_url"));
        }
    }

    public static class GameSplash extends SplashActivity {
        /**
         * Both hooks read uptime from the looper's clock, which moves only through idleFor.
         */
        long before, finish;

        @Override
        public void onSplashBefore(Activity activity, Bundle savedInstanceState) {
            before = SystemClock.uptimeMillis();
        }

        @Override
        public void onSplashFinish() {
            finish = SystemClock.uptimeMillis();
        }
    }

    @Test
    public void splashIsFullScreenAndFinishesAfterTwoSeconds() {
        GameSplash splash = Robolectric.setupActivity(GameSplash.class);
        assertNotEquals(0, splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertNotNull(view(splash, "iv_splash"));
        // Idling three seconds covers the delay. The recorded difference is then exactly 2000 ms
        // because the clock only jumps as posted tasks come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2000, splash.finish - splash.before);
    }
}
