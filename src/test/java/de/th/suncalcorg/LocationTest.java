/*
 * Drives the main screen's my-location button against Robolectric's shadow location manager and
 * checks four outcomes. A simulated GPS location is shown and becomes the place. A denied
 * permission is reported by toast. Disabled location leads to the system location settings. No
 * location at all ends in an error text with the button restored. The @Before step grants fine
 * location and captures the shadow, so a test that denies must override the grant itself, and each
 * test sets the shadow's state before start().
 */
package de.th.suncalcorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class LocationTest extends AppTest {
    private ShadowLocationManager locations;

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The FusedLocationProviderClient used here also reads its locations from a
        // LocationManager, so locations simulated on this shadow are the ones the app receives.
        locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /** Whether a TextView under root shows text containing that string. */
    private static boolean shows(View root, String part) {
        // Depth-first: a TextView answers by its own text, a ViewGroup by any descendant, and any
        // other view gives false. Searching from the decor view therefore also covers views added
        // over the content, and a partial match such as "Lat: 50.9413" inside a longer line
        // counts.
        if (root instanceof TextView) {
            return ((TextView) root).getText().toString().contains(part);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theLastFixIsShownAndBecomesThePlace() {
        locations.setLocationEnabled(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.9413);
        fix.setLongitude(6.9583);
        // FusedLocationProviderClient.getLastLocation picks the newest last known location by this
        // time, so it must be set.
        fix.setTime(System.currentTimeMillis());
        locations.simulateLocation(fix);
        start();
        main.findViewById(R.id.imgMyLocation).performClick();
        // Checked before any idling, while the lookup started by the click is still pending.
        assertEquals(View.VISIBLE, main.findViewById(R.id.progGPS).getVisibility());
        // Lets a little over two seconds of posted work run before the result is read; the
        // no-location test waits the same time.
        idle(2100);
        assertTrue(shows(main.getWindow().getDecorView(), "Lat: 50.9413"));
        // Stored coordinates must match exactly, while the map centre gets 0.01 of slack for the
        // map's own conversion.
        assertEquals(50.9413, global.getStandortLat(), 1e-9);
        assertEquals(6.9583, global.getStandortLon(), 1e-9);
        assertEquals(50.9413, MainActivity.map.getMapCenter().getLatitude(), 0.01);
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgMyLocation).getVisibility());
    }

    @Test
    public void aDeniedPermissionIsReported() {
        // Overrides the grant from @Before; Permissions.check then finds the permission missing,
        // calls onDenied, and the toast reflects that.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        main.findViewById(R.id.imgMyLocation).performClick();
        assertEquals("Denied ACCESS_FINE_LOCATION", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withLocationOffTheDialogOpensTheLocationSettings() {
        locations.setLocationEnabled(false);
        start();
        main.findViewById(R.id.imgMyLocation).performClick();
        // Gives the location-off dialog time to appear before its positive button is pressed.
        idle(200);
        click(dialog(main), android.R.id.button1);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutAFixTheErrorShowsAndTheButtonComesBack() {
        // Location is enabled but nothing is simulated, so no provider has a last known location.
        locations.setLocationEnabled(true);
        start();
        main.findViewById(R.id.imgMyLocation).performClick();
        idle(2100);
        assertTrue(shows(main.getWindow().getDecorView(), main.getString(R.string.location_notfound)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgMyLocation).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.progGPS).getVisibility());
    }
}
