/*
 * Looks up a place typed as town, postal code and street through the Nominatim search service, and
 * lets the user pick one of the hits. The search menu item checks the input, hides the keyboard
 * and calls SucheStarten, which builds the query URL and queues a Volley JsonArrayRequest. Its
 * success listener hands the JSON to parseJSONResponse, which fills arrOrte with name, latitude,
 * longitude and a zoom level from getZoomFromBoundingBox, then sets the list adapter. A row tap
 * copies that row into Global and closes the screen. onPause dismisses the progress dialog and
 * cancels every queued request.
 */
package de.th.suncalcorg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;

public class StandortActivity extends AppCompatActivity {
    /**
     * Application context, used for the toasts shown from the network callbacks.
     */
    Context context;
    EditText txtStandort, txtPLZ, txtStrasse;
    TextView txtStatus;
    ListView lstOrte;
    /**
     * Created only in SucheStarten, so it stays null until the first search.
     */
    private ProgressDialog ringProgressDialog;
    /**
     * Also assigned only in SucheStarten.
     */
    public RequestQueue queue;
    /**
     * Each row holds display name, latitude, longitude and zoom level as strings, in that order.
     */
    String[][] arrOrte;
    Global VarGlobal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standort);

        // Must run before SucheStarten calls MyVolley.getRequestQueue.
        MyVolley.init(this.getApplicationContext());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle(getString(R.string.so_0));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(false);

        context = getApplicationContext();
        VarGlobal = (Global) this.getApplicationContext();

        txtStandort = findViewById(R.id.txtStandortV);
        txtPLZ = findViewById(R.id.txtPLZ);
        txtStrasse = findViewById(R.id.txtStrasse);
        txtStatus = findViewById(R.id.txtStatus);
        // The same color is set again after a successful search. Error paths switch to "#FC0F06".
        txtStatus.setBackgroundColor(Color.parseColor("#ff0ebd24"));
        txtStatus.setText(getString(R.string.so_1));
        lstOrte = findViewById(R.id.lstTankstellen);
        lstOrte.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                // The coordinates are the strings from the JSON response and the zoom level is the
                // string written by parseJSONResponse, so parsing them back gives the values
                // computed there.
                VarGlobal.setStandortName(arrOrte[i][0]);
                VarGlobal.setStandortLat(Double.parseDouble(arrOrte[i][1]));
                VarGlobal.setStandortLon(Double.parseDouble(arrOrte[i][2]));
                VarGlobal.setMapZoom(Integer.parseInt(arrOrte[i][3]));
                onBackPressed();
            }
        });
    }

    /**
     * Builds the query from the three fields and sends it. This is only called from the search
     * menu item, after that item's length check.
     */
    private void SucheStarten() {
        String sSuchString;
        String sOrt = txtStandort.getText().toString().trim();
        String sPLZ = txtPLZ.getText().toString().trim();
        String sStrasse = txtStrasse.getText().toString().trim();
        StringBuilder sUrlString = new StringBuilder();

        // Each non-empty field is URL-encoded and joined with "+". For example, town "Bad Tölz"
        // and postal code "83646" give "Bad+T%C3%B6lz+83646".
        if (sOrt.length() > 0) {
            try {
                sOrt = URLEncoder.encode(sOrt, "UTF-8");
                sUrlString.append(sOrt);
            } catch (UnsupportedEncodingException e) {
                sSuchString = sOrt.replace(" ", "+");
                sUrlString.append(sSuchString);
            }
        }

        if (sPLZ.length() > 0) {
            if (sUrlString.length() > 0) {
                sUrlString.append("+");
            }
            try {
                sPLZ = URLEncoder.encode(sPLZ, "UTF-8");
                sUrlString.append(sPLZ);
            } catch (UnsupportedEncodingException e) {
                sSuchString = sPLZ.replace(" ", "+");
                sUrlString.append(sSuchString);
            }
        }

        if (sStrasse.length() > 0) {
            if (sUrlString.length() > 0) {
                sUrlString.append("+");
            }
            try {
                sStrasse = URLEncoder.encode(sStrasse, "UTF-8");
                sUrlString.append(sStrasse);
            } catch (UnsupportedEncodingException e) {
                sSuchString = sStrasse.replace(" ", "+");
                sUrlString.append(sSuchString);
            }
        }

        // Asks the service for at most six hits. An empty query still ends up as "q=&limit=6".
        sUrlString.append("&limit=6");
        String sCompleteUrl = "https://nominatim.openstreetmap.org/search?format=json&q=" + sUrlString.toString();
        // Applied to the whole URL, including the fixed prefix.
        sCompleteUrl = TransformUmlaute(sCompleteUrl);
        Log.e("Url", sCompleteUrl);

        // The dialog is indeterminate and cancelable. Both listeners dismiss it before doing
        // anything else.
        ringProgressDialog = ProgressDialog.show(this, getString(R.string.s_d_23), getString(R.string.so_2), true);
        ringProgressDialog.setCancelable(true);

        queue = MyVolley.getRequestQueue();

        // Volley delivers both callbacks on the main thread, so they may update the views
        // directly.
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest(sCompleteUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (ringProgressDialog.isShowing()) {
                            ringProgressDialog.dismiss();
                        }
                        parseJSONResponse(response);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (ringProgressDialog.isShowing()) {
                            ringProgressDialog.dismiss();
                        }
                        String errorMessage;

                        // Volley's NoConnectionError is a subclass of NetworkError, so a missing
                        // connection also reports "Error: Network".
                        if (error instanceof TimeoutError) {
                            errorMessage = "Error: TimeOut";
                        } else if (error instanceof NetworkError) {
                            errorMessage = "Error: Network";
                        } else if (error instanceof ServerError || error instanceof AuthFailureError) {
                            errorMessage = "Error: Server";
                        } else if (error instanceof ParseError) {
                            errorMessage = "Error: Parse";
                        } else {
                            errorMessage = "Error: Unknown";
                        }
                        // The same message goes to both a toast and the status line.
                        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                        txtStatus.setBackgroundColor(Color.parseColor("#FC0F06"));
                        txtStatus.setText(errorMessage);
                    }
                });
        queue.add(jsArrayRequest);

    }

    private void parseJSONResponse(JSONArray array) {
        try {
            // No hits gives a zero-length arrOrte, so the adapter below shows an empty list.
            if (array.length() < 1) {
                txtStatus.setBackgroundColor(Color.parseColor("#FC0F06"));
                txtStatus.setText(getString(R.string.so_3));
                arrOrte  = new String[0][0];
            } else {
                // Four strings per hit, matching the columns the row tap reads.
                arrOrte  = new String[array.length()][4];
                for (int i = 0; i < array.length(); i++) {
                    // A new box for each hit, filled from that hit's own boundingbox.
                    BoundingBox boundingBox = new BoundingBox();
                    JSONObject geopos = array.getJSONObject(i);
                    String Ort = geopos.getString("display_name");
                    String lat = geopos.getString("lat");
                    String lon = geopos.getString("lon");
                    JSONArray bbArray = geopos.getJSONArray("boundingbox");
                    // Nominatim lists the box as south, north, west, east, while osmdroid's set
                    // takes north, east, south, west. That is why the elements are read in the
                    // order 1, 3, 0, 2.
                    boundingBox.set(Double.parseDouble(bbArray.get(1).toString()), Double.parseDouble(bbArray.get(3).toString()), Double.parseDouble(bbArray.get(0).toString()), Double.parseDouble(bbArray.get(2).toString()));
                    // The zoom level is computed once here and stored as a string in column 3.
                    final int mMapZoom = getZoomFromBoundingBox(boundingBox);
                    arrOrte[i][0] = Ort;
                    arrOrte[i][1] = lat;
                    arrOrte[i][2] = lon;
                    arrOrte[i][3] = String.valueOf(mMapZoom);
                }
                txtStatus.setBackgroundColor(Color.parseColor("#ff0ebd24"));
                // The hit count is placed between two string resources.
                String sText = getString(R.string.so_4) + array.length() + getString(R.string.so_5);
                txtStatus.setText(sText);
            }
            MobileArrayAdapter adapter = new MobileArrayAdapter(this, arrOrte);
            lstOrte.setAdapter(adapter);
        } catch (JSONException e) {
            Toast.makeText(context, getString(R.string.so_7), Toast.LENGTH_LONG).show();
            txtStatus.setBackgroundColor(Color.parseColor("#FC0F06"));
            txtStatus.setText(getString(R.string.so_7));
            arrOrte  = new String[0][0];
            MobileArrayAdapter adapter = new MobileArrayAdapter(this, arrOrte);
            lstOrte.setAdapter(adapter);
            e.printStackTrace();
        }
    }

    /**
     * Swaps each listed letter for a two-letter form. Capitals map to the lowercase pair, so "Ä"
     * becomes "ae" and "ß" becomes "ss".
     */
    public String TransformUmlaute(String aString) {
        aString = aString.replace("ä", "ae");
        aString = aString.replace("Ä", "ae");
        aString = aString.replace("ö", "oe");
        aString = aString.replace("Ö", "oe");
        aString = aString.replace("ü", "ue");
        aString = aString.replace("Ü", "ue");
        aString = aString.replace("ß", "ss");
        return aString;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.standort, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.menueSuche) {
            // A search needs at least one field with three or more characters after trimming. For
            // example, "Ulm" passes, but "Ul" together with empty fields does not.
            if (txtStandort.getText().toString().trim().length() < 3 && txtPLZ.getText().toString().trim().length() < 3 && txtStrasse.getText().toString().trim().length() < 3) {
                txtStatus.setBackgroundColor(Color.parseColor("#FC0F06"));
                txtStatus.setText(getString(R.string.so_6));
            } else {
                // The keyboard is hidden before the search, so it does not cover the progress
                // dialog and results.
                hide_keyboard(this);
                SucheStarten();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static void hide_keyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token
        // from it
        if (view == null) {
            view = new View(activity);
        }
        // Flag 0 means no special hide options.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Before the first search both fields are still null. The resulting NullPointerException
        // is swallowed here.
        try {
            if (ringProgressDialog.isShowing()) {
                ringProgressDialog.dismiss();
            }
            // The filter accepts every request, so all queued requests are cancelled and their
            // listeners will not run.
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Picks the zoom level at which the given box fits the current map view of MainActivity.map,
     * so the result depends on that map's present size and zoom.
     */
    static int getZoomFromBoundingBox(BoundingBox boundingBox) {
        MapView map = MainActivity.map;
        BoundingBox mapBoundingBox = map.getBoundingBox();
        int currentZoomLevel = (int) map.getZoomLevelDouble();
        int maxZoomLevel = (int) map.getMaxZoomLevel();

        final double mapLatitudeSpan;
        final double mapLongitudeSpan;

        // Below maximum zoom, each step out doubles the visible span. Dividing by 2^(max-current)
        // gives the span the view would cover at maximum zoom.
        if (currentZoomLevel == maxZoomLevel) {
            mapLatitudeSpan = mapBoundingBox.getLatitudeSpan();
            mapLongitudeSpan = mapBoundingBox.getLongitudeSpanWithDateLine();
        } else { // maps are based on 256 x 256 tiles that grow exponentially at a rate of 2^zoomLVL
            // as we are looking at a lower zoom, we have to adjust the span by the zoom factor
            mapLatitudeSpan = mapBoundingBox.getLatitudeSpan() / Math.pow(2.0, (maxZoomLevel - currentZoomLevel));
            mapLongitudeSpan = mapBoundingBox.getLongitudeSpanWithDateLine() / Math.pow(2.0, (maxZoomLevel - currentZoomLevel));
        }
        // Example: at maximum zoom 20 and current zoom 10 with a 1.0° view, the span at zoom 20 is
        // about 0.000977°. A 0.25° box is 256 times that, which is 2^8, giving level 20-8=12.
        final double latitudeZoom = (maxZoomLevel - (Math.ceil(Math.log(boundingBox.getLatitudeSpan() / mapLatitudeSpan) / Math.log(2))));
        final double longitudeZoom = (maxZoomLevel - (Math.ceil(Math.log(boundingBox.getLongitudeSpanWithDateLine() / mapLongitudeSpan) / Math.log(2))));
        int iZoom;
        // The smaller of the two levels is used, so the box fits in both directions.
        if (latitudeZoom < longitudeZoom) {
            iZoom = (int) latitudeZoom;
        } else {
            iZoom = (int) longitudeZoom;
        }
        // The result is clamped to the range from 2 to the map's maximum zoom.
        if (iZoom < 2)
            iZoom = 2;
        else if (iZoom > maxZoomLevel)
            iZoom = maxZoomLevel;
        return iZoom;
    }
}
