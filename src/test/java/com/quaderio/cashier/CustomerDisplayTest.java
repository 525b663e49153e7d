package com.quaderio.cashier;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The serial port is target/customer-display, named by src/test/resources/system/build.prop. */
@RunWith(RobolectricTestRunner.class)
public class CustomerDisplayTest {

    private final File port = new File("target/customer-display");
    private final MainActivity activity = Cashier.start();
    private final JavascriptInterface bridge = Cashier.bridge();

    @Before
    @After
    public void deletePort() {
        port.delete();
    }

    @Test
    public void showsAmountThenClears() throws Exception {
        bridge.setCustomerDisplay("88.50");
        assertArrayEquals(new byte[]{0x1B, '@', 0x1B, 's', '2', 0x1B, 'Q', 'A', '8', '8', '.', '5', '0', 0x0D},
                Files.readAllBytes(port.toPath()));
        bridge.clearCustomerDisplay();
        assertArrayEquals(new byte[]{0x0C}, Files.readAllBytes(port.toPath()));
    }

    @Test
    public void portThatCannotBeOpenedThrowsNothing() {
        assertTrue(port.mkdir());
        bridge.setCustomerDisplay("88.50");
        bridge.clearCustomerDisplay();
    }
}
