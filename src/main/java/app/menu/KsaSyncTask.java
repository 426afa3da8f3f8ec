/*
 * Runnable that logs the service's address and then asks a new RegisterClient for that address to
 * fetch its status. Because it is a Runnable, the sync can be posted as a task to whatever runs
 * it.
 */
package app.menu;

import android.content.Context;
import android.util.Log;

import com.solsavio.ncd.KSA_touch_service;

import app.util.EditTextUtils;

public class KsaSyncTask implements Runnable {
    public final KSA_touch_service ksaService;
    public final Context context;

    public KsaSyncTask(KSA_touch_service ksaService, Context context) {
        this.ksaService = ksaService;
        this.context = context;
    }


    @Override
    public void run() {
        Log.d("NCD", EditTextUtils.builder("SYNC KSA touch ").append(this.ksaService.ksaAddress).append("..").toString());
        new RegisterClient(this.context, this.ksaService.ksaAddress).fetchStatus();
    }
}
