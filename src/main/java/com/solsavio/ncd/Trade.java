/*
 * Runs a point-of-sale check screen where goods are entered by typed or scanned code, by a goods
 * picker or by camera scanning, stored as checks_spec rows under the GUID of one open check, and
 * paid by card, by cash or by a combined split. onCreate builds a price map from the native price
 * list, opens the database and wires the controls, then resumes the open check of the current type
 * or inserts a new one. Entry flows from onBarcodeEntered to addItem to clearInput, and row
 * changes made here end in computeTotals, which calls refreshCheckItems to renumber the rows and
 * swap the list cursor before it recomputes discount and total. documentGuid, checkCursor,
 * itemsAdapter and the entry fields are shared state that all these methods read and rewrite, and
 * every row query filters by documentGuid, so loadOrCreateCheck must set it first. Payment,
 * X-report, check and row actions are handed to listener and task objects that receive this
 * activity or a holder of it.
 */
package com.solsavio.ncd;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.menu.BarcodeDetectionHandler;
import app.menu.BarcodeReceiver;
import app.menu.CameraSurfaceCallback;
import app.menu.CardPaymentTask;
import app.menu.CashPaymentTask;
import app.menu.CombinedPaymentTask;
import app.menu.DeferCheckListener;
import app.menu.DeleteCheckListener;
import app.menu.KsaAddressCheckTask;
import app.menu.NcdDatabaseHelper;
import app.menu.NoOpMenuListener;
import app.menu.NoOpRowListener;
import app.menu.UpdateQuantityListener;
import app.menu.XReportListener;

