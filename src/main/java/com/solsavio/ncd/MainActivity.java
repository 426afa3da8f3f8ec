/*
 * Splash screen: shows activity_main for 2000 ms, then calls the native Java_prepareAPP and closes
 * itself; the int result is not used.
 */
package com.solsavio.ncd;

import androidx.appcompat.app.AppCompatActivity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

public class MainActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ImageView loginLogo = findViewById(R.id.LoginLogo);
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                Java_prepareAPP();
                finish();
            }
        }, 2000);
    }
    public native int Java_prepareAPP();
    static {
        // Loads libncd when the class is initialised, before any native method can run.
        System.loadLibrary("ncd");

    }
}
