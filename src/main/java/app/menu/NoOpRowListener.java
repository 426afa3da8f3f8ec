/*
 * Empty click handler; the TradeRowEditor argument is not kept, and the button only closes the
 * dialog.
 */
package app.menu;

import android.content.DialogInterface;

import com.solsavio.ncd.Trade.TradeRowEditor;

public class NoOpRowListener implements DialogInterface.OnClickListener {
    public NoOpRowListener(final TradeRowEditor tradeRowEditor) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
