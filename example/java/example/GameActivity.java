/*
 * Creates a MainAgent when the activity is created and forwards each lifecycle callback, each new
 * intent and each activity result to it, so the agent follows the activity through its whole life.
 * ActivityManager is given the activity before the agent is built. The agent field is set only in
 * onCreate, so every later callback relies on onCreate having run first.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.almeza.android.ActivityManager;
import com.almeza.channelsdk.MainAgent;

/**
 * The host game's own activity: it does what the game framework does for its channel plug-in,
 * creating MainAgent and passing the activity's life on to it.
 */
public class GameActivity extends Activity {

    public MainAgent agent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the agent is created and initialized, so anything they read through
        // ActivityManager already sees this activity.
        ActivityManager.setActivity(this);
        agent = new MainAgent();
        agent.initialize();
        agent.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        agent.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        agent.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        agent.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        agent.onStop();
    }

    @Override
    protected void onDestroy() {
        // The agent is told before super.onDestroy, the reverse of the other callbacks, so its
        // teardown runs before the framework's own destroy work.
        agent.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        agent.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        agent.onActivityResult(requestCode, resultCode, data);
    }
}
