/*
 * Wires the app to two local servers before any screen is built. KsaStandIn and BackOfficeStandIn
 * are started with port argument 0, and their addresses are stored as the KSA_addr and server
 * sysvars, where the screens and the poll service read them from the database. The Intent the
 * splash started is fed into Menu, the service Menu asked for is driven by hand with create and
 * startCommand, and the looper is advanced until Menu reports the register online or the rounds
 * run out.
 */
package com.solsavio.ncd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import app.menu.NcdDatabaseHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BackOfficeStandIn;
import standin.KsaStandIn;

/**
 * Starts the app in its host (Robolectric) with the KSA and back-office stand-ins on 127.0.0.1:
 * MainActivity's splash hands over to Menu, and what Menu shows is printed. Not a test: the
 * README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToastWithView.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        KsaStandIn ksa = new KsaStandIn(0, "SN0001").start();
        BackOfficeStandIn office = new BackOfficeStandIn(0, "stubs/standin/catalogue.json").start();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "launcher-device");
        NcdDatabaseHelper helper = new NcdDatabaseHelper(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.setSysvar("KSA_addr", ksa.address(), db);
        helper.setSysvar("server", office.address(), db);

        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Moves the main looper's clock on two seconds, so work that the splash posted with a
        // delay runs before its started Intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Menu menu = Robolectric.buildActivity(Menu.class, next).setup().get();
        // the host starts the poll service Menu asked for
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(KSA_touch_service.class, service).create().startCommand(0, 1);
        // Each round sleeps 100 ms of real time for background work and then advances the looper
        // one second. After 20 rounds, about 2 s, the loop gives up, and whatever Menu shows at
        // that point is printed.
        for (int i = 0; i < 20 && !menu.ksaOnline; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        System.out.println("Splash handed over to " + next.getComponent().getShortClassName());
        System.out.println("KSA stand-in: " + ksa.address() + ", back-office stand-in: " + office.address());
        // Prints each label as its resource entry name followed by its text.
        for (int id : new int[]{R.id.lbVer, R.id.lbAndroidID, R.id.lbKSAmodel, R.id.lbKSATime, R.id.lbTotalGoods, R.id.lbTotalChecks, R.id.lbTotalDocs}) {
            System.out.println(app.getResources().getResourceEntryName(id) + ": " + ((TextView) menu.findViewById(id)).getText());
        }
        ksa.stop();
        office.stop();
    }
}
