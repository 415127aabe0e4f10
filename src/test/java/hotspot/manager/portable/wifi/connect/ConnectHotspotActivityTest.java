/*
 * Robolectric tests of ConnectHotspotActivity, the screen that collects the hotspot name, security
 * and password and then starts the hotspot. Each test builds the activity on the fake WifiManager
 * from Phone.installWifi, with Wi-Fi on, and drives it by clicking its views. It then checks the
 * saved datalimit preferences, the access point configuration, the dialogs and the started service
 * and activities. Phone.setMobileData chooses which branch of the mobile data check runs before
 * the hotspot starts.
 */
package hotspot.manager.portable.wifi.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import device.HotspotWifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConnectHotspotActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HotspotWifiManager wifi;
    private ConnectHotspotActivity activity;

    @Before
    public void setUp() {
        // A lower-case model name; the first test expects the SSID field to be prefilled with the
        // same name, its first letter capitalised.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "pixel 9");
        wifi = Phone.installWifi();
        // Wi-Fi starts on so the connect test can show that the activity switches it off before
        // the hotspot comes up.
        wifi.setWifiEnabled(true);
        activity = Robolectric.buildActivity(ConnectHotspotActivity.class).setup().get();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void firstScreenPrefillsTheModelAndSwitchesSecurityAndMasking() {
        assertEquals("Pixel 9", field(R.id.edit_ssidname).getText().toString());
        // WPA2_PSK is the security shown before the user makes any choice.
        assertEquals("WPA2_PSK", ((TextView) activity.findViewById(R.id.txt_security)).getText().toString());

        activity.findViewById(R.id.img_security).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_securitydialog).getVisibility());
        // Choosing none closes the security dialog and hides the password section; choosing WPA
        // brings the section back.
        activity.findViewById(R.id.lin_none).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.lin_securitydialog).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lin_security).getVisibility());
        activity.findViewById(R.id.lin_wpa).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_security).getVisibility());

        EditText password = field(R.id.edit_password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each tap on lin_show toggles masking: the first tap turns it off, the second turns it on
        // again.
        activity.findViewById(R.id.lin_show).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        activity.findViewById(R.id.lin_show).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void connectWithMobileDataStartsTheHotspotAndTheDataLimitScreen() {
        Phone.setMobileData(true);
        field(R.id.edit_ssidname).setText("MyHotspot");
        field(R.id.edit_password).setText("secret123");
        activity.findViewById(R.id.lin_connect).performClick();

        SharedPreferences prefs = activity.getSharedPreferences("datalimit", 0);
        // The default limit, 1048576 bytes (1 MB), is saved along with the name, password and
        // security, and isstart marks the hotspot as running.
        assertEquals("1048576", prefs.getString("Data", null));
        assertEquals("MyHotspot", prefs.getString("Id", null));
        assertEquals("secret123", prefs.getString("passwd", null));
        assertEquals("WPA2_PSK", prefs.getString("security", null));
        assertEquals(1, prefs.getInt("isstart", 0));
        // Station Wi-Fi must be off, and the access point must be up with the typed SSID and a
        // WPA_PSK key.
        assertFalse(wifi.isWifiEnabled());
        assertTrue(wifi.isWifiApEnabled());
        WifiConfiguration config = wifi.getWifiApConfiguration();
        assertEquals("MyHotspot", config.SSID);
        assertEquals("secret123", config.preSharedKey);
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        // The data counting service starts first, then the data limit screen.
        assertEquals(Dataservice.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(DataLimitActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void securityNoneCreatesAnOpenAccessPoint() {
        Phone.setMobileData(true);
        activity.findViewById(R.id.img_security).performClick();
        activity.findViewById(R.id.lin_none).performClick();
        activity.findViewById(R.id.lin_connect).performClick();

        WifiConfiguration config = wifi.getWifiApConfiguration();
        // An open network has NONE set and WPA_PSK cleared.
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertFalse(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
    }

    @Test
    public void emptySsidIsFlaggedAndNothingStarts() {
        Phone.setMobileData(true);
        field(R.id.edit_ssidname).setText("");
        activity.findViewById(R.id.lin_connect).performClick();

        // An empty name puts this error on the field and stops before the hotspot, the service or
        // the next screen.
        assertEquals("Enter valid Network SSID Name", field(R.id.edit_ssidname).getError().toString());
        assertFalse(wifi.isWifiApEnabled());
        assertNull(shadowOf(activity).getNextStartedService());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mobileDataOffAsksToEnableItFirst() {
        Phone.setMobileData(false);
        activity.findViewById(R.id.lin_connect).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No only closes the dialog; the main looper is idled so the dismissal runs before the
        // checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(wifi.isWifiApEnabled());

        activity.findViewById(R.id.lin_connect).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Yes opens the data usage settings for a result; the limit is already stored, but the
        // hotspot stays off.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(83, settings.requestCode);
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                settings.intent.getComponent().getClassName());
        assertEquals("1048576", activity.getSharedPreferences("datalimit", 0).getString("Data", null));
        assertFalse(wifi.isWifiApEnabled());
    }

    @Test
    public void aRefusedAccessPointLeavesTheScreenWorking() throws InterruptedException {
        // This manager refuses the access point and always reports it off, so the activity can
        // never see the hotspot come up.
        shadowOf(app).setSystemService(Context.WIFI_SERVICE, new HotspotWifiManager(app) {
            @Override
            public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
                return false;
            }

            @Override
            public boolean isWifiApEnabled() {
                return false;
            }
        });
        Phone.setMobileData(true);
        // The tap runs on a thread of its own, so that a screen that hangs fails this test alone.
        Thread tap = new Thread(() -> activity.findViewById(R.id.lin_connect).performClick());
        // A daemon thread, so a tap that never returns does not keep the test JVM alive; join
        // waits at most 10 seconds.
        tap.setDaemon(true);
        tap.start();
        tap.join(10000);
        assertFalse("the screen hangs", tap.isAlive());
        // A refused hotspot must neither start the service nor open the data limit screen.
        assertNull(shadowOf(activity).getNextStartedService());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPhoneWithoutTheHiddenDataCheckStillStartsTheHotspot() {
        ConnectivityManager system = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connectivity service is replaced by an anonymous subclass built on the system
        // manager's mService, and mobile data is never set; the activity must still start the
        // hotspot without asking about data.
        shadowOf(app).setSystemService(Context.CONNECTIVITY_SERVICE,
                new ConnectivityManager(app, ReflectionHelpers.getField(system, "mService")) {
                });
        activity.findViewById(R.id.lin_connect).performClick();
        assertTrue(wifi.isWifiApEnabled());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void yesOnAPhoneWithoutTheDataUsageScreenKeepsTheAppRunning() {
        Phone.setMobileData(false);
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for an intent
        // that no activity resolves, as happens with the data usage settings here.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.lin_connect).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The failed launch must be absorbed: the dialog closes and the activity keeps running.
        assertFalse(activity.isFinishing());
    }
}
