/*
 * Checks the sun values Mondverlauf computes (azimuth, elevation, rise, noon and set) against
 * fixed reference figures, then checks a polar day and how the input Date's wall-clock fields are
 * read. One instance is reused, so each assertion reads the fields left by the call just before
 * it. The test that changes the default zone is undone in @After.
 */
package de.th.suncalcorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class MondverlaufTest {
    /**
     * Captured when the test instance is built, before any test changes the zone, so restoreZone
     * can put it back.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    private final Mondverlauf sun = new Mondverlauf();

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    /** Wall-clock fields in the device zone. */
    private static Date fields(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() drops the seconds and milliseconds of the current time, so the Date falls
        // exactly on the given minute.
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTime();
    }

    private void assertSun(double azimuthFromNorth, double elevation, String rise, String noon, String set) {
        // Adding 180 turns the returned angle into degrees from north; an expected 110.0 means
        // SunAzimuth is about -70° in radians.
        assertEquals(azimuthFromNorth, Math.toDegrees(sun.SunAzimuth) + 180, 0.2);
        assertEquals(elevation, Math.toDegrees(sun.SunAltitude), 0.2);
        assertEquals(rise, sun.SunAufgang);
        assertEquals(noon, sun.SunKulmination);
        assertEquals(set, sun.SunUntergang);
    }

    @Test
    public void summerAndWinterAgreeWithReferenceValues() {
        // The last argument is the UTC offset in minutes: 120 for the summer case, 60 for the
        // winter one.
        sun.getMoonPosition(fields(2026, 6, 21, 12, 0), 40.17887, -3.51563, 120);
        assertSun(110.0, 56.9, "06:44", "14:15", "21:46");
        sun.getMoonPosition(fields(2026, 12, 17, 12, 0), 40.4168, -3.7038, 60);
        assertSun(162.2, 24.2, "08:32", "13:10", "17:49");
    }

    @Test
    public void polarDayHasNoRiseAndNoSet() {
        sun.getMoonPosition(fields(2026, 6, 21, 12, 0), 69.6492, 18.9553, 120);
        // Without a rise or set these fields hold something other than a five-character HH:mm
        // time; only the culmination stays a time.
        assertNotEquals(5, sun.SunAufgang.length());
        assertNotEquals(5, sun.SunUntergang.length());
        assertEquals(5, sun.SunKulmination.length());
    }

    /** The fields are local time at the place, whatever the device zone: 12:00 at UTC+9 is 03:00 UTC. */
    @Test
    public void fieldsAreReadInTheDeviceZoneAsTheTimeOfThePlace() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        sun.getMoonPosition(fields(2026, 6, 21, 12, 0), 35.6812, 139.7671, 540);
        double azimuth = sun.SunAzimuth;
        String rise = sun.SunAufgang;
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        sun.getMoonPosition(fields(2026, 6, 21, 3, 0), 35.6812, 139.7671, 0);
        assertEquals(azimuth, sun.SunAzimuth, 1e-9);
        // Both calls give the same instant, hence the same azimuth, but the rise is written in the
        // offset passed, 540 versus 0 minutes, so the strings differ.
        assertNotEquals(rise, sun.SunAufgang);
    }
}
