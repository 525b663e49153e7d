package com.quaderio.cashier.utils;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * LED客显，通过串口发送指令
 */
public class LedCustomerDisplay {

    private static final int ESC = 0x1B;
    private static final int CR = 0x0D;
    private static final int CLR = 0x0C;

    private final OutputStream mOut;

    public LedCustomerDisplay(String port) throws IOException {
        mOut = new FileOutputStream(port);
    }

    /**
     * 显示金额，点亮"总计"灯
     */
    public void showPayment(String content) throws IOException {
        mOut.write(new byte[]{ESC, '@', ESC, 's', '2', ESC, 'Q', 'A'});
        mOut.write(content.getBytes(StandardCharsets.US_ASCII));
        mOut.write(CR);
        mOut.flush();
    }

    /**
     * 清屏
     */
    public void clear() throws IOException {
        mOut.write(CLR);
        mOut.flush();
    }

    public void close() {
        try {
            mOut.close();
        } catch (IOException e) {
            Log.e("WMAPP-LedCustomerDisplay", "close: " + e.getMessage());
        }
    }
}
