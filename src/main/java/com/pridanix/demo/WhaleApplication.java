/*
 * Sets up third-party services when the app process starts. Sdk's two channel initialisers run
 * first, then push settings are read from the manifest's application meta-data. The isHW flag is
 * stored in UserParam, where PayBase.pay later reads it to decide whether to send extra order
 * fields. Only when openPush is 1 does it register the cloud push channel and the Mi, Huawei and
 * Meizu registrars with the values just read. On API 26 and later it also creates a
 * high-importance notification channel.
 */
package com.pridanix.demo;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.pridanix.bean.UserParam;
import com.pridanix.sdk.Sdk;

public class WhaleApplication extends Application {
    /**
     * Used only by the log lines in initCloudChannel's callback.
     */
    private static final String TAG = "Init";

    @Override
    public void onCreate() {
        super.onCreate();
        //头条渠道初始化
        Sdk.getInstance().initTouTiao(this);
        Sdk.getInstance().initGDT(this);

        //从清单文件的meta-data读取推送配置
        String miAppId = "";
        String miAppKey = "";
        String meizuAppId = "";
        String meizuAppKey = "";
        // These defaults stand if the meta-data lookup throws: -1 fails the later check for
        // exactly 1, so push stays off and the empty ids are never used.
        int openPush = -1;
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 for a missing key, so an absent openPush entry also leaves
            // push disabled.
            openPush = appInfo.metaData.getInt("openPush");

            // Stored whether or not push is enabled; a missing isHW key stores 0.
            UserParam.setHw(appInfo.metaData.getInt("isHW"));
            if (1 == openPush) {
                //小米渠道
                miAppId = appInfo.metaData.getString("miappid").replace("xiaomi", "");
                miAppKey = appInfo.metaData.getString("miappkey").replace("xiaomi", "");
                //Meizu渠道
                meizuAppId = "" + appInfo.metaData.getInt("meizuappid");
                meizuAppKey = appInfo.metaData.getString("meizuappkey");
            }

            Log.e("PUSH", "push==========================================================" + openPush);
            Log.e("PUSH", "miappid==========================================================" + miAppId);
            Log.e("PUSH", "miappkey==========================================================" + miAppKey);
            Log.e("PUSH", "meizuappid==========================================================" + meizuAppId);
            Log.e("PUSH", "meizuappkey==========================================================" + meizuAppKey);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Checked again outside the try so that registration uses the values gathered above, and
        // is skipped entirely when the lookup failed.
        if (1 == openPush) {
            //初始化阿里云推送平台
            initCloudChannel(this);
            //小米注册
            MiPushRegister.register(this, miAppId, miAppKey);
            //华为注册
            HuaWeiRegister.register(this);
            //初始化魅族推送
            MeizuRegister.register(this, meizuAppId, meizuAppKey);

            // android 8.0 通知渠道设置
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);     //创建将通知显示到状态栏中的对象
                String id = "1";
                String name = "notification channel";
                String description = "notification description";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
                notificationChannel.setDescription(description);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                // Android reads the first value as the delay before vibrating, then alternates on
                // and off times in milliseconds, for 2800 ms in total.
                notificationChannel.setVibrationPattern(new long[]{100l, 200l, 300l, 400l, 500l, 400l, 300l, 200l, 400l});

                //最后在notificationmanager中创建该通知渠道
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * 初始化云推送通道
     */
    private void initCloudChannel(Context applicationContext) {
        // The factory is initialised before the cloud push service is fetched from it and
        // registered.
        PushServiceFactory.init(applicationContext);

        // The outcome arrives only through this callback, which just logs it; onCreate goes on to
        // the vendor registrars either way.
        PushServiceFactory.getCloudPushService().register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }
}
