/*
 * Runs the demo game once on Robolectric and prints its state instead of asserting anything, so it
 * fails only when init never answers.
 */
package com.pridanix.demo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridanix.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The demo's start, playing the host's part: starts the account server stand-in, launches
 * MainActivity, runs the looper until init has answered, and prints what the notifiers got and
 * which screen is in front. Run: mvn test -Dtest=DemoLaunch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class DemoLaunch {
    @Test
    public void launch() {
        System.out.println("account server stand-in: " + TestServer.SERVER.baseUrl());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity game = controller.get();
        // The first child of the demo's content root is the TextView that shows the notifiers'
        // messages.
        ViewGroup root = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        TextView log = (TextView) root.getChildAt(0);
        TestServer.await(() -> log.getText().toString().contains("init"));
        // peek leaves the intent queued; null means nothing was started, so MainActivity is still
        // in front.
        Intent next = shadowOf(game).peekNextStartedActivity();
        System.out.println("notifiers got:\n" + log.getText());
        System.out.println("screen in front: " + (next == null ? "MainActivity" : next.getComponent().getClassName()));
    }
}
