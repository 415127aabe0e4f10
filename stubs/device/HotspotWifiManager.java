// Stand-in: the phone's Wi-Fi on a phone that still has WifiManager's hidden hotspot calls, which
// Android SDK 35 (Robolectric's phone here) no longer has in full. StartApp and the tests install it
// as the Wi-Fi service. It switches no radio; it keeps the hotspot's state and configuration.
package device;

import android.content.Context;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.lang.reflect.Field;

public class HotspotWifiManager extends WifiManager {
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLED = 13;

    private boolean apEnabled;

    public HotspotWifiManager(Context context) {
        super(context, serviceOf(context), Looper.getMainLooper());
    }

    // The system WifiManager's own service; a WifiManager without one can't be made.
    private static IWifiManager serviceOf(Context context) {
        try {
            Field field = WifiManager.class.getDeclaredField("mService");
            field.setAccessible(true);
            return (IWifiManager) field.get(context.getSystemService(Context.WIFI_SERVICE));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Always succeeds, where the real hidden call can return false.
     */
    public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
        if (enabled && wifiConfig != null) {
            setWifiApConfiguration(wifiConfig);
        }
        apEnabled = enabled;
        return true;
    }

    @Override
    public boolean isWifiApEnabled() {
        return apEnabled;
    }

    @Override
    public int getWifiApState() {
        // Never reports the enabling or disabling states that the real manager passes through.
        return apEnabled ? WIFI_AP_STATE_ENABLED : WIFI_AP_STATE_DISABLED;
    }
}
