package com.quaderio.cashier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app (mvn -q test -Dtest=Launch): Robolectric plays Android, the manifest picks the activity. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        System.out.println("Started " + intent.getComponent().getClassName());
        System.out.println("WebView loaded " + shadowOf(MainActivity.webView).getLastLoadedUrl());
        System.out.println("Bridge for the page: window.android = " + shadowOf(MainActivity.webView).getJavascriptInterface("android"));
    }
}
