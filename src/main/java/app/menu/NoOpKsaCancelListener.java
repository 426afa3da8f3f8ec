/*
 * Click listener with no action; the KSA_operations argument is dropped, so the button only closes
 * the dialog.
 */
package app.menu;

import android.content.DialogInterface;

import com.solsavio.ncd.KSA_operations;

public class NoOpKsaCancelListener implements DialogInterface.OnClickListener {
    public NoOpKsaCancelListener(final KSA_operations ksa_operations) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
