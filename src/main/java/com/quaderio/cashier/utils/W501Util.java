package com.quaderio.cashier.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class W501Util {

    /**
     * 读取终端的系统属性(build.prop)
     * @return 系统属性，读取失败时为空
     */
    public static Properties loadSystemProperties() {
        Properties prop = new Properties();
        File file = new File(Environment.getRootDirectory(), "build.prop");
        try (InputStream in = new FileInputStream(file)) {
            prop.load(in);
        } catch (IOException e) {
            Log.e("WMAPP-W501Util", "loadSystemProperties: 读取失败=" + e.getMessage());
            prop.clear();
        }
        return prop;
    }
}
