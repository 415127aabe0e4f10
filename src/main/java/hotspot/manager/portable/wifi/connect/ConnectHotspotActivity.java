/*
 * Collects an SSID, a password and a security choice for a portable hotspot, then tries to switch
 * the access point on. Tapping the connect row runs checkvalidation, then checkmobiledata, and
 * then either starthotspot or the enabledata dialog. starthotspot saves a scaled data value and
 * the form fields in the "datalimit" preferences and turns Wi-Fi off. It then calls
 * setWifiApEnabled by reflection; on success it starts Dataservice and DataLimitActivity, and on a
 * reflection exception it checks again after 2000 ms. The txt_security label is shared state: the
 * none and WPA rows set it, and it is both saved and matched when the WifiConfiguration is built.
 */
package hotspot.manager.portable.wifi.connect;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ConnectHotspotActivity extends AppCompatActivity {
    EditText edit_ssidname,edit_password;
    LinearLayout lin_securitydialog, lin_none, lin_wpa, lin_connect, lin_security,lin_show;
    TextView txt_none, txt_wpa, txt_security;
    ImageView img_security, img_none, img_wpa;
    Toolbar toolbar;
    Context context;
    /**
     * Parsed as an int each time a data value is derived; at "1" the derived value is 1 * 1024 *
     * 1024 = 1048576.
     */
    String datalimit = "1";
    /**
     * Holds the last derived value, which is saved as a string under "Data"; it is a long so that
     * the capped value 5 * 1024 * 1024 * 1024 = 5368709120 fits.
     */
    long data;
    /**
     * True while the password is masked; each tap on the show row flips it.
     */
    Boolean isshow = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_hotspot);
        context = this;
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was installed on the line
        // before; the up arrow then arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        edit_ssidname = findViewById(R.id.edit_ssidname);
        img_security = findViewById(R.id.img_security);
        lin_securitydialog = findViewById(R.id.lin_securitydialog);
        txt_none = findViewById(R.id.txt_none);
        txt_wpa = findViewById(R.id.txt_wpa);
        img_none = findViewById(R.id.img_non);
        img_security = findViewById(R.id.img_security);
        img_wpa = findViewById(R.id.img_wpa);
        lin_none = findViewById(R.id.lin_none);
        lin_wpa = findViewById(R.id.lin_wpa);
        txt_security = findViewById(R.id.txt_security);
        lin_security = findViewById(R.id.lin_security);
        lin_connect = findViewById(R.id.lin_connect);
        edit_password = findViewById(R.id.edit_password);
        lin_show = findViewById(R.id.lin_show);

        img_security.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The security icon only opens the chooser panel; the none and WPA rows below
                // close it again after a pick.
                lin_securitydialog.setVisibility(View.VISIBLE);
            }
        });

        lin_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isshow starts true, so the first tap reveals plain text and later taps alternate
                // between plain and masked.
                if (isshow)
                {
                    edit_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isshow = false;
                }
                else
                {
                    edit_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isshow = true;
                }
            }
        });
        // Picking none highlights this row, resets the WPA row, hides lin_security and writes
        // "none" into txt_security, the label that starthotspot later saves and compares.
        lin_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_none.setVisibility(View.VISIBLE);
                txt_none.setTextColor(Color.parseColor("#37C0FF"));

                img_none.setImageResource(R.drawable.security_true_icon);
                lin_securitydialog.setVisibility(View.GONE);
                txt_security.setText("none");
                lin_security.setVisibility(View.GONE);
                txt_wpa.setTextColor(Color.parseColor("#000000"));
                img_wpa.setVisibility(View.GONE);
            }
        });
        // Mirror of the none row: it writes "WPA2_PSK", the exact text that starthotspot compares
        // against to choose WPA_PSK key management, and shows lin_security again.
        lin_wpa.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                img_wpa.setVisibility(View.VISIBLE);
                txt_wpa.setTextColor(Color.parseColor("#37C0FF"));
                img_wpa.setImageResource(R.drawable.security_true_icon);
                lin_securitydialog.setVisibility(View.GONE);

                txt_security.setText("WPA2_PSK");
                lin_security.setVisibility(View.VISIBLE);

                txt_none.setTextColor(Color.parseColor("#000000"));
                img_none.setVisibility(View.GONE);

            }
        });
        // Prefills the SSID with the capitalized device model. equals(null) is false for any
        // non-null object, so the else branch runs and writes the field's own text back, and the
        // field keeps the model name.
        edit_ssidname.setText("" + getDeviceName());
        if (edit_ssidname.getText().equals(null)) {
            edit_ssidname.setText("" + getDeviceName());
        } else {
            edit_ssidname.setText("" + edit_ssidname.getText());
        }
        lin_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first, so an empty SSID never reaches the mobile data check or
                // the hotspot call.
                if (!checkvalidation()) {
                    return;
                }
                // When mobile data reads as off, the user is sent to the settings dialog instead
                // of starting the hotspot.
                Boolean mobileDataEnabled = checkmobiledata();
                Log.i("mobileDataEnabled", "" + mobileDataEnabled);
                if (mobileDataEnabled) {
                    starthotspot();
                } else {
                    enabledata();
                }
            }
        });
    }

    /**
     * Derives the data value, saves the form, then drives the access point through reflection;
     * each of the three catch blocks repeats the derivation and the save inside a delayed task.
     */
    private void starthotspot() {
        // The limit is capped at 5 * 1024 = 5120: "1" gives 1 * 1024 = 1024, while "9000" takes
        // the else branch and gives 5 * 1024 * 1024 = 5242880, the same as "5120" would give.
        if (Integer.parseInt(datalimit) <= 5*1024)
        {
            data = Integer.parseInt(datalimit)*1024L;
        }
        else
        {
            data = 5*1024*1024;
        }

        // A second scaling by 1024: 1024 becomes 1048576, and the capped 5242880 becomes
        // 5368709120, which only fits because data is a long.
        data = data*1024;
        Log.i("datagggg", "" + data);
        // All keys go out in one commit before the access point call, so they are stored even when
        // that call fails or throws.
        SharedPreferences.Editor editor = getSharedPreferences("datalimit", MODE_PRIVATE).edit();
        editor.putString("Data", "" + data);
        editor.putString("Id", edit_ssidname.getText().toString());
        editor.putString("passwd", edit_password.getText().toString());
        editor.putString("security", txt_security.getText().toString());
        // Every start sets "isstart" to 1 and resets the "a" and "dcount" counters to 0; "passwd"
        // is stored even when the security choice is none.
        editor.putInt("isstart", 1);
        editor.putLong("a", 0);
        editor.putLong("dcount", 0);
        editor.commit();

        // Wi-Fi is turned off before the access point call; nothing in this class turns it back on
        // afterwards.
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifi.isWifiEnabled()) {
            wifi.setWifiEnabled(false);
        }
        // stays null unless the access point call and the state polling both completed
        Boolean configured = null;
        // getDeclaredMethods lists the methods declared on the runtime WifiManager class, and each
        // one named setWifiApEnabled is invoked. When there is none, the loop does nothing and
        // configured stays null.
        Method[] wmMethods = wifi.getClass().getDeclaredMethods();
        for (Method method : wmMethods) {
            if (method.getName().equals("setWifiApEnabled")) {
                // SSID and preSharedKey come straight from the form fields; the auth algorithm is
                // always SHARED, and only the key management follows the security label.
                WifiConfiguration netConfig = new WifiConfiguration();
                netConfig.SSID = edit_ssidname.getText().toString();
                netConfig.preSharedKey = edit_password.getText().toString();
                netConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                if (txt_security.getText().equals("WPA2_PSK")) {
                    netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                } else {
                    netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                }
                try {
                    // Called with the configuration and true; an argument mismatch raises
                    // IllegalArgumentException, and an exception thrown inside the call arrives
                    // wrapped as InvocationTargetException.
                    boolean result = (Boolean) method.invoke(wifi, netConfig, true);

                    for (Method m2 : wmMethods) {
                        if (m2.getName().equals("isWifiApEnabled")) {
                            // After an accepted request, polls isWifiApEnabled with no pause
                            // until it returns true or 2000 ms have passed, so a refused or slow
                            // access point cannot hang the screen. getWifiApState is then read and
                            // logged.
                            long deadline = System.currentTimeMillis() + 2000;
                            while (result && !(Boolean) m2.invoke(wifi) && System.currentTimeMillis() < deadline) {
                            }

                            for (Method m3 : wmMethods) {
                                if (m3.getName().equals("getWifiApState")) {
                                    int apstate;
                                    // The state comes back as an Integer from a method found by
                                    // name and is only logged; no branch depends on it.
                                    apstate = (Integer) m3.invoke(wifi);
                                    Log.i(getClass().toString(), "Apstate ::: " + apstate);
                                }
                            }
                        }
                    }

                    // Both outcomes set configured to true, so the final null check reports only a
                    // missing method or an exception, not a refused request.
                    if (result) {
                        Log.d("Splash Activity", "Access Point created");
                        // On success the service and the next screen start while this activity
                        // stays open, unlike the delayed path, which finishes it.
                        startService(new Intent(this, Dataservice.class));
                        startActivity(new Intent(this, DataLimitActivity.class));
                        configured = true;
                    } else {
                        Log.d("Splash Activity", "Access Point creation failed");
                        configured = true;
                    }
                } catch (IllegalArgumentException c) {
                    // On a reflection failure, the Handler, bound to the main thread that runs
                    // this click, waits 2000 ms and then asks WifiApManager whether the access
                    // point is on. Only then does it derive and save the values again and start
                    // the service and the next screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WifiApManager wifiManager = new WifiApManager(getApplicationContext());
                            Log.i("onActivityResult", "" + wifiManager.isWifiApEnabled());
                            if (wifiManager.isWifiApEnabled()) {
                                if (Integer.parseInt(datalimit) <= 5*1024)
                                {
                                    data = Integer.parseInt(datalimit)*1024L;
                                }
                                else
                                {
                                    data = 5*1024*1024;
                                }

                                data = data*1024;
                                Log.i("datagggg", "" + data);
                                SharedPreferences.Editor editor = getSharedPreferences("datalimit", MODE_PRIVATE).edit();
                                editor.putString("Data", "" + data);
                                editor.putString("Id", edit_ssidname.getText().toString());
                                editor.putString("passwd", edit_password.getText().toString());
                                editor.putString("security", txt_security.getText().toString());
                                editor.putInt("isstart", 1);
                                editor.putLong("a", 0);
                                editor.putLong("dcount", 0);
                                editor.commit();

                                startService(new Intent(getApplicationContext(), Dataservice.class));
                                startActivity(new Intent(getApplicationContext(), DataLimitActivity.class));
                                // Finishing here closes the form once the delayed check sees the
                                // access point enabled; if it never does, nothing more happens and
                                // the user stays on the form.
                                finish();
                            }
                        }
                    }, 2000);

                    // The stack trace prints at once, before the delayed task runs.
                    c.printStackTrace();
                } catch (IllegalAccessException c) {
                    // Same delayed check as the IllegalArgumentException branch, here for a method
                    // that could not be accessed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WifiApManager wifiManager = new WifiApManager(getApplicationContext());
                            Log.i("onActivityResult", "" + wifiManager.isWifiApEnabled());
                            if (wifiManager.isWifiApEnabled()) {
                                if (Integer.parseInt(datalimit) <= 5*1024)
                                {
                                    data = Integer.parseInt(datalimit)*1024L;
                                }
                                else
                                {
                                    data = 5*1024*1024;
                                }

                                data = data*1024;
                                Log.i("datagggg", "" + data);
                                SharedPreferences.Editor editor = getSharedPreferences("datalimit", MODE_PRIVATE).edit();
                                editor.putString("Data", "" + data);
                                editor.putString("Id", edit_ssidname.getText().toString());
                                editor.putString("passwd", edit_password.getText().toString());
                                editor.putString("security", txt_security.getText().toString());
                                editor.putInt("isstart", 1);
                                editor.putLong("a", 0);
                                editor.putLong("dcount", 0);
                                editor.commit();

                                startService(new Intent(getApplicationContext(), Dataservice.class));
                                startActivity(new Intent(getApplicationContext(), DataLimitActivity.class));
                                finish();
                            }
                        }
                    }, 2000);

                    c.printStackTrace();
                } catch (InvocationTargetException c) {
                    // Same delayed check again, here for an exception thrown inside
                    // setWifiApEnabled itself.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WifiApManager wifiManager = new WifiApManager(getApplicationContext());
                            Log.i("onActivityResult", "" + wifiManager.isWifiApEnabled());
                            if (wifiManager.isWifiApEnabled()) {
                                if (Integer.parseInt(datalimit) <= 5*1024)
                                {
                                    data = Integer.parseInt(datalimit)*1024L;
                                }
                                else
                                {
                                    data = 5*1024*1024;
                                }

                                data = data*1024;
                                Log.i("datagggg", "" + data);
                                SharedPreferences.Editor editor = getSharedPreferences("datalimit", MODE_PRIVATE).edit();
                                editor.putString("Data", "" + data);
                                editor.putString("Id", edit_ssidname.getText().toString());
                                editor.putString("passwd", edit_password.getText().toString());
                                editor.putString("security", txt_security.getText().toString());
                                editor.putInt("isstart", 1);
                                editor.putLong("a", 0);
                                editor.putLong("dcount", 0);
                                editor.commit();

                                startService(new Intent(getApplicationContext(), Dataservice.class));
                                startActivity(new Intent(getApplicationContext(), DataLimitActivity.class));
                                finish();
                            }
                        }
                    }, 2000);
                    c.printStackTrace();
                }
            }
        }
        // null means that no setWifiApEnabled method was found or that one of the catch blocks
        // ran; a delayed check may still succeed after this message.
        if (configured == null) {
            Log.d("Splash Activity", "cannot configure an access point");
        }

    }

    private void enabledata() {
        // Builds a non-cancelable yes/no dialog: Yes saves a data value and opens the data usage
        // settings, No closes it. The second setMessage replaces the message set first, while the
        // title stays.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Enable your mobile data").setTitle("You need to enable your cellular or mobile data?");

        builder.setMessage("You need to enable your cellular or mobile data?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        SharedPreferences.Editor editor = getSharedPreferences("datalimit", MODE_PRIVATE).edit();
                        // Unlike starthotspot there is no 5120 cap here and only "Data" is
                        // written: "1" gives 1 * 1024 = 1024, then 1048576.
                        data = (Integer.parseInt(datalimit) * 1024L);
                        data = data*1024;
                        editor.putString("Data", "" + data);
                        editor.commit();

                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        // Opens the settings data usage screen by explicit component name with
                        // request code 83. A settings app without that screen leaves the dialog
                        // to close.
                        intent.setClassName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
                        try {
                            startActivityForResult(intent, 83);
                        } catch (ActivityNotFoundException e) {
                        }
                        // The dialog is dismissed whether or not the settings screen opened.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        // Nothing is saved on No; the dialog just closes.
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    private Boolean checkmobiledata() {
        boolean mobileDataEnabled = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        try {
            // Class.forName on the runtime class name gives the same class as cm.getClass(), so
            // getDeclaredMethod searches that concrete class and not its superclasses.
            Class cmClass = Class.forName(cm.getClass().getName());
            // getMobileDataEnabled is not public API, so it is looked up by name and made
            // accessible. Where it is missing or fails, the state is unknown and the hotspot is not
            // held back.
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            mobileDataEnabled = (Boolean) method.invoke(cm);
        } catch (Exception e) {
            // Some problem accessing the private API
            mobileDataEnabled = true;
        }
        // Returned boxed and unboxed by the caller; it is false only when the method ran and
        // reported mobile data as off.
        return mobileDataEnabled;
    }

    /**
     * Flags an empty SSID with an error icon and focus, and returns false for it.
     */
    private boolean checkvalidation() {
        // setError with an icon needs the drawable's bounds set, so it is sized to its intrinsic
        // width and height before use.
        Drawable errorDrawable = getResources().getDrawable(R.drawable.ic_launcher_background);
        errorDrawable.setBounds(0, 0, errorDrawable.getIntrinsicWidth(),
                errorDrawable.getIntrinsicHeight());
        // Only an empty string is rejected; a name made only of spaces passes.
        if (edit_ssidname.getText().toString().isEmpty()) {
            edit_ssidname.setError("Enter valid Network SSID Name", errorDrawable);
            edit_ssidname.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Upper-cases only the first character: "pixel 3" becomes "Pixel 3", "Nexus" comes back
     * unchanged, and null or "" gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public String getDeviceName() {
        // Build.MODEL is fixed for a device, so the prefilled SSID is the same on every launch.
        String model = Build.MODEL;
        // Only the model is used for the name, not the manufacturer.
        return capitalize(model);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
         finish();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_main; returning true lets the menu show.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; any other id is passed on to the superclass.
        switch (item.getItemId()) {

            case R.id.change_consent:

                startActivity(new Intent(getApplicationContext(),ChangeConsent_Activity.class));

                return true;
            case R.id.contact:


                // Sends an empty subject and body to a fixed address with the message/rfc822 type;
                // with no matching app the exception is swallowed and nothing shows.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL,new String[]{"contact@developer.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, "");
                email.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    startActivity(Intent.createChooser(email, "Send mail..."));
                } catch (ActivityNotFoundException ex) {

                }
                return true;
            case R.id.privacy:
                Intent intent1 = new Intent(getApplicationContext(), PrivacyPolicy.class);
                // CLEAR_TOP brings an existing PrivacyPolicy instance forward and clears the
                // screens above it in the task instead of stacking another copy.
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);

                return true;
            case R.id.rate:

                // Rate and share both depend on isOnline; when offline they show a centered long
                // toast instead.
                if (isOnline() == true) {
                    // Opens the store listing page built from this app's package name; NEW_TASK
                    // starts it in a task of its own.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                return true;
            case R.id.share:

                if (isOnline() == true) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // The share text ends with the same listing link built from the package name.
                    String shareBody = "Hi! I'm using a Hotspot Manager application. Check it out:http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(sharingIntent, "Share with Friends"));
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                return true;
            case android.R.id.home :
                // The toolbar up arrow closes this activity, as the back key does.
                this.finish();
                return true;
        }

        return super.onOptionsItemSelected(item);

    }


    /**
     * True when an active network exists and is connected or connecting; a null active network, as
     * when there is no connection, gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
}
