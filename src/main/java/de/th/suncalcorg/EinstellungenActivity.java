/*
 * Shows and edits three values kept in the shared Global object: object height, whether the time
 * zone follows the location, and the map tile source index. Each value sits in a table row. The
 * row's label is set from Global at start, rewritten on every change and then faded in. The map
 * source changes either by tapping its row, which steps to the next index, or by picking a grid
 * cell. Both handlers update the stored index, the label and the grid's highlighted position
 * together. Object height is edited in a modal dialog whose field accepts only whole numbers from
 * 1 to 900.
 */
package de.th.suncalcorg;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import de.th.topbottomalerter.AlerterDialog;

import org.osmdroid.tileprovider.tilesource.ITileSource;

import java.util.ArrayList;
import java.util.List;

public class EinstellungenActivity extends AppCompatActivity {

    Global VarGlobal;
    Context context;
    AlerterDialog alerterDialog;

    TableRow RowObjektHoehe;
    TextView txtObjektHoehe;

    TableRow RowMapSource;
    TextView txtMapSource;

    TableRow RowTimeZone;
    TextView txtTimeZone;

    Animation animFadein;

    GridView gridview;
    CustomAdapter customAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_einstellungen);

        animFadein = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        context = getApplicationContext();
        // The activity keeps no settings of its own, so every change made here goes into this
        // shared instance and is seen by any other screen that casts the same application object.
        VarGlobal = (Global) getApplicationContext(); // für globale Variablen

        Toolbar topToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(topToolBar);
        getSupportActionBar().setTitle(getString(R.string.ea_0));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);

        txtObjektHoehe = findViewById(R.id.txtObjektHoehe);
        // The label is the integer height plus a metre suffix, so 25 shows as "25m". The OK
        // handler of the height dialog refreshes it.
        txtObjektHoehe.setText(VarGlobal.getObjekthoehe() + "m");
        RowObjektHoehe = findViewById(R.id.RowObjektHoehe);
        RowObjektHoehe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showObjekthoehe();
            }
        });

        txtTimeZone = findViewById(R.id.txtTimeZone);
        if(VarGlobal.getIsTZstandort())
            txtTimeZone.setText(getString(R.string.ea_1));
        else
            txtTimeZone.setText(getString(R.string.ea_2));

        RowTimeZone = findViewById(R.id.RowTimeZone);
        RowTimeZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and its label are flipped in one step so they cannot drift apart. Each
                // tap alternates between the two strings.
                if (VarGlobal.getIsTZstandort()) {
                    VarGlobal.setIsTZstandort(false);
                    txtTimeZone.setText(getString(R.string.ea_2));
                } else {
                    VarGlobal.setIsTZstandort(true);
                    txtTimeZone.setText(getString(R.string.ea_1));
                }
                txtTimeZone.startAnimation(animFadein);
            }
        });

        txtMapSource = findViewById(R.id.txtMapSource);
        // The index comes straight from Global. MapTileSources holds four entries, so a value
        // outside 0 to 3 would make this lookup throw.
        ITileSource tileSource = MapTileSources.getTileSource(VarGlobal.getMapTileSource());
        txtMapSource.setText(tileSource.name());
        RowMapSource = findViewById(R.id.RowMapSource);
        RowMapSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // zur nächsten Kartenquelle wechseln, nach der letzten wieder zur ersten
                int mapTileSource = VarGlobal.getMapTileSource();
                // Steps to the next index and wraps: 1 becomes 2, and 3 becomes 4 and then 0. The
                // last two checks only catch values that were already out of range. For example, 7
                // skips the increment and is clamped to 3, while -1 is incremented to 0.
                if(mapTileSource <= 3) mapTileSource += 1;
                if(mapTileSource == 4) mapTileSource = 0;
                if(mapTileSource > 3) mapTileSource = 3;
                if(mapTileSource < 0) mapTileSource = 0;

                VarGlobal.setMapTileSource(mapTileSource);
                ITileSource tileSource = MapTileSources.getTileSource(VarGlobal.getMapTileSource());
                txtMapSource.setText(tileSource.name());
                txtMapSource.startAnimation(animFadein);

                // customAdapter is assigned further down in onCreate, but this handler runs only
                // on a tap, after onCreate has finished.
                customAdapter.setSelectedPosition(VarGlobal.getMapTileSource());
                customAdapter.notifyDataSetChanged();
            }
        });

        gridview = findViewById(R.id.gridView1);
        // A grid position doubles as the tile source index, so the item list must stay in the same
        // order as the list in MapTileSources.
        customAdapter = new CustomAdapter(context, getAllItemObject());
        gridview.setAdapter(customAdapter);
        // Highlights the cell of the stored source, so the grid matches the label when it is first
        // shown.
        customAdapter.setSelectedPosition(VarGlobal.getMapTileSource());
        customAdapter.notifyDataSetChanged();

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                customAdapter.setSelectedPosition(position);
                customAdapter.notifyDataSetChanged();
                // The position is stored unchanged. With four items it lies in 0 to 3, the same
                // range the row handler cycles through.
                VarGlobal.setMapTileSource(position);
                ITileSource tileSource = MapTileSources.getTileSource(VarGlobal.getMapTileSource());
                txtMapSource.setText(tileSource.name());
                txtMapSource.startAnimation(animFadein);
            }
        });
    }

    /**
     * Builds one grid item per tile source index, 0 to 3, pairing each source's display name with
     * a fixed key string. The list order decides which source a grid position selects.
     */
    private List<ItemObject> getAllItemObject(){

        List<ItemObject> list = new ArrayList<>();

        ITileSource tileSource = MapTileSources.getTileSource(0);
        list.add(new ItemObject(tileSource.name(), "osm" ));

        tileSource = MapTileSources.getTileSource(1);
        list.add(new ItemObject(tileSource.name(), "osm_humanitary" ));

        tileSource = MapTileSources.getTileSource(2);
        list.add(new ItemObject(tileSource.name(), "esri_satellite" ));

        tileSource = MapTileSources.getTileSource(3);
        list.add(new ItemObject(tileSource.name(), "esri_street" ));

        return list;
    }

    /**
     * Accepts an edit only if the text it leaves is empty or parses to an int within the bounds.
     * For example, with "90" in the field and min 1, max 900, typing "0" at the end gives 900 and
     * is kept, while "1" gives 901 and is dropped, and so is deleting the "9", which leaves 0.
     */
    public static class InputFilterMinMax implements InputFilter{
        private final int min;
        private final int max;

        private InputFilterMinMax(int min, int max){
            this.min = min;
            this.max = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start,
                                   int end, Spanned dest, int dstart, int dend) {
            // Text that is not a plain integer, such as a lone "-" or a number beyond int range,
            // throws here and falls through to rejecting the edit.
            try{
                // Rebuilds the text as it would look after the edit: the old text before the
                // replaced span, then the new characters, then the old text after the span.
                String result = dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend);
                // An empty field is kept; OK then leaves the height as it was.
                if(result.isEmpty() || isInRange(min, max, Integer.parseInt(result)))
                    return null;
            }catch (NumberFormatException e){
            }
            // Returning the part of the old text that the edit would replace keeps the field as it
            // was; returning null above keeps the edit unchanged.
            return dest.subSequence(dstart, dend);
        }
        /**
         * The bounds may be given in either order, so (1, 900) and (900, 1) accept the same
         * values, with both ends included.
         */
        private boolean isInRange(int min_, int max_, int input){
            if(max_ > min_)
                return input >= min_ && input <= max_;
            else
                return input >= max_ && input <= min_;
        }
    }

    /**
     * Builds a fresh height dialog on each call. The field starts with the current height, and a
     * new value is written back only on OK.
     */
    public void showObjekthoehe() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_objekthoehe, null);
        final EditText editObjektHoehe = view.findViewById(R.id.txtObjektHoehe);
        // setFilters replaces any filters the field already had, so this range check is the only
        // one applied.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilterMinMax(1, 900);
        editObjektHoehe.setFilters(filters);
        // Text set here also passes through the filter. A stored height outside 1 to 900 would be
        // rejected, leaving the field empty.
        editObjektHoehe.setText("" + VarGlobal.getObjekthoehe());


        // Kept in a field because both button listeners dismiss the dialog through it; they run
        // only after show, when the field is already set. The dialog is not cancelable and ignores
        // clicks outside, so only the two buttons close it.
        alerterDialog = new AlerterDialog(this)
                .setDialogPosition(AlerterDialog.Position.CENTER)
                .setDialogCustomView(view)
                .setDialogCancelable(false)
                .setDialogAnimation(true)
                .setDialogRadius(40)
                .setDialogClickDismiss(false)
                .setDialogCloseDuration(0)
                .setDialogTypeFace(ResourcesCompat.getFont(this, R.font.sharetech_regular))

                .setHeaderFontAwesomeIcon(R.string.fas_arrows_alt_v,0.95F)
                .setHeaderFontAwesomeIconColor(ContextCompat.getColor(getApplicationContext(),R.color.colorSuccess))
                .setHeaderIconEnable(true)
                .setHeaderIconAnimate(true)
                .setButtonRadius(80)
                .setButtonStrokeSize(0)

                .setPositiveButtonText("OK")
                .setPositiveButtonColor(getResources().getColor(R.color.alert_white))
                .setPositiveButtonTextColor(getResources().getColor(R.color.alert_green))
                .setPositiveButtonStrokeColor(getResources().getColor(R.color.alert_green))
                .setNegativeButtonText(getString(R.string.mys_2))
                .setNegativeButtonColor(getResources().getColor(R.color.alert_white))
                .setNegativeButtonTextColor(getResources().getColor(R.color.alert_red))
                .setNegativeButtonStrokeColor(getResources().getColor(R.color.alert_green))
                .addPositiveButtonListener(new AlerterDialog.PositiveButtonListener() {
                    @Override
                    public void onClick() {
                        // An empty field keeps the previous height. Otherwise the filter has
                        // limited the text to an integer from 1 to 900, so the parse receives a
                        // number in range.
                        if (editObjektHoehe.getText().toString().length() > 0) {
                            VarGlobal.setObjekthoehe(Integer.parseInt(editObjektHoehe.getText().toString()));
                            txtObjektHoehe.setText(VarGlobal.getObjekthoehe() + "m");
                        }
                        alerterDialog.dismissAlert();
                    }
                })
                .addNegativeButtonListener(new AlerterDialog.NegativeButtonListener() {
                    @Override
                    public void onClick() {
                        alerterDialog.dismissAlert();
                    }
                });
        alerterDialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
