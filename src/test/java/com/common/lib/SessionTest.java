/*
 * Drives the SDK agent through whole sessions on a test host with a fake server: account login
 * through the login screen, role reports, logout, and exit either by destroying the game activity
 * or by onExit. Each test checks three things: the requests the fake server recorded, the lines
 * logged under tags such as AppsFlyer and Ysw, and the login state held in DataStore. Most tests
 * start with login(), which signs in through the screen and then reports the role in zone 1. Later
 * checks expect that zone back as cpsid "1".
 */
package com.common.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.almeza.channelsdk.MainAgent;
import com.common.lib.sdk.SDKLoginActivity;

import example.Host;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SessionTest extends SdkTestBase {

    /**
     * Builds the role JSON that the agent's report methods take. Only level and zone vary; for
     * example, role("25", "1") gives RoleLevel "25" and ZoneID "1". The tests expect the zone to
     * come back as the cpsid of game_login and game_exit.
     */
    private static String role(String level, String zone) {
        return "{\"RoleID\":\"r1\",\"RoleName\":\"Ann\",\"RoleLevel\":\"" + level + "\",\"ZoneID\":\"" + zone + "\"}";
    }

    private List<Map<String, String>> sent(String path) {
        return host.server.received(path);
    }

    /**
     * login("") makes the game activity start the SDK login screen. Peeking leaves that started
     * intent queued rather than taking it.
     */
    private SDKLoginActivity loginScreen() {
        agent().login("");
        Host.await("login screen", () -> shadowOf(host.activity()).peekNextStartedActivity() != null);
        return host.open(SDKLoginActivity.class);
    }

    /** Account login, then the role enters zone "1". */
    private void login() {
        // Registers the credentials on the fake server so that the values typed below are
        // accepted.
        host.server.addAccount("player01", "secret01", "p1@mail.example");
        SDKLoginActivity login = loginScreen();
        type(login, "et_user_name", "player01");
        type(login, "et_user_psd", "secret01");
        click(login, "tv_login");
        Host.await("login", login::isFinishing);
        // The login screen is closed before the role report, so the report is made from the game
        // activity.
        host.close(host.activity(), login);
        agent().reportLoginRole(role("1", "1"));
        // Waits for both effects of entering the zone: the single game_login request and the
        // AppsFlyer enterServer line. An empty part matches any message, because contains("") is
        // always true.
        Host.await("game login", () -> sent("sdk/game_login").size() == 1 && logged("AppsFlyer", "trackEvent enterServer", ""));
    }

    private static boolean logged(String tag, String start, String part) {
        return logs(tag).stream().anyMatch(m -> m.startsWith(start) && m.contains(part));
    }

    /**
     * Scans only the direct children of the decor view. String.valueOf turns a missing content
     * description into "null", so views without one simply don't match.
     */
    private boolean floatShown() {
        ViewGroup decor = (ViewGroup) host.activity().getWindow().getDecorView();
        return IntStream.range(0, decor.getChildCount())
                .anyMatch(i -> "float_menu".equals(String.valueOf(decor.getChildAt(i).getContentDescription())));
    }

    /**
     * Expects exactly one game_exit, carrying the zone-1 cpsid from login(). It also expects the
     * login flag, the floating menu and the user info to be gone.
     */
    private void assertExitedAndCleared() {
        Host.await("game exit", () -> sent("sdk/game_exit").size() == 1);
        assertEquals("1", sent("sdk/game_exit").get(0).get("cpsid"));
        assertFalse(DataStore.getInstance().isLogin() || floatShown());
        assertNull(DataStore.getInstance().getUserInfo());
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() {
        login();
        agent().logout("");
        Host.await("exit", () -> sent("sdk/game_exit").size() == 1);
        // Besides game_exit, logout sends exactly one logout request. The final step opens the
        // login screen that logout is expected to start.
        assertEquals(1, sent("sdk/logout").size());
        assertEquals("1", sent("sdk/game_exit").get(0).get("cpsid"));
        assertFalse(DataStore.getInstance().isLogin());
        host.open(SDKLoginActivity.class);
    }

    @Test
    public void logoutErrorPaths() {
        // First path: logging out while the login screen is up and no one is signed in. The screen
        // finishes, and no logout request reaches the server.
        SDKLoginActivity screen = loginScreen();
        agent().logout("");
        assertTrue(screen.isFinishing());
        assertTrue(sent("sdk/logout").isEmpty());

        login();
        // Second path: with the server down, logout fails. The session stays logged in and no
        // game_exit is sent.
        host.server.setDown(true);
        agent().logout("");
        Host.await("logout failure", () -> logged("Ysw", "logout onLogoutFailed", ""));
        assertTrue(DataStore.getInstance().isLogin() && sent("sdk/game_exit").isEmpty());
        host.server.setDown(false);
        agent().login("");
        // Two events means one from login() and one from this call. The second login goes through
        // once the server is up again.
        Host.await("login with the kept token", () -> Host.events().size() == 2);
    }

    @Test
    public void roleReportsSendTheirEvents() {
        login();
        assertEquals("1", sent("sdk/game_login").get(0).get("cpsid"));
        agent().reportCreateRole(role("1", "1"));
        for (String level : new String[] {"1", "24", "25", "200", "225"}) {
            agent().reportLevelUp(role(level, "1"));
        }
        // Seven lines come from one enter-zone report (inside login()), one create-role report and
        // five level-ups; each report logs one line.
        Host.await("role reports", () -> logs("Ysw").stream()
                .filter(m -> m.startsWith("submitExtraData   getServerList onSuccess")).count() == 7);
        for (String event : new String[] {"enterServer", "createRole", "level_achieved_1", "level_achieved_25", "level_achieved_200"}) {
            // Every event carries server_id=101, not the zone ID "1" that the role JSON holds.
            assertTrue(event, logged("AppsFlyer", "trackEvent " + event + " ", "server_id=101"));
        }
        // Only levels 1, 25 and 200 of the five produce a level_achieved event; 24 and 225 produce
        // none.
        assertEquals(3, logs("AppsFlyer").stream().filter(m -> m.startsWith("trackEvent level_achieved_")).count());

        agent().reportLoginRole(role("1", "2"));
        // Entering zone 2 sends a second game_login with cpsid "2" and also commits the exit from
        // zone 1.
        Host.await("second game login and the first exit", () -> sent("sdk/game_login").size() == 2 && !sent("sdk/game_exit").isEmpty());
        assertEquals("2", sent("sdk/game_login").get(1).get("cpsid"));
        assertEquals("1", sent("sdk/game_exit").get(0).get("cpsid"));
    }

    @Test
    public void destroyAndExitCommitTheExitOnceAndClearTheSdk() throws Exception {
        login();
        assertTrue(floatShown());
        // Running the game activity through pause, stop and destroy is enough to commit the exit.
        host.game.pause().stop().destroy();
        assertExitedAndCleared();

        // A new game process: new host, and MainAgent's static flag reset.
        host.stop();
        host = Host.start();
        // Clearing the log keeps the first session's AppsFlyer and Ysw lines from satisfying the
        // logged() checks in the second login.
        ShadowLog.clear();
        Field destroyed = MainAgent.class.getDeclaredField("sdk_isDestroy");
        destroyed.setAccessible(true);
        destroyed.set(null, false);
        // login() in the new host waits until activation has filled the URL data.
        Host.await("activation", () -> DataStore.getInstance().getUrlData() != null);
        login();
        // A one-element array lets the anonymous SecurityManager record the exit status; -1 means
        // System.exit was never called.
        int[] exitStatus = {-1};
        // Allows every permission but turns System.exit into a SecurityException, so the test JVM
        // keeps running while the status is recorded.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            agent().onExit();
        } catch (SecurityException expected) {
        } finally {
            // Removed in finally so that no later code runs under this manager, even if onExit
            // throws something else.
            System.setSecurityManager(null);
        }
        assertEquals(0, exitStatus[0]);
        assertTrue(host.activity().isFinishing());
        assertExitedAndCleared();
    }
}
