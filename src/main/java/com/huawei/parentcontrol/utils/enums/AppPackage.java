/*
 * Lists app package names as enum constants, most built by adding a fixed prefix to a short name;
 * MUSIC and READER are looked up from helper classes during class initialization, and since no
 * setter exists, every name stays as set then.
 */
package com.huawei.parentcontrol.utils.enums;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.logic.hwreader.HwReaderUtils;
import com.huawei.parentcontrol.utils.ContentRatingUtils;

public enum AppPackage {
    APPMARKET(AppPackage.withHuaweiPrefix("appmarket")),
    MOVIE(AppPackage.withHuaweiPrefix("himovie")),
    /**
     * Evaluated once, during class initialization, with whatever GlobalContextHelper.getAppContext
     * returns at that moment.
     */
    MUSIC(ContentRatingUtils.getHwMusicPackage(GlobalContextHelper.getAppContext())),
    HUAWEI_READER(AppPackage.withHuaweiPrefix("hwread.dz")),
    READER(HwReaderUtils.getDefaultHwReaderPackage()),
    BROWSER(AppPackage.withHuaweiPrefix("browser")),
    GAMEBOX(AppPackage.withHuaweiPrefix("gamebox")),
    PETAL_LITE_GAMES("com.petal.litegames");

    private String packageName;

    AppPackage(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Constant arguments can call this because static methods, unlike static fields, are usable
     * while enum constants are being created.
     */
    private static String withHuaweiPrefix(String packageName) {
        return "com.huawei." + packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
