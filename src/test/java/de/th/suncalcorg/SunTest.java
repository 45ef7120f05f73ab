/*
 * Checks that the main screen's sun values match Mondverlauf computed for the same place and
 * moment. Covered are live mode at the start place, settings surviving a restart, the slider and
 * the sunrise and sunset taps that switch to manual mode, the device-zone option, a polar day and
 * the shadow-length format. shownMoment parses the date line back into a Date, and assertValuesFor
 * recomputes from it, so the checks don't depend on how the screen got its moment. showMoment
 * writes Global directly and pauses and resumes the main activity so it shows the new values.
 */
package de.th.suncalcorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.SeekBar;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SunTest extends AppTest {
    /**
     * The start place; the restart test only checks the latitude within 0.5 of it.
     */
    private static final double LAT = 40.17887, LON = -3.51563;

    /** The date line's moment, read back in the device zone as the screen writes it. */
    private Date shownMoment() throws Exception {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse(text(main, R.id.txtDatum).substring(0, 19));
    }

    /** The screen shows what Mondverlauf computes for Global's place at the shown moment and offset. */
    private void assertValuesFor(int offsetMin) throws Exception {
        Mondverlauf sun = new Mondverlauf();
        sun.getMoonPosition(shownMoment(), global.getStandortLat(), global.getStandortLon(), offsetMin);
        DecimalFormat df = new DecimalFormat("#0.00");
        // Formatted as the screen does it: two decimals, azimuth plus 180, and a degree sign.
        assertEquals(df.format(Math.toDegrees(sun.SunAzimuth) + 180) + "°", text(main, R.id.txtHorizontalwinkel));
        assertEquals(df.format(Math.toDegrees(sun.SunAltitude)) + "°", text(main, R.id.txtSonnenhoehenwinkel));
        assertEquals(sun.SunAufgang, text(main, R.id.txtSonnenaufgang));
        assertEquals(sun.SunKulmination, text(main, R.id.txtSonnenhoechststand));
        assertEquals(sun.SunUntergang, text(main, R.id.txtSonnenuntergang));
    }

    /** Shows that moment at that place, as the main screen does on return from another screen. */
    private void showMoment(double lat, double lon, int year, int month, int day, int hour, int minute) {
        global.setStandortLat(lat);
        global.setStandortLon(lon);
        Calendar c = Calendar.getInstance();
        // Seconds are set to 0, but the milliseconds of the current time remain.
        c.set(year, month - 1, day, hour, minute, 0);
        global.setCalAktuell(c);
        global.setIsAutomatik(false);
        main.isIntent = true;
        // Pausing then resuming runs the main activity's resume path with the values just put into
        // Global.
        mainController.pause();
        resumeMain();
    }

    @Test
    public void liveModeShowsTheStoredPlaceNow() throws Exception {
        start();
        TimeZone madrid = TimeZone.getTimeZone("Europe/Madrid");
        long now = System.currentTimeMillis();
        assertTrue(((CheckBox) main.findViewById(R.id.chkAuto)).isChecked());
        // Madrid's offset now in minutes, for example 120 in summer; integer division by 60 gives
        // the "UTC+2" label.
        int offsetMin = madrid.getOffset(now) / 60000;
        assertEquals("UTC+" + offsetMin / 60, text(main, R.id.txtTimeZone));
        assertTrue(text(main, R.id.txtDatum).endsWith(" UTC+" + offsetMin / 60));
        // The parsed time is the place's wall clock read as device time. Adding the device offset
        // and removing Madrid's gives the real instant: with the device on UTC and Madrid at +2 h,
        // a shown 14:00 becomes 12:00 UTC.
        long shown = shownMoment().getTime() + TimeZone.getDefault().getOffset(now) - madrid.getOffset(now);
        // Three seconds of slack covers the dropped milliseconds and the time between start and
        // this read.
        assertTrue(Math.abs(now - shown) < 3000);
        assertValuesFor(offsetMin);
        // The place name arrives later than the sun values, so the test waits for it before
        // comparing.
        waitFor(() -> text(main, R.id.txtStandort).startsWith("Plaza"));
        assertEquals("Plaza Mayor, 28370 Chinchón, Spain", text(main, R.id.txtStandort));
    }

    @Test
    public void placeZoomHeightAndOptionsAreKeptAcrossRestarts() {
        start();
        global.setObjekthoehe(7);
        global.setMapZoom(9);
        global.setIsTZstandort(false);
        global.setMapTileSource(1);
        // Pausing here keeps 7, 9, false and 1; the in-memory changes that follow must not survive
        // the next start, as the assertions show.
        mainController.pause();
        global.setObjekthoehe(1);
        global.setIsTZstandort(true);
        global.setMapTileSource(3);
        start();
        assertEquals(7, global.getObjekthoehe());
        assertEquals(9, global.getMapZoom());
        assertFalse(global.getIsTZstandort());
        assertEquals(1, global.getMapTileSource());
        assertEquals(LAT, global.getStandortLat(), 0.5);
    }

    @Test
    public void draggingTheSliderShowsThatQuarterHourInManualMode() throws Exception {
        start();
        SeekBar slider = main.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(slider).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(slider);
        // Moves to a position different from the current one so a change is reported. Progress
        // runs in quarter hours: 49 × 15 = 735 minutes is 12:15 and 50 × 15 = 750 minutes is
        // 12:30.
        slider.setProgress(slider.getProgress() == 49 ? 50 : 49);
        listener.onStopTrackingTouch(slider);
        String shown = text(main, R.id.txtDatum);
        // After 1.5 seconds the date line is unchanged, so no clock is moving it in manual mode.
        idle(1500);
        assertFalse(((CheckBox) main.findViewById(R.id.chkAuto)).isChecked());
        assertEquals(shown, text(main, R.id.txtDatum));
        assertTrue(shown, shown.contains(slider.getProgress() == 49 ? " 12:15:00 " : " 12:30:00 "));
        assertValuesFor(global.getUTCLocaldiffMin());
    }

    @Test
    public void tappingSunriseOrItsLabelSetsThatExactMinute() throws Exception {
        start();
        String rise = text(main, R.id.txtSonnenaufgang);
        main.findViewById(R.id.txtSonnenaufgang).performClick();
        idle(1100);
        // The rise is shown as HH:mm, so the date line must contain that minute with ":00"
        // seconds.
        assertTrue(text(main, R.id.txtDatum).contains(" " + rise + ":00 "));
        assertFalse(((CheckBox) main.findViewById(R.id.chkAuto)).isChecked());
        assertEquals(main.getString(R.string.s_d_12), ShadowToast.getTextOfLatestToast());
        String set = text(main, R.id.txtSonnenuntergang);
        // txtBez6 is the sunset label; tapping it sets the sunset minute just as tapping the value
        // does.
        main.findViewById(R.id.txtBez6).performClick();
        assertTrue(text(main, R.id.txtDatum).contains(" " + set + ":00 "));
    }

    @Test
    public void deviceZoneModeShowsTheDeviceTimeAndOffset() throws Exception {
        TimeZone deviceZone = TimeZone.getDefault();
        // The JVM default zone is shared by all tests, hence the restore in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            start();
            global.setIsTZstandort(false);
            idle(1100);
            long now = System.currentTimeMillis();
            int offsetMin = TimeZone.getDefault().getOffset(now) / 60000;
            // The sign comes from the number itself: a -240 minute offset gives "UTC-4", with no
            // "+".
            assertTrue(text(main, R.id.txtDatum).endsWith(" UTC" + offsetMin / 60));
            // No correction is needed here, since the shown zone and the parse zone are both the
            // device zone.
            assertTrue(Math.abs(now - shownMoment().getTime()) < 3000);
            assertValuesFor(offsetMin);
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void polarDayShowsNoRiseAndItsTapChangesNothing() throws Exception {
        start();
        showMoment(69.6492, 18.9553, 2026, 6, 21, 12, 0);
        // The place at 69.6°N lies north of the Arctic Circle, and its offset of 120 minutes gives
        // "UTC+2".
        assertEquals("UTC+2", text(main, R.id.txtTimeZone));
        assertValuesFor(120);
        String shown = text(main, R.id.txtDatum);
        // Clears earlier toasts so the null check below sees only what the two taps produced.
        ShadowToast.reset();
        main.findViewById(R.id.txtSonnenaufgang).performClick();
        main.findViewById(R.id.txtBez6).performClick();
        assertEquals(shown, text(main, R.id.txtDatum));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void shadowLengthKeepsFewerDecimalsAsItGrows() {
        start();
        // The shadow keeps four digits: height 1 gives two digits and two decimals, 5 gives three
        // digits and one decimal, and 50 gives four digits and none, all at 21:30, with the sun
        // low.
        String[][] cases = {{"1", "\\d{2}\\.\\d{2}m"}, {"5", "\\d{3}\\.\\dm"}, {"50", "\\d{4}m"}};
        for (String[] c : cases) {
            global.setObjekthoehe(Integer.parseInt(c[0]));
            showMoment(LAT, LON, 2026, 6, 21, 21, 30);
            assertTrue(text(main, R.id.txtSchattenlaenge), text(main, R.id.txtSchattenlaenge).matches(c[1]));
        }
        // At 23:00 the sun is below the horizon (the reference sunset there is 21:46), and the
        // screen shows "n/a".
        showMoment(LAT, LON, 2026, 6, 21, 23, 0);
        assertEquals("n/a", text(main, R.id.txtSchattenlaenge));
    }
}
