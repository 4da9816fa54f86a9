/*
 * Shows each vehicle of the account as a marker at its last reported position. onCreate sets up
 * the drawer and asks the map fragment for its map. The server is only queried once onMapReady
 * delivers that map, so m_Map is set before LastPositionTask's result arrives. On the main thread,
 * onPostExecute either plots the parsed vehicles and fits the camera around them, or sends the
 * user to the login screen when the answer holds an "Error" entry.
 */
package gpstracker.lexusingenierie.com.geotech;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import gpstracker.lexusingenierie.com.geotech.data.DeviceData;
import gpstracker.lexusingenierie.com.geotech.utils.MarkerUtil;
import gpstracker.lexusingenierie.com.geotech.utils.ParseData;
import gpstracker.lexusingenierie.com.geotech.utils.ServiceUtil;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Every vehicle of the account on one map, at its last position, the camera fitting them all.
 */
public class GroupCarMapActivity extends DrawerActivity implements OnMapReadyCallback {

    /**
     * Set in onMapReady. plotMarkers relies on it being non-null, which holds because the task is
     * started only from there.
     */
    private GoogleMap m_Map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDrawer(R.layout.activity_group_map);
        getSupportActionBar().setTitle(getString(R.string.title_activity_group_map));

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        m_Map = googleMap;
        int mapType = sharedpreferences.getInt("MapChanges", 0);
        // The stored value 0, which is also the default when nothing is stored, falls back to the
        // hybrid map.
        m_Map.setMapType(mapType != 0 ? mapType : GoogleMap.MAP_TYPE_HYBRID);

        // This is the same query the sign-in sends. The credentials are URL-encoded so that
        // characters such as & or spaces cannot split the parameters.
        String strUrl = ServiceUtil.getServerURL(sharedpreferences)
                + "&a=" + Uri.encode(m_user.getAccount())
                + "&u=" + Uri.encode(m_user.getUsername())
                + "&p=" + Uri.encode(m_user.getPassword())
                + "&g=" + "all"
                + "&l=" + "1";
        // The thread pool executor lets this request run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        new LastPositionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strUrl);
    }

    private void plotMarkers(LinkedHashMap<String, DeviceData> devices) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Removes earlier markers so that plotting again does not stack duplicates.
        m_Map.clear();
        for (DeviceData device : devices.values()) {
            // Latitude and longitude arrive as strings and are parsed here. The icon is chosen
            // from ignition, speed and heading.
            LatLng position = new LatLng(Double.valueOf(device.getLatitude()), Double.valueOf(device.getLongitude()));
            m_Map.addMarker(new MarkerOptions().position(position).title(device.getDevName())
                    .icon(BitmapDescriptorFactory.fromResource(MarkerUtil.getDefImageMarker(
                            device.getRawDataObject().getIgnition(), device.getSpeed(), device.getHeadingDesc()))));
            // Each position widens the bounds. For example, vehicles at (10, 20) and (12, 18) give
            // a box from (10, 18) to (12, 20).
            builder.include(position);
        }
        // Fits the camera to that box with 10 pixels of padding.
        m_Map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
    }

    /**
     * This is an inner class, so it can call plotMarkers and startActivity on the activity.
     */
    public class LastPositionTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            return ServiceUtil.GET(urls[0]);
        }

        @Override
        protected void onPostExecute(final String result) {
            ParseData clsParser = new ParseData();
            try {
                JSONObject object = new JSONObject(result);
                // An answer that holds an "Error" entry is treated as a refused sign-in. Otherwise
                // the answer is parsed into vehicles keyed by string.
                if (clsParser.getItemFromString(object, "Error") == null) {
                    plotMarkers(clsParser.parseData(object));
                } else {
                    startActivity(new Intent(GroupCarMapActivity.this, LoginActivity.class));
                }
            } catch (Exception e) {
                // A malformed answer or a failure while plotting only prints the stack trace;
                // nothing else is done.
                e.printStackTrace();
            }
        }
    }
}
