/*
 * Exposes device functions to the web page through methods marked for the WebView JavaScript
 * bridge, acting mostly on the MainActivity given to the constructor. Printing goes through one
 * shared PrintUtil: connectPrinter, printBegin or printInit create it over the built-in printer's
 * output stream with GBK encoding. Every print method does nothing but log while it is null. A
 * separate Bluetooth path builds a socket in ConnectBluetoothTask and, on success, clears
 * BluetoothStateReceiver.BT_IS_LOST and notifies the page through bt_state. Other methods reach
 * the cash drawer, customer display, JPush, GPS, scanning and the status bar.
 */
package com.quaderio.cashier;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.zxing.integration.android.IntentIntegrator;
import com.minipos.device.CashDrawer;
import com.minipos.device.Printer;
import com.minipos.device.SDK;
import com.quaderio.cashier.utils.BluetoothUtil;
import com.quaderio.cashier.utils.CommonUtil;
import com.quaderio.cashier.utils.LedCustomerDisplay;
import com.quaderio.cashier.utils.PrintUtil;
import com.quaderio.cashier.utils.SaveNetPhotoUtils;
import com.quaderio.cashier.utils.W501Util;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;

public class JavascriptInterface extends MainActivity {

    // 设备型号
    public static final String DEVICE_TYPE = "W501";

    /**
     * Toasts, Bluetooth adapter access, JPush calls and SDK initialisation all go through this
     * activity instance.
     */
    private final MainActivity mContext;
    // 蓝牙客户端
    private BluetoothSocket mSocket;
    /**
     * Shared by all print methods; null means the built-in printer is not set up, and
     * connectPrinter only builds a new one while this is null.
     */
    PrintUtil printUtil = null;
    /**
     * Time in milliseconds when connectDevice last started a connection, used to refuse repeats
     * within 60 seconds; the initial 0 lets the first attempt through.
     */
    private long lastConnectTime = 0L;
    private AsyncTask mConnectTask;

    JavascriptInterface(MainActivity c) {mContext = c;}

    @android.webkit.JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * 开始扫描蓝牙设备
     */
    @android.webkit.JavascriptInterface
    public void startDiscovery() {
        Log.i("WMAPP-MainActivity", "startDiscovery: startDiscovery");
        // Results arrive as ACTION_FOUND broadcasts, which BluetoothStateReceiver forwards to the
        // page through onBTFound.
        mContext.mBluetoothAdapter.startDiscovery();
    }

    /**
     * 停止扫描
     */
    @android.webkit.JavascriptInterface
    public void cancelDiscovery() {
        Log.i("WMAPP-MainActivity", "cancelDiscovery");
        mContext.mBluetoothAdapter.cancelDiscovery();
    }


