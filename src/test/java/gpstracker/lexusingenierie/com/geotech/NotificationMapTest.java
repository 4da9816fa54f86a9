/*
 * Opens NotificationMapActivity from a loaded notification list by pressing a row's map button,
 * then checks the title, the vehicle marker, its info window, the map type preference and the
 * share intent. openMap finds the first row of a notification type and returns the intent its
 * button started. Another test builds the intent by hand for a radar alert whose device has no raw
 * data and checks that both markers fall inside the map view. Map and text helpers come from
 * LastPosTest.
 */
package gpstracker.lexusingenierie.com.geotech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import java.util.LinkedHashMap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import gpstracker.lexusingenierie.com.geotech.data.DeviceData;
import gpstracker.lexusingenierie.com.geotech.data.RadarData;
import gpstracker.lexusingenierie.com.geotech.data.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationMapTest {

    /** A notification row's map button -> title, vehicle marker, info window, map type, share. */
    @Test
    public void notificationMap() throws Exception {
        // The first speed row's map gets the speed title and the vehicle's name as its subtitle.
        NotificationMapActivity a = Steps.open(openMap(notifications(), "speed"));
        assertEquals(a.getString(R.string.speedMM), a.getSupportActionBar().getTitle());
        assertEquals("Renault Master", a.getSupportActionBar().getSubtitle());
        final GoogleMap map = LastPosTest.map(a);
        // Markers appear only once the map is ready, so the test waits for one before counting
        // them.
        Steps.waitFor(() -> !map.getMarkers().isEmpty());
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals(33.58, marker.getPosition().latitude, 1e-9);
        assertEquals(-7.59, marker.getPosition().longitude, 1e-9);
        assertEquals(80, marker.getIcon().getBitmap().getWidth());
        marker.showInfoWindow();
        View window = marker.getInfoWindowView();
        assertEquals("Renault Master", LastPosTest.text(window.findViewById(R.id.markerDevName)));
        assertEquals(a.getString(R.string.onmove), LastPosTest.text(window.findViewById(R.id.markerDevState)));
        // Speed is shown with one decimal; the address line shows the level label with litres and
        // percent, as "76.0L - 95.0%".
        assertEquals("128.0", LastPosTest.text(window.findViewById(R.id.txtSpeed)));
        assertEquals(a.getString(R.string.lvlwithoutunit) + ": 76.0L - 95.0%",
                LastPosTest.text(window.findViewById(R.id.adressetooltip)));

        // Hybrid is the type before any choice; picking terrain changes the map and stores the
        // GoogleMap constant under "MapChanges" in the default preferences.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        LastPosTest.pickMapType(a, R.id.terrain);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, PreferenceManager.getDefaultSharedPreferences(a).getInt("MapChanges", 0));

        // Called with a null view; the chooser wraps an ACTION_SEND intent whose text contains the
        // vehicle's position as "lat,lon".
        a.onSharePosition(null);
        Intent chooser = Steps.next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("33.58,-7.59"));
    }

    /** Each alarm type of the notification list gives its own map title. */
    @Test
    public void titleByAlarmType() throws Exception {
        // The list is loaded once and reused for every type; titles is parallel to types, with
        // unplug2 using alarmMM and the temperature alarms using temperaturemin and
        // temperaturemax.
        NotificationListActivity list = notifications();
        String[] types = {"speed", "capot", "running", "unplug", "unplug2", "drain", "geozone", "minTemp", "maxTemp", "radar"};
        int[] titles = {R.string.speedMM, R.string.capotMM, R.string.runningMM, R.string.unplugMM, R.string.alarmMM,
                R.string.drainMM, R.string.geozoneMM, R.string.temperaturemin, R.string.temperaturemax, R.string.radar};
        for (int i = 0; i < types.length; i++) {
            NotificationMapActivity a = Steps.open(openMap(list, types[i]));
            assertEquals(types[i], a.getString(titles[i]), a.getSupportActionBar().getTitle());
        }
    }

    /** A radar alert 1 km off, for a device sent without raw data: both markers in view, device window opens. */
    @Test
    public void radarAndDeviceInViewWithoutRawData() throws Exception {
        // DeviceData is built directly with empty strings for the remaining fields and no raw
        // data; its key follows the device_timestamp form that ParseData produces.
        DeviceData dev = new DeviceData("veh9", "Van 9", "", "", "33.58", "-7.59", "90", "km/h", "1700000000", "UTC",
                "0", "N", "", "", "", "", "", "", "", "", "", "", "");
        dev.setKey("veh9_1700000000");
        // The radar at 33.585,-7.6 lies about 1 km from the vehicle at 33.58,-7.59.
        RadarData radar = new RadarData();
        radar.setRadarName("Radar R");
        radar.setRadarLat("33.585");
        radar.setRadarLon("-7.6");
        dev.setRadarData(radar);
        // The user has an empty device map, so the only device is the one in the intent.
        Intent intent = Steps.withUser(NotificationMapActivity.class,
                new UserData("demo", "Demo", "UTC", "admin", "demo123", new LinkedHashMap<String, DeviceData>()));
        intent.putExtra("selectedDev", dev);
        intent.putExtra("Option", "radar");
        NotificationMapActivity a = Steps.open(intent);
        final GoogleMap map = LastPosTest.map(a);
        Steps.waitFor(() -> map.getMarkers().size() == 2);
        // The first marker is the device's, and its info window opens even without raw data.
        map.getMarkers().get(0).showInfoWindow();
        assertEquals("Van 9", LastPosTest.text(map.getMarkers().get(0).getInfoWindowView().findViewById(R.id.markerDevName)));
        View view = a.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // A view that has not been laid out reports 0, so 1080x1920 is used as the bounds instead.
        int width = view.getWidth() > 0 ? view.getWidth() : 1080;
        int height = view.getHeight() > 0 ? view.getHeight() : 1920;
        // Every marker's projected point must fall within those bounds, so the camera has to cover
        // both the device and the radar.
        for (Marker m : map.getMarkers()) {
            Point p = map.getProjection().toScreenLocation(m.getPosition());
            assertTrue(p.toString(), p.x >= 0 && p.x <= width && p.y >= 0 && p.y <= height);
        }
    }

    /**
     * openMap can only find a row once the list holds all 11 notifications.
     */
    private static NotificationListActivity notifications() throws Exception {
        final NotificationListActivity list = Steps.open(Steps.withUser(NotificationListActivity.class, Steps.user()));
        Steps.waitFor(() -> ((ListView) list.findViewById(R.id.listViewRepport)).getAdapter().getCount() == 11);
        return list;
    }

    /** Presses the map button of the first row of that notification type; returns the started intent. */
    static Intent openMap(Activity list, String type) {
        ListView rows = list.findViewById(R.id.listViewRepport);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are scanned in display order, so the first, newest row of the type is used; if
            // none matches, an AssertionError names the type.
            if (type.equals(((DeviceData) rows.getAdapter().getItem(i)).getNotificationType())) {
                rows.getAdapter().getView(i, null, rows).findViewById(R.id.btnMap).performClick();
                return Steps.next(list);
            }
        }
        throw new AssertionError("no row " + type);
    }
}
