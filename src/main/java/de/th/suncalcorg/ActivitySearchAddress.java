/*
 * Shows address suggestions as the user types and turns a tapped one into the current place. Each
 * edit of the search field cancels the pending requests and sends a suggest query for the trimmed
 * text. The rows are rebuilt from the answer. A tap on a row sends a findAddressCandidates query
 * with that row's text and magicKey. The first candidate's name, coordinates and extent-based zoom
 * are written to Global before the screen closes. Both queries share this activity as their
 * request tag, so any new keystroke also cancels a candidate lookup still in flight.
 */
package de.th.suncalcorg;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.BoundingBox;

/**
 * Address search: suggestions from the ArcGIS World geocoder while typing; a tapped suggestion
 * becomes the place in Global, with a map zoom that fits its extent, and the screen closes.
 */
public class ActivitySearchAddress extends AppCompatActivity {
    /**
     * Base of both queries; MyVolley's queue replaces this scheme and host with the system
     * property geocoder.url when it is set, keeping the path and query.
     */
    private static final String GEOCODER_URL = "https://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer/";

    /** Shared by every row of SearchAddressAdapter. */
    public static View.OnClickListener myOnClickListener;

    /**
     * Cleared and refilled in place by each suggest answer; row clicks index into it by adapter
     * position.
     */
    private final ArrayList<SearchAddress> mList = new ArrayList<>();
    private SearchAddressAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RequestQueue queue;
    Global VarGlobal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address);

        // init creates the queue only on its first call, so calling it from every onCreate is
        // harmless; getRequestQueue throws if init has not run first.
        MyVolley.init(this.getApplicationContext());
        queue = MyVolley.getRequestQueue();
        VarGlobal = (Global) getApplicationContext();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.sa_0));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SearchAddressAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);
        // The clicked row's adapter position is used as the index into mList, so the rows must be
        // shown in mList order.
        myOnClickListener = v -> SucheKandidat(mList.get(mRecyclerView.getChildAdapterPosition(v)));

        EditText txtSuche = findViewById(R.id.txtSuche);
        txtSuche.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so text of only spaces counts as empty and clears the list.
                SucheVorschlaege(s.toString().trim());
            }
        });
    }

    /** An empty text clears the list and sends nothing; an answer to an older text is dropped. */
    private void SucheVorschlaege(final String sText) {
        // Cancels every request tagged with this activity, suggest or candidate, before deciding
        // whether to send a new one.
        queue.cancelAll(this);
        if (sText.isEmpty()) {
            mList.clear();
            mAdapter.notifyDataSetChanged();
            return;
        }
        // encode turns "rue de riv" into "rue+de+riv", and "türkiye" into "t%C3%BCrkiye".
        String url = GEOCODER_URL + "suggest?f=json&text=" + encode(sText) + "&maxSuggestions=6";
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                JSONArray suggestions = response.getJSONArray("suggestions");
                mList.clear();
                for (int i = 0; i < suggestions.length(); i++) {
                    JSONObject suggestion = suggestions.getJSONObject(i);
                    mList.add(new SearchAddress(suggestion.getString("magicKey"), suggestion.getString("text"),
                            suggestion.getString("isCollection")));
                }
                // The typed text is handed to the adapter before the redraw, together with the
                // rows it produced.
                mAdapter.setSuchStr(sText);
                mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                Toast.makeText(this, getString(R.string.so_7), Toast.LENGTH_LONG).show();
            }
        }, error -> Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show());
        request.setTag(this);
        queue.add(request);
    }

    private void SucheKandidat(SearchAddress address) {
        String url = GEOCODER_URL + "findAddressCandidates?f=json&singleLine=" + encode(address.getText())
                + "&magicKey=" + encode(address.getmagicKey());
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                // Only the first candidate is used; an empty candidates array throws JSONException
                // and ends in the so_7 toast.
                JSONObject candidate = response.getJSONArray("candidates").getJSONObject(0);
                JSONObject location = candidate.getJSONObject("location");
                JSONObject extent = candidate.getJSONObject("extent");
                // osmdroid's order is north, east, south, west; for example, ymax 48.8656, xmax
                // 2.3426, ymin 48.8556, xmin 2.3326 gives a box 0.01° on each side.
                BoundingBox boundingBox = new BoundingBox(extent.getDouble("ymax"), extent.getDouble("xmax"),
                        extent.getDouble("ymin"), extent.getDouble("xmin"));
                VarGlobal.setStandortName(candidate.getString("address"));
                VarGlobal.setStandortLat(location.getDouble("y"));
                VarGlobal.setStandortLon(location.getDouble("x"));
                VarGlobal.setMapZoom(StandortActivity.getZoomFromBoundingBox(boundingBox));
                // Global is fully written before the screen closes, so the screen returned to can
                // read the new place.
                onBackPressed();
            } catch (JSONException e) {
                Toast.makeText(this, getString(R.string.so_7), Toast.LENGTH_LONG).show();
            }
        }, error -> Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show());
        request.setTag(this);
        queue.add(request);
    }

    /**
     * UTF-8 form encoding, with a space as "+"; the catch is required because the exception is
     * checked.
     */
    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s.replace(" ", "+");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_address, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves exactly like back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.menueStandort) {
            // Opens the structured place search on top of this screen, which stays in the back
            // stack.
            startActivity(new Intent(this, StandortActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
