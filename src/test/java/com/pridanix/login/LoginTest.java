/*
 * Covers the login screen from a game start: account login, input errors, guest play with its
 * credential screenshot, the auto-login countdown and its fallback, deleting a saved account from
 * the drop-down list, and calling login while already logged in. Each test creates its server
 * accounts first with serverAccount and then starts the game through LoginFlow. It checks the
 * notifier log, UserParam, the saved rows from SdkUtil.getAccountList and the screens that were
 * started.
 */
package com.pridanix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.pridanix.TestServer;
import com.pridanix.activity.LoginActivity;
import com.pridanix.bean.AccountInfo;
import com.pridanix.bean.UserParam;
import com.pridanix.dialog.AutoLoginDialog;
import com.pridanix.dialog.ScreenshotDialog;
import com.pridanix.sdk.User;
import com.pridanix.util.SdkUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends LoginFlow {

    @Test
    public void accountLogin() throws Exception {
        serverAccount("player01", "secret1");
        start();
        LoginActivity la = login("player01", "secret1");
        // The success log line is the uid followed by the user name.
        assertTrue(log().contains("login success: " + UserParam.getUid() + " player01"));
        assertEquals("player01", UserParam.getUserName());
        // The token is checked only for its form: 32 lower-case hex digits.
        assertTrue(UserParam.getToken().matches("[0-9a-f]{32}"));
        List<AccountInfo> rows = SdkUtil.getAccountList(game);
        assertEquals(1, rows.size());
        // A saved row's id is the account name with its login source appended, here "player01"
        // plus "DEFAULT"; the password is stored as typed, not as its MD5.
        assertEquals("player01DEFAULT", rows.get(0).id);
        assertEquals("secret1", rows.get(0).password);
        assertEquals(View.VISIBLE, floatView().getVisibility());
        // After success the login screen closes itself while the game's activity stays.
        assertTrue(la.isFinishing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void loginErrors() throws Exception {
        serverAccount("player01", "secret1");
        start();
        LoginActivity la = next(game, LoginActivity.class);
        View login = view(la, "login_btn");
        login.performClick();
        // An empty account is refused with a toast before any request is sent; an empty password
        // is refused the same way next.
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(la, "login_account_edit", "player01");
        Thread.sleep(1100); // the button ignores clicks within a second
        login.performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(la, "login_pwd_edit", "wrong1");
        Thread.sleep(1100);
        login.performClick();
        // A wrong password fails on the server; its message reaches both the fail notifier and the
        // toast, and no account row is saved.
        TestServer.await(() -> log().contains("login failed: 账号或密码错误"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(User.getInstance().isHasLogined());
        assertTrue(SdkUtil.getAccountList(game).isEmpty());
    }

    @Test
    public void guestPlayShowsAndSavesCredentials() throws Exception {
        start();
        View play = view(next(game, LoginActivity.class), "play_btn");
        // failPath makes the server fail requests to /sdk/login, so the first guest click ends in
        // a failed login.
        TestServer.SERVER.failPath = "/sdk/login";
        play.performClick();
        TestServer.await(() -> log().contains("login failed"));
        assertTrue(play.isEnabled()); // a failed guest login can be tried again
        TestServer.SERVER.failPath = null;
        play.performClick();
        TestServer.await(() -> User.getInstance().isHasLogined());
        // A guest login sets isGuest to 1, and the ScreenshotDialog shows the saved row's account
        // and its six-character password.
        assertEquals(1, UserParam.getIsGuest());
        AccountInfo row = SdkUtil.getAccountList(game).get(0);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ScreenshotDialog && d.isShowing());
        View root = d.getWindow().getDecorView();
        assertEquals(row.account, text(root, "tip_username"));
        assertEquals(6, row.password.length());
        assertEquals(row.password, text(root, "tip_pwd"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The screenshot goes into DCIM under external storage; the storage is set to mounted so
        // that it counts as writable.
        File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        dcim.getParentFile().mkdirs();
        assertTrue(dcim.createNewFile()); // a file where the folder goes: the save fails
        view(root, "save").performClick();
        // A failed save leaves the button enabled with its original label, so the player can try
        // again.
        assertTrue(view(root, "save").isEnabled());
        assertEquals("保存截图", text(root, "save"));
        assertTrue(dcim.delete());
        view(root, "save").performClick();
        assertEquals("已保存", text(root, "save"));
        File[] pngs = dcim.listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, pngs.length);
        byte[] png = Files.readAllBytes(pngs[0].toPath());
        // Bytes 1 to 3 of a PNG file's signature read "PNG", which shows that a real image was
        // written.
        assertEquals("PNG", new String(png, 1, 3));
    }

    @Test
    public void autoLoginCountsDownAndFallsBack() throws Exception {
        serverAccount("player01", "secret1");
        start();
        login("player01", "secret1");
        // Destroying the controller ends this game run; the saved account and the auto-login flag
        // from resetState remain for the next start.
        ctl.destroy();
        start(); // the game starts again with the saved account
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AutoLoginDialog && d.isShowing());
        View root = d.getWindow().getDecorView();
        assertEquals("账号player01", text(root, "auto_account"));
        // Each idle second moves the countdown on by one: after the first three seconds it shows
        // 2, 1 and 0 with the dialog still open, and the fourth second starts the login.
        for (String count : new String[]{"2", "1", "0"}) {
            idle(1000);
            assertEquals("自动登录" + count, text(root, "auto_count"));
            assertTrue(d.isShowing());
        }
        idle(1000);
        TestServer.await(() -> log().contains("login success: " + UserParam.getUid() + " player01"));
        assertFalse(d.isShowing());
        assertEquals(View.VISIBLE, floatView().getVisibility());
        // An automatic login opens no login screen.
        assertNull(shadowOf(game).getNextStartedActivity());
        // the account is unknown to the server now: the login screen opens
        ctl.destroy();
        // reset drops player01 on the server while the saved row stays, so the same four seconds
        // end in a failed login and the login screen opens.
        TestServer.SERVER.reset();
        start();
        for (int i = 0; i < 4; i++) {
            idle(1000);
        }
        TestServer.await(() -> log().contains("login failed: 账号或密码错误"));
        assertFalse(User.getInstance().isHasLogined());
        next(game, LoginActivity.class);
    }

    @Test
    public void dropdownDeletesAccount() throws Exception {
        serverAccount("player01", "secret1");
        serverAccount("player02", "secret2");
        start();
        login("player01", "secret1");
        logoutAndLogin();
        login("player02", "secret2");
        logoutAndLogin();
        LoginActivity la = next(game, LoginActivity.class);
        View lv = la.getWindow().getDecorView();
        // The login screen is filled with the most recent account, and the drop-down lists the
        // saved rows newest first, so row 0 is player02.
        assertEquals("player02", text(lv, "login_account_edit"));
        view(la, "account_drop").performClick();
        ListView list = (ListView) shadowOf(game.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getAdapter().getCount());
        view(list.getAdapter().getView(0, null, list), "btn_clear").performClick();
        // Deleting asks for confirmation; after delete_sure the remaining row fills both fields,
        // the password included.
        view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "delete_sure").performClick();
        List<AccountInfo> rows = SdkUtil.getAccountList(game);
        assertEquals(1, rows.size());
        assertEquals("player01", rows.get(0).account);
        assertEquals("player01", text(lv, "login_account_edit"));
        assertEquals("secret1", text(lv, "login_pwd_edit"));
    }

    private void logoutAndLogin() {
        // The test waits for the logout to finish before the next login, because calling login
        // while still logged in logs out instead.
        User.getInstance().logout(game);
        TestServer.await(() -> !User.getInstance().isHasLogined());
        User.getInstance().login(game);
    }

    @Test
    public void loginWhileLoggedInLogsOut() throws Exception {
        serverAccount("player01", "secret1");
        start();
        login("player01", "secret1");
        // This call comes while logged in, so it logs out: the floating view is removed and no
        // screen is started.
        User.getInstance().login(game);
        TestServer.await(() -> log().contains("logout success"));
        assertFalse(User.getInstance().isHasLogined());
        assertNull(floatView());
        assertNull(shadowOf(game).getNextStartedActivity());
        // the saved account is not logged in automatically any more
        User.getInstance().login(game);
        // The login screen opens at once, even though resetState left auto login on.
        next(game, LoginActivity.class);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AutoLoginDialog);
    }
}
