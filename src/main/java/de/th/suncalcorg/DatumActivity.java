/*
 * Presets a date picker and a 24-hour time picker from Global's CalAktuell when the screen is
 * created. On OK, it builds a new Calendar from the pickers, stores it in Global, clears the
 * automatic flag and finishes. Nothing in Global changes before OK, so leaving with back or the up
 * arrow keeps the old values.
 */
package de.th.suncalcorg;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Calendar;

/**
 * Date screen: picks date and time, starting from Global's CalAktuell. OK stores them and leaves
 * automatic mode; going back changes nothing.
 */
public class DatumActivity extends AppCompatActivity {
    Global VarGlobal;
    DatePicker datePicker;
    TimePicker timePicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datum);

        VarGlobal = (Global) getApplicationContext();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.da_0));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);

        // Read once here, so later changes to CalAktuell while the screen is open are not
        // reflected.
        Calendar c = VarGlobal.getCalAktuell();
        datePicker = findViewById(R.id.datePicker);
        // Calendar and DatePicker both count months from 0, so the month passes through unchanged.
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        timePicker = findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        // setHour takes 0 to 23 whatever the display mode.
        timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(c.get(Calendar.MINUTE));

        findViewById(R.id.btnOK).setOnClickListener(v -> {
            // Starts from the current instant, then replaces year through second; seconds are set
            // to 0.
            Calendar date = Calendar.getInstance();
            date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getHour(), timePicker.getMinute(), 0);
            VarGlobal.setCalAktuell(date);
            VarGlobal.setIsAutomatik(false);
            finish();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
