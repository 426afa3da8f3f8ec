/*
 * Password lock screen that sits in front of another activity. Each change to the text is looked
 * up against the users table. When a password matches and unlock_activity is "trade_mode", the
 * screen starts Trade with the user's id, name and the forwarded type, then closes itself. The
 * database is opened in onCreate and the helper is closed in onDestroy. The keyboard is forced
 * open once the password field has been laid out.
 */
package com.solsavio.ncd;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import app.menu.NcdDatabaseHelper;

public class Lock extends AppCompatActivity {
    /**
     * Built during field initialisation with this activity as its context; the database itself is
     * only opened in onCreate.
     */
    public NcdDatabaseHelper dbHelper = new NcdDatabaseHelper(this);
    public SQLiteDatabase database;
    public EditText passwordInput;
    /**
     * unlockActivity comes from the "unlock_activity" extra and picks which activity a correct
     * password opens; userId and userName are filled only after a match.
     */
    public String userId = null, userName = null, unlockActivity, activityType = null;

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        database = dbHelper.getWritableDatabase();
        // Portrait is forced only when the stored sysvar is exactly "1"; any other value leaves
        // the orientation free.
        if (dbHelper.getSysvar("trademode_vertical", database).equals("1")) {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
        passwordInput = findViewById(R.id.eLockPass);
        unlockActivity = getIntent().getStringExtra("unlock_activity");
        // A missing type extra becomes an empty string, so the value forwarded to Trade is never
        // null.
        activityType = (getIntent().getStringExtra("type") != null) ? getIntent().getStringExtra("type") : "";
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field also fires this callback, and empty text runs no query.
                if (!s.toString().equals("")) {
                    Intent startIntent = null;
                    // The typed password unlocks as soon as it matches a user
                    String _userid = dbHelper.queryString("select userid from users where pass=" + DatabaseUtils.sqlEscapeString(s.toString()), "userid", database);
                    if (!_userid.isEmpty()) {
                        if (!_userid.equals("")) {
                            userId = _userid;
                            userName = dbHelper.queryString("select username from users where pass=" + DatabaseUtils.sqlEscapeString(s.toString()), "username", database);
                            // Only "trade_mode" builds an intent. An empty value leaves the screen
                            // open with nothing started, and any other value shows a toast saying
                            // unlocking is impossible.
                            switch (unlockActivity) {
                                case "": break;
                                case "trade_mode":
                                    startIntent = new Intent(getApplicationContext(), Trade.class);
                                    startIntent.putExtra("user_id", userId);
                                    startIntent.putExtra("user_name", userName);
                                    startIntent.putExtra("type", activityType);
                                    break;
                                default:
                                    Toast.makeText(Lock.this, "Внимание! Разблокировка невозможна", Toast.LENGTH_SHORT).show();

                                    break;
                            }
                            if (startIntent != null) {
                                startActivity(startIntent);
                                // Finishing right after the start keeps this lock screen out of
                                // the back stack behind Trade.
                                finish();
                            }
                        }
                    }
                }
            }
        });
        // Posting delays the focus request and the always-visible keyboard until the field is
        // attached and laid out.
        passwordInput.post(new Runnable() {
            @Override
            public void run() {
                passwordInput.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the helper releases the database opened in onCreate.
        dbHelper.close();
    }

}