import com.google.android.gms.internal.vision.BarcodeDecoder;
import com.google.android.gms.internal.vision.BarcodeDetectorOptions;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Trade extends AppCompatActivity {

    //NCD Database Helper
    public NcdDatabaseHelper dbHelper = new NcdDatabaseHelper(this);            //Handler к БД
    /**
     * Opened once in onCreate from dbHelper; every query and update on this screen goes through
     * this one connection.
     */
    public SQLiteDatabase database;               //Работа с БД

    public EditText totalInput, barcodeInput, quantityInput;
    public TextView operLabel, shiftNumLabel, discountLabel, checkTotalLabel, goodsNameLabel;
    public Button btnReset, btnIncheck, btnClose, btnCloseCash, btnMode;
    public ImageView btnAddNewCheck, closeBnButton, btnXreport, scanIcon, flashIcon, scanButton;
    public Switch autoAddSwitch;
    public ListView checkItemsList;
    public Cursor checkCursor = null;
    public SurfaceView scanView;

    /**
     * barcode, goodsId and quantityText describe the item being entered; clearInput empties them,
     * and addItem needs goodsId to be a numeric string.
     */
    public String appId, lastBarcode, quantityText, barcode, goodsId, discountValue;
    public int readerMode;
    /**
     * autoAdd mirrors the trade_autoadd setting; when true, a recognised code goes straight into
     * the check with quantity 1.
     */
    public Boolean autoAdd = false, scanning = false;

    public BroadcastReceiver barcodeReceiver;

    /**
     * shiftNumber is one past the highest shift number stored in checks and is written into each
     * new check row.
     */
    public Integer shiftNumber = 0, userId = 0;
    /**
     * Totals are kept as strings: rawTotal is the plain sum, formattedTotal has two decimals, and
     * discountTotal is the discount or surcharge sum; computeTotals rewrites all three.
     */
    public String userName = "", rawTotal = "0.00" , formattedTotal = "0.00",  discountTotal = "0.00";
    /**
     * GUID of the open check; checks_spec rows are tied to it by docguid, and an empty value makes
     * the list methods close the screen.
     */
    public String documentGuid = "";
    /**
     * Unit price of the current item as text taken from prices, "0" when the map has no entry.
     */
    public String customPrice = "0";
    public Integer storeLocation = 0;
    /**
     * Either "trade" or "return" in practice: it picks the background colour, the doctype of the
     * check and whether addItem asks for a price.
     */
    public String tradeType = "";

    public CameraSource cameraSource;
    public BarcodeDetector detector;

    /**
     * Stays null until bindItemsAdapter runs; refreshCheckItems and computeTotals do nothing with
     * the list while it is null.
     */
    public SimpleCursorAdapter itemsAdapter = null;

    /**
     * Maps a goods id string to a price string; filled only in onCreate from Java_getPRICES.
     */
    public HashMap<String, String> prices = new HashMap<>();

    static {
        //JNI Mode
        System.loadLibrary("ncd");
    }

    /**
     * Order matters: the price map and the database come before any setting is read, each view is
     * bound before its listener is attached, and loadOrCreateCheck runs near the end so a check
     * GUID exists before the broadcast receiver is registered and the username update runs. The
     * starting intent must carry user_id as a numeric string and may carry type.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trade);

        //Скрываем клавиатуру при входе
        hideKeyboard();

        //Формируем словарь цен
        String pricelist = Java_getPRICES();
        // Only a list longer than three characters is parsed, as id=price pairs split on
        // semicolons; the price keeps just digits, dots and minus signs, so the pair "12=3.50 "
        // stores "3.50" under key "12". A later pair with the same id overwrites the earlier one.
        if (pricelist != null && pricelist.length() > 3) {
            String[] items = pricelist.split(";");
            for (String item : items) {
                String id = item.split("=")[0];
                // The -1 limit keeps a trailing empty part, so "12=" yields an empty price string
                // instead of a one-element array and an index exception.
                String price = item.split("=", -1)[1];
                price = price.replaceAll("[^0-9\\.\\-]","");
                prices.put(id, price);
            }
        }

        //Текущий контекст для диалоговых окон
        Menu.activeContext = this;

        //Получаем работу с БД
        database = dbHelper.getWritableDatabase();

        // equals is called on the value returned, so this relies on getSysvar giving a non-null
        // string for the key.
        if (dbHelper.getSysvar("trademode_vertical", database).equals("1")) {
            //Принудительная вертикальная ориентация
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        appId = Java_getAID();

        //Входной параметр типа документа
        tradeType = getIntent().getStringExtra("type") != null ? getIntent().getStringExtra("type") : "trade";

        ConstraintLayout root = findViewById(R.id.TradeLayout);

        // A return document is marked by an orange background over the whole layout.
        if (tradeType.equals("return")) {
            root.setBackgroundColor(Color.parseColor("#FF9900"));
        }

        if (appId.equals(""))  {
            // An empty application id stops the activity with an ArithmeticException
            int zero = 0;
            readerMode = 32 / zero;
        } else {
            // 0x10 is 16; the button lookup below compares the decimal text of readerMode with
            // "16", so btnMode is bound only when this branch has run.
            readerMode = 0x10;
        }

        autoAddSwitch = findViewById(R.id.swInCheck);

        barcodeInput = findViewById(R.id.eBar);
        quantityInput = findViewById(R.id.eQnt);
        // Up to four integer digits and three decimals, for example 1234.567, until a goods
        // measure swaps in other filters.
        quantityInput.setFilters(new InputFilter[]{ new QuantityFilter(4,3)});
        // Tapping the quantity field empties it so the new quantity is typed from scratch.
        quantityInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantityInput.setText("");
            }
        });

        // Selecting all on focus lets the next scan or keystroke replace the previous code.
        barcodeInput.setSelectAllOnFocus(true);
        totalInput = findViewById(R.id.eTotalBYN);
        // Up to five integer digits and two decimals, for example 12345.67.
        totalInput.setFilters(new InputFilter[]{ new PriceFilter(5,2)});

        operLabel = findViewById(R.id.lbOper);
        shiftNumLabel = findViewById(R.id.lbShiftNum);
        discountLabel = findViewById(R.id.lbDiscount);
        checkTotalLabel = findViewById(R.id.lbCheckTotal);
        goodsNameLabel = findViewById(R.id.lbGoodsName);

        btnAddNewCheck = findViewById(R.id.btAddNewCheck);

        closeBnButton = findViewById(R.id.btKSAopers);
        btnXreport = findViewById(R.id.btXreport);

        scanIcon = findViewById(R.id.btSearchGoods);

        flashIcon = findViewById(R.id.btFlash);

        scanButton = findViewById(R.id.btScan);

        // btnMode must be bound here, because its click listener is attached later without a null
        // check.
        if (String.valueOf(readerMode).equals("16")) {
            btnMode = findViewById(R.id.btReadBar);
        }

        btnReset = findViewById(R.id.btReset);
        btnIncheck = findViewById(R.id.btInCheck);
        btnClose = findViewById(R.id.btCloseBN);
        btnCloseCash = findViewById(R.id.btCloseNal);

        scanView = findViewById(R.id.svScanView);

        // The camera preview and the torch icon stay hidden until the scan button shows them.
        flashIcon.setVisibility(View.GONE);
        scanView.setVisibility(View.GONE);

        checkItemsList = findViewById(R.id.lvCheckItems);

        // Tapping a check line opens a quantity dialog whose input type depends on the goods
        // measure; the editor object passes this screen to the dialog's listeners.
        checkItemsList.setOnItemClickListener(new TradeRowEditor(Trade.this) {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {

                AlertDialog.Builder ad;
                final Context context = view.getContext();


                ad = new AlertDialog.Builder(context);
                // id is the row's _id in checks_spec, since the cursor adapter takes list ids from
                // the _id column of v_checkspec.
                String goodsname = dbHelper.queryString("select goodsname from checks_spec where _id=" + String.valueOf(id), "goodsname", database);
                ad.setTitle("Введите новое количество для " + goodsname);

                final EditText text = new EditText(context);

                // The measure comes through a subquery on the row's goodsid; "1" selects
                // whole-number input and any other value decimal input.
                String measure = dbHelper.queryString("select measure from goods where goodsid=(select goodsid from checks_spec where _id=" + String.valueOf(id) + ")", "measure", database);

                if (measure.equals("1")) {
                    //Целая часть
                    text.setInputType(InputType.TYPE_CLASS_NUMBER);
                    text.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                    // Digits only and at most five of them, so 0 to 99999.
                    text.setFilters(new InputFilter[]{
                            new DigitsOnlyFilter(),
                            new InputFilter.LengthFilter(5)
                    });
                } else {
                    //Дробная часть
                    text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    text.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    // Five integer digits and three decimals, for example 12345.678.
                    text.setFilters(new InputFilter[]{
                            new PriceFilter(5,3)
                    });
                }

                ad.setView(text);

                // UpdateQuantityListener gets the editor, the input and the row id; it reaches the
                // screen through the editor's trade field.
                ad.setPositiveButton("Изменить", new UpdateQuantityListener(this, text, id));
                ad.setNegativeButton("Отмена", new NoOpRowListener(this));
                ad.show();

            }
        });

        // Long-pressing a line opens the menu built in onCreateContextMenu and handled in
        // onContextItemSelected.
        registerForContextMenu(checkItemsList);


        lastBarcode = "";

        //Проверка существующей смены
        String tmp;

        // max(checknum)+1 gives the next check number, for example 42 when 41 is highest; the
        // default "1" is used when the query gives nothing.
        tmp = dbHelper.queryString("select max(checknum)+1 as c from checks", "c", database);
        String lastCheckNum = "1";
        if (tmp != null && !tmp.isEmpty()) lastCheckNum = tmp;

        tmp = dbHelper.queryString("select max(shiftnum) as c from checks", "c", database);
        String lastShiftNum = "1";
        if (tmp != null && !tmp.isEmpty()) lastShiftNum = tmp;


        // An unset store location falls back to 1; a non-numeric value throws
        // NumberFormatException here.
        String s = dbHelper.getSysvar("storeloc", database);
        if (s != null && !s.equals("")) storeLocation = Integer.valueOf(s); else storeLocation = 1;


        //Init Counters
        Integer c = 0;
        c = Integer.valueOf(lastCheckNum);

        c = Integer.valueOf(lastShiftNum);
        // With a highest stored shift of 7 this screen works in shift 8; when the query gives
        // nothing, the default "1" gives 2.
        shiftNumber = c + 1;

        // Integer.valueOf throws NumberFormatException when user_id is missing or not numeric,
        // ending onCreate here.
        userId = Integer.valueOf(getIntent().getStringExtra("user_id"));
        userName = getIntent().getStringExtra("user_name");

        //Display info
        operLabel.setText(userName);
        shiftNumLabel.setText(String.valueOf(shiftNumber));

        // Barcode detector and the camera source feeding it
        Context context = getApplicationContext();
        BarcodeDetectorOptions detectorOptions = new BarcodeDetectorOptions();
        detectorOptions.barcodeFormats = 0;
        // The decoder is built on the application context, and the detector wraps it.
        BarcodeDecoder decoder = new BarcodeDecoder(context, detectorOptions);
        detector = new BarcodeDetector(decoder, null);
        // The camera source is assembled field by field: back camera, continuous-video focus with
        // autofocus on, 30 fps and a requested 640 by 640 preview, with a frame-processing
        // runnable that hands frames to detector.
        CameraSource source = new CameraSource(null);
        // The guards throw IllegalArgumentException before a half-set source would be stored in
        // cameraSource.
        if (context == null) {
            throw new IllegalArgumentException("No context supplied.");
        }
        if (detector == null) {
            throw new IllegalArgumentException("No detector supplied.");
        }
        source.context = context;
        source.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        source.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        source.requestedFps = 30.0F;
        source.requestedPreviewWidth = 640;
        source.requestedPreviewHeight = 640;
        source.autoFocusEnabled = true;
        source.frameProcessor = new CameraSource.FrameProcessingRunnable(source, detector);
        cameraSource = source;

        // Surface events of the preview view go to CameraSurfaceCallback, which is given this
        // activity.
        scanView.getHolder().addCallback(new CameraSurfaceCallback(this));
        BarcodeDetectionHandler detectionHandler = new BarcodeDetectionHandler(this);
        // The processor is swapped while holding the detector's processorLock, so detection
        // results go to BarcodeDetectionHandler, which is given this activity.
        synchronized (detector.processorLock) {
            detector.processor = detectionHandler;
        }



        //Load settings
        if (dbHelper.getSysvar("trade_autoadd", database).equals("1")) {
            // setChecked runs before the switch listener is attached below, so restoring the state
            // does not write the setting back.
            autoAdd = true;
            autoAddSwitch.setChecked(true);
        }


        // The picker is started with ACTION get_goodsid and request code 1; its answer is handled
        // in onActivityResult.
        scanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playTickSound();

                Intent goodsSelectActivity = new Intent(getApplicationContext(), GoodsSelect.class);
                goodsSelectActivity.putExtra("ACTION", "get_goodsid");
                startActivityForResult(goodsSelectActivity, 1);

            }
        });

        // A confirmation comes first; XReportListener and NoOpMenuListener receive this
        // TradeMenuActions and reach the screen through its trade field.
        btnXreport.setOnClickListener(new TradeMenuActions(Trade.this) {
            @Override
            public void onClick(View v) {
                playTickSound();
                AlertDialog.Builder ad;
                final Context context = Trade.this;

                ad = new AlertDialog.Builder(context);
                ad.setTitle("Вывести Х-отчет?");

                ad.setPositiveButton("Ок", new XReportListener(this));

                ad.setNegativeButton("Отмена", new NoOpMenuListener(this));
                ad.show();
            }
        });

        // Turns the torch on by reaching the Camera object held privately inside cameraSource.
        flashIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playTickSound();
                Camera camera = null;

                // Declared fields of CameraSource are scanned for one whose type is Camera, made
                // accessible and read from cameraSource.
                Field[] declaredFields = CameraSource.class.getDeclaredFields();

                for (Field field : declaredFields) {
                    if (field.getType() == Camera.class) {
                        field.setAccessible(true);
                        try {
                            camera = (Camera) field.get(cameraSource);
                            if (camera != null) {
                                break;
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }

                        // The scan ends at the first Camera-typed field, whether its value was
                        // read, was null or the read failed.
                        break;
                    }
                }

                // A null camera leaves the torch unchanged; otherwise torch mode is set and the
                // preview restarted, and any exception is printed and ignored.
                if (camera != null) {
                    try {
                        Camera.Parameters parameters = camera.getParameters();
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(parameters);
                        camera.startPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Each tap flips scanning and shows or hides the preview and the torch icon together.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playTickSound();
                if (scanning) {
                    scanning = false;
                    scanView.setVisibility(View.GONE);
                } else {
                    scanning = true;
                    scanView.setVisibility(View.VISIBLE);
                }

                flashIcon.setVisibility(scanning ? View.VISIBLE : View.GONE);
            }
        });

        // Each change is stored as trade_autoadd "1" or "0" so the next visit restores it.
        autoAddSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btv, boolean state) {
                if (state) {
                    autoAdd = true;
                    dbHelper.setSysvar("trade_autoadd", "1", database);
                } else {
                    autoAdd = false;
                    dbHelper.setSysvar("trade_autoadd", "0", database);
                }
            }
        });


        btnAddNewCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GUID is captured when the dialog opens, so DeleteCheckListener gets the
                // check that was on screen even if documentGuid changes later.
                final String checkGuid = documentGuid;

                AlertDialog.Builder ad;
                ad = new AlertDialog.Builder(Trade.this);
                ad.setTitle("Создать новый чек");

                // DeleteCheckListener receives the captured GUID, while DeferCheckListener
                // receives only the activity.
                ad.setPositiveButton("Удалить текущий", new DeleteCheckListener(Trade.this, checkGuid));
                ad.setNegativeButton("Отложить", new DeferCheckListener(Trade.this));

                ad.show();
            }
        });

        closeBnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playTickSound();
                Intent ksaOperationActivity = new Intent(getApplicationContext(), KSA_operations.class);
                // The operations screen is opened with type "small".
                ksaOperationActivity.putExtra("type", "small");
                startActivity(ksaOperationActivity);
            }
        });



        // Card payment: the amount to charge is the typed amount, or the check total when the
        // field is empty.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playTickSound();
                // computeTotals(false) refreshes the list and the stored totals without writing
                // totalInput, so a typed amount survives.
                String currentTotal = computeTotals(false);
                String currentBN = totalInput.getText().toString().equals("") ? currentTotal :  totalInput.getText().toString();

                //Проверка суммы чека
                currentBN = currentBN.replace(",",".");
                currentTotal = currentTotal.replace(",",".");
                // With a total of 12.50, an entry of 20 or an empty field goes straight to the
                // card task; an entry of 5 falls to the branch below and opens the split screen
                // with total 12.50 and card 5.
                if (Double.valueOf(currentTotal) > 0 && Double.valueOf(currentBN) > 0 && Double.valueOf(currentBN) >= Double.valueOf(currentTotal)) {
                    // A positive total with no cursor or no rows still stops here with an
                    // empty-check toast.
                    if (checkCursor == null || checkCursor.getCount() <= 0) {
                        showToast("Чек пуст!");
                    } else {
                        ProgressDialog progress = new ProgressDialog(Trade.this);
                        progress.setTitle("Обмен данными с КСА");
                        progress.setMessage("Пожалуйста, подождите..");
                        progress.show();
                        final Handler handler = new Handler();
                        // The handler belongs to the UI thread, so the task runs after this click
                        // handler returns; it receives the progress dialog.
                        handler.post(new CardPaymentTask(Trade.this, progress));
                    }
                } else if (Double.valueOf(currentTotal) > 0) {
                    // The split screen is started with request code 1; onActivityResult picks up
                    // its combined_pay answer.
                    Intent combPayActivity = new Intent(getApplicationContext(), CombinedPay.class);
                    combPayActivity.putExtra("summ_total", currentTotal);
                    combPayActivity.putExtra("summ_bn", currentBN);
                    startActivityForResult(combPayActivity, 1);
                } else {
                    showToast("Чек имеет нулевой итог!");
                }
            }
        });


        // Cash payment follows the card rules, passing summ_nal to the split screen and starting
        // CashPaymentTask instead.
        btnCloseCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playTickSound();
                String currentTotal = computeTotals(false);
                String currentNal = totalInput.getText().toString().equals("") ? currentTotal :  totalInput.getText().toString();

                //Проверка суммы чека
                currentNal = currentNal.replace(",",".");
                currentTotal = currentTotal.replace(",",".");
                if (Double.valueOf(currentTotal) > 0 && Double.valueOf(currentNal) > 0 && Double.valueOf(currentNal) >= Double.valueOf(currentTotal)) {
                    if (checkCursor == null || checkCursor.getCount() <= 0) {
                        showToast("Чек пуст!");
                    } else {
                        ProgressDialog progress = new ProgressDialog(Trade.this);
                        progress.setTitle("Обмен данными с КСА");
                        progress.setMessage("Пожалуйста, подождите..");
                        progress.show();
                        final Handler handler = new Handler();
                        handler.post(new CashPaymentTask(Trade.this, progress));
                    }
                } else if (Double.valueOf(currentTotal) > 0) {
                    Intent combPayActivity = new Intent(getApplicationContext(), CombinedPay.class);
                    combPayActivity.putExtra("summ_total", currentTotal);
                    combPayActivity.putExtra("summ_nal", currentNal);
                    startActivityForResult(combPayActivity, 1);
                } else {
                    showToast("Чек имеет нулевой итог!");
                }
            }
        });




        // The read button runs the same lookup as pressing Enter in the code field.
        btnMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBarcodeEntered();
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true makes clearInput play the reload sound.
                clearInput(true);
            }
        });

        btnIncheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true tells addItem to play the reload sound once the line is added.
                addItem(true);
            }
        });

        totalInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the amount field empties it; an empty field later means pay exactly the
                // total.
                if(hasFocus){
                    totalInput.setText("");
                }
            }
        });


        barcodeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                // Only the key-down of Enter runs the lookup; returning false lets the event
                // continue to the field's normal handling.
                if(event.getAction() == KeyEvent.ACTION_DOWN &&i == KeyEvent.KEYCODE_ENTER) {
                    onBarcodeEntered();
                }
                return false;
            }
        });


        // The check is resumed or created before the receiver is registered, so documentGuid is
        // set by the time broadcasts can arrive.
        loadOrCreateCheck();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solsavio.ncd.BARCODE");
        // Broadcasts with this action go to BarcodeReceiver, which is given this activity;
        // onDestroy unregisters it.
        barcodeReceiver = new BarcodeReceiver(this);
        registerReceiver(barcodeReceiver, filter);

        // Stamps the operator's name onto the open check with this GUID, which also covers a check
        // resumed from an earlier session.
        database.execSQL("update checks set username=? where GUID=? and status=0", new Object[]{userName, documentGuid});
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // A child finishing without data changes nothing, not even the list.
        if (resultData == null) return;

        // Any answer with data first refreshes the rows and totals, since the child screen may
        // have changed them.
        refreshCheckItems();
        computeTotals(true);

        String action = resultData.getStringExtra("ACTION");

        if (action.equals("get_goodsid")) {
            if (!resultData.getStringExtra("goodsid").isEmpty()) {
                // The picked id is quoted with sqlEscapeString before it goes into the query.
                String barcode = dbHelper.queryString("select barcode from barcodes where goodsid=" + DatabaseUtils.sqlEscapeString(resultData.getStringExtra("goodsid")), "barcode", database);
                // Without a barcode the id is written as "ID" plus the goods id, for example
                // "ID42", a form onBarcodeEntered reads as a direct goods id.
                if (barcode == null || barcode.equals("")) {
                    barcodeInput.setText("ID" + resultData.getStringExtra("goodsid"));
                } else {
                    barcodeInput.setText(barcode);
                }
                onBarcodeEntered();
            }
        }


        // The split screen returns cash, card and certificate amounts as strings, which go
        // unchanged to CombinedPaymentTask.
        if (action.equals("combined_pay")) {

            String nal = resultData.getStringExtra("NAL");
            String bn = resultData.getStringExtra("BN");
            String cert = resultData.getStringExtra("CERT");

            // Stored totals are refreshed before the task starts, without touching the fields on
            // screen.
            computeTotals(false);

            ProgressDialog progress = new ProgressDialog(Trade.this);
            progress.setTitle("Обмен данными с КСА");
            progress.setMessage("Пожалуйста, подождите..");
            progress.show();
            final Handler handler = new Handler();
            handler.post(new CombinedPaymentTask(Trade.this, nal, bn, cert, progress));
        }


    }

    /**
     * Renumbers the lines of the open check and swaps a fresh cursor into the existing adapter.
     */
    public void refreshCheckItems() {
        // Before bindItemsAdapter has created the adapter and cursor, this does nothing.
        if (itemsAdapter != null && checkCursor != null) {
            if (documentGuid.equals("")) {
                showToast("Внимание! Не задан идентификатор документа!");
                finish();
            } else {
                //Переиндексация
                String baseddoc = documentGuid;
                if (baseddoc.equals("")) {
                    showToast("Внимание! Не задан идентификатор документа!");
                    finish();
                } else {
                    // Each line's numpp becomes one more than the number of the document's lines
                    // with a smaller _id, so lines with _id 5, 9 and 12 get 1, 2 and 3; deleting a
                    // line closes the gap.
                    database.execSQL("update checks_spec set numpp = (select count(*) + 1 from checks_spec sp where sp._id < checks_spec._id and docguid=\"" + baseddoc + "\") where docguid=\"" + baseddoc + "\" ");
                }
                // changeCursor closes the cursor it replaces, so the earlier query's cursor is not
                // left open.
                checkCursor = database.rawQuery("select * from v_checkspec where docguid='" + documentGuid + "' order by _id asc", null);
                if (checkCursor != null) {
                    itemsAdapter.changeCursor(checkCursor);
                    itemsAdapter.notifyDataSetChanged();
                    // Scrolls to twenty rows above the last visible one; with row 25 last visible,
                    // row 5 goes to the top.
                    checkItemsList.setSelectionFromTop(checkItemsList.getLastVisiblePosition() - 20, 0);
                } else {
                    showToast("Ошибка обращения к БД");
                    finish();
                }
            }
        }
    }

    /**
     * Recomputes the discount and the check total from the database, storing them in the three
     * total fields and returning the two-decimal total with a dot; visual also writes them to the
     * labels and the amount field.
     */
    public String computeTotals(Boolean visual) {
        if (itemsAdapter != null && checkCursor != null) {
            // Refreshes the rows first, so the sums below see the latest lines.
            refreshCheckItems();
            String discountTotal;
            String finalTotal;
            //Первый прогон CHECK_SPEC
            discountTotal = dbHelper.queryString("select SUM(((price/100)*discount) *qnt) as totaldiscount from checks_spec  where docguid='" + documentGuid + "' order by _id asc", "totaldiscount", database);
            if (discountTotal != null && !discountTotal.equals("") ) {
                //Calculate totals
                this.discountTotal = discountTotal;
                if (visual) discountLabel.setText(String.format("%.2f", Double.valueOf(this.discountTotal)));
            } else {
                this.discountTotal = "0";
                if (visual) discountLabel.setText("0.00");
            }
            //Второй прогон CHECK_SPEC
            Cursor totalCursor = database.rawQuery("select c.totalprice from v_checkspec c where c.docguid='" + documentGuid + "'", null);
            if (totalCursor.moveToFirst() && totalCursor.getCount() > 0) {

                Double total = 0.0;

                do {
                    try {
                        // A value that does not parse as a number throws NumberFormatException and
                        // is left out of the sum.
                        Double price = Double.parseDouble(totalCursor.getString(totalCursor.getColumnIndex("totalprice")));
                        total += price;
                    } catch (NumberFormatException e) {

                    }

                } while(totalCursor.moveToNext());

                totalCursor.close();
                // The Double text is parsed again below, so its form only needs to be one
                // Double.valueOf accepts; 10.5 and 4.25 give "14.75".
                finalTotal = String.valueOf(total);
            } else {
                totalCursor.close();
                finalTotal = "0.0";
            }

            if (finalTotal != null && !finalTotal.equals("")) {
                this.rawTotal = finalTotal;
                // "%.2f" follows the device locale, so formattedTotal may hold a comma, which the
                // return value turns back into a dot.
                this.formattedTotal = String.format("%.2f", Double.valueOf(this.rawTotal));
                if (visual) {
                    totalInput.setText(this.formattedTotal);
                    checkTotalLabel.setText(this.formattedTotal);
                }
            } else {
                this.rawTotal = "0.00";
                this.formattedTotal = "0.00";
                if (visual) {
                    totalInput.setText("000.00");
                    checkTotalLabel.setText("000.00");
                }
            }
        } else {
            this.rawTotal = "0.00";
            this.formattedTotal = "0.00";
            this.discountTotal = "0.00";
            if (visual) {
                totalInput.setText("000.00");
                checkTotalLabel.setText("000.00");
                discountLabel.setText("0.00");
            }
        }

        // Callers compare this result with Double.valueOf, which needs the dot.
        return this.formattedTotal.replace(",",".");
    }

    /**
     * Looks up the code in barcodeInput and either prepares a goods item, applies a discount card
     * to the check, or signals an unknown code.
     */
    public void onBarcodeEntered() {
        barcode = barcodeInput.getText().toString().trim();
        if (barcodeInput.getText() != null && barcodeInput.getText().toString().length() > 0) {
            // A code longer than two characters starting with "ID" is a direct goods id: "ID42"
            // gives goodsId "42" and clears barcode.
            if (barcode.length() > 2 && barcode.substring(0, 2).equals("ID")) {
                goodsId = barcode.substring(2);
                barcode = "";
                if (goodsId != null && goodsId.length() > 0) {
                    String goodsName = dbHelper.queryString("select goodsshort from goods where goodsid=" + DatabaseUtils.sqlEscapeString(goodsId), "goodsshort", database);
                    // The price comes from the native price map, not from the database; an id
                    // missing from the map is priced "0".
                    String price = prices.get(goodsId);
                    customPrice = price != null && !price.equals("") ? price : "0";
                    // The label shows the short name and, in bold, the price passed through
                    // formatMoney.
                    goodsNameLabel.setText(Html.fromHtml(goodsName + "<br>" + "<b>" + formatMoney(customPrice) + "</b>"));
                    quantityInput.setText("1");
                    quantityInput.setSelection(quantityInput.getText().length());
                    String measure = dbHelper.queryString("select measure from goods where goodsid=" + DatabaseUtils.sqlEscapeString(goodsId), "measure", database);

                    // Measure "1" allows whole quantities of up to five digits; any other measure
                    // allows four integer digits and three decimals.
                    if (measure.equals("1")) {
                        //Целая часть
                        quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        quantityInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                        quantityInput.setFilters(new InputFilter[]{
                                new DigitsOnlyFilter(),
                                new InputFilter.LengthFilter(5)
                        });
                    } else {
                        quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        quantityInput.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        quantityInput.setFilters(new InputFilter[]{
                                new QuantityFilter(4,3)
                        });
                    }

                    // Each player is released when its sound completes.
                    MediaPlayer mp = MediaPlayer.create(this, R.raw.beep);
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                    // With auto-add on, the line is added at once with quantity 1 and no reload
                    // sound; otherwise focus moves to quantity for editing.
                    if (autoAdd) {
                        addItem(false);
                    } else {
                        //Фокус на кол-во
                        quantityInput.requestFocus();
                    }
                    return;
                }
            }

            // A code that is not a goods barcode is next tried as a discount card of this store
            // location.
            goodsId = dbHelper.queryString("select goodsid from barcodes where barcode=" + DatabaseUtils.sqlEscapeString(barcode), "goodsid", database);
            if (goodsId == null || goodsId.length() <= 0) {
                //Process discount

                dbHelper.queryString("select discountname from discounts where discountbar=" + DatabaseUtils.sqlEscapeString(barcode) + " and storeloc=" + storeLocation, "discountname", database);
                String tmpValue = discountValue = dbHelper.queryString("select prcvalue from discounts where discountbar=" + DatabaseUtils.sqlEscapeString(barcode) + " and storeloc=" + storeLocation, "prcvalue", database);

                if (tmpValue != null && tmpValue.length() > 0) {
                    //Discount
                    database.execSQL("update checks_spec set discount=? where docguid=?", new Object[]{discountValue, documentGuid});
                    // The adapter is rebuilt so the list and totals show the new discounts.
                    bindItemsAdapter();
                    MediaPlayer mp = MediaPlayer.create(this, R.raw.discount);
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                    // false skips the reload sound, since the discount sound is playing.
                    clearInput(false);
                } else {
                    // Unknown code: the entry is reset by hand, without clearInput's total
                    // recompute, and the refusal sound plays.
                    goodsNameLabel.setText("----------");
                    quantityInput.getText().clear();
                    customPrice = "0";
                    goodsId = "";
                    quantityText = "";

                    // Focus is requested through post so it happens after the current input event
                    // is handled.
                    barcodeInput.post(new Runnable() {
                        @Override
                        public void run() {
                            barcodeInput.requestFocus();
                        }
                    });

                    MediaPlayer mp;
                    mp = MediaPlayer.create(this, R.raw.no);
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                }
            } else {
                // Barcode path: the same preparation as the direct-id path, keyed by the goods id
                // found for the barcode.
                String goodsName = dbHelper.queryString("select goodsshort from goods where goodsid=" + DatabaseUtils.sqlEscapeString(goodsId), "goodsshort", database);
                String price = prices.get(goodsId);
                customPrice = price != null && !price.equals("") ? price : "0";
                goodsNameLabel.setText(Html.fromHtml(goodsName + "<br>" + "<b>" + formatMoney(customPrice) + "</b>"));
                quantityInput.setText("1");
                quantityInput.setSelection(quantityInput.getText().length());


                String measure = dbHelper.queryString("select measure from goods where goodsid=" + DatabaseUtils.sqlEscapeString(goodsId), "measure", database);

                if (measure.equals("1")) {
                    //Целая часть
                    quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    quantityInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                    quantityInput.setFilters(new InputFilter[]{
                            new DigitsOnlyFilter(),
                            new InputFilter.LengthFilter(5)
                    });
                } else {
                    quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    quantityInput.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    quantityInput.setFilters(new InputFilter[]{ new QuantityFilter(4,3)});
                }



                MediaPlayer mp = MediaPlayer.create(this, R.raw.beep);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
                if (autoAdd) {
                    addItem(false);
                } else {
                    //Фокус на кол-во
                    quantityInput.requestFocus();
                }
            }
        } else {
            //Фокус на код
            barcodeInput.post(new Runnable() {
                @Override
                public void run() {
                    barcodeInput.requestFocus();
                }
            });
        }
    }

    /**
     * Adds the prepared item as a new line of the open check; forceQuantity only decides whether
     * clearInput plays the reload sound.
     */
    public void addItem(Boolean forceQuantity) {
        // Without a goods id or a quantity nothing is added: focus returns to the code field and
        // the refusal sound plays.
        if (goodsId==null || goodsId.equals("") || quantityInput.getText() == null || quantityInput.getText().toString().equals("")) {
            //Фокус на код
            barcodeInput.post(new Runnable() {
                @Override
                public void run() {
                    barcodeInput.requestFocus();
                }
            });
            MediaPlayer mp;
            mp = MediaPlayer.create(this, R.raw.no);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        } else {
            // The trims call on each returned string, so these lookups must give non-null text for
            // the goods.
            final String article = dbHelper.queryString("select article from goods where goodsid=" + DatabaseUtils.sqlEscapeString(goodsId), "article", database).trim();
            final String goodsShort = dbHelper.queryString("select goodsshort from goods where goodsid=" + DatabaseUtils.sqlEscapeString(goodsId), "goodsshort", database).trim();
            final String ctype = dbHelper.queryString("select ctype from goods where goodsid=" + DatabaseUtils.sqlEscapeString(goodsId), "ctype", database).trim();
            dbHelper.queryString("select m.measurename from goods g, measures m where g.measure=m.measureid and g.goodsid=" + DatabaseUtils.sqlEscapeString(goodsId), "measurename", database).trim();
            // The price is captured now, because clearInput later resets customPrice to "0".
            final String price = customPrice;
            quantityText = quantityInput.getText().toString().trim();

            // A return asks for the refund price first; the line is inserted only when the
            // dialog's positive button gets a non-empty value.
            if (tradeType.equals("return")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("Стоимость возврата");

                final EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                input.setFilters(new InputFilter[]{ new PriceFilter(5,3)});
                alert.setView(input);
                // The field starts with the map price and allows up to five integer digits and
                // three decimals.
                input.setText(customPrice);

                alert.setPositiveButton("Указать", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = input.getText().toString();
                        if (!value.equals("")) {
                            // insertCheckSpec gets the typed refund price where a sale passes
                            // customPrice; Integer.valueOf needs goodsId to be numeric.
                            dbHelper.insertCheckSpec("", documentGuid, Integer.valueOf(goodsId), barcode, article, goodsShort, value, "0", quantityText, ctype, database);
                            lastBarcode = barcode;
                            // Entry is cleared only after a successful insert; cancelling keeps
                            // the item on screen.
                            clearInput(forceQuantity);
                        } else {
                            showToast("Введите корректное значение");
                        }
                    }
                });

                alert.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

                alert.show();
            } else {
                // A sale inserts the line with the captured map price and then clears the entry.
                dbHelper.insertCheckSpec("", documentGuid, Integer.valueOf(goodsId), barcode, article, goodsShort, price, "0", quantityText, ctype, database);
                // For a direct-id entry barcode is empty, so lastBarcode becomes empty too.
                lastBarcode = barcode;
                clearInput(forceQuantity);
            }
        }
    }

    /**
     * Starts the device check and sets documentGuid to the open check of this screen's type,
     * creating one when none exists.
     */
    public void loadOrCreateCheck() {
        //Open last check or create new Check
        ProgressDialog progress = new ProgressDialog(Trade.this);
        progress.setTitle("Поиск КСА");
        progress.setMessage("Пожалуйста, подождите..");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.show();
        final Handler handler = new Handler();
        // The device check is posted with a 100 ms delay, so it runs on the UI thread after
        // onCreate has returned.
        handler.postDelayed(new KsaAddressCheckTask(this, progress), 100);

        String newCheckGuid = null;

        // An open check is one with status 0; doctype 1 is a sale and 2 a return, and any other
        // tradeType finds nothing and creates a new check.
        if (tradeType != null && tradeType.equals("trade")) {
            newCheckGuid = dbHelper.queryString("select GUID from checks where status=0 and doctype=1", "GUID", database);
        }

        if (tradeType != null && tradeType.equals("return")) {
            newCheckGuid = dbHelper.queryString("select GUID from checks where status=0 and doctype=2", "GUID", database);
        }

        if (newCheckGuid != null && !newCheckGuid.equals("")) {
            // clearInput runs before the GUID is set; on the first call the adapter is still null,
            // so the totals fall back to zero.
            clearInput(true);
            documentGuid = newCheckGuid;
            bindItemsAdapter();
        } else {
            createNewCheck();
        }
    }

    /**
     * Plays the short tick used as click feedback; the player releases itself when done.
     */
    public void playTickSound() {
        MediaPlayer mp;
        mp = MediaPlayer.create(this, R.raw.tick);
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
    }

    /**
     * Starts a fresh check under a random GUID and binds the list to it.
     */
    public void createNewCheck() {
        clearInput(true);
        documentGuid = UUID.randomUUID().toString();
        lastBarcode = "";

        // doctype 1 unless the screen is a return, which gets 2.
        Integer docType = 1;
        if (tradeType != null && tradeType.equals("trade")) {
            docType = 1;
        }

        if (tradeType != null && tradeType.equals("return")) {
            docType = 2;
        }

        // The new row has status 0, checknum 0 and empty baseddoc and info; the GUID and the user
        // name are bound, while shift, doctype and store location are numbers joined into the SQL
        // text.
        database.execSQL("insert into checks(GUID, username, shiftnum, checknum, doctype, baseddoc, status, info, storeloc)  values(?, ?, "
                + shiftNumber + ", " + 0 + ", " + docType + ", ''," + 0 + ",''," + storeLocation + ")",
                new Object[]{documentGuid.equals("") ? UUID.randomUUID().toString() : documentGuid, userName});

        bindItemsAdapter();
    }

    /**
     * Resets the entry fields and stored totals, refocuses the code field and recomputes the
     * totals from the database.
     */
    public final void clearInput(boolean play) {
        barcodeInput.getText().clear();
        quantityInput.getText().clear();
        goodsNameLabel.setText("----------");
        customPrice = "0";
        goodsId = "";
        barcode = "";
        quantityText = "";
        // These zeros only last until the computeTotals call at the end rewrites them from the
        // open check.
        formattedTotal = "0.00";
        rawTotal = "0.00";
        discountTotal = "0.00";

        // Deferred with post so the focus change happens after the event that called this.
        barcodeInput.post(new Runnable() {
            @Override
            public void run() {
                barcodeInput.requestFocus();
            }
        });

        if (itemsAdapter != null) itemsAdapter.notifyDataSetChanged();

        if (play) {
            MediaPlayer mp;
            mp = MediaPlayer.create(this, R.raw.reload);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }

        // Recomputing here keeps the labels right after each add, reset or discount.
        computeTotals(true);
    }


    /**
     * Turns a price string into roubles and kopecks: "3.5" becomes "3.50" and then "3 руб. 50
     * коп.", and "1 200,5" loses its space and comma to give "1200 руб. 50 коп.".
     */
    public String formatMoney(String source) {
        // Float.valueOf throws NumberFormatException on text that is not a number after spaces are
        // removed and commas become dots.
        String moneyText = String.format("%.2f", Float.valueOf(source.replace(",",".").replace(" ",""))).replace(",", ".");
        if (moneyText.contains(".")) {
            return moneyText.replace(".", " руб. ") + " коп.";
        }
        return moneyText + " руб.";
    }

    /**
     * Opens the error screen with message passed as the "text" extra.
     */
    public void startTradeError(String message) {
        Intent tradeErrorActivity = new Intent(getApplicationContext(), TradeError.class);
        tradeErrorActivity.putExtra("text", message);
        startActivity(tradeErrorActivity);
    }

    /**
     * Hides the soft keyboard from the focused view, or sets the window to keep it hidden when
     * nothing has focus; exceptions are ignored.
     */
    public final void hideKeyboard() {
        try {
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }catch (Exception e){
        }
    }

    /**
     * Limits a field to a decimal with at most first integer digits and second decimal digits.
     */
    public static class QuantityFilter implements InputFilter{
        public Pattern mPattern;

        public QuantityFilter(int first, int second) {
            // The pattern has three alternatives, digits with an optional dot-and-decimals part,
            // the empty string, and a lone dot; with (4,3) it accepts "1234.567", "", "." and ".5"
            // but not "12345".
            mPattern = Pattern.compile("[0-9]{0,"+first+"}+((\\.[0-9]{0,"+second+"})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(
                CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // The text the edit gives is checked; setText, which the app's own prefill uses, comes
            // with an empty old text and is taken as given.
            Matcher matcher = mPattern.matcher(dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));

            // A rejected edit returns "" to drop the inserted text, while null keeps it; with
            // (4,3), typing 5 after "1234" is dropped and typing 4 after "12.3" is kept.
            if(dest.length() > 0 && !matcher.matches())
                return "";
            return null;
        }
    }

    /**
     * Works the same as QuantityFilter; this screen uses (5,2) for amounts and prices, (5,3) for
     * quantities and return prices, and (3,2) for percentages.
     */
    public static class PriceFilter implements InputFilter{
        public Pattern mPattern;

        public PriceFilter(int first, int second) {
            mPattern = Pattern.compile("[0-9]{0,"+first+"}+((\\.[0-9]{0,"+second+"})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(
                CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // The text the edit gives is checked; setText, which the app's own prefill uses, comes
            // with an empty old text and is taken as given.
            Matcher matcher = mPattern.matcher(dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));

            if(dest.length() > 0 && !matcher.matches())
                return "";
            return null;
        }
    }


    /**
     * Accepts an insertion only when every inserted character is a digit 0 to 9.
     */
    public static class DigitsOnlyFilter implements InputFilter {

        public DigitsOnlyFilter() {

        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            for (int i = start; i < end; i++) {
                // One non-digit rejects the whole insertion, so pasting "12a" adds nothing; a
                // deletion has an empty range and passes.
                if (!(source.charAt(i)=='1' || source.charAt(i)=='2' || source.charAt(i)=='3' || source.charAt(i)=='4' || source.charAt(i)=='5' || source.charAt(i)=='6' || source.charAt(i)=='7' || source.charAt(i)=='8' || source.charAt(i)=='9' || source.charAt(i)=='0')) {
                    return "";
                }
            }
            return null;
        }

    }



    /**
     * Handles the check-line menu; info.id is the _id of the checks_spec row that was
     * long-pressed.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        //Context menu click handler
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            // Edit quantity: unlike the row tap, this dialog always takes decimals, whatever the
            // goods measure.
            case R.id.mnTrade_editItem:

                AlertDialog.Builder ad_1;
                ad_1 = new AlertDialog.Builder(this);
                String goodsname = dbHelper.queryString("select goodsname from checks_spec where _id=" + String.valueOf(info.id), "goodsname", database);
                ad_1.setTitle("Введите новое количество для " + goodsname);

                final EditText text_1 = new EditText(this);
                text_1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                text_1.setFilters(new InputFilter[]{ new PriceFilter(5,3)});
                ad_1.setView(text_1);

                ad_1.setPositiveButton("Изменить", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String qnt_1 = text_1.getText().toString();
                        if (!qnt_1.equals("")) {
                            // Any non-empty text the filter let through is stored as the new
                            // quantity, followed by renumbering and new totals.
                            database.execSQL("update checks_spec set qnt=? where _id=" + info.id, new Object[]{qnt_1});
                            refreshCheckItems();
                            computeTotals(true);
                        } else {
                            showToast("Введите корректное значение");
                        }
                    }
                });

                ad_1.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                ad_1.show();

                return true;

            // Delete line: after the row is removed, the refresh renumbers the lines that remain.
            case R.id.mnTrade_killItem:

                AlertDialog.Builder ad_2;
                ad_2 = new AlertDialog.Builder(this);
                String goodsname_2 = dbHelper.queryString("select goodsname from checks_spec where _id=" + String.valueOf(info.id), "goodsname", database);
                ad_2.setTitle("Удалить из чека " + goodsname_2);

                ad_2.setPositiveButton("Удалить", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        database.execSQL("delete from checks_spec where _id=" + info.id);
                        refreshCheckItems();
                        computeTotals(true);
                    }
                });

                ad_2.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                ad_2.show();

                return true;

            // Surcharge: a percentage above 0 and up to 100 is stored as a positive discount on
            // the line.
            case R.id.mnTrade_ExtraPrice:
                AlertDialog.Builder ad_3;
                ad_3 = new AlertDialog.Builder(this);
                ImageView ed_3 = new ImageView(this);
                ed_3.setImageResource(R.drawable.percentup);
                ad_3.setTitle("Введите % надбавки");

                LinearLayout lifd_3 = new LinearLayout(this);
                lifd_3.setLayoutParams( new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                );

                final EditText edd_3 = new EditText(this);
                edd_3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // Up to three integer digits and two decimals, for example 100.00.
                edd_3.setFilters(new InputFilter[]{ new PriceFilter(3,2)});
                edd_3.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                );
                edd_3.setGravity(Gravity.CENTER);

                lifd_3.addView(ed_3);
                lifd_3.addView(edd_3);
                lifd_3.setGravity(Gravity.CENTER);
                lifd_3.setOrientation(LinearLayout.VERTICAL);

                ad_3.setView(lifd_3);

                ad_3.setPositiveButton("Надбавка", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String qnt_3 = edd_3.getText().toString();
                        if (!qnt_3.equals("")) {
                            double discount = 0.0;
                            try {
                                discount = Double.valueOf(qnt_3);
                            } catch (NumberFormatException e) {}
                            // Text that does not parse leaves the value at 0, which fails this
                            // range and shows the toast.
                            if (discount > 0 && discount <= 100) {
                                // With price 100, quantity 1 and 15 entered, the line's discount
                                // becomes 15 and computeTotals adds 15.00.
                                database.execSQL("update checks_spec set discount=? where _id=" + info.id, new Object[]{qnt_3});
                                refreshCheckItems();
                                computeTotals(true);
                            } else {
                                showToast("Надбавка не может быть больше 100%!");
                            }
                        } else {
                            showToast("Введите корректное значение");
                        }
                    }
                });

                ad_3.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                ad_3.show();


                return true;

            // Discount: the same percentage dialog, but the value is stored negated.
            case R.id.mnTrade_DiscountCustom:
                AlertDialog.Builder ad_4;
                ad_4 = new AlertDialog.Builder(this);
                ImageView ed_4 = new ImageView(this);
                ed_4.setImageResource(R.drawable.percentdown);
                ad_4.setTitle("Введите % скидки");

                LinearLayout lifd_4 = new LinearLayout(this);
                lifd_4.setLayoutParams( new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                );

                final EditText edd_4 = new EditText(this);
                edd_4.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                edd_4.setFilters(new InputFilter[]{ new PriceFilter(3,2)});
                edd_4.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                );
                edd_4.setGravity(Gravity.CENTER);

                lifd_4.addView(ed_4);
                lifd_4.addView(edd_4);
                lifd_4.setGravity(Gravity.CENTER);
                lifd_4.setOrientation(LinearLayout.VERTICAL);

                ad_4.setView(lifd_4);

                ad_4.setPositiveButton("Скидка", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String qnt_4 = edd_4.getText().toString();
                        if (!qnt_4.equals("")) {
                            double discount = 0.0;
                            try {
                                discount = Double.valueOf(qnt_4);
                            } catch (NumberFormatException e) {}
                            if (discount > 0 && discount <= 100) {
                                // The SQL negates the bound value, so entering 10 stores -10.
                                database.execSQL("update checks_spec set discount=-? where _id=" + info.id, new Object[]{qnt_4});
                                refreshCheckItems();
                                computeTotals(true);
                            } else {
                                showToast("Скидка не может быть больше 100%!");
                            }
                        } else {
                            showToast("Введите корректное значение");
                        }
                    }
                });

                ad_4.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                ad_4.show();

                return true;

            // break leaves the switch, so the code after it resets this line's discount and
            // refreshes the list and totals.
            case R.id.mnTrade_cancelDiscount:
                break;

            case R.id.mnTrade_cancelDiscountAll:

                AlertDialog.Builder ad_5;
                ad_5 = new AlertDialog.Builder(this);
                ad_5.setTitle("Снять ВСЕ скидки или надбавки?");

                ad_5.setPositiveButton("Снять", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Zeros the discount of every line of the open check after confirmation.
                        database.execSQL("update checks_spec set discount=0 where docguid='" + documentGuid + "'");
                        refreshCheckItems();
                        computeTotals(true);
                    }
                });

                ad_5.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                ad_5.show();

                return true;

            // Price change: refused when the demo setting is set to something other than "" or
            // "0", or when KSA_customprice is not "1"; && binds tighter than ||, so demo "0" with
            // KSA_customprice "1" lets the dialog open.
            case R.id.mnTrade_PriceCustom:

                //Допусловие
                if (!dbHelper.getSysvar("demo", database).equals("") && !dbHelper.getSysvar("demo", database).equals("0")
                        || !dbHelper.getSysvar("KSA_customprice", database).equals("1")) {
                    showToast("Изменение цены недоступно");
                    return true;
                }


                AlertDialog.Builder ad_6;
                ad_6 = new AlertDialog.Builder(this);
                // The line's current price is read first and shown in the field for editing.
                final String cprice = dbHelper.queryString("select price from checks_spec where _id=" + String.valueOf(info.id), "price", database);
                ImageView ed_6 = new ImageView(this);
                ed_6.setImageResource(R.drawable.money);
                ad_6.setTitle("Введите цену позиции, руб.");

                LinearLayout lifd_6 = new LinearLayout(this);
                lifd_6.setLayoutParams( new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                );

                final EditText edd_6 = new EditText(this);
                edd_6.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                edd_6.setFilters(new InputFilter[]{ new PriceFilter(5,2)});
                edd_6.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                );
                edd_6.setGravity(Gravity.CENTER);
                edd_6.setText(cprice);


                lifd_6.addView(ed_6);
                lifd_6.addView(edd_6);
                lifd_6.setGravity(Gravity.CENTER);
                lifd_6.setOrientation(LinearLayout.VERTICAL);

                ad_6.setView(lifd_6);

                ad_6.setPositiveButton("Применить", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String qnt_6 = edd_6.getText().toString();
                        if (!qnt_6.equals("")) {
                            double price = 0.0;
                            try {
                                price = Double.valueOf(qnt_6);
                            } catch (NumberFormatException e) {}
                            // Zero is accepted, so a line can be set to cost nothing; a negative
                            // price only gets the toast.
                            if (price >= 0) {
                                database.execSQL("update checks_spec set price=? where _id=" + info.id, new Object[]{qnt_6});
                                refreshCheckItems();
                                computeTotals(true);
                            } else {
                                showToast("Цена не может быть меньше нуля!");
                            }
                        } else {
                            showToast("Введите корректное значение");
                        }
                    }
                });

                ad_6.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                ad_6.show();

                return true;

            default:
                // Ids not handled here go to the platform's handling.
                return super.onContextItemSelected(item);
        }

        // Reset the discount of the selected item
        database.execSQL("update checks_spec set discount=0 where _id=" + info.id);
        refreshCheckItems();
        computeTotals(true);

        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the check list gets a menu, inflated from trade_menu.
        switch (v.getId()) {
            case R.id.lvCheckItems:
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.trade_menu, menu);
                return;
            default:
                return;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered.
        unregisterReceiver(barcodeReceiver);
    }

    @Override
    public void onResume() {
        // Coming back from another screen points the shared Menu.activeContext at this screen
        // again and hides the keyboard.
        super.onResume();

        //Текущий контекст для диалоговых окон
        Menu.activeContext = this;

        hideKeyboard();
    }



    /**
     * Queries the open check's lines and builds a new adapter on them; used when the check changes
     * or every line's discount was rewritten.
     */
    public void bindItemsAdapter() {

            if (documentGuid.equals("")) {
                showToast("Внимание! Не задан идентификатор документа!");
                finish();
            } else {
                // The previous cursor is closed before being replaced, since this method creates a
                // new adapter instead of swapping the cursor.
                if (checkCursor != null) checkCursor.close();
                checkCursor = database.rawQuery("select * from v_checkspec where docguid='" + documentGuid + "' order by _id asc", null);
                if (checkCursor != null) {
                    // Maps v_checkspec columns, in order, to the views of one item_check row.
                    String[] from = new String[] {"goodsname", "numpp", "goodsid", "price", "discount", "qnt", "totalprice"};
                    int[] to = new int[] { R.id.itCheck_goodsname, R.id.itCheck_numpp_title, R.id.itCheck_goodsid, R.id.itCheck_pcsPrice_title, R.id.itCheck_pcsDiscount_title, R.id.itCheck_qnt_title, R.id.itCheck_TotalPrice_title };
                    // создаем адаптер
                    itemsAdapter = new SimpleCursorAdapter(this, R.layout.item_check, checkCursor, from, to);
                    // привяжем к ListView
                    checkItemsList.setAdapter(itemsAdapter);
                    checkItemsList.setClickable(true);
                    // Totals are written to the screen once the new cursor is bound.
                    computeTotals(true);
                } else {
                    showToast("Ошибка обращения к БД");
                    finish();
                }
            }
    }

    //JNI Calls here
    public native String Java_getAID();
    /**
     * Both native methods come from the ncd library loaded when the class initialises; the price
     * list is read as id=price pairs separated by semicolons.
     */
    public native String Java_getPRICES();

    /**
     * Shows a centred long toast with 25-unit text, shown again every second for three seconds so
     * it stays up longer.
     */
    public final void showToast(final String message) {
        //Кастомизированный тост
        final Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // The toast's default view is expected to be a group whose first child is its TextView.
        ViewGroup group = (ViewGroup) toast.getView();
        TextView messageTextView = ( TextView ) group.getChildAt(0);
        messageTextView.setTextSize(25);


        long interval = 1000;
        long duration = 3000;
        // A countdown of 3000 ms ticking every 1000 ms calls show on each tick, the first tick
        // fires at once, and once more when it finishes.
        new CountDownTimer(Math.max(duration, interval), interval)
        {
            public void onFinish() {toast.show();}
            public void onTick(long millisUntilFinished) {toast.show();}
        }.start();
    }

    /** The X-report button's listener; the dialog listeners it hands on reach the screen through trade. */
    public abstract static class TradeMenuActions implements View.OnClickListener {
        /**
         * Set once from the activity that attaches the listener.
         */
        public final Trade trade;

        public TradeMenuActions(Trade trade) {
            this.trade = trade;
        }
    }

    /** The check line's click listener; the quantity dialog's listeners reach the screen through trade. */
    public abstract static class TradeRowEditor implements AdapterView.OnItemClickListener {
        /**
         * Set once from the activity that attaches the listener; the quantity dialog's listeners
         * read the screen from here.
         */
        public final Trade trade;

        public TradeRowEditor(Trade trade) {
            this.trade = trade;
        }
    }
}
