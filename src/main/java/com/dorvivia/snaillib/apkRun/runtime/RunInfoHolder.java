package com.dorvivia.snaillib.apkRun.runtime;

import android.content.Intent;

import com.dorvivia.snail.util.AppUtils;
import com.dorvivia.snaillib.apkRun.utils.AppRunInfo;

public final class RunInfoHolder {

    public AppRunInfo runInfo = new AppRunInfo();
    public String pluginName;

    public static void clearExtras(Intent intent) {
        intent.removeExtra(AppUtils.getString("", ""));
        intent.removeExtra(AppUtils.getString("", ""));
        intent.removeExtra(AppUtils.getString("", ""));
        intent.removeExtra(AppUtils.getString("", ""));
        intent.removeExtra(AppUtils.getString("", ""));
        intent.removeExtra(AppUtils.getString("", ""));
        intent.removeExtra(AppUtils.getString("", ""));
    }
}
