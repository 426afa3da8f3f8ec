/*
 * Drives Trade's camera scanning with no real camera. After the scan button shows the scan view,
 * the fake surface holder's callbacks are fired by hand so Trade opens cameraSource.camera. NV21
 * frames built here are then fed through the shadow camera's preview callback. With trade_autoadd
 * set to 1, a blank frame must add no checks_spec line and a frame carrying goods 1's barcode must
 * add exactly one. The flash button and surface teardown are checked at the end.
 */
package com.solsavio.ncd;

import static com.solsavio.ncd.Fixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToastWithView.class)
public class CameraScanTest {

    @Before
    public void setUp() throws Exception {
        device();
        shop();
        setSysvar("trade_autoadd", "1");
    }

    /** An NV21 frame: white, with the EAN-13 code drawn across the middle when one is given. */
    static byte[] frame(int width, int height, String ean13) {
        // An NV21 frame is a full luminance plane followed by interleaved chroma at a quarter of
        // the size. A 640x480 frame therefore needs 307200 + 153600 = 460800 bytes. Chroma 128 is
        // neutral and luminance 255 is white.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        Arrays.fill(nv21, 0, width * height, (byte) 255);
        if (ean13 != null) {
            // The bars are width - 40 pixels wide and a third of the height tall. They are drawn
            // from row height/3 with a 20-pixel left margin, so they stay inside the frame.
            BitMatrix bars = new EAN13Writer().encode(ean13, BarcodeFormat.EAN_13, width - 40, height / 3);
            for (int y = 0; y < bars.getHeight(); y++) {
                for (int x = 0; x < bars.getWidth(); x++) {
                    if (bars.get(x, y)) {
                        nv21[(height / 3 + y) * width + 20 + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    static String lines(Trade trade) {
        return query("select count(*) as c from checks_spec where docguid='" + trade.documentGuid + "'", "c");
    }

    @Test
    public void aPreviewFrameWithABarcodeAddsTheGoodsAndABlankOneNothing() throws Exception {
        Trade trade = trade("trade");
        trade.findViewById(R.id.btScan).performClick();
        assertEquals(View.VISIBLE, trade.scanView.getVisibility());
        assertEquals(View.VISIBLE, trade.flashIcon.getVisibility());
        SurfaceHolder holder = trade.scanView.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(trade.scanView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = trade.cameraSource.camera;
        assertNotNull(camera);
        int width = trade.cameraSource.width;
        int height = trade.cameraSource.height;

        shadowOf(camera).invokePreviewCallback(frame(width, height, null));
        // A blank frame gives no change to wait for, so the test sleeps a fixed second and runs
        // the looper before checking that the count is still 0.
        Thread.sleep(1000);
        idle();
        assertEquals("0", lines(trade));

        shadowOf(camera).invokePreviewCallback(frame(width, height, "4600000000015"));
        waitFor(() -> lines(trade).equals("1"));
        assertEquals("1", lines(trade));
        assertEquals("1", query("select goodsid from checks_spec where docguid='" + trade.documentGuid + "'", "goodsid"));

        trade.flashIcon.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        for (SurfaceHolder.Callback callback : shadowOf(trade.scanView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        assertEquals(null, trade.cameraSource.camera);
    }
}
