/*
 * Seeds the local database with a demo data set when the single button is pressed, then closes the
 * screen. The click handler calls dropAllTables, then writes system variables, one measure, three
 * goods rows, three barcode rows and one user through NcdDatabaseHelper, and then calls the native
 * Java_wrpDemo. All of these writes go through the writable database opened in onCreate and kept
 * in the database field, so seeding depends on onCreate having run first. A toast reports
 * completion, the demo flag is written once more, and finish() closes the activity.
 */
package com.solsavio.ncd;

import androidx.appcompat.app.AppCompatActivity;

import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.menu.NcdDatabaseHelper;

public class DemoMode extends AppCompatActivity {
    public SQLiteDatabase database;
    /**
     * Built at construction with the activity as its context; the database handle is only opened
     * from it later, in onCreate.
     */
    public NcdDatabaseHelper dbHelper = new NcdDatabaseHelper(this);
    public Button demoButton;

    static {
        // Loads the native library named ncd once, when the class is first initialised, so
        // Java_wrpDemo can be bound; if the library cannot be found, class initialisation throws.
        System.loadLibrary("ncd");
    }

    public native void Java_wrpDemo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_mode);
        database = dbHelper.getWritableDatabase();

        demoButton = (Button) findViewById(R.id.btDemo);
        demoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String ver;
                try {
                    // The application's own version name is stored under forversion; if the
                    // package lookup fails, the catch block stores "0" instead.
                    ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    ver = "0";
                }
                // Called before any insert, so every row below is written after dropAllTables has
                // run on the same database handle.
                dbHelper.dropAllTables(database);
                dbHelper.setSysvar("demo","1",database);
                dbHelper.setSysvar("forversion", ver, database);
                // The measure row uses id "1"; each goods row below also passes "1" in several of
                // its numeric arguments.
                dbHelper.insertMeasure("1","Штука","шт","1",database);
                // Integer.valueOf("1") yields a boxed 1 and Float.valueOf("1") yields 1.0f; every
                // argument is a literal, so the parsing cannot fail at run time.
                dbHelper.insertGoods(Integer.valueOf("1"), "100101", "1", "0","","Кофе NESCAFE® Gold натуральный, 500 гр. (пакет)","Кофе NESCAFE® Gold натуральный",Integer.valueOf("1"),Integer.valueOf("1"),Integer.valueOf("1"),Integer.valueOf("1"),Integer.valueOf("1"),Integer.valueOf("1"),Float.valueOf("1"),Integer.valueOf("1"),Float.valueOf("1"),Integer.valueOf("0"),Integer.valueOf("0"),Integer.valueOf("0"),Integer.valueOf("1"),Float.valueOf("0"),"1",database);
                dbHelper.insertGoods(Integer.valueOf("2"), "100102", "1", "0","","Газированный напиток Coca-Cola Classic, 2л","Coca-Cola Classic, 2л",Integer.valueOf("1"),Integer.valueOf("1"),Integer.valueOf("1"),Integer.valueOf("1"),Integer.valueOf("1"),Integer.valueOf("1"),Float.valueOf("1"),Integer.valueOf("1"),Float.valueOf("1"),Integer.valueOf("0"),Integer.valueOf("0"),Integer.valueOf("0"),Integer.valueOf("1"),Float.valueOf("0"),"1",database);
                dbHelper.insertGoods(Integer.valueOf("3"), "100103", "1", "0","","Батончик Snickers Super, 95 г","Батончик Snickers Super, 95 г",Integer.valueOf("1"),Integer.valueOf("1"),Integer.valueOf("1"),Integer.valueOf("1"),Integer.valueOf("1"),Integer.valueOf("1"),Float.valueOf("1"),Integer.valueOf("1"),Float.valueOf("1"),Integer.valueOf("0"),Integer.valueOf("0"),Integer.valueOf("0"),Integer.valueOf("1"),Float.valueOf("0"),"1",database);

                // The first arguments 1, 2 and 3 match the first arguments of the three goods rows
                // above, one barcode per goods row.
                dbHelper.insertBarcode(Integer.valueOf("1"), "4600680001975",Integer.valueOf("1"),database);
                dbHelper.insertBarcode(Integer.valueOf("2"), "5449000000286",Integer.valueOf("1"),database);
                dbHelper.insertBarcode(Integer.valueOf("3"), "5000159455367",Integer.valueOf("1"),database);

                dbHelper.insertUser(Integer.valueOf("1"), Integer.valueOf("1"), "Иван","Ив","1111","+375000000000",database);

                dbHelper.setSysvar("server", "", database);
                dbHelper.setSysvar("storeloc", "1", database);
                dbHelper.setSysvar("point", "1", database);
                dbHelper.setSysvar("price", "1", database);


                // The three paycode_ variables receive 1, 4 and 2.
                dbHelper.setSysvar("paycode_nal", "1", database);
                dbHelper.setSysvar("paycode_bn", "4", database);
                dbHelper.setSysvar("paycode_cert", "2", database);
                // GoodsSelect reads this variable and locks its screen to portrait when it equals
                // "1".
                dbHelper.setSysvar("trademode_vertical", "1", database);

                // The native call runs only after all rows and variables above have been written.
                Java_wrpDemo();
                Toast.makeText(getApplicationContext(), "БД инициализирована!", Toast.LENGTH_LONG).show();
                // The demo flag is written again after the native call returns, and finish() then
                // closes the activity.
                dbHelper.setSysvar("demo", "1", database);
                finish();
            }
        });
    }
}
