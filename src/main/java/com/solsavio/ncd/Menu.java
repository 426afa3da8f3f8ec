/*
 * Main menu activity. It opens the app database and shows counts of goods, checks and documents,
 * the app version and a native device ID. Its buttons lead to trade, reports, settings, company
 * and server update. Trading first passes a database-version check and, outside demo mode, a
 * payment-code check, then opens the Lock screen with unlock_activity "trade_mode". A
 * StatusReceiver is given this activity in onCreate and unregistered in onDestroy. setOnlineStatus
 * and setOfflineStatus flip ksaOnline, which gates enableFiscalPrinter and the clock dialog.
 * KSA_touch_service is restarted when a KSA address is stored and is stopped in onDestroy.
 */
package com.solsavio.ncd;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.PermissionResultRunnable;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.menu.MenuDismissListener;
import app.menu.StatusReceiver;
import app.menu.MenuCancelListener;
import app.menu.EnableButtonTask;
import app.menu.NcdDatabaseHelper;
import app.menu.RegisterClient;
import app.menu.ResponseFetcher;
import app.menu.ClockSyncListener;
import app.menu.NoopClickListener;
import app.menu.DemoModeListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Menu extends AppCompatActivity {
    /**
     * Static reference set to the current Menu in both onCreate and onResume, so it points at the
     * most recently created or resumed instance.
     */
    public static Context activeContext;
    public NcdDatabaseHelper dbHelper = new NcdDatabaseHelper(this);
    public SQLiteDatabase database;
    public TextView versionLabel,totalGoodsLabel, totalDocsLabel, ksaModelLabel, ksaTimeLabel, androidIdLabel, totalChecksLabel;
    public ImageView ksaImage, company5Button, updateServerButton, powerOffImage;
    public Button tradeButton, reportsButton,docsButton, serviceButton;
    public BroadcastReceiver statusReceiver = null;
    public Boolean checkPending=false;
    /**
     * Read from the sysvars "KSA_addr" and "server"; both are read again in onResume so values
     * changed while another screen was on top take effect. An empty ksaAddress sends the trade
     * button to KSA_operations instead of the lock screen.
     */
    public String ksaAddress = "", serverAddress="";
    /**
     * Static and "0.0.0" until the package versionName is read in onCreate; the trade button
     * compares it with the database's "forversion" sysvar.
     */
    public static String appVersion = "0.0.0";

    /**
     * Counts taps on the KSA icon; it is reset to 0 each time registration is opened.
     */
    public Integer tapCount = 0;
    /**
     * Set true by setOnlineStatus and false by setOfflineStatus; while false, enableFiscalPrinter
     * sends nothing and the KSA clock label opens no dialog.
     */
    public Boolean ksaOnline = false;
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        activeContext = this;
        // Full list passed to the permission request. The grant check below covers every entry
        // except RECEIVE_BOOT_COMPLETED.
        String[] necessaryPermissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
                Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.VIBRATE,
                Manifest.permission.CALL_PHONE
        };
        try {
            // True only when every checked permission is granted, so a single missing grant
            // requests the whole list again.
            boolean permissionsOk = ContextCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
            if (!permissionsOk) {
                int requestCode = 0;
                // From API 23, permissions are requested at runtime. Older versions instead post a
                // PermissionResultRunnable with the same list and request code 0 to the main
                // looper.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    validateRequestPermissionsRequestCode(requestCode);
                    requestPermissions(necessaryPermissions, requestCode);
                } else {
                    new Handler(Looper.getMainLooper()).post(new PermissionResultRunnable(necessaryPermissions, this, requestCode));
                }
            }
        } catch (Exception ex) {
        }
        // The database must be open before any getSysvar call below, starting with the orientation
        // check.
        database = dbHelper.getWritableDatabase();
        checkPending = false;
        if(dbHelper.getSysvar("trademode_vertical", database).equals("1")){setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
        totalGoodsLabel = findViewById(R.id.lbTotalGoods); totalChecksLabel = findViewById(R.id.lbTotalChecks);
        totalDocsLabel = findViewById(R.id.lbTotalDocs); ksaModelLabel = findViewById(R.id.lbKSAmodel);
        ksaTimeLabel = findViewById(R.id.lbKSATime); androidIdLabel = findViewById(R.id.lbAndroidID);
        versionLabel = findViewById(R.id.lbVer); versionLabel.setText("---");
        // versionName from the package, such as "1.2.3"; if the lookup fails, appVersion keeps its
        // previous static value and the label shows that.
        try { PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {e.printStackTrace();} versionLabel.setText("v"+appVersion);
        tradeButton = findViewById(R.id.btTrade); docsButton = findViewById(R.id.btDocs);reportsButton = findViewById(R.id.btReports); serviceButton = findViewById(R.id.btService); powerOffImage = findViewById(R.id.btPwrOff); ksaImage = findViewById(R.id.ivKSA);
        updateServerButton = findViewById(R.id.btUpdateServer); company5Button = findViewById(R.id.btCompany5);
        androidIdLabel.setText(Java_getID());
        powerOffImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        tradeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                // The database must have been built for this app version
                Boolean DBupgradeRequired = true; final Context UIcontext = v.getContext();
                // A missing, empty or "0" forversion leaves DBupgradeRequired true. Otherwise the
                // dots are stripped from both versions and the numbers compared: "1.2.3" becomes
                // 123, and an app version of "1.2.3" matches it, so trading may proceed.
                String forVersion = dbHelper.getSysvar("forversion", database);
                if((forVersion != null) && (!forVersion.equals("")) && (!forVersion.equals("0"))){
                    Integer dbVerInt = Integer.valueOf(Integer.parseInt(forVersion.replace(".","")));
                    Integer appViverInt = Integer.parseInt(appVersion.replace(".",""));
                    if(dbVerInt.equals(appViverInt))   DBupgradeRequired = false;
                }
                if(DBupgradeRequired){
                    AlertDialog.Builder builder = new AlertDialog.Builder(UIcontext);
                    builder.setTitle("Внимание!"); builder.setMessage("Версия приложения не соответствует версии БД! Пожалуйста, произведите обмен с личным кабинетом для выгрузки данных. Затем выполните \"Очистку БД\" в настройках и снова загрузите данные");
                    builder.setPositiveButton("Ок", new MenuCancelListener(Menu.this)); builder.show();
                } else {
                    String sysPayCodeNal = dbHelper.getSysvar("paycode_nal", database); String sysPayCodeBN = dbHelper.getSysvar("paycode_bn", database); String sysPayCodeCert = dbHelper.getSysvar("paycode_cert", database);
                    String demoMode = dbHelper.getSysvar("demo", database);
                    // Payment codes are required only outside demo mode, where demo is "" or "0":
                    // nal, bn and cert must all be non-empty, or the user is sent to
                    // ServiceOptions. Any other demo value skips this check.
                    if (((demoMode.equals("") || (demoMode.equals("0"))) && (sysPayCodeNal == null || sysPayCodeNal.isEmpty() || sysPayCodeBN == null || sysPayCodeBN.isEmpty() || sysPayCodeCert == null || sysPayCodeCert.isEmpty()))) {
                        Toast.makeText(v.getContext(), "Внимание! Укажите коды платежей в настройках", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getApplicationContext(), ServiceOptions.class));
                    } else {
                        // With a stored KSA address, enableFiscalPrinter starts its background
                        // request and the Lock screen opens with unlock_activity "trade_mode" and
                        // type "trade", which Lock forwards to Trade after a correct password.
                        // Without an address, KSA_operations opens instead.
                        if (!ksaAddress.equals("")) {enableFiscalPrinter(); Intent lockIntent = new Intent(getApplicationContext(), Lock.class); lockIntent.putExtra("unlock_activity", "trade_mode"); lockIntent.putExtra("type", "trade"); startActivity(lockIntent);} else {startActivity(new Intent(getApplicationContext(), KSA_operations.class));}
                    }
                }
            }
        });
        serviceButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { startActivity(new Intent(getApplicationContext(), ServiceOptions.class)); } });
        reportsButton.setOnClickListener(new View.OnClickListener() {
            // Reports also asks the fiscal printer to be enabled before opening KSA_operations;
            // the request runs on its own thread, so the activity can start before it answers.
            @Override public void onClick(View v) {enableFiscalPrinter(); startActivity(new Intent(getApplicationContext(), KSA_operations.class)); } });
        docsButton.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {}});
        ksaImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                refreshCounts();
            }
        });
        // These two sysvars are overwritten with "3000" and "1" on every creation of this
        // activity, whatever was stored before.
        dbHelper.setSysvar("KSA_touch_interval", "3000", database); dbHelper.setSysvar("KSA_customprice", "1", database);
        ksaAddress = dbHelper.getSysvar("KSA_addr", database);
        serverAddress = dbHelper.getSysvar("server", database);
        // refreshCounts needs the count labels and the open database, and setOfflineStatus needs
        // ksaImage, so both must run after the findViewById calls above.
        refreshCounts(); setOfflineStatus();
        IntentFilter intentFilter = new IntentFilter(); intentFilter.addAction("com.solsavio.ncd.STATUS");  intentFilter.addAction("com.solsavio.ncd.ERROR"); intentFilter.addAction("com.solsavio.ncd.ERRORCLEAR"); intentFilter.addAction("com.solsavio.ncd.MAINPROGRESS");
        // The receiver listens for the four actions in the filter and is given this activity; the
        // matching unregisterReceiver is in onDestroy.
        statusReceiver = new StatusReceiver(this); registerReceiver(statusReceiver, intentFilter);
        if(!ksaAddress.equals("")) {
            // Stopping before starting ends any running instance, so the service starts again with
            // the address just read.
            if (ksaAddress!=null && !ksaAddress.isEmpty()) {stopService(new Intent(getApplicationContext(), KSA_touch_service.class));
                startService(new Intent(getApplicationContext(), KSA_touch_service.class));}
        }
        company5Button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                 Intent userAgreementIntent = new Intent(v.getContext(), Company5.class); startActivity(userAgreementIntent);
            }
        });
        updateServerButton.setOnClickListener(new MenuButtonHolder(Menu.this) {
            // The button is disabled for 10000 ms. EnableButtonTask receives this
            // MenuButtonHolder, whose menu field gives it the activity. The server address is read
            // from the sysvar again at click time, not taken from serverAddress.
            @Override public void onClick(View v) {updateServerButton.setEnabled(false); new Handler().postDelayed(new EnableButtonTask(this), 10000);
                Java_ServerUpdate(dbHelper.getSysvar("server", database));
            }
        });
        String demoMode = dbHelper.getSysvar("demo", database);
        // The demo offer appears 3000 ms after creation only when demo is "" or "0", no server is
        // stored and the goods table counts "0" rows.
        if((demoMode.equals("") || (demoMode.equals("0"))) && (serverAddress.equals("") && dbHelper.queryString("select count(*) as gc from goods","gc",database).equals("0"))){
            new Handler().postDelayed(new Runnable() {@Override public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(Menu.this); builder.setTitle("Хотите попробовать в режиме демонстрации?");
                builder.setPositiveButton("Да", new DemoModeListener(Menu.this, Menu.this));
                builder.setNegativeButton("Нет", new MenuDismissListener(Menu.this)); builder.show();
            }
            }, 3000); }
        ksaImage = findViewById(R.id.ivKSA);
        // Repeated taps on the KSA icon open the registration screen
        ksaImage.setOnClickListener(new View.OnClickListener() {
            // The eighth tap makes tapCount 8, which is greater than 7, so the count resets to 0
            // and the native Reg is called.
            @Override public void onClick(View v) { tapCount++; if (tapCount>7){tapCount=0; Reg();} }
        });
        ksaTimeLabel.setOnClickListener(new ClockSyncAction(Menu.this) {
            // The dialog is shown only while ksaOnline is true. ClockSyncListener receives this
            // ClockSyncAction and reaches the menu through its menu field.
            @Override public void onClick(View v) {if(ksaOnline) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("Время КСА");
                builder.setMessage("Установить текущее время на КСА? Смена должна быть закрыта.");
                builder.setPositiveButton("Установить", new ClockSyncListener(this));
                builder.setNegativeButton("Отмена", new NoopClickListener(this));
                builder.show();
            }
            }
        });
    }
    /**
     * Builds a RegisterClient for the current ksaAddress. When ksaOnline is true, a background
     * thread sends a GET to /cgi/setfprn?on=1 and passes any non-null, non-empty JSON reply to
     * handleResponse. The network call runs off the main thread, and nothing is sent while
     * offline.
     */
    public void enableFiscalPrinter(){
        final RegisterClient engine = new RegisterClient(this.getApplicationContext(), ksaAddress);
        if (ksaOnline) { new Thread(new Runnable() { @Override public void run() {
            JSONObject jSONObject;
            if ((jSONObject = (new ResponseFetcher()).sendRequest("get", engine.buildUrl("/cgi/setfprn?on=1"), "", null, 10)) != null && !jSONObject.toString().isEmpty()) {
                engine.handleResponse(jSONObject.toString()); jSONObject.toString();
            }
        } }).start(); }
    }
    public native int      Java_ServerUpdate(String addr);
    public native String   Java_getID();
    public native void Reg();
    static {
        System.loadLibrary("ncd");

    }
    @Override public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, and stops the service started there.
        unregisterReceiver(statusReceiver);
        stopService(new Intent(getApplicationContext(), KSA_touch_service.class));
    }
    @Override public void onResume() {
        // Recounts the rows and restores activeContext, since another screen may have changed the
        // data or replaced the reference.
        super.onResume(); refreshCounts(); activeContext = this;
        ksaAddress = dbHelper.getSysvar("KSA_addr", database);
        serverAddress = dbHelper.getSysvar("server", database);
    }
    public void setOfflineStatus(){
        // Resets ksaOnline and shows the off icon and "offline" in both KSA labels.
        ksaOnline = false; ksaImage.setImageDrawable(getResources().getDrawable(R.drawable.titan_a_off)); ksaModelLabel.setText("offline");
        ksaTimeLabel.setText("offline");
    }
    public void setOnlineStatus(String model, String name, String time, String checkNumber, String documentsNumber, String message){
        // Sets ksaOnline and clears checkPending; the icon and model label follow.
        ksaOnline = true; checkPending = false;
        ksaImage.setImageDrawable(getResources().getDrawable(R.drawable.titan_a_on));
        ksaModelLabel.setText(model.toString()+" "+name.toString());
        if(time!=null && !time.isEmpty()){long timeNow = System.currentTimeMillis();
            // time is in seconds and is multiplied by 1000 for Date; for example, "60" becomes
            // 60000 ms. It is then shown as "dd-MM-yyyy, HH:mm". A null or empty time leaves the
            // label and its colour unchanged.
            long ksaTimeInt = Long.parseLong(time)*1000; Date date = new Date(ksaTimeInt);
            DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy, HH:mm");
            ksaTimeLabel.setText(formatter.format(date));
            // Highlight the KSA clock when it differs by more than three minutes
            long timeDiff=Math.abs(timeNow-ksaTimeInt);
            // 180000 ms is three minutes. A 200-second gap gives 200000, so the label turns red; a
            // 60-second gap gives 60000, so it stays grey.
            ksaTimeLabel.setTextColor( Color.parseColor(timeDiff>180000 ? "#fc0324" : "#787878"));

        }
        if (message!=null){ message.isEmpty(); }
        // Both counts must be decimal integer strings; Integer.valueOf throws
        // NumberFormatException otherwise, after the labels above have already been set.
        int checknumberi = Integer.valueOf(checkNumber); int documentnumberi = Integer.valueOf(documentsNumber);
    }
    public void refreshCounts(){
        // A null or empty query result is shown as "-----" instead of a count.
        String newGoodsCount = dbHelper.queryString("select count(_id) as c from goods", "c", database); if ((newGoodsCount == null) || (newGoodsCount.isEmpty())) { newGoodsCount = "-----"; } totalGoodsLabel.setText(newGoodsCount);
        String newChecksCount = dbHelper.queryString("select count(_id) as c from checks", "c", database); if ((newChecksCount == null) || (newChecksCount.isEmpty())) { newChecksCount = "-----"; } totalChecksLabel.setText(newChecksCount);
        // The documents total is the number of non-null GUIDs in documents_iv plus the number of
        // rows in Zreports, taken in a single query.
        String newDocsCount = dbHelper.queryString("select count(GUID)+(select count(_id) from Zreports) as c from documents_iv", "c", database); if ((newDocsCount == null) || (newDocsCount.isEmpty())) { newDocsCount = "-----"; } totalDocsLabel.setText(newDocsCount);
    }

    /** The KSA clock's click listener; the clock dialog's listeners reach the menu through it. */
    public abstract static class ClockSyncAction implements View.OnClickListener {
        public final Menu menu;

        public ClockSyncAction(Menu menu) {
            this.menu = menu;
        }
    }

    /** The server update button's listener; EnableButtonTask reaches the menu through it. */
    public abstract static class MenuButtonHolder implements View.OnClickListener {
        public final Menu menu;

        public MenuButtonHolder(Menu menu) {
            this.menu = menu;
        }
    }
}
