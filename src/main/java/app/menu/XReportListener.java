/*
 * Requests a report with the argument "10" from the register whose address is read from the
 * KSA_addr sysvar.
 */
package app.menu;

import android.content.DialogInterface;

import com.solsavio.ncd.Trade.TradeMenuActions;

public class XReportListener implements DialogInterface.OnClickListener {
    public final TradeMenuActions holder;

    public XReportListener(final TradeMenuActions holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // A new RegisterClient is built for each click, taking the address from the trade's
        // database at that moment.
        final String fetchReport = new RegisterClient(this.holder.trade.getApplicationContext(), this.holder.trade.dbHelper.getSysvar("KSA_addr", this.holder.trade.database)).fetchReport("10");
        // the report answer is requested but not used further
        fetchReport.equals("{}");
    }
}
