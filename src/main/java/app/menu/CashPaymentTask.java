/*
 * Runs a cash payment for the current check. The entered amount, or the total when the field is
 * empty, must cover the computed total. Then a receipt is posted through RegisterClient, change is
 * shown, and on success the check is set to status 1. Return trades also close the screen.
 */
package app.menu;

import android.app.ProgressDialog;

import com.solsavio.ncd.Trade;

public class CashPaymentTask implements Runnable {
    public final Trade trade;
    public final ProgressDialog dialog;

    public CashPaymentTask(final Trade trade, final ProgressDialog dialog) {
        this.trade = trade;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try {
            final String text = this.trade.totalInput.getText().toString();
            final String computeTotals = this.trade.computeTotals(false);
            // Empty input means exact payment; commas are turned into dots before parsing.
            String text2 = (text.equals("") ? computeTotals : text).replace(",", ".");
            final String total = computeTotals.replace(",", ".");
            // Payment must cover the total; otherwise the check is not sent. Non-numeric input
            // throws, and the catch below closes the progress dialog and says so.
            if (Double.valueOf(text2) >= Double.valueOf(total)) {
                final Trade trade = this.trade;
                final ReceiptBuilder receiptBuilder = new ReceiptBuilder(trade);
                final RegisterClient client = new RegisterClient(this.trade.getApplicationContext(), null);
                // An amount equal to the total is sent as an empty cash string, which also makes
                // the change below zero.
                if (Double.valueOf(text2).equals(Double.valueOf(total))) {
                    text2 = "";
                }
                client.postCheck(receiptBuilder.buildReceipt(trade.documentGuid, text2, "0", "0", this.trade.tradeType));
                dialog.dismiss();
                // An empty lastResponse is treated as a failed exchange with the register.
                if (client.lastResponse.equals("")) {
                    trade.showToast("Ошибка обмена с КСА");
                }
                else {
                    // Change is the amount paid minus the total: 500 paid on a total of 430 gives
                    // 70.
                    final Double n = text2.equals("") ? 0.0 : Double.valueOf(text2) - Double.valueOf(total);
                    if (n > 0.0) {
                        trade.showToast("СДАЧА: " + this.trade.formatMoney(String.valueOf(n)));
                    }
                    // Change is shown before the status is checked, even when the register reports
                    // an error.
                    if (!client.hasError) {
                        this.trade.database.execSQL("update checks set status = 1 where GUID=\"" + this.trade.documentGuid + "\" ");
                        if (this.trade.tradeType.equals("return")) {
                            this.trade.finish();
                        }
                        // loadOrCreateCheck runs after the status update so that the next check is
                        // started from the saved state.
                        this.trade.loadOrCreateCheck();
                    }
                    else {
                        this.trade.startTradeError("Отмена печати");
                        trade.showToast("Устраните ошибки");
                    }
                }
            }
            else {
                dialog.dismiss();
                this.trade.showToast("Введите корректную сумму");
            }

        }
        catch (Exception ex4) {
            ex4.printStackTrace();
            dialog.dismiss();
            this.trade.showToast(ex4 instanceof NumberFormatException ? "Введите корректную сумму" : "Ошибка обмена с КСА");
        }

    }


}
