package de.th.suncalcorg;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Position of the sun and its rise, culmination and set, after the NOAA solar calculation.
 * getMoonPosition takes a Date whose wall-clock fields, read in the device zone, are the local
 * time of a place utcDiffMin minutes ahead of UTC, and sets the public fields: azimuth (from south,
 * positive toward west) and altitude in radians, and rise, culmination and set as "HH:mm" in that
 * local time. Without a rise or a set on that local day, those two read "n/a".
 */
public class Mondverlauf {
    private static final double RAD = Math.PI / 180;
    private static final double HORIZON = -0.833 * RAD;
    private static final String NONE = "n/a";

    public double SunAzimuth;
    public double SunAltitude;
    public String SunAufgang;
    public String SunKulmination;
    public String SunUntergang;

    public void getMoonPosition(Date zeitstempel, double lat, double lon, int utcDiffMin) {
        Calendar local = Calendar.getInstance();
        local.setTime(zeitstempel);
        Calendar fields = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        fields.clear();
        fields.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH),
                local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE), local.get(Calendar.SECOND));
        double jd = julianDay(fields.getTimeInMillis() - utcDiffMin * 60000L);
        double phi = lat * RAD;

        double[] sun = sun(jd);
        double h = hourAngle(jd, sun[1], lon) * RAD;
        SunAltitude = Math.asin(Math.sin(phi) * Math.sin(sun[0]) + Math.cos(phi) * Math.cos(sun[0]) * Math.cos(h));
        SunAzimuth = Math.atan2(Math.sin(h), Math.cos(h) * Math.sin(phi) - Math.tan(sun[0]) * Math.cos(phi));

        // Local midnight of the day of the given fields, then the transit nearest its noon.
        double midnight = jd - (local.get(Calendar.HOUR_OF_DAY) * 3600 + local.get(Calendar.MINUTE) * 60
                + local.get(Calendar.SECOND)) / 86400.0;
        double noon = midnight + 0.5;
        for (int i = 0; i < 3; i++) {
            noon -= hourAngle(noon, sun(noon)[1], lon) / 360;
        }
        SunKulmination = format(noon, utcDiffMin);
        SunAufgang = event(noon, phi, lon, -1, utcDiffMin);
        SunUntergang = event(noon, phi, lon, 1, utcDiffMin);
    }

    /** The time at which the hour angle is sign times the horizon's hour angle, or NONE. */
    private static String event(double noon, double phi, double lon, int sign, int utcDiffMin) {
        double t = noon;
        for (int i = 0; i < 4; i++) {
            double[] sun = sun(t);
            double cosH0 = (Math.sin(HORIZON) - Math.sin(phi) * Math.sin(sun[0])) / (Math.cos(phi) * Math.cos(sun[0]));
            if (cosH0 < -1 || cosH0 > 1) {
                return NONE;
            }
            double h0 = Math.acos(cosH0) / RAD;
            t -= (hourAngle(t, sun[1], lon) - sign * h0) / 360;
        }
        return format(t, utcDiffMin);
    }

    private static String format(double jd, int utcDiffMin) {
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.ROOT);
        hhmm.setTimeZone(TimeZone.getTimeZone("UTC"));
        long millis = (long) Math.floor((jd - 2440587.5) * 86400000 + utcDiffMin * 60000L);
        return hhmm.format(new Date(millis));
    }

    private static double julianDay(long millis) {
        return millis / 86400000.0 + 2440587.5;
    }

    /** Hour angle in degrees, -180..180, for the equation of time eot in minutes. */
    private static double hourAngle(double jd, double eot, double lon) {
        double utcMinutes = ((jd + 0.5) % 1) * 1440;
        double h = ((utcMinutes + eot + 4 * lon) / 4 - 180) % 360;
        return h < -180 ? h + 360 : h >= 180 ? h - 360 : h;
    }

    /** Declination (radians) and equation of time (minutes) at that Julian day. */
    private static double[] sun(double jd) {
        double t = (jd - 2451545.0) / 36525;
        double l0 = (280.46646 + t * (36000.76983 + t * 0.0003032)) * RAD;
        double m = (357.52911 + t * (35999.05029 - 0.0001537 * t)) * RAD;
        double e = 0.016708634 - t * (0.000042037 + 0.0000001267 * t);
        double c = Math.sin(m) * (1.914602 - t * (0.004817 + 0.000014 * t)) + Math.sin(2 * m) * (0.019993 - 0.000101 * t)
                + Math.sin(3 * m) * 0.000289;
        double omega = (125.04 - 1934.136 * t) * RAD;
        double lambda = l0 + (c - 0.00569 - 0.00478 * Math.sin(omega)) * RAD;
        double epsilon = (23 + (26 + (21.448 - t * (46.815 + t * (0.00059 - t * 0.001813))) / 60) / 60
                + 0.00256 * Math.cos(omega)) * RAD;
        double y = Math.pow(Math.tan(epsilon / 2), 2);
        double eot = y * Math.sin(2 * l0) - 2 * e * Math.sin(m) + 4 * e * y * Math.sin(m) * Math.cos(2 * l0)
                - 0.5 * y * y * Math.sin(4 * l0) - 1.25 * e * e * Math.sin(2 * m);
        return new double[]{Math.asin(Math.sin(epsilon) * Math.sin(lambda)), 4 * eot / RAD};
    }
}
