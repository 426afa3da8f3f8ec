package com.solsavio.ncd;

import static com.solsavio.ncd.Fixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;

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
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    static ProgressDialog search(KSA_operations screen) throws InterruptedException {
        screen.findButton.performClick();
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestDialog();
        idleFor(200);
        waitFor(() -> !progress.isShowing());
        return progress;
    }

    @Test
    public void aFoundRegisterIsOfferedAndSaved() throws Exception {
        KsaStandIn ksa = new KsaStandIn(80, "SN80").start();
        try {
            KSA_operations screen = open(KSA_operations.class, new Intent());
            idle();
            search(screen);
            assertEquals("Обнаружен КСА", shadowOf(dialog()).getTitle());
            press(DialogInterface.BUTTON_POSITIVE);
            assertEquals("127.0.0.1", sysvar("KSA_addr"));
            assertEquals("NCD-KSA", sysvar("KSA_model"));
            assertEquals("SN80", sysvar("KSA_serial"));
            assertEquals("127.0.0.1", screen.addrInput.getText().toString());
            assertTrue(screen.xButton.isEnabled());
        } finally {
            ksa.stop();
        }
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() throws Exception {
        KSA_operations screen = open(KSA_operations.class, new Intent());
        idle();
        search(screen);
        assertEquals("Поиск завершен", toast());
    }

    @Test
    public void withoutAWifiAddressTheSearchReportsNothingFound() throws Exception {
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
        KSA_operations screen = open(KSA_operations.class, new Intent());
        idle();
        search(screen);
        assertEquals("Ничего не обнаружено", toast());
    }
}
