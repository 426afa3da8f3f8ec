/*
 * Filters barcode detections from the vision detector and passes new codes to
 * BarcodeBroadcastTask. A code is dropped if it matches the current barcode, has the wrong length,
 * or repeats the last code while autoAdd is on.
 */
package app.menu;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.solsavio.ncd.Trade;

public class BarcodeDetectionHandler implements Detector.Processor<Barcode> {
    public final Trade trade;

    public BarcodeDetectionHandler(final Trade trade) {
        this.trade = trade;
    }

    public void receiveDetections(final Detector.Detections<Barcode> barcodes) {
        final SparseArray<Barcode> detected = barcodes.detectedItems;
        if (detected.size() == 0) {
            return;
        }
        // Only the first detected item is looked at, trimmed, so " 4006381333931 " is compared as
        // 4006381333931.
        if (this.trade.barcode.equals(detected.valueAt(0).rawValue.trim())) {
            return;
        }
        if (detected.valueAt(0).rawValue.trim().length() == 8 || detected.valueAt(0).rawValue.trim().length() == 12 || detected.valueAt(0).rawValue.trim().length() == 13) {
            if (this.trade.autoAdd && detected.valueAt(0).rawValue.trim().equals(this.trade.lastBarcode)) {
                return;
            }
            final String code = detected.valueAt(0).rawValue.trim();
            // run() is called directly, so the task runs on the detector's callback thread.
            new BarcodeBroadcastTask(this.trade, code).run();
        }
    }
}
