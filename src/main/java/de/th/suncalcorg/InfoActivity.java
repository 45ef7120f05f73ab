/*
 * Shows the app's version name, two links that open in an external viewer, and donation rows with
 * a button that builds a donation URL and opens it. Whether the donation rows appear depends on a
 * counter in the shared Global object. Each opening with the counter at 3 or less hides the rows
 * and raises the counter by one. The rows therefore appear from the fifth opening of this screen
 * onward, for as long as Global keeps its count.
 */
package de.th.suncalcorg;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class InfoActivity extends AppCompatActivity {

    Global VarGlobal;
    Context context;
    TableRow tblRowSpende1;
    TableRow tblRowSpende2;
    AudioManager audioManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        context = getApplicationContext();
        VarGlobal = (Global) getApplicationContext(); // für globale Variablen
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        Toolbar topToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(topToolBar);
        getSupportActionBar().setTitle(getString(R.string.ia_0));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);

        // Versionname
        PackageManager manager = context.getPackageManager();
        String packageName = context.getPackageName();
        // Fallback shown when the package lookup fails; the version label is then the prefix
        // string followed by this text.
        String versionName = "not available";

        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView txtVersion = findViewById(R.id.txtVersion);
        txtVersion.setText(getString(R.string.ia_1) + versionName);

        TextView txtLink = findViewById(R.id.txtLinkHoffi);
        txtLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://author-homepage.example";
                Uri webaddress = Uri.parse(url);
                Intent gotoHomepage = new Intent(Intent.ACTION_VIEW, webaddress);
                // With no app able to open the URL, the tap has no effect.
                try {
                    startActivity(gotoHomepage);
                } catch (ActivityNotFoundException anfe) {
                }
            }
        });

        TextView txtLinkSuncalcPage = findViewById(R.id.txtLink);
        txtLinkSuncalcPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.ia_2);
                Uri webaddress = Uri.parse(url);
                Intent gotoSuncalcPage = new Intent(Intent.ACTION_VIEW, webaddress);
                // With no app able to open the URL, the tap has no effect.
                try {
                    startActivity(gotoSuncalcPage);
                } catch (ActivityNotFoundException anfe) {
                }
            }
        });

        Button buttonSpende = findViewById(R.id.btnSpende);
        buttonSpende.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                donatePayPal();
            }
        });

        tblRowSpende1 = findViewById(R.id.tblRowSpende1);
        tblRowSpende2 = findViewById(R.id.tblRowSpende2);

        // Trace: the counter reads 0, 1, 2 and 3 on the first four openings, each of which hides
        // the rows and raises it, ending at 4. The fifth opening finds 4 > 3 and shows the rows,
        // and the counter then stays at 4.
        if(VarGlobal.getMCount() > 3) {
            // Spenden anzeigen, wenn der Zähler größer als 3 ist
            tblRowSpende1.setVisibility(View.VISIBLE);
            tblRowSpende2.setVisibility(View.VISIBLE);
        } else {
            tblRowSpende1.setVisibility(View.GONE);
            tblRowSpende2.setVisibility(View.GONE);
            VarGlobal.setMCount(VarGlobal.getMCount() + 1);
        }
    }

    /**
     * Builds the donation URL from a fixed host and path plus query values taken from constants
     * and localized strings. Uri.Builder percent-encodes each query value, so spaces or umlauts in
     * the item name arrive encoded.
     */
    public void donatePayPal() {
        String payPalId = "YOUR_PAYPAL_BUSINESS_ID";
        String item_name = getString(R.string.ia_3);

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority("www.paypal.com")
                .path("cgi-bin/webscr");

        builder.appendQueryParameter("cmd", "_donations");
        builder.appendQueryParameter("business", payPalId);
        builder.appendQueryParameter("lc", getString(R.string.ia_4));
        builder.appendQueryParameter("item_name", item_name);
        builder.appendQueryParameter("no_note", "0");
        builder.appendQueryParameter("no_shipping", "1");
        builder.appendQueryParameter("currency_code", "EUR");
        Uri PayPalUri = builder.build();

        // Start your browser
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, PayPalUri));
        } catch (ActivityNotFoundException anfe) {
        }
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