    /**
     * 打开网页
     * @param url：url地址
     */
    @android.webkit.JavascriptInterface
    public void openURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        mContext.startActivity(intent);
    }

    /**
     * 检查蓝牙设备状态
     */
    @android.webkit.JavascriptInterface
    public boolean checkBluetoothState() {
        // When Bluetooth is off this asks BluetoothUtil to turn it on and still returns false, so
        // the caller must check again later; connectDevice relies on this result.
        if (BluetoothUtil.isBluetoothOn())
            return true;
        else
            BluetoothUtil.openBluetooth(mContext);
        return false;
    }

    /**
     * 获取版本信息
     * @return 版本
     */
    @android.webkit.JavascriptInterface
    public String appVersion() {
        return CommonUtil.getAppVersion(mContext);
    }

    /**
     * 扫一扫
     */
    @android.webkit.JavascriptInterface
    public void scan(){
        IntentIntegrator integrator = new IntentIntegrator(mContext);
        integrator.initiateScan();
    }

    /**
     * 检查蓝牙打印机是否已失去连接
     * @return 是否已失去连接
     */
    @android.webkit.JavascriptInterface
    public boolean isBTLost() {
        // Reports lost when the receiver's flag says so or when no socket has yet been stored by
        // ConnectBluetoothTask.
        return BluetoothStateReceiver.BT_IS_LOST || mSocket == null;
    }

    /**
     * 检查网络状态
     * @return 网络是否畅通
     */
    @android.webkit.JavascriptInterface
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // unavailable.
        if (info != null && info.isConnected())
            return true;
        return false;
    }

    /**
     * 打印初始化
     * @return 返回1表示打印初始化成功，返回0表示失败
     */
    @android.webkit.JavascriptInterface
    public String printInit(){
        // Unlike connectPrinter, this replaces any existing PrintUtil on every call.
        try {
            SDK.init(mContext.getApplicationContext());
            //打开打印机，获取Printer实例
            Printer myPrinter = Printer.newInstance();
            //初始化SDK库存
            printUtil = new PrintUtil(myPrinter.getOutputStream(), "GBK");
            //初始化打印机
            printUtil.initPrinter();
            return "1";
        } catch (Throwable e) {
            Log.e("WMAPP-MainActivity", "printInit: 打印初始化失败=" + e.getMessage());
            printUtil = null;
        }
        return "0";
    }

    /**
     * 调用打印机，打印空行
     * @param str：任意，无用
     * @param num：打印空行数
     */
    @android.webkit.JavascriptInterface
    public void printLine(@SuppressWarnings("unused") String str, int num) {
        // Each print method follows this pattern: skip and log while printUtil is null, otherwise
        // pass the arguments on and only print the stack trace of an IOException, so the page
        // never sees an error.
        if (printUtil == null) {
            Log.i("WMAPP-MainActivity", "printLine: printUtil=null");
            return;
        }
        Log.i("WMAPP-MainActivity", "printLine: " + num);
        try {
            printUtil.printLine(num);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用打印机，打印居中文字，加单下划线，2倍大小文字
     * @param str：任意，无用
     * @param strData 文字内容
     */
    @android.webkit.JavascriptInterface
    public void printMiddleText(@SuppressWarnings("unused") String str, String strData) {
        if (printUtil == null) {
            Log.i("WMAPP-MainActivity", "printMiddleText: printUtil=null");
            return;
        }
        Log.i("WMAPP-MainActivity", "printMiddleText: " + strData);
        try {
            printUtil.printMiddleText(strData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用打印机，打印两倍大小文字
     * @param str：任意，无用
     * @param strData 文字内容
     */
    @android.webkit.JavascriptInterface
    public void printLargeText(@SuppressWarnings("unused") String str, String strData) {
        if (printUtil == null) {
            Log.i("WMAPP-MainActivity", "printLargeText: printUtil=null");
            return;
        }
        Log.i("WMAPP-MainActivity", "printLargeText: " + strData);
        try {
            printUtil.printLargeText(strData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 调用打印机，打印两列信息
     * @param str：任意，无用
     */
    @android.webkit.JavascriptInterface
    public void printTwoColumn(@SuppressWarnings("unused") String str, String titleName, String strData) {
        if (printUtil == null) {
            Log.i("WMAPP-MainActivity", "printTwoColumn: printUtil=null");
            return;
        }
        Log.i("WMAPP-MainActivity", "printTwoColumn: " + titleName + " # " + strData);
        try {
            printUtil.printTwoColumn(titleName, strData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用打印机，打印三列信息
     * @param str：任意，无用
     */
    @android.webkit.JavascriptInterface
    public void printThreeColumn(@SuppressWarnings("unused") String str, String titleName, String strData, String strExtra) {
        if (printUtil == null) {
            Log.i("WMAPP-MainActivity", "printThreeColumn: printUtil=null");
            return;
        }
        Log.i("WMAPP-MainActivity", "printThreeColumn: " + titleName + " # " + strData + " # " + strExtra);
        try {
            printUtil.printThreeColumn(titleName, strData, strExtra);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用打印机，打印文字
     * @param str：任意，无用
     * @param strData 文字内容
     */
    @android.webkit.JavascriptInterface
    public void printText(@SuppressWarnings("unused") String str, String strData) {
        if (printUtil == null) {
            Log.i("WMAPP-MainActivity", "printText: printUtil=null");
            return;
        }
        Log.i("WMAPP-MainActivity", "printText: " + strData);
        try {
            printUtil.printText(strData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用打印机，设置字体对齐方式
     * @param str：任意，无用
     * @param type 0居左，1居中，2居右
     */
    @android.webkit.JavascriptInterface
    public void printAlignment(@SuppressWarnings("unused") String str, int type) {
        if (printUtil == null) {
            Log.i("WMAPP-MainActivity", "printAlignment: printUtil=null");
            return;
        }
        Log.i("WMAPP-MainActivity", "printAlignment: " + type);
        try {
            printUtil.printAlignment(type);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用打印机，打印二维码
     * @param str：任意，无用
     * @param strPath 二维码内容
     */
    @android.webkit.JavascriptInterface
    public void printQRCode(@SuppressWarnings("unused") String str, String strPath) {
        if(printUtil == null) {
            Log.i("WMAPP-MainActivity", "printQRCode: " + strPath);
            return;
        }
        Log.i("WMAPP-MainActivity", "printQRCode: " + strPath);
        try {
            printUtil.printQRCode(strPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置 - 极光推送 - 别名Alias
     * @param sAlias - 别名
     */
    @android.webkit.JavascriptInterface
    public void jPushSetAlias(String sAlias) {
        // The sequence is the current time in whole seconds, e.g. 1,234,567,890 ms gives
        // 1,234,567.
        int sequence = (int)(new Date().getTime() / 1000);
        // An empty alias deletes the current alias instead of setting one; a null alias is not
        // equal to the empty string and goes to setAlias.
        if (!"".equals(sAlias)) {
            JPushInterface.setAlias(mContext, sequence, sAlias);
        } else {
            JPushInterface.deleteAlias(mContext, sequence);
        }
    }

    /**
     * 获取 - 极光推送 - RegistrationID
     *
     * @return ID
     */
    @android.webkit.JavascriptInterface
    public String jPushGetRegID() {
        return JPushInterface.getRegistrationID(mContext);
    }

    /**
     * 设置小红点数字
     */
    @android.webkit.JavascriptInterface
    public void setBadgeNumber(int num) {
        JPushInterface.setBadgeNumber(mContext, num);
    }


    /**
     * 连接打印机
     * @param type 设备类型
     */
    @android.webkit.JavascriptInterface
    public void connectPrinter(int type, @SuppressWarnings("unused") String address) {
        // Only type 4 is acted on; other types and the address argument are ignored.
        if (type == 4) {
            // Returning early while a PrintUtil exists makes repeated calls, such as one per
            // printBegin, reuse the current printer stream.
            if (printUtil != null)
                return;
            // 初始化打印机
            try {
                SDK.init(mContext.getApplicationContext());
                //打开打印机，获取Printer实例
                Printer myPrinter = Printer.newInstance();
                //初始化SDK库存
                printUtil = new PrintUtil(myPrinter.getOutputStream(), "GBK");
                //初始化打印机
                printUtil.initPrinter();
            } catch (Throwable e) {
                Log.e("WMAPP-MainActivity", "printInit: 打印初始化失败=" + e.getMessage());
                printUtil = null;
            }
        }
    }

    /**
     * 打印开始，连接打印机
     * @return 固定返回"1"
     */
    @android.webkit.JavascriptInterface
    public String printBegin(String address) {
        // The address is ignored; printing always uses the built-in printer through connectPrinter
        // type 4.
        connectPrinter(4, "");
        return "1";
    }

    /**
     * 连接蓝牙打印机
     * @param address：打印机蓝牙地址
     */
    @android.webkit.JavascriptInterface
    public void connectDevice(String address) {
        long currentTime = new Date().getTime();
        // Attempts less than 60 seconds after the last started one only show a toast: a tap 30 s
        // later is refused, while one 61 s later proceeds. lastConnectTime moves only when a
        // connection is actually started.
        if (currentTime - lastConnectTime < 60 * 1000) {
            Toast.makeText(mContext, "提示，小票打印机正在努力连接中，请勿频繁连接...", Toast.LENGTH_LONG).show();
        } else if (checkBluetoothState() && !"".equals(address)) {
            // 更新上次点击时间
            lastConnectTime = new Date().getTime();
            // 提示
            Toast.makeText(mContext, "提示，正在连接小票打印机...", Toast.LENGTH_LONG).show();
            // 建立连接
            BluetoothDevice remoteDevice = mContext.mBluetoothAdapter.getRemoteDevice(address);
            // The connection runs in an AsyncTask, so this bridge call returns before the result.
            // The outcome reaches the page through bt_state in onPostExecute.
            mConnectTask = new ConnectBluetoothTask(address).execute(remoteDevice);
        }
        if (BluetoothStateReceiver.BT_IS_LOST)
            Log.i("WMAPP-MainActivity", "connectDevice: 小票机失连，请重启小票机，然后重新连接");
    }

    /**
     * 保存图片
     * @param url：图片地址
     * @param referer：网址
     */
    @android.webkit.JavascriptInterface
    public void saveImageToPhotosAlbum(String url, String referer) {
        SaveNetPhotoUtils.savePhoto(mContext, url, referer);
    }

    /**
     * 设置状态栏背景色
     * @param color 颜色十六进制字符串
     */
    @android.webkit.JavascriptInterface
    public void setStatusBarColor(final String color) {
        // Window changes must run on the UI thread, while WebView calls bridge methods on a
        // background thread, so the work is posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Window.setStatusBarColor exists only from API 21, so older releases skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        // Color.parseColor throws IllegalArgumentException for text it cannot
                        // parse, e.g. 12ab; that error is only logged.
                        mContext.getWindow().setStatusBarColor(Color.parseColor(color));
                    } catch (Exception e) {
                        Log.e("WMAPP-MainActivity", "设置状态栏背景色错误：" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 开启GPS定位
     */
    @android.webkit.JavascriptInterface
    public void startLocationUpdate() {
        mContext.initGPS();
    }

    /**
     * 关闭GPS定位
     */
    @android.webkit.JavascriptInterface
    public void stopLocationUpdate() {
        mContext.stopGPS();
    }

    /**
     * 获取GPS经纬度
     * @return 经纬度
     */
    @Override
    @android.webkit.JavascriptInterface
    public String getLocation() {
        // This overrides the inherited MainActivity method, but it forwards to the owning activity
        // instance, whose GPS state initGPS and stopGPS manage.
        return mContext.getLocation();
    }

    /**
     * 打开钱箱
     */
    @android.webkit.JavascriptInterface
    public void openCashDrawer() {
        // 初始化，打开钱箱
        try {
            // SDK.init runs before each device use here, so the drawer call does not depend on
            // printInit or connectPrinter having run first.
            SDK.init(mContext.getApplicationContext());
            CashDrawer cd = CashDrawer.newInstance();
            cd.kickOutPin2(100);
        } catch (Throwable throwable) {
            Log.i("WMAPP-MainActivity", "openCashDrawer: 打开钱箱失败，错误原因=" + throwable.getMessage());
            throwable.printStackTrace();
            // A failure here is shown to the user by toast as well as logged, unlike the print
            // methods.
            showToast("提示，打开钱箱失败~");
        }
    }

    /**
     * 设置客显文案
     * @param content 客显文案
     */
    @android.webkit.JavascriptInterface
    public void setCustomerDisplay(String content) {
        LedCustomerDisplay display = null;
        // The serial port comes from the system property ro.customerdisplay.port, falling back to
        // /dev/ttyS1 when it is unset.
        Properties prop = W501Util.loadSystemProperties();
        // 客显设备地址
        String address = prop.getProperty("ro.customerdisplay.port", "/dev/ttyS1");
        try {
            SDK.init(mContext.getApplicationContext());
            // A new display connection is opened on each call and closed in finally whenever it
            // was created, so no port handle is held between calls.
            display = new LedCustomerDisplay(address);
            display.showPayment(content);
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            if(display != null) {
                display.close();
            }
        }
    }

    /**
     * 清空客显
     */
    @android.webkit.JavascriptInterface
    public void clearCustomerDisplay() {
        // Uses the same port lookup and open-use-close cycle as setCustomerDisplay, but blanks the
        // display.
        LedCustomerDisplay display = null;
        Properties prop = W501Util.loadSystemProperties();
        // 客显设备地址
        String address = prop.getProperty("ro.customerdisplay.port", "/dev/ttyS1");
        try {
            SDK.init(mContext.getApplicationContext());
            display = new LedCustomerDisplay(address);
            display.clear();
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            if(display != null) {
                display.close();
            }
        }
    }

    /**
     * 获取设备类型
     * @return 设备类型
     */
    @android.webkit.JavascriptInterface
    public String getDeviceType() {
        return DEVICE_TYPE;
    }


    /**
     * AsyncTask - 连接蓝牙设备
     * Params 启动是传入的参数
     * Progress 后台任务执行的百分比
     * Result 后台执行任务最终返回结果的类型
     */
    class ConnectBluetoothTask extends AsyncTask<BluetoothDevice, Integer, BluetoothSocket> {

        private String address = "";

        public ConnectBluetoothTask(String address) {
            this.address = address;
        }

        /**
         * UI线程：该方法在子线程执行任务前执行，主要用于完成一些初始化操作
         */
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, adding a second toast after the one
            // connectDevice shows.
            showToast("正在连接小票打印机，请稍候...");
            super.onPreExecute();
        }

        /**
         * 线程池：该方法是在触发onPreExecute方法完成后立即执行，在后台运行，主要用于处理一些比较耗时的操作
         */
        @Override
        protected BluetoothSocket doInBackground(BluetoothDevice... params) {
            // 先断开连接，释放资源
            if (mSocket != null) {
                // Any previous socket is closed before reconnecting so that only one stays open; a
                // close failure is logged and the connect still goes ahead.
                try {
                    mSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // mSocket is replaced by BluetoothUtil's result, which onPostExecute treats as a
            // failure when it is null or not connected.
            mSocket = BluetoothUtil.connectDevice(params[0]);
            return mSocket;
        }

        /**
         * UI线程：该方法用来在执行后台任务完成后更新UI，显示结果。
         */
        @Override
        protected void onPostExecute(BluetoothSocket socket) {
            // Success clears BT_IS_LOST and sends the same bt_state('ACL_CONNECTED') call that the
            // receiver sends on a link connect; failure leaves the flag as it was.
            if (socket != null && socket.isConnected()) {
                showToast("恭喜，连接小票打印机成功~");
                Log.i("WMAPP-MainActivity", "onReceive: action=ACL_CONNECTED - ConnectBluetoothTask");
                BluetoothStateReceiver.BT_IS_LOST = false;
                MainActivity.webView.loadUrl("javascript: bt_state('ACL_CONNECTED')");
            } else {
                showToast("错误，连接小票机打印机失败~");
            }
            super.onPostExecute(socket);
        }
    }

}
