/*
 * Saves the quantity typed in the dialog to the checks_spec row rowId. It then reloads the check
 * items and recomputes the totals; empty input only shows a toast.
 */
package app.menu;

import android.content.DialogInterface;
import android.widget.EditText;

import com.solsavio.ncd.Trade.TradeRowEditor;

public class UpdateQuantityListener implements DialogInterface.OnClickListener {
    public final TradeRowEditor holder;
    public final EditText input;
    public final long rowId;

    public UpdateQuantityListener(final TradeRowEditor holder, final EditText input, final long rowId) {
        this.holder = holder;
        this.input = input;
        this.rowId = rowId;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final String string = this.input.getText().toString();
        if (!string.equals("")) {
            // The text is bound as a parameter as typed; nothing beyond non-emptiness is checked
            // before the update.
            this.holder.trade.database.execSQL("update checks_spec set qnt=? where _id=?", new Object[]{string, this.rowId});
            this.holder.trade.refreshCheckItems();
            // Totals are recomputed after the items are refreshed, so they reflect the new
            // quantity.
            this.holder.trade.computeTotals(true);
        }
        else {
            this.holder.trade.showToast("Введите корректное значение");
        }
    }
}
