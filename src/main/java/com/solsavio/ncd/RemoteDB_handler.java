/*
 * Synchronises the app's local SQLite data with a remote HTTP server and fetches a license key
 * from it. The constructor opens a writable database through the helper, reads the device id from
 * the native library and loads the request timeout. The constructor must run before any task is
 * started, because every task reads these fields. Each public entry method creates a
 * ProgressDialog and starts one AsyncTask. The download task replaces local measures, users and
 * discounts and inserts goods and barcodes. The upload task sends every Z-report row. The license
 * task stores a new key in a private file. All tasks share one database handle and one dialog
 * field.
 */
package com.solsavio.ncd;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import app.menu.NcdDatabaseHelper;
import app.menu.ResponseFetcher;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the open database, server address, timeout and device id that the three inner tasks read
 * through the outer instance.
 */
public class RemoteDB_handler {
    public NcdDatabaseHelper dbh;
    public SQLiteDatabase db;
    public Context context;
    public String remote_addr = "";
    /**
     * Passed as the last argument of every sendRequest call; the default of 30 is replaced in the
     * constructor when the server_timeout sysvar is non-empty.
     */
    public Integer ServerTimeout = 30; //секунд
    /**
     * An empty value makes each task's doInBackground return before any request is sent.
     */
    public String androidId;
    public NotificationCompat.Builder builder;
    public NotificationManagerCompat notificationManager;
    /**
     * Each entry method assigns a new dialog here, and the task callbacks read this field when
     * they run, not the dialog created for them.
     */
    public ProgressDialog loader = null;

    static {
        // Runs once when the class is initialised; the native methods below need this library to
        // be loaded before they are called.
        System.loadLibrary("ncd");
    }

    public native String Java_getAID();

    /**
     * Receives the semicolon-separated id=price string that FetchDataTask builds from the
     * downloaded goods.
     */
    public native void Java_wrp(String lic);
    public native String Java_getLIC(); // чтение лицензии

    public native String Java_getKSA(); // запрос серийного номера точки (через KSA)

    /**
     * Opens the database once; the same db handle is then used by the constructor and by every
     * background task.
     */
    public RemoteDB_handler(Context context, String remote_addr) {
        this.context = context;
        dbh = new NcdDatabaseHelper(this.context);
        db = dbh.getWritableDatabase();

        this.remote_addr = remote_addr;
        this.androidId = Java_getAID();
        // An empty sysvar keeps the default of 30; a value such as "45" becomes 45, while a
        // non-numeric value makes Integer.valueOf throw out of the constructor.
        if (!dbh.getSysvar("server_timeout", db).equals(""))
            ServerTimeout = Integer.valueOf(dbh.getSysvar("server_timeout", db));
    }

    /**
     * Returns "" at once, because the work runs asynchronously; this dialog is shown in the task's
     * onPreExecute rather than here.
     */
    public String GetRemoteLicense() {
        loader = new ProgressDialog(this.context);
        loader.setTitle("Попытка лицензирования");

        FetchLicenseTask fetchLic = new FetchLicenseTask();
        fetchLic.execute();
        return "";
    }

    /**
     * Shows the dialog before starting the download task; the returned "" carries no result.
     */
    public String RemoteGetData() {
        loader = new ProgressDialog(this.context);
        loader.setTitle("Пожалуйста, подождите");
        loader.setMessage("Загрузка данных..");
        loader.show();

        FetchDataTask fetchTask = new FetchDataTask();
        fetchTask.execute();
        return "";
    }

    /**
     * Shows the dialog before starting the upload task; the outcome is reported later by a toast.
     */
    public String RemoteSendData() {
        loader = new ProgressDialog(this.context);
        loader.setTitle("Пожалуйста, подождите");
        loader.setMessage("Выгрузка данных..");
        loader.show();

        SendReportsTask sendTask = new SendReportsTask();
        sendTask.execute();
        return "";
    }

    /**
     * Creates a Toast, so it is called only from onPostExecute, which runs on the UI thread.
     */
    public void notify_post(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Downloads the catalogue in one GET request and writes each JSON section into its own table,
     * in this order: measures, goods with barcodes, kassirs, discounts.
     */
    public class FetchDataTask extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... strings) {
            super.onProgressUpdate(strings);
            // Only the first published string is shown; every publishProgress call passes exactly
            // one.
            if(loader!=null) loader.setMessage(strings[0]);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (androidId.equals("")) return null;

            publishProgress("Запрос данных на сервере..");

