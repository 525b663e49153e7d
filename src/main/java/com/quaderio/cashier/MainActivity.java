package com.quaderio.cashier;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class MainActivity extends Activity {

    // 保活定时任务的ID
    private static final int KEEP_ALIVE_JOB_ID = 1;
    private static final long KEEP_ALIVE_INTERVAL = 15 * 60 * 1000L;

    public static WebView webView;
    // 下次启动是否来自后台保活
    private static boolean isFromBackground = false;

    BluetoothAdapter mBluetoothAdapter;
    private LocationManager mLocationManager;
    private Location mLocation;
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static void setIsFromBackground() {
        isFromBackground = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFromBackground) {
            isFromBackground = false;
            moveTaskToBack(true);
        }
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        webView = new WebView(this);
        setContentView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JavascriptInterface(this), "android");
        webView.loadUrl(getString(R.string.app_url));

        JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        scheduler.schedule(new JobInfo.Builder(KEEP_ALIVE_JOB_ID, new ComponentName(this, JobServiceCompat.class))
                .setPeriodic(KEEP_ALIVE_INTERVAL)
                .build());
    }

    @Override
    protected void onDestroy() {
        stopGPS();
        super.onDestroy();
    }

    /**
     * 扫一扫结果，交给网页
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            webView.loadUrl("javascript: onScanResult('" + BluetoothStateReceiver.escapeJs(result.getContents()) + "')");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 开启GPS定位
     */
    public void initGPS() {
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener, Looper.getMainLooper());
    }

    /**
     * 关闭GPS定位
     */
    public void stopGPS() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    /**
     * @return 最新的经纬度"经度,纬度"，尚未定位时为""
     */
    public String getLocation() {
        if (mLocation == null) {
            return "";
        }
        return mLocation.getLongitude() + "," + mLocation.getLatitude();
    }
}
