/*
 * Opens the Map tab with a faked GPS fix and a stored car location, then reads back what the map
 * fragment rendered as text. openMap sets the fix before the activity starts, writes the car
 * location, then switches tabs, so the map is built from both. mapText reads the rendered result.
 */
package com.ralsalix.jbsmartcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalix.jbsmartcar.activity.HelpMapActivity;
import com.ralsalix.jbsmartcar.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MapTest extends AppTest {

    /** Opens the Map tab with the given stored car location and returns what the map shows. */
    private String openMap(String carLocation) throws Exception {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(35.6);
        loc.setLongitude(139.7);
        // The fix is stamped with the current time and placed at 35.6,139.7, the point the camera
        // assertions expect.
        loc.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
        startMain();
        // commit() writes synchronously, so the value is stored before the tab switch builds the
        // map.
        main.sharedPref.edit().putString(MainActivity.CAR_LOCATION_KEY, carLocation).commit();
        main.rgTabs.check(R.id.map_tab);
        idle();
        return mapText();
    }

    private String mapText() {
        // The map fragment is a child of the fragment in content_frame. Its view is cast to
        // TextView, and that text holds the marker and camera lines the tests match.
        return ((TextView) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().findFragmentById(R.id.map_fragment).getView()).getText().toString();
    }

    /** Car marker with the date, camera on the current location, notify toggle, location-off dialog, help. */
    @Test
    public void mapShowsCarAndCurrentLocation() throws Exception {
        // The stored value is latitude, longitude, then the time text. The marker shows the title,
        // the time text, then the coordinates.
        String text = openMap("35.1,139.2,2024/01/02 (Tue) 10:00");
        assertTrue(text, text.contains("marker: car location | 2024/01/02 (Tue) 10:00 | 35.1,139.2"));
        assertTrue(text, text.contains("camera: 35.6,139.7 zoom 15.0"));
        // Notify starts on, so the first click turns it off and the second turns it back on.
        main.findViewById(R.id.map_notify).performClick();
        assertFalse(MainActivity.isNotifyOn);
        main.findViewById(R.id.map_notify).performClick();
        assertTrue(MainActivity.isNotifyOn);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS disabled, pausing and resuming the activity makes it show the turn-on-GPS
        // dialog.
        controller.pause().resume();
        idle();
        assertEquals(app.getString(R.string.help_map_turn_on_gps),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        main.findViewById(R.id.map_help).performClick();
        assertEquals(HelpMapActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A stored location of fewer than two fields places no marker. */
    @Test
    public void shortCarLocationPlacesNoMarker() throws Exception {
        String text = openMap("35.1");
        assertFalse(text, text.contains("marker"));
        // With a single field, the camera still moves to the current fix.
        assertTrue(text, text.contains("camera: 35.6,139.7"));
    }
}
