/*
 * Registration screen. It shows a device ID and a registration text, both from native code, and
 * takes a license key. Submitting a non-empty key writes it to the file "lickey" through
 * TextFileWriter and closes the screen. Submitting an empty key shows a prompt and fills the field
 * with the native Java_getLIC value. Tapping the device ID copies it to the clipboard.
 */
package com.solsavio.ncd;

import androidx.appcompat.app.AppCompatActivity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.menu.TextFileWriter;

public class Rega extends AppCompatActivity {
    public Button unlockButton;
    public TextFileWriter licenseStore = new TextFileWriter();
    public TextView deviceIdLabel, registrationLabel;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rega);
        unlockButton = findViewById(R.id.btunlock);
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(this.TELEPHONY_SERVICE);
        // Both strings come from the native library loaded in the static block; deviceId feeds the
        // label that the clipboard copies from.
        String deviceId = Java_getAID();
        String rega = Java_getKSA();
        deviceIdLabel = findViewById(R.id.lbdeviceid);
        registrationLabel = findViewById(R.id.lbreg);
        deviceIdLabel.setText(deviceId);
        // The native registration text is shown under a fixed heading line.
        registrationLabel.setText("Регистрационная форма\n" + rega);
        Button unlockButton = findViewById(R.id.btunlock);
        final EditText keyInput = findViewById(R.id.licensionkey);
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                licenseStore.writeFile(v.getContext(), "lickey", keyInput.getText().toString());
                finish();
            }
        });
        // An empty key shows a toast asking for the key and fills the field with Java_getLIC's
        // result, keeping the screen open; a non-empty key is written to "lickey" and the activity
        // finishes.
        this.unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (keyInput.getText().toString().equals("")) {Toast.makeText(getApplicationContext(), "Введите ключ", Toast.LENGTH_LONG).show(); keyInput.setText(Java_getLIC());} else {licenseStore.writeFile(v.getContext(), "lickey", keyInput.getText().toString()); finish();} } });
        deviceIdLabel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ClipboardManager cb = (ClipboardManager)v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip carries an empty label and the text currently shown in the device ID
                // label.
                ClipData clipData = ClipData.newPlainText("", deviceIdLabel.getText().toString());
                cb.setPrimaryClip(clipData);
                Toast.makeText(v.getContext(), "ID устройства скопирован", Toast.LENGTH_LONG).show();
            }
        });
        deviceIdLabel.setText(deviceId);
    }
    public native String Java_getKSA();
    public native String Java_getAID();
    public native String Java_getLIC();
    static {
        // Loads libncd for the three native methods above.
        System.loadLibrary("ncd");

    }
}
