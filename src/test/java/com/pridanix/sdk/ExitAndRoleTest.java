/*
 * Robolectric tests for four SDK calls made against a plain Activity: the exit confirmation, role
 * reporting, the reset done by onDestroy, and the device info from getInfo. Tracked events are
 * read from the TrackingEntry singleton's list, which setUp clears so each test counts only its
 * own events. The exit test runs the exitEnabled switch off, then on. Cancel must close the dialog
 * with no notification and no event; confirm must notify the game once and track a custom exit
 * event. The role test sets role info twice to check the order create-then-upgrade and the values
 * UserParam parses from the role's strings.
 */
package com.pridanix.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.UserParam;
import com.pridanix.dialog.ExitTrackingDialog;
import com.pridanix.util.ResUtil;
import com.tracking.sdk.TrackingEntry;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitAndRoleTest {
    private Activity game;
    /**
     * This is the list object the TrackingEntry singleton held when this test instance was built,
     * so clearing it here clears the singleton's record too.
     */
    private final List<String> events = TrackingEntry.getInstance().events;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        events.clear();
    }

    @Test
    public void exitAsksThenAnswersTheGame() {
        AtomicInteger exits = new AtomicInteger();
        PridaNix.getInstance().setExitNotifier(exits::incrementAndGet);
        // The finally block puts the static switch back even when the assertion fails, so later
        // tests still see exit enabled.
        Sdk.exitEnabled = false;
        try {
            Sdk.getInstance().exit(game);
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            Sdk.exitEnabled = true;
        }
        Sdk.getInstance().exit(game);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ExitTrackingDialog && d.isShowing());
        d.findViewById(ResUtil.getId(game, "exit_cancel")).performClick();
        // Idling the main looper runs any work the click posted before the dialog, the counter and
        // the events are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertEquals(0, exits.get());
        assertTrue(events.isEmpty());

        Sdk.getInstance().exit(game);
        d = ShadowDialog.getLatestDialog();
        d.findViewById(ResUtil.getId(game, "exit_sure")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, exits.get());
        // Only the prefix is checked; the payload after it is not.
        assertTrue(events.get(0).startsWith("custom:exit:"));
        assertFalse(d.isShowing());
    }

    @Test
    public void roleInfoTracksCreateThenUpgrade() throws Exception {
        GameRoleInfo role = new GameRoleInfo();
        role.setUid("10001");
        role.setGameRoleId("r1");
        role.setGameRoleName("勇者");
        role.setGameUserLevel("1");
        role.setVipLevel("2");
        role.setServerId("3");
        role.setServerName("一区");
        // The first call passes true and is expected to track createRole for uid 10001. The second
        // passes false with the level changed from 1 to 9, and is expected to track a roleUpgrade
        // whose JSON carries the new level.
        User.getInstance().setGameRoleInfo(game, role, true);
        role.setGameUserLevel("9");
        User.getInstance().setGameRoleInfo(game, role, false);
        assertEquals(2, events.size());
        assertTrue(events.get(0).startsWith("createRole:10001:"));
        assertTrue(events.get(1).startsWith("custom:roleUpgrade:"));
        // The text after the prefix is parsed as JSON, so the prefix length is cut off first.
        JSONObject json = new JSONObject(events.get(1).substring("custom:roleUpgrade:".length()));
        assertEquals("9", json.getString("rolelevel"));
        assertEquals("r1", json.getString("roleid"));
        assertEquals("勇者", UserParam.getRoleName());
        // The role fields were set as strings ("9", "2", "3"); the SDK is expected to keep them as
        // the ints 9, 2 and 3.
        assertEquals(9, UserParam.getRoleLevel());
        assertEquals(2, UserParam.getVipLevel());
        assertEquals(3, UserParam.getServerId());
    }

    @Test
    public void onDestroyResetsLoginState() {
        // Both flags start opposite to the expected reset values, so each assertion after
        // onDestroy proves a change.
        User.getInstance().setHasLogined(true);
        Sdk.getInstance().setCanAutoLogin(false);
        Sdk.getInstance().onDestroy(game);
        assertFalse(User.getInstance().isHasLogined());
        assertTrue(Sdk.getInstance().isCanAutoLogin());
    }

    @Test
    public void getInfoDescribesTheDevice() throws Exception {
        UserParam.setProductCode(""); // read again from eyugame_config.xml
        JSONObject info = new JSONObject(Sdk.getInstance().getInfo(game, "dev-1"));
        assertEquals("demo_product", info.getString("product_code"));
        // The expected package name is the test app's own package; package_code and product_code
        // come from the config file.
        assertEquals("com.pridanix", info.getString("package_name"));
        assertEquals("demo", info.getString("package_code"));
        assertEquals("dev-1", info.getString("device_id"));
        assertEquals("android", info.getString("os"));
    }
}
