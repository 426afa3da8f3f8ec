/*
 * Gives the tests one way to reach the app. Each accessor builds a new NcdDatabaseHelper on the
 * Robolectric application, and the sysvar and query helpers pass it a database opened through
 * db(). The file helpers work in the app's private files directory. The screen tests call device
 * and shop in setUp, open screens with open or trade, and advance the main looper by hand with
 * idle, idleFor or waitFor.
 */
package com.solsavio.ncd;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import app.menu.NcdDatabaseHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Shared set-up of the app's tests: the device, a small shop in the database, the main looper. */
final class Fixture {

    private Fixture() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a new helper on every call. db() opens the writable database through yet another new
     * instance, so sysvar, setSysvar and query call one helper with a database opened by a
     * different one.
     */
    static NcdDatabaseHelper helper() {
        return new NcdDatabaseHelper(app());
    }

    static SQLiteDatabase db() {
        return helper().getWritableDatabase();
    }

    static String sysvar(String name) {
        return helper().getSysvar(name, db());
    }

    static void setSysvar(String name, String value) {
        helper().setSysvar(name, value, db());
    }

    static String query(String sql, String column) {
        return helper().queryString(sql, column, db());
    }

    /** A device with an ID and sounds that play, as on a phone. */
    static void device() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        // Every media source is reported as 100 ms long with no preparation delay, so the app's
        // sounds can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Grants these permissions up front, so permission checks in any screen, the camera
        // included, find them granted.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
                Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.VIBRATE, Manifest.permission.CALL_PHONE);
    }

    /**
     * Goods 1 (pieces, barcode 4600000000015, 10.00), 2 (weight, 5.50) and 3 (no barcode, -2.00),
     * cashier "Иван" with password 1111, pay codes 1/4/2, the app's version.
     */
    static void shop() throws Exception {
        NcdDatabaseHelper h = helper();
        SQLiteDatabase db = db();
        // Goods 1 and 3 use measure 1 and goods 2 uses measure 2. Only goods 1 and 2 get barcode
        // rows.
        h.insertMeasure("1", "Штука", "шт", "1", db);
        h.insertMeasure("2", "Килограмм", "кг", "0.001", db);
        goods(1, "Молоко", 1);
        goods(2, "Сыр", 2);
        goods(3, "Пакет возвратный", 1);
        h.insertBarcode(1, "4600000000015", 1, db);
        h.insertBarcode(2, "4600000000028", 1, db);
        h.insertUser(1, 1, "Иван", "Иван Иванов", "1111", "", db);
        h.setSysvar("paycode_nal", "1", db);
        h.setSysvar("paycode_bn", "4", db);
        h.setSysvar("paycode_cert", "2", db);
        h.setSysvar("storeloc", "1", db);
        h.setSysvar("forversion", "1.0.0", db);
        // Prices are kept in the private file prices as id=value pairs separated by ';', not in
        // the goods rows.
        prices("1=10.00;2=5.50;3=-2.00");
    }

    static void goods(int id, String name, int measure) {
        // Every goods row gets the article A plus its id, such as A1 for goods 1. The name is used
        // for both name fields, and the remaining fields are fixed.
        helper().insertGoods(id, "A" + id, "", "", "", name, name, measure, 1, 1, 1, 1, 1, 1f, 1, 1f, 0, 0, 0, 0, 0f, "1", db());
    }

    static void prices(String list) throws Exception {
        write("prices", list);
    }

    /** Writes a private file of the app. */
    static void write(String name, String text) throws Exception {
        Files.write(new File(app().getFilesDir(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String file(String name) throws Exception {
        File file = new File(app().getFilesDir(), name);
        // Returns null for a missing file, so a test can tell that apart from an empty one.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (background work included), at most 15 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 300 rounds, each a 50 ms real sleep that lets other threads progress plus 100
        // ms of looper time. When time runs out the loop returns without failing, so callers
        // assert the condition again afterwards.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idleFor(100);
        }
    }

    static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        return dialog;
    }

    static void press(AlertDialog dialog, int which) {
        // idle runs what the click posted to the main looper before the caller checks the outcome.
        dialog.getButton(which).performClick();
        idle();
    }

    static void press(int which) {
        press(dialog(), which);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Trade opened through Lock with the cashier's password, as Menu and KSA_operations do. */
    static Trade trade(String type) {
        Intent lock = new Intent(app(), Lock.class).putExtra("unlock_activity", "trade_mode").putExtra("type", type);
        Lock screen = open(Lock.class, lock);
        ((TextView) screen.findViewById(R.id.eLockPass)).setText("1111");
        // Typing 1111, the cashier password from shop, is enough for Lock to start its next
        // activity. That Intent is opened here as Trade, with the type taken from the unlock
        // Intent.
        Trade trade = open(Trade.class, next(screen));
        // 200 ms of looper time lets Trade run the work it posted while starting.
        idleFor(200);
        return trade;
    }

}
