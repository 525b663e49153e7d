/*
 * Drives the JavaScript bridge's print and cash drawer calls under Robolectric and compares the
 * raw bytes the device stubs append to files in the app's files folder with hand-built ESC/POS
 * sequences. The bytes helper builds the expected output, and device resolves a file name in that
 * folder.
 */
package com.quaderio.cashier;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    private static final int ESC = 0x1B, GS = 0x1D, LF = 0x0A;

    /**
     * JUnit makes a new instance for each test, so each test starts the app again through Cashier.
     */
    private final MainActivity activity = Cashier.start();
    private final JavascriptInterface bridge = Cashier.bridge();

    /** Strings are GBK text, other parts single bytes. */
    private static byte[] bytes(Object... parts) {
        // A Character or Integer part goes through write(int), which keeps only its low 8 bits; a
        // part of any other type fails its cast.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof String) {
                out.writeBytes(((String) part).getBytes(Charset.forName("GBK")));
            } else {
                out.write(part instanceof Character ? (Character) part : (Integer) part);
            }
        }
        return out.toByteArray();
    }

    private File device(String name) {
        return new File(activity.getFilesDir(), name);
    }

    @Test
    public void receiptLandsOnPaperAsEscPos() throws Exception {
        assertEquals("1", bridge.printBegin(""));
        bridge.printAlignment("", 1);
        bridge.printMiddleText("", "收银小票");
        bridge.printTwoColumn("", "合计", "88.50");
        bridge.printThreeColumn("", "品名", "数量", "金额");
        bridge.printText("", "谢谢惠顾\n");
        bridge.printQRCode("", "Q1");
        bridge.printLine("", 2);
        assertEquals("1", bridge.printInit());

        // Each Chinese character is 2 bytes in GBK, so both column rows come to 32 bytes: 4 + 23 +
        // 5 in the two-column row and 4 + 10 + 4 + 10 + 4 in the three-column row. In the QR
        // block, the store command's length byte is 5, which is 3 plus the 2 bytes of Q1.
        byte[] expected = bytes(ESC, '@',
                ESC, 'a', 1,
                ESC, 'a', 1, ESC, '-', 1, GS, '!', 0x11, "收银小票", LF, GS, '!', 0, ESC, '-', 0, ESC, 'a', 0,
                "合计" + " ".repeat(23) + "88.50", LF,
                "品名" + " ".repeat(10) + "数量" + " ".repeat(10) + "金额", LF,
                "谢谢惠顾\n",
                ESC, 'a', 1, GS, '(', 'k', 4, 0, 49, 65, 50, 0, GS, '(', 'k', 3, 0, 49, 67, 6,
                GS, '(', 'k', 3, 0, 49, 69, 49, GS, '(', 'k', 5, 0, 49, 80, 48, "Q1",
                GS, '(', 'k', 3, 0, 49, 81, 48, LF, ESC, 'a', 0,
                LF, LF,
                ESC, '@');
        assertArrayEquals(expected, Files.readAllBytes(device("printer.bin").toPath()));
    }

    @Test
    public void printBeforeInitWritesNothing() {
        bridge.printText("", "x");
        bridge.printQRCode("", "Q1");
        // Without printBegin, neither call creates printer.bin.
        assertFalse(device("printer.bin").exists());
    }

    @Test
    public void openCashDrawerSendsPulse() throws Exception {
        bridge.openCashDrawer();
        assertArrayEquals(bytes(ESC, 'p', 0, 50, 50), Files.readAllBytes(device("cashdrawer.bin").toPath()));
    }
}
