/*
 * Holds app-wide values in one Application subclass that activities reach by casting the
 * application context, so every screen reads and writes the same instance. It stores location
 * coordinates and names, map zoom and tile source, object height, several flags, a counter, a
 * calendar, a minute offset, and GPS/NMEA position data both as text and as numbers. Each member
 * is a plain field with a getter and a setter. No method validates, converts or derives anything,
 * so callers must keep related fields consistent themselves.
 */
package de.th.suncalcorg;

import android.app.Application;

import java.util.Calendar;

public class Global extends Application {

    private boolean isKarteSichtbar;
    private boolean isAutomatik;

    private double StandortLat;
    private double StandortLon;

    private String StandortName = "";
    private String StandortNameGPS = "";
    /**
     * Starts at 1, the lower bound of the settings dialog's 1 to 900 range.
     */
    private int Objekthoehe = 1;

    public boolean getIsTZstandort() {
        return isTZstandort;
    }

    public void setIsTZstandort(boolean b) {
        this.isTZstandort = b;
    }

    private boolean isTZstandort;

    private int mapZoom = 14;

    /**
     * Counts openings of the info screen while its donation rows stay hidden. InfoActivity shows
     * the rows once this exceeds 3.
     */
    private int mCount = 0;

    public Calendar getCalAktuell() {
        return CalAktuell;
    }

    public void setCalAktuell(Calendar calaktuell) {
        this.CalAktuell = calaktuell;
    }

    /**
     * Set to the moment this application object is created. The getter returns the same Calendar
     * object, so a caller that changes the returned value changes the shared one.
     */
    private Calendar CalAktuell = Calendar.getInstance();

    private boolean vonMyStandort;

    public boolean getvonMyStandort(){ return this.vonMyStandort; }
    public void setvonMyStandort(boolean b){ this.vonMyStandort = b; }

    public String getStandortNameGPS(){ return this.StandortNameGPS; }
    public void setStandortNameGPS(String StandortNameGPS){ this.StandortNameGPS = StandortNameGPS; }

    public String getStandortName(){ return this.StandortName; }
    public void setStandortName(String StandortName){ this.StandortName = StandortName; }

    public boolean getIsKarteSichtbar(){ return this.isKarteSichtbar; }
    public void setIsKarteSichtbar(boolean IsKarteSichtbar){ this.isKarteSichtbar = IsKarteSichtbar; }

    public boolean getIsAutomatik(){ return this.isAutomatik; }
    public void setIsAutomatik(boolean IsAutomatik){ this.isAutomatik = IsAutomatik; }

    public double getStandortLat(){ return this.StandortLat; }
    public void setStandortLat(double StandortLat){ this.StandortLat = StandortLat; }

    public double getStandortLon(){ return this.StandortLon; }
    public void setStandortLon(double StandortLon){ this.StandortLon = StandortLon; }

    public int getObjekthoehe(){ return this.Objekthoehe; }
    public void setObjekthoehe(int ObjektHoehe){ this.Objekthoehe = ObjektHoehe; }

    public int getMapZoom(){ return this.mapZoom; }
    public void setMapZoom(int mapZoom){ this.mapZoom = mapZoom; }

    public int getMCount(){ return this.mCount; }
    public void setMCount(int mCount){ this.mCount = mCount; }

    /**
     * The default 3 is the last entry in MapTileSources' list, the highest index the settings
     * screen cycles through.
     */
    private int MapTileSource = 3;

    public int getMapTileSource(){ return this.MapTileSource; }
    public void setMapTileSource(int TileSource){ this.MapTileSource = TileSource; }

    public int getUTCLocaldiffMin(){ return this.UTCLocaldiffMin; }
    public void setUTCLocaldiffMin(int diffMin){ this.UTCLocaldiffMin = diffMin; }

    private int UTCLocaldiffMin = 0;


    private boolean isHoheGenauigkeit;

    public boolean getisHoheGenauigkeit(){ return this.isHoheGenauigkeit; }
    public void setisHoheGenauigkeit(boolean b){ this.isHoheGenauigkeit = b; }

    // für GPS Navi
    private boolean isGPSenabled;
    private boolean isNMEA;
    /**
     * The NMEA position is kept twice, as text and as doubles. The setters are independent, so the
     * two forms agree only if callers set both.
     */
    private String NmeaLat = "";
    private String NmeaLon = "";
    private double NmeaLatDbl;
    private double NmeaLonDbl;

    public boolean getIsGPSenabled(){ return this.isGPSenabled; }
    public void setIsGPSenabled(boolean b){ this.isGPSenabled = b; }

    public boolean getIsNmea(){ return this.isNMEA; }
    public void setIsNmea(boolean b){ this.isNMEA = b; }

    public String getNmeaLat(){ return this.NmeaLat; }
    public void setNmeaLat(String szLat){ this.NmeaLat = szLat; }

    public String getNmeaLon(){ return this.NmeaLon; }
    public void setNmeaLon(String szLon){ this.NmeaLon = szLon; }

    public double getNmeaLatDbl(){ return this.NmeaLatDbl; }
    public void setNmeaLatDbl(double dLat){ this.NmeaLatDbl = dLat; }

    public double getNmeaLonDbl(){ return this.NmeaLonDbl; }
    public void setNmeaLonDbl(double dLon){ this.NmeaLonDbl = dLon; }

}
