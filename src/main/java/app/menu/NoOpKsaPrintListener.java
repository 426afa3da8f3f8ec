/*
 * Click listener with an empty body; the KSA_operations argument is discarded, so the button only
 * closes the dialog.
 */
package app.menu;

import android.content.DialogInterface;

import com.solsavio.ncd.KSA_operations;

public class NoOpKsaPrintListener implements DialogInterface.OnClickListener {
    public NoOpKsaPrintListener(final KSA_operations ksa_operations) {
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
    }
}
