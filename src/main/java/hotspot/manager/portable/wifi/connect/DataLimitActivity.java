/*
 * Shows how much of a hotspot data limit has been used, lets the user set that limit, and keeps a
 * live count of connected clients. The limit is kept as a byte count string under "Data" in the
 * "datalimit" preferences, and usage arrives as the long "dcount" in the same file.
 * DataCountReceiver compares the two on every "datacount" broadcast and either redraws the usage
 * display or, once usage reaches the limit, switches the hotspot off and closes the screen. A
 * Timer polls WifiApManager every four seconds and rebuilds four parallel client lists, which the
 * connected-users row hands to DevicelistActivity. The set-limit dialog edits the limit in MB,
 * refuses values not above the whole MB already used, stores the new value and broadcasts
 * "update_data".
 */
package hotspot.manager.portable.wifi.connect;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.circleprogress.DonutProgress;

import hotspot.manager.portable.wifi.connect.database.DataBase;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * State here is shared by the scan timer, the receiver and the dialog; data and current_mb link
 * the receiver's usage figures to the dialog's bounds.
 */
public class DataLimitActivity extends AppCompatActivity {
    Timer timer;
    LinearLayout lin_setlimit, lin_cont, lin_connecteduser;
    TextView txt_connected_user, txt_datalimituse, txt_setdatalimit;
    /**
     * Number of clients with station "0x2" found by the latest scan; it is shown in
     * txt_connected_user.
     */
    int count;
    WifiApManager wifiApManager;
    /**
     * Parallel lists: index i in name, mac, ip and reach describes the same client, and all four
     * are rebuilt on every scan.
     */
    ArrayList<String> name, mac, ip, reach;
    Context context;
    /**
     * Bytes used, as last read from preferences by the receiver.
     */
    long dcount;
    /**
     * Whole MB used, truncated; the dialog takes current_mb + 1 as the lowest limit it accepts.
     */
    int current_mb;
    Toolbar toolbar;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    public final BroadcastReceiver datacount = new DataCountReceiver();
    DonutProgress current_limit, total_limit;
    /**
     * Limit in bytes; 0 when no limit has been stored.
     */
    long data;
    /**
     * Parallel address and name lists read from "tblipname"; getiplist appends to both, so they
     * are cleared before each reload.
     */
    ArrayList<String> dpip = new ArrayList<>();
    ArrayList<String> dpname = new ArrayList<>();
    /**
     * Starts at 4 and grows by 4 after each finished scan.
     */
    int scan_seconds = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_limit);
        context = this;
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        lin_setlimit = findViewById(R.id.lin_setlimit);
        txt_connected_user = findViewById(R.id.txt_connected_user);
        txt_datalimituse = findViewById(R.id.txt_datalimituse);
        wifiApManager = new WifiApManager(this);
        lin_cont = findViewById(R.id.lin_cont);
        lin_connecteduser = findViewById(R.id.lin_connecteduser);
        current_limit = findViewById(R.id.current_limit);
        txt_setdatalimit = findViewById(R.id.txt_setdatalimit);
        SharedPreferences pre_datalimit = getSharedPreferences("datalimit", MODE_PRIVATE);
        // Stored as a string, hence Long.parseLong; a missing key gives 0.
        data = Long.parseLong(pre_datalimit.getString("Data", "0"));
        // Registering before sending lets the receiver handle the broadcast sent next, so the
        // usage display is filled as soon as the screen opens.
        this.registerReceiver(datacount, new IntentFilter("datacount"));
        sendBroadcast(new Intent("datacount"));
        // Created before scan() because the first timer task runs with no delay and clears these
        // lists.
        ip = new ArrayList<String>();
        name = new ArrayList<String>();
        mac = new ArrayList<String>();
        reach = new ArrayList<String>();

        scan();

        lin_connecteduser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(DataLimitActivity.this, DevicelistActivity.class);
                // The four lists go as separate extras; their matching indexes let the next screen
                // pair the entries back up.
                i.putStringArrayListExtra("ip", ip);
                i.putStringArrayListExtra("name", name);
                i.putStringArrayListExtra("mac", mac);
                i.putStringArrayListExtra("reach", reach);
                startActivity(i);
            }
        });

        lin_setlimit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(DataLimitActivity.this);
                dialog.setContentView(R.layout.setlimt_dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                final LinearLayout lin_cancle = dialog.findViewById(R.id.lin_cancle);
                LinearLayout lin_okk = dialog.findViewById(R.id.lin_okk);
                final LinearLayout lin_plus = dialog.findViewById(R.id.lin_plus);
                final LinearLayout lin_min = dialog.findViewById(R.id.lin_min);
                final EditText edit_limite = dialog.findViewById(R.id.edit_limite);

                // The limit is stored in bytes and edited in MB
                edit_limite.setText((data / 1024 / 1024) + "");

                // Raises the MB value by one per tap.
                lin_plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The check runs before the increment, so the field can reach 5121. The OK
                        // button then caps that value at 5 GB.
                        // An empty field is left as it is.
                        if (!edit_limite.getText().toString().isEmpty() && Integer.parseInt(edit_limite.getText().toString()) <= 5 * 1024) {
                            edit_limite.setText((Integer.parseInt(edit_limite.getText().toString()) + 1) + "");
                        }
                    }
                });

                lin_min.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stepping down stops at current_mb + 1: with 12 MB used the value goes no
                        // lower than 13. A typed value already below that can still be lowered,
                        // and OK then rejects it.
                        if (!edit_limite.getText().toString().isEmpty() && Integer.parseInt(edit_limite.getText().toString()) > 0) {
                            if (current_mb + 1 != Integer.parseInt(edit_limite.getText().toString())) {
                                edit_limite.setText((Integer.parseInt(edit_limite.getText().toString()) - 1) + "");
                            }
                        }
                    }
                });

                lin_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                lin_okk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empty and zero both get the same error and leave the dialog open.
                        if (edit_limite.getText().toString().isEmpty()) {
                            edit_limite.setError("Enter valid data limit");
                        } else if (Integer.parseInt(edit_limite.getText().toString()) == 0) {
                            edit_limite.setError("Enter valid data limit");
                        } else {

                            SharedPreferences pre_datalimit = getSharedPreferences("datalimit", MODE_PRIVATE);


                            // The new limit must be at least one MB above the truncated usage;
                            // with 12.7 MB used, current_mb is 12 and 13 is the smallest accepted
                            // value.
                            if (current_mb + 1 <= (Integer.parseInt(edit_limite.getText().toString()))) {

                                // MB are turned into KB first, 500 becoming 512000; anything above
                                // 5120 MB is replaced by 5242880 KB.
                                if (Integer.parseInt(edit_limite.getText().toString()) <= 5 * 1024) {
                                    data = (Integer.parseInt(edit_limite.getText().toString()) * 1024L);
                                } else {
                                    data = (5 * 1024 * 1024);
                                }


                                Log.i("ffffffffffffff", data + "");
                                // KB to bytes in long arithmetic, since 5 GB (5368709120) exceeds
                                // the int range; 512000 KB becomes 524288000 bytes.
                                data = data * 1024L;

                                SharedPreferences.Editor editor = pre_datalimit.edit();
                                // Saved as a string to match the parseLong read in onCreate and so
                                // the stored limit survives the screen.
                                editor.putString("Data", data + "");
                                txt_setdatalimit.setText(edit_limite.getText().toString());

                                editor.commit();

                                // Sent after the synchronous commit, so a listener that reads the
                                // preference sees the new limit.
                                sendBroadcast(new Intent("update_data"));
                                dialog.dismiss();

                            } else {
                                edit_limite.setError("Data limit is not less than or equal current usage");
                            }
                        }
                    }
                });

                dialog.show();
            }
        });

    }

    /**
     * Starts the periodic client scan; the timer is cancelled in onDestroy.
     */
    private void scan() {
        Log.i("scscscscscs", "scan start");
        timer = new Timer();
        // Fixed-rate schedule: first run at once, then every 4000 ms.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                wifiApManager.getClientList(false, new FinishScanListener() {
                    @Override
                    public void onFinishScan(ArrayList<ClientScanResult> clients) {
                        Log.i("scscscscscs", "FinishScan");
                        // Everything is reset first so the lists and count reflect only this scan.
                        count = 0;
                        ip.clear();
                        name.clear();
                        mac.clear();
                        reach.clear();
                        // Needed because getiplist appends; without the clears, stored entries
                        // would repeat on every tick.
                        dpip.clear();
                        dpname.clear();
                        dpip = getiplist();
                        for (ClientScanResult clientScanResult : clients) {
                            // Only clients whose station is "0x2", compared case-insensitively,
                            // are counted and listed; the rest are skipped.
                            if (clientScanResult.getStation().equalsIgnoreCase("0x2")) {
                                count++;
                                // The client's hardware address is looked up among the stored
                                // "ipaddress" values and the name at the same index is used,
                                // otherwise "usr".
                                if (dpip.contains(clientScanResult.getHWAddr())) {
                                    name.add(dpname.get(dpip.indexOf(clientScanResult.getHWAddr())));
                                } else {
                                    name.add("usr");
                                }
                                ip.add(clientScanResult.getIpAddr());
                                mac.add(clientScanResult.getHWAddr());
                                reach.add(clientScanResult.getStation());
                            }
                        }
                        txt_connected_user.setText(count + "");
                        scan_seconds += 4;
                    }
                });
            }
        }, 0, 4 * 1000);
    }

    /**
     * Fills dpip and dpname from every row of "tblipname", one "ipaddress" and one "name" per row
     * so their indexes stay aligned.
     */
    private ArrayList<String> getiplist() {
        DataBase db = new DataBase(getApplicationContext());
        db.open();
        Cursor cursor_detailsOFconnectedUser = db.fetchAll("tblipname");
        // A null or empty cursor adds nothing, leaving both lists as they were cleared.
        if (cursor_detailsOFconnectedUser != null && cursor_detailsOFconnectedUser.getCount() > 0) {
            while (cursor_detailsOFconnectedUser.moveToNext()) {
                dpip.add(cursor_detailsOFconnectedUser.getString(cursor_detailsOFconnectedUser.getColumnIndex("ipaddress")));
                dpname.add(cursor_detailsOFconnectedUser.getString(cursor_detailsOFconnectedUser.getColumnIndex("name")));
            }
        }
        if (cursor_detailsOFconnectedUser != null) {
            cursor_detailsOFconnectedUser.close();
        }
        db.close();
        // Returns the field itself, so dpip = getiplist() keeps the same list, while dpname is
        // filled as a side effect.
        return dpip;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes the screen after the default back handling.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops further scans and drops the receiver, so neither touches the screen after it is
        // destroyed.
        timer.cancel();
        unregisterReceiver(datacount);
        super.onDestroy();
    }

    /**
     * Compares usage against the limit on each "datacount" broadcast and either updates the
     * display or stops the hotspot.
     */
    class DataCountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent data_count) {
            final SharedPreferences sharedPreferences = getSharedPreferences("datalimit", MODE_PRIVATE);
            dcount = sharedPreferences.getLong("dcount", 0);
            // With no stored limit, data is 0, so this check fails for any non-negative count and
            // the cut-off branch runs.
            if (dcount < data) {
                Log.i("dcount_pro", dcount + "");
                // The first division is on longs and drops partial KB: 13316915 bytes gives 13004
                // KB, then 12.699 MB, current_mb 12 and text "12.70".
                final float kb_pro = dcount / 1024;
                Log.i("kb_pro", kb_pro + "");
                final float mb_pro = kb_pro / 1024;
                Log.i("mb_pro", mb_pro + "");
                current_mb = (int) mb_pro;
                final String mb_pro_text = String.format("%.2f", mb_pro);
                // Posted to the main looper because the views may only be changed on the UI
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A limit of 1024 MB or more is shown in GB; 5368709120 bytes gives 5120.0
                        // MB and "5.00 GB".
                        if ((data / 1024 / 1024) >= 1024) {
                            final float limit_mb = data / 1024 / 1024.0F;
                            final float limit_gb = limit_mb / 1024;
                            String limit_gb_text = String.format("%.2f", limit_gb);
                            // The usage unit is chosen separately, so usage in MB may be shown
                            // against a limit in GB.
                            if (mb_pro >= 1024) {
                                txt_datalimituse.setText(String.format("%.2f", mb_pro / 1024) + " GB" + "/" + limit_gb_text + " GB");
                            } else {
                                txt_datalimituse.setText(mb_pro_text + " MB" + "/" + limit_gb_text + " GB");
                            }
                        } else {
                            // The donut is updated only in the MB case: progress comes from the
                            // formatted usage text, max from the whole MB limit.
                            current_limit.setProgress(Float.parseFloat(mb_pro_text));
                            current_limit.setMax((int) (data / 1024 / 1024));
                            txt_datalimituse.setText(Html.fromHtml(" " + mb_pro_text + " /" + (data / 1024 / 1024) + "<sup><small>MB</small></sup>"));
                        }
                    }
                });
            } else {
                // From Lollipop on, the cut-off runs in a Runnable posted to lin_cont, so it runs
                // later on the UI thread.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    lin_cont.post(new Runnable() {
                        @Override
                        public void run() {
                            new RevealHideListener().onRevealHide();
                        }

                        // Only onRevealHide does work; it is called directly from run().
                        class RevealHideListener implements OnRevealAnimationListener {

                            @Override
                            public void onRevealShow() {
                            }

                            @Override
                            public void onRevealHide() {
                                try {
                                    // Errors from switching the hotspot off are only printed; the
                                    // preference is still cleared and the screen still closes.
                                    wifiApManager.setWifiApEnabled(null, false);
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // Records in the same preferences that the hotspot is no longer
                                // started.
                                editor.putInt("isstart", 0);
                                editor.commit();
                                finish();

                            }

                        }
                    });
                } else {
                    // Before Lollipop the same cut-off steps run directly in onReceive.
                    try {
                        wifiApManager.setWifiApEnabled(null, false);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("isstart", 0);
                    editor.commit();
                    finish();
                }
            }
            // Runs after either branch, so "isstart" is reset whenever the hotspot reports itself
            // off, limit reached or not.
            if (!wifiApManager.isWifiApEnabled()) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("isstart", 0);
                editor.commit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handles the up button and each entry of menu_main; unknown items fall through to the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.rate:
                // Opening the store page and sharing are both gated on isOnline; offline, a
                // centred toast is shown instead.
                if (isOnline()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast tst = Toast.makeText(getApplicationContext(), "No Internet Connection..",
                            Toast.LENGTH_LONG);
                    tst.setGravity(Gravity.CENTER, 0, 0);
                    tst.show();
                }
                return true;
            case R.id.contact:
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    // With no app able to send mail, the exception is swallowed and nothing is
                    // shown.
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                }
                return true;
            case R.id.share:
                if (isOnline()) {
                    // Shares a plain-text message that ends with this package's store link.
                    Intent intent1 = new Intent(Intent.ACTION_SEND);
                    intent1.setType("text/plain");
                    intent1.putExtra(Intent.EXTRA_TEXT, "Hi! I'm using a Hotspot Manager application. Check it out:"
                            + "http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(intent1, "Share with Friends"));
                } else {
                    Toast tst = Toast.makeText(getApplicationContext(), "No Internet Connection..",
                            Toast.LENGTH_LONG);
                    tst.setGravity(Gravity.CENTER, 0, 0);
                    tst.show();
                }
                return true;
            case R.id.privacy:
                Intent intent = new Intent(getApplicationContext(), PrivacyPolicy.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case R.id.change_consent:
                Intent intent2 = new Intent(getApplicationContext(), ChangeConsent_Activity.class);
                startActivity(intent2);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True only when an active network exists and is connected or connecting; no active network
     * gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }
}
