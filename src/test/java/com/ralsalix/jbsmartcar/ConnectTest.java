/*
 * Tests the Connect tab: listing bonded devices by the search button and by pull-to-refresh,
 * connecting, and disconnecting with the stored car location and notification. It also covers the
 * answers to the location permission and settings requests, a device connected from outside the
 * list, the help link, and the retry limit. Rows are read through new adapter views, taps go
 * through performItemClick and then idle, and pulls call the refresh listener directly. Devices
 * from bond join the adapter only when a test puts them in its bonded set.
 */
package com.ralsalix.jbsmartcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.actions.ibluz.factory.IBluzDevice;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalix.jbsmartcar.activity.HelpActivity;
import com.ralsalix.jbsmartcar.activity.MainActivity;
import com.ralsalix.jbsmartcar.utils.MusicPlayState;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;

public class ConnectTest extends AppTest {

    private ListView list() {
        return main.findViewById(R.id.fragment_bluetooth_list);
    }

    /** The row's "name: state" as the list shows it. */
    private String row(int i) {
        // Builds a new row view from the adapter, so the texts reflect the adapter's data at call
        // time.
        View v = list().getAdapter().getView(i, null, list());
        return ((TextView) v.findViewById(R.id.device_name_textView)).getText() + ": "
                + ((TextView) v.findViewById(R.id.device_state_textView)).getText();
    }

    private void tap(int i) {
        list().performItemClick(null, i, i);
        idle();
    }

    /** Pull-to-refresh, as the SwipeRefreshLayout calls its listener. */
    private void pull() throws Exception {
        // The listener field is private and SwipeRefreshLayout has no public call that fires it.
        // It is read by reflection and invoked as a finished swipe would invoke it.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(main.findViewById(R.id.bluetooth_SwipeRefresh))).onRefresh();
        idle();
    }

