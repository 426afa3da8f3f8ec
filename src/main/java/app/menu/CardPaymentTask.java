/*
 * Runs a card payment for the current check. It takes the entered amount, or the computed total
 * when the field is empty, and requires it to cover the total. It then posts a receipt built by
 * ReceiptBuilder through RegisterClient and marks the check with status 2 on success. Any
 * exception closes the progress dialog and shows a toast.
 */
package app.menu;

import android.app.ProgressDialog;
import android.content.Context;

import com.solsavio.ncd.Trade;

public class CardPaymentTask implements Runnable {
    public final Trade trade;
    public final ProgressDialog dialog;

    public CardPaymentTask(final Trade trade, final ProgressDialog dialog) {
        this.trade = trade;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try {
            final String text = this.trade.totalInput.getText().toString();
            final String computeTotals = this.trade.computeTotals(false);
            // Commas become dots so that "12,50" parses as 12.5.
            final String s = (text.equals("") ? computeTotals : text).replace(",", ".");
            final String total = computeTotals.replace(",", ".");
            if (Double.valueOf(s) >= Double.valueOf(total)) {
                final Trade trade = this.trade;
                final ReceiptBuilder receiptBuilder = new ReceiptBuilder(trade);
                Context applicationContext = this.trade.getApplicationContext();
                final RegisterClient client = new RegisterClient(applicationContext, null);
                final String cardAmount = Double.valueOf(s) == Double.valueOf(total) ? "" : s;
                // The amounts are passed in the order cash, card, extra: cash and extra are "0",
                // and the card amount is the third argument.
                client.postCheck(receiptBuilder.buildReceipt(trade.documentGuid, "0", cardAmount, "0", this.trade.tradeType));
                dialog.dismiss();
                // An empty lastResponse is treated as a failed exchange with the register.
                if (client.lastResponse.equals("")) {
                    trade.showToast("Ошибка обмена с КСА");
                }
                else if (!client.hasError) {
                    this.trade.database.execSQL("update checks set status = 2 where GUID=\"" + this.trade.documentGuid + "\" ");
                    // A return trade closes the screen; either way, loadOrCreateCheck prepares the
                    // next check.
                    if (this.trade.tradeType.equals("return")) {
                        this.trade.finish();
                    }
                    this.trade.loadOrCreateCheck();
                }
                else {
                    this.trade.startTradeError("Отмена печати");
                    trade.showToast("Устраните ошибки");
                }
            }
            else {
                dialog.dismiss();
                this.trade.showToast("Введите корректную сумму");
            }

        }
        catch (Exception ex3) {
            ex3.printStackTrace();
            dialog.dismiss();
            // A bad number gets the amount message; any other exception is reported as a register
            // exchange error.
            this.trade.showToast(ex3 instanceof NumberFormatException ? "Введите корректную сумму" : "Ошибка обмена с КСА");
        }
    }
}
