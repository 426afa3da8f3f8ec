package com.solsavio.ncd;

import static com.solsavio.ncd.Fixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.KsaStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToastWithView.class)
public class KsaSearchTest {

    @Before
    public void setUp() throws Exception {
        device();
        // the device's own Wi-Fi address is loopback, so only 127.0.0.x is ever probed
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        // Setting the info on the shadow WifiManager is what makes getConnectionInfo return this
        // address to the screen.
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * Clicks find, takes the progress dialog the click opened, lets 200 ms pass, then blocks until
     * the dialog is gone. The dialog it returns is already closed, so callers look for results in
     * other dialogs or in toasts.
     */
    static ProgressDialog search(KSA_operations screen) throws InterruptedException {
        screen.findButton.performClick();
        // Read straight after the click, so the latest dialog is the search's progress dialog and
        // not a later result dialog.
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestDialog();
        idleFor(200);
        waitFor(() -> !progress.isShowing());
        return progress;
    }

    /** Blank lines after a status answer, which take the app about a second to read. */
    static final String PADDING = "\n".repeat(12000000);

    /** Holds a status answer until the other register's request has come in too, at most 1 s. */
    static void holdTogether(CyclicBarrier both) {
        try {
            // The await is timed: if the other side never arrives, the wait ends after 1 s with a
            // TimeoutException, so the server thread does not hang.
            both.await(1, TimeUnit.SECONDS);
        } catch (Exception e) {
            // the other request came later, or not at all: answer alone
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared, so server handlers
            // can call pause without a checked exception.
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void aFoundRegisterIsOfferedAndSaved() throws Exception {
        // Two registers answer at the same moment: the second one's answer begins at once and ends
        // 0.6 s later, while the first one's long answer, begun 0.2 s in, is still being read.
        CyclicBarrier both = new CyclicBarrier(2);
        // The first register, serial SN80: requests other than /cgi/state get the default answer
        // unchanged.
        KsaStandIn ksa = new KsaStandIn(80, "SN80") {
            @Override
            public String answer(String method, String path, String query, String body) throws Exception {
                if (!path.equals("/cgi/state")) {
                    return super.answer(method, path, query, body);
                }
                holdTogether(both);
                pause(200);
                // The 12,000,000 appended newlines make this body far longer than the second one,
                // so it is still being read when the second register's answer completes.
                return super.answer(method, path, query, body) + PADDING;
            }
        }.start();
        HttpServer second = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 80), 0);
        second.createContext("/cgi/state", exchange -> {
            holdTogether(both);
            byte[] status = "{\"model\":\"NCD-KSA\",\"serial\":\"SN81\"}".getBytes(StandardCharsets.UTF_8);
            // The declared length counts the trailing newline, so the client cannot finish this
            // body until the 0.6 s pause is over.
            exchange.sendResponseHeaders(200, status.length + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(status);
                out.flush();
                pause(600);
                out.write('\n');
            }
        });
        second.start();
        try {
            KSA_operations screen = open(KSA_operations.class, new Intent());
            idle();
            search(screen);
            // A TreeMap keyed by message sorts the offers, so the assertion does not depend on
            // which register answered first; dialogs with any other title are skipped.
            Map<String, AlertDialog> offers = new TreeMap<>();
            for (Dialog shown : ShadowAlertDialog.getShownDialogs()) {
                if (shown instanceof AlertDialog && "Обнаружен КСА".equals(shadowOf((AlertDialog) shown).getTitle())) {
                    offers.put(shadowOf((AlertDialog) shown).getMessage().toString(), (AlertDialog) shown);
                }
            }
            // Each offer's message is "model serial", a newline, then the address it was found at.
            assertEquals("[NCD-KSA SN80\n127.0.0.1, NCD-KSA SN81\n127.0.0.2]", offers.keySet().toString());
            // Accepting the SN80 offer stores its address, model and serial as sysvars, fills the
            // address field and enables xButton.
            press(offers.get("NCD-KSA SN80\n127.0.0.1"), DialogInterface.BUTTON_POSITIVE);
            assertEquals("127.0.0.1", sysvar("KSA_addr"));
            assertEquals("NCD-KSA", sysvar("KSA_model"));
            assertEquals("SN80", sysvar("KSA_serial"));
            assertEquals("127.0.0.1", screen.addrInput.getText().toString());
            assertTrue(screen.xButton.isEnabled());
        } finally {
            // Stopping both servers in finally frees port 80 for the next test even when an
            // assertion fails.
            second.stop(0);
            ksa.stop();
        }
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() throws Exception {
        // No server is started in this test, so the probe finds no register and ends with the
        // completion toast instead of an offer.
        KSA_operations screen = open(KSA_operations.class, new Intent());
        idle();
        search(screen);
        assertEquals("Поиск завершен", toast());
    }

    @Test
    public void withoutAWifiAddressTheSearchReportsNothingFound() throws Exception {
        // An empty WifiInfo carries no address, so the search ends with a toast that differs from
        // the one the empty loopback search shows.
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
        KSA_operations screen = open(KSA_operations.class, new Intent());
        idle();
        search(screen);
        assertEquals("Ничего не обнаружено", toast());
    }
}
