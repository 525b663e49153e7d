package com.quaderio.cashier.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.quaderio.cashier.MainActivity;

import java.util.List;

public class CommonUtil {

    /**
     * 获取版本信息
     * @param context 上下文
     * @return 版本名称
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 判断MainActivity是否正在运行
     * @param context 上下文
     * @return 有任务以MainActivity为底部或顶部Activity时返回true
     */
    public static boolean isMainActivityAlive(Context context) {
        boolean isAlive = false;
        String className = MainActivity.class.getName();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo taskInfo : taskList) {
            if ((taskInfo.baseActivity != null && taskInfo.baseActivity.getClassName().equals(className))
                    || (taskInfo.topActivity != null && taskInfo.topActivity.getClassName().equals(className))) {
                isAlive = true;
            }
        }
        return isAlive;
    }
}
