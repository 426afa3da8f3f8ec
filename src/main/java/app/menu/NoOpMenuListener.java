/*
 * Does nothing when clicked; the TradeMenuActions passed in is unused, so the button only
 * dismisses the dialog.
 */
package app.menu;

import android.content.DialogInterface;

import com.solsavio.ncd.Trade.TradeMenuActions;

public class NoOpMenuListener implements DialogInterface.OnClickListener {
    public NoOpMenuListener(final TradeMenuActions tradeMenuActions) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
