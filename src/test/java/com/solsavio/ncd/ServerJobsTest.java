/*
 * Runs the back-office exchange against a local BackOfficeStandIn HTTP server. setUp starts it
 * from a catalogue JSON file and points the server sysvar at it, with price list, store location
 * and point all set to 1. update opens Menu, clicks the update button and returns once the
 * completion toast shows. Tests then check the database, the prices file and the requests the
 * server logged. Other tests cover a malformed goods record, an unreachable server, Z report
 * upload from KSA_operations, and the hidden registration screen.
 */
package com.solsavio.ncd;

import static com.solsavio.ncd.Fixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.BackOfficeStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToastWithView.class)
public class ServerJobsTest {
    /**
     * One test replaces this with a server built on another catalogue, so tearDown stops whichever
     * instance is current.
     */
    BackOfficeStandIn office;

    @Before
    public void setUp() throws Exception {
        device();
        office = new BackOfficeStandIn(0, "stubs/standin/catalogue.json").start();
        setSysvar("server", office.address());
        setSysvar("price", "1");
        setSysvar("storeloc", "1");
        setSysvar("point", "1");
    }

    @After
    public void tearDown() {
        office.stop();
    }

    Menu update() throws Exception {
        Menu menu = open(Menu.class, new Intent());
        menu.updateServerButton.performClick();
        // Polls until the toast reads the completion text, so callers see the data after the
        // exchange has finished.
        waitFor(() -> "Прием данных завершен".equals(toast()));
        return menu;
    }

    @Test
    public void updateLoadsTheCatalogueAndTheLicenceIsRefused() throws Exception {
        prices("");
        write("ksa_serial", "SN7");
        Menu menu = update();
        assertEquals("3", text(menu, R.id.lbTotalGoods));
        assertEquals("Хлеб пшеничный", query("select goodsshort from goods where goodsid=101", "goodsshort"));
        assertEquals("2", query("select count(*) as c from measures", "c"));
        assertEquals("Мария", query("select username from users where pass='2222'", "username"));
        // prcvalue may read back as -10.0, so ".0" is stripped before comparing.
        assertEquals("-10", query("select prcvalue from discounts where discountbar='2000000000107'", "prcvalue").replace(".0", ""));
        // Price list 1 gives goods 101 at 1.85 and 102 at 24.50, written as id=price pairs joined
        // by ";".
        assertEquals("101=1.85;102=24.50", file("prices"));
        // The licence request arrives after the update, so the test waits for it and then idles 1
        // s so its answer can be handled.
        waitFor(() -> office.requests.stream().anyMatch(r -> r.contains("getlicense")));
        idleFor(1000);
        // The request carries the serial read from the ksa_serial file and the device id.
        assertTrue(office.requests.stream().anyMatch(r -> r.contains("params[ksasn]=SN7") && r.contains("params[android_id]=test-device")));
        // The licence is refused, and no lickey file is written.
        assertNull(file("lickey"));
    }

    @Test
    public void goodsWithSeveralBarcodesAndPriceListsWithoutAPrice() throws Exception {
        // Price list 2 lists a price only for goods 101, so the prices file ends with just that
        // one entry.
        setSysvar("price", "2");
        update();
        // Two barcodes both map to goods 101.
        assertEquals("101", query("select goodsid from barcodes where barcode='4810000001011'", "goodsid"));
        assertEquals("101", query("select goodsid from barcodes where barcode='4810000001028'", "goodsid"));
        assertEquals("101=1.70", file("prices"));
    }

    @Test
    public void aGoodsRecordWithAnEmptyNumberDoesNotStopTheUpdate() throws Exception {
        // The second goods record gets an empty measure. The changed catalogue is written to a
        // temp file, and a new server is started from it.
        JSONObject catalogue = new JSONObject(office.catalogue);
        catalogue.getJSONArray("goods").getJSONObject(1).put("measure", "");
        Path file = Files.createTempFile("catalogue", ".json");
        Files.write(file, catalogue.toString().getBytes(StandardCharsets.UTF_8));
        office.stop();
        office = new BackOfficeStandIn(0, file.toString()).start();
        setSysvar("server", office.address());
        update();
        // One goods row is stored, and the users section still loads despite the bad record.
        assertEquals("1", query("select count(*) as c from goods", "c"));
        assertEquals("Мария", query("select username from users where pass='2222'", "username"));
    }

    @Test
    public void anEmptyServerAnswerLoadsNothing() throws Exception {
        // A user stored before the update. Port 1 gives no answer, so goods stay empty and this
        // user is kept.
        helper().insertUser(9, 1, "Старый", "", "9999", "", db());
        setSysvar("server", "127.0.0.1:1");
        update();
        assertEquals("0", query("select count(*) as c from goods", "c"));
        assertEquals("Старый", query("select username from users", "username"));
    }

    @Test
    public void storedZReportsAreSentAfterTheZReport() throws Exception {
        // Two stored reports, numbers 4 and 5, waiting to be uploaded.
        helper().insertZreport("NCD-KSA", "Касса", "SN7", "4", "[{\"no\":1}]", db());
        helper().insertZreport("NCD-KSA", "Касса", "SN7", "5", "[]", db());
        KSA_operations screen = open(KSA_operations.class, new Intent());
        screen.confirmServerSync();
        // The confirm dialog is captured here so the press below still reaches it after Menu is
        // opened.
        AlertDialog confirm = dialog();
        // The user is back on Menu before the upload ends.
        open(Menu.class, new Intent());
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Отправка завершена!".equals(toast()));
        // Both reports reach the server. The first one's params carry currz 4, the serial, the raw
        // data and the device id.
        assertEquals(2, office.zreports.size());
        Map<String, String> first = office.zreports.get(0);
        assertEquals("4", first.get("params[currz]"));
        assertEquals("SN7", first.get("params[serial]"));
        assertEquals("[{\"no\":1}]", first.get("params[data]"));
        assertEquals("test-device", first.get("params[android_id]"));
    }

    @Test
    public void registrationScreenShowsTheDeviceAndStoresTheKey() throws Exception {
        write("ksa_serial", "SN7");
        write("lickey", "OLD");
        Menu menu = open(Menu.class, new Intent());
        // Seven taps on the register image start nothing; the eighth opens Rega.
        for (int i = 0; i < 7; i++) {
            menu.ksaImage.performClick();
        }
        assertNull(next(menu));
        menu.ksaImage.performClick();
        Intent intent = next(menu);
        assertEquals(Rega.class.getName(), intent.getComponent().getClassName());

        Rega rega = open(Rega.class, intent);
        assertEquals("test-device", text(rega, R.id.lbdeviceid));
        assertEquals("Регистрационная форма\nSN7", text(rega, R.id.lbreg));
        // Tapping the device id copies it to the clipboard.
        rega.deviceIdLabel.performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("test-device", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        EditText key = rega.findViewById(R.id.licensionkey);
        // This first click is refused with the toast below, and the field keeps OLD, the key
        // already stored in the lickey file.
        rega.unlockButton.performClick();
        assertEquals("Введите ключ", toast());
        assertEquals("OLD", key.getText().toString());
        key.setText("NEW-KEY");
        // A new key is written to the lickey file, and the screen closes.
        rega.unlockButton.performClick();
        assertEquals("NEW-KEY", file("lickey"));
        assertTrue(rega.isFinishing());
    }
}
