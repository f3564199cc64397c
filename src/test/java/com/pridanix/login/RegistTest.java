/*
 * Tests account registration and guest binding through the SDK's register screens. Which screen
 * the login screen's register link opens depends on the init data: RegistActivity normally, or
 * GuestRegistActivity with name and ID fields once TestServer's init data sets real_name_auth to
 * 5. A successful registration logs the new account in, saves it with its plain password and
 * closes the screen. A guest's bind under "rename" turns the guest into that account, or with code
 * 5003 asks for a restart.
 */
package com.pridanix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.pridanix.TestServer;
import com.pridanix.activity.GuestRegistActivity;
import com.pridanix.activity.LoginActivity;
import com.pridanix.activity.RegistActivity;
import com.pridanix.bean.AccountInfo;
import com.pridanix.bean.UserParam;
import com.pridanix.dialog.ConfirmDialog;
import com.pridanix.sdk.User;
import com.pridanix.util.SdkUtil;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistTest extends LoginFlow {

    private static void fill(Activity a, String name, String pwd, String sure) {
        type(a, "regist_account_edit", name);
        type(a, "regist_pwd_edit", pwd);
        type(a, "regist_sure_pwd_edit", sure);
    }

    /** The register screen opened from the login screen's link, filled. */
    private <T extends Activity> T regist(Class<T> type) {
        LoginActivity la = next(game, LoginActivity.class);
        view(la, "regist_text").performClick();
        // The link closes the login screen and the register screen is started from it, so next()
        // reads the login screen's intents, not the game's.
        assertTrue(la.isFinishing());
        T ra = next(la, type);
        // Every test registers player09 with secret9, and the confirm field starts out equal.
        fill(ra, "player09", "secret9", "secret9");
        return ra;
    }

    private void assertRegistered(Activity ra) {
        view(ra, "regist_btn").performClick();
        TestServer.await(() -> User.getInstance().isHasLogined());
        assertTrue(log().contains("login success: " + UserParam.getUid() + " player09"));
        assertEquals("secret9", SdkUtil.getAccountList(game).get(0).password);
        assertTrue(ra.isFinishing());
    }

    @Test
    public void plainRegist() {
        start();
        RegistActivity ra = regist(RegistActivity.class);
        type(ra, "regist_sure_pwd_edit", "secret8");
        view(ra, "regist_btn").performClick();
        // A confirm mismatch is refused before any request is sent.
        assertEquals("密码与确认密码不一致", ShadowToast.getTextOfLatestToast());
        type(ra, "regist_sure_pwd_edit", "secret9");
        assertRegistered(ra);
        Map<String, String> sent = TestServer.SERVER.lastRequests.get("/sdk/register");
        assertEquals(SdkUtil.getMD5("secret9"), sent.get("password"));
        // The server receives only the MD5 of the password; neither the plain copy nor the regist
        // flag used by LoginApiImpl logins is sent.
        assertFalse(sent.containsKey("passwordsee") || sent.containsKey("regist"));
    }

    @Test
    public void realNameRegist() {
        TestServer.SERVER.initData.put("real_name_auth", 5);
        start();
        GuestRegistActivity ra = regist(GuestRegistActivity.class);
        view(ra, "regist_btn").performClick();
        // An empty real name is checked first, before the ID number.
        assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(ra, "regist_realname_edit", "张三");
        type(ra, "regist_id_edit", "110101199001011234");
        assertRegistered(ra);
        assertEquals("张三", TestServer.SERVER.lastRequests.get("/sdk/register").get("realname"));
        assertTrue(UserParam.isHasRealIdentified());
        // With the identity given at registration, no identity screen follows.
        assertNull(shadowOf(ra).getNextStartedActivity());
    }

    /** A guest plays, then binds as the user centre's "rename" does. */
    private GuestRegistActivity bind(String name) {
        view(next(game, LoginActivity.class), "play_btn").performClick();
        TestServer.await(() -> User.getInstance().isHasLogined());
        // The intent is built by hand with from set to "rename", the value the user centre's bind
        // passes.
        Intent intent = new Intent(game, GuestRegistActivity.class).putExtra("from", "rename");
        GuestRegistActivity ra = Robolectric.buildActivity(GuestRegistActivity.class, intent).setup().get();
        fill(ra, name, "secret5", "secret5");
        type(ra, "regist_realname_edit", "李四");
        type(ra, "regist_id_edit", "110101199001015678");
        view(ra, "regist_btn").performClick();
        return ra;
    }

    @Test
    public void guestBinds() {
        start();
        GuestRegistActivity ra = bind("player05");
        TestServer.await(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ra.isFinishing());
        // Binding turns the guest into a regular account: isGuest becomes 0, the name changes, and
        // the single saved row now belongs to player05.
        assertEquals(0, UserParam.getIsGuest());
        assertEquals("player05", UserParam.getUserName());
        List<AccountInfo> rows = SdkUtil.getAccountList(game);
        assertEquals(1, rows.size());
        assertEquals("player05DEFAULT", rows.get(0).id);
        assertEquals("secret5", rows.get(0).password);
        // 5003: bound, but the game must be started again
        User.getInstance().logout(game);
        TestServer.await(() -> !User.getInstance().isHasLogined());
        // Logging out and in again reopens the login screen, which bind() takes with next() before
        // playing as a guest again.
        User.getInstance().login(game);
        // With bindCode 5003 the account is still saved, ahead of player05, but a ConfirmDialog
        // asks for a restart, and its button finishes the game.
        TestServer.SERVER.bindCode = 5003;
        bind("player06");
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("绑定成功，请重新登录游戏", text(d.getWindow().getDecorView(), "exit_game"));
        rows = SdkUtil.getAccountList(game);
        assertEquals(2, rows.size());
        assertEquals("player06", rows.get(0).account);
        view(d.getWindow().getDecorView(), "alone_sure").performClick();
        assertTrue(game.isFinishing());
    }
}
