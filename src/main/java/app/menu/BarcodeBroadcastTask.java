/*
 * When run, sends a barcode out as an app broadcast, using the same action and "barcode" extra key
 * that BarcodeReceiver checks for. Because it is a Runnable, the send can be posted to whatever
 * thread or handler runs it.
 */
package app.menu;

import android.content.Intent;

import com.solsavio.ncd.Trade;

public class BarcodeBroadcastTask implements Runnable {
    public final Trade trade;
    public final String barcode;

    public BarcodeBroadcastTask(Trade trade, String barcode) {
        this.trade = trade;
        this.barcode = barcode;
    }


    @Override
    public void run() {
        Intent broadcast = new Intent("com.solsavio.ncd.BARCODE");
        broadcast.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        broadcast.putExtra("barcode", this.barcode);
        trade.sendBroadcast(broadcast);
    }
}
