package de.th.suncalcorg;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley RequestQueue. When the system property geocoder.url is set, requests
 * to the geocoding hosts go to that base URL instead, keeping path and query.
 */
public class MyVolley {
    private static final String GEOCODER_HOSTS = "^https://(nominatim\\.openstreetmap\\.org|geocode\\.arcgis\\.com)";

    private static RequestQueue mRequestQueue;

    private MyVolley() {
    }

    static void init(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context, new HurlStack(url -> {
                String geocoderUrl = System.getProperty("geocoder.url");
                return geocoderUrl == null ? url : url.replaceFirst(GEOCODER_HOSTS, geocoderUrl);
            }));
        }
    }

    static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            throw new IllegalStateException("MyVolley.init was not called");
        }
        return mRequestQueue;
    }
}
