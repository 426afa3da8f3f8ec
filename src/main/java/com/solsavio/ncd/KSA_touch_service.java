/*
 * Runs a foreground service that repeatedly starts a background sync task against the stored
 * register address. `onCreate` reads the address and poll interval from the sysvars, builds the
 * ongoing notification and enters the foreground. `onStartCommand` posts `pollTask` on a new
 * `Handler`; `pollTask` starts a `KsaSyncTask` thread and reposts itself after `intervalMs` while
 * `running` is true. `onDestroy` clears that flag and closes the helper. The address is read only
 * once, in `onCreate`, so a new address takes effect only after the service is stopped and started
 * again.
 */
package com.solsavio.ncd;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import app.menu.KsaSyncTask;
import app.menu.NcdDatabaseHelper;

public class KSA_touch_service extends Service {
    public Handler handler = null;
    public boolean running = false;
    // 5 секунд
    public long defaultIntervalMs = 5000;
    public long intervalMs = 0;
    public String ksaAddress = "";
    public NcdDatabaseHelper dbHelper;
    public SQLiteDatabase database;
    public KSA_touch_service() {
        super();
        // The helper gets the service as its context before `onCreate`; `database` is opened only
        // in `onCreate`.
        dbHelper = new NcdDatabaseHelper(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        database = dbHelper.getWritableDatabase();
        ksaAddress = dbHelper.getSysvar("KSA_addr", database);
        String intervalStr = dbHelper.getSysvar("KSA_touch_interval", database);
        // A stored value is used as milliseconds, e.g. "2000" polls every 2 s; a null or empty
        // value falls back to 5000.
        intervalMs = (intervalStr != null && !intervalStr.isEmpty())
                ? Long.valueOf(intervalStr) : defaultIntervalMs;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "com.solsavio.ncd";
            String channelName = "SolsavioCashDesk";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            // Уведомление переднего плана для сервиса
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            notificationBuilder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
            notificationBuilder.mNotification.icon = R.drawable.titan_a;
            notificationBuilder.mContentTitle = NotificationCompat.Builder.limitCharSequenceLength("Сервис работы КСА");
            notificationBuilder.mPriority = Notification.PRIORITY_HIGH;
            notificationBuilder.mCategory = Notification.CATEGORY_SERVICE;
            Notification notification = notificationBuilder.build();
            // Получаем активный контекст выполнения
            try {
                // If no screen has set `Menu.activeContext`, the exception is swallowed and the
                // notification has no tap action; otherwise tapping reopens that screen's class
                // with `SINGLE_TOP`.
                Class cls = Menu.activeContext.getClass();
                if( cls != null) {
                    Intent notificationIntent = new Intent(this, Menu.activeContext.getClass());
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notification.contentIntent = pendingIntent;
                }
            }catch (Exception e){}
            startForeground(220283, notification);
        }else {
            Notification.Builder builder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.titan_a);
            Notification notification = builder.build();
            // Получаем активный контекст выполнения
            try {
                Class cls = Menu.activeContext.getClass();
                if( cls != null) {
                    Intent notificationIntent = new Intent(this, Menu.activeContext.getClass());
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notification.contentIntent = pendingIntent;
                }
            }catch (Exception e){}
            startForeground(220283, notification);
        }
        Log.d("NCD", "SYNC service started!");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only the started form of the service is supported; any bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag makes the next `pollTask` run return without rescheduling, which ends
        // the polling chain.
        running = false;
        dbHelper.close();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as in a sticky restart by the system, leaves `running` false and posts
        // nothing, so polling doesn't resume.
        if(intent != null) {
            Log.d("NCD", "SYNC service on StartCommand..");
            // Every start command with an intent posts `pollTask` once more on a new `Handler`.
            handler = new Handler();
            handler.post(pollTask);
            running = true;
        }
        return START_STICKY;
    }

    public Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (!running) {
               return;
            }
            // An empty address stops polling altogether: no task is started and the task is not
            // reposted.
            if(ksaAddress != null && !ksaAddress.isEmpty()) {
                // Sets a permit-all thread policy on the thread running this task, the one the
                // `Handler` was created on.
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
                synchronized (KSA_touch_service.this) {
                    Context ctx = getApplicationContext();
                    new Thread(new KsaSyncTask(KSA_touch_service.this, ctx)).start();
                }
                // The next run is scheduled `intervalMs` after this one, whether or not the sync
                // thread has finished.
                handler.postDelayed(pollTask, intervalMs);
            }
        }
    };
}
