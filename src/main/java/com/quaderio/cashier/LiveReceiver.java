/*
 * Responds to any broadcast it is registered for by relaunching MainActivity in a new task, marked
 * as started from the background, when CommonUtil reports it not alive. isServiceRunning is a
 * separate helper that looks for a running service by class name.
 */
package com.quaderio.cashier;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quaderio.cashier.utils.CommonUtil;

import java.util.List;

public class LiveReceiver extends BroadcastReceiver {

    protected static final String TAG = "WMAPP-LiveReceiver";

    public LiveReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "接收到广播=" + intent.getAction());

        if (!CommonUtil.isMainActivityAlive(context)) {
            MainActivity.setIsFromBackground();
            Intent i = new Intent(context, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            Log.i(TAG, "onReceive: 接收到系统广播，尝试启动 MainActivity~~~");
        }
    }

    /**
     * 判断服务是否正在运行
     * @param mContext 上下文
     * @param className 要判断的服务类名
     * @return 返回判断结果
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system will report; from Android O,
        // getRunningServices returns only the caller's own services.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        // The loop does not stop at the first match, so the result is true if any entry matches;
        // an empty list gives false.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceList) {
            if (runningServiceInfo.service.getClassName().equals(className)) {
                isRunning = true;
            }
        }
        return isRunning;
    }
}
