/*
 * Exercises the screens reached from the main screen: the date and time picker, the settings, the
 * info screen, the drawer entries that start other apps, and the place dialog. Each test starts
 * the main activity through AppTest, opens a screen by drawer position or by a view click, acts on
 * it, and usually resumes the main screen to check what it shows after returning. Drawer positions
 * used are 1 for places (in PlacesTest), 2 date, 3 settings, 5 rate, 6 share, 7 other app, 8 info
 * and 9 privacy.
 */
package de.th.suncalcorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;

public class ScreensTest extends AppTest {

    @Test
    public void dateScreenShowsThePickedMomentAndBackChangesNothing() {
        start();
        drawer(2);
        DatumActivity date = open(main, DatumActivity.class);
        ((DatePicker) date.findViewById(R.id.datePicker)).updateDate(2026, 2, 20);
        ((TimePicker) date.findViewById(R.id.timePicker)).setHour(7);
        ((TimePicker) date.findViewById(R.id.timePicker)).setMinute(5);
        date.findViewById(R.id.btnOK).performClick();
        assertTrue(date.isFinishing());
        resumeMain();
        // More than a second passes, so a running clock would have moved the shown time; the
        // unchecked auto box and the unchanged "07:05:00" show manual mode.
        idle(1100);
        assertFalse(((CheckBox) main.findViewById(R.id.chkAuto)).isChecked());
        assertTrue(text(main, R.id.txtDatum).startsWith("20.03.2026 07:05:00 "));
        Mondverlauf sun = new Mondverlauf();
        // Recomputes the sunrise for the moment and place Global now holds, with an offset of 60
        // minutes, and expects the screen to show the same.
        sun.getMoonPosition(global.getCalAktuell().getTime(), global.getStandortLat(), global.getStandortLon(), 60);
        assertEquals(sun.SunAufgang, text(main, R.id.txtSonnenaufgang));

        main.findViewById(R.id.layoutDate).performClick();
        // Reopens the date screen and leaves through the home (up) item instead of OK; the shown
        // moment must stay as it was.
        shadowOf(open(main, DatumActivity.class)).clickMenuItem(android.R.id.home);
        resumeMain();
        assertTrue(text(main, R.id.txtDatum).startsWith("20.03.2026 07:05:00 "));
    }

    private static String cellBackground(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        // getColor is ARGB, so the highlight colour prints as "ffff8f00" and a fully transparent
        // background as "0".
        return Integer.toHexString(((ColorDrawable) cell.getBackground()).getColor());
    }

    @Test
    public void settingsChangeHeightTimeZoneAndMapSource() {
        start();
        main.findViewById(R.id.txtSonnenhoechststand).performClick();
        // Tapping the noon value fixes the moment first, so this shadow length and the one read
        // after returning refer to the same time.
        double shadow = Double.parseDouble(text(main, R.id.txtSchattenlaenge).replace("m", ""));
        drawer(3);
        EinstellungenActivity settings = open(main, EinstellungenActivity.class);
        settings.findViewById(R.id.RowObjektHoehe).performClick();
        Dialog dialog = dialog(settings);
        EditText height = dialog.findViewById(R.id.txtObjektHoehe);
        height.setText("90");
        height.getText().insert(0, "2");
        height.getText().delete(0, 2);
        // Deleting the first two characters would leave "0", yet the field keeps "290", so that
        // edit is refused.
        assertEquals("290", height.getText().toString());
        height.setText("25");
        click(dialog, android.R.id.button1);
        assertEquals("25m", text(settings, R.id.txtObjektHoehe));
        settings.findViewById(R.id.RowObjektHoehe).performClick();
        ((EditText) dialog(settings).findViewById(R.id.txtObjektHoehe)).setText("");
        click(dialog(settings), android.R.id.button1);
        assertNull(dialog(settings));
        assertEquals("25m", text(settings, R.id.txtObjektHoehe));

        // Each tap toggles between the two zone modes; the first tap switches to ea_2 and clears
        // getIsTZstandort, and the second returns to ea_1.
        settings.findViewById(R.id.RowTimeZone).performClick();
        assertEquals(settings.getString(R.string.ea_2), text(settings, R.id.txtTimeZone));
        assertFalse(global.getIsTZstandort());
        settings.findViewById(R.id.RowTimeZone).performClick();
        assertEquals(settings.getString(R.string.ea_1), text(settings, R.id.txtTimeZone));

        GridView grid = settings.findViewById(R.id.gridView1);
        // Before the row tap, cell 3 (the current source) is highlighted; after one tap the source
        // is 0, only cell 0 is highlighted, and cell 3 shows no colour.
        assertEquals("ffff8f00", cellBackground(grid, 3));
        settings.findViewById(R.id.RowMapSource).performClick();
        assertEquals(0, global.getMapTileSource());
        assertEquals("OSM-Mapnik", text(settings, R.id.txtMapSource));
        assertEquals("ffff8f00", cellBackground(grid, 0));
        assertEquals("0", cellBackground(grid, 3));
        // Picking a grid cell selects the source by its position: cell 2 is "Esri-Satellite".
        shadowOf(grid).performItemClick(2);
        assertEquals("Esri-Satellite", text(settings, R.id.txtMapSource));
        assertEquals("ffff8f00", cellBackground(grid, 2));

        shadowOf(settings).clickMenuItem(android.R.id.home);
        resumeMain();
        // The main screen's static map takes the new tile source once resumed.
        assertEquals("Esri-Satellite", MainActivity.map.getTileProvider().getTileSource().name());
        // The shadow grows in proportion to the height set to 25. The first reading was rounded to
        // two decimals, up to 0.005 off, which 25 times makes 0.125, plus the rounding of the
        // second reading. For example, a reading of 3.47 allows 86.625 to 86.875 plus 0.005.
        assertEquals(25 * shadow, Double.parseDouble(text(main, R.id.txtSchattenlaenge).replace("m", "")), 25 * 0.005 + 0.005);
    }

