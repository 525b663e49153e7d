/*
 * Stand-in for the W501 terminal's cash drawer port: each kick appends the drawer pulse
 * ESC p 0 t1 t2 to cashdrawer.bin in the app's files folder.
 */
package com.minipos.device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CashDrawer {

    private final File mFile;

    private CashDrawer(File file) {
        mFile = file;
    }

    public static CashDrawer newInstance() {
        return new CashDrawer(SDK.deviceFile("cashdrawer.bin"));
    }

    public void kickOutPin2(int ms) throws IOException {
        try (OutputStream out = new FileOutputStream(mFile, true)) {
            out.write(new byte[]{0x1B, 'p', 0, (byte) (ms / 2), (byte) (ms / 2)});
        }
    }
}
