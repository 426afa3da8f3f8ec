/*
 * On a dialog button click, sends the device's current time to the register at the address held by
 * the menu. It formats the local time with a zone offset and appends it to the setclock path.
 * RegisterClient turns that path into a full URL, which is then sent as a POST. Any non-empty
 * reply is handed back to the same RegisterClient.
 */
package app.menu;

import android.content.DialogInterface;

import com.solsavio.ncd.Menu;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.EditTextUtils;

public class ClockSyncListener implements DialogInterface.OnClickListener {
    public final Menu.ClockSyncAction menuCallback;

    public ClockSyncListener(Menu.ClockSyncAction menuCallback) {
        this.menuCallback = menuCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RegisterClient register = new RegisterClient(this.menuCallback.menu.getApplicationContext(), this.menuCallback.menu.ksaAddress);
        String timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).format(new Date());
        // Removes a leading byte-order-mark character if the formatted text begins with one.
        if (timestamp.startsWith("\ufeff")) {
            timestamp = timestamp.substring(1);
        }
        String requestUrl = EditTextUtils.builder("/cgi/proc/setclock?").append(timestamp).toString();
        String requestUrl2 = register.buildUrl(requestUrl);
        ResponseFetcher fetcher = new ResponseFetcher();
        fetcher.sendRequest("post", requestUrl2, null, null, 5);
        // A null or empty reply is ignored, so nothing is handled when the request gets no answer.
        if (fetcher.lastResponse != null && !fetcher.lastResponse.isEmpty()) {
            register.handleResponse(fetcher.lastResponse);
        }
    }
}
