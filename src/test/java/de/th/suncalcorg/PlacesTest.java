/*
 * Walks the saved-places feature through its menu dialog and its list screen. The name "ab" is
 * refused while the dialog stays open. Accepted names are stored with the place values current in
 * Global. The list shows name and coordinates, and deleting asks for confirmation. Tapping an
 * entry copies its stored values back into Global and closes the list.
 */
package de.th.suncalcorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PlacesTest extends AppTest {

    /**
     * Opens the add-place dialog from the options menu, types the name and presses the positive
     * button.
     */
    private void save(String name) {
        shadowOf(main).clickMenuItem(R.id.mnueAddStandort);
        Dialog dialog = dialog(main);
        ((EditText) dialog.findViewById(R.id.EditTxtStandortDialog)).setText(name);
        click(dialog, android.R.id.button1);
    }

    @Test
    public void savedPlacesAreListedPickedAndDeleted() {
        start();
        save("ab");
        // The refusal toast s_d_26 appears and the same dialog remains, so the next lines type
        // "Home" into it rather than opening a new one.
        assertEquals(main.getString(R.string.s_d_26), ShadowToast.getTextOfLatestToast());
        assertNotNull(dialog(main));
        ((EditText) dialog(main).findViewById(R.id.EditTxtStandortDialog)).setText("Home");
        click(dialog(main), android.R.id.button1);
        assertNull(dialog(main));
        assertEquals(main.getString(R.string.s_d_27), ShadowToast.getTextOfLatestToast());

        global.setStandortLat(48.2085);
        global.setStandortLon(16.3731);
        global.setObjekthoehe(12);
        global.setMapZoom(15);
        save("Vienna");

        drawer(1);
        MyStandorteActivity places = open(main, MyStandorteActivity.class);
        ListView list = places.findViewById(R.id.lst);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Home", text(list, 0, R.id.Name));
        assertEquals("48.2085 | 16.3731", text(list, 1, R.id.Koordinaten));

        // Uses the delete button of a row view built by the adapter for position 0 ("Home"), then
        // confirms in the dialog that follows.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgDelete).performClick();
        click(dialog(places), android.R.id.button1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Vienna", text(list, 0, R.id.Name));

        // Global is changed before the pick so the assertions prove the values come from the
        // stored entry and not from leftovers.
        global.setStandortLat(0);
        global.setObjekthoehe(1);
        shadowOf(list).performItemClick(0);
        assertEquals("Vienna", global.getStandortName());
        assertEquals(48.2085, global.getStandortLat(), 1e-9);
        assertEquals(16.3731, global.getStandortLon(), 1e-9);
        assertEquals(12, global.getObjekthoehe());
        assertEquals(15, global.getMapZoom());
        assertTrue(places.isFinishing());
    }
}
