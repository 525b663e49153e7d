/*
 * Saves an image through the bridge's saveImageToPhotosAlbum from a local HTTP server that answers
 * by the Referer header. The tests then check the shared Pictures folder and the latest toast
 * text, once for an accepted request and once for a refused one.
 */
package com.quaderio.cashier;

import static org.junit.Assert.*;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SavePhotoTest {

    private static final String PAGE = "http://127.0.0.1/shop";
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3};

    private HttpServer server;
    private String imageUrl;
    private JavascriptInterface bridge;

    @Before
    public void setUp() throws Exception {
        // serves the image only to requests from the shop page
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A refused request gets 403 with length -1, which tells HttpServer that no body follows,
        // so writing the empty array adds nothing.
        server.createContext("/qr.png", exchange -> {
            boolean allowed = PAGE.equals(exchange.getRequestHeaders().getFirst("Referer"));
            exchange.sendResponseHeaders(allowed ? 200 : 403, allowed ? IMAGE.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(allowed ? IMAGE : new byte[0]);
            }
        });
        server.start();
        // Port 0 lets the system choose a free port, so the URL is built from the port actually
        // bound.
        imageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/qr.png";
        Cashier.start();
        bridge = Cashier.bridge();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private File[] saveAndListPictures(String referer) throws Exception {
        bridge.saveImageToPhotosAlbum(imageUrl, referer);
        // A toast ends the save attempt in both tests, so files are listed only after one has
        // appeared.
        Cashier.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // listFiles returns null when the Pictures folder does not exist, and that case is read as
        // no files saved.
        return files == null ? new File[0] : files;
    }

    @Test
    public void imageLandsInPictures() throws Exception {
        File[] files = saveAndListPictures(PAGE);
        assertEquals("图片已保存到相册~", ShadowToast.getTextOfLatestToast());
        assertEquals(1, files.length);
        assertArrayEquals(IMAGE, Files.readAllBytes(files[0].toPath()));
    }

    @Test
    public void refusedImageShowsFailureAndWritesNothing() throws Exception {
        // The server refuses any Referer other than PAGE, so nothing may appear in Pictures.
        assertEquals(0, saveAndListPictures("http://127.0.0.1/elsewhere").length);
        assertEquals("抱歉，图片保存失败~", ShadowToast.getTextOfLatestToast());
    }
}