    @Test
    public void infoShowsVersionAndTheDonationRowsFromTheFifthOpening() {
        start();
        for (int opening = 1; opening <= 5; opening++) {
            drawer(8);
            InfoActivity info = open(main, InfoActivity.class);
            assertEquals("Version 1.0", text(info, R.id.txtVersion));
            // The donation rows are hidden on openings 1 to 4 and shown from the fifth, so the
            // count of openings is kept across them.
            int shown = opening < 5 ? View.GONE : View.VISIBLE;
            assertEquals(shown, info.findViewById(R.id.tblRowSpende1).getVisibility());
            assertEquals(shown, info.findViewById(R.id.tblRowSpende2).getVisibility());
            if (opening == 5) {
                info.findViewById(R.id.btnSpende).performClick();
                Intent donate = shadowOf(info).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, donate.getAction());
                assertTrue(donate.getDataString().startsWith("https://www.paypal.com/cgi-bin/webscr?cmd=_donations"));
            }
            // Finishing and resuming the main screen makes the next drawer tap a new opening.
            info.finish();
            resumeMain();
        }
    }

    @Test
    public void drawerRateShareOtherAppAndPrivacy() {
        start();
        drawer(5);
        // getNextStartedActivity takes the started intents in order, so each check sees the intent
        // from the drawer tap just before it.
        assertEquals("market://details?id=de.th.suncalcorg", shadowOf(main).getNextStartedActivity().getDataString());
        drawer(6);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share entry starts a chooser whose wrapped intent carries the text s_d_10.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.s_d_10), share.getStringExtra(Intent.EXTRA_TEXT));
        drawer(7);
        assertEquals("market://details?id=de.th.mooncalcorg", shadowOf(main).getNextStartedActivity().getDataString());
        drawer(9);
        DatenschutzActivity privacy = open(main, DatenschutzActivity.class);
        assertEquals(privacy.getString(R.string.ds_1), text(privacy, R.id.txtDatenschutz));
    }

    @Test
    public void longPressOnThePlaceShowsNameAndCoordinates() {
        start();
        main.findViewById(R.id.txtStandort).performLongClick();
        Dialog dialog = dialog(main);
        String shown = ((TextView) dialog.findViewById(R.id.txtStandortDialog)).getText().toString();
        assertTrue(shown.startsWith(global.getStandortName()));
        // Coordinates appear as Double's default string of the stored values, after "Lat: " and
        // "Lon: ".
        assertTrue(shown.contains("Lat: " + global.getStandortLat()) && shown.contains("Lon: " + global.getStandortLon()));
        click(dialog, android.R.id.button1);
        // The positive button dismisses the dialog, so none is left on the main screen.
        assertNull(dialog(main));
    }
}
