/*
 * Robolectric tests of Sdk.init against TestServer. Each test tunes that shared test server's
 * replies (initData, force, failPath) after setUp resets it. Every result reaches the test through
 * the InitNotifier registered in setUp, which appends "ok" or the failure message to answers, so
 * each assertion compares the whole sequence of answers. Init finishes asynchronously, so tests
 * wait on a condition with TestServer.await before asserting, except for failures that answer at
 * once. The cases are: server switches and pay ways are stored; a failed update check still
 * answers ok; bad arguments or missing config fail before any request; an optional update closed
 * for the day is not shown again; a forced update ignores back presses and other permission
 * results until it downloads and asks to install.
 */
package com.pridanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pridanix.TestServer;
import com.pridanix.bean.UserParam;
import com.pridanix.callback.InitNotifier;
import com.pridanix.demo.MainActivity;
import com.pridanix.util.ResUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    /**
     * Keeps answers in call order, so a test can check both what was answered and how many times.
     */
    private final List<String> answers = new ArrayList<>();
    private Activity activity;

    /** An app whose assets cannot be read, so eyugame_config.xml is missing. */
    public static class NoAssetsApp extends Application {
        @Override
        public AssetManager getAssets() {
            // Any read of the assets throws, so init cannot load its config file and must answer
            // with the config error.
            throw new IllegalStateException("no assets");
        }
    }

    @Before
    public void setUp() {
        // The server is a static singleton, so the previous test's settings and recorded requests
        // are cleared first.
        TestServer.SERVER.reset();
        // The notifier is replaced on the PridaNix singleton each time so answers go to this test
        // instance's list and not an earlier one's.
        PridaNix.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess(String info) {
                answers.add("ok");
            }

            @Override
            public void onFailed(String msg, String trace) {
                answers.add(msg);
            }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs init and waits until a dialog appears. It must be the update dialog, and init must not
     * have answered yet, since the answer is expected only once the dialog is dealt with.
     */
    private Dialog initUntilDialog() {
        Sdk.getInstance().init(activity, "demo_product", "key", "demo_game");
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof Sdk.UpdateDialog && dialog.isShowing());
        assertTrue(answers.isEmpty());
        return dialog;
    }

    private View view(Dialog dialog, String name) {
        return dialog.findViewById(ResUtil.getId(activity, name));
    }

    @Test
    public void initStoresServerSwitchesAndPayWays() {
        // The server turns registration off; setting the local value to 1 first proves that the 0
        // read later came from the server.
        TestServer.SERVER.initData.put("enable_register", 0);
        TestServer.SERVER.initData.put("pay_channels",
                List.of(Map.of("pay_channel", "weixin", "name", "微信", "payment_method", "weixin")));
        UserParam.setEnableRegist(1);

        Sdk.getInstance().init(activity, "demo_product", "key", "demo_game");
        TestServer.await(() -> !answers.isEmpty());

        assertEquals(List.of("ok"), answers);
        // lastRequests keeps the parameters of the last request per path, so this checks what init
        // actually sent.
        assertEquals("demo_product", TestServer.SERVER.lastRequests.get("/sdk/init").get("product_code"));
        assertEquals(0, UserParam.getEnableRegist());
        assertEquals(1, UserParam.getPayWays().size());
        assertEquals("weixin", UserParam.getPayWays().get(0).getPayWay());
        assertEquals("微信", UserParam.getPayWays().get(0).getName());
        // force 0: no update dialog
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedUpdateCheckStillAnswersInit() {
        // Only the update check fails; init itself still succeeds, and the test expects no dialog
        // and a single ok.
        TestServer.SERVER.failPath = "/sdk/update";
        Sdk.getInstance().init(activity, "demo_product", "key", "demo_game");
        TestServer.await(() -> !answers.isEmpty());
        assertEquals(List.of("ok"), answers);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(application = NoAssetsApp.class)
    public void badArgumentsAndMissingConfigAnswerFailed() {
        Sdk sdk = Sdk.getInstance();
        // No await is needed here: each bad call is expected to answer failed before init returns,
        // in this order: null activity, empty product code, empty product key, then the unreadable
        // config.
        sdk.init(null, "demo_product", "key", "demo_game");
        sdk.init(activity, "", "key", "demo_game");
        sdk.init(activity, "demo_product", "", "demo_game");
        sdk.init(activity, "demo_product", "key", "demo_game");
        assertEquals(List.of("Activity参数不能为空", "productCode参数不能为空", "productKey参数不能为空",
                "初始化失败！初始化配置文件获取错误!"), answers);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("eyugame_config.xml"));
        // The config failure must stop init before any request reaches the server.
        assertNull(TestServer.SERVER.lastRequests.get("/sdk/init"));
    }

    @Test
    public void optionalUpdateClosedNotTodayIsNotShownAgainToday() {
        // A force value of 1 means an optional update: the "not today" checkbox row and the close
        // button are both shown.
        TestServer.SERVER.force = 1;
        Dialog dialog = initUntilDialog();
        assertEquals(View.VISIBLE, view(dialog, "tip_ll_check").getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "whale_update_close").getVisibility());
        view(dialog, "checkbox").performClick();
        assertTrue(((CheckBox) view(dialog, "checkbox")).isChecked());
        view(dialog, "whale_update_close").performClick();
        // Closing an optional update is expected to let init answer ok at once.
        assertEquals(List.of("ok"), answers);
        assertFalse(dialog.isShowing());

        Sdk.getInstance().init(activity, "demo_product", "key", "demo_game");
        TestServer.await(() -> answers.size() == 2);
        assertEquals("ok", answers.get(1));
        // The same dialog object is still the latest, so the second init, after "not today" was
        // checked, showed no new update dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void forcedUpdateFromDemoStartHoldsBackAndOtherPermissionResultsThenDownloads() {
        // A force value of 2 means a forced update, so the close button is hidden.
        TestServer.SERVER.force = 2;
        // Granting storage permission up front lets the download start without a permission
        // prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The demo activity starts init by itself when set up, so no direct init call is made
        // here.
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof Sdk.UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, view(dialog, "whale_update_close").getVisibility());
        // The demo's log view is the first child of the content root's first child; it must stay
        // empty below.
        TextView log = (TextView) ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);

        // Neither the back press nor an unrelated permission result (request code 7, camera) may
        // close the forced dialog, write to the demo log or start an activity.
        dialog.onBackPressed();
        game.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals("", log.getText().toString());
        assertNull(shadowOf(game).peekNextStartedActivity());

        view(dialog, "update_sure").performClick();
        assertFalse(dialog.isShowing());
        // Confirming closes the dialog and starts the download; the install intent appears only
        // once the download ends, hence the wait.
        TestServer.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over through a content URI from the app's file provider, checked by
        // its authority.
        assertEquals("com.pridanix.fileprovider", install.getData().getAuthority());
        // The download must be saved whole as update.apk in the app's external files folder.
        assertEquals(512, new File(game.getExternalFilesDir(null), "update.apk").length());
    }
}