    private BluetoothDevice bond(String address, String name, int state) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName(name);
        shadowOf(d).setBondState(state);
        return d;
    }

    /** The search button and pull-to-refresh list every device with its state text. */
    @Test
    public void searchAndPullListDevicesWithState() throws Exception {
        startMain();
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("JB Car: audio disconnected", row(0));
        BluetoothDevice other = bond("00:11:22:33:44:66", "Other", BluetoothDevice.BOND_BONDED);
        // The first new bonded set reaches the list through the search button, the second through
        // a pull.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(transmitter, other)));
        main.findViewById(R.id.im_search).performClick();
        idle();
        assertEquals(2, list().getAdapter().getCount());
        BluetoothDevice third = bond("00:11:22:33:44:77", "Third", BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(transmitter, other, third)));
        pull();
        assertEquals(3, list().getAdapter().getCount());
    }

    /** Connect creates the manager; disconnect empties the list, pauses music, stores and notifies the location; a pull then lists the device again. */
    @Test
    public void connectThenDisconnectStoresCarLocation() throws Exception {
        // At 3 MiB the track is above the 2 MiB size startMain waits on, so it is in musicList and
        // can be played.
        addTrack("song", 3 * MIB);
        startMain();
        tap(0);
        assertEquals("JB Car: connected", row(0));
        assertNotNull(MainActivity.mBluzManager);
        // After connecting, currentMode reads 0 rather than the -1 set in resetApp, and
        // currentSound reads 15.
        assertEquals(0, MainActivity.currentMode);
        assertEquals(15, MainActivity.currentSound);
        main.rgTabs.check(R.id.music_tab);
        main.playMusic(MusicPlayState.MusicPlayStatePlaying);
        idle();
        assertTrue(MainActivity.mMediaPlayer.isPlaying());
        main.rgTabs.check(R.id.conect_tab);
        idle();
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(35.1);
        loc.setLongitude(139.2);
        loc.setTime(System.currentTimeMillis());
        // Set before the disconnect so there is a last known GPS fix to store.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
        // A tap on the connected row opens a confirmation dialog, and its positive button
        // disconnects.
        tap(0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(0, list().getAdapter().getCount());
        assertFalse(MainActivity.mMediaPlayer.isPlaying());
        // The value is stored as latitude,longitude followed by a yyyy/MM/dd date and more text,
        // and one notification is posted.
        assertTrue(main.sharedPref.getString(MainActivity.CAR_LOCATION_KEY, null).matches("35\\.1,139\\.2,\\d{4}/\\d\\d/\\d\\d .+"));
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
        // After the disconnect empties the list, a pull lists the still-bonded transmitter again.
        pull();
        assertEquals(1, list().getAdapter().getCount());
    }

    /** Card presence arrives on connect; with no known location the disconnect stores "" and notifies nothing. */
    @Test
    public void disconnectWithoutLocationStoresEmpty() throws Exception {
        // The card folder makes hasCard true. No usb folder is set, so hasUhost stays false.
        System.setProperty("ibluz.card.dir", folder.newFolder("card").getPath());
        startMain();
        // An old value is stored first, so the empty string shows the disconnect overwrote it.
        main.sharedPref.edit().putString(MainActivity.CAR_LOCATION_KEY, "1.0,2.0,old").commit();
        tap(0);
        assertTrue(main.hasCard);
        assertFalse(main.hasUhost);
        tap(0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals("", main.sharedPref.getString(MainActivity.CAR_LOCATION_KEY, null));
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    /** The answer to the Connect tab's location request reaches it: denied explains, granted lists the device. */
    @Test
    public void locationAnswerExplainsOrSearches() throws Exception {
        // With location denied at start, the tab lists nothing and requests the permission.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startMain();
        assertEquals(0, list().getAdapter().getCount());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The answer is fed back with the request's own code and permissions, as the system would
        // send it.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(app.getString(R.string.gps_permission_error),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // The grant is recorded first, so the shadow reports it granted during the search that
        // follows.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(1, list().getAdapter().getCount());
    }

    /** A nameless device that is not listed reports its states and connects. */
    @Test
    public void namelessUnlistedDeviceConnects() throws Exception {
        // Bonded but left out of the adapter's bonded set, and named with an empty string.
        BluetoothDevice nameless = bond("00:11:22:33:44:99", "", BluetoothDevice.BOND_BONDED);
        startMain();
        // Connecting through the connector directly adds the device as a second row, and its empty
        // name makes the row start with ": ".
        main.mBluzConnector.connect(nameless);
        idle();
        assertNotNull(MainActivity.mBluzManager);
        assertEquals(2, list().getAdapter().getCount());
        assertEquals(": connected", row(1));
    }

    /** Location turned on in its settings screen, which answers "cancelled", leads to a search. */
    @Test
    public void locationTurnedOnInSettingsSearches() throws Exception {
        LocationManager location = app.getSystemService(LocationManager.class);
        // With GPS off at start, the tab lists nothing and opens the location settings screen for
        // a result.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        startMain();
        assertEquals(0, list().getAdapter().getCount());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The settings screen answers RESULT_CANCELED. With GPS now on, the tab searches and shows
        // no dialog.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, list().getAdapter().getCount());
    }

    /** The Connect tab's help opens HelpActivity. */
    @Test
    public void helpOpensHelpActivity() throws Exception {
        startMain();
        main.findViewById(R.id.connection_help).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** An unbonded device is retried five times, then "connection failed"; a new tap retries five times again. */
    @Test
    public void connectGivesUpAfterFiveRetries() throws Exception {
        // BOND_NONE and the only bonded-set entry, so row 0 is this device and its connection
        // fails.
        BluetoothDevice loose = bond("00:11:22:33:44:88", "Loose", BluetoothDevice.BOND_NONE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(loose)));
        startMain();
        IBluzDevice real = main.mBluzConnector;
        int[] retries = {0};
        // Forwards every call to the real connector and counts the calls made to retry.
        main.mBluzConnector = (IBluzDevice) Proxy.newProxyInstance(IBluzDevice.class.getClassLoader(),
                new Class<?>[]{IBluzDevice.class}, (p, m, a) -> {
                    if (m.getName().equals("retry")) retries[0]++;
                    return m.invoke(real, a);
                });
        // The map-tab round trip comes after the swap, so whatever the Connect tab does when shown
        // runs against the proxy.
        main.rgTabs.check(R.id.map_tab);
        idle();
        main.rgTabs.check(R.id.conect_tab);
        idle();
        // Round 1 expects 5 retries and one fail toast, and round 2 a total of 10 and two toasts,
        // so the retry count starts again on each tap.
        for (int round = 1; round <= 2; round++) {
            tap(0);
            assertEquals(5 * round, retries[0]);
            assertEquals(round, ShadowToast.shownToastCount());
            assertEquals(app.getString(R.string.spp_connection_fail), ShadowToast.getTextOfLatestToast());
        }
    }
}
