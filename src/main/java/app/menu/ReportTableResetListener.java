/*
 * Drops the Zreports table and recreates it empty, so every stored Z report row is lost when the
 * button is pressed.
 */
package app.menu;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.solsavio.ncd.ServiceOptions;

public class ReportTableResetListener implements DialogInterface.OnClickListener {
    public final ServiceOptions options;

    public ReportTableResetListener(final ServiceOptions so) {
        this.options = so;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final SQLiteDatabase database = options.database;
        database.execSQL("DROP TABLE IF EXISTS Zreports");
        // Because the drop has just run, the table is always rebuilt; rep_status, rep_remote_id
        // and closetime default to 0.
        database.execSQL("CREATE TABLE IF NOT EXISTS Zreports ( _id INTEGER PRIMARY KEY autoincrement,  ksa_model TEXT,  ksa_name TEXT,  ksa_serial TEXT,  currZ TEXT,  rep_uuid TEXT,  rep_status INTEGER NOT NULL DEFAULT 0, rep_remote_id INTEGER NOT NULL DEFAULT 0, closetime  INTEGER NOT NULL DEFAULT 0, rep_body TEXT )");
    }
}
