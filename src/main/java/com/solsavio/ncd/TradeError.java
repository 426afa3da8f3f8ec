package com.solsavio.ncd;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Error screen that shows the passed text with a sound; a tap dismisses it and announces the
 * dismissal.
 */
public class TradeError extends AppCompatActivity {
	
	public String errorText = "";// Текст ошибки
	@Override
	public void onCreate(Bundle savedInstanceState) { //создание окна
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_error); // установка формы
		errorText = getIntent().getStringExtra("text");// получение из полученного интента текст ошибки
		final TextView tvClicker = (TextView) findViewById(R.id.tvClicker);// Инициализация области нажатия
		TextView tvErrorText = (TextView)findViewById(R.id.lbErrorMess);// Инициализация метки с текстом
		tvErrorText.setText(errorText); // установка текста в метку
		MediaPlayer errorsound = MediaPlayer.create(this, R.raw.error); // инициализация и включение звука
		errorsound.setOnCompletionListener(MediaPlayer::release);
		errorsound.start();

		tvClicker.setOnClickListener(new View.OnClickListener() {
			 	
			@Override
			public void onClick(View v) { // метод, обеспечивающий закрытие окна и отправку широковещательного сообщения о сбросе ошибки
				// Listeners for this action learn that the error was acknowledged; it is sent
				// before the screen closes.
				Intent clear = new Intent("com.solsavio.ncd.ERRORCLEAR");
				clear.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				sendBroadcast(clear);
				finish();
			}
		});	
	}

}
