package com.quaderio.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JPushTest {

    private final SharedPreferences jpush = Cashier.start().getSharedPreferences("jpush", Context.MODE_PRIVATE);
    private final JavascriptInterface bridge = Cashier.bridge();

    @Test
    public void aliasIsSetAndEmptyAliasDeletesIt() {
        bridge.jPushSetAlias("shop-7");
        assertEquals("shop-7", jpush.getString("alias", null));
        bridge.jPushSetAlias("");
        assertFalse(jpush.contains("alias"));
    }

    @Test
    public void registrationIdStaysTheSame() {
        String id = bridge.jPushGetRegID();
        assertNotEquals("", id);
        assertEquals(id, bridge.jPushGetRegID());
    }

    @Test
    public void badgeNumberIsKept() {
        bridge.setBadgeNumber(3);
        assertEquals(3, jpush.getInt("badge_number", 0));
    }
}
