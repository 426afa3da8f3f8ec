/*
 * Runs Trade, KSA_operations and Menu against a KsaStandIn whose address is stored as KSA_addr,
 * then checks what reached it. journal holds the posted checks in order. sums holds totals by pay
 * code: 1, 4 and 2 are shop's paycode_nal, paycode_bn and paycode_cert. requests records
 * method-and-path lines, and currZ, clockOffsetMs and fiscalPrinterOn expose other state. Each
 * test gets device, shop and a fresh server, which tearDown stops. Checks are filled through
 * TradeJobsTest's add and enter helpers and closed with the payment buttons, and check status is
 * read back from the database by GUID.
 */
package com.solsavio.ncd;

import static com.solsavio.ncd.Fixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.KsaStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToastWithView.class)
public class KsaJobsTest {
    KsaStandIn ksa;

    @Before
    public void setUp() throws Exception {
        device();
        shop();
        ksa = new KsaStandIn(0, "SN7").start();
        setSysvar("KSA_addr", ksa.address());
    }

    @After
    public void tearDown() {
        ksa.stop();
    }

    JSONObject lastCheck() throws Exception {
        return ksa.journal.getJSONObject(ksa.journal.length() - 1);
    }

    boolean asked(String request) {
        return ksa.requests.contains(request);
    }

    static Trade tradeWith(String type, String code, String quantity) {
        Trade trade = trade(type);
        TradeJobsTest.add(trade, code, quantity);
        return trade;
    }

    static String status(String guid) {
        return query("select status from checks where GUID='" + guid + "'", "status");
    }

    static KSA_operations operations() {
        KSA_operations screen = open(KSA_operations.class, new Intent());
        idle();
        return screen;
    }

    /** One check sold for cash, then the register screen. */
    static KSA_operations operationsAfterOneSale() {
        // Sells goods 1 once for cash, so the journal holds one check of 10.00 under pay code 1
        // before the operations screen opens.
        Trade trade = tradeWith("trade", "4600000000015", "1");
        trade.findViewById(R.id.btCloseNal).performClick();
        idle();
        return operations();
    }

    static void answer(String value, int button) {
        // Takes the latest dialog's custom view to be an EditText, and sets its text before the
        // button is pressed.
        AlertDialog dialog = dialog();
        ((EditText) shadowOf(dialog).getView()).setText(value);
        press(dialog, button);
    }

    @Test
    public void cashPaymentPostsTheReceiptShowsChangeAndOpensTheNextCheck() throws Exception {
        Trade trade = tradeWith("trade", "4600000000015", "2");
        String guid = trade.documentGuid;
        // A payment of 50 against 2 x 10.00 = 20.00 leaves 30.00 change. The closed check gets
        // status 1 here, 2 after a card payment and 3 after a combined one. Trade then moves on to
        // a new document GUID.
        trade.totalInput.setText("50");
        trade.findViewById(R.id.btCloseNal).performClick();
        idleFor(1000);
        assertEquals("СДАЧА: 30 руб. 00 коп.", toast());
        assertEquals("1", status(guid));
        assertNotEquals(guid, trade.documentGuid);
        JSONObject check = lastCheck();
        assertEquals("F", check.getString("type"));
        assertEquals(20.0, check.getDouble("sum"), 0.001);
        assertEquals("Молоко", check.getJSONArray("lines").getJSONObject(0).getString("name"));
        assertEquals("Иван", check.getString("cashier"));
        assertEquals(20.0, ksa.sums.get("1"), 0.001);
    }

    @Test
    public void cardPaymentClosesTheCheckWithStatus2() throws Exception {
        Trade trade = tradeWith("trade", "4600000000015", "1");
        String guid = trade.documentGuid;
        trade.findViewById(R.id.btCloseBN).performClick();
        idle();
        assertEquals("2", status(guid));
        assertEquals(10.0, ksa.sums.get("4"), 0.001);
    }

