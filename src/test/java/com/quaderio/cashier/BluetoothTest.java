package com.quaderio.cashier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    private static final String ADDRESS = "00:11:22:33:44:55";

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final MainActivity activity = Cashier.start();
    private final JavascriptInterface bridge = Cashier.bridge();

    @Before
    public void setUp() {
        BluetoothStateReceiver.BT_IS_LOST = true;
        shadowOf(adapter).setEnabled(true);
    }

    private void broadcast(Intent intent, String pageCall, String toast) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pageCall, Cashier.lastPageCall());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void discoveryReportsFoundDevicesToPage() {
        bridge.startDiscovery();
        assertTrue(adapter.isDiscovering());
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Printer 'A'");
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device),
                "javascript: onBTFound('Printer \\'A\\'', '" + ADDRESS + "')", null);
        bridge.cancelDiscovery();
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void stateBroadcastsReachPage() {
        broadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED), "javascript: bt_state('ACL_CONNECTED')", "恭喜，小票打印机已连接~");
        assertFalse(BluetoothStateReceiver.BT_IS_LOST);
        broadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED), "javascript: bt_state('ACL_DISCONNECTED')", "抱歉，小票打印机已失去连接，请检查~");
        assertTrue(BluetoothStateReceiver.BT_IS_LOST);
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON),
                "javascript: bt_state('STATE_ON')", "蓝牙已开启");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(shadowOf(Robolectric.buildActivity(MainActivity.class, started).create().get()).isTaskMovedToBack());
    }

    @Test
    public void checkBluetoothStateAsksToEnable() {
        assertTrue(bridge.checkBluetoothState());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(adapter).setEnabled(false);
        assertFalse(bridge.checkBluetoothState());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void connectDeviceConnectsPrinter() throws Exception {
        bridge.connectDevice(ADDRESS);
        Cashier.waitFor(() -> Cashier.lastPageCall().startsWith("javascript:"));
        assertEquals("javascript: bt_state('ACL_CONNECTED')", Cashier.lastPageCall());
        assertFalse(bridge.isBTLost());
    }

    @Test
    public void failedOrEmptyConnectionStaysLost() throws Exception {
        bridge.connectDevice("");
        assertNull(ShadowToast.getTextOfLatestToast());
        // the printer's socket is closed: connecting it fails
        adapter.getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        bridge.connectDevice(ADDRESS);
        Cashier.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("错误"));
        assertEquals("错误，连接小票机打印机失败~", ShadowToast.getTextOfLatestToast());
        assertTrue(bridge.isBTLost());
    }
}
