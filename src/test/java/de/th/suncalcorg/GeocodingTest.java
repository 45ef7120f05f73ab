/*
 * UI tests for the three geocoding paths: the reverse lookup after the map moves, the structured
 * place search, and the address suggestions. Each test starts MainActivity through AppTest and
 * moves between screens with open and resumeMain. Answers come from the GeocodingServer that
 * AppTest runs on a local port, so the names, coordinates and extents asserted here are the ones
 * that server returns.
 */
package de.th.suncalcorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import geocoder.GeocodingServer;

import org.junit.Test;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.robolectric.shadows.ShadowToast;

public class GeocodingTest extends AppTest {

    /**
     * Drawer item 0 opens the address search; its menueStandort item then opens the place search,
     * and open checks the class of each started screen.
     */
    private StandortActivity openPlaceSearch() {
        start();
        drawer(0);
        ActivitySearchAddress search = open(main, ActivitySearchAddress.class);
        shadowOf(search).clickMenuItem(R.id.menueStandort);
        return open(search, StandortActivity.class);
    }

    private static void search(StandortActivity screen, String town, String postcode, String street) {
        ((EditText) screen.findViewById(R.id.txtStandortV)).setText(town);
        ((EditText) screen.findViewById(R.id.txtPLZ)).setText(postcode);
        ((EditText) screen.findViewById(R.id.txtStrasse)).setText(street);
        shadowOf(screen).clickMenuItem(R.id.menueSuche);
    }

    /** Lays the list out and returns the bold part of its first row. */
    private static String bold(RecyclerView list) {
        // The list is measured and laid out by hand, because without a layout getChildAt(0) has no
        // row to read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        Spanned text = (Spanned) ((TextView) list.getChildAt(0)).getText();
        // Reads the first style span of the row and requires it to be bold.
        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        return text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString();
    }

    @Test
    public void aMovedMapNamesItsCentreAndRecomputesTheValues() {
        start();
        String azimuth = text(main, R.id.txtHorizontalwinkel);
        String zone = text(main, R.id.txtTimeZone);
        MainActivity.map.getController().setCenter(new GeoPoint(-33.8688, 151.2093));
        // Gives the map time to report the move before waiting for the reverse lookup to name the
        // new place.
        idle(1600);
        waitFor(() -> text(main, R.id.txtStandort).contains("Sydney"));
        assertEquals("George Street, 2000 Sydney, Australia", text(main, R.id.txtStandort));
        assertEquals(-33.8688, global.getStandortLat(), 0.5);
        assertEquals(151.2093, global.getStandortLon(), 0.5);
        // Both the azimuth text and the time zone text must differ from their values before the
        // move.
        assertTrue(!azimuth.equals(text(main, R.id.txtHorizontalwinkel)) && !zone.equals(text(main, R.id.txtTimeZone)));

        MainActivity.map.getController().setZoom(12.0);
        idle(1600);
        // The zoom of 12.0 is stored in Global as the int 12.
        assertEquals(12, global.getMapZoom());
    }

    @Test
    public void placeSearchListsTheMatchesAndTheTappedOneBecomesThePlace() {
        StandortActivity screen = openPlaceSearch();
        search(screen, "Salzburg", "", "Getreidegasse");
        ListView list = screen.findViewById(R.id.lstTankstellen);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("47.8000 | 13.0431", text(list, 0, R.id.Koordinaten));
        shadowOf(list).performItemClick(0);
        assertEquals("Getreidegasse 9, 5020 Salzburg, Austria", global.getStandortName());
        assertEquals(47.8, global.getStandortLat(), 1e-9);
        assertEquals(13.0431, global.getStandortLon(), 1e-9);
        // The extent is 0.005° on each side of the point, so the zoom must match the one computed
        // from that box.
        assertEquals(StandortActivity.getZoomFromBoundingBox(new BoundingBox(47.805, 13.0481, 47.795, 13.0381)), global.getMapZoom());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void placeSearchRefusesShortInputAndReportsNoMatchAndNetworkErrors() throws Exception {
        StandortActivity screen = openPlaceSearch();
        // Input this short is refused with so_6 before any request is sent, so the list never gets
        // an adapter.
        search(screen, "ab", "12", "  x ");
        assertEquals(screen.getString(R.string.so_6), text(screen, R.id.txtStatus));
        assertNull(((ListView) screen.findViewById(R.id.lstTankstellen)).getAdapter());

        search(screen, "Atlantis", "", "");
        waitFor(() -> text(screen, R.id.txtStatus).equals(screen.getString(R.string.so_3)));
        assertEquals(screen.getString(R.string.so_3), text(screen, R.id.txtStatus));

        // A server stopped right after it starts leaves a port that refuses connections, which
        // must appear as a network error; AppTest points geocoder.url back at the running server
        // before the next test.
        GeocodingServer stopped = new GeocodingServer(0);
        stopped.stop();
        System.setProperty("geocoder.url", "http://127.0.0.1:" + stopped.getPort());
        search(screen, "Salzburg", "", "");
        waitFor(() -> text(screen, R.id.txtStatus).startsWith("Error"));
        assertEquals("Error: Network", text(screen, R.id.txtStatus));
    }

    @Test
    public void addressSearchSuggestsWithTheTypedPartBoldAndSetsThePickedPlace() {
        start();
        main.findViewById(R.id.txtStandort).performClick();
        ActivitySearchAddress search = open(main, ActivitySearchAddress.class);
        EditText field = search.findViewById(R.id.txtSuche);
        RecyclerView list = search.findViewById(R.id.recyclerView);
        // "İ" is one letter that lowercases to two; the bold part must still be the typed word.
        field.setText("türkiye");
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("Türkiye", bold(list));
        // Clearing the field empties the list, so the next wait sees only the rows for the new
        // text.
        field.setText("");
        field.setText("rue de riv");
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("Rue de Riv", bold(list));
        TextView row = (TextView) list.getChildAt(0);
        assertEquals("Rue de Rivoli, 75001 Paris, Paris, France", row.getText().toString());

        row.performClick();
        // The candidate lookup is asynchronous, so the screen finishes only after its answer
        // arrives.
        waitFor(search::isFinishing);
        assertEquals(StandortActivity.getZoomFromBoundingBox(new BoundingBox(48.8656, 2.3426, 48.8556, 2.3326)), global.getMapZoom());
        // The main screen shows the new place only after it resumes.
        resumeMain();
        assertEquals("Rue de Rivoli, 75001 Paris, Paris, France", text(main, R.id.txtStandort));
        assertEquals(48.8606, global.getStandortLat(), 1e-9);
        assertEquals("UTC+1", text(main, R.id.txtTimeZone));

        // An empty field must clear the list without a request, and no error toast may have
        // appeared at any point in the flow.
        field.setText("");
        idle(500);
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(ShadowToast.getLatestToast());
    }
}
