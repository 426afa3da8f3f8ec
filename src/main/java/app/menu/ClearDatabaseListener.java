/*
 * Resets the owning ServiceOptions activity's database when a dialog button is pressed. It drops
 * tables through dbHelper, stores two system variables, then queries Zreports. A non-empty result
 * opens a second dialog; an empty one recreates Zreports. A toast follows either way.
 */
package app.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.solsavio.ncd.ServiceOptions;

/**
 * A dialog listener that clears the database.
 */
public class ClearDatabaseListener implements DialogInterface.OnClickListener {
    /**
     * The activity is reached as owner.outer, which supplies the package manager, database and
     * dbHelper used below.
     */
    public final ServiceOptions.ButtonListener owner;

    public ClearDatabaseListener(ServiceOptions.ButtonListener owner) {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(DialogInterface unused, int whichButton) {
        // Falls back to "0" when the package lookup throws, so forversion is still written.
        String verCode = "0";
        try {
            verCode = owner.outer.getPackageManager().getPackageInfo(owner.outer.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ServiceOptions ncdSrc = owner.outer;
        // The drop runs first, so both setSysvar calls and the Zreports query act on the database
        // as dropAllTables leaves it.
        ncdSrc.dbHelper.dropAllTables(ncdSrc.database);
        ncdSrc.dbHelper.setSysvar("demo", "0", ncdSrc.database);
        ncdSrc.dbHelper.setSysvar("forversion", verCode, ncdSrc.database);

        String zRepCnt;
        String currRepTableDef = "select _id as id from Zreports";
        zRepCnt = ncdSrc.dbHelper.queryString(currRepTableDef, "id", ncdSrc.database);
        // Only an empty string leads to dropping and recreating Zreports with its full column set;
        // any other result defers to the user's choice.
        if (!zRepCnt.equals("")) {
            
            ServiceOptionsDialogListener resetRepTableListener = new ServiceOptionsDialogListener(ncdSrc);
            ReportTableResetListener zDelListener = new ReportTableResetListener(owner.outer);
            
            AlertDialog.Builder dlg = new AlertDialog.Builder(owner.outer);
            dlg.setTitle("\u0411\u0430\u0437\u0430 Z-\u043e\u0442\u0447\u0435\u0442\u043e\u0432");
            dlg.setMessage("\u0412 \u0411\u0414 \u0438\u043c\u0435\u044e\u0442\u0441\u044f Z-\u043e\u0442\u0447\u0435\u0442\u044b! \u0410\u043d\u043d\u0443\u043b\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0434\u0430\u043d\u043d\u044b\u0435?");
            // The positive button is wired to resetRepTableListener and the negative one to
            // zDelListener.
            dlg.setPositiveButton("\u041d\u0435\u0442", resetRepTableListener);
            dlg.setNegativeButton("\u0414\u0410", zDelListener);
            dlg.show();
        } else {
            // Drop the report table
            owner.outer.database.execSQL("DROP TABLE IF EXISTS Zreports");
            // Create report table
            owner.outer.database.execSQL("CREATE TABLE IF NOT EXISTS Zreports ( _id INTEGER PRIMARY KEY autoincrement,  ksa_model TEXT,  ksa_name TEXT,  ksa_serial TEXT,  currZ TEXT,  rep_uuid TEXT,  rep_status INTEGER NOT NULL DEFAULT 0, rep_remote_id INTEGER NOT NULL DEFAULT 0, closetime  INTEGER NOT NULL DEFAULT 0, rep_body TEXT )");
        }

        // Report that the database was cleared
        Toast toast = Toast.makeText(owner.outer.getApplicationContext(), "\u0411\u0430\u0437\u044b \u0434\u0430\u043d\u043d\u044b\u0445 \u043e\u0447\u0438\u0449\u0435\u043d\u0430", Toast.LENGTH_SHORT);
        // The toast appears right after the dialog is shown, without waiting for the user's
        // answer.
        toast.show();
    }

}
