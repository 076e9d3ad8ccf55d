// Plain stand-in for the umeng analytics SDK (com.umeng.umsdk:common, not served): an analytics
// service, so init sends nothing anywhere.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }
}
