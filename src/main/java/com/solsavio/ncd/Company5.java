package com.solsavio.ncd;

import androidx.appcompat.app.AppCompatActivity;

import android.os.Bundle;

/**
 * The company screen that the menu's company button opens.
 */
public class Company5 extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company5);
    }
}
