/*
 * Lets the user pick one goods row from the local database and returns that row's goodsid to the
 * calling activity. onCreate reads a price string from the native library into a map from goodsid
 * to price, locks the screen to portrait when the sysvar trademode_vertical is "1", and fills the
 * list through runQuery with a join of goods, barcodes and measures. Typing in the search field
 * schedules a GoodsSearchTask one second later, and Enter posts a DelayedTask; both tasks reach
 * the activity through the two small holder classes. GoodsCursorAdapter draws each row and looks
 * its price up in the shared map. A row click or the cancel button finishes the activity.
 */
package com.solsavio.ncd;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import app.menu.DelayedTask;
import app.menu.GoodsSearchTask;
import app.menu.NcdDatabaseHelper;

import java.util.HashMap;

public class GoodsSelect extends AppCompatActivity {
    public Button cancelButton;
    public EditText searchText;
    public ListView resultsList;
    public NcdDatabaseHelper dbHelper = new NcdDatabaseHelper(this); //класс для работы с БД

    public Cursor cursor;
    public SQLiteDatabase database;
    public SimpleCursorAdapter adapter;

    /**
     * Stored in microseconds: System.nanoTime() divided by 1000. The value is only meaningful
     * relative to other nanoTime readings, not as wall-clock time.
     */
    public Long lastInputTime = 0L; //время последнего ввода для задержки поиска
    /**
     * Keys are goodsid strings and values are cleaned price strings. The field may be set to null
     * during parsing, so readers such as bindView check for null first.
     */
    public HashMap<String, String> prices = new HashMap<String, String>();

    static {
        System.loadLibrary("ncd");
    }

