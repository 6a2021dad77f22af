// Stand-in for the host game framework's ChannelAgent: the base a channel agent extends; events go to the game as "ChannelAgent" log lines.
package com.almeza.channel;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public abstract class ChannelAgent {

    private static final String TAG = "ChannelAgent";

    public abstract String getChannelID();

    public abstract String getAgentID();

    public abstract String getInitUrl();

    public abstract void initialize();

    public abstract void login(String userInfo);

    public abstract void logout(String userInfo);

    public abstract void pay(String userInfo, String orderID, String productID, double amount);

    public abstract void onExit();

    public abstract void reportEnterZone(String userInfo);

    public abstract void reportCreateRole(String userInfo);

    public abstract void reportLoginRole(String userInfo);

    public abstract void reportLogoutRole(String userInfo);

    public abstract void reportLevelUp(String userInfo);

    public abstract void extrascallback(String key, String value);

    public abstract void commonUToS(String userInfo, String key, String value);

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void triggerLoginEvent(String json) {
        Log.i(TAG, "triggerLoginEvent " + json);
    }

    public void triggerLogoutEvent() {
        Log.i(TAG, "triggerLogoutEvent");
    }

    public void triggerCommonEvent(String key, String value) {
        Log.i(TAG, "triggerCommonEvent " + key + " " + value);
    }
}
