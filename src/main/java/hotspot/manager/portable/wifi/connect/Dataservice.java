/*
 * A foreground service that measures mobile-data traffic while the hotspot is on and checks it
 * against a byte limit stored as the string "Data" in the "datalimit" preferences. onCreate
 * registers four broadcast receivers, reads the limit, posts the first notification and then
 * starts a timer that ticks once a second. On the first tick that sees clients, the timer records
 * a baseline byte count. On later ticks it either turns the hotspot off once usage reaches the
 * limit, or refreshes the notification and saves usage. getusage must run before sendnotification,
 * because it fills the remain text that the notification bitmap draws. Turning the hotspot off, or
 * the "stophotspot" broadcast, resets the stored counters and stops the service.
 */
package hotspot.manager.portable.wifi.connect;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Dataservice extends Service {
    /**
     * Limit in bytes, parsed from the "Data" preference string (default "0"). It is compared with
     * dcount - baseBytes and divided down to MB in getusage.
     */
    long data;
    /**
     * Written only by the scan listener in getclientcount and read back as that method's return
     * value.
     */
    int count;
    /**
     * Latest absolute reading of mobile Tx+Rx bytes, not a delta; getusage subtracts baseBytes
     * itself.
     */
    long dcount;
    RemoteViews remoteViews;
    WifiApManager wifiApManager;
    NotificationManager mNotificationManager;
    Timer timer;
    /**
     * Set by getusage and drawn by getBitmapFromView, which calls remain.length(). It stays null
     * until getusage has run once.
     */
    String remain;
    /**
     * Mobile byte total taken at the first tick with clients; 0 means not yet taken. It is
     * mirrored to preference "a" so pause_data and resume_data can carry it over.
     */
    long baseBytes = 0;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void datacount() {
        Log.i("datacount", "scan start");
        timer = new Timer();
        // Fixed-rate task on the Timer's own thread: first run at once, then every 1000 ms.
        timer.scheduleAtFixedRate(new TimerTask() {
            @SuppressLint("WrongConstant")
            @Override
            public void run() {
                Log.i("datacount", "run");
                // With no clients the baseline is left alone and the notification shows the last
                // dcount with 0 devices.
                if (getclientcount() <= 0) {
                    // no clients connected
                    sendnotification(getusage(dcount), 0);
                } else {
                    // The first tick with clients only captures the baseline, so the comparison
                    // starts on the next tick.
                    if (baseBytes == 0) {
                        baseBytes = TrafficStats.getMobileTxBytes() + TrafficStats.getMobileRxBytes();
                        SharedPreferences pref = getSharedPreferences("datalimit", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putLong("a", baseBytes);
                        editor.commit();
                    }
                    else {
                        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        SharedPreferences pref = getSharedPreferences("datalimit", MODE_PRIVATE);
                        dcount = TrafficStats.getMobileTxBytes() + TrafficStats.getMobileRxBytes();
                        Log.i("data_service", "" + data);
                        Log.i("data_dcount", "" + dcount);
                        Log.i("data_a", "" + baseBytes);
                        // Example: data 104857600, baseBytes 5000000, dcount 110000000 gives
                        // 105000000 >= data, so the hotspot is disabled. With data 0, the first
                        // comparing tick always takes this branch.
                        if (dcount - baseBytes >= data) {
                            //stop hotspot
                            try {
                                wifiApManager.setWifiApEnabled(null, false);
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                String usagedata = getusage(dcount);
                                sendnotification(usagedata, getclientcount());
                                SharedPreferences.Editor editor = pref.edit();
                                // The preference keeps the delta since the baseline, unlike the
                                // dcount field, which holds the absolute reading.
                                editor.putLong("dcount", dcount - baseBytes);
                                editor.commit();
                                sendBroadcast(new Intent("datacount"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // hotspot turned off: reset the counters and stop the service
              if (!wifiApManager.isWifiApEnabled()) {
                  SharedPreferences pref = getSharedPreferences("datalimit", MODE_PRIVATE);
                  stopForeground(true);
                  mNotificationManager.cancel(1);
                  SharedPreferences.Editor editor = pref.edit();
                  editor.putLong("dcount", 0);
                  editor.putLong("a", 0);
                  editor.putInt("isstart",0);
                  editor.commit();
                  try {
                      // stopService leads to onDestroy, which also cancels the timer; Timer.cancel
                      // lets the running task finish.
                      stopService(new Intent(getApplicationContext(), Dataservice.class));
                      timer.cancel();
                  }catch (Exception e){

                  }
              }
            }
        } , 0    , 1000);
    }
    private int getclientcount() {
        // The listener zeroes count and then counts only entries whose station string equals
        // "0x2", ignoring case. The method returns whatever count holds once getClientList
        // returns.
        wifiApManager.getClientList(false, new FinishScanListener() {
            @Override
            public void onFinishScan(final ArrayList<ClientScanResult> clients) {
                count = 0;
                for (ClientScanResult clientScanResult : clients) {

                    Log.i("serIpAddr: ", "" + clientScanResult.getIpAddr());
                    Log.i("serDevice: ", "" + clientScanResult.getDevice() + "\n");
                    Log.i("serHWAddr: ", "" + clientScanResult.getHWAddr() + "\n");
                    Log.i("serisReachable: ", "" + clientScanResult.isReachable() + "\n");
                    if (clientScanResult.getStation().equalsIgnoreCase("0x2")) {
                        count++;
                    }
                }
            }
        });
        return count;
    }
    private String getusage(long byteused) {
        // Example: data 2147483648 gives limitmb 2048, taking the GB path. With 524288000 bytes
        // used, usage is "500.00MB/2.00GB", disremain is 1548 and remain becomes "1.51\nGB".
        // Limits under 1024 MB take the MB-only branch.
        long limitmb = data / 1024 / 1024;
        if (limitmb >= 1024) {
            // total limit in MB
            float dislimitmb = data / 1024 / 1024.0F;
            String dislimitgb = String.format("%.2f", dislimitmb / 1024);
            float disusemb = (byteused - baseBytes) / 1024L / 1024.0F;
            float disusegb = disusemb / 1024;
            String usage = String.format("%.2f", disusemb) + "MB" + "/" + dislimitgb + "GB";
            float disremain = dislimitmb - disusemb;

            Log.i("dddddddddd", "" + disremain);
            if (disremain >= 1024) {
                float remaingb = Float.parseFloat(dislimitgb);
                remaingb = remaingb - disusegb;
                remain = String.format("%.2f", remaingb) + "\n" + "GB";
                return usage;
            } else {
                remain = String.format("%.2f", disremain) + "\n" + "MB";
                return usage;
            }

        } else {
            // Example: a 100 MB limit with 30 MB used returns "30.00MB/100MB" and sets remain to
            // "70.00\nMB".
            float disusemb = (byteused - baseBytes) / 1024L / 1024.0F;
            String remainmb = String.format("%.2f", data / 1024 / 1024.0F - disusemb);
            String usemb = String.format("%.2f", disusemb);
            remain = remainmb + "\n" + "MB";
            return usemb + "MB" + "/" + data / 1024 / 1024 +"MB";
        }
    }
    @SuppressLint("WrongConstant")
    private void sendnotification(String usage,int count){
        Bitmap img = getBitmapFromView();
        Log.i("bmpbmpbmpbmp",""+img);
        remoteViews = new RemoteViews(getPackageName(), R.layout.customnotification);

        Intent launcher = new Intent(this,DataLimitActivity.class);
        launcher.setAction(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingLauncher = PendingIntent.getActivity(getApplicationContext(), 0,
                launcher, PendingIntent.FLAG_UPDATE_CURRENT);


        PendingIntent pendingStophotspot = PendingIntent.getBroadcast(this, 0,new Intent("stophotspot"), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setImageViewBitmap(R.id.img_remain,img);
        remoteViews.setTextViewText(R.id.txt_content,"Hotspot: "+count+" Devices connected");
        remoteViews.setTextViewText(R.id.txt_title,""+usage);
        remoteViews.setOnClickPendingIntent(R.id.btn_stop,pendingStophotspot);
        // The manager is fetched on first use and kept, so the cancel(1) calls in the stop paths
        // find it set.
        if(mNotificationManager==null){
            Log.i("noti","null");
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        }
        else{
            Log.i("noti","update");
            remoteViews.setImageViewBitmap(R.id.img_remain,img);
            remoteViews.setTextViewText(R.id.txt_content,"Hotspot: "+count+" Devices connected");
            remoteViews.setTextViewText(R.id.txt_title,""+usage);
        }
        startForeground(1, new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher_background)
                .setContent(remoteViews).setContentIntent(pendingLauncher).build());
    }
    @SuppressLint("WrongConstant")
    public Bitmap getBitmapFromView() {
        float density = getResources().getDisplayMetrics().density;
        int height = (int) (55*density);
        int width = (int) (55*density);
        Bitmap bmp = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.parseColor("#50000000"));
        FrameLayout frame2 = new FrameLayout(getApplicationContext());
        final TextView text2 = new TextView(getApplicationContext());
        text2.setVisibility(View.VISIBLE);
        Log.i("remain",""+remain.length());
        int rem = remain.length();
        text2.setText(remain);
        text2.setTextColor(Color.WHITE);
        text2.setGravity(Gravity.CENTER);
        frame2.addView(text2);
        // The frame is never attached to a window, so measure and layout must be called by hand.
        // Without them it has zero size and draw paints nothing.
        frame2.measure(canvas.getWidth(), canvas.getHeight());
        frame2.layout(0, 0, canvas.getWidth(), canvas.getHeight());
        if(rem==9){
            canvas.translate(canvas.getWidth()/4-8*density,canvas.getHeight()/4-2*density);
        }else if(rem==8){
            canvas.translate(canvas.getWidth()/4-4*density,canvas.getHeight()/4-4*density);
        }else {
            canvas.translate(canvas.getWidth()/4-1*density,canvas.getHeight()/4-4*density);
        }

        frame2.draw(canvas);
        return bmp;

    }


    private final BroadcastReceiver pause_data = new BroadcastReceiver() {
        // Saves the current baseline so resume_data can restore it after the timer was dropped.
        @Override
        public void onReceive(Context context, Intent intent) {

            SharedPreferences pref = getSharedPreferences("datalimit", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong("a", baseBytes);
            editor.commit();
        }
    };
    private final BroadcastReceiver resume_data = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("resume_data","resume_data");
            // The timer is null only after stophotspot. Only then are the limit and the saved
            // baseline reloaded; a running timer keeps its in-memory values.
            if(timer==null)
            {
                Log.i("resume_data","NULL");
                SharedPreferences pref = getSharedPreferences("datalimit", MODE_PRIVATE);
                data = Long.parseLong(pref.getString("Data", "0"));
                baseBytes = pref.getLong("a", 0);
            }else{
                Log.i("resume_data","NOT NULL");
            }
        }
    };
    private final BroadcastReceiver stophotspot = new BroadcastReceiver() {
        // Runs the same reset as the hotspot-off path, but also disables the AP itself and sets
        // timer to null, which resume_data checks.
        @Override
        public void onReceive(Context context, Intent intent) {

            stopForeground(true);
            mNotificationManager.cancel(1);
            SharedPreferences pref = getSharedPreferences("datalimit", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong("dcount", 0);
            editor.putLong("a", 0);
            editor.putInt("isstart",0);
            editor.commit();
            try {
                wifiApManager.setWifiApEnabled(null, false);
            } catch (Exception e) {
                Log.i("stop", "" + e);
            }
            timer.cancel();
            timer = null;
            try {
                stopService(new Intent(getApplicationContext(), Dataservice.class));
            }catch (Exception e){
                Log.i("stop","" +e);
            }


        }
    };
    private final BroadcastReceiver update_data = new BroadcastReceiver() {
        // Reloads the limit after it changes; Long.parseLong throws NumberFormatException if the
        // stored string is not numeric.
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences pref = getSharedPreferences("datalimit", MODE_PRIVATE);
            data = Long.parseLong(pref.getString("Data", "0"));
        }
    };
    @Override
    public void onCreate() {
        super.onCreate();

        wifiApManager = new WifiApManager(getApplicationContext());
        registerReceiver(update_data,new IntentFilter("update_data"));
        registerReceiver(resume_data,new IntentFilter("resume_data"));
        registerReceiver(pause_data,new IntentFilter("pause_data"));
        registerReceiver(stophotspot,new IntentFilter("stophotspot"));
        int count = getclientcount();
        SharedPreferences pref = getSharedPreferences("datalimit", MODE_PRIVATE);
        data = Long.parseLong(pref.getString("Data", "0"));
        sendnotification(getusage(0),count);
        datacount();
    }
    @Override
    public void onDestroy() {
        Log.i("onDestroy","notnull.........");
        try {
            stopForeground(true);
            mNotificationManager.cancel(1);
        }catch (Exception e){

        }
        Log.i("onDestroy","onDestroy.........");
        Intent intent = new Intent("close");

        sendBroadcast(intent);
        if (timer != null) {
            timer.cancel();
        }
        unregisterReceiver(stophotspot);
        unregisterReceiver(update_data);
        unregisterReceiver(resume_data);
        unregisterReceiver(pause_data);
        super.onDestroy();

    }

    @Override
    public void onStart(Intent intent, int startId) {
        SharedPreferences pref = getSharedPreferences("datalimit", MODE_PRIVATE);
        data = Long.parseLong(pref.getString("Data", "0"));
        Log.i("start","startted........."+data);
    }
    /**
     * Reports, off the main thread, whether this package has a process with foreground importance.
     * It returns false when the process list is null.
     */
    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Context... params) {
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);
        }

        private boolean isAppOnForeground(Context context) {

            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {

                    return true;
                }
            }
            return false;
        }
    }
}
