package de.th.suncalcorg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import geocoder.GeocodingServer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as a user does, against one geocoding stand-in for all tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static GeocodingServer geocoder;

    private final List<ActivityController<?>> controllers = new ArrayList<>();
    ActivityController<MainActivity> mainController;
    MainActivity main;
    Global global;

    @Before
    public void startGeocoder() throws IOException {
        if (geocoder == null) {
            geocoder = new GeocodingServer(0);
        }
        System.setProperty("geocoder.url", "http://127.0.0.1:" + geocoder.getPort());
    }

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    /** Launches MainActivity and waits for its first map events and their reverse lookup. */
    MainActivity start() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(mainController);
        main = mainController.get();
        global = (Global) main.getApplication();
        idle(4000);
        return main;
    }

    /** Lets real and looper time pass together, so timers, delays and network answers arrive. */
    static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            sleep();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            sleep();
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Clicks the drawer item at that position. */
    void drawer(int position) {
        main.result.setSelectionAtPosition(position, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the activity that `from` started last, which must be of that class. */
    <T extends Activity> T open(Activity from, Class<T> activityClass) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        if (from == main) {
            mainController.pause();
        }
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(0, controller);
        return controller.get();
    }

    /** Back on the main screen after another screen has closed. */
    void resumeMain() {
        mainController.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of that view in the list's row, as the list's adapter makes the row. */
    static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** The dialog of the AlerterDialog that the activity shows, or null. */
    static Dialog dialog(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return ((DialogFragment) fragment).getDialog();
            }
        }
        return null;
    }

    static void click(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
