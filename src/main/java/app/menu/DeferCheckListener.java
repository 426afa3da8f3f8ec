/*
 * Dialog click handler that starts a new check on the trade screen, whichever button was pressed.
 */
package app.menu;

import android.content.DialogInterface;

import com.solsavio.ncd.Trade;

public class DeferCheckListener implements DialogInterface.OnClickListener {
    public final Trade trade;

    public DeferCheckListener(Trade trade) {
        this.trade = trade;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.trade.createNewCheck();
    }
}
