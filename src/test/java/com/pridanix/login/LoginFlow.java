/*
 * Shared base for LoginTest and RegistTest. Before each test it resets TestServer and the User and
 * Sdk state; the test then starts MainActivity, waits for init and works the started screens
 * through small helpers that find views by resource name, type into them and click. The game's
 * controller is kept so a test can destroy the game and start it again. idle() moves the main
 * looper's clock for timed steps such as the auto-login countdown.
 */
package com.pridanix.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridanix.TestServer;
import com.pridanix.activity.LoginActivity;
import com.pridanix.demo.MainActivity;
import com.pridanix.sdk.Sdk;
import com.pridanix.sdk.User;
import com.pridanix.util.FloatView_util;
import com.pridanix.util.ResUtil;
import com.pridanix.util.SdkUtil;

import java.net.URL;
import java.time.Duration;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared steps: the demo game starts (init, then login), screens are filled and clicked. */
abstract class LoginFlow {
    ActivityController<MainActivity> ctl;
    MainActivity game;

    @Before
    public void resetState() {
        TestServer.SERVER.reset();
        User.getInstance().setHasLogined(false);
        // Auto login is left on here, so a start with a saved account shows the auto-login dialog.
        Sdk.getInstance().setCanAutoLogin(true);
    }

    static void serverAccount(String name, String pwd) throws Exception {
        // Creates the account on the server with a plain GET and sends only the MD5 of the
        // password; the values go into the query without encoding.
        new URL(TestServer.SERVER.baseUrl() + "/sdk/register?open_id=" + name + "&password="
                + SdkUtil.getMD5(pwd)).openStream().close();
    }

    void start() {
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        game = ctl.get();
        // start() can be called again after ctl.destroy(); the wait ends once the log holds "init
        // success".
        TestServer.await(() -> log().contains("init success"));
    }

    /** What the demo game's notifiers got. */
    String log() {
        ViewGroup root = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) root.getChildAt(0)).getText().toString();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static View view(View root, String id) {
        // Resource ids are looked up with the root's own context, so this works for dialog and
        // popup views as well as activities.
        return root.findViewById(ResUtil.getId(root.getContext(), id));
    }

    static View view(Activity a, String id) {
        // Searching from the decor view also reaches views added to the window outside the content
        // area.
        return view(a.getWindow().getDecorView(), id);
    }

    static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    static void type(Activity a, String id, String s) {
        ((TextView) view(a, id)).setText(s);
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by the given time and runs whatever falls due,
        // with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Logs in on the login screen the game opened. */
    LoginActivity login(String name, String pwd) {
        LoginActivity la = next(game, LoginActivity.class);
        type(la, "login_account_edit", name);
        type(la, "login_pwd_edit", pwd);
        view(la, "login_btn").performClick();
        TestServer.await(() -> User.getInstance().isHasLogined());
        return la;
    }

    FloatView_util floatView() {
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // Only direct children of the decor view are checked; null means no floating view is
        // attached, as after a logout.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof FloatView_util) {
                return (FloatView_util) decor.getChildAt(i);
            }
        }
        return null;
    }
}
