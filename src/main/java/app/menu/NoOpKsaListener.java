/*
 * Empty dialog listener; it ignores its KSA_operations argument, and pressing the button only
 * closes the dialog.
 */
package app.menu;

import android.content.DialogInterface;

import com.solsavio.ncd.KSA_operations;

public class NoOpKsaListener implements DialogInterface.OnClickListener {
    public NoOpKsaListener(final KSA_operations ksa_operations) {
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
    }
}
