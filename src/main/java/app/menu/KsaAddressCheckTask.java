/*
 * Asks the register for its status through RegisterClient and closes the progress dialog. The
 * current Z value is then shown in the shift label.
 */
package app.menu;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.solsavio.ncd.Trade;

public class KsaAddressCheckTask implements Runnable {
    public final Trade trade;
    public final ProgressDialog dialog;

    public KsaAddressCheckTask(final Trade trade, final ProgressDialog dialog) {
        this.trade = trade;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        final RegisterClient client = new RegisterClient(this.trade, null);
        client.fetchStatus();
        this.dialog.dismiss();
        // An empty currentZ counts as no register found at the address. The label shows "-" and an
        // alert names the address that was tried.
        if (!client.currentZ.equals("")) {
            this.trade.shiftNumLabel.setText(client.currentZ);
        }
        else {
            this.trade.shiftNumLabel.setText("-");
            final AlertDialog.Builder builder = new AlertDialog.Builder(this.trade);
            builder.setTitle("КСА по адресу " + client.address + " не обнаружен. Проверьте настройки");
            builder.setPositiveButton("Ок", new NoOpCheckDialogListener(this));
            builder.show();
        }
    }
}
