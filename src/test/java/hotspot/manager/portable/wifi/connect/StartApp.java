/*
 * Resolves the launcher activity of the app's own package, builds it through its whole startup
 * with the hotspot Wi-Fi manager already installed, and prints the activity's class and the SSID
 * and security fields of its first screen.
 */
package hotspot.manager.portable.wifi.connect;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as the launcher does, on Robolectric's phone, and prints its first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Done before the activity is built, so anything it asks of the Wi-Fi service during
        // startup gets this manager.
        Phone.installWifi();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        // setup() takes the activity through create, start, resume and visible, so its views hold
        // their first values when read below.
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        System.out.println("Started " + activity.getClass().getName());
        System.out.println("SSID: " + ((EditText) activity.findViewById(R.id.edit_ssidname)).getText());
        System.out.println("Security: " + ((TextView) activity.findViewById(R.id.txt_security)).getText());
    }
}
