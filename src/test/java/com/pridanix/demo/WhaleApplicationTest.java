/*
 * Runs WhaleApplication.onCreate a second time after clearing what the first run set. It then
 * checks that the call registers every push channel, creates notification channel "1", resets the
 * hw value to 0 and starts the AppLog and GDTAction tracking.
 */
package com.pridanix.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.bytedance.applog.AppLog;
import com.pridanix.bean.UserParam;
import com.qq.gdt.action.GDTAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WhaleApplicationTest {
    @Test
    public void onCreateRegistersPushChannelsAndStoresIsHw() {
        WhaleApplication app = (WhaleApplication) RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // undo what the app start before the test did, then start again
        nm.deleteNotificationChannel("1");
        CloudPushService.registered = false;
        HuaWeiRegister.registered = false;
        MiPushRegister.appId = null;
        MeizuRegister.appId = null;
        AppLog.started = false;
        GDTAction.sourceId = null;
        UserParam.setHw(7);

        app.onCreate();

        assertTrue(CloudPushService.registered);
        assertTrue(HuaWeiRegister.registered);
        // These strings are compared exactly, so a change to the configured values has to be made
        // here as well.
        assertEquals("2882303761517000000", MiPushRegister.appId);
        assertEquals("5781700000000", MiPushRegister.appKey);
        assertEquals("110000", MeizuRegister.appId);
        assertEquals("mzrpwf3g7q8q8r6e8s", MeizuRegister.appKey);
        assertNotNull(nm.getNotificationChannel("1"));
        assertEquals(0, UserParam.getHw());
        // toutiao and GDT are on in eyugame_config.xml
        assertTrue(AppLog.started);
        assertEquals("demo_source", GDTAction.sourceId);
    }
}
