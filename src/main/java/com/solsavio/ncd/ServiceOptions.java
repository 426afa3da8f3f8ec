/*
 * Provides a settings screen for values kept as named system variables through NcdDatabaseHelper.
 * onCreate opens a writable database, copies each stored value into its input field, and wires two
 * buttons. The save button checks the fields and, if they pass, writes every value back and closes
 * the screen. The clear button opens a confirmation dialog whose two listeners receive the
 * button's ButtonListener instead of the activity. Both onCreate and onResume record this activity
 * in the static Menu.activeContext.
 */
package com.solsavio.ncd;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import app.menu.ClearDatabaseListener;
import app.menu.NcdDatabaseHelper;
import app.menu.ServiceOptionsInnerListener;

public class ServiceOptions extends AppCompatActivity {

	public SQLiteDatabase database;
	/**
	 * The helper is built when the field is initialised, but database stays null until onCreate
	 * assigns it, so every getSysvar or setSysvar call must run after that assignment.
	 */
	public NcdDatabaseHelper dbHelper = new NcdDatabaseHelper(this);
	
	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_options);
		// Repeated in onResume so Menu.activeContext points back at this screen each time it
		// returns to the foreground.
		Menu.activeContext = this;
		// Must come before the first getSysvar call, since each call takes this database as an
		// argument.
		database = dbHelper.getWritableDatabase();
		
		 // Portrait is locked only when the stored value is exactly "1"; any other value leaves
		 // the orientation as it is.
		 if (dbHelper.getSysvar("trademode_vertical", database).equals("1")) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 
		final EditText eServerName = (EditText) findViewById(R.id.eServer); // Инициализация полей
		final EditText eServerTimeout = (EditText) findViewById(R.id.eTimeout);
		final EditText eStorelocID = (EditText) findViewById(R.id.eStorelocID);
		final EditText eServserDateFormat = (EditText) findViewById(R.id.eServerDateFormat);
		final EditText eSpecFontSize = (EditText) findViewById(R.id.eFontSizeSpecs);
		final EditText eDayDelta = (EditText) findViewById(R.id.eDayDelta);
		final EditText ePointID = (EditText) findViewById(R.id.ePointID);
		final EditText ePriceID = (EditText) findViewById(R.id.ePriceID);
		final EditText ePayCodeNal = (EditText) findViewById(R.id.ePayCodeNal);
		final EditText ePayCodeBN = (EditText) findViewById(R.id.ePayCodeBN);
		final EditText ePayCodeCERT = (EditText) findViewById(R.id.ePayCodeCERT);
		final CheckBox cbTradeModeVert = (CheckBox) findViewById(R.id.soCBPayPortatir);
		
		final Button btOptSave = (Button) findViewById(R.id.btOptSave);
		final Button btOptClearDB = (Button) findViewById(R.id.btOptCleatDB);
		
		// Each field is filled with the value stored under its key, so the form opens showing the
		// saved settings.
		String sTemp = dbHelper.getSysvar("server", database); // получение данных
		eServerName.setText(sTemp);
		sTemp = dbHelper.getSysvar("server_date_format", database);
		eServserDateFormat.setText(sTemp);
		sTemp = dbHelper.getSysvar("server_date_delta", database);
		eSpecFontSize.setText(sTemp);
		sTemp = dbHelper.getSysvar("app_specfontsize", database); 
		eSpecFontSize.setText(sTemp);
		sTemp = dbHelper.getSysvar("app_daydelta", database); 
		eDayDelta.setText(sTemp);
		sTemp = dbHelper.getSysvar("storeloc", database); 
		eStorelocID.setText(sTemp);
		sTemp = dbHelper.getSysvar("point", database); 
		ePointID.setText(sTemp);
		sTemp = dbHelper.getSysvar("price", database); 
		ePriceID.setText(sTemp);
		sTemp = dbHelper.getSysvar("paycode_nal", database); 
		ePayCodeNal.setText(sTemp);
		sTemp = dbHelper.getSysvar("paycode_bn", database); 
		ePayCodeBN.setText(sTemp);
		sTemp = dbHelper.getSysvar("paycode_cert", database); 
		ePayCodeCERT.setText(sTemp);
		sTemp = dbHelper.getSysvar("server_timeout", database); 
		eServerTimeout.setText(sTemp);
		
		final boolean bTemp;
		// Uses the same exact "1" test as the orientation lock, so the checkbox matches how the
		// screen was opened.
		if (dbHelper.getSysvar("trademode_vertical", database).equals("1")) bTemp = true; else bTemp = false;
		cbTradeModeVert.setChecked(bTemp);
		
		btOptSave.setOnClickListener(new View.OnClickListener() { // Назначение листенера на кнопку (Сохранить)
		 	
			@Override
			public void onClick(View v) {
				
				// A field holding only spaces, such as "   ", trims to "" and blocks saving;
				// eServerName is not part of this check.
				if ((eStorelocID.getText().toString().trim().equals("")) || (eServserDateFormat.getText().toString().trim().equals("")) || (eSpecFontSize.getText().toString().trim().equals("")) ||
						(eDayDelta.getText().toString().trim().equals("")) || (ePointID.getText().toString().trim().equals("")) || (ePriceID.getText().toString().trim().equals("")) || 
						(ePayCodeNal.getText().toString().trim().equals("")) || (ePayCodeCERT.getText().toString().trim().equals("")) || (ePayCodeBN.getText().toString().trim().equals("")) || 
						(eServerTimeout.getText().toString().trim().equals(""))) { // Проверка данных по полям
					Toast toast = Toast.makeText(v.getContext(), "Внимание! Заполните все поля", Toast.LENGTH_SHORT); toast.show();
					// Returning here, before any setSysvar call, means a failed check leaves every
					// stored value unchanged.
					return;
				}
				
				// Values are written untrimmed, so " 5 " passes the check above and is stored with
				// its spaces.
				dbHelper.setSysvar("server", eServerName.getText().toString(), database); // Сохранение данных в базу		 		
				dbHelper.setSysvar("storeloc", eStorelocID.getText().toString(), database); 
				dbHelper.setSysvar("server_date_format", eServserDateFormat.getText().toString(), database); 
				dbHelper.setSysvar("app_specfontsize", eSpecFontSize.getText().toString(), database); 
				dbHelper.setSysvar("app_daydelta", eDayDelta.getText().toString(), database); 
				dbHelper.setSysvar("point", ePointID.getText().toString(), database); 
				dbHelper.setSysvar("price", ePriceID.getText().toString(), database); 
				dbHelper.setSysvar("paycode_nal", ePayCodeNal.getText().toString(), database); 
				dbHelper.setSysvar("paycode_bn", ePayCodeBN.getText().toString(), database); 
				dbHelper.setSysvar("paycode_cert", ePayCodeCERT.getText().toString(), database); 
				dbHelper.setSysvar("server_timeout", eServerTimeout.getText().toString(), database); 
				// Saved as "1" or "0", which matches the exact "1" test read back in onCreate.
				if (cbTradeModeVert.isChecked()) dbHelper.setSysvar("trademode_vertical", "1", database); else dbHelper.setSysvar("trademode_vertical", "0", database); 
				
				Toast toast = Toast.makeText(v.getContext(), "Данные сохранены", Toast.LENGTH_SHORT); toast.show();
				// The orientation setting is only read in onCreate, so a changed value takes
				// effect the next time this screen opens.
				finish();
			}
		});	


		// ServiceOptions.this is used because, inside the anonymous class, a plain this would
		// refer to the listener.
		btOptClearDB.setOnClickListener(new ButtonListener(ServiceOptions.this) { // Назначение листенера на кнопку (Очистить базу)
		 	
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext()); // Генерация диалогового окна
				alertDialogBuilder.setTitle("Все данные будут удалены. Очистить базу данных?");
				// Here this is the anonymous ButtonListener, so both dialog listeners receive it
				// and not the activity.
				alertDialogBuilder.setPositiveButton("Да", new ClearDatabaseListener(this));
				alertDialogBuilder.setNegativeButton("Нет", new ServiceOptionsInnerListener(this));
				alertDialogBuilder.show();
			}
		});	
		
	}

	@Override
	public void onResume() { // перехват обновления активити
		super.onResume();
		Menu.activeContext = this;
	}

	/** The clear-database button's listener; both dialog listeners reach the screen through outer. */
	public abstract static class ButtonListener implements View.OnClickListener {
		/**
		 * Set once in the constructor and final, so it cannot be reassigned after the listener is
		 * built.
		 */
		public final ServiceOptions outer;

		public ButtonListener(ServiceOptions outer) {
			this.outer = outer;
		}
	}
}
