/*
 * Base for the Robolectric SDK tests. Before each test it starts a Host and waits until DataStore
 * holds url data with a pay address, so every test begins activated, and it stops the host after
 * each test. Helpers find views by resource-id name in the activity's own package, read toasts and
 * app strings, and collect logged messages per tag.
 */
package com.common.lib;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.almeza.channelsdk.MainAgent;

import example.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Starts the example's host before each test: the game activity with MainAgent, activated. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected Host host;

    @Before
    public void startHost() throws Exception {
        host = Host.start();
        // Tests read getPay() and getPassopt() from this url data directly, so the wait also
        // covers the pay address.
        Host.await("activation", () -> DataStore.getInstance().getUrlData() != null
                && DataStore.getInstance().getUrlData().getPay() != null);
    }

    @After
    public void stopHost() {
        host.stop();
    }

    protected MainAgent agent() {
        return host.activity().agent;
    }

    protected static View view(Activity activity, String id) {
        // getIdentifier returns 0 for an unknown name, so a misspelt id gives a null view and
        // click or type fail with a NullPointerException.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    protected static void click(Activity activity, String id) {
        view(activity, id).performClick();
    }

    protected static void type(Activity activity, String id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    protected static String toast() {
        // Text of the most recent toast, or null if none has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(int stringId) {
        return RuntimeEnvironment.getApplication().getString(stringId);
    }

    /** What a stand-in logged under its tag (ChannelAgent, AppsFlyer, AppEventsLogger). */
    protected static List<String> logs(String tag) {
        // Copies only the message text, in the order it was logged.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
