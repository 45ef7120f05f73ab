package de.th.suncalcorg;

import net.iakovlev.timeshape.TimeZoneEngine;

/**
 * Maps coordinates to the IANA time zone id, through timeshape. Its data is loaded once per
 * process, on the first lookup. A point that no zone covers gets the nautical zone of its
 * longitude.
 */
public class TimeZoneMap {

    private static class Engine {
        static final TimeZoneEngine INSTANCE = TimeZoneEngine.initialize();
    }

    public String tzlookup(double lat, double lon) {
        return Engine.INSTANCE.query(lat, lon).map(Object::toString).orElseGet(() -> {
            long hours = Math.round(lon / 15);
            return hours == 0 ? "Etc/GMT" : "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours);
        });
    }
}
