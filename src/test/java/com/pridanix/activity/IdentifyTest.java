/*
 * Drives the identity and agreement screens that can follow a login, on Robolectric. login() signs
 * in through LoginApiImpl against TestServer and returns the plain activity that plays the game's
 * part. next() takes the screen an activity started and builds it from the same intent, and
 * toast() waits for a given toast text. setUp fixes the two UserParam switches every test relies
 * on, and the static helpers are reused by UserCenterTest.
 */
package com.pridanix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pridanix.TestServer;
import com.pridanix.bean.UserParam;
import com.pridanix.database.AccountDbHelper;
import com.pridanix.dialog.ValidTimeDialog;
import com.pridanix.login.LoginApiImpl;
import com.pridanix.sdk.Sdk;
import com.pridanix.sdk.User;
import com.pridanix.util.ResUtil;
import com.pridanix.util.SdkUtil;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IdentifyTest {

    /** The game's activity after a login through LoginApiImpl: a guest, or a registered account. */
    static Activity login(boolean guest, String identity) {
        TestServer.SERVER.reset();
        UserParam.setPosition("left_center");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing both flags means User.login starts from a logged-out state with no auto login.
        User.getInstance().setHasLogined(false);
        Sdk.getInstance().setCanAutoLogin(false);
        User.getInstance().login(game); // keeps the game's activity, opens the login screen
        // The login screen's intent is consumed here, so the next call to next() sees the screen
        // started after the login, such as the identity or agreement screen.
        shadowOf(game).getNextStartedActivity();
        HashMap<String, Object> p = new HashMap<>();
        p.put("source", guest ? "GUEST" : "DEFAULT");
        // The request carries the same password twice, as an MD5 hash and in plain text under
        // "passwordsee".
        p.put("password", SdkUtil.getMD5("pw123456"));
        p.put("passwordsee", "pw123456");
        p.put("realname", "张三");
        p.put("identity", identity);
        if (!guest) {
            p.put("open_id", "player1");
            // Only a non-guest gets an open_id and regist set to 1, so this call registers player1
            // as a new account.
            p.put("regist", 1);
        }
        new LoginApiImpl().callLogin(game, p);
        // The login answers asynchronously, and the identity or agreement screen is started during
        // this same login.
        TestServer.await(() -> User.getInstance().isHasLogined());
        return game;
    }

    /** Opens the screen the activity started last, checking which one it is. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // taken only once; if nothing was started, the null intent fails here with an exception
        // rather than an assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the started intent passes its extras, such as "from", on to the new
        // screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void toast(String text) {
        // Only the latest toast is compared; waiting gives a toast posted from a callback time to
        // arrive.
        TestServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Before
    public void setUp() {
        // With need-identify at 4, a fresh login starts IdentifyActivity with its skip and back
        // buttons hidden; agreement 0 keeps the agreement screen from starting.
        UserParam.setNeedIdentify(4);
        UserParam.setAgreement(0);
    }

    @Test
    public void forcedIdentifyRefusesEmptyFieldsAndBadNumber() {
        IdentifyActivity a = next(login(false, ""), IdentifyActivity.class);
        assertEquals(View.GONE, a.rightButton.getVisibility());
        assertEquals(View.GONE, a.leftButton.getVisibility());
        // onKeyDown returning true means the back key is consumed, so the forced screen cannot be
        // left with back.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        View commit = a.findViewById(ResUtil.getId(a, "commit_btn"));
        // The checks run in order: name, then ID number, then its format, and each click stops at
        // the first empty or bad field; "12345" passes the emptiness check but fails the format
        // check.
        commit.performClick();
        toast("请输入姓名");
        ((TextView) a.findViewById(ResUtil.getId(a, "identify_realname_edit"))).setText("张三");
        commit.performClick();
        toast("请输入身份证号码");
        ((TextView) a.findViewById(ResUtil.getId(a, "identify_no_edit"))).setText("12345");
        commit.performClick();
        toast("身份证号码格式不正确");
        assertFalse(a.isFinishing());
        assertFalse(UserParam.isHasRealIdentified());
    }

    @Test
    public void identifySuccessVerifiesAndShowsYoungsterTime() {
        // A guest with no identity on record also lands on the forced identity screen.
        IdentifyActivity a = next(login(true, ""), IdentifyActivity.class);
        TestServer.SERVER.isYoungster = 1; // 5400 s game time, 1800 s used: 60 minutes left
        ((TextView) a.findViewById(ResUtil.getId(a, "identify_realname_edit"))).setText("张三");
        ((TextView) a.findViewById(ResUtil.getId(a, "identify_no_edit"))).setText("110101200801011234");
        a.findViewById(ResUtil.getId(a, "commit_btn")).performClick();
        // The screen finishes only after the server answers, so the test waits instead of checking
        // right after the click.
        TestServer.await(a::isFinishing);
        assertTrue(UserParam.isHasRealIdentified());
        // A successful identify resets need-identify to 0 and opens ValidTimeDialog over the game,
        // with the remaining minutes in its time field.
        assertEquals(0, UserParam.getNeedIdentify());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ValidTimeDialog && d.isShowing());
        assertEquals("60", ((TextView) d.findViewById(ResUtil.getId(a, "time"))).getText().toString());
    }

    @Test
    public void agreementRejectStaysAndAgreeIsStored() {
        // Need-identify 0 together with agreement 1 makes the login start AgreementActivity
        // instead of the identity screen.
        UserParam.setNeedIdentify(0);
        UserParam.setAgreement(1);
        Activity game = login(false, "");
        AgreementActivity a = next(game, AgreementActivity.class);
        a.findViewById(ResUtil.getId(a, "agree_reject")).performClick();
        // Rejecting only shows the agree_tip string as a toast and keeps the screen open.
        assertEquals(a.getString(ResUtil.getStringId(a, "agree_tip")), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.findViewById(ResUtil.getId(a, "agree_agree")).performClick();
        assertTrue(a.isFinishing());
        // Agreeing stores 1 in the agree column of the account_table row whose id is
        // UserParam.getId(); moveToFirst fails the test if no such row was written.
        Cursor c = new AccountDbHelper(game).getReadableDatabase()
                .rawQuery("select agree from account_table where id = ?", new String[]{UserParam.getId()});
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();
    }
}
