/*
 * Checks register-facing rules with the shop data loaded. ReceiptBuilder turns a stored check into
 * receipt JSON, RegisterClient.handleResponse maps register error codes to a broadcast, and
 * CombinedPay splits a total across cash, card and certificate fields and validates the split.
 * Text fields in the receipt are passed through KsaStandIn.text before comparing, so names are
 * checked in readable form.
 */
package com.solsavio.ncd;

import static com.solsavio.ncd.Fixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.SpannableStringBuilder;

import app.menu.ReceiptBuilder;
import app.menu.RegisterClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterRulesTest {

    @Before
    public void setUp() throws Exception {
        device();
        shop();
    }

    @Test
    public void receiptHasCashierLinesDiscountAndPaymentsInOrder() throws Exception {
        // Check doc gets two lines: item 1 with barcode and a -10 discount, and item 3 with no
        // barcode and no discount.
        db().execSQL("insert into checks(GUID, username, status) values('doc', 'Иван', 0)");
        helper().insertCheckSpec("", "doc", 1, "4600000000015", "A1", "Молоко", "10", "-10", "2", "1", db());
        helper().insertCheckSpec("", "doc", 3, "", "A3", "Пакет", "1.5", "0", "1", "1", db());
        // Payment sums 5, 10 and 3 are passed in for a trade receipt. The F array is cashier C,
        // milk S, its discount D, the bag S, then one P per payment: seven entries.
        JSONArray receipt = new JSONObject(new ReceiptBuilder(app()).buildReceipt("doc", "5", "10", "3", "trade")).getJSONArray("F");
        assertEquals(7, receipt.length());
        assertEquals("Иван", standin.KsaStandIn.text(receipt.getJSONObject(0).getJSONObject("C").getString("cm")));
        JSONObject milk = receipt.getJSONObject(1).getJSONObject("S");
        assertEquals("4600000000015", milk.getString("code"));
        assertEquals("Молоко", standin.KsaStandIn.text(milk.getString("name")));
        assertEquals("-10", receipt.getJSONObject(2).getJSONObject("D").getString("prc"));
        // The bag line has an empty barcode, yet its S entry still carries a 13-digit code.
        assertEquals("7777700000003", receipt.getJSONObject(3).getJSONObject("S").getString("code"));
        // Payments come out in the order of codes 1, 4, 2 with sums 5, 10, 3, matched by index.
        String[] codes = {"1", "4", "2"};
        double[] sums = {5, 10, 3};
        for (int i = 0; i < 3; i++) {
            JSONObject pay = receipt.getJSONObject(4 + i).getJSONObject("P");
            assertEquals(codes[i], pay.getString("no"));
            assertEquals(sums[i], pay.getDouble("sum"), 0.001);
        }
        // An empty sum, a 0 and a null drop all three payments: 7 − 3 = 4 entries.
        assertEquals(4, new JSONObject(new ReceiptBuilder(app()).buildReceipt("doc", "", "0", null, "trade")).getJSONArray("F").length());
        // A return receipt's JSON starts with the R key instead of F.
        assertTrue(new ReceiptBuilder(app()).buildReceipt("doc", "0", "0", "0", "return").startsWith("{\"R\""));
        // An unknown check id gives an empty string, not JSON.
        assertEquals("", new ReceiptBuilder(app()).buildReceipt("none", "1", "0", "0", "trade"));
    }

    String errorOf(String response) {
        RegisterClient client = new RegisterClient(app(), "127.0.0.1:1");
        int before = shadowOf(app()).getBroadcastIntents().size();
        client.handleResponse(response);
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // hasError has to agree with whether the broadcast count grew, so a silent error or a
        // stray broadcast fails here.
        assertEquals(client.hasError, sent.size() > before);
        // Returns "code|message" from the newest broadcast, e.g. "x25|Нет бумаги", or "" when
        // there was no error.
        return client.hasError ? sent.get(sent.size() - 1).getStringExtra("errorcode") + "|" + sent.get(sent.size() - 1).getStringExtra("errormess") : "";
    }

    @Test
    public void handleResponseReportsRegisterErrorCodes() {
        // An empty err array, a response without e, and text that is not JSON all count as no
        // error.
        assertEquals("", errorOf("{\"err\":[]}"));
        assertEquals("", errorOf("{\"no\":5}"));
        assertEquals("", errorOf("not json"));
        assertEquals("x25|Нет бумаги", errorOf("{\"err\":[{\"e\":\"x25\"}]}"));
        // err may be a single object instead of an array.
        assertEquals("xC6|ошибка обмена с СКНО (нет связи)", errorOf("{\"err\":{\"e\":\"xC6\"}}"));
        // An e at the top level is reported even next to an empty err array.
        assertEquals("xE1|Неверная сумма платежа", errorOf("{\"err\":[],\"e\":\"xE1\"}"));
        // An unknown code still counts as an error, with an empty message.
        assertEquals("x99|", errorOf("{\"e\":\"x99\"}"));
    }

    /**
     * Opens CombinedPay with summ_total and one prefilled amount under the given extra; "none"
     * prefills no known field.
     */
    static CombinedPay pay(String total, String extra, String amount) {
        return open(CombinedPay.class, new Intent().putExtra("summ_total", total).putExtra(extra, amount));
    }

    @Test
    public void combinedPayFillsTheOtherFieldsByMode() {
        CombinedPay cash = pay("100", "summ_nal", "30");
        // Cash 30 of 100 puts the rest in the card field: 100 − 30 = 70.00. Card 50 then leaves
        // 100 − 30 − 50 = 20.00 for the certificate.
        assertEquals("70.00", cash.bnField.getText().toString());
        cash.bnField.setText("50");
        assertEquals("20.00", cash.certField.getText().toString());
        // The cash field's first filter turns a second decimal point into "", so "12." cannot
        // become "12..".
        assertEquals("", cash.nalField.getFilters()[0].filter(".", 0, 1, new SpannableStringBuilder("12."), 3, 3));

        CombinedPay card = pay("100", "summ_bn", "30");
        assertEquals("70.00", card.nalField.getText().toString());
        card.certField.setText("80");
        // Card 30 plus certificate 80 is 110, more than 100, and cash shows 0 rather than a
        // negative amount.
        assertEquals("0", card.nalField.getText().toString());
    }

    @Test
    public void combinedPayAcceptsOnlySumsThatCoverTheTotalWithCashAlone() {
        CombinedPay pay = pay("100", "none", "0");
        pay.nalField.setText("50");
        pay.bnField.setText("60");
        pay.certField.setText("0");
        // Cash 50 plus card 60 is 110, which covers 100, so the split is accepted.
        assertTrue(pay.validateSum());
        pay.nalField.setText("0");
        // Card alone at 110 is refused, and so is 99.99, which falls short of the total.
        pay.bnField.setText("110");
        assertFalse(pay.validateSum());
        pay.bnField.setText("99.99");
        assertFalse(pay.validateSum());
        // Pressing pay with an invalid split shows the mismatch toast.
        pay.payButton.performClick();
        assertEquals("Сумма оплат не соответствует", toast());
        // Cash −1 plus card 101 adds up to exactly 100 and is still refused.
        pay.nalField.setText("-1");
        pay.bnField.setText("101");
        assertFalse(pay.validateSum());
    }
}