    public native String Java_getPRICES();

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_select);
        database = dbHelper.getWritableDatabase();


        //парсинг цен
        String ucPrices = Java_getPRICES();
        // Parsing runs only for a non-null string longer than three characters. For example,
        // "12=3.50;13=-1,2x" is split into "12=3.50" and "13=-1,2x", giving the entries 12 ->
        // "3.50" and 13 -> "-12".
        if (ucPrices!=null && !ucPrices.equals("") && ucPrices.length() > 3){
            String[] pairs = (ucPrices).split(";");
            int i;

            if (pairs.length > 0){
                for (i=0; i < pairs.length; i++) {
                    // The limit of -1 keeps trailing empty strings. So "7=" gives ["7", ""], and
                    // an empty price is stored, which bindView then leaves blank.
                    String[] kv = pairs[i].split("=", -1);
                    String key = kv[0];
                    String val = kv[1];
                    // Removes every character except digits, '.' and '-'. For example, "1 234.5
                    // руб" becomes "1234.5".
                    val = val.replaceAll("[^0-9\\.\\-]","");
                    prices.put(key, val);
                }
                Log.d("PAIRS", ucPrices);
            } else prices=null;
        }

        //вертикальный режим торговли
        if (dbHelper.getSysvar("trademode_vertical",database).equals("1")) {
            // Locks this screen to portrait only when the sysvar equals "1"; any other value
            // leaves orientation to the system.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        resultsList = (ListView) findViewById(R.id.lvGoodsSearchList);
        searchText = (EditText) findViewById(R.id.eGoodsSearchText);
        cancelButton = (Button) findViewById(R.id.btGoodsSearchCancel);

        // The left joins keep goods that have no barcode or measure, with those columns null. A
        // goods row with several barcodes appears once per barcode, each time with the same g._id.
        runQuery("select g._id, g.goodsid, g.goodsname, g.goodscomment, b.barcode, m.measurename as measuretext from goods g left join barcodes b on g.goodsid=b.goodsid left join  measures m on g.measure=m.measureid ");

        searchText.addTextChangedListener(new GoodsSearchListener(GoodsSelect.this) { //запуск поиска
            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString();
                Handler delayhandler = new Handler();
                // Each change posts a new task after a one-second delay, on a Handler bound to the
                // main looper. Earlier tasks are not cancelled, and each task gets this listener
                // together with the query text as it was when posted.
                delayhandler.postDelayed(new GoodsSearchTask(this, query), 1000); //задержка поиска
                // Recorded after the task is posted, so each posted task sees the time of the most
                // recent keystroke.
                lastInputTime = System.nanoTime() / 1000;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        searchText.setOnKeyListener(new TaskOwner(GoodsSelect.this) {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Posted to the field's message queue, so it runs after the current key event
                    // has been handled.
                    searchText.post(new DelayedTask(this));
                }
                // Returns false so the Enter press is not consumed and the field still handles the
                // key normally.
                return false;
            }
        });

        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() { //выбор строки списка результатов поиска
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("ACTION", "get_goodsid");
                // The id comes from the cursor's _id column, which holds g._id, and is used to
                // look the goodsid up again. The result is returned to the caller with ACTION set
                // to "get_goodsid" and RESULT_OK.
                returnIntent.putExtra("goodsid", dbHelper.queryString("select goodsid from goods where _id=" + String.valueOf(id), "goodsid", database));
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() { //нажатие кнопки отмены
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        searchText.post(new Runnable() { //фокус на поиск
            @Override
            public void run() {
                searchText.requestFocus();
            }
        });
    }


    public void runQuery(final String query) { //запуск запроса
        // The dialog is shown first. The query runs in a Runnable posted to the same main-thread
        // Handler, so it executes after onCreate returns, and the dialog is dismissed once the
        // adapter is in place.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Подготовка товаров");
        progress.setMessage("Пожалуйста, подождите..");
        progress.show();
        final Handler updateHandler = new Handler();
        updateHandler.post(new Runnable() {
            public void run() {
                cursor = database.rawQuery(query, null);
                // Lets the activity manage the cursor's lifecycle. The cursor field is overwritten
                // on every call, and each call builds a new adapter.
                GoodsSelect.this.startManagingCursor(cursor);

                // определяем, какие столбцы из курсора будут выводиться в ListView
                String[] columns = new String[] {"goodsname", "goodsid", "barcode", "goodscomment", "measuretext"};
                // сопоставляем столбцы с view-элементами
                int[] to = new int[]{R.id.lvItem_GoodsSearch_goodsname,R.id.lvItem_GoodsSearch_ID,R.id.lvItem_GoodsSearch_Barcode,R.id.lvItem_GoodsSearch_goodscomment,R.id.lvItem_GoodsSearch_CardType};
                // The columns array and the to array are matched by position: goodsname feeds the
                // name view, goodsid the ID view, and so on.
                adapter = new GoodsCursorAdapter(GoodsSelect.this, R.layout.item_goods_search, cursor, columns, to);

                resultsList.setAdapter(adapter);
                resultsList.setClickable(true);
                progress.dismiss();

            }
        });
    }

    /**
     * Keeps its own reference to the cursor passed at construction, and bindView reads every row
     * value through that reference.
     */
    public class GoodsCursorAdapter extends SimpleCursorAdapter {
        public Cursor goodsCursor;

        public GoodsCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to) {
            super(context, layout, cursor, from, to);
            this.goodsCursor = cursor;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            // When the cursor is closed, the row keeps only what super.bindView set, and the price
            // stays as it was before.
            if (!goodsCursor.isClosed()) {
                TextView goodsIdView = (TextView) view.findViewById(R.id.lvItem_GoodsSearch_ID);
                TextView barcodeView = (TextView) view.findViewById(R.id.lvItem_GoodsSearch_Barcode);
                TextView goodsNameView = (TextView) view.findViewById(R.id.lvItem_GoodsSearch_goodsname);
                TextView priceView = (TextView) view.findViewById(R.id.lvItem_GoodsSearch_price);
                TextView goodsCommentView = (TextView) view.findViewById(R.id.lvItem_GoodsSearch_goodscomment);
                TextView goodsMeasuretextView = (TextView) view.findViewById(R.id.lvItem_GoodsSearch_CardType);

                // Rows are recycled views, so every field is cleared first; otherwise a value from
                // an earlier row could remain where this row has none.
                goodsIdView.setText("");
                barcodeView.setText("");
                goodsNameView.setText("");
                priceView.setText("");
                goodsCommentView.setText("");
                goodsMeasuretextView.setText("");

                goodsIdView.setText(goodsCursor.getString(goodsCursor.getColumnIndex("goodsid")));
                barcodeView.setText(goodsCursor.getString(goodsCursor.getColumnIndex("barcode")));
                goodsNameView.setText(goodsCursor.getString(goodsCursor.getColumnIndex("goodsname")));
                goodsMeasuretextView.setText(goodsCursor.getString(goodsCursor.getColumnIndex("measuretext")));

                String goodsComment = (goodsCursor.getString(goodsCursor.getColumnIndex("goodscomment")));
                // The colour is reset to blue before the price lookup, so a recycled row that
                // showed a negative price does not stay red.
                priceView.setTextColor(Color.parseColor("#1B4793"));

                // An empty comment, or the literal text "null", hides the comment view so it takes
                // no space in the row.
                if (goodsComment.equals("") || goodsComment.equals("null")) {
                    goodsCommentView.setText("");
                    goodsCommentView.setVisibility(View.GONE);
                } else {
                    goodsCommentView.setText(goodsComment);
                    goodsCommentView.setVisibility(View.VISIBLE);
                }
                //вывод цен
                if (prices != null) {
                    // Prices are looked up by goodsid; goods missing from the map keep the empty
                    // price text set above.
                    String pr = prices.get(goodsCursor.getString(goodsCursor.getColumnIndex("goodsid")));
                    if (pr!=null && !pr.equals("null") && !pr.equals("")) {
                        priceView.setText(pr + " руб.");
                        // Negative prices are drawn red and all others blue. For example, "-12"
                        // gets " руб." appended and is shown in red.
                        if (Double.valueOf(pr) < 0) {
                            priceView.setTextColor(Color.parseColor("#ff4760"));
                        } else {
                            priceView.setTextColor(Color.parseColor("#1B4793"));
                        }
                    }
                }
            }
        }

    }

    /** The search field's key listener; DelayedTask reaches the screen through it. */
    public abstract static class TaskOwner implements View.OnKeyListener {
        /**
         * Set once from GoodsSelect.this by the anonymous subclass that onCreate creates.
         */
        public final GoodsSelect goodsSelect;

        public TaskOwner(GoodsSelect goodsSelect) {
            this.goodsSelect = goodsSelect;
        }
    }

    /** The search field's text watcher; GoodsSearchTask reaches the screen through it. */
    public abstract static class GoodsSearchListener implements TextWatcher {
        /**
         * Set once from GoodsSelect.this by the anonymous subclass that onCreate creates.
         */
        public final GoodsSelect goodsSelect;

        public GoodsSearchListener(GoodsSelect goodsSelect) {
            this.goodsSelect = goodsSelect;
        }
    }
}
