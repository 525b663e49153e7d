package com.quaderio.cashier;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Starts the app as Android does: the launcher intent from the manifest, then the bridge that the page sees. */
final class Cashier {

    static MainActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static JavascriptInterface bridge() {
        return (JavascriptInterface) shadowOf(MainActivity.webView).getJavascriptInterface("android");
    }

    static String lastPageCall() {
        return shadowOf(MainActivity.webView).getLastLoadedUrl();
    }

    /** Lets background work finish and its results reach the main thread, for up to five seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
