/*
 * Robolectric tests of DataLimitActivity, the screen showing connected clients and data used
 * against the limit, and of its hand-off to DevicelistActivity. The start helper writes the limit,
 * the bytes used and the running flag to the datalimit preferences before building the screen,
 * because the activity reads them on creation. Every started screen is kept so its Timer can be
 * cancelled after the test. A Dataservice is built only where the limit dialog must update it.
 */
package hotspot.manager.portable.wifi.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import device.HotspotWifiManager;
import hotspot.manager.portable.wifi.connect.database.DataBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class DataLimitActivityTest {
    /**
     * A long, so that products such as 5120 * MB = 5368709120 do not overflow int.
     */
    private static final long MB = 1024 * 1024;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<DataLimitActivity> started = new ArrayList<>();
    private HotspotWifiManager wifi;
    private Dataservice service;

    @Before
    public void setUp() throws Exception {
        wifi = Phone.installWifi();
        // The hotspot is on before each test; writeArp is called with no entries, so a test that
        // needs clients writes its own.
        wifi.setWifiApEnabled(null, true);
        Phone.writeArp();
    }

    @After
    public void stopTimers() {
        for (DataLimitActivity activity : started) {
            // Each screen and the service run a java.util.Timer; cancelling it stops the timer's
            // thread so ticks do not leak into the next test.
            activity.timer.cancel();
        }
        if (service != null && service.timer != null) {
            service.timer.cancel();
        }
    }

    private DataLimitActivity start(long limit, long used) {
        app.getSharedPreferences("datalimit", 0).edit()
                .putString("Data", "" + limit).putLong("dcount", used).putInt("isstart", 1).commit();
        DataLimitActivity activity = Robolectric.buildActivity(DataLimitActivity.class).setup().get();
        started.add(activity);
        // Runs the work the activity posted to the main looper during setup, before the test reads
        // the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void countsCompleteClientsAndHandsThemToTheDeviceList() throws Exception {
        // Two complete entries (flags 0x2) and one unresolved entry (0x0); the screen counts only
        // the complete ones, so it shows 2.
        Phone.writeArp(
                "192.0.2.10       0x1         0x2         aa:bb:cc:dd:ee:01     *        wlan0",
                "192.0.2.11       0x1         0x2         aa:bb:cc:dd:ee:02     *        wlan0",
                "192.0.2.12       0x1         0x0         00:00:00:00:00:00     *        wlan0");
        // Opening a DataBase once creates tblipname, so the raw insert below has a table to write
        // to.
        new DataBase(app).open().close();
        SQLiteDatabase db = app.openOrCreateDatabase("hotspot_manager.db", 0, null);
        // The name is keyed by the MAC address, stored in the ipaddress column; the second client
        // has no row and gets the default name usr.
        db.execSQL("INSERT INTO tblipname (ipaddress, name) VALUES (?, ?)", new Object[]{"aa:bb:cc:dd:ee:01", "Laptop"});
        db.close();

        final DataLimitActivity activity = start(100 * MB, 0);
        // The count comes from a background scan, so the test waits for the label instead of
        // reading it at once.
        Phone.waitFor(() -> text(activity, R.id.txt_connected_user).equals("2"));
        activity.findViewById(R.id.lin_connecteduser).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        // The three extras are parallel lists in ARP table order.
        assertEquals(Arrays.asList("Laptop", "usr"), list.getStringArrayListExtra("name"));
        assertEquals(Arrays.asList("192.0.2.10", "192.0.2.11"), list.getStringArrayListExtra("ip"));
        assertEquals(Arrays.asList("aa:bb:cc:dd:ee:01", "aa:bb:cc:dd:ee:02"), list.getStringArrayListExtra("mac"));

        DevicelistActivity devices = Robolectric.buildActivity(DevicelistActivity.class, list).setup().get();
        RecyclerView rows = devices.findViewById(R.id.rec_connectuser);
        // Measuring and laying out by hand makes the RecyclerView create its rows without a
        // window; 480 by 800 is enough room for both rows.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals(2, rows.getChildCount());
        assertEquals("Laptop", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
        assertEquals("192.0.2.11", ((TextView) rows.getChildAt(1).findViewById(R.id.txt_ip)).getText().toString());
        assertEquals("aa:bb:cc:dd:ee:02", ((TextView) rows.getChildAt(1).findViewById(R.id.txt_mac)).getText().toString());
    }

    @Test
    public void showsUsageInMbBelowOneGbAndInGbFromOneGb() {
        // Below 1 GB the limit is shown in whole MB, so 50 MB used of 100 gives "50.00 /100MB"; at
        // 5120 MB the display switches to GB, and 3072 MB used gives "3.00 GB/5.00 GB".
        assertEquals("50.00 /100MB", text(start(100 * MB, 50 * MB), R.id.txt_datalimituse).trim());
        assertEquals("3.00 GB/5.00 GB", text(start(5120 * MB, 3072 * MB), R.id.txt_datalimituse));

        DataLimitActivity activity = start(2048 * MB, 1536 * MB);
        assertEquals("1.50 GB/2.00 GB", text(activity, R.id.txt_datalimituse));
        app.getSharedPreferences("datalimit", 0).edit().putLong("dcount", 500 * MB).commit();
        // The datacount broadcast makes the screen reread dcount; 500 MB used is under 1 GB, so
        // the used amount is shown in MB while the 2 GB limit stays in GB.
        app.sendBroadcast(new Intent("datacount"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("500.00 MB/2.00 GB", text(activity, R.id.txt_datalimituse));
    }

    private EditText openDialog(DataLimitActivity activity) {
        activity.findViewById(R.id.lin_setlimit).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.edit_limite);
    }

    private void ok(EditText field, String value) {
        field.setText(value);
        // Clearing the error first ensures that any error seen afterwards comes from this OK
        // press.
        field.setError(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.lin_okk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setLimitDialogChecksStoresAndCapsTheLimit() {
        service = Robolectric.buildService(Dataservice.class).create().get();
        DataLimitActivity activity = start(100 * MB, 50 * MB);
        EditText field = openDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The field starts at the current limit in MB: 104857600 / 1048576 = 100.
        assertEquals("100", field.getText().toString());
        dialog.findViewById(R.id.lin_plus).performClick();
        assertEquals("101", field.getText().toString());
        dialog.findViewById(R.id.lin_min).performClick();
        assertEquals("100", field.getText().toString());
        field.setText("51");
        // Minus will not go down to the 50 MB already used, so from 51 it stays at 51.
        dialog.findViewById(R.id.lin_min).performClick();
        assertEquals("51", field.getText().toString());
        field.setText("");
        // With the field empty, both buttons leave it empty.
        dialog.findViewById(R.id.lin_plus).performClick();
        dialog.findViewById(R.id.lin_min).performClick();
        assertEquals("", field.getText().toString());

        // Empty, zero and a limit no higher than the 50 MB used are all refused: the field shows
        // an error, the dialog stays open and the stored limit keeps 104857600 bytes.
        for (String refused : new String[]{"", "0", "50"}) {
            ok(field, refused);
            assertTrue(refused, field.getError() != null);
            assertTrue(dialog.isShowing());
        }
        assertEquals("104857600", app.getSharedPreferences("datalimit", 0).getString("Data", null));

        ok(field, "200");
        assertFalse(dialog.isShowing());
        assertNull(field.getError());
        // 200 MB is stored in bytes (200 * 1048576 = 209715200), shown on the screen and pushed to
        // the running service's data field.
        assertEquals("209715200", app.getSharedPreferences("datalimit", 0).getString("Data", null));
        assertEquals("200", text(activity, R.id.txt_setdatalimit));
        assertEquals(200 * MB, service.data);

        ok(openDialog(activity), "6000");
        // 6000 MB is capped at 5120 MB, which is 5368709120 bytes.
        assertEquals("5368709120", app.getSharedPreferences("datalimit", 0).getString("Data", null));
    }

    @Test
    public void closingTheScreenStopsItsScansAndUpdates() {
        ActivityController<DataLimitActivity> screen = Robolectric.buildActivity(DataLimitActivity.class).setup();
        screen.destroy();
        // Destroying the screen unregisters its datacount receiver and cancels its Timer, and a
        // cancelled Timer rejects new tasks with IllegalStateException.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("datacount")));
        assertThrows(IllegalStateException.class, () -> screen.get().timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void reachingTheLimitSwitchesTheHotspotOffAndCloses() {
        // 2 MB is already used against a 1 MB limit, so on start the screen switches the hotspot
        // off, clears isstart and finishes.
        DataLimitActivity activity = start(MB, 2 * MB);
        assertFalse(wifi.isWifiApEnabled());
        assertEquals(0, app.getSharedPreferences("datalimit", 0).getInt("isstart", 1));
        assertTrue(activity.isFinishing());
    }
}
