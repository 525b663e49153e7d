/*
 * Stand-in for the W501 terminal's built-in receipt printer: what the paper would get is appended
 * to printer.bin in the app's files folder.
 */
package com.minipos.device;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Printer {

    private final OutputStream mOut;

    private Printer(OutputStream out) {
        mOut = out;
    }

    public static Printer newInstance() throws IOException {
        return new Printer(new FileOutputStream(SDK.deviceFile("printer.bin"), true));
    }

    public OutputStream getOutputStream() {
        return mOut;
    }
}
