/*
 * Wraps WifiManager: it reads and switches the hotspot state through reflection on hidden methods,
 * and it finds connected clients by parsing the ARP table off the main thread. Each instance holds
 * only the WifiManager fetched in the constructor. getClientList starts a fresh thread on every
 * call and shares nothing between calls.
 */
package hotspot.manager.portable.wifi.connect;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * The phone's hotspot, through WifiManager's hidden calls, and the clients in its ARP table.
 */
public class WifiApManager {
    // The phone's ARP table: a header line, then IP address, HW type, Flags, HW address, Mask, Device.
    static String arpTable = "/proc/net/arp";

    private final WifiManager wifiManager;

    public WifiApManager(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Asks the hidden isWifiApEnabled; false where the phone has none or it fails.
     */
    public boolean isWifiApEnabled() {
        try {
            // getMethod looks up public methods on the runtime class, inherited ones included, so
            // a WifiManager subclass is searched too; the catch turns a missing method, a refused
            // call or a null result (which fails when unboxed) into false.
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            Log.e("WifiApManager", "isWifiApEnabled", e);
            return false;
        }
    }

    /**
     * Calls the hidden setWifiApEnabled; a null configuration with false switches the hotspot off.
     */
    public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
        // Unlike isWifiApEnabled, failures are not caught here; an exception thrown by the hidden
        // method reaches the caller wrapped in InvocationTargetException.
        return (Boolean) method.invoke(wifiManager, wifiConfig, enabled);
    }

    /**
     * Reads the ARP table on a background thread and hands its entries to the listener on the main
     * thread. With onlyReachables, entries that are not complete are left out.
     */
    public void getClientList(final boolean onlyReachables, final FinishScanListener finishListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ClientScanResult> result = new ArrayList<ClientScanResult>();
                // try-with-resources closes the reader even when a read fails; if the file cannot
                // be opened, result stays empty and the listener is still called below.
                try (BufferedReader br = new BufferedReader(new FileReader(arpTable))) {
                    // Skips the header line.
                    br.readLine();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Columns are separated by runs of spaces, so a row of IP, 0x1, 0x2, MAC,
                        // *, wlan0 splits into six fields: [0] IP, [2] flags, [3] MAC, [5] device.
                        String[] splitted = line.trim().split(" +");
                        // Skips lines with fewer than six fields, or whose fourth field is not six
                        // colon-separated hex pairs.
                        if (splitted.length >= 6 && splitted[3].matches("([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}")) {
                            // Any flag text other than "0x0" counts as reachable, so 0x2 and 0x6
                            // both pass.
                            boolean isReachable = !splitted[2].equals("0x0");
                            if (!onlyReachables || isReachable) {
                                result.add(new ClientScanResult(splitted[0], splitted[3], splitted[5], splitted[2], isReachable));
                            }
                        }
                    }
                } catch (IOException e) {
                    Log.e("WifiApManager", "getClientList", e);
                }
                // Posting to a Handler on the main looper runs the callback on the UI thread once
                // parsing has ended, so listeners may touch views; result is not modified after
                // this point.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        finishListener.onFinishScan(result);
                    }
                });
            }
        }).start();
    }
}
