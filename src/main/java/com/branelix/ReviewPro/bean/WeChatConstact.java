/*
 * Reports whether the package named in the call is installed. getPackageInfo throws
 * NameNotFoundException when the package is absent, and that becomes false.
 */
package com.branelix.ReviewPro.bean;

import android.content.Context;
import android.content.pm.PackageManager;

public class WeChatConstact {

    /**
     * 微信是否已安装
     */
    public static boolean isWeixinAvilible(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
