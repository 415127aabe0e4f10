/*
 * Fakes the host side of a Robolectric test: installWifi puts a HotspotWifiManager in as the
 * application's Wi-Fi service, setMobileData sets the shadow TelephonyManager's data flag, and
 * writeArp points the static WifiApManager.arpTable at a temporary file. These stay in place for
 * the rest of the test, and waitFor then drives the main looper until the app reaches the state a
 * test expects.
 */
package hotspot.manager.portable.wifi.connect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import device.HotspotWifiManager;


import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** The host's part of the phone: its Wi-Fi, its mobile data switch and its ARP table. */
final class Phone {

    private Phone() {
    }

    static HotspotWifiManager installWifi() {
        Application app = RuntimeEnvironment.getApplication();
        HotspotWifiManager wifi = new HotspotWifiManager(app);
        // From here on, getSystemService(WIFI_SERVICE) on the application returns this manager
        // instead of Robolectric's own.
        shadowOf(app).setSystemService(Context.WIFI_SERVICE, wifi);
        return wifi;
    }

    static void setMobileData(boolean enabled) {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // Makes lookups of a TelephonyManager for the default data subscription return this same
        // instance, so they see the flag set on the next line.
        shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
        shadowOf(tm).setDataEnabled(enabled);
    }

    /** Points the app at an ARP table that holds these lines below its header. */
    static void writeArp(String... entries) throws IOException {
        File table = File.createTempFile("arp", null);
        table.deleteOnExit();
        try (FileWriter writer = new FileWriter(table)) {
            writer.write("IP address       HW type     Flags       HW address            Mask     Device\n");
            for (String entry : entries) {
                writer.write(entry + "\n");
            }
        }
        WifiApManager.arpTable = table.getPath();
    }

    /** Runs the main looper until the condition holds, while the app's timers and scans go on. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            // Each pass sleeps so other threads can run, then runs every task due on the main
            // looper; a condition that already holds returns at once.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
