/*
 * Receives broadcasts with the action that BarcodeBroadcastTask sends and ignores all other
 * actions. For a matching broadcast, it puts the trimmed barcode into the trade screen's input
 * field and then calls that screen's barcode handling.
 */
package app.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solsavio.ncd.Trade;

public class BarcodeReceiver extends BroadcastReceiver {
    public final Trade trade;

    public BarcodeReceiver(Trade trade) {
        this.trade = trade;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String foundBarcode;
        if (intent.getAction()
                .equals("com.solsavio.ncd.BARCODE")) {
            // A missing extra is treated the same as an empty one.
            if (intent.getStringExtra("barcode") != null) {
                foundBarcode = intent.getStringExtra("barcode").trim();
            } else {
                foundBarcode = "";
            }

            // Blank barcodes, including whitespace-only ones, are dropped without touching the
            // screen.
            if (foundBarcode.length() > 0) {
                trade.barcodeInput.setText(foundBarcode);
                // The input text is set first, so the field already holds the barcode when
                // onBarcodeEntered runs.
                trade.onBarcodeEntered();
            }
        }
    }
}
