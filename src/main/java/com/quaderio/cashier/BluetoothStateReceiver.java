/*
 * Listens for Bluetooth link and adapter broadcasts and keeps the shared static flag BT_IS_LOST in
 * step with them. The flag starts true, so the printer counts as lost until a connect event
 * arrives. Link connect and adapter on clear it, while link disconnect and adapter off set it.
 * Each event also shows a toast and is pushed into the page held by MainActivity.webView as a
 * JavaScript call. Found devices are passed to the page's onBTFound with their name and address
 * escaped by escapeJs. When the adapter turns on and MainActivity is not alive, the receiver
 * starts it.
 */
package com.quaderio.cashier;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.quaderio.cashier.utils.CommonUtil;

public class BluetoothStateReceiver extends BroadcastReceiver {
    private static final String TAG = "WMAPP-StateReceiver";
    // 标记蓝牙连接状态
    public static boolean BT_IS_LOST = true;

    public BluetoothStateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive: action=" + action);

        // 连接成功
        if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
            BT_IS_LOST = false;
            Toast.makeText(context, "恭喜，小票打印机已连接~", Toast.LENGTH_SHORT).show();
            Log.i(TAG, "BluetoothDevice.ACTION_ACL_CONNECTED");
            // The page may not exist yet, so each JavaScript push is skipped when webView is null;
            // the flag and the toast still update.
            if (MainActivity.webView != null) {
                MainActivity.webView.loadUrl("javascript: bt_state('ACL_CONNECTED')");
            }

            // 连接断开
        } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            BT_IS_LOST = true;
            Toast.makeText(context, "抱歉，小票打印机已失去连接，请检查~", Toast.LENGTH_SHORT).show();
            Log.i(TAG, "BluetoothDevice.ACTION_ACL_DISCONNECTED");
            if (MainActivity.webView != null) {
                MainActivity.webView.loadUrl("javascript: bt_state('ACL_DISCONNECTED')");
            }

            // 发现新设备
        } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // 从intent中获取发现的蓝牙设备
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Name and address are placed inside single-quoted JavaScript string literals, so both
            // pass through escapeJs first.
            if (MainActivity.webView != null) {
                MainActivity.webView.loadUrl("javascript: onBTFound('" + escapeJs(device.getName()) + "', '" + escapeJs(device.getAddress()) + "')");
            }

            // 蓝牙状态改变
        } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            //获取蓝牙的当前状态
            int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            // The extra defaults to -1 when absent; that value and the transitional TURNING_ON and
            // TURNING_OFF states match no case and are ignored.
            switch (bluetoothState) {
                case BluetoothAdapter.STATE_OFF:
                    Log.i(TAG, "onReceive: action=STATE_OFF");
                    Toast.makeText(context, "蓝牙已关闭", Toast.LENGTH_SHORT).show();
                    BT_IS_LOST = true;
                    if (MainActivity.webView != null) {
                        MainActivity.webView.loadUrl("javascript: bt_state('STATE_OFF')");
                    }
                    break;
                case BluetoothAdapter.STATE_ON:
                    Log.i(TAG, "onReceive: action=STATE_ON");
                    Toast.makeText(context, "蓝牙已开启", Toast.LENGTH_SHORT).show();
                    BT_IS_LOST = false;
                    // 如果app没有在运行，则启动
                    if (!CommonUtil.isMainActivityAlive(context)) {
                        // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is
                        // needed for startActivity to launch from here.
                        Intent i = new Intent(context, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                        Log.i(TAG, "onReceive: 蓝牙已开启，重新启动MainActivity");
                    }
                    if (MainActivity.webView != null) {
                        MainActivity.webView.loadUrl("javascript: bt_state('STATE_ON')");
                    }
                    break;
            }
        }
    }

    // 转义后放入JS单引号字符串
    static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example, it'b becomes it\'b and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private void playAudio(Context context) {
    }

}