    @Test
    public void combinedPaymentSplitsCashCardAndCertificate() throws Exception {
        Trade trade = tradeWith("trade", "4600000000015", "2");
        String guid = trade.documentGuid;
        // Cash of 5 is below the 20.00 total, so closing opens CombinedPay instead of posting the
        // check. CombinedPay offers the remaining 15.00 as card, and a certificate of 5 lowers
        // that to 10.00.
        trade.totalInput.setText("5");
        trade.findViewById(R.id.btCloseNal).performClick();
        Intent intent = next(trade);
        assertEquals(CombinedPay.class.getName(), intent.getComponent().getClassName());
        CombinedPay pay = open(CombinedPay.class, intent);
        assertEquals("15.00", pay.bnField.getText().toString());
        pay.certField.setText("5");
        assertEquals("10.00", pay.bnField.getText().toString());
        pay.payButton.performClick();
        // The CombinedPay result goes to Trade's onActivityResult by hand, with request code 1.
        trade.onActivityResult(1, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        idle();
        assertEquals("3", status(guid));
        assertEquals(5.0, ksa.sums.get("1"), 0.001);
        assertEquals(10.0, ksa.sums.get("4"), 0.001);
        assertEquals(5.0, ksa.sums.get("2"), 0.001);
    }

    @Test
    public void returnAsksThePricePerLineAndPostsUnderR() throws Exception {
        KSA_operations screen = operations();
        screen.returnButton.performClick();
        Intent lock = next(screen);
        assertEquals("return", lock.getStringExtra("type"));
        Trade trade = trade("return");
        assertEquals(Color.parseColor("#FF9900"), ((ColorDrawable) trade.findViewById(R.id.TradeLayout).getBackground()).getColor());
        TradeJobsTest.enter(trade, "4600000000015");
        trade.findViewById(R.id.btInCheck).performClick();
        // The price typed for the line is 8.5. The return posts as type R with sum 8.5, takes 8.5
        // off the cash total, and then Trade finishes.
        answer("8.5", DialogInterface.BUTTON_POSITIVE);
        trade.findViewById(R.id.btCloseNal).performClick();
        idle();
        JSONObject check = lastCheck();
        assertEquals("R", check.getString("type"));
        assertEquals(8.5, check.getDouble("sum"), 0.001);
        assertEquals(-8.5, ksa.sums.get("1"), 0.001);
        assertTrue(trade.isFinishing());
    }

    @Test
    public void stateDetectsTheRegisterOrDisablesTheButtons() throws Exception {
        KSA_operations screen = operations();
        assertTrue(screen.xButton.isEnabled());
        // Opening the screen queries the register. Its model and serial land in sysvars, the
        // serial is also written to the private file ksa_serial, and the poll service is started.
        assertEquals("NCD-KSA", sysvar("KSA_model"));
        assertEquals("SN7", sysvar("KSA_serial"));
        assertEquals("SN7", file("ksa_serial"));
        assertEquals(KSA_touch_service.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // Nothing listens on port 1 here, so the state check finds no register, disables xButton
        // and shows the no-answer toast. The typed address is still saved as KSA_addr.
        screen.addrInput.setText("127.0.0.1:1");
        screen.stateButton.performClick();
        assertFalse(screen.xButton.isEnabled());
        assertEquals("Нет ответа..", toast());
        assertEquals("127.0.0.1:1", sysvar("KSA_addr"));
    }

    @Test
    public void cashInAndOutPostIoReceiptsPrefilledWithTheCashBalance() throws Exception {
        KSA_operations screen = operations();
        screen.inMoneyButton.performClick();
        // An empty amount is refused for both cash in and cash out, and nothing is posted. Then
        // 100 in raises the cash total to 100, and cash out comes prefilled with that balance,
        // bringing the total back to 0.
        answer("", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Введите корректную сумму", toast());
        screen.outMoneyButton.performClick();
        answer("", DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ksa.journal.length());
        screen.inMoneyButton.performClick();
        answer("100", DialogInterface.BUTTON_POSITIVE);
        assertEquals(100.0, ksa.sums.get("1"), 0.001);
        screen.outMoneyButton.performClick();
        AlertDialog dialog = dialog();
        assertEquals("100", ((EditText) shadowOf(dialog).getView()).getText().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0.0, ksa.sums.get("1"), 0.001);
        assertEquals("IO", lastCheck().getString("type"));
    }

    @Test
    public void reportsArePrintedAndTheSknoStateShown() throws Exception {
        KSA_operations screen = operations();
        screen.xButton.performClick();
        screen.moneyBoxButton.performClick();
        screen.sknoStateButton.performClick();
        // Each report button sends printreport with its own argument, and the SKNO state reply is
        // shown raw as the toast.
        assertTrue(asked("GET /cgi/proc/printreport?10"));
        assertTrue(asked("GET /cgi/proc/printreport?102"));
        assertTrue(asked("GET /cgi/proc/printreport?3"));
        assertEquals("{\"SKNOState\":\"1\",\"err\":[]}", toast());

        ksa.requests.clear();
        Trade trade = trade("trade");
        // Trade's X report button sends the same request once its dialog is confirmed.
        trade.findViewById(R.id.btXreport).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(asked("GET /cgi/proc/printreport?10"));
    }

    @Test
    public void zReportClosesTheShiftAndStoresTheJournal() throws Exception {
        KSA_operations screen = operationsAfterOneSale();
        ksa.requests.clear();
        screen.zButton.performClick();
        // Confirming sends printreport?2 before printreport?0, raises currZ to 2 and empties the
        // server journal. It stores one Zreports row with the new currZ, the serial and the
        // one-check journal, and a sending dialog follows.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, ksa.currZ);
        assertEquals(0, ksa.journal.length());
        assertTrue(ksa.requests.indexOf("GET /cgi/proc/printreport?2") < ksa.requests.indexOf("GET /cgi/proc/printreport?0"));
        assertEquals("2", query("select currZ from Zreports", "currZ"));
        assertEquals("SN7", query("select ksa_serial from Zreports", "ksa_serial"));
        assertEquals(1, new JSONArray(query("select rep_body from Zreports", "rep_body")).length());
        assertEquals("Отправка данных", shadowOf(dialog()).getTitle());

        ksa.requests.clear();
        screen.zButton.performClick();
        // Declining still raises currZ to 3 and stores a second Zreports row, but sends no
        // printreport?2.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, ksa.currZ);
        assertFalse(asked("GET /cgi/proc/printreport?2"));
        assertEquals("2", query("select count(*) as c from Zreports", "c"));
    }

    @Test
    public void voidCopyAndNullCheckArePosted() throws Exception {
        KSA_operations screen = operationsAfterOneSale();
        screen.copyCheckButton.performClick();
        AlertDialog copy = dialog();
        // The copy dialog comes prefilled with 1. Voiding marks the first journal entry void and
        // takes its 10.00 back off cash, and the null check adds a second entry with sum 0.
        assertEquals("1", ((EditText) shadowOf(copy).getView()).getText().toString());
        press(copy, DialogInterface.BUTTON_POSITIVE);
        assertTrue(asked("POST /cgi/chk"));

        screen.killCheckButton.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ksa.journal.getJSONObject(0).getBoolean("void"));
        assertEquals(0.0, ksa.sums.get("1"), 0.001);

        screen.nullCheckButton.performClick();
        assertEquals(2, ksa.journal.length());
        assertEquals(0.0, lastCheck().getDouble("sum"), 0.001);
    }

    @Test
    public void pollServiceShowsTheRegisterOnTheMenuAndTheClockIsSet() throws Exception {
        // The register's clock is set ten minutes off, so Menu gives the time label the colour
        // #fc0324. Confirming the clock dialog brings the offset under 5 s.
        ksa.clockOffsetMs = 10 * 60 * 1000;
        Menu menu = open(Menu.class, new Intent());
        Robolectric.buildService(KSA_touch_service.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> menu.ksaOnline);
        assertEquals("NCD-KSA SN7", text(menu, R.id.lbKSAmodel));
        assertEquals(Color.parseColor("#fc0324"), ((TextView) menu.findViewById(R.id.lbKSATime)).getCurrentTextColor());

        menu.ksaTimeLabel.performClick();
        assertEquals("Время КСА", shadowOf(dialog()).getTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Math.abs(ksa.clockOffsetMs) < 5000);

        menu.reportsButton.performClick();
        // The reports button turns the register's fiscal printer on and then starts
        // KSA_operations. waitFor polls that flag while advancing the looper.
        waitFor(() -> ksa.fiscalPrinterOn);
        assertTrue(ksa.fiscalPrinterOn);
        assertEquals(KSA_operations.class.getName(), next(menu).getComponent().getClassName());
        // A register that takes the request and never answers doesn't hold the screen.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // This socket accepts the connection but never answers. The click must still return
            // within 2 s of real time.
            menu.ksaAddress = "127.0.0.1:" + silent.getLocalPort();
            long start = System.nanoTime();
            menu.reportsButton.performClick();
            assertTrue(System.nanoTime() - start < 2_000_000_000L);
        }
    }

    @Test
    public void registerErrorsOpenTheErrorScreenUntilAcknowledged() throws Exception {
        Menu menu = open(Menu.class, new Intent());
        KSA_operations screen = operations();
        // Voiding check 99 makes the register answer with an error. Menu, still open, starts
        // TradeError with that text, sets checkPending and shows the error image until the error
        // screen's clicker is pressed.
        screen.killCheckButton.performClick();
        answer("99", DialogInterface.BUTTON_POSITIVE);
        Intent error = next(menu);
        assertEquals(TradeError.class.getName(), error.getComponent().getClassName());
        assertEquals("Чек не найден", error.getStringExtra("text"));
        assertTrue(menu.checkPending);
        assertEquals(R.drawable.titan_a_error, shadowOf(menu.ksaImage.getDrawable()).getCreatedFromResId());

        TradeError errorScreen = open(TradeError.class, error);
        assertEquals("Чек не найден", text(errorScreen, R.id.lbErrorMess));
        errorScreen.findViewById(R.id.tvClicker).performClick();
        idle();
        assertTrue(errorScreen.isFinishing());
        assertFalse(menu.checkPending);
    }

    @Test
    public void aRefusedSaleLeavesTheCheckOpenAndShowsTheError() throws Exception {
        // With goods 3 added by ID3 the register refuses the sale. The check keeps status 0, and
        // TradeError opens with the refusal text.
        Trade trade = tradeWith("trade", "4600000000015", "1");
        TradeJobsTest.add(trade, "ID3", "1");
        String guid = trade.documentGuid;
        trade.findViewById(R.id.btCloseNal).performClick();
        idle();
        assertEquals("0", status(guid));
        Intent error = next(trade);
        assertEquals(TradeError.class.getName(), error.getComponent().getClassName());
        assertEquals("Отмена печати", error.getStringExtra("text"));
    }
}
