/*
 * Stand-in for the W501 terminal's hardware SDK (com.minipos.device), a device that can't be had here.
 * It keeps the application context; Printer and CashDrawer write what the hardware would get to files
 * in the app's files folder.
 */
package com.minipos.device;

import android.content.Context;

import java.io.File;

public class SDK {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    static File deviceFile(String name) {
        if (sContext == null) {
            throw new IllegalStateException("SDK.init(Context) has not been called");
        }
        return new File(sContext.getFilesDir(), name);
    }
}
