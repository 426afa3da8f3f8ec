/*
 * Click listener that does nothing; the constructor argument is ignored, and the dialog just
 * closes.
 */
package app.menu;

import android.content.DialogInterface;

public class NoOpCheckDialogListener implements DialogInterface.OnClickListener {
    public NoOpCheckDialogListener(final KsaAddressCheckTask ksaAddressCheckTask) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
