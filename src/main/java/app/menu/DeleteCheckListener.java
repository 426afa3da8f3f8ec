/*
 * Dialog button handler that deletes the checks row with the given GUID and then starts a fresh
 * check with createNewCheck.
 */
package app.menu;

import android.content.DialogInterface;

import com.solsavio.ncd.Trade;

public class DeleteCheckListener implements DialogInterface.OnClickListener {
    public final Trade trade;
    public final String guid;

    public DeleteCheckListener(final Trade trade, final String guid) {
        this.trade = trade;
        this.guid = guid;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        this.trade.database.execSQL("delete from checks where GUID='" + this.guid + "'");
        this.trade.createNewCheck();
    }
}
