/*
 * Backs the register operations screen. On creation it reads settings from the database, fills the
 * address field and wires every button to a dialog or a register request built on `RegisterClient`
 * with the current `ksaAddress`. It then disables the operation buttons and posts a silent
 * `detectKsa` call. When that call gets a status reply with a model and a serial, it saves both,
 * turns the state button green, enables the buttons and restarts the polling service. Handlers
 * read `ksaAddress`, `dbHelper` and `database` when they are clicked, so an address saved by
 * `detectKsa` applies to later requests.
 */
package com.solsavio.ncd;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.menu.CashInListener;
import app.menu.CashOutListener;
import app.menu.CopyCheckListener;
import app.menu.KsaSearchTask;
import app.menu.NcdDatabaseHelper;
import app.menu.NoOpKsaCancelListener;
import app.menu.NoOpKsaDialogListener;
import app.menu.NoOpKsaListener;
import app.menu.NoOpKsaPrintListener;
import app.menu.ReceiptBuilder;
import app.menu.RegisterClient;
import app.menu.ResponseFetcher;
import app.menu.VoidCheckListener;
import app.menu.ZreportFinalizeListener;
import app.menu.ZreportSaveListener;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KSA_operations extends AppCompatActivity {

    /**
     * The helper is built during field initialisation with the activity as context, but `database`
     * stays null until `onCreate` opens it.
     */
    public NcdDatabaseHelper dbHelper = new NcdDatabaseHelper(this);
    public SQLiteDatabase database;
    public Button outMoneyButton, inMoneyButton, xButton, zButton, sknoStateButton,
                stateButton, findButton, killCheckButton, copyCheckButton,
                returnButton, nullCheckButton, moneyBoxButton;
    public EditText addrInput;
    /**
     * Every handler reads this field at click time when it builds its client, so an address
     * replaced by `detectKsa` applies to the next request.
     */
    public String ksaAddress = "";
    static {
        // Runs once when the class is first initialised; `Java_serverSync` has no body in Java and
        // is resolved from this native library.
        System.loadLibrary("ncd");
    }

    public native void Java_serverSync(String addr);

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_k_s_a_operations);
        // The polling service reads `Menu.activeContext` to choose which screen its notification
        // reopens, so this screen registers itself here and again in `onResume`.
        Menu.activeContext = this;
        database = dbHelper.getWritableDatabase();
        // Only the stored value "1" locks the screen to portrait; any other value leaves the
        // orientation unchanged.
        if(dbHelper.getSysvar("trademode_vertical", database).equals("1"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        stateButton = findViewById(R.id.btGet_KSA_state);
        findButton = findViewById(R.id.btGet_KSA_find);
        inMoneyButton = findViewById(R.id.btGet_KSA_in_money);
        outMoneyButton = findViewById(R.id.btGet_KSA_out_money);
        xButton = findViewById(R.id.btGet_KSA_X);
        zButton = findViewById(R.id.btGet_KSA_Z);
        sknoStateButton = findViewById(R.id.btGet_SKNOstate);
        killCheckButton = findViewById(R.id.btGet_KSA_killCheck);
        copyCheckButton = findViewById(R.id.btGet_KSA_copyCheck);
        returnButton = findViewById(R.id.btGet_KSA_return);
        nullCheckButton = findViewById(R.id.btGet_KSA_nullcheck);
        moneyBoxButton = findViewById(R.id.btGet_KSA_moneyBox);
        addrInput = findViewById(R.id.eKSA_addr);
        // The stored address only fills the input; `detectKsa` takes the address from the input
        // field, not from this variable.
        ksaAddress = dbHelper.getSysvar("KSA_addr", database);
        // State button colours: this pink means not detected; `detectKsa` sets orange while it
        // queries and green once the register answers with valid JSON.
        stateButton.setBackgroundColor(Color.parseColor("#FFD3D3"));
        addrInput.setText(ksaAddress);
        if(ksaAddress.equals(""))
            showToast("Определите аппарат!\nВведите адрес и запросите состояние или произведите поиск");
        Intent intent = getIntent();
        // An extra "type" of "small" hides the address field, so detection can only use the stored
        // address.
        if(intent.getStringExtra("type") != null && intent.getStringExtra("type").equals("small"))
            addrInput.setVisibility(View.GONE);
        String lockedUserId = "";
        if(intent.getStringExtra("userid") != null && !intent.getStringExtra("userid").equals("") )
            lockedUserId = intent.getStringExtra("userid");
        returnButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Sends the Lock screen the extras naming which activity to unlock ("trade_mode")
                // and the "return" type, then closes this screen.
                Intent returnIntent = new Intent(getApplicationContext(), Lock.class);
                returnIntent.putExtra("unlock_activity", "trade_mode");
                returnIntent.putExtra("type", "return");
                startActivity(returnIntent);
                finish();
            }
        });
        copyCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Выводим диалог с полем ввода номера чека и кнопками
                AlertDialog.Builder alert = new AlertDialog.Builder(KSA_operations.this);
                alert.setTitle("Введите номер чека для копии");
                final EditText checkNo = new EditText(KSA_operations.this);
                checkNo.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Запрашиваем последний номер чека из фискальной и подставляем
                String lastCheckNo = getLastCheckNumber();
                checkNo.setText(lastCheckNo);
                alert.setView(checkNo);
                // The listener gets the EditText itself, so it reads the number as it stands when
                // Print is pressed, including user edits.
                alert.setPositiveButton("Печать", new CopyCheckListener(KSA_operations.this, checkNo));
                alert.setNegativeButton("Отмена", new NoOpKsaListener(KSA_operations.this));
                alert.show();
            }
        });
        killCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Выводим диалог с полем ввода номера чека и кнопками
                AlertDialog.Builder alert = new AlertDialog.Builder(KSA_operations.this);
                alert.setTitle("Введите номер чека для аннулирования");
                final EditText checkNo = new EditText(KSA_operations.this);
                checkNo.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Same prefill as the copy dialog, so by default the last check is the one offered
                // for voiding.
                String lastCheckNo = getLastCheckNumber();
                checkNo.setText(lastCheckNo);
                alert.setView(checkNo);
                alert.setPositiveButton("Аннулировать", new VoidCheckListener(KSA_operations.this, checkNo));
                alert.setNegativeButton("Отмена", new NoOpKsaDialogListener(KSA_operations.this));
                alert.show();
            }
        });
        inMoneyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  // Запрашиваем сумму для пополнения и проводим
                // Выводим диалог с полем ввода суммы и кнопками
                AlertDialog.Builder alert = new AlertDialog.Builder(KSA_operations.this);
                alert.setTitle("Внесение, сумма РУБ.");
                final EditText amount = new EditText(KSA_operations.this);
                amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // The same `Trade.PriceFilter` with arguments 7 and 2 is applied to both cash-in
                // and cash-out amounts.
                InputFilter[] priceFilter = {new Trade.PriceFilter(7, 2)};
                amount.setFilters(priceFilter);
                alert.setView(amount);
                alert.setPositiveButton("Внести", new CashInListener(KSA_operations.this, amount));
                alert.setNegativeButton("Отмена", new NoOpKsaCancelListener(KSA_operations.this));
                alert.show();
            }
        });
        outMoneyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // Запрашиваем сумму для снятия и проводим
                RegisterClient ncdClient = new RegisterClient(KSA_operations.this, ksaAddress);
                // Берём из базы номер платежа для наличных
                String nalNo = dbHelper.getSysvar("paycode_nal", database);
                ResponseFetcher responseFetcher = new ResponseFetcher();
                // Queries the payments report before the dialog opens, so the withdrawal amount
                // can be prefilled with the cash balance.
                JSONObject chkJSON = responseFetcher.sendRequest("get", ncdClient.buildUrl("/cgi/rep/pay"), null, null, 0);
                // Defaults to "0", so the field shows 0 when the reply has no text or no entry
                // matches the cash pay code.
                String balance = "0";
                if(chkJSON != null) {
                    // A reply returned as a JSON object is only handed to `handleResponse`; it is
                    // never searched for a balance.
                    ncdClient.handleResponse(chkJSON.toString());
                }
                // The balance is searched only when `sendRequest` gave no object but
                // `lastResponse` holds text, which is parsed as an array of payments. Example:
                // `[{"no":"1","sum":"150.00"}]` with `paycode_nal` "1" prefills "150.00".
                if(chkJSON == null && responseFetcher.lastResponse != null && !responseFetcher.lastResponse.equals("")) {
                    JSONArray pays = null;
                    try {
                        pays = new JSONArray(responseFetcher.lastResponse);
                        JSONObject pay;
                        for (int i = 0; i < pays.length(); i++) {
                            pay = pays.getJSONObject(i);
                            if (pay.getString("no").equals(nalNo)) {
                                balance = pay.getString("sum");
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Выводим диалог с полем ввода суммы и кнопками
                AlertDialog.Builder alert = new AlertDialog.Builder(KSA_operations.this);
                alert.setTitle("Изъятие, сумма РУБ.");
                final EditText amount = new EditText(KSA_operations.this);
                amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                InputFilter[] priceFilter = {new Trade.PriceFilter(7, 2)};
                amount.setFilters(priceFilter);
                if(balance != null && !balance.equals("")) {
                    amount.setText(balance);
                }
                alert.setView(amount);
                // Unlike cash-in, this dialog's cancel button uses the print variant of the no-op
                // listener.
                alert.setPositiveButton("Изъять", new CashOutListener(KSA_operations.this, amount));
                alert.setNegativeButton("Отмена", new NoOpKsaPrintListener(KSA_operations.this));
                alert.show();
            }
        });
        nullCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses its own helper and database opened on the application context, not the
                // activity's fields, and closes them once the pay code is read.
                RegisterClient ncdClient = new RegisterClient(getApplicationContext(), ksaAddress);
                NcdDatabaseHelper dbHelper = new NcdDatabaseHelper(getApplicationContext());
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                String payNo = dbHelper.getSysvar("paycode_nal", database);
                dbHelper.close();
                // Собираем кассовый запрос
                JSONObject returnJSON = new JSONObject();
                JSONArray fJSON = new JSONArray();
                try {
                    // Название кассира
                    fJSON.put(new JSONObject().put("C", new JSONObject()
                            .put("cm", ReceiptBuilder.hexToText("Кассир"))));
                    // Позиция чека
                    fJSON.put(new JSONObject().put("S", new JSONObject()
                            .put("code", "1111111111111")
                            .put("name", ReceiptBuilder.hexToText("Нулевой чек"))
                            .put("price", "0")
                            .put("qty", "0")
                            .put("grp", "1")
                            .put("tax", "1")
                            .put("ctype", "0")
                    ));
                    // Оплата на сумму
                    fJSON.put(new JSONObject().put("P", new JSONObject()
                            .put("sum", Double.valueOf(ReceiptBuilder.hexToText("0")))
                            .put("no", ReceiptBuilder.hexToText(payNo))));
                    returnJSON.put("F", fJSON);
                } catch (JSONException e) {
                    // If a `put` throws, the request is still posted with whatever was added so
                    // far; this is "{}" when the failure happens before "F" is set.
                    e.printStackTrace();
                }
                ncdClient.postCheck(returnJSON.toString());
            }
        });
        xButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // Запрашиваем X-отчёт
                RegisterClient ncdClient = new RegisterClient(v.getContext(), ksaAddress);
                String response = ncdClient.fetchReport("10");
                if(response.equals("{}")) {
                    return;
                }
            }
        });
        moneyBoxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // Запрашиваем отчёт "102" у КСА
                RegisterClient ncdClient = new RegisterClient(v.getContext(), ksaAddress);
                String response = ncdClient.fetchReport("102");
                if(response.equals("{}")) {
                    return;
                }
            }
        });
        // The Z button uses the named `ButtonListener` rather than an inline listener, so the
        // Z-report dialog listeners can reach this activity through it.
        zButton.setOnClickListener(new ButtonListener(KSA_operations.this));
        stateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // Кнопка состояния ккм - опрашиваем и выводим
                detectKsa(KSA_operations.this, false);
            }
        });
        sknoStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // Получаем и выводим состояние СКНО
                RegisterClient ncdClient = new RegisterClient(v.getContext(), ksaAddress);
                // Report code "3" is requested and its raw reply is shown in a large toast; a "{}"
                // reply shows nothing.
                String response = ncdClient.fetchReport("3");
                if(response.equals("{}")) {
                    return;
                }
                showToast(response);
            }
        });
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // поиск КСА
                ProgressDialog pdia = new ProgressDialog(KSA_operations.this);
                pdia.setTitle("Поиск КСА");
                pdia.setMessage("Пожалуйста, подождите..");
                pdia.show();
                // Posting with a 100 ms delay lets the click return before the search starts, so
                // the progress dialog can appear first. The dialog is handed to the task.
                new Handler().postDelayed(new KsaSearchTask(
                        KSA_operations.this, pdia), 100);
            }
        });
        // Выключаем все кнопки
        disableButtons();
        // Пытаемся обнаружить КСА по сохранённому адресу без уведомлений
        new Handler().post(new Runnable(){
            @Override
            public void run() {
                detectKsa(KSA_operations.this, true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Another screen may have replaced the shared context while this one was hidden, so it is
        // set again on each resume.
        Menu.activeContext = this;
    }

    // функция проверки доступности ККМ
    public static void detectKsa(KSA_operations activity, Boolean silent) {
        String logMessage;
        JSONObject responseJSON;
        Intent serviceIntent;
        // The typed address is saved as `KSA_addr` before any reply arrives, so it stays stored
        // even when detection then fails.
        if(!activity.addrInput.getText().toString().isEmpty()) {
            activity.ksaAddress = activity.addrInput.getText().toString();
            activity.dbHelper.setSysvar("KSA_addr", activity.ksaAddress, activity.database);
            activity.stateButton.setBackgroundColor(Color.parseColor("#FFB346"));
            // Останавливаем сервис опроса КСА
            serviceIntent = new Intent(activity.getApplicationContext(), KSA_touch_service.class);
            // Polling is stopped before the status query and restarted only on success, so after
            // any failed detection the service stays stopped.
            activity.stopService(serviceIntent);
            RegisterClient ksaClient = new RegisterClient(activity, activity.ksaAddress);
            String response = ksaClient.fetchStatus();
            // A null or empty status reply counts as no register: buttons are disabled and the
            // state button returns to pink.
            if(response == null || response.isEmpty()) {
                activity.disableButtons();
                activity.stateButton.setBackgroundColor(Color.parseColor("#FFD3D3"));
                if(!silent)
                    activity.showToast("Нет ответа..");
                return;
            }
            try {
                responseJSON = new JSONObject(response);
                // Both keys are required; a missing "model" or "serial" throws `JSONException` and
                // takes the same path as invalid JSON.
                String responseModel = responseJSON.getString("model");
                String responseSerial = responseJSON.getString("serial");
                // Сохраняем серийный номер в файл
                try {
                    // The serial is also written to the app-private file "ksa_serial", overwriting
                    // any earlier content. Write errors are ignored and the sysvars below are
                    // still saved.
                    BufferedWriter fout = new BufferedWriter(new OutputStreamWriter(
                            activity.openFileOutput("ksa_serial", MODE_PRIVATE))
                    );
                    fout.write(responseSerial);
                    fout.close();
                }
                catch (FileNotFoundException e) { }
                catch (IOException e) { }
                activity.dbHelper.setSysvar("KSA_model", responseModel, activity.database);
                activity.dbHelper.setSysvar("KSA_serial", responseSerial, activity.database);
                if(!silent)
                    activity.showToast("Обнаружен КСА\n" + responseModel + " " + responseSerial + "!");
                activity.stateButton.setBackgroundColor(Color.parseColor("#CCFF99"));
                activity.enableButtons();
                // Запускаем сервис опроса КСА
                serviceIntent = new Intent(activity.getApplicationContext(), KSA_touch_service.class);
                // The service reads `KSA_addr` when it is created, so starting it only after the
                // address is saved makes it poll the newly detected register.
                activity.startService(serviceIntent);
                return;
            } catch (JSONException e) {
                activity.disableButtons();
                e.printStackTrace();
                logMessage = "Не корректный ответ!";
                if(!silent)
                    activity.showToast(logMessage);
                activity.stateButton.setBackgroundColor(Color.parseColor("#FFD3D3"));
            }
        } else {
            activity.disableButtons();
            activity.showToast("Введите адрес КСА");
        }
    }


    // Этот метод просто запрашивает у KSA номер последнего чека,
    // используется для автоподстановки в поле номера чека
    public String getLastCheckNumber() {
        // Fetches /cgi/chk and returns the "no" of the last element of the returned array.
        // Example: `[{"no":"41"},{"no":"42"}]` gives "42".
        RegisterClient ncdClient = new RegisterClient(getApplicationContext(), ksaAddress);
        ResponseFetcher responseFetcher = new ResponseFetcher();
        responseFetcher.sendRequest("get", ncdClient.buildUrl("/cgi/chk"), null, null, 0);
        JSONArray jsonResponse = null;
        try {
            jsonResponse = new JSONArray(responseFetcher.lastResponse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String NoLastCheck = "";
        if(jsonResponse != null && !jsonResponse.toString().isEmpty()) {
            // The raw reply goes to `handleResponse` only after it has parsed as an array.
            ncdClient.handleResponse(responseFetcher.lastResponse);
            try {
                // An empty array asks for index -1, which throws `JSONException`; that is caught
                // and "" is returned.
                JSONObject LastCheckJSON = jsonResponse.getJSONObject(jsonResponse.length() - 1);
                NoLastCheck = LastCheckJSON.getString("no");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return NoLastCheck;
    }

    // Этот метод запрашивает у KSA чек по запрошенному номеру и возвращает ответ
    public String queryCheckByNumber(String checkNo) {
        // A blank or whitespace-only number queries /cgi/chk with no parameter; otherwise the
        // number is appended as typed, e.g. "15" gives "/cgi/chk?no=15".
        String query = "";
        RegisterClient ncdClient = new RegisterClient(this, ksaAddress);
        ResponseFetcher responseFetcher = new ResponseFetcher();
        // Без номера запрашиваем /cgi/chk без параметра
        if(checkNo.trim().equals(""))
            query = "/cgi/chk";
        else
            query = "/cgi/chk?no=" + checkNo;
        responseFetcher.sendRequest("get", ncdClient.buildUrl(query), null, null, 0);
        String responseString = "";
        // Returns the raw reply text, or "" when there is none; only non-empty replies reach
        // `handleResponse`.
        if(responseFetcher.lastResponse != null && !responseFetcher.lastResponse.isEmpty()) {
            ncdClient.handleResponse(responseFetcher.lastResponse);
            responseString = responseFetcher.lastResponse;
        }
        return responseString;
    }


    /**
     * Also disables the return button, so leaving through Lock needs a detected register; the
     * state and find buttons are left enabled.
     */
    public void disableButtons() {
        outMoneyButton.setEnabled(false);
        inMoneyButton.setEnabled(false);
        xButton.setEnabled(false);
        zButton.setEnabled(false);
        sknoStateButton.setEnabled(false);
        killCheckButton.setEnabled(false);
        copyCheckButton.setEnabled(false);
        returnButton.setEnabled(false);
        nullCheckButton.setEnabled(false);
        moneyBoxButton.setEnabled(false);
    }

    public void enableButtons() {
        outMoneyButton.setEnabled(true);
        inMoneyButton.setEnabled(true);
        xButton.setEnabled(true);
        zButton.setEnabled(true);
        sknoStateButton.setEnabled(true);
        killCheckButton.setEnabled(true);
        copyCheckButton.setEnabled(true);
        returnButton.setEnabled(true);
        nullCheckButton.setEnabled(true);
        moneyBoxButton.setEnabled(true);
    }


    /**
     * "Yes" passes the stored "server" sysvar to the native sync method; "No" closes the dialog
     * without doing anything.
     */
    public void confirmServerSync() {
        AlertDialog.Builder alert = new AlertDialog.Builder(KSA_operations.this);
        alert.setTitle("Отправка данных");
        alert.setMessage("Произвести обмен с сервером?");
        alert.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Java_serverSync(dbHelper.getSysvar("server", database));
            }
        });
        alert.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    // Выводим увеличенное Toast уведомление
    public final void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // The text is enlarged by reaching into the toast's own view and assuming its first child
        // is a `TextView`.
        ViewGroup toastGroup = (ViewGroup) toast.getView();
        TextView toastTextView = (TextView) toastGroup.getChildAt(0);
        toastTextView.setTextSize(25);
        toast.show();
    }

    /**
     * The Z-report button's listener; the Z-report dialog's listeners reach the screen through it.
     */
    public static class ButtonListener implements View.OnClickListener {
        /**
         * The activity is kept so the Z dialog listeners, which receive this object, can reach the
         * screen.
         */
        public final KSA_operations operations;

        public ButtonListener(KSA_operations operations) {
            this.operations = operations;
        }

        @Override
        public void onClick(View v) {
            // Спрашиваем, печатать ли Z-отчёт с контрольной лентой
            AlertDialog.Builder alert = new AlertDialog.Builder(operations);
            alert.setTitle("Закрытие смены?");
            alert.setMessage("Z-отчет с контрольной лентой?");
            // Both Z-report listeners receive this listener object.
            alert.setPositiveButton("С контрольной", new ZreportFinalizeListener(this));
            alert.setNegativeButton("Без", new ZreportSaveListener(this));
            alert.show();
        }
    }
}
