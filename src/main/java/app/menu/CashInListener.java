/*
 * Sends the amount typed in a dialog field to the register at operations.ksaAddress as an unsigned
 * "IO" sum, next to a "cm" entry built by ReceiptBuilder.hexToText; CashOutListener sends the same
 * body with a minus sign.
 */
package app.menu;

import android.content.DialogInterface;
import android.widget.EditText;

import com.solsavio.ncd.KSA_operations;

public class CashInListener implements DialogInterface.OnClickListener {
    public final KSA_operations operations;
    public final EditText textInput;

    public CashInListener(final KSA_operations operations, final EditText textInput) {
        this.operations = operations;
        this.textInput = textInput;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        // Non-numeric input is refused with a message, and nothing is posted.
        final String string = this.textInput.getText().toString();
        final RegisterClient client = new RegisterClient(this.operations.getApplicationContext(), this.operations.ksaAddress);
        final NcdDatabaseHelper ncdDatabaseHelper = new NcdDatabaseHelper(this.operations.getApplicationContext());
        // The helper's writable database is opened and closed before the amount is parsed, so this
        // step runs even when the input is then refused.
        ncdDatabaseHelper.getWritableDatabase();
        ncdDatabaseHelper.close();
        final Double amount;
        try {
            // Double.valueOf takes only a dot as the decimal mark, so "12,5" is refused here,
            // while "-5" passes and is sent as "-5.0".
            amount = Double.valueOf(string);
        } catch (NumberFormatException e) {
            this.operations.showToast("Введите корректную сумму");
            return;
        }
        // The sum is sent unsigned as text, for example "12" becomes "12.0".
        client.postCheck("{\"IO\":[{\"C\":{\"cm\":\"" + ReceiptBuilder.hexToText("Кассир ") + "\"}},{\"IO\":{\"sum\":\"" +

                String.valueOf(amount) + "\"}} ]}");
    }
}
