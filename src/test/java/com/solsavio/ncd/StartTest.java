/*
 * Robolectric tests of the first two screens. The splash activity must start Menu after its delay
 * and finish itself. Menu must show counts read from the app's SQLite database, plus a version,
 * the device id and a model label. The second test fills the database through NcdDatabaseHelper
 * before building Menu, because Menu reads the counts while it is being set up.
 */
package com.solsavio.ncd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.menu.NcdDatabaseHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashHandsOverToMenu() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling the main looper for two seconds runs the delayed hand-over that the splash screen
        // posted; without it no activity would have been started yet, and next would be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Menu.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void menuShowsCountsVersionAndDeviceId() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Robolectric lets the test write ANDROID_ID, so the label can be compared with a known
        // value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-42");
        NcdDatabaseHelper helper = new NcdDatabaseHelper(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.insertGoods(7, "a", "", "", "", "Чай", "Чай", 1, 1, 1, 1, 1, 1, 1f, 1, 1f, 0, 0, 0, 0, 0f, "1", db);
        helper.insertGoods(8, "b", "", "", "", "Сок", "Сок", 1, 1, 1, 1, 1, 1, 1f, 1, 1f, 0, 0, 0, 0, 0f, "1", db);
        // Only GUID and status are set on this checks row, yet it must still count once in
        // lbTotalChecks.
        db.execSQL("insert into checks(GUID, status) values('g1', 1)");
        helper.insertZreport("T", "n", "s", "3", "[]", db);

        // setup() runs create, start and resume, so every label must already be filled when it
        // returns.
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        assertEquals("2", text(menu, R.id.lbTotalGoods));
        assertEquals("1", text(menu, R.id.lbTotalChecks));
        assertEquals("1", text(menu, R.id.lbTotalDocs));
        assertEquals("v1.0.0", text(menu, R.id.lbVer));
        assertEquals("dev-42", text(menu, R.id.lbAndroidID));
        assertEquals("offline", text(menu, R.id.lbKSAmodel));
    }

    /**
     * A missing id gives null and a NullPointerException, which fails the test rather than
     * comparing text.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
