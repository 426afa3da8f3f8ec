/*
 * Dialog click handler for the report-closing button. When queryCheckByNumber("") returns
 * non-empty journal text, it reads the register's Z counter, sends report requests "2" and "0"
 * through two RegisterClient instances, then reads the counter again. Only a rise in the counter
 * leads to a Zreports row and a server sync. An empty journal shows a long toast instead.
 */
package app.menu;

import android.content.DialogInterface;
import android.widget.Toast;

import com.solsavio.ncd.KSA_operations;

public class ZreportFinalizeListener implements DialogInterface.OnClickListener{
    public final KSA_operations.ButtonListener buttonListener;

    public ZreportFinalizeListener(KSA_operations.ButtonListener buttonListener){
        this.buttonListener = buttonListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String CC_REPORT = buttonListener.operations.queryCheckByNumber("");
        if (!CC_REPORT.equals("")) {
            RegisterClient RC = new RegisterClient(buttonListener.operations, buttonListener.operations.ksaAddress);
            RC.fetchStatus();
            // Integer.valueOf throws NumberFormatException if currentZ is not numeric text.
            Integer prev_Z = Integer.valueOf(RC.currentZ);
            // The boolean results of these equals checks are discarded, so the calls run only for
            // what they do to the register.
            RC.fetchReport("2").equals("{}");
            RegisterClient RC1 = new RegisterClient(buttonListener.operations, buttonListener.operations.ksaAddress);
            RC1.fetchReport("0").equals("{}");
            RC.fetchStatus();
            Integer lc_Z = Integer.valueOf(RC.currentZ);
            // For example, prev_Z 41 and lc_Z 42 save the report. Equal values save nothing and
            // show no message.
            if (prev_Z < lc_Z) {
                RC.fetchStatus();
                buttonListener.operations.dbHelper.insertZreport(RC.model, RC.deviceName, RC.serial, RC.currentZ, CC_REPORT, buttonListener.operations.database);
                buttonListener.operations.confirmServerSync();
            }
        } else
            Toast.makeText(buttonListener.operations.getApplicationContext(), "Внимание! Не получен электронный журнал реализации! Возможно, отчет не закрылся или касса не фискализирована", Toast.LENGTH_LONG).show();
    }
}
