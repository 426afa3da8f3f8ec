/*
 * Lets the user split a purchase total into cash (nal), bank (bn) and certificate (cert) amounts
 * and returns the three amounts as strings to the calling activity. The total and at most one
 * prefilled amount arrive as intent extras, and the prefilled extra sets paymentMode, which
 * decides which other field takes the remainder when a field is edited. Each field's text watcher
 * runs a recalculation (recalculateFromNal, recalculateFromBn, or inline logic for cert) and then
 * validateSum. The shared updating flag stops the setText calls made by a recalculation from
 * starting a nested one. The pay button finishes with RESULT_OK only when validateSum accepts the
 * split.
 */
package com.solsavio.ncd;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.util.EditTextUtils;
import app.menu.NcdDatabaseHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CombinedPay extends AppCompatActivity {
    /**
     * Amounts parsed by the latest validateSum call; an empty or unparsable field counts as 0.
     */
    public double nalAmount = 0.0, bnAmount = 0.0, certAmount = 0.0;
    /**
     * Texts from the intent with commas turned into dots, so Double.valueOf can parse them later.
     */
    public String totalText, nalText, bnText, certText, formattedTotal;

    public EditText nalField, bnField, certField;
    public TextView summaryView;
    /**
     * Sum of the three amounts rounded to 2 decimals, set by validateSum.
     */
    public double sumTotal = 0.0;
    /**
     * 0 when no amount extra was passed, 1 for cash, 2 for bank, 3 for certificate; with 0 no
     * field is refilled automatically.
     */
    public Integer paymentMode = 0;
    public Button payButton, cancelButton;

    public static final int DEFAULT_INDEX = 0;
    /**
     * Set while code is writing into the fields, so the watchers it fires skip their own
     * recalculation.
     */
    public Boolean updating = false;


    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combined_pay);
        
        // The database is opened only to read one system variable and is closed again before any
        // view work.
        NcdDatabaseHelper DB = new NcdDatabaseHelper(this);
        SQLiteDatabase db = DB.getWritableDatabase();

        // With "trademode_vertical" equal to "1" the screen is locked to portrait; any other value
        // leaves orientation as it is.
        if( DB.getSysvar("trademode_vertical", db).equals("1") ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        DB.close();
        
        summaryView = (TextView) (findViewById(R.id.lbCombiPaySumm));
        nalField = (EditText) (findViewById(R.id.eCombiPayNAL));
        bnField = (EditText) (findViewById(R.id.eCombiPayBN));
        certField = (EditText) (findViewById(R.id.eCombiPayCERT));
        cancelButton = (Button) (findViewById(R.id.btCombiCancel));
        payButton = (Button) (findViewById(R.id.brCombiPay));


        // A missing total counts as "0".
        totalText = (getIntent().getStringExtra("summ_total") != null) ? getIntent().getStringExtra("summ_total").trim():"0";
        nalText = "";
        bnText = "";
        certText = "";

        // Only the first extra found counts, checked in the order cash, bank, certificate, so a
        // caller passing two gets the cash one.
        if (getIntent().getStringExtra("summ_nal") != null) {
            nalText = getIntent().getStringExtra("summ_nal").trim(); // CASH MODE SAVED
            paymentMode = 1;
        } else if (getIntent().getStringExtra("summ_bn") != null) {
            bnText = getIntent().getStringExtra("summ_bn").trim(); // BANK MODE SAVED
            paymentMode = 2;
        } else if (getIntent().getStringExtra("summ_cert") != null) {
            certText = getIntent().getStringExtra("summ_cert").trim(); // CERT MODE SAVED
            paymentMode = 3;
        }

        totalText = totalText.replace(',', '.');

        bnText = bnText.replace(',', '.');
        certText = certText.replace(',', '.');
        nalText = nalText.replace(',', '.');


        // Each field accepts at most 5 digits before the point and 2 after it, for example
        // "12345.67".
        nalField.setFilters(new InputFilter[]{new DecimalInputFilter(5, 2)});
        bnField.setFilters(new InputFilter[]{new DecimalInputFilter(5, 2)});
        certField.setFilters(new InputFilter[]{new DecimalInputFilter(5, 2)});



        //Удаление 0
        nalField.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    // On focus, a negative or exactly "0" value is cleared so the user types into
                    // an empty field.
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            updating = true; // сохраняем от рекурсии

                            if (nalField.getText().toString().trim() != null && !nalField.getText().toString().trim().equals("") )
                                if (Double.parseDouble(nalField.getText().toString().trim().replace(',', '.')) < 0)
                                    nalField.setText("");

                            // EditTextUtils.textEquals compares the field's text with the given
                            // string.
                            if (EditTextUtils.textEquals(nalField,"0")) nalField.setText("");

                            updating = false;
                        }
                    }
                }
        );

        bnField.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            updating = true; // сохраняем от рекурсии

                            if (bnField.getText().toString().trim() != null && !bnField.getText().toString().trim().equals("") )
                                if (Double.parseDouble(bnField.getText().toString().trim().replace(',', '.')) < 0)
                                    bnField.setText("");

                            if (EditTextUtils.textEquals(bnField,"0")) bnField.setText("");

                            updating = false;
                        }
                    }
                }
        );

        certField.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            updating = true; // сохраняем от рекурсии

                            if (certField.getText().toString().trim() != null && !certField.getText().toString().trim().equals("") )
                                if (Double.parseDouble(certField.getText().toString().trim().replace(',', '.')) < 0)
                                    certField.setText("");

                            if (EditTextUtils.textEquals(certField,"0")) certField.setText("");

                            updating = false;
                        }
                    }
                }
        );

        // The prefill happens before the text watchers are attached, so it starts no
        // recalculation; the explicit calls at the end of onCreate do that.
        nalField.setText(nalText);
        bnField.setText(bnText);
        certField.setText(certText);

        String moneyFormatter;

        // A comma separator from the default locale is turned into a dot, so a total of 1234.5
        // shows as "1234 руб. 50 коп." in any locale.
        moneyFormatter = String.format("%.2f", Float.valueOf(totalText.replace(',', '.').replace(" ", ""))).replace(',', '.');

        if (moneyFormatter.contains(".")) {
            moneyFormatter = EditTextUtils.newBuilder(moneyFormatter.replace(".", " руб. ")).append(" коп.").toString();
        } else {
            moneyFormatter = EditTextUtils.newBuilder(moneyFormatter).append(" руб.").toString();
        }

        formattedTotal = moneyFormatter;
        // The label shows the formatted total once; it is not refreshed when the amounts change.
        summaryView.setText(moneyFormatter);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank fields are written as "0" only after validation passes. Each setText fires
                // that field's watcher, so the recalculation it runs can rewrite the other fields
                // before they are read into the result.
                if (validateSum()) {
                    if( EditTextUtils.textEquals(nalField ,"") )
                        nalField.setText("0");
                    if( EditTextUtils.textEquals(bnField ,"") )
                        bnField.setText("0");
                    if( EditTextUtils.textEquals(certField ,"") )
                        certField.setText("0");

                    // The caller receives ACTION="combined_pay" plus NAL, BN and CERT as
                    // dot-decimal strings.
                    Intent intent = new Intent();
                        intent.putExtra("ACTION", "combined_pay");
                        intent.putExtra("NAL", nalField.getText().toString().replace(",","."));
                        intent.putExtra("BN", bnField.getText().toString().replace(",","."));
                        intent.putExtra("CERT", certField.getText().toString().replace(",","."));

                    setResult(RESULT_OK, intent);
                    finish();
                } else
                    Toast.makeText(CombinedPay.this, "Сумма оплат не соответствует", Toast.LENGTH_SHORT).show();
            }
        });

        // Each cash edit refills the remainder field for the current paymentMode and then
        // refreshes the parsed amounts; the boolean from validateSum is not used here.
        nalField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                recalculateFromNal();
                validateSum();

            }
        });

        // Each bank edit works the same way through recalculateFromBn.
        bnField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                recalculateFromBn();
                validateSum();

            }
        });

        certField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                //Пересчет БН/НАЛ
                if (!updating) {

                    // A lone "." becomes "0." with the cursor at the end. This setText runs this
                    // watcher again, and the nested call then handles "0." as a number.
                    if (EditTextUtils.textEquals( certField , "." ) ) {
                        certField.setText("0.");
                        certField.setSelection(certField.getText().length());
                    }

                    if (!EditTextUtils.textEquals( certField , "" )) {
                        Double nal = (!EditTextUtils.textEquals( nalField , "" )) ? (Double.valueOf(nalField.getText().toString().replace(',', '.'))) : 0.0;
                        Double bn = (!EditTextUtils.textEquals( bnField , "" )) ? (Double.valueOf(bnField.getText().toString().replace(',', '.'))) : 0.0;
                        Double cert = (Double.valueOf(certField.getText().toString().replace(',', '.')));
                        Double total = Double.valueOf(totalText);


                        updating = true; // сохраняем от рекурсии

                        // Cash mode puts the remainder into bank: for a total of 1000, cert 200
                        // and nal 300, bank becomes "500.00".
                        if (paymentMode == 1) {
                            Double rem;
                            rem = total - cert - nal;
                            if (rem > 0)
                                bnField.setText(String.format("%.2f", rem).replace(',', '.'));
                            // A remainder of zero or below writes "0" and never a negative value.
                            if (rem <= 0)
                                bnField.setText("0");
                        }

                        // Bank mode puts the remainder into cash. In certificate mode neither
                        // branch runs, so an edit to the saved field changes nothing else.
                        if (paymentMode == 2) {
                            Double rem;

                            rem = total - cert - bn;

                            if (rem > 0)
                                nalField.setText(String.format("%.2f", rem).replace(',', '.'));
                            if (rem <= 0)
                                nalField.setText("0");
                        }
                    } else {
                        updating = true; // сохраняем от рекурсии

                        if (paymentMode == 1)
                            bnField.setText("0");
                        if (paymentMode == 2)
                            nalField.setText("0");
                    }

                    updating = false;
                }
                validateSum();
            }
        });


        // Finishing without setResult gives the caller the default RESULT_CANCELED.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // RECALCULATE INITIAL STATE
        recalculateFromNal();
        recalculateFromBn();
        validateSum();
    }

    /**
     * Refills after a bank edit. Cash mode writes total - bn - nal into cert; bank and certificate
     * modes write total - bn - cert into cash. An empty bank field resets cert in cash mode or
     * cash in certificate mode. Empty other fields count as 0.
     */
    public final void recalculateFromBn() {
        // Returns at once while another write is in progress, so a setText made by a recalculation
        // starts no second one.
        if (updating) return;

        if (EditTextUtils.textEquals( bnField , "." ) ) {
            bnField.setText("0.");
            bnField.setSelection(bnField.getText().length());
        }

        if (!EditTextUtils.textEquals( bnField , "" )) {
            Double cert = (!EditTextUtils.textEquals( certField , "" )) ? (Double.valueOf(certField.getText().toString().replace(',', '.'))) : 0.0;
            Double nal = (!EditTextUtils.textEquals( nalField , "" )) ? (Double.valueOf(nalField.getText().toString().replace(',', '.'))) : 0.0;
            Double bn = (Double.valueOf(bnField.getText().toString().replace(',', '.')));
            Double total = Double.valueOf(totalText);

            // Set before any setText below, so the watchers fired by those writes skip their
            // recalculation.
            updating = true; // сохраняем от рекурсии

            if (paymentMode == 1) {
                Double rem;
                rem = total - bn - nal;
                if (rem > 0)
                    certField.setText(String.format("%.2f", rem).replace(',', '.'));
                if (rem <= 0)
                    certField.setText("0");
            }

            if (paymentMode == 2 || paymentMode == 3) {
                Double rem;
                rem = total - bn - cert;
                if (rem > 0)
                    nalField.setText(String.format("%.2f", rem).replace(',', '.'));
                if (rem <= 0)
                    nalField.setText("0");
            }
        } else {
            updating = true;

            if (paymentMode == 1)
                certField.setText("0");

            if (paymentMode == 3)
                nalField.setText("0");
        }

        // Cleared on every path that gets past the early return.
        updating = false;
    }


    /**
     * Refills after a cash edit. Bank mode writes total - bn - nal into cert; cash and certificate
     * modes write total - cert - nal into bank. An empty cash field resets cert in bank mode or
     * bank in certificate mode, and changes nothing in cash mode.
     */
    public final void recalculateFromNal() {
        if (updating) return;

        if (EditTextUtils.textEquals(nalField,".") ) {
            nalField.setText("0.");
            nalField.setSelection(nalField.getText().length());
        }

        if (!EditTextUtils.textEquals(nalField,"")) {
            Double cert = (!EditTextUtils.textEquals(certField,"") ) ? (Double.valueOf(certField.getText().toString().replace(',', '.'))) : 0.0;
            Double bn = (!EditTextUtils.textEquals(bnField,"")) ? (Double.valueOf(bnField.getText().toString().replace(',', '.'))) : 0.0;
            Double nal = (Double.valueOf(nalField.getText().toString().replace(',', '.')));
            Double total = Double.valueOf(totalText);


            updating = true; // сохраняем от рекурсии

            if (paymentMode == 2) {
                Double rem;
                rem = total - bn - nal;
                if (rem > 0)
                    certField.setText(String.format("%.2f", rem).replace(',', '.'));
                if (rem <= 0)
                    certField.setText("0");
            }

            if (paymentMode == 1 || paymentMode == 3) {
                Double rem;
                // For a total of 1000, cert 0 and nal 250.5, bank becomes "749.50".
                rem = total - cert - nal;
                if (rem > 0)
                    bnField.setText(String.format("%.2f", rem).replace(',', '.'));
                if (rem <= 0)
                    bnField.setText("0");
            }
        } else {
            updating = true; // сохраняем от рекурсии

            if (paymentMode == 2)
                certField.setText("0");

            if (paymentMode == 3)
                bnField.setText("0");
        }

        updating = false;
    }

    /**
     * Parses all three fields into the amount fields and checks them against the total. The split
     * passes when no amount is negative and the sum is at least the total, but exceeds it by no
     * more than the cash amount. It sets updating and clears it on return, so a caller that set
     * the flag finds it cleared after this call.
     */
    public Boolean validateSum() {
        updating = true;

        nalAmount = 0.0;
        bnAmount = 0.0;
        certAmount = 0.0;

        String nalStr = nalField.getText().toString().replace(",", ".");
        String bnStr = bnField.getText().toString().replace(",", ".");
        String certStr = certField.getText().toString().replace(",", ".");

        if (nalStr.isEmpty() || nalStr.equals("")) {
            nalAmount = 0.0;
        } else {
            try {
                // Float.valueOf parses at float precision, so the amount can differ slightly from
                // the typed decimal until the sum is rounded below.
                nalAmount = Float.valueOf(nalStr);
            } catch (NumberFormatException e) {
                // an unparsable amount counts as 0
            }
        }
        if (bnStr.isEmpty() || bnStr.equals("")) {
            bnAmount = 0.0;
        } else {
            try {
                bnAmount = Float.valueOf(bnStr);
            } catch (NumberFormatException e) {
                // an unparsable amount counts as 0
            }
        }
        if (certStr.isEmpty() || certStr.equals("")) {
            certAmount = 0.0;
        } else {
            try {
                certAmount = Float.valueOf(certStr);
            } catch (NumberFormatException e) {
                // an unparsable amount counts as 0
            }
        }

        updating = false;
        // Rounding the double sum HALF_UP to 2 places removes float noise: 0.1 + 0.2 adds up to
        // slightly more than 0.3 but becomes 0.3.
        sumTotal = new BigDecimal(nalAmount + bnAmount + certAmount).setScale(2, RoundingMode.HALF_UP).doubleValue();

        if (!(nalAmount < 0) && !(bnAmount < 0) && !(certAmount < 0)) {
            // The excess over the total can only be change from cash. For a total of 1000, nal 500
            // and bn 600, the sum is 1100 and 1000 >= 1100 - 500, so this passes. With nal 0 and
            // bn 1100, 1000 >= 1100 fails, so the split is rejected.
            if (Double.parseDouble(totalText) <= sumTotal && Double.parseDouble(totalText) >= sumTotal - nalAmount)
                return true;
            if (Double.parseDouble(totalText) > sumTotal)
                return false;
            if (Double.parseDouble(totalText) == sumTotal)
                return true;
        }
        return false;
    }

    /**
     * Input filter that rejects any keystroke or paste that would leave the field outside the
     * digits.point.digits shape.
     */
    public class DecimalInputFilter implements InputFilter {

        /**
         * Compiled once per filter instance and reused for every edit.
         */
        public Pattern p;

        /**
         * beforeDotNum caps the digits before the point and afterDotNum the digits after it.
         */
        public DecimalInputFilter(int beforeDotNum, int afterDotNum) {
            // For (5, 2) this builds [0-9]{0,5}+((\.[0-9]{0,2})?)||(\.)?; the empty alternative
            // between the bars matches an empty text.
            p = Pattern.compile(EditTextUtils.newBuilder("[0-9]{0,").append(beforeDotNum).append("}+((\\.[0-9]{0,").append(afterDotNum).append("})?)||(\\.)?").toString());
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The check runs on the text the edit gives; returning "" drops the insertion, null
            // keeps it. With (5, 2), "12345.67" is the longest; a second point is refused. setText,
            // which the prefill and recalculations use, comes with an empty old text and is taken
            // as given.
            Matcher m = p.matcher(dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));
            if (dest.length() > 0 && !m.matches())
                return "";
            return null;
        }
    }
}
