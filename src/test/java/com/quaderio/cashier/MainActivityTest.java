package com.quaderio.cashier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final MainActivity activity = Cashier.start();
    private final JavascriptInterface bridge = Cashier.bridge();

    @Test
    public void startShowsWebCashierWithBridge() {
        assertSame(MainActivity.webView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(MainActivity.webView.getSettings().getJavaScriptEnabled());
        assertEquals("http://localhost:8080/", Cashier.lastPageCall());
        assertNotNull(bridge);
    }

    @Test
    public void showToastShowsText() {
        bridge.showToast("已收款");
        assertEquals("已收款", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openUrlStartsViewIntent() {
        bridge.openURL("https://example.com/order/1");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/order/1"), intent.getData());
    }

    @Test
    public void appVersionAndDeviceType() {
        assertEquals("1.0.3", bridge.appVersion());
        assertEquals("W501", bridge.getDeviceType());
    }

    @Test
    public void isNetworkAvailableFollowsActiveNetwork() {
        assertTrue(bridge.isNetworkAvailable());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(bridge.isNetworkAvailable());
    }

    @Test
    public void setStatusBarColorKeepsColourThatDoesNotParse() {
        bridge.setStatusBarColor("#FF0000");
        bridge.setStatusBarColor("not a colour");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());
    }
}
