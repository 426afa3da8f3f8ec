/*
 * Exercises the main Menu and the screens it leads to, each test starting from Fixture's device
 * state. It covers the demo offer and DemoMode, loading, checking and saving settings in
 * ServiceOptions, and clearing the database with its follow-up question about stored Z reports. It
 * also covers the guards in front of the trade button, the company screen and power-off. Screens
 * are opened through open, and the activity a click would start is read back with next, so a
 * target screen runs only when the test opens it itself. State is set and checked through
 * setSysvar, sysvar, query and file rather than through the screens.
 */
package com.solsavio.ncd;

import static com.solsavio.ncd.Fixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    @Before
    public void setUp() {
        device();
    }

    @Test
    public void demoOfferFillsTheDemoShop() throws Exception {
        Menu menu = open(Menu.class, new Intent());
        // The offer is looked for only after 3 s of idle time on a fresh Menu with no server set.
        idleFor(3000);
        assertEquals("Хотите попробовать в режиме демонстрации?", shadowOf(dialog()).getTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent demo = next(menu);
        assertEquals(DemoMode.class.getName(), demo.getComponent().getClassName());

        DemoMode screen = open(DemoMode.class, demo);
        // The demo button loads a small shop and finishes the screen; the asserts below read back
        // what it wrote.
        screen.findViewById(R.id.btDemo).performClick();
        assertEquals("3", query("select count(*) as c from goods", "c"));
        assertEquals("1", query("select goodsid from barcodes where barcode='4600680001975'", "goodsid"));
        assertEquals("Иван", query("select username from users where pass='1111'", "username"));
        assertEquals("1", sysvar("demo"));
        assertEquals("1.0.0", sysvar("forversion"));
        assertEquals("4", sysvar("paycode_bn"));
        // The prices file holds id=price pairs joined by semicolons, e.g. goods 1 at 25.90.
        assertEquals("1=25.90;2=3.50;3=2.10", file("prices"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noDemoOfferWhenAServerIsSet() {
        // Any stored server value, even one on unreachable port 1, means no dialog appears after
        // the same 3 s.
        setSysvar("server", "127.0.0.1:1");
        open(Menu.class, new Intent());
        idleFor(3000);
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void settingsAreLoadedCheckedAndSaved() {
        setSysvar("server", "10.0.0.1");
        setSysvar("paycode_nal", "7");
        ServiceOptions options = open(ServiceOptions.class, new Intent());
        assertEquals("10.0.0.1", text(options, R.id.eServer));
        assertEquals("7", text(options, R.id.ePayCodeNal));
        // No sysvar is set for the date format, yet the field shows yyyy-MM-dd.
        assertEquals("yyyy-MM-dd", text(options, R.id.eServerDateFormat));

        // Saving with the remaining fields empty is refused with a toast, and the screen stays
        // open.
        options.findViewById(R.id.btOptSave).performClick();
        assertEquals("Внимание! Заполните все поля", toast());
        assertFalse(options.isFinishing());

        // Filling these seven fields plus the server is enough for the save to go through; the
        // checked soCBPayPortatir box is stored as trademode_vertical = 1.
        int[] fields = {R.id.eTimeout, R.id.eStorelocID, R.id.eDayDelta, R.id.ePointID, R.id.ePriceID, R.id.ePayCodeBN, R.id.ePayCodeCERT};
        for (int id : fields) {
            ((EditText) options.findViewById(id)).setText("3");
        }
        ((EditText) options.findViewById(R.id.eServer)).setText("127.0.0.1:8081");
        ((CheckBox) options.findViewById(R.id.soCBPayPortatir)).setChecked(true);
        options.findViewById(R.id.btOptSave).performClick();
        assertEquals("Данные сохранены", toast());
        assertTrue(options.isFinishing());
        assertEquals("127.0.0.1:8081", sysvar("server"));
        assertEquals("3", sysvar("server_timeout"));
        assertEquals("1", sysvar("trademode_vertical"));

        // After the save, a freshly opened ServiceOptions requests portrait orientation.
        ServiceOptions again = open(ServiceOptions.class, new Intent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, again.getRequestedOrientation());
    }

    @Test
    public void clearingTheDatabaseKeepsOrDropsStoredZReports() throws Exception {
        shop();
        helper().insertZreport("M", "N", "S", "4", "[]", db());
        ServiceOptions options = open(ServiceOptions.class, new Intent());
        // The clear button asks first. Confirming empties goods, sets demo back to 0 and leaves
        // forversion at 1.0.0.
        options.findViewById(R.id.btOptCleatDB).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", query("select count(*) as c from goods", "c"));
        assertEquals("0", sysvar("demo"));
        assertEquals("1.0.0", sysvar("forversion"));
        assertEquals("Базы данных очищена", toast());
        // second dialog: "Нет" keeps the reports
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", query("select count(*) as c from Zreports", "c"));

        // This time the other button of the follow-up question is pressed, and the stored report
        // is removed.
        options.findViewById(R.id.btOptCleatDB).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // "ДА" drops them
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("0", query("select count(*) as c from Zreports", "c"));

        // With no reports stored, one confirmation is pressed and the same toast still appears.
        options.findViewById(R.id.btOptCleatDB).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Базы данных очищена", toast());
        assertEquals("0", query("select count(*) as c from Zreports", "c"));
    }

    @Test
    public void tradeButtonGuardsVersionPayCodesAndRegister() throws Exception {
        // A server is set so the click gets past the server check. A forversion of 0.9.0 brings up
        // a warning dialog and starts nothing.
        setSysvar("server", "127.0.0.1:1");
        setSysvar("forversion", "0.9.0");
        Menu menu = open(Menu.class, new Intent());
        menu.findViewById(R.id.btTrade).performClick();
        assertEquals("Внимание!", shadowOf(dialog()).getTitle());
        assertNull(next(menu));

        // With the version current but no pay codes stored, the button shows a toast and opens
        // ServiceOptions.
        setSysvar("forversion", "1.0.0");
        menu.findViewById(R.id.btTrade).performClick();
        assertEquals("Внимание! Укажите коды платежей в настройках", toast());
        assertEquals(ServiceOptions.class.getName(), next(menu).getComponent().getClassName());

        // Once shop() has run, the pay code branch is passed; with no KSA_addr stored, trade leads
        // to KSA_operations.
        shop();
        menu.findViewById(R.id.btTrade).performClick();
        assertEquals(KSA_operations.class.getName(), next(menu).getComponent().getClassName());

        setSysvar("KSA_addr", "127.0.0.1:1");
        // onResume is called so Menu picks up the new KSA_addr before the next click; trade then
        // goes to Lock with extras naming the trade mode.
        menu.onResume();
        menu.findViewById(R.id.btTrade).performClick();
        Intent lock = next(menu);
        assertEquals(Lock.class.getName(), lock.getComponent().getClassName());
        assertEquals("trade_mode", lock.getStringExtra("unlock_activity"));
        assertEquals("trade", lock.getStringExtra("type"));
    }

    @Test
    public void companyButtonOpensCompany5() {
        Menu menu = open(Menu.class, new Intent());
        menu.findViewById(R.id.btCompany5).performClick();
        Intent company = next(menu);
        assertEquals(Company5.class.getName(), company.getComponent().getClassName());
        assertNotNull(open(Company5.class, company).findViewById(R.id.lbCompany5));
    }

    @Test
    public void powerOffClosesMenuAndStopsThePollService() {
        // Built with a controller so the test can drive pause, stop and destroy itself after the
        // power-off click has finished the activity.
        ActivityController<Menu> controller = Robolectric.buildActivity(Menu.class).setup();
        controller.get().findViewById(R.id.btPwrOff).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // Once the Menu is destroyed, KSA_touch_service appears in the application shadow's record
        // of stopped services.
        Intent stopped = shadowOf(app()).getNextStoppedService();
        assertEquals(KSA_touch_service.class.getName(), stopped.getComponent().getClassName());
    }
}
