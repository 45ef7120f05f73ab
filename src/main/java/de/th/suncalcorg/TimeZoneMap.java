package de.th.suncalcorg;

import net.iakovlev.timeshape.TimeZoneEngine;

/**
 * Maps coordinates to the IANA time zone id, through timeshape, whose data also covers the seas
 * (Etc/GMT zones). The data is loaded once per process, on the first lookup.
 */
public class TimeZoneMap {

    private static class Engine {
        static final TimeZoneEngine INSTANCE = TimeZoneEngine.initialize();
    }

    public String tzlookup(double lat, double lon) {
        return Engine.INSTANCE.query(lat, lon).map(Object::toString).orElse("UTC");
    }
}
