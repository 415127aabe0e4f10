/*
 * Robolectric tests of Dataservice, the foreground service that counts mobile bytes while the
 * hotspot runs. setUp sets a 1 MB limit, one complete client and fake traffic counters of 1000
 * bytes sent and 2000 received, then creates the service. The tests raise the counters and wait
 * for the service's timer to record usage and update its notification. At the limit they wait for
 * it to switch the hotspot off and reset the stored counters.
 */
package hotspot.manager.portable.wifi.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import device.HotspotWifiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class DataserviceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("datalimit", 0);
    private HotspotWifiManager wifi;
    private Dataservice service;

    @Before
    public void setUp() throws Exception {
        wifi = Phone.installWifi();
        wifi.setWifiApEnabled(null, true);
        Phone.writeArp("192.0.2.10       0x1         0x2         aa:bb:cc:dd:ee:01     *        wlan0");
        prefs.edit().putString("Data", "1048576").putInt("isstart", 1).commit();
        ShadowTrafficStats.setMobileTxBytes(1000);
        ShadowTrafficStats.setMobileRxBytes(2000);
        // The service starts counting from create, so the preferences and counters must be set
        // before it.
        service = Robolectric.buildService(Dataservice.class).create().get();
    }

    @After
    public void stopTimer() {
        if (service.timer != null) {
            service.timer.cancel();
        }
    }

    private String notificationText(int id) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Applies the notification's RemoteViews to a throwaway FrameLayout to read the text of
        // one of its views.
        return ((TextView) notification.contentView.apply(app, new FrameLayout(app)).findViewById(id)).getText().toString();
    }

    @Test
    public void countsClientsUsageAndSwitchesOffAtTheLimit() throws Exception {
        // a holds the baseline, sent plus received when counting began: 1000 + 2000 = 3000.
        Phone.waitFor(() -> prefs.getLong("a", 0) == 3000);
        // 524288 more bytes are received, so dcount (usage above the baseline) becomes 524288,
        // half of the 1048576 limit, shown as 0.50MB/1MB.
        ShadowTrafficStats.setMobileRxBytes(2000 + 524288);
        Phone.waitFor(() -> prefs.getLong("dcount", 0) == 524288);
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        // One complete ARP entry gives one connected device.
        Phone.waitFor(() -> notificationText(R.id.txt_content).equals("Hotspot: 1 Devices connected"));
        assertEquals("0.50MB/1MB", notificationText(R.id.txt_title));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "datacount".equals(i.getAction())));

        // Received bytes now exceed the baseline by 1048576, the full limit.
        ShadowTrafficStats.setMobileRxBytes(2000 + 1048576);
        // The service stops itself last, once the hotspot is off and the counters are reset.
        Intent[] stopped = new Intent[1];
        Phone.waitFor(() -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null);
        assertEquals(Dataservice.class.getName(), stopped[0].getComponent().getClassName());
        assertFalse(wifi.isWifiApEnabled());
        // dcount, a and isstart are all reset to 0 once the limit is hit.
        assertEquals(0, prefs.getLong("dcount", -1));
        assertEquals(0, prefs.getLong("a", -1));
        assertEquals(0, prefs.getInt("isstart", 1));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void stopFromTheNotificationResetsAndSwitchesOff() throws Exception {
        Phone.waitFor(() -> prefs.getLong("a", 0) == 3000);
        // The notification's stop action triggers the same reset as the limit does, and also
        // clears the timer to null.
        app.sendBroadcast(new Intent("stophotspot"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wifi.isWifiApEnabled());
        assertEquals(0, prefs.getLong("a", -1));
        assertEquals(0, prefs.getInt("isstart", 1));
        assertNull(service.timer);
        // A tick already running may post the notification once more; its own check then removes it.
        Phone.waitFor(() -> shadowOf(service).isForegroundStopped());
    }

    @Test
    public void limitsAboveTwoGbAreCountedInFull() throws Exception {
        // 3L << 30 is 3 GB, or 3221225472 bytes, more than an int holds; update_data makes the
        // running service reread the limit.
        prefs.edit().putString("Data", "" + (3L << 30)).commit();
        app.sendBroadcast(new Intent("update_data"));
        Phone.waitFor(() -> prefs.getLong("a", 0) == 3000);
        // 2.5 GB used, half sent and half received, and then 3 GB.
        ShadowTrafficStats.setMobileTxBytes(1000 + (5 << 28));
        ShadowTrafficStats.setMobileRxBytes(2000 + (5 << 28));
        // Each shift fits in an int (5 << 28 = 1342177280), but their sum, 5L << 29 = 2684354560,
        // does not, so usage must be kept as a long.
        Phone.waitFor(() -> prefs.getLong("dcount", 0) == 5L << 29);
        ShadowTrafficStats.setMobileTxBytes(1000 + (3 << 29));
        ShadowTrafficStats.setMobileRxBytes(2000 + (3 << 29));
        // 3 << 29 each way makes 3221225472, exactly the limit, which switches the hotspot off.
        Phone.waitFor(() -> !wifi.isWifiApEnabled());
    }
}
