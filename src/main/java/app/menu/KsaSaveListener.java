/*
 * When the dialog button is pressed, the chosen device's address, model and serial are saved as
 * KSA sysvars. The serial is also written to a private file, the address is put into the input
 * field, and detectKsa is run again.
 */
package app.menu;

import android.content.Context;
import android.content.DialogInterface;

import com.solsavio.ncd.KSA_operations;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class KsaSaveListener implements DialogInterface.OnClickListener {
    public final HostState holder;
    public final KsaDeviceInfo info;

    public KsaSaveListener(final HostState holder, final KsaDeviceInfo info) {
        this.holder = holder;
        this.info = info;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        // All three sysvars are written through the host's dbHelper into the host's database, one
        // call each.
        this.holder.host.operations.dbHelper.setSysvar("KSA_addr", this.info.address, this.holder.host.operations.database);
        this.holder.host.operations.dbHelper.setSysvar("KSA_model", this.info.model, this.holder.host.operations.database);
        this.holder.host.operations.dbHelper.setSysvar("KSA_serial", this.info.serial, this.holder.host.operations.database);
        try {
            // MODE_PRIVATE opens the app-private file "ksa_serial" and overwrites it. Write failures
            // are ignored silently, and close is skipped if the write throws.
            final BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(this.holder.host.operations.getApplicationContext().openFileOutput("ksa_serial", Context.MODE_PRIVATE)));
            try {
                bufferedWriter.write(this.info.serial);
                bufferedWriter.close();
            }
            catch (IOException ex) {}
        }
        catch (FileNotFoundException ex2) {}
        // The address field is filled only after the sysvars and file are written.
        this.holder.host.operations.addrInput.setText(this.info.address);
        // detectKsa runs last, once all saved values are in place.
        KSA_operations.detectKsa(this.holder.host.operations, false);
    }
}
