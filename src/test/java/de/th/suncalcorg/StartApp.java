package de.th.suncalcorg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import geocoder.GeocodingServer;

import java.time.Duration;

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
        for (int i = 0; i < 60; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        MainActivity a = controller.get();
        int[] ids = {R.id.txtStandort, R.id.txtHorizontalwinkel, R.id.txtSonnenhoehenwinkel, R.id.txtSchattenlaenge,
                R.id.txtSonnenaufgang, R.id.txtSonnenhoechststand, R.id.txtSonnenuntergang, R.id.txtDatum, R.id.txtTimeZone};
        String[] labels = {"Place", "Azimuth", "Elevation", "Shadow", "Sunrise", "Noon", "Sunset", "Date", "Time zone"};
        for (int i = 0; i < ids.length; i++) {
            System.out.println(labels[i] + ": " + ((TextView) a.findViewById(ids[i])).getText());
        }
        controller.pause().stop().destroy();
        geocoder.stop();
    }
}
