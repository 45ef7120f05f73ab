package de.th.suncalcorg;

import geocoder.GeocodingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (see README): starts the geocoding stand-in, launches the launcher activity
 * with Global as its application, lets it run some seconds and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        GeocodingServer geocoder = new GeocodingServer(0);
        System.setProperty("geocoder.url", "http://127.0.0.1:" + geocoder.getPort());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppTest.idle(6000);
        MainActivity a = controller.get();
        int[] ids = {R.id.txtStandort, R.id.txtHorizontalwinkel, R.id.txtSonnenhoehenwinkel, R.id.txtSchattenlaenge,
                R.id.txtSonnenaufgang, R.id.txtSonnenhoechststand, R.id.txtSonnenuntergang, R.id.txtDatum, R.id.txtTimeZone};
        String[] labels = {"Place", "Azimuth", "Elevation", "Shadow", "Sunrise", "Noon", "Sunset", "Date", "Time zone"};
        for (int i = 0; i < ids.length; i++) {
            System.out.println(labels[i] + ": " + AppTest.text(a, ids[i]));
        }
        controller.pause().stop().destroy();
        geocoder.stop();
    }
}
