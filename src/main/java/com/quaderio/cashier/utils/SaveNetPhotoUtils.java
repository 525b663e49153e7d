package com.quaderio.cashier.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SaveNetPhotoUtils {

    private static final String TAG = "WMAPP-SaveNetPhoto";

    /**
     * 下载网络图片并保存到相册
     * @param url 图片地址
     * @param referer 网址
     */
    public static void savePhoto(final Context context, final String url, final String referer) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean saved = download(context, url, referer);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, saved ? "图片已保存到相册~" : "抱歉，图片保存失败~", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    private static boolean download(Context context, String url, String referer) {
        HttpURLConnection conn = null;
        File file = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestProperty("Referer", referer);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            // 通知相册
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "savePhoto: 保存失败=" + e.getMessage());
            if (file != null) {
                file.delete();
            }
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
