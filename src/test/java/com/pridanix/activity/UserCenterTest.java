/*
 * Checks what the user centre offers a guest and a verified account. It reaches the user centre
 * the way a player does, by clicking the account item of the floating menu on the game's window
 * after IdentifyTest.login. Each click is followed by IdentifyTest.next, which takes and builds
 * the screen it started.
 */
package com.pridanix.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pridanix.bean.UserParam;
import com.pridanix.util.ResUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    @Before
    public void setUp() {
        // Need-identify 0 keeps the login from starting the identity screen, so the next started
        // screen is the user centre.
        UserParam.setNeedIdentify(0);
        UserParam.setAgreement(0);
    }

    /** The user centre as the floating menu's account item opens it. */
    private static UserCenterActivity open(Activity game) {
        // The lookup starts from the decor view, because the floating menu is attached to the
        // game's window outside its content view.
        game.getWindow().getDecorView().findViewById(ResUtil.getId(game, "tv_account")).performClick();
        return IdentifyTest.next(game, UserCenterActivity.class);
    }

    private static View view(Activity a, String name) {
        return a.findViewById(ResUtil.getId(a, name));
    }

    @Test
    public void guestCanBindAndIdentify() {
        UserCenterActivity a = open(IdentifyTest.login(true, ""));
        assertEquals(UserParam.getUserName(), ((TextView) view(a, "user_center_account")).getText().toString());
        View bind = view(a, "user_center_bind");
        assertEquals(View.VISIBLE, bind.getVisibility());
        bind.performClick();
        GuestRegistActivity regist = IdentifyTest.next(a, GuestRegistActivity.class);
        // A guest's bind opens the guest register screen with fromSource "rename", the same mode
        // RegistTest uses for binding.
        assertEquals("rename", regist.fromSource);
        view(a, "user_center_identify").performClick();
        IdentifyActivity identify = IdentifyTest.next(a, IdentifyActivity.class);
        assertEquals("usercenter", identify.from);
        View decor = identify.getWindow().getDecorView(); // back closes it when not forced
        // Down and up are both sent through the decor view, because back acts on the full key
        // press once the screen is not forced.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(identify.isFinishing());
        identify.rightButton.performClick(); // skip leads back to the user centre
        IdentifyTest.next(identify, UserCenterActivity.class);
    }

    @Test
    public void verifiedAccountSeesIdentifiedAndNoBind() {
        // A non-empty identity given at registration makes the account count as verified.
        UserCenterActivity a = open(IdentifyTest.login(false, "110101199001011234"));
        assertEquals(View.GONE, view(a, "user_center_bind").getVisibility());
        view(a, "user_center_identify").performClick();
        IdentifyTest.next(a, IdentifiedActivity.class);
        assertFalse(a.isFinishing());
    }
}
