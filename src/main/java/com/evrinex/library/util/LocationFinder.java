/*
 * Finds the device location and turns coordinates into an address, reporting each outcome to one
 * LocationResultCallback. findLocation picks a path. With Play services it connects the
 * LocationClient, and the callback later gets the client's last location (flagged true) from
 * onConnected, or an error from onConnectionFailed. Without it, requestLocationFromProviders
 * reports, before returning, the last known location of the network or GPS provider (flagged
 * false) or an error. reverseGeocode is separate: it queries the Google Geocoding web service on a
 * background thread and hands the parsed address list to the same callback.
 */
package com.evrinex.library.util;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.evrinex.library.comms.ResponseReader;
import com.evrinex.library.callback.LocationResultCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class that finds the location
 *
 */
public class LocationFinder implements LocationListener, GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {

    /**
     * calls back after location has been found or error has occurred
     */
    private final LocationResultCallback locationListener;
    /**
     * connects with google play
     */
    private LocationClient locationClient;
    /**
     * context of the activity where location called
     */
    private final Context context;

    /**
     * constructor
     * @param context
     * context of the activity
     * @param locationListener
     * listener to report back if something has happened with request
     */
    public LocationFinder(final Context context, final LocationResultCallback locationListener) {
        this.context = context;
        this.locationListener = locationListener;
        // The finder itself receives the client's connection and failure callbacks, so onConnected
        // and onConnectionFailed below carry the outcome of findLocation's connect.
        locationClient = new LocationClient(this.context, this, this);
    }

    @Override
    public void onConnected(Bundle arg0) {
        Log.d("_TESTING_", "LocationServices Connected. Calliing onLocationReceived");
        // The true flag marks a result that came through Play services;
        // requestLocationFromProviders passes false instead.
        locationListener.onLocationFound(this, locationClient.getLastLocation(), true);

    }

    @Override
    public void onDisconnected() {
        Log.d("_TESTING_", "LocationServices Disconnected");
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
        Log.d("_TESTING_", "LocationServices Failed, Calling onLocationError");
        locationListener.onLocationError(this);

    }

    /**
     * create and start location requests
     */
    public void findLocation() {
        if (AppState.isPlayServicesAvailable(context)) {
            // Asynchronous: the result arrives later through onConnected or onConnectionFailed,
            // not from this call.
            locationClient.connect();
        } else {
            requestLocationFromProviders();
        }
    }

    /**
     * close this location service
     */
    public void disconnect() {
        try {
            // Skipped unless Play services is available and the client is connected, so calling
            // this after the provider path or before any connect does nothing.
            if (AppState.isPlayServicesAvailable(context) && locationClient != null
                    && locationClient.isConnected()) {
                locationClient.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * could not get play services so check for network providers
     */
    public void requestLocationFromProviders() {
        // Stays null if neither provider is enabled or any step throws, and that null turns into
        // onLocationError below.
        Location location = null;
        try {
            LocationManager locationManager = (LocationManager) (context
                    .getSystemService(Context.LOCATION_SERVICE));
            // getting network status
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Network is preferred over GPS; updates are requested with a 100 ms and 1000 m
                // minimum and this finder as listener, while the value reported comes from
                // getLastKnownLocation right after.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100,
                        1000.0f, this);
                Log.d("Network", "Network");
                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Neither provider is enabled: only an analytics event is logged and location
                // stays null.
                AnalyticsLogger.logFlurryEvent("location failed");
            } else {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 1000.0f,
                        this);
                Log.d("GPS Enabled", "GPS Enabled");
                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callback runs on the calling thread before this method returns, unlike the Play
        // services path.
        if (location == null) {
            locationListener.onLocationError(this);
        } else {
            locationListener.onLocationFound(this, location, false);
        }

    }

    @Override
    public void onLocationChanged(final Location location) {

    }

    @Override
    public void onProviderDisabled(final String provider) {

    }

    @Override
    public void onProviderEnabled(final String provider) {

    }

    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {

    }

    /**
     * get information from latitude and longitude that would make address
     * @param latitude
     * the latitude value
     * @param longitude
     * the longitude value
     */
    public void reverseGeocode(final double latitude, final double longitude) {
        // A new task is created for each call, and the coordinates travel as strings, e.g. 48.85
        // and 2.35 become the params "48.85" and "2.35".
        GeocodeTask task = new GeocodeTask(locationListener);
        task.execute(String.valueOf(latitude), String.valueOf(longitude));
    }

    class GeocodeTask extends AsyncTask<String, Void, List<Address>> {
        LocationResultCallback listener;

        public GeocodeTask(LocationResultCallback listener) {
            this.listener = listener;
        }

        @Override
        protected List<Address> doInBackground(String... params) {
            // Runs off the UI thread; onPostExecute then delivers the list on the UI thread.
            return fetchAddresses(params);
        }

        protected List<Address> fetchAddresses(String... params) {
            List<Address> addresses = new ArrayList<Address>();
            try {
                // make an API request and get it in string format
                HttpGet request =
                        new HttpGet("https://maps.googleapis.com/maps/api/geocode/json?latlng="
                                + params[0] + "," + params[1] + "&language="
                                + AppState2.language);
                HttpClient client = new DefaultHttpClient();
                String result;
                try {
                    result = ResponseReader.readResponse(client.execute(request));
                } finally {
                    // Shutting down the connection manager in finally releases the client's
                    // connections whether or not the read succeeds.
                    client.getConnectionManager().shutdown();
                }
                JSONObject json = new JSONObject(result);
                JSONArray jsonResults = (JSONArray) json.get("results");
                // Only the first result is used; an empty results array throws here and the method
                // returns an empty list.
                JSONObject resultLocation = jsonResults.getJSONObject(0);
                String fullAddr = resultLocation.optString("formatted_address");
                Address address = new Address(Locale.getDefault());
                address.setAddressLine(0, fullAddr);

                // look for more address components
                JSONArray resultComponents = resultLocation.getJSONArray("address_components");
                for (int lx = 0; lx < resultComponents.length(); ++lx) {
                    JSONObject component = resultComponents.getJSONObject(lx);
                    JSONArray componentTypes = component.getJSONArray("types");
                    for (int tx = 0; tx < componentTypes.length(); ++tx) {
                        String componentType = componentTypes.getString(tx);

                        if (componentType.equals("locality")) {
                            address.setLocality(component.optString("short_name"));
                        } else if (componentType.equals("country")) {
                            address.setCountryCode(component.optString("short_name"));
                            address.setCountryName(component.optString("long_name"));
                        } else if (componentType.equals("sublocality_level_1")) {
                            // A sub-locality fills locality only when none is set yet, but a later
                            // locality component still overwrites it: components
                            // [sublocality_level_1 X, locality Y] end with locality Y.
                            if (address.getLocality() == null) {
                                address.setLocality(component.optString("short_name"));
                            }
                        } else if (componentType.equals("administrative_area_level_1")) {
                            address.setAdminArea(component.optString("short_name"));
                        }
                    }
                }

                // Added only after all parsing succeeds, so the returned list holds either one
                // address or none.
                addresses.add(address);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return addresses;
        }

        @Override
        public void onPostExecute(List<Address> result) {
            notifyListener(result);
        }

        public void notifyListener(List<Address> addresses) {
            // The outer LocationFinder instance is passed along with the list, including when the
            // list is empty.
            listener.onAddressListFound(addresses, LocationFinder.this);
        }
    }
}
