/*
 * Shows the sun's azimuth, altitude, shadow length and rise, culmination and set times for a
 * location chosen on an osmdroid map, and draws a sun icon and a ray over the map. onCreate
 * restores location and options from preferences into the shared Global object, wires the drawer,
 * the slider, the checkbox and the tap handlers, and then initMap builds the map and starts a
 * one-second timer. In automatic mode each tick calls updateLive for the current moment. Slider
 * moves, tapped times and the date screen go through updateManuell with a chosen instant. Both
 * call TimeZoneFinden and then computeSun, which feeds Mondverlauf and fills the views. Map
 * scrolling and zooming change the location and start a Nominatim reverse lookup through Volley,
 * which parseXML turns into the place name, and onPause writes the state back to preferences.
 */
package de.th.suncalcorg;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.location.LocationManagerCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import de.th.topbottomalerter.Alerter;
import de.th.topbottomalerter.AlerterDialog;

import hotchemi.android.rate.AppRate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Every callback runs on the main thread except the Timer task, which only forwards to
 * runOnUiThread; the boolean flags below coordinate the slider, the timer and the returns from the
 * screens launched here.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Application-wide state object from getApplicationContext that holds location, zoom, selected
     * time (CalAktuell), automatic mode and options, so the date, settings, search and
     * saved-location screens opened from here change what onResume reads back.
     */
    Global VarGlobal;
    /**
     * Sun calculator; computeSun calls getMoonPosition and then reads SunAzimuth and SunAltitude
     * in radians (the code converts them with 180/π) and the rise, culmination and set strings
     * left in its fields.
     */
    private Mondverlauf MoonCalc;
    /**
     * Maps the current latitude and longitude to a time zone ID in TimeZoneFinden.
     */
    private TimeZoneMap timeZoneMap;
    TextView txtHorizontalwinkel;
    TextView txtSonnenhoehenwinkel;
    TextView txtSchattenlaenge;
    TextView txtSonnenaufgang;
    TextView txtSonnenhoechststand;
    TextView txtSonnenuntergang;
    TextView txtStandortName;
    TextView txtAufgang;
    TextView txtZenit;
    TextView txtUntergang;
    TextView txtDatum;
    TextView txtSlider;
    TextView txtTimeZone;
    SeekBar Slider;
    CheckBox chkAuto;
    ImageView imgSonne;
    ImageView imgStrahl;
    ImageView imgKompass;
    ImageView imgMyLocation;
    ProgressBar progGPS;
    /**
     * The osmdroid map, static and null until initMap creates it; code that touches it checks
     * isMap, which onCreate sets just before initMap.
     */
    static MapView map = null;
    IMapController mapController = null;
    IGeoPoint startPoint = null;
    FusedLocationProviderClient fusedLocationClient = null;
    LocationCallback mLocationCallback = null;
    /**
     * Set to a marker string when showDialogEnableGPS opens the location settings; onResume clears
     * it and, if location is now enabled, starts getLastLocation.
     */
    String strIntent = "";
    AlerterDialog alerterDialog;
    /**
     * Ray overlay: computeSun creates a new bitmap and canvas of the map's measured size on each
     * call and reuses the single Paint.
     */
    Bitmap bitmap;
    Canvas canvas;
    Paint paint = new Paint();
    DBAdapter database;
    TextView EditTxtStandort;
    /**
     * Snapshot taken when showDialogSaveStandort opens; the positive button writes these values
     * plus the edited name into the database, so map moves made while the dialog is open do not
     * change what gets saved.
     */
    public String DiaDatum = "";
    public String DiaStandortName = "";
    public String DiaLat = "";
    public String DiaLon = "";
    public int DiaObjekthoehe = 0;
    public int DiaMapZoom = 0;
    public RequestQueue queue;
    /**
     * Counts timer ticks since initMap; only tick 2 re-centres the map and reveals the sun icon,
     * and from tick 2 on each tick refreshes isGPSEnabled.
     */
    int Counter = 0;
    final Context context = this;
    /**
     * True while the slider is being dragged; updateManuell then leaves the slider position alone
     * so the thumb does not jump under the finger.
     */
    boolean isSliding = false;
    /**
     * When true, slider changes recompute with the exact time held in CalAktuell instead of the
     * slider's quarter-hour time; setTime and the date screen entries set it, and starting a drag
     * clears it.
     */
    boolean isTimeDirect = false;
    boolean isGPS;
    /**
     * Whether location services are on; read in onCreate, on every timer tick from tick 2 on, and
     * in onResume after returning from the settings screen.
     */
    boolean isGPSEnabled;
    LocationManager locationManager;
    /**
     * Guards map access; set true in onCreate right before initMap creates the map.
     */
    boolean isMap;
    /**
     * Set before the date, settings or search screens open, so that onResume re-applies the
     * automatic checkbox and the possibly changed tile source once on return.
     */
    boolean isIntent;
    LinearLayout linLayoutDate;
    /**
     * Offset of the location's time zone from UTC in minutes at the CalAktuell instant;
     * TimeZoneFinden writes it and updateLive and computeSun read it.
     */
    int UTCLocaldiffMin;
    String strTimeZone;
    String strOffset;         //UTC +/- X
    /**
     * Drives the one-second sun update; onDestroy cancels it.
     */
    Timer myTimer = null;

    /**
     * Activity-private preferences; onCreate reads the keys below with defaults, and onPause
     * writes the same keys back.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Sets up the Volley singleton whose queue SucheStarten and onPause later fetch, so it has
        // to run before any map event.
        MyVolley.init(this.getApplicationContext());
        isMap = false;
        isGPS = false;

        database = new DBAdapter(this);
        // The cast requires the application object to be a Global instance; any other type throws
        // ClassCastException here.
        VarGlobal = ((Global) getApplicationContext());

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        prefs = getPreferences(MODE_PRIVATE);
        // Coordinates are stored as strings, because onPause writes them by string concatenation,
        // and are parsed back here; on first launch a preset location is used.
        VarGlobal.setStandortLat(Double.parseDouble(prefs.getString("STANDORTLAT", "40.17887")));          //aktuelle Standort Lat
        VarGlobal.setStandortLon(Double.parseDouble(prefs.getString ("STANDORTLON", "-3.51563")));             //aktuelle Standort Lon

        //Options:
        VarGlobal.setStandortName(prefs.getString("STANDORTNAME", "Chinchon, 28370 Madrid, Spain"));         //aktueller Standort Name
        VarGlobal.setObjekthoehe(prefs.getInt("OBJEKTHOEHE", 1));                         //Schatten
        VarGlobal.setIsTZstandort(prefs.getBoolean("ISTZSTANDORT", true));                       //Einstellungen Menü
        VarGlobal.setMapZoom(prefs.getInt("MAPZOOM", 3));                           //aktueller Map Zoom
        // Map visibility is forced on at every start rather than restored.
        VarGlobal.setIsKarteSichtbar(true);
        VarGlobal.setMapTileSource(prefs.getInt("MAPTILESOURCE", 3));                       //Einstellungen Menü
        VarGlobal.setMCount(prefs.getInt("MCOUNT", 0));                          //Einstellungen Menü Counter

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.app_name));

        // Drawer positions count every entry, including the section header at index 4, so the
        // click listener maps indexes 0 to 3 and 5 to 9 to actions and position 4 does nothing.
        result = new DrawerBuilder().withActivity(this).withRootView(R.id.drawer_container)
                .withToolbar(toolbar)
                .withDisplayBelowStatusBar(false)
                .withActionBarDrawerToggleAnimated(true)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(getString(R.string.s_d_0)).withIcon(FontAwesome.Icon.faw_map_marker).withSelectable(false).withIconColorRes(R.color.colorPrimaryDark).withTextColorRes(R.color.colorPrimaryDark),
                        new PrimaryDrawerItem().withName(getString(R.string.s_d_1)).withIcon(FontAwesome.Icon.faw_heart).withSelectable(false).withIconColorRes(R.color.colorPrimaryDark).withTextColorRes(R.color.colorPrimaryDark),
                        new PrimaryDrawerItem().withName(getString(R.string.s_d_2)).withIcon(FontAwesome.Icon.faw_calendar).withSelectable(false).withIconColorRes(R.color.colorPrimaryDark).withTextColorRes(R.color.colorPrimaryDark),
                        new PrimaryDrawerItem().withName(getString(R.string.s_d_3)).withIcon(FontAwesome.Icon.faw_cogs).withSelectable(false).withIconColorRes(R.color.colorPrimaryDark).withTextColorRes(R.color.colorPrimaryDark),
                        new SectionDrawerItem().withName(getString(R.string.s_d_4)),
                        new PrimaryDrawerItem().withName(getString(R.string.s_d_5)).withIcon(FontAwesome.Icon.faw_star).withSelectable(false).withIconColorRes(R.color.colorPrimaryDark).withTextColorRes(R.color.colorPrimaryDark),
                        new PrimaryDrawerItem().withName(getString(R.string.s_d_6)).withIcon(FontAwesome.Icon.faw_share).withSelectable(false).withIconColorRes(R.color.colorPrimaryDark).withTextColorRes(R.color.colorPrimaryDark),
                        new PrimaryDrawerItem().withName(getString(R.string.s_d_7)).withIcon(FontAwesome.Icon.faw_android).withSelectable(false).withIconColorRes(R.color.colorPrimaryDark).withTextColorRes(R.color.colorPrimaryDark),
                        new SecondaryDrawerItem().withName(getString(R.string.s_d_8)).withIcon(FontAwesome.Icon.faw_info).withSelectable(false).withIconColorRes(R.color.colorPrimaryDark).withTextColorRes(R.color.colorPrimaryDark),
                        new SecondaryDrawerItem().withName(getString(R.string.s_d_28)).withIcon(FontAwesome.Icon.faw_shield_alt).withSelectable(false).withIconColorRes(R.color.colorPrimaryDark).withTextColorRes(R.color.colorPrimaryDark)
                )
                .withOnDrawerItemClickListener((view, position, drawerItem) -> {
                    if (drawerItem instanceof Nameable) {
                        if (position == 0) {
                            Intent myIntent = new Intent(MainActivity.this, ActivitySearchAddress.class);
                            MainActivity.this.startActivity(myIntent);
                        }
                        if (position == 1) {
                            Intent myIntent = new Intent(MainActivity.this, MyStandorteActivity.class);
                            MainActivity.this.startActivity(myIntent);
                        }
                        // Opening the date picker marks the return for onResume and sets
                        // isTimeDirect, so the chosen time is kept exactly rather than snapped to
                        // the slider's quarter hour.
                        if (position == 2) {
                            isIntent = true;
                            isSliding = false;
                            isTimeDirect = true;
                            Intent myIntent = new Intent(MainActivity.this, DatumActivity.class);
                            MainActivity.this.startActivity(myIntent);
                        }
                        // Settings may change the tile source or the time zone option; isIntent
                        // makes onResume re-apply them.
                        if (position == 3) {
                            isIntent = true;
                            Intent myIntent = new Intent(MainActivity.this, EinstellungenActivity.class);
                            MainActivity.this.startActivity(myIntent);
                        }
                        // Opens this app's store page through the market scheme.
                        if (position == 5) {
                            Uri uri = Uri.parse("market://details?id=de.th.suncalcorg");
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            // With no app able to open the store link, the tap has no effect.
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException anfe) {
                            }
                        }
                        // Shares a fixed subject and text through the system chooser.
                        if (position == 6) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.s_d_9));
                            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.s_d_10));
                            startActivity(Intent.createChooser(sendIntent, getString(R.string.s_d_11)));
                        }
                        // Opens another app's store page through the market scheme.
                        if (position == 7) {
                            Uri uri = Uri.parse("market://details?id=de.th.mooncalcorg");
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            // With no app able to open the store link, the tap has no effect.
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException anfe) {
                            }
                        }
                        if (position == 8) {
                            Intent myIntent = new Intent(MainActivity.this, InfoActivity.class);
                            MainActivity.this.startActivity(myIntent);
                        }
                        if (position == 9) {
                            Intent myIntent = new Intent(MainActivity.this, DatenschutzActivity.class);
                            MainActivity.this.startActivity(myIntent);
                        }
                    }
                    // Returning false leaves the click unconsumed, so the drawer library handles
                    // it as usual.
                    return false;
                })
                .withSavedInstance(savedInstanceState)
                .withSelectedItem(-1)
                .build();

        imgStrahl = findViewById(R.id.imgStrahl);
        imgKompass = findViewById(R.id.imgKompass);
        imgMyLocation = findViewById(R.id.imgMyLocation);

        MoonCalc = new Mondverlauf();
        timeZoneMap = new TimeZoneMap();
        txtHorizontalwinkel = findViewById(R.id.txtHorizontalwinkel);
        txtSonnenhoehenwinkel = findViewById(R.id.txtSonnenhoehenwinkel);
        txtSchattenlaenge = findViewById(R.id.txtSchattenlaenge);
        txtSonnenaufgang = findViewById(R.id.txtSonnenaufgang);
        txtSonnenhoechststand = findViewById(R.id.txtSonnenhoechststand);
        txtSonnenuntergang = findViewById(R.id.txtSonnenuntergang);
        txtStandortName = findViewById(R.id.txtStandort);
        txtAufgang = findViewById(R.id.txtBez4);
        txtZenit = findViewById(R.id.txtBez5);
        txtUntergang = findViewById(R.id.txtBez6);
        txtDatum = findViewById(R.id.txtDatum);
        txtSlider = findViewById(R.id.txtSlider);
        txtTimeZone = findViewById(R.id.txtTimeZone);
        Slider = findViewById(R.id.seekBar);
        progGPS = findViewById(R.id.progGPS);
        imgSonne = findViewById(R.id.imgSonne);
        // Hidden until the second timer tick, by which time the map has been laid out and
        // computeSun can place the icon.
        imgSonne.setVisibility(View.INVISIBLE);

        txtSonnenaufgang.setOnClickListener(v -> {
            // Only text of exactly five characters, the HH:mm form such as 06:42, is turned into a
            // time; any other text leaves everything unchanged.
            if(txtSonnenaufgang.getText().toString().length() == 5){
                setTime(txtSonnenaufgang.getText().toString());
                Toast.makeText(getBaseContext(), getString(R.string.s_d_12), Toast.LENGTH_SHORT).show();
            }
        });
        // The label next to each time acts like the time value itself and reads the value view's
        // text, not its own.
        txtAufgang.setOnClickListener(v -> {
            if(txtSonnenaufgang.getText().toString().length() == 5){
                setTime(txtSonnenaufgang.getText().toString());
                Toast.makeText(getBaseContext(), getString(R.string.s_d_12), Toast.LENGTH_SHORT).show();
            }
        });
        txtSonnenhoechststand.setOnClickListener(v -> {
            if(txtSonnenhoechststand.getText().toString().length() == 5){
                setTime(txtSonnenhoechststand.getText().toString());
                Toast.makeText(getBaseContext(), getString(R.string.s_d_13), Toast.LENGTH_SHORT).show();
            }
        });
        txtZenit.setOnClickListener(v -> {
            if(txtSonnenhoechststand.getText().toString().length() == 5){
                setTime(txtSonnenhoechststand.getText().toString());
                Toast.makeText(getBaseContext(), getString(R.string.s_d_13), Toast.LENGTH_SHORT).show();
            }
        });
        txtSonnenuntergang.setOnClickListener(v -> {
            if(txtSonnenuntergang.getText().toString().length() == 5){
                setTime(txtSonnenuntergang.getText().toString());
                Toast.makeText(getBaseContext(), getString(R.string.s_d_14), Toast.LENGTH_SHORT).show();
            }
        });
        txtUntergang.setOnClickListener(v -> {
            if(txtSonnenuntergang.getText().toString().length() == 5){
                setTime(txtSonnenuntergang.getText().toString());
                Toast.makeText(getBaseContext(), getString(R.string.s_d_14), Toast.LENGTH_SHORT).show();
            }
        });

        txtStandortName.setText(VarGlobal.getStandortName());

        txtSlider.setVisibility(View.INVISIBLE);
        progGPS.setVisibility(View.GONE);
        // Location button: asks for the fine location permission through the permissions library;
        // once it is granted, it either offers to enable location services or fetches the
        // position.
        imgMyLocation.setOnClickListener(view -> {
            String[] permissions = new String[] { "android.permission.ACCESS_FINE_LOCATION" };
            String rationale = getString(R.string.standortgenehmigung);

            Permissions.Options options = new Permissions.Options()
                    .setRationaleDialogTitle(getString(R.string.berechtigungen_erforderlich))
                    .setSettingsDialogTitle(getString(R.string.berechtigungen_erforderlich))
                    .setSettingsDialogMessage(getString(R.string.berechtigungdauerhaft));

            Permissions.check(context, permissions, rationale, options, new PermissionHandler() {
                @Override
                public void onGranted() {
                    if (!isGPSEnabled) {
                        // Shows the enable-location dialog 100 ms later through the main looper
                        // instead of directly inside the permission callback.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> showDialogEnableGPS(), 100);
                    } else {
                        getLastLocation();
                    }
                }
                @Override
                public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                    Toast.makeText(context, "Denied ACCESS_FINE_LOCATION", Toast.LENGTH_LONG).show();
                }
            });

        });

        // Initial location services state; the timer refreshes it later.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        isGPSEnabled = LocationManagerCompat.isLocationEnabled(locationManager);
        VarGlobal.setIsGPSenabled(isGPSEnabled);

        // seekbar event
        Slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progressChanged = 0;
            String progressTime = "00:00";
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignored in automatic mode, so the setProgress call that updateLive makes every
                // second does not start a manual recompute.
                if (!VarGlobal.getIsAutomatik()) {
                    // one step = 15 minutes
                    progressChanged = progress * 15 * 60;
                    // Example: progress 26 gives 26 × 900 = 23400 s, formatted as 06:30:00 and
                    // shown above the slider.
                    progressTime = getDurationString(progressChanged);
                    txtSlider.setText(progressTime);

                    // Hour and minute are read back out of the formatted text; the date comes from
                    // CalAktuell, so dragging never changes the day, and seconds are set to zero.
                    String[] separated = progressTime.split(":");
                    Calendar c = Calendar.getInstance();
                    c.set(VarGlobal.getCalAktuell().get(Calendar.YEAR), VarGlobal.getCalAktuell().get(Calendar.MONTH), VarGlobal.getCalAktuell().get(Calendar.DAY_OF_MONTH), Integer.parseInt(separated[0]), Integer.parseInt(separated[1]), 0);

                    // With isTimeDirect set, the exact stored time takes precedence over the
                    // slider's rounded value.
                    if (isTimeDirect) {
                        updateManuell(VarGlobal.getCalAktuell().getTime());
                    } else {
                        updateManuell(c.getTime());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the slider switches to manual mode: the checkbox and the global
                // automatic flag are both cleared, so the timer stops calling updateLive.
                isTimeDirect = false;
                isSliding = true;
                chkAuto.setChecked(false);
                VarGlobal.setIsAutomatik(false);
                txtSlider.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The time bubble is visible only during a drag.
                isSliding = false;
                txtSlider.setVisibility(View.INVISIBLE);
            }
        });
        // --- checkbox ---
        chkAuto = findViewById(R.id.chkAuto);
        // The checkbox state becomes the automatic flag, which the next timer tick reads to decide
        // whether to call updateLive; TimeZoneFinden refreshes the offset label immediately.
        chkAuto.setOnClickListener(v -> {
            VarGlobal.setIsAutomatik(((CheckBox) v).isChecked());
            TimeZoneFinden();
        });

        // A long press shows the name and coordinates; a plain click opens the address search.
        txtStandortName.setOnLongClickListener(v -> {             //Name Standort manuelle Einstellungen drücken
            showDialogStandort();
            return true;
        });

        txtStandortName.setOnClickListener(v -> {  //eintragen Standort Name
            isIntent=true;
            Intent intent = new Intent(getApplicationContext(), ActivitySearchAddress.class);
            startActivity(intent);
        });

        linLayoutDate = findViewById(R.id.layoutDate);
        // The date row opens the date screen with the same flags as the drawer entry, except that
        // isSliding is not reset here.
        linLayoutDate.setOnClickListener(view -> {
            isIntent = true;
            isTimeDirect = true;
            Intent i = new Intent(getApplicationContext(), DatumActivity.class);
            startActivity(i);
        });

        // Each launch starts in automatic mode, whatever the previous session used.
        VarGlobal.setIsAutomatik(true);

        // The rating prompt appears only after 5 days since install and 5 launches, with a one-day
        // reminder interval and a later button.
        AppRate.with(this)
                .setInstallDays(5)
                .setLaunchTimes(5)
                .setRemindInterval(1)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(which -> { // callback listener.
                })
                .monitor();

        AppRate.showRateDialogIfMeetsConditions(this);

        // Set before initMap so that the timer's ticks and the map listeners treat the map as
        // available.
        isMap = true;
        isGPS = true;

        initMap();
    }


    /**
     * Configures osmdroid's tile cache, builds the MapView with its tile source and zoom limits,
     * stacks the overlay views above it, hooks map movement to recomputes and reverse lookups, and
     * starts the timer.
     */
    private void initMap() {
        //--------Start Map--------------------------
        long NumberOfBytesPreference;
        // The cache limit is 40 MB below Android N and 80 MB otherwise, and trimming starts at 82%
        // of it; for example, 80 MB = 83886080 bytes gives a trim level of 68786585 bytes.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            NumberOfBytesPreference = 40L * 1024 * 1024;       //40MB
        } else {
            NumberOfBytesPreference = 80L * 1024 * 1024;           //80MB
        }
        long lowspace = (long) (NumberOfBytesPreference * 0.82);  //82%

        // osmdroid sends this user agent with tile downloads; the cache lives under the app's
        // internal files directory, which needs no storage permission.
        Configuration.getInstance().setUserAgentValue("de.th.suncalcorg");
        File sdcard = context.getFilesDir(); //internal storage
        File osmdroidBasePath = new File(sdcard, "osmdroid");
        File osmdroidTileCache = new File(osmdroidBasePath, "tiles");
        Configuration.getInstance().setOsmdroidBasePath(osmdroidBasePath);
        Configuration.getInstance().setOsmdroidTileCache(osmdroidTileCache);
        Configuration.getInstance().setTileFileSystemCacheMaxBytes(NumberOfBytesPreference);
        Configuration.getInstance().setTileFileSystemCacheTrimBytes(lowspace);

        RelativeLayout rlkl = findViewById(R.id.layKarte);
        map = new MapView(this);
        // The minimum zoom is never below 3: a source allowing zoom 0 gets 3, and a source
        // starting at 5 keeps 5. The maximum is fixed at 20.
        map.setTileSource(MapTileSources.getTileSource(VarGlobal.getMapTileSource()));
        map.setMaxZoomLevel(20.0);
        if (MapTileSources.getTileSource(VarGlobal.getMapTileSource()).getMinimumZoomLevel() <= 3) {     //min Zoom 3
            map.setMinZoomLevel(3.0);
        } else {
            map.setMinZoomLevel((double) MapTileSources.getTileSource(VarGlobal.getMapTileSource()).getMinimumZoomLevel());
        }
        MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.MATCH_PARENT, MapView.LayoutParams.MATCH_PARENT, null, 0, 0, 0); //karte
        map.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT);
        map.setMultiTouchControls(true);
        mapController = map.getController();

        // Starts centred on the restored location at the restored zoom.
        startPoint = new GeoPoint(VarGlobal.getStandortLat(), VarGlobal.getStandortLon());
        mapController.setZoom(Double.valueOf(VarGlobal.getMapZoom()));
        mapController.setCenter(startPoint);

        CompassOverlay mCompassOverlay = new CompassOverlay(this, map);
        mCompassOverlay.enableCompass();
        map.getOverlays().add(mCompassOverlay);

        map.invalidate();
        // The map is added after the overlay views, so each overlay is removed and added again to
        // move it above the map; views added later draw on top, ending with the time zone label.
        rlkl.addView(map, params);
        imgKompass.invalidate();
        rlkl.removeView(imgKompass);    //reihenfolge
        rlkl.addView(imgKompass);
        imgStrahl.invalidate();
        rlkl.removeView(imgStrahl);
        rlkl.addView(imgStrahl);
        imgSonne.invalidate();
        rlkl.removeView(imgSonne);
        rlkl.addView(imgSonne);
        txtSlider.invalidate();
        rlkl.removeView(txtSlider);
        rlkl.addView(txtSlider);
        txtTimeZone.invalidate();
        rlkl.removeView(txtTimeZone);
        rlkl.addView(txtTimeZone);

        // DelayedMapListener passes events on only after movement has paused for 1500 ms, so one
        // drag leads to one recompute and one reverse lookup.
        map.addMapListener(new DelayedMapListener(new MapListener() {
            @Override
            public boolean onZoom(ZoomEvent event) {
                // Zooming stores the new centre and the zoom truncated to an int (12.7 becomes
                // 12), then requests the place name; in automatic mode the next timer tick
                // recomputes the sun.
                VarGlobal.setStandortLat(map.getMapCenter().getLatitude());
                VarGlobal.setStandortLon(map.getMapCenter().getLongitude());
                VarGlobal.setMapZoom((int) map.getZoomLevelDouble());
                SucheStarten("" + VarGlobal.getStandortLat(), "" + VarGlobal.getStandortLon(), "" + VarGlobal.getMapZoom());
                return true;
            }
            @Override
            public boolean onScroll(ScrollEvent event) {
                // Scrolling changes the location, so the sun is recomputed right away, with the
                // live time when the checkbox is ticked and with the stored time otherwise.
                VarGlobal.setMapZoom((int) map.getZoomLevelDouble());
                VarGlobal.setStandortLat(map.getMapCenter().getLatitude());
                VarGlobal.setStandortLon(map.getMapCenter().getLongitude());
                if (chkAuto.isChecked()) {
                    updateLive();
                } else {
                    updateManuell(VarGlobal.getCalAktuell().getTime());
                }
                SucheStarten("" + VarGlobal.getStandortLat(), "" + VarGlobal.getStandortLon(), "" + VarGlobal.getMapZoom());
                TimeZoneFinden();
                return true;
            }
        }, 1500));

        //TimerJob Sonnenstand
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }
        }, 0, 1000);

    }

    /**
     * Runs on the timer thread and posts the same Runnable to the UI thread every second.
     */
    private void TimerMethod() {
        this.runOnUiThread(Timer_Tick);
    }

    private final Runnable Timer_Tick = new Runnable() {
        @Override
        public void run() {
            //This method runs in the same thread as the UI and gets executed every second.
            try {
                // The count keeps rising; below it only matters whether it equals 2 or is at least
                // 2.
                Counter = Counter + 1;

                // By the second tick the map has a size, so it is re-centred on the stored
                // location and the sun icon appears.
                if (Counter == 2) {
                    startPoint = new GeoPoint(VarGlobal.getStandortLat(), VarGlobal.getStandortLon());
                    imgSonne.setVisibility(View.VISIBLE);
                    if (isMap) {
                        mapController.setZoom(Double.valueOf(VarGlobal.getMapZoom()));
                        mapController.setCenter(startPoint);
                    }
                }

                if (Counter >= 2) {       //GPS Status
                    isGPSEnabled = LocationManagerCompat.isLocationEnabled(locationManager);
                }

                // Live mode recomputes once per second with the current time.
                if (VarGlobal.getIsAutomatik()) {
                    updateLive();    //Live = TIMER 1sec
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Needs both the fine location permission and enabled location services; if either is missing
     * it shows a toast and makes no request.
     */
    private void getLastLocation() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (isGPSEnabled) {
                // The spinner replaces the button until one of the three outcomes below restores
                // it.
                progGPS.setVisibility(View.VISIBLE);
                imgMyLocation.setVisibility(View.GONE);

                // High-accuracy updates every 10 s, and at most every 5 s, keep the fused provider
                // running during the two seconds before the last known position is read; the
                // callback itself only logs each latitude.
                LocationRequest mLocationRequest = LocationRequest.create();
                mLocationRequest.setInterval(10000);
                mLocationRequest.setFastestInterval(5000);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        for (Location location : locationResult.getLocations()) {
                            Log.w("Lat", location.getLatitude() + "");
                        }
                    }
                };
                fusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);

                // Reads the last known position 2 s later; in each of the three outcomes, updates
                // are stopped and the button comes back.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    fusedLocationClient.getLastLocation()
                            .addOnSuccessListener(this, location -> {
                                // Got last known location. In some rare situations this can be null.
                                if (location != null) {
                                    // Shows the coordinates for 4000 ms, stores them globally and
                                    // zooms the map around them to the tile source's maximum zoom.
                                    Alerter.make(context, false, Alerter.ICON_CUSTOM, true, ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark), getString(R.string.my_location), "<br>Lat: " + location.getLatitude() + "<br>Lon: " + location.getLongitude(), Alerter.TOP, 4000);
                                    Alerter.getInstance().setAlerterIcon(R.string.fas_map_marker_alt);
                                    Alerter.getInstance().show();
                                    VarGlobal.setStandortLat(location.getLatitude());
                                    VarGlobal.setStandortLon(location.getLongitude());
                                    progGPS.setVisibility(View.GONE);
                                    imgMyLocation.setVisibility(View.VISIBLE);
                                    StopLocationUpdate();
                                    startPoint = new GeoPoint(VarGlobal.getStandortLat(), VarGlobal.getStandortLon());
                                    if (isMap) {
                                        mapController.setZoom((double) MapTileSources.getTileSource(VarGlobal.getMapTileSource()).getMaximumZoomLevel());
                                        mapController.setCenter(startPoint);
                                    }
                                } else {
                                    // With no position available, only an error banner is shown,
                                    // and the stored location stays as it was.
                                    Alerter.make(context, false, Alerter.ICON_ERROR, true, ContextCompat.getColor(getApplicationContext(), R.color.colorRed), getString(R.string.error), getString(R.string.location_notfound), Alerter.TOP).show();
                                    progGPS.setVisibility(View.GONE);
                                    imgMyLocation.setVisibility(View.VISIBLE);
                                    StopLocationUpdate();
                                }
                            })
                            .addOnFailureListener(e -> {
                                Toast.makeText(context, "Error trying to get last GPS location!", Toast.LENGTH_LONG).show();
                                progGPS.setVisibility(View.GONE);
                                imgMyLocation.setVisibility(View.VISIBLE);
                                StopLocationUpdate();
                                e.printStackTrace();
                            });
                }, 2000);
            } else {
                Toast.makeText(context, "Error! GPS is not Enabled!", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "Error! ACCESS_FINE_LOCATION", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Recomputes for a chosen instant: stores it as CalAktuell, moves the slider to its quarter
     * hour, then draws the sun.
     */
    private void updateManuell(Date zeitstempel) {
        // The offset is worked out before the new instant is stored, so TimeZoneFinden sees the
        // previous CalAktuell.
        TimeZoneFinden();

        Calendar date = Calendar.getInstance();
        Calendar date60 = Calendar.getInstance();
        date.setTime(zeitstempel);
        VarGlobal.setCalAktuell(date);

        // Midnight of the same day is the slider's origin. Example: 14:37:20 is 52640 s after
        // midnight, and integer division by 15 and then 60 gives 58, the slider step for 14:30.
        date60.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        Date olddate = date60.getTime();
        long diff = date.getTimeInMillis() - olddate.getTime();
        long seconds = diff / 1000;
        int diffTime = Math.round(seconds / 15 / 60);

        // During a drag the slider already shows the user's own position.
        if (!isSliding) {
            Slider.setProgress(diffTime);
        }

        computeSun(zeitstempel);
    }

    /**
     * Recomputes for the current moment, shown either on the device clock or on the location's
     * local clock.
     */
    private void updateLive() {
        TimeZoneFinden();

        TimeZone timezone = TimeZone.getDefault();
        Calendar date = Calendar.getInstance();
        Calendar date60 = Calendar.getInstance();
        Date zeitstempel = new Date();

        // With the location time zone option on, the instant is shifted by the location offset
        // minus the device offset, so formatting it in the device zone shows the location's clock.
        // Example: with the device at UTC+1 reading 12:00 and the location at UTC−5, 12:00 − 300
        // min − 60 min gives 06:00.
        if (VarGlobal.getIsTZstandort()) {
            zeitstempel.setTime(zeitstempel.getTime() + (UTCLocaldiffMin * 60 * 1000) - timezone.getOffset(zeitstempel.getTime()));
        }
        date.setTime(zeitstempel);
        VarGlobal.setCalAktuell(date);

        date60.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        Date olddate = date60.getTime();
        long diff = date.getTimeInMillis() - olddate.getTime();
        long seconds = diff / 1000;

        int diffTime = Math.round(seconds / 15 / 60);
        // Unlike updateManuell, this always moves the slider; onProgressChanged ignores the change
        // while automatic mode is on.
        Slider.setProgress(diffTime);
        computeSun(zeitstempel);
    }

    /**
     * Feeds time and location to the calculator, writes the angles, shadow length, rise,
     * culmination and set times and the time stamp into the views, then places the sun icon and
     * the ray over the map.
     */
    private void computeSun(Date zeitstempel)  {
        DecimalFormat df = new DecimalFormat("#0.00");
        DecimalFormat df1 = new DecimalFormat("#0.0");
        DecimalFormat df2 = new DecimalFormat("#0");
        SimpleDateFormat date = new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        String objHoehe;
        String strZeitstempel;

        // The calculator gets the device zone's offset when the location zone option is off, and
        // otherwise the location's offset from TimeZoneFinden.
        if (!VarGlobal.getIsTZstandort()) {
            MoonCalc.getMoonPosition(zeitstempel, VarGlobal.getStandortLat(), VarGlobal.getStandortLon(), getUTCdiffMin(zeitstempel));
        } else {
            MoonCalc.getMoonPosition(zeitstempel, VarGlobal.getStandortLat(), VarGlobal.getStandortLon(), UTCLocaldiffMin);
        }

        // Converts radians to degrees; the azimuth also gets 180 added, so a raw value of 0 rad
        // shows as 180.00°.
        double SunAz = (MoonCalc.SunAzimuth * 180 / Math.PI + 180);
        double SunAl = MoonCalc.SunAltitude * 180 / Math.PI;

        // The shadow of an object of the configured height is height / tan(altitude), computed
        // only when the sun is at least 0.01° high. Example: 1 m at 30° gives 1.73m, and at 0.5°
        // it gives 114.6m (one decimal from 100 up, none from 1000 up). Decimal separators follow
        // the default locale.
        if (SunAl >= 0.01) {
            double a = VarGlobal.getObjekthoehe() / Math.tan(MoonCalc.SunAltitude);
            if (a < 100) {
                objHoehe = df.format(a) + "m";
            } else if (a >= 1000) {
                objHoehe = df2.format(a) + "m";
            } else {
                objHoehe = df1.format(a) + "m";
            }
        } else {
            objHoehe = "n/a";
        }

        txtHorizontalwinkel.setText(df.format(SunAz) + "°");
        txtSonnenhoehenwinkel.setText(df.format(SunAl) + "°");
        txtSchattenlaenge.setText(objHoehe);
        // Time strings are shown exactly as the calculator left them, and the tap handlers later
        // parse that same text.
        txtSonnenaufgang.setText(MoonCalc.SunAufgang);
        txtSonnenhoechststand.setText(MoonCalc.SunKulmination);
        txtSonnenuntergang.setText(MoonCalc.SunUntergang);

        // The label is the device zone from getUTCdiff, which brings its own leading space, or the
        // location offset computed by TimeZoneFinden.
        if (!VarGlobal.getIsTZstandort()) {
            strZeitstempel = date.format(zeitstempel) + getUTCdiff(zeitstempel);
        } else {
            strZeitstempel = date.format(zeitstempel) + " " + strOffset;
        }

        txtDatum.setText(strZeitstempel);

        //----------------Richtung -------------------------------------------------------------
        if (MoonCalc.SunAltitude < -0.008) {
            imgSonne.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sun32grey));
        } else {
            imgSonne.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sun32));
        }

        if (isMap) {
            //Strahl
            float x = map.getX();         //links/rechts -> map ganzes fenster
            float y = map.getY();         //oben/unten -> map ganzes fenster
            double radius;
            double radiusAngle;
            double cX;
            double cY;
            // The screen angle is the azimuth plus π/2, with y growing downwards, so a raw azimuth
            // of 0 (shown as 180°) points straight down from the centre.
            double angle = MoonCalc.SunAzimuth + Math.PI / 2;
            float rayX;
            float rayY;
            int sonneX;
            int sonneY;

            cX = (map.getWidth() / 2.0);            //Mitte x der Karte
            cY = (map.getHeight() / 2.0);           //Mitte y der Karte

            // The radius is half the shorter map side minus the icon height, then scaled by
            // cos(altitude) so that a high sun sits nearer the centre. Example: a 1000×800 map and
            // a 32 px icon give 368 px at the horizon and 184 px at 60°.
            if (map.getHeight() <= map.getWidth()) {
                radius = (map.getHeight() / 2.0) - imgSonne.getHeight();
            } else {
                radius = (map.getWidth() / 2.0) - imgSonne.getHeight();
            }
            radiusAngle = radius * Math.cos(MoonCalc.SunAltitude);

            //Kreis
            double xP = (radiusAngle * Math.cos(angle) + cX + x - imgSonne.getHeight() / 2.0);  //x Sonne
            double yP = (radiusAngle * Math.sin(angle) + cY + y - imgSonne.getHeight() / 2.0);  //y Sonne
            imgSonne.setX((float) xP);
            imgSonne.setY((float) yP);

            //center - Sonne
            double rayXD = (radiusAngle * Math.cos(angle) + cX + x);
            double rayYD = (radiusAngle * Math.sin(angle) + cY + y);
            rayX = (float) rayXD;
            rayY = (float) rayYD;
            sonneX = (int) rayX;
            sonneY = (int) rayY;

            int lineX = (int) cX;
            int lineY = (int) cY;

            int intScreenWidth;
            int intScreenHeight;

            intScreenHeight = map.getMeasuredHeight();
            intScreenWidth = map.getMeasuredWidth();

            // The measured size is 0 before layout, and then no bitmap is made. Each later call
            // sets a new empty bitmap on imgStrahl, so the old ray disappears, and with the sun
            // below the threshold nothing new is drawn.
            if ((intScreenHeight > 0) && (intScreenWidth > 0)) {
                bitmap = Bitmap.createBitmap(intScreenWidth, intScreenHeight, Bitmap.Config.ARGB_8888);
                paint.setColor(Color.YELLOW);
                paint.setStyle(Paint.Style.STROKE);
                // Draws a 13 px wide yellow line, partly transparent (alpha 180 of 255).
                paint.setStrokeWidth(13.0f);
                paint.setAlpha(180);

                paint.setAntiAlias(true);
                canvas = new Canvas(bitmap);
                imgStrahl.setImageBitmap(bitmap);
                if (MoonCalc.SunAltitude >= -0.008) {
                    canvas.drawLine(lineX, lineY, sonneX, sonneY, paint);
                }
            }
        }

    }

    /**
     * Reverse-geocodes the map centre through the OpenStreetMap Nominatim service, asking for XML
     * with address details, and hands the reply to parseXML.
     */
    private void SucheStarten(String Lat, String Lon, String MapZoom) {
        String fullUrl;
        String strMapZoom = "";

        // The zoom sent to the service is clamped to 1..18, so 20 becomes 18 and 0 becomes 1.
        if (Integer.parseInt(MapZoom) > 18) {
            strMapZoom = "18";
        } else {
            strMapZoom = MapZoom;
        }

        if (Integer.parseInt(MapZoom) < 1) {
            strMapZoom = "1";
        }

        fullUrl = "https://nominatim.openstreetmap.org/reverse?format=xml&lat=" + Lat + "&lon=" + Lon + "&zoom=" + strMapZoom + "&addressdetails=1&email=mail@app.example";
        queue = MyVolley.getRequestQueue();
        // Volley delivers both callbacks on the main thread, so the views are updated directly; a
        // network error shows a toast and sets the name to ?.
        StringRequest getRequest = new StringRequest(fullUrl,
                response -> {
                    // parseXML catches its own parse failures; this catch only prints.
                    try {
                        parseXML(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    VarGlobal.setStandortName("?");
                    txtStandortName.setText(VarGlobal.getStandortName());
                });
        // Access the RequestQueue through your singleton class.
        queue.add(getRequest);
    }

    /**
     * Builds a one-line place name from the first addressparts element of the reply and stores it
     * globally and in the name view.
     */
    private void parseXML(String strXML) {
        try {
            String strStandortName = "";
            String strVillage = "";
            String strTown = "";
            String strCity = "";
            String strCounty = "";
            String strRoad = "";
            String strPostcode = "";
            String strHouseNumber = "";
            String strCountry = "";

            // A reply of 10 characters or fewer is ignored, and the previous name stays.
            if (strXML.length() > 10) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document document = builder.parse(new ByteArrayInputStream(strXML.getBytes()));

                // Each part is the text of the first element with that tag inside addressparts,
                // and a missing tag leaves the part empty. Without an addressparts element the
                // root is null, and the catch below sets the name to ?.
                Element rootElement = (Element) document.getElementsByTagName("addressparts").item(0);
                Node nodeVillage = rootElement.getElementsByTagName("village").item(0);
                if (nodeVillage instanceof Element) {
                    strVillage = nodeVillage.getTextContent();
                }
                Node nodeTown = rootElement.getElementsByTagName("town").item(0);
                if (nodeTown instanceof Element) {
                    strTown = nodeTown.getTextContent();
                }
                Node nodeCity = rootElement.getElementsByTagName("city").item(0);
                if (nodeCity instanceof Element) {
                    strCity = nodeCity.getTextContent();
                }
                Node nodeCounty = rootElement.getElementsByTagName("county").item(0);
                if (nodeCounty instanceof Element) {
                    strCounty = nodeCounty.getTextContent();
                }
                Node nodeCountry = rootElement.getElementsByTagName("country").item(0);
                if (nodeCountry instanceof Element) {
                    strCountry = nodeCountry.getTextContent();
                }
                Node nodeRoad = rootElement.getElementsByTagName("road").item(0);
                if (nodeRoad instanceof Element) {
                    strRoad = nodeRoad.getTextContent();
                }
                Node nodePostcode = rootElement.getElementsByTagName("postcode").item(0);
                if (nodePostcode instanceof Element) {
                    strPostcode = nodePostcode.getTextContent();
                }
                Node nodeHouseNumber = rootElement.getElementsByTagName("house_number").item(0);
                if (nodeHouseNumber instanceof Element) {
                    strHouseNumber = nodeHouseNumber.getTextContent();
                }

                // Format Adresse in einem String
                if (!strRoad.equals("")) {
                    if (!strHouseNumber.equals("")) {
                        strStandortName = strStandortName + strRoad + " " + strHouseNumber + ", ";
                    } else {
                        strStandortName = strStandortName + strRoad + ", ";
                    }
                }
                if (!strPostcode.equals("")) {
                    strStandortName = strStandortName + strPostcode + " ";
                }
                if (!strVillage.equals("")) {
                    strStandortName = strStandortName + strVillage;
                } else if (!strTown.equals("")) {
                    strStandortName = strStandortName + strTown;
                } else if (!strCity.equals("")) {
                    strStandortName = strStandortName + strCity;
                } else if (!strCounty.equals("")) {
                    strStandortName = strStandortName + strCounty;
                }

                // A comma goes before the country only when something precedes it; a reply with
                // just a country gives the country alone.
                if (!strCountry.equals("")) {
                    if (!strStandortName.equals("")) {
                        strStandortName = strStandortName + ", " + strCountry;
                    } else {
                        strStandortName = strStandortName + strCountry;
                    }
                }

                VarGlobal.setStandortName(strStandortName);
                txtStandortName.setText(strStandortName);
            }
        } catch (Exception e) {
            VarGlobal.setStandortName("?");
            txtStandortName.setText(VarGlobal.getStandortName());
            e.printStackTrace();
        }
    }

    /**
     * Read-only dialog with the name and the raw coordinates; tapping outside does not dismiss it,
     * and only OK closes it.
     */
    public void showDialogStandort() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View subView = inflater.inflate(R.layout.dialog_standort, null);

        final TextView title = subView.findViewById(R.id.txtStandortDialog);
        // HTML is used only for bold text; fromHtml turns the markup into spans.
        title.setText(Html.fromHtml("<strong>" + VarGlobal.getStandortName() + "</strong><br><br> Lat: <strong>" + VarGlobal.getStandortLat() + "</strong><br> Lon: <strong>" + VarGlobal.getStandortLon() + "</strong>"), TextView.BufferType.SPANNABLE);

        alerterDialog=new AlerterDialog(context)
                .setDialogPosition(AlerterDialog.Position.CENTER)     //Option to set the dialog position
                .setDialogCustomView(subView)                     //Set your custom view you want to inflate in dialog body
                .setDialogCancelable(false)                             //Option to set the dialog cancelable so it doesn't dismiss on tap outside
                .setDialogAnimation(true)                               //Setting this to false disable the animation added in dialog
                .setDialogRadius(40)                               //Custom radius of dialog
                .setDialogClickDismiss(false)
                .setDialogCloseDuration(0)
                .setDialogTypeFace(ResourcesCompat.getFont(this,R.font.sharetech_regular))//custom font used in whole dialog
                .setHeaderFontAwesomeIcon(R.string.fas_map_marker_alt, 0.85F)
                .setHeaderFontAwesomeIconColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSuccess))
                .setHeaderIconEnable(true)                      //Option to set enable the icon on header
                .setHeaderIconAnimate(true)
                .setButtonRadius(80)                //Common option for all buttons
                .setButtonStrokeSize(0)                                      //Common option for all buttons
                .setPositiveButtonText("OK")
                .setPositiveButtonColor(getResources().getColor(R.color.alert_white))
                .setPositiveButtonTextColor(getResources().getColor(R.color.alert_green))
                .setPositiveButtonStrokeColor(getResources().getColor(R.color.alert_green))
                .addPositiveButtonListener(() -> {
                    alerterDialog.dismissAlert();
                });

        alerterDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Offers to open the location settings; YES checks isGPSEnabled again and opens the settings
     * only when location is still off.
     */
    private void showDialogEnableGPS() {
        // Dialog Intent GPS
        alerterDialog = new AlerterDialog(context)
                .setDialogPosition(AlerterDialog.Position.TOP)          //Option to set the dialog position
                .setDialogCancelable(false)                             //Option to set the dialog cancelable so it doesn't dismiss on tap outside
                .setDialogAnimation(true)                               //Setting this to false disable the animation added in dialog
                .setDialogRadius(40)                                    //Custom radius of dialog
                .setDialogClickDismiss(false)
                .setDialogCloseDuration(0)
                .setDialogTypeFace(ResourcesCompat.getFont(this, R.font.sharetech_regular))  //custom font used in whole dialog
                .setDialogBackgroundColor(getResources().getColor(R.color.alert_white))
                .setDialogTextColor(getResources().getColor(R.color.colorPrimary))

                .setDialogTitel(getString(R.string.s_d_21))                                   //Alert Dialog set titel
                .setHeaderFontAwesomeIcon(R.string.fas_search_location, 0.75F)
                .setHeaderFontAwesomeIconColor(ContextCompat.getColor(getApplicationContext(), R.color.alert_green))
                .setHeaderIconEnable(true)                      //Option to set enable the icon on header
                .setHeaderIconAnimate(true)
                .setButtonRadius(80)                //Common option for all buttons in custom view
                .setButtonStrokeSize(0)                                      //Common option for all buttons
                .setPositiveButtonText(getString(R.string.YES))
                .setPositiveButtonColor(getResources().getColor(R.color.alert_white))
                .setPositiveButtonTextColor(getResources().getColor(R.color.alert_green))
                .setPositiveButtonStrokeColor(getResources().getColor(R.color.alert_green))
                .setNegativeButtonText(getString(R.string.NO))
                .setNegativeButtonColor(getResources().getColor(R.color.alert_white))
                .setNegativeButtonTextColor(getResources().getColor(R.color.colorTextDark))
                .setNegativeButtonStrokeColor(getResources().getColor(R.color.alert_green))

                .addPositiveButtonListener(() -> {
                    if (!isGPSEnabled) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                        // The marker tells onResume that the user is returning from the settings
                        // screen.
                        strIntent = "LOCATION_SOURCE_SETTINGS";
                    }
                    alerterDialog.dismissAlert();
                })
                .addNegativeButtonListener(() -> {
                    alerterDialog.dismissAlert();
                });
        alerterDialog.show(getSupportFragmentManager(), "");
    }


    /**
     * Save dialog: shows coordinates, time stamp and zoom, lets the user edit the name, and
     * inserts a database row on confirm.
     */
    public void showDialogSaveStandort() {       //  Standort speichern
        LayoutInflater inflater = LayoutInflater.from(this);
        View subView = inflater.inflate(R.layout.dialog_save_standort, null);

        final TextView title = subView.findViewById(R.id.txtStandortDialog);
        EditTxtStandort = subView.findViewById(R.id.EditTxtStandortDialog);
        // The name field wraps over any number of lines instead of scrolling sideways.
        EditTxtStandort.setHorizontallyScrolling(false);
        EditTxtStandort.setMaxLines(Integer.MAX_VALUE);

        Date date = new Date();
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        // Coordinates keep at most six decimals and drop trailing zeros, so 40.178870 is saved as
        // 40.17887.
        DecimalFormat myFormat = new DecimalFormat("0.######");

        DiaDatum = df.format(date);
        DiaLat = "0";
        DiaLon = "0";
        DiaObjekthoehe = VarGlobal.getObjekthoehe();
        DiaMapZoom = VarGlobal.getMapZoom();
        DiaStandortName = VarGlobal.getStandortName();
        DiaLat = myFormat.format(VarGlobal.getStandortLat());
        DiaLon = myFormat.format(VarGlobal.getStandortLon());

        EditTxtStandort.setText(DiaStandortName);
        title.setText("Lat: " + DiaLat + "\nLon: " + DiaLon + "\n" + DiaDatum + "\n" + "Map Zoom: " + DiaMapZoom);

        alerterDialog = new AlerterDialog(context)
                .setDialogPosition(AlerterDialog.Position.CENTER)     //Option to set the dialog position
                .setDialogCustomView(subView)                     //Set your custom view you want to inflate in dialog body
                .setDialogCancelable(false)                             //Option to set the dialog cancelable so it doesn't dismiss on tap outside
                .setDialogAnimation(true)                               //Setting this to false disable the animation added in dialog
                .setDialogRadius(40)                                    //Custom radius of dialog
                .setDialogClickDismiss(false)
                .setDialogCloseDuration(0)
                .setDialogTypeFace(ResourcesCompat.getFont(this, R.font.sharetech_regular))  //custom font used in whole dialog
                .setHeaderFontAwesomeIcon(R.string.fas_save, 0.55F)
                .setHeaderFontAwesomeIconColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSuccess))
                .setHeaderIconEnable(true)                      //Option to set enable the icon on header
                .setHeaderIconAnimate(true)
                .setButtonRadius(80)                //Common option for all buttons
                .setButtonStrokeSize(0)                                      //Common option for all buttons
                .setPositiveButtonText(getString(R.string.s_d_25))
                .setPositiveButtonColor(getResources().getColor(R.color.alert_white))
                .setPositiveButtonTextColor(getResources().getColor(R.color.alert_green))
                .setPositiveButtonStrokeColor(getResources().getColor(R.color.alert_green))
                .setNegativeButtonText(getString(R.string.s_d_24))
                .setNegativeButtonColor(getResources().getColor(R.color.alert_white))
                .setNegativeButtonTextColor(getResources().getColor(R.color.alert_red))
                .setNegativeButtonStrokeColor(getResources().getColor(R.color.alert_green))

                .addPositiveButtonListener(() -> {
                    // Names shorter than 3 characters are rejected with a toast, and the dialog
                    // stays open.
                    if (EditTxtStandort.getText().toString().length() < 3) {
                        Toast.makeText(this, getString(R.string.s_d_26), Toast.LENGTH_SHORT).show();
                    } else {
                        // The database is opened and closed around the single insert.
                        database.open(); //zugriff edit
                        database.insert_DS(DiaDatum, DiaLat, DiaLon, EditTxtStandort.getText().toString(), DiaObjekthoehe, DiaMapZoom);  //daten speichern
                        database.close();
                        alerterDialog.dismissAlert();
                        Toast.makeText(this, getString(R.string.s_d_27), Toast.LENGTH_SHORT).show();
                    }
                })
                .addNegativeButtonListener(() -> {
                    alerterDialog.dismissAlert();
                });
        alerterDialog.show(getSupportFragmentManager(), "");
    }

    //Main (Drawer)
    public Drawer result = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menue_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home delegates to onBackPressed, which closes an open drawer first.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.mnueAddStandort:            //speichern Standort
                showDialogSaveStandort();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops the once-per-second posts to the UI thread after the activity
        // is gone.
        super.onDestroy();

        try {
            if (myTimer != null) {
                //uhr stoppen
                myTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Location updates stop whenever the activity leaves the foreground.
        StopLocationUpdate();
        // Stops the compass sensor; map.onResume starts it again.
        if (isMap) {
            map.onPause();
        }

        // Persists the same keys that onCreate reads, with coordinates as strings; apply writes
        // them asynchronously.
        editor = prefs.edit();
        editor.putString("STANDORTLAT", "" + VarGlobal.getStandortLat());
        editor.putString("STANDORTLON", "" + VarGlobal.getStandortLon());
        editor.putString("STANDORTNAME", "" + VarGlobal.getStandortName());
        editor.putInt("OBJEKTHOEHE", VarGlobal.getObjekthoehe());
        editor.putBoolean("ISTZSTANDORT", VarGlobal.getIsTZstandort());
        editor.putInt("MAPZOOM", VarGlobal.getMapZoom());
        editor.putInt("MAPTILESOURCE", VarGlobal.getMapTileSource());
        editor.putInt("MCOUNT", VarGlobal.getMCount());
        editor.apply();

        try {
            // Cancels every pending reverse lookup; before the first lookup the queue is null, and
            // the resulting exception is only printed.
            queue.cancelAll(request -> true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // After returning from the location settings, the position is fetched only if location
        // services are now on.
        if (strIntent.equals("LOCATION_SOURCE_SETTINGS")) {
            strIntent = "";

            if (LocationManagerCompat.isLocationEnabled(locationManager)) {
                isGPSEnabled = true;
                getLastLocation();
            }
        }
        // The flag is only cleared here.
        if (VarGlobal.getvonMyStandort()) {
            VarGlobal.setvonMyStandort(false);
        }

        // Re-centres only once the map has a real height above 100 px; the first resume, before
        // layout, skips this, and the timer's second tick does it instead.
        if (isMap && map.getHeight() > 100) {
            startPoint = new GeoPoint(VarGlobal.getStandortLat(), VarGlobal.getStandortLon());
            mapController.setZoom(Double.valueOf(VarGlobal.getMapZoom()));
            mapController.setCenter(startPoint);
        }

        // After returning from one of the launched screens, manual mode is mirrored into the
        // checkbox, and the tile source is re-applied with the same zoom limits as in initMap.
        if (isIntent) {
            isIntent = false;
            if (!VarGlobal.getIsAutomatik()) {
                chkAuto.setChecked(false);
            }
            if (isMap) {
                map.setTileSource(MapTileSources.getTileSource(VarGlobal.getMapTileSource()));
                map.setMaxZoomLevel(20.0);
                if (MapTileSources.getTileSource(VarGlobal.getMapTileSource()).getMinimumZoomLevel() <= 3) {     //min Zoom 3
                    map.setMinZoomLevel(3.0);
                } else {
                    map.setMinZoomLevel((double) MapTileSources.getTileSource(VarGlobal.getMapTileSource()).getMinimumZoomLevel());
                }
            }
        }

        if (isMap) {
            map.onResume();
        }

        //text Standort ändern
        txtStandortName.setText(VarGlobal.getStandortName());
        // Recomputes with the stored time so changes made on other screens show at once; in
        // automatic mode the next tick replaces this with the live time.
        updateManuell(VarGlobal.getCalAktuell().getTime());
        // The selected state is what lets a TextView with marquee ellipsizing scroll its text.
        txtStandortName.setSelected(true);

        super.onResume();
    }

    //Main (Drawer)
    @Override
    public void onBackPressed() {
        //Anzeigen oder verstecken Drawer
        if (result != null && result.isDrawerOpen()) {
            result.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    //Main (Drawer)
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        super.onSaveInstanceState(result.saveInstanceState(outState));
    }

    /**
     * Splits seconds into hours, minutes and seconds, two digits each: 23400 gives 06:30:00 and 95
     * gives 00:01:35.
     */
    private String getDurationString(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;

        return twoDigitString(hours) + ":" + twoDigitString(minutes) + ":" + twoDigitString(secs);
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 gives 07 and 12 stays 12.
     */
    private String twoDigitString(int number) {
        if (number == 0) {
            return "00";
        }
        if (number / 10 == 0) {
            return "0" + number;
        }
        return String.valueOf(number);
    }

    /**
     * Device zone label in whole hours with a leading space, for appending to the time stamp. The
     * raw offset is truncated to hours and one hour is added in daylight time, so raw +1 h in
     * summer gives UTC+2 and raw +5.5 h gives UTC+5.
     */
    private String getUTCdiff(Date date) {      // nur zur info offset
        int TZoffset = 0;
        String UTCdiff = "";
        TimeZone timezone = TimeZone.getDefault();

        if (timezone.inDaylightTime(date)) {
            TZoffset = timezone.getRawOffset() / 1000 / 60 / 60 + 1;
        } else {
            TZoffset = timezone.getRawOffset() / 1000 / 60 / 60;
        }

        if (TZoffset > 0) {
            UTCdiff = " UTC+" + TZoffset;
        } else if (TZoffset < 0) {
            UTCdiff = " UTC" + TZoffset;
        } else {
            UTCdiff = " UTC";
        }

        return UTCdiff;
    }

    /**
     * The same device offset in minutes, for the calculator: a raw offset of 19800000 ms gives
     * 330, plus 60 during daylight time.
     */
    private Integer getUTCdiffMin(Date date) {      // offset in Minuten
        int TZoffsetMin = 0;
        TimeZone timezone = TimeZone.getDefault();

        if (timezone.inDaylightTime(date)) {
            TZoffsetMin = timezone.getRawOffset() / 1000 / 60 + 60;
        } else {
            TZoffsetMin = timezone.getRawOffset() / 1000 / 60;
        }
        return TZoffsetMin;
    }

    /**
     * Switches to manual mode and recomputes for the hour and minute parsed from HH:mm text, on
     * CalAktuell's date. isTimeDirect keeps that exact time if the slider then reports a change,
     * and a parse error only shows a toast.
     */
    private void setTime(String v) {

        try {
            isSliding = false;
            chkAuto.setChecked(false);
            VarGlobal.setIsAutomatik(false);
            isTimeDirect = true;

            String[] separated = v.split(":");
            Calendar c = Calendar.getInstance();
            c.set(VarGlobal.getCalAktuell().get(Calendar.YEAR), VarGlobal.getCalAktuell().get(Calendar.MONTH), VarGlobal.getCalAktuell().get(Calendar.DAY_OF_MONTH), Integer.parseInt(separated[0]), Integer.parseInt(separated[1]), 0);
            updateManuell(c.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), "Error: \n" + e, Toast.LENGTH_SHORT).show();
        }
    }

    // TimeZoneMap
    private void TimeZoneFinden() {
        // Resolves the location's zone ID, then its offset at the CalAktuell instant, so daylight
        // time follows the chosen date; an unknown ID makes TimeZone.getTimeZone fall back to GMT
        // with offset 0.
        this.strTimeZone = this.timeZoneMap.tzlookup(VarGlobal.getStandortLat(), VarGlobal.getStandortLon());
        final TimeZone tzn = TimeZone.getTimeZone(strTimeZone);
        // Hours as a double for the label and minutes as an int for the calculator: 19800000 ms
        // gives 5.5 and 330.
        double offset = ((double) tzn.getOffset(VarGlobal.getCalAktuell().getTimeInMillis()) / (1000 * 60 * 60));        //ms  -> h   3600000
        this.UTCLocaldiffMin = tzn.getOffset(VarGlobal.getCalAktuell().getTimeInMillis()) / (1000 * 60);    //ms  -> min  60000
        // Also stored in Global so that other screens can read it.
        VarGlobal.setUTCLocaldiffMin(UTCLocaldiffMin);
        final DecimalFormat DF1 = new DecimalFormat("#0.0");
        final DecimalFormat DF0 = new DecimalFormat("#0");

        // Whole-hour offsets print without decimals and others with one: −18000000 ms gives UTC-5,
        // 19800000 gives UTC+5.5 and zero gives UTC+0. Negative values bring their own minus sign,
        // so no plus is added.
        if (offset < 0) {
            if ((offset - (int) offset) != 0) {
                strOffset = "UTC" + DF1.format(offset);
            } else {
                strOffset = "UTC" + DF0.format(offset);
            }
        } else {
            if ((offset - (int) offset) != 0) {
                strOffset = "UTC+" + DF1.format(offset);
            } else {
                strOffset = "UTC+" + DF0.format(offset);
            }
        }

        txtTimeZone.setText(strOffset);
    }

    /**
     * Removes the callback registered by getLastLocation; before the first request there is no
     * callback, and nothing happens.
     */
    private void StopLocationUpdate() {
        if (this.fusedLocationClient != null) {
            if (this.mLocationCallback != null) {
                this.fusedLocationClient.removeLocationUpdates(this.mLocationCallback);
            }
        }
    }

}
