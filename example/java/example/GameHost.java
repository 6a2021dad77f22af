/*
 * Runs one registration through the SDK screens as a Robolectric test, which main starts through
 * JUnit. Host starts the server and the game, and the test waits for activation to store URL data.
 * It then calls the agent's login, opens the login screen and moves to the register screen. There
 * it fills in the account, the password and the server's captcha code, and submits. Results go
 * back to the game through Host.close, and the events logged under the ChannelAgent tag are
 * printed.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.common.lib.DataStore;
import com.common.lib.sdk.SDKLoginActivity;
import com.common.lib.sdk.SDKRegisterActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The example's start: a game opens, the framework calls the agent's login(), and the player makes
 * an account on the SDK's register screen. Prints the screens that opened and the events the agent
 * sent to the game. The account and password (six characters or more each) come from the system
 * properties account and password.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GameHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("failed: " + failure.getMessage());
        }
        // Exit status is 0 only when every test passed, so a script can check the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host host = Host.start();
        System.out.println("game started, SDK server at " + host.server.baseUrl());
        // Waits until the stored URL data holds a pay URL, which the test takes as the activation
        // reply having arrived.
        Host.await("activation", () -> DataStore.getInstance().getUrlData() != null
                && DataStore.getInstance().getUrlData().getPay() != null);

        host.activity().agent.login("");
        // login only asks for the screen, and the started intent is peeked rather than taken, so
        // Host.open can still find it in the queue.
        Host.await("login screen", () -> shadowOf(host.activity()).peekNextStartedActivity() != null);
        SDKLoginActivity login = host.open(SDKLoginActivity.class);
        System.out.println("screen opened: " + login.getClass().getSimpleName());

        // The click starts SDKRegisterActivity, and open then builds that screen from the pending
        // intent.
        login.findViewById(id(login, "ll_register")).performClick();
        SDKRegisterActivity register = host.open(SDKRegisterActivity.class);
        System.out.println("screen opened: " + register.getClass().getSimpleName());
        // vcode(null) stays null until the register screen has fetched a captcha from the server;
        // that same value is then typed in as the code.
        Host.await("captcha", () -> host.server.vcode(null) != null);
        text(register, "et_user_name", System.getProperty("account", "player01"));
        text(register, "et_user_psd", System.getProperty("password", "secret01"));
        text(register, "et_identify_code", host.server.vcode(null));
        register.findViewById(id(register, "cb_protocol")).performClick();
        register.findViewById(id(register, "tv_register")).performClick();
        // A finishing screen or a toast both mean the server answered; the toast text shows a
        // failed reply's message.
        Host.await("register reply", () -> register.isFinishing() || ShadowToast.getLatestToast() != null);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The newest screen is closed first; each hands its result code and intent to the game
        // activity and is then destroyed.
        host.close(host.activity(), register);
        host.close(host.activity(), login);

        for (String event : Host.events()) {
            System.out.println("event to the game: " + event);
        }
        host.stop();
    }

    static int id(android.app.Activity activity, String name) {
        // Looks up a view id by its resource name in the activity's package; getIdentifier returns
        // 0 when no such id exists, and findViewById then finds no view.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    static void text(android.app.Activity activity, String name, String value) {
        ((EditText) activity.findViewById(id(activity, name))).setText(value);
    }
}
