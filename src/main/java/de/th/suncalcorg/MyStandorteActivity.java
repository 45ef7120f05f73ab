/*
 * Shows the saved locations from DBAdapter in a list, and lets the user hand one to Global or
 * delete one after confirming. onCreate sets up the toolbar and the row tap, then calls DBtoList,
 * which copies every cursor row into arrStandorte and attaches a StandortArrayAdapter built from
 * that array. A row tap and ClickDelItemWL both read arrStandorte by list position, so the array
 * must be rebuilt after each change to keep positions and record ids aligned. Deleting goes
 * through a confirmation dialog whose positive button removes the record by its id and then
 * reloads the list.
 */
package de.th.suncalcorg;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import de.th.topbottomalerter.AlerterDialog;

/**
 * Lists the stored locations. Each row of arrStandorte holds the seven columns of one record, in
 * the order returned by getAll_DS. Tapping a row copies it into Global and returns.
 */
public class MyStandorteActivity extends AppCompatActivity {
    /**
     * Activity context used to build the confirmation dialog.
     */
    Context context;
    ListView lstStandorte;
    DBAdapter database;
    /**
     * Held only while DBtoList copies the rows, and closed before the list is built.
     */
    Cursor cursor;
    /**
     * Shared by the row tap, ClickDelItemWL and the adapter. It is replaced, not edited, on each
     * reload.
     */
    String[][] arrStandorte;
    Global VarGlobal;
    /**
     * Kept as a field so the button listeners can dismiss the same dialog they belong to.
     */
    AlerterDialog alerterDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_standorte);

        context = this;

        // The application object is cast to Global, so values set on it here outlive this activity
        // and stay readable after it closes.
        VarGlobal = (Global) getApplicationContext();
        database = new DBAdapter(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.ms_0));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);

        lstStandorte = findViewById(R.id.lst);
        // A tap copies the chosen record into Global and closes the screen.
        lstStandorte.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Columns 2 and 3 may use a comma as the decimal mark. Replacing it lets
                    // parseDouble read "48,137" as 48.137.
                    String UserPos_Lat = arrStandorte[position][2];
                    String UserPos_Lon = arrStandorte[position][3];
                    double mLatitude = Double.parseDouble(UserPos_Lat.replace(",", "."));
                    double mLongitude = Double.parseDouble(UserPos_Lon.replace(",", "."));
                    VarGlobal.setStandortLat(mLatitude);
                    VarGlobal.setStandortLon(mLongitude);
                    VarGlobal.setStandortName(arrStandorte[position][4]);
                    // Columns 5 and 6 must be whole numbers. A value such as "12.5" throws
                    // NumberFormatException, which the catch below only logs, leaving the fields
                    // set before it in Global.
                    VarGlobal.setObjekthoehe(Integer.parseInt(arrStandorte[position][5]));
                    VarGlobal.setMapZoom(Integer.parseInt(arrStandorte[position][6]));
                    // This flag is reached only when every parse above succeeded.
                    VarGlobal.setvonMyStandort(true);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Runs after both success and failure, so the screen always closes on a tap.
                onBackPressed();
            }
        });
        DBtoList();
    }

    /**
     * Rebuilds arrStandorte from the database and attaches a new adapter. A cursor with no rows
     * gives a zero-length array and an empty list.
     */
    public void DBtoList(){
        try {
            database.open();
            cursor = database.getAll_DS();
            // One row per cursor record and seven columns each. An empty cursor gives a
            // zero-length array.
            arrStandorte = new String[cursor.getCount()][7];
            for (int i = 0; i < cursor.getCount(); i++) {
                // If moveToPosition fails, that row keeps seven null entries.
                if (cursor.moveToPosition(i)) {
                    arrStandorte[i][0] = cursor.getString(0);  // arrStandorte[n][0] =  Datensatz Index
                    arrStandorte[i][1] = cursor.getString(1);  // arrStandorte[n][1] =  Zeitstempel
                    arrStandorte[i][2] = cursor.getString(2);  // arrStandorte[n][2] =  Latitude
                    arrStandorte[i][3] = cursor.getString(3);  // arrStandorte[n][3] =  Longitude
                    arrStandorte[i][4] = cursor.getString(4);  // arrStandorte[n][4] =  Name
                    arrStandorte[i][5] = cursor.getString(5);  // arrStandorte[n][5] =  Objekthöhe
                    arrStandorte[i][6] = cursor.getString(6);  // arrStandorte[n][6] =  Mapzoom
                }
            }
            // Both are closed before the adapter is built, because the adapter only needs the
            // copied strings.
            cursor.close();
            database.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            // On failure, arrStandorte holds whatever it had before the failing step, and the
            // adapter below is still built from it.
            database.close();
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
        }
        StandortArrayAdapter adapter = new StandortArrayAdapter(this,  arrStandorte);
        lstStandorte.setAdapter(adapter);
    }

    public void ClickDelItemWL(View v) {
        // The tag holds the row position as text. For example, tag "3" selects arrStandorte[3][0],
        // the record index passed on for deletion.
        showDialogDelWL(arrStandorte[Integer.parseInt(v.getTag().toString())][0]);
    }

    private void showDialogDelWL(String sID) {
        // Parsed once here, so the positive-button listener captures a final int id.
        final int MyID = Integer.parseInt(sID);
        // The dialog is not cancelable and does not close on a click, so only its two buttons,
        // which both call dismissAlert, close it.
        alerterDialog = new AlerterDialog(context)
                .setDialogPosition(AlerterDialog.Position.BOTTOM)
                .setDialogCancelable(false)
                .setDialogAnimation(true)
                .setDialogRadius(40)
                .setDialogClickDismiss(false)
                .setDialogCloseDuration(0)
                .setDialogTypeFace(ResourcesCompat.getFont(this, R.font.sharetech_regular))
                .setDialogBackgroundColor(getResources().getColor(R.color.alert_white))
                .setDialogTextColor(getResources().getColor(R.color.colorPrimary))
                .setDialogTitel(getString(R.string.mys_0))
                .setDialogMessage(getString(R.string.mys_1))
                .setHeaderFontAwesomeIcon(R.string.fas_trash, 0.75f)
                .setHeaderFontAwesomeIconColor(ContextCompat.getColor(getApplicationContext(), R.color.colorError))
                .setHeaderIconEnable(true)
                .setHeaderIconAnimate(true)
                .setButtonRadius(80)
                .setButtonStrokeSize(0)
                .setPositiveButtonText(getString(R.string.mys_3))
                .setPositiveButtonColor(getResources().getColor(R.color.alert_white))
                .setPositiveButtonTextColor(getResources().getColor(R.color.alert_red))
                .setPositiveButtonStrokeColor(getResources().getColor(R.color.alert_green))
                .setNegativeButtonText(getString(R.string.mys_2))
                .setNegativeButtonColor(getResources().getColor(R.color.alert_white))
                .setNegativeButtonTextColor(getResources().getColor(R.color.alert_green))
                .setNegativeButtonStrokeColor(getResources().getColor(R.color.alert_green))
                .addPositiveButtonListener(new AlerterDialog.PositiveButtonListener() {
                    @Override
                    public void onClick() {
                        // Deletes the record first, then reloads. DBtoList rebuilds arrStandorte,
                        // so the row positions stored in the delete icons' tags match the array
                        // again.
                        database.open();
                        database.delete_DS(MyID);
                        database.close();
                        DBtoList();  // zum Aktualisieren der Standort-Liste
                        StandortArrayAdapter ListAdapter = new StandortArrayAdapter(MyStandorteActivity.this,  arrStandorte);
                        lstStandorte.setAdapter(ListAdapter);
                        alerterDialog.dismissAlert();
                    }
                })
                .addNegativeButtonListener(new AlerterDialog.NegativeButtonListener() {
                    @Override
                    public void onClick() {
                        alerterDialog.dismissAlert();
                    }
                });

        // Shown through the support fragment manager with an empty tag.
        alerterDialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
