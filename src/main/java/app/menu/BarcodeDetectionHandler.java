package app.menu;

import android.util.SparseArray;

import com.solsavio.ncd.Trade;

public class BarcodeDetectionHandler implements b.b.a.a.k.f.a_2<b.b.a.a.k.i.m> {
    public final Trade trade;

    public BarcodeDetectionHandler(final Trade trade) {
        this.trade = trade;
    }

    /**
     * Only the first detected code is used.
     */
    public void a(final b.b.a.a.k.e<b.b.a.a.k.i.m> barcodes) {
        final SparseArray<b.b.a.a.k.i.m> detected = barcodes.a;
        if (detected.size() == 0) {
            return;
        }
        if (this.trade.barcode.equals(detected.valueAt(0).d.trim())) {
            return;
        }
        // Only codes of length 8, 12 or 13 are looked up, matching EAN-8, UPC-A and EAN-13.
        if (detected.valueAt(0).d.trim().length() == 8 || detected.valueAt(0).d.trim().length() == 12 || detected.valueAt(0).d.trim().length() == 13) {
            if (this.trade.autoAdd && detected.valueAt(0).d.trim().equals(this.trade.lastBarcode)) {
                return;
            }
            final Trade trade = this.trade;
            final String code = detected.valueAt(0).d.trim();
            // The lookup runs on the calling thread; run is called, not start.
            new BarcodeBroadcastTask(trade, code).run();
        }
    }
}
