/*
 * Dialog click handler for saving the report. When queryCheckByNumber("") returns non-empty
 * journal text, it records the Z counter, requests report "0" and rereads the counter. If the
 * counter grew, it stores the journal in Zreports and calls confirmServerSync; an empty journal
 * shows a long toast instead.
 */
package app.menu;

import android.content.DialogInterface;
import android.widget.Toast;

import com.solsavio.ncd.KSA_operations;

public class ZreportSaveListener implements DialogInterface.OnClickListener{
    public final KSA_operations.ButtonListener buttonListener;

    public ZreportSaveListener(KSA_operations.ButtonListener buttonListener){
        this.buttonListener = buttonListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String CC_REPORT = buttonListener.operations.queryCheckByNumber("");
        if (!CC_REPORT.equals("")) {
            RegisterClient RC = new RegisterClient(buttonListener.operations, buttonListener.operations.ksaAddress);
            RC.fetchStatus();
            // A non-numeric currentZ makes Integer.valueOf throw NumberFormatException here.
            Integer prev_Z = Integer.valueOf(RC.currentZ);
            RC.fetchReport("0").equals("{}");
            RC.fetchStatus();
            Integer lc_Z = Integer.valueOf(RC.currentZ);
            // The report is stored only when the counter increased, for example from 7 to 8. An
            // unchanged counter leaves the database untouched and shows no message.
            if (prev_Z < lc_Z) {
                buttonListener.operations.dbHelper.insertZreport(RC.model, RC.deviceName, RC.serial, RC.currentZ, CC_REPORT, buttonListener.operations.database);
                buttonListener.operations.confirmServerSync();
            }
        } else
            Toast.makeText(buttonListener.operations.getApplicationContext(), "Внимание! Не получен электронный журнал реализации! Возможно, отчет не закрылся или касса не фискализирована", Toast.LENGTH_LONG).show();
    }
}
