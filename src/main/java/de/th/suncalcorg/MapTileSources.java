/*
 * Defines online map tile sources for the osmdroid map library and exposes four of them through an
 * index-ordered list: "OSM-Mapnik" at 0, "OSM-Humanitarian" at 1, "Esri-Satellite" at 2 and
 * "Esri-Street" at 3. The settings screen stores an index into this list and looks up sources by
 * it. Sources whose server uses another URL layout override getTileURLString to place zoom, x and
 * y where that server expects them. Sources without an override use the library's default URL
 * form. A lookup by display name is also offered.
 */
package de.th.suncalcorg;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourcePolicy;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.MapTileIndex;

class MapTileSources {

    /**
     * OpenStreetMap maps (Mapnik)
     */
    static final OnlineTileSourceBase MAPNIK = new XYTileSource("OSM-Mapnik",
            2, 19, 256, ".png", new String[] {
            "https://a.tile.openstreetmap.org/",
            "https://b.tile.openstreetmap.org/",
            "https://c.tile.openstreetmap.org/" },
            "© OpenStreetMap contributors",
            new TileSourcePolicy(2, 15));

    /**
     * HOT openstreetmap
     * Humanitarian OpenStreetMap Team Map Tile Source
     */
    static final OnlineTileSourceBase HUMANITARIAN = new XYTileSource(
            "OSM-Humanitarian",
            2, 19, 256, ".png", new String[] {
            "https://a.tile.openstreetmap.fr/hot/",
            "https://b.tile.openstreetmap.fr/hot/",
            "https://c.tile.openstreetmap.fr/hot/" },
            "© OpenStreetMap contributors",
            new TileSourcePolicy(2, 15));

    /**
     * OpenMapSurfer Maps (Roads)
     */
    static final OnlineTileSourceBase OpenMapSurfer = new XYTileSource(
            "OSM-OpenMapSurfer Roads",
            2, 19,
            256, ".png",
            new String[]{
                    "https://maps.heigit.org/openmapsurfer/tiles/roads/webmercator"
            }) {
        @Override
        public String getTileURLString(long aTileIndex) {
            return getBaseUrl()
                    + "/" + MapTileIndex.getZoom(aTileIndex)
                    + "/" + MapTileIndex.getX(aTileIndex)
                    + "/" + MapTileIndex.getY(aTileIndex);
        }
    };

    /**
     * ESRI Maps (Satellite)
     */

    static final OnlineTileSourceBase EsriSatellit = new XYTileSource(
            "Esri-Satellite",
            2, 19,
            256, ".png", new String[]{
            "https://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile"
    }) {
        // The path puts row before column: zoom 5, x 17, y 10 gives base + "/5/10/17".
        @Override
        public String getTileURLString(long aTileIndex) {
            return getBaseUrl()
                    + "/" + MapTileIndex.getZoom(aTileIndex)
                    + "/" + MapTileIndex.getY(aTileIndex)
                    + "/" + MapTileIndex.getX(aTileIndex);
        }
    };

    static final OnlineTileSourceBase EsriStreet = new XYTileSource(
            "Esri-Street",
            2, 19,
            256, ".png", new String[]{
            "https://server.arcgisonline.com/ArcGIS/rest/services/World_Street_Map/MapServer/tile"
    }) {
        @Override
        public String getTileURLString(long aTileIndex) {
            // Same z/y/x order as the satellite source, with only the base URL differing.
            return getBaseUrl()
                    + "/" + MapTileIndex.getZoom(aTileIndex)
                    + "/" + MapTileIndex.getY(aTileIndex)
                    + "/" + MapTileIndex.getX(aTileIndex);
        }
    };

    /**
     *
     * GoogleMaps Hybrid Maps
     * GoogleMaps Roadmap Maps
     */

    static final OnlineTileSourceBase GoogleHybrid = new XYTileSource(
            "GoogleMaps-Hybrid",
            2, 20,
            256, ".png", new String[]{
            "https://mts0.google.com",
            "https://mts1.google.com",
            "https://mts2.google.com",
            "https://mts3.google.com"
    }) {
        @Override
        public String getTileURLString(long aTileIndex) {
            return getBaseUrl()
                    + "/vt/lyrs=y&x=" + MapTileIndex.getX(aTileIndex)
                    + "&y=" + MapTileIndex.getY(aTileIndex)
                    + "&z=" + MapTileIndex.getZoom(aTileIndex);
        }
    };

    static final OnlineTileSourceBase GoogleRoadmap = new XYTileSource(
            "GoogleMaps-Roadmap",
            2, 20,
            256, ".png", new String[]{
            "https://mts0.google.com",
            "https://mts1.google.com",
            "https://mts2.google.com",
            "https://mts3.google.com"
    }) {
        @Override
        public String getTileURLString(long aTileIndex) {
            return getBaseUrl()
                    + "/vt/lyrs=m&x=" + MapTileIndex.getX(aTileIndex)
                    + "&y=" + MapTileIndex.getY(aTileIndex)
                    + "&z=" + MapTileIndex.getZoom(aTileIndex);
        }
    };

    /**
     * Holds four sources. Their order is the index the settings screen stores and uses as grid
     * positions, so inserting or reordering entries changes what a stored index means.
     */
    private static List<ITileSource> mTileSources = new ArrayList<>();
    static {
        mTileSources.add(MapTileSources.MAPNIK);
        mTileSources.add(MapTileSources.HUMANITARIAN);
        mTileSources.add(MapTileSources.EsriSatellit);
        mTileSources.add(MapTileSources.EsriStreet);
    }


    /**
     * Returns the list itself, not a copy, so a caller that adds or removes entries changes the
     * result of every later index or name lookup.
     */
    public static List<ITileSource> getTileSources() {
        return mTileSources;
    }

    /**
     * There is no range check here; an index outside 0 to 3 makes the list throw
     * IndexOutOfBoundsException.
     */
    public static ITileSource getTileSource(int pIndex) {
        return mTileSources.get(pIndex);
    }

    /**
     * @throws IllegalArgumentException if there is no tile source with that name
     */
    public static ITileSource getTileSourceByName(final String pName) throws IllegalArgumentException {
        // Linear scan with an exact, case-sensitive name comparison; the first match wins.
        for (ITileSource ts: mTileSources) {
            if (ts.name().equals(pName)) {
                return ts;
            }
        }
        throw new IllegalArgumentException("No such tile source: " + pName);
    }

}
