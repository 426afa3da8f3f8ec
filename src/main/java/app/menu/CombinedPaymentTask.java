/*
 * Posts a check paid in several parts: cash, card and a third amount, all given as strings. A
 * positive sum is sent through RegisterClient, any excess over the total is shown as change, and
 * on success the check is set to status 3. A parse failure or other exception closes the dialog
 * and shows a toast.
 */
package app.menu;

import android.app.ProgressDialog;

import com.solsavio.ncd.Trade;

public class CombinedPaymentTask implements Runnable {
    public final Trade trade;
    public final String cashAmount;
    public final String cardAmount;
    public final String extraAmount;
    public final ProgressDialog dialog;

    public CombinedPaymentTask(final Trade trade, final String s, final String s2, final String s3, final ProgressDialog dialog) {
        this.trade = trade;
        this.cashAmount = s;
        this.cardAmount = s2;
        this.extraAmount = s3;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try {
            Double n = 0.0;
            // Only a positive sum is required here; unlike the single-method tasks, it need not
            // cover the total.
            if (Double.valueOf(this.cashAmount) + Double.valueOf(this.cardAmount) + Double.valueOf(this.extraAmount) > 0.0) {
                String s = this.cashAmount;
                final Trade trade = this.trade;
                final ReceiptBuilder receiptBuilder = new ReceiptBuilder(trade);
                final RegisterClient client = new RegisterClient(this.trade.getApplicationContext(), null);
                final String computeTotals = this.trade.computeTotals(false);
                // overpayment is returned as change and taken off the cash part
                if (Double.valueOf(this.cashAmount) + Double.valueOf(this.cardAmount) + Double.valueOf(this.extraAmount) > Double.valueOf(computeTotals)) {
                    // Cash 1000 plus card 200 and extra 0 on a total of 1100 gives change 100, so
                    // cash is sent as "900.0".
                    n = Double.valueOf(Double.valueOf(this.cashAmount) + Double.valueOf(this.cardAmount) + Double.valueOf(this.extraAmount)) - Double.valueOf(computeTotals);
                    s = String.valueOf(Double.valueOf(this.cashAmount) - n);
                }
                client.postCheck(receiptBuilder.buildReceipt(trade.documentGuid, s, this.cardAmount, this.extraAmount, this.trade.tradeType));
                this.dialog.dismiss();
                if (n > 0.0) {
                    this.trade.showToast("СДАЧА: " + this.trade.formatMoney(String.valueOf(n)));
                }
                // Success is judged only by hasError; lastResponse is not checked in this task.
                if (!client.hasError) {
                    // Status 3 marks a check paid in several parts, unlike 1 for cash and 2 for
                    // card payment.
                    this.trade.database.execSQL("update checks set status = 3 where GUID=\"" + this.trade.documentGuid + "\" ");
                    if (this.trade.tradeType.equals("return")) {
                        this.trade.finish();
                    }
                    this.trade.loadOrCreateCheck();
                }
                else {
                    // On a register error the check keeps its status and startTradeError is
                    // called.
                    this.trade.startTradeError("Отмена печати");
                    this.trade.showToast("Устраните ошибки");
                }
            }
            else {
                this.dialog.dismiss();
                this.trade.showToast("Введите корректную сумму");
            }

        }
        catch (Exception ex4) {
            ex4.printStackTrace();
            this.dialog.dismiss();
            this.trade.showToast(ex4 instanceof NumberFormatException ? "Введите корректную сумму" : "Ошибка обмена с КСА");
        }

    }


}
