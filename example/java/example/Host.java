package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.almeza.channel.ConfigHelper;
import com.android.vending.billing.PlayBillingStub;
import com.common.lib.DataStore;
import com.stub.server.SdkServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part, run under Robolectric: starts the server stand-in and points the SDK's IS_TEST
 * meta-data at it, registers the billing stand-in, sets the framework's config, and opens the game
 * activity. It also does what the system does between screens: it starts the screen an activity
 * asked for and hands a finished screen's result back.
 */
public class Host {

    public static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    public SdkServer server;
    public PlayBillingStub billing;
    public ActivityController<GameActivity> game;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    public static Host start() throws IOException {
        Host host = new Host();
        Application app = RuntimeEnvironment.getApplication();
        host.server = new SdkServer().start();
        host.server.addZone(101, "1", "Zone 1");
        host.server.addZone(102, "2", "Zone 2");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("IS_TEST", host.server.baseUrl());

        host.billing = new PlayBillingStub(app);
        host.billing.addProduct("gem_60", "60 Gems", "$0.99", 990000L, "USD");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BILLING_BIND).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                host.billing);

        ConfigHelper.setConfig("channel_id", "12");
        ConfigHelper.setConfig("channel_init_url", host.server.baseUrl());
        ConfigHelper.setConfig("channel_sdk_debug", "true");

        // A new game process starts with an empty store.
        DataStore.getInstance().clearData();
        host.game = Robolectric.buildActivity(GameActivity.class).setup();
        return host;
    }

    public GameActivity activity() {
        return game.get();
    }

    /** Starts the newest screen of that class that an activity asked for, as the system would. */
    public <T extends Activity> T open(Class<T> type) {
        Intent intent = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                intent = next;
            }
        }
        if (intent == null) {
            throw new AssertionError(type.getSimpleName() + " was not started");
        }
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Hands a finished screen's result to the activity that started it, and ends the screen. */
    public void close(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        for (ActivityController<?> screen : screens) {
            if (screen.get() == child) {
                screen.pause().stop().destroy();
            }
        }
    }

    /** Runs the main thread until the condition holds (the SDK's requests answer on it). */
    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the agent sent to the game (ChannelAgent logs each event under its tag). */
    public static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ChannelAgent")) {
            events.add(item.msg);
        }
        return events;
    }

    public void stop() {
        server.stop();
    }
}
