/*
 * Click listener that ignores the options object it is given and does nothing when a dialog button
 * is pressed.
 */
package app.menu;

import android.content.DialogInterface;

import com.solsavio.ncd.ServiceOptions;

public class ServiceOptionsDialogListener implements DialogInterface.OnClickListener{
    public ServiceOptionsDialogListener(ServiceOptions options){
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
