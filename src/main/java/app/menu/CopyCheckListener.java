/*
 * Sends the number typed in a dialog field to the register at operations.ksaAddress inside an "L"
 * request built with org.json; VoidCheckListener follows the same flow with the key "VD" instead.
 */
package app.menu;

import android.content.DialogInterface;
import android.widget.EditText;

import com.solsavio.ncd.KSA_operations;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyCheckListener implements DialogInterface.OnClickListener {
    public final KSA_operations operations;
    public final EditText textInput;

    public CopyCheckListener(final KSA_operations operations, final EditText textInput) {
        this.operations = operations;
        this.textInput = textInput;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        // The typed value is passed through ReceiptBuilder.hexToText before it is placed in the
        // body.
        final String checkNumber = this.textInput.getText().toString();
        final RegisterClient client = new RegisterClient(this.operations.getApplicationContext(), this.operations.ksaAddress);
        final NcdDatabaseHelper ncdDatabaseHelper = new NcdDatabaseHelper(this.operations.getApplicationContext());
        // The helper's writable database is opened and closed first, before any body is built.
        ncdDatabaseHelper.getWritableDatabase();
        ncdDatabaseHelper.close();
        final JSONObject jsonObject = new JSONObject();
        final JSONArray jsonArray = new JSONArray();
        // The body starts empty and stays empty if a put throws JSONException.
        String body = "";
        try {
            // The body has the shape {"L":[{"L":{"no":value}}]}.
            jsonArray.put(new JSONObject().put("L", new JSONObject().put("no", ReceiptBuilder.hexToText(checkNumber))));
            jsonObject.put("L", jsonArray);
            body = jsonObject.toString();
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        // The post is made in every case, so a failed build sends the empty string.
        client.postCheck(body);
    }
}
