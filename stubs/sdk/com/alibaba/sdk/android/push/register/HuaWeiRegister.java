// Stand-in for the Alibaba push SDK's Huawei channel register, written for this project; it only
// records that it was called.
package com.alibaba.sdk.android.push.register;

import android.app.Application;

public class HuaWeiRegister {
    public static boolean registered;

    public static void register(Application application) {
        registered = true;
    }
}
