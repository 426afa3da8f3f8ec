/*
 * Receives broadcasts for a Menu and reacts to three actions: STATUS updates the device status
 * shown in the menu, ERROR opens the TradeError screen, and ERRORCLEAR allows the next error to be
 * shown. The checkPending flag on Menu is the shared state: ERROR sets it and ignores further
 * errors until ERRORCLEAR resets it.
 */
package app.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solsavio.ncd.Menu;
import com.solsavio.ncd.R;
import com.solsavio.ncd.TradeError;

public class StatusReceiver extends BroadcastReceiver {
	public final Menu menu;

	public StatusReceiver(Menu menu) {
		super();
		this.menu = menu;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.solsavio.ncd.STATUS")) {
			// Each extra is trimmed; a missing one becomes an empty string, except errors, which
			// defaults to 0.
			String ksaModel = intent.getStringExtra("model") != null ? intent
					.getStringExtra("model").trim() : "";
			String serial = intent.getStringExtra("serial") != null ? intent
					.getStringExtra("serial").trim() : "";
			String date = intent.getStringExtra("time") != null ? intent
					.getStringExtra("time").trim() : "";
			String check = intent.getStringExtra("chkID") != null ? intent
					.getStringExtra("chkID").trim() : "";
			String zcheck = intent.getStringExtra("currZ") != null ? intent
					.getStringExtra("currZ").trim() : "";
			String check_open = intent.getStringExtra("IsWrk") != null ? intent
					.getStringExtra("IsWrk").trim() : "";
			String ksa_mode = intent.getStringExtra("SKNOState") != null ? intent
					.getStringExtra("SKNOState").trim() : "";
			String ksa_errors = intent.getStringExtra("errors") != null ? intent
					.getStringExtra("errors").trim() : "0";
			// Online only when the error list is exactly [] and a serial is present; a device
			// reporting errors with a serial updates neither status.
			if ((ksa_errors.equals("[]")) && (!serial.isEmpty())) {
				menu.setOnlineStatus(ksaModel, serial, date, check, zcheck,
						check_open);
			}
			// Offline when errors are absent (0) or an empty list and no serial came; errors
			// without a serial also change nothing.
			if (((ksa_errors.equals("[]")) || (ksa_errors.equals("0")))
					&& (serial.isEmpty())) {
				menu.setOfflineStatus();
			}
		}
		// The error icon is set and TradeError launched only if no earlier error is still pending.
		if (action.equals("com.solsavio.ncd.ERROR")
				&& !menu.checkPending) {
			menu.checkPending = true;
			menu.ksaImage.setImageDrawable(menu.getResources()
					.getDrawable(R.drawable.titan_a_error));
			Intent errorIntent = new Intent(menu.getApplicationContext(), TradeError.class);
			// The errormess extra is passed on as text; if it is absent, null is put.
			errorIntent.putExtra("text", intent.getStringExtra("errormess"));
			menu.startActivity(errorIntent);
		}
		// Clearing the flag lets the next ERROR broadcast open the error screen again.
		if (action.equals("com.solsavio.ncd.ERRORCLEAR")) {
			menu.checkPending = false;
		}
	}
}