            ResponseFetcher fetcher = new ResponseFetcher();
            // The price, storeloc and point sysvars and the app version are appended as they are,
            // without URL encoding.
            JSONObject respJson = fetcher.sendRequest("get", "http://" + remote_addr +
                    "/exports.php?params[action]=getdata&params[price]=" +
                    dbh.getSysvar("price", db) + "&params[storeloc]=" +
                    dbh.getSysvar("storeloc", db) + "&params[point]=" +
                    dbh.getSysvar("point", db) + "&params[appver]=" +
                    Menu.appVersion + "&params[android_id]=" + androidId,
                    null, null, ServerTimeout);
            // A null or empty response skips every section and only publishes the empty-response
            // message.
            if (respJson != null && !respJson.toString().isEmpty()) {
                publishProgress("Данные приняты..");
                //region measures
                db.beginTransaction();
                try {
                    if (androidId.equals("")) return null;

                        JSONArray measures = respJson.getJSONArray("measures");
                        if (measures != null) {
                            // The drop, the recreate and the inserts share one transaction, so a
                            // JSONException before setTransactionSuccessful rolls back to the
                            // previous measures table.
                            db.execSQL("DROP TABLE IF EXISTS measures");
                            db.execSQL("CREATE TABLE IF NOT EXISTS measures ( _id INTEGER PRIMARY KEY autoincrement,  measureid INTEGER NOT NULL,  measurename TEXT,  measureshort TEXT, accuracy REAL NOT NULL DEFAULT 1 )");
                            for (int i = 0; i < measures.length(); i++) {
                                // The counter is zero-based, so with 5 measures the messages run
                                // from "0 из 5" to "4 из 5".
                                publishProgress("Обработано ед. измерения " + String.valueOf(i) + " из " + String.valueOf(measures.length()));
                                String id = measures.getJSONObject(i).getString("id");
                                String measurename = measures.getJSONObject(i).getString("measurename");
                                String measureshort = measures.getJSONObject(i).getString("measureshort");
                                String accuracy = measures.getJSONObject(i).getString("accuracy");
                                dbh.insertMeasure(id, measurename, measureshort, accuracy, db);
                            }
                        }
                        db.setTransactionSuccessful();

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }

                //endregion
                //region Goods
                String wraps = "";
                // Goods and barcodes are written without a surrounding transaction, so rows
                // inserted before an exception stay in the database.
                try {
                    if (androidId.equals("")) return null;

                    JSONArray go = respJson.getJSONArray("goods");
                    for (int i = 0; i < go.length(); i++) {
                        publishProgress("Обработано товаров " + String.valueOf(i) + " из "
                                + String.valueOf(go.length()));
                        String i_goodsid = go.getJSONObject(i).getString("id");
                        String i_article = go.getJSONObject(i).getString("article");
                        String i_articlecomplex = go.getJSONObject(i).getString("articlecomplex");
                        String i_articlecontragent = go.getJSONObject(i).getString("articlecontragent");
                        String i_available = go.getJSONObject(i).getString("available");
                        String i_brand = go.getJSONObject(i).getString("brand");
                        String i_cargoqnt = go.getJSONObject(i).getString("cargoqnt");
                        String i_country = go.getJSONObject(i).getString("country");
                        String i_cubage = go.getJSONObject(i).getString("cubage");
                        String i_goodscomment = go.getJSONObject(i).getString("goodscomment");
                        String i_goodsname = go.getJSONObject(i).getString("goodsname");
                        String i_goodsshort = go.getJSONObject(i).getString("goodsshort");
                        String i_hit = go.getJSONObject(i).getString("hit");
                        String i_isnew = go.getJSONObject(i).getString("isnew");
                        String i_action = go.getJSONObject(i).getString("action");
                        String i_manufacturer = go.getJSONObject(i).getString("manufacturer");
                        String i_measure = go.getJSONObject(i).getString("measure");
                        String i_packqnt = go.getJSONObject(i).getString("packqnt");
                        String i_packunit = go.getJSONObject(i).getString("packunit");
                        String i_sale = go.getJSONObject(i).getString("sale");
                        String i_status = go.getJSONObject(i).getString("status");
                        String i_price = go.getJSONObject(i).getString("price");
                        String i_type = go.getJSONObject(i).getString("type");
                        String i_rests = go.getJSONObject(i).getString("rests");
                        String i_ts = go.getJSONObject(i).getString("ts");
                        /*простое добавление*/
                        dbh.insertGoods(Integer.valueOf(i_goodsid), i_article, i_articlecomplex,
                                i_articlecontragent,
                                i_goodscomment, i_goodsname, i_goodsshort, Integer.valueOf(i_measure),
                                Integer.valueOf(i_country), Integer.valueOf(i_brand),
                                Integer.valueOf(i_manufacturer), Integer.valueOf(i_status),
                                Integer.valueOf(i_available), Float.valueOf(i_cargoqnt),
                                Integer.valueOf(i_packunit), Float.valueOf(i_packqnt),
                                Integer.valueOf(i_hit),
                                Integer.valueOf(i_sale), Integer.valueOf(i_action), Integer.valueOf(i_isnew),
                                Float.valueOf(i_cubage), i_type, db);

                        // getString returns the text "null" for a JSON null, hence that check;
                        // goods 12 at "3,50" and goods 15 at "10" give wraps "12=3.50;15=10".
                        if ((i_price != null) && (!i_price.equals("") && !i_price.equals("null"))) {
                            if (!wraps.equals("")) wraps += ";";
                            wraps += i_goodsid + "=" + i_price.replace(",", ".");
                        }

                        // The barcodes field is a JSON string parsed a second time; an error here
                        // only skips the rest of this item's barcodes, and the goods loop
                        // continues.
                        try {
                            String barcodes = go.getJSONObject(i).getString("barcodes");
                            JSONArray barr = new JSONArray(barcodes);
                            for (int ii = 0; ii < barr.length(); ii++) {
                                String brc = barr.getJSONObject(ii).getString("barcode");
                                String bartype = barr.getJSONObject(ii).getString("bartype");
                                dbh.insertBarcode(Integer.valueOf(i_goodsid), brc, Integer.valueOf(bartype), db);
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }

                // Called once after the loop, so prices gathered before an early exit are still
                // passed on.
                if (!wraps.equals("")) Java_wrp(wraps); //обновляем прайс
                //endregion

                //region Kassirs

                //не забыть удалить кассиров
                db.beginTransaction();
                // The delete runs inside the transaction, so if a kassir entry fails to parse,
                // endTransaction without success restores the previous users.
                db.execSQL("DELETE FROM users");
                try {
                    JSONArray ks = respJson.getJSONArray("kassirs");
                    for (int i = 0; i < ks.length(); i++) {
                        publishProgress("Обработано кассиров " + String.valueOf(i) + " из " + String.valueOf(ks.length()));
                        String id = ks.getJSONObject(i).getString("id");
                        String opername = ks.getJSONObject(i).getString("opername");
                        String realname = ks.getJSONObject(i).getString("realname");
                        String pass = ks.getJSONObject(i).getString("pass");
                        String phone = ks.getJSONObject(i).getString("phone");
                        String role = ks.getJSONObject(i).getString("role");
                        // Id and role must be integer strings; the other fields are stored as
                        // received.
                        dbh.insertUser(Integer.valueOf(id), Integer.valueOf(role), opername, realname, pass, phone, db);
                    }
                    db.setTransactionSuccessful();
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
                //endregion

                //region Discounts
                //не забыть удалить все
                db.beginTransaction();
                // As with users, a parse failure rolls this delete back and keeps the old
                // discounts.
                db.execSQL("delete from discounts");
                try {
                    JSONArray ds = respJson.getJSONArray("discounts");
                    for (int i = 0; i < ds.length(); i++) {
                        publishProgress("Обработано скидок/наценок " + String.valueOf(i) + " из " +
                                String.valueOf(ds.length()));
                        String discbar = ds.getJSONObject(i).getString("discbar");
                        String discname = ds.getJSONObject(i).getString("discname");
                        String discvalue = ds.getJSONObject(i).getString("discvalue");
                        String info = ds.getJSONObject(i).getString("info");
                        String storeloc = ds.getJSONObject(i).getString("storeloc");

                        // Only storeloc is parsed to an integer; the discount value is kept as a
                        // string.
                        dbh.insertDiscount(discbar, discname, Integer.valueOf(storeloc), discvalue, info, db);
                    }
                    db.setTransactionSuccessful();
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
                //endregion

            } else {
                publishProgress("Пустой ответ сервера");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs even when doInBackground returned early or received an empty response, so the
            // completion toast is shown in those cases too.
            if (loader != null) loader.dismiss();
            notify_post("Прием данных завершен");
            // The class name of Menu.activeContext is compared as a string, but the cast is of
            // this handler's own context, which must then be a Menu instance.
            if (Menu.activeContext.getClass().toString().equals("class com.solsavio.ncd.Menu")) {
                ((Menu)context).refreshCounts();
            }
        }

    }

    /**
     * Asks the server for a license key using the serial from the native library and saves it only
     * when it differs from the current one.
     */
    public class FetchLicenseTask extends AsyncTask<Void, String, Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog created in GetRemoteLicense is shown here, on the UI thread, before the
            // background work starts.
            loader.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (androidId.equals("")) return null;

            // Both values come from the native library; an empty serial skips the request
            // entirely.
            String serial = Java_getKSA();
            String license = Java_getLIC();
            if(!serial.equals("")){
                publishProgress("Запрос удаленной лицензии..");
                ResponseFetcher fetcher = new ResponseFetcher();
                JSONObject respJson = fetcher.sendRequest("get", "http://" + remote_addr +
                                "/exports.php?params[action]=getlicense&params[ksasn]=" +serial + "&params[android_id]=" + androidId,
                        null, null, ServerTimeout);
                if (respJson != null && !respJson.toString().isEmpty()) {
                    try {
                        JSONObject licensecont = respJson.getJSONObject("license");
                        String receivedLic = licensecont.getString("key");

                        // A missing, empty or unchanged key leaves the stored license untouched.
                        if(receivedLic!=null && !receivedLic.equals("") && !receivedLic.equals(license)) {
                            //write license
                            try {
                                // MODE_PRIVATE replaces any existing lickey content with the new
                                // key; write errors are caught and ignored.
                                BufferedWriter fout = new BufferedWriter(
                                        new OutputStreamWriter(context.openFileOutput("lickey", Context.MODE_PRIVATE)));
                                fout.write(receivedLic);
                                fout.close();
                            }
                            catch (FileNotFoundException e) {
                            }
                            catch (IOException e) {
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else publishProgress("Пустой ответ сервера");

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... strings) {
            super.onProgressUpdate(strings);
            if(loader!=null)
                loader.setMessage(strings[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(loader!=null)
                loader.dismiss();
        }
    }

    /**
     * Uploads every stored Z report, one GET request per row, and reports failure if any response
     * was null.
     */
    public class SendReportsTask extends AsyncTask<Void, String, Void> {
        /**
         * Set by doInBackground and read in onPostExecute; it starts false and is only ever set to
         * true.
         */
        public boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... strings) {
            super.onProgressUpdate(strings);
            if(loader!=null) loader.setMessage(strings[0]);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (androidId.equals("")) return null;
            publishProgress("Отправка данных на сервер..");
            ResponseFetcher fetcher = new ResponseFetcher();

            // Reads all rows without a filter, and no row is deleted here, so each run sends every
            // stored report again.
            Cursor zcur = db.rawQuery("select * from Zreports", null);
            if(zcur.moveToFirst()) {
                do {
                    // androidId does not change inside the loop, so this check cannot stop it
                    // after the first row.
                    if (androidId.equals("")) break;
                    String u_id = zcur.getString(zcur.getColumnIndex("rep_uuid"));
                    // Uri.encode writes a space as "%20", while URLEncoder below writes it as "+";
                    // rep_uuid itself is sent unencoded.
                    String currZ = Uri.encode(zcur.getString(zcur.getColumnIndex("currZ")));
                    String closetime = Uri.encode(zcur.getString(zcur.getColumnIndex("closetime")));

                    String model = "";
                    try {
                        // An unsupported encoding exception leaves the field as an empty string,
                        // and the report is still sent.
                        model = URLEncoder.encode(zcur.getString(zcur.getColumnIndex("ksa_model")), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    String name = "";
                    try {
                        name = URLEncoder.encode(zcur.getString(zcur.getColumnIndex("ksa_name")), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    String serial = "";
                    try {
                        serial = URLEncoder.encode(zcur.getString(zcur.getColumnIndex("ksa_serial")), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    String report = "";
                    try {
                        // The whole report body travels in the query string, URL-encoded as UTF-8.
                        report = URLEncoder.encode(zcur.getString(zcur.getColumnIndex("rep_body")), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    JSONObject respJson = fetcher.sendRequest("get","http://" + remote_addr +
                        "/imports.php?params[action]=postz&params[uuid]=" + u_id +
                        "&params[appver]=" + Menu.appVersion +
                        "&params[model]=" + model +
                        "&params[name]=" + name +
                        "&params[serial]=" + serial +
                        "&params[currz]=" + currZ +
                        "&params[closetime]=" + closetime +
                        "&params[data]=" + report +
                        "&params[android_id]=" + androidId, null, null, ServerTimeout);
                    // One null response marks the whole batch as failed, but the loop still sends
                    // the remaining rows.
                    if (respJson == null) failed = true;

                } while(zcur.moveToNext());
            }
            // Closed after the loop, whether or not the cursor had rows.
            zcur.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (loader != null) loader.dismiss();
            // The toast reflects only whether any response was null, not how many reports were
            // sent.
            notify_post(failed ? "Пустой ответ сервера" : "Отправка завершена!");
            // Unlike the download task, this casts Menu.activeContext itself after the class-name
            // check.
            if (Menu.activeContext.getClass().toString().equals("class com.solsavio.ncd.Menu")) {
                ((Menu)Menu.activeContext).refreshCounts();
            }
        }
    }
}
