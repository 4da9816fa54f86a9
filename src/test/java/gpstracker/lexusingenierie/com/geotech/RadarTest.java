/*
 * Drives the radar-notification screen under Robolectric. Each test signs in through Steps, opens
 * RadarAcivity with the returned user and waits until the server's list has arrived before
 * asserting. The filter helper opens the vehicle-filter dialog from the menu, toggles one entry by
 * its label and confirms it. The rows helper then reads device names back out of the list adapter,
 * so assertions compare ordered name lists. The first test also follows a row into
 * NotificationMapActivity through helpers in NotificationMapTest and LastPosTest, and inspects the
 * map's markers and the radar marker's info window.
 */
package gpstracker.lexusingenierie.com.geotech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import gpstracker.lexusingenierie.com.geotech.data.DeviceData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {

    /** Last month's radar notifications, vehicle filter, a row's map with the vehicle and the radar. */
    @Test
    public void radar() throws Exception {
        RadarAcivity a = radars();
        // Three rows arrive in server order; radars() has already waited for that count, so this
        // checks names and order.
        assertEquals(Arrays.asList("Renault Master", "Volvo FH16", "Toyota Hilux"), rows(a));
        // The filter choice persists between dialogs, so the second call unchecks another vehicle
        // on top of the first, leaving a single row.
        filter(a, "Toyota Hilux");
        assertEquals(Arrays.asList("Renault Master", "Volvo FH16"), rows(a));
        filter(a, "Volvo FH16");
        assertEquals(Arrays.asList("Renault Master"), rows(a));

        // openMap taps a row and returns the intent it started; the Option extra names which kind
        // of notification the map draws.
        Intent intent = NotificationMapTest.openMap(a, "radar");
        assertEquals("radar", intent.getStringExtra("Option"));
        NotificationMapActivity map = Steps.open(intent);
        assertEquals(map.getString(R.string.radar), map.getSupportActionBar().getTitle());
        final GoogleMap m = LastPosTest.map(map);
        // Markers appear only after the map has loaded, so the test polls for two: index 0 is the
        // vehicle and index 1 is the radar.
        Steps.waitFor(() -> m.getMarkers().size() == 2);
        Marker radar = m.getMarkers().get(1);
        assertEquals("radar", radar.getTitle());
        assertEquals(R.drawable.marker_radar, radar.getIcon().getResourceId());
        assertEquals(33.5885, radar.getPosition().latitude, 1e-9);
        assertEquals(-7.612, radar.getPosition().longitude, 1e-9);
        // The vehicle is expected 0.0001 degrees of latitude south of the radar at 33.5885.
        assertEquals(33.5884, m.getMarkers().get(0).getPosition().latitude, 1e-9);
        radar.showInfoWindow();
        View window = radar.getInfoWindowView();
        assertEquals("Radar A3 Sidi Moumen", LastPosTest.text(window.findViewById(R.id.markerDevName)));
        // The speed field holds the radar's limit, and the date field carries the message with the
        // recorded 112 over that limit of 80.
        assertEquals("80", LastPosTest.text(window.findViewById(R.id.txtSpeed)));
        assertEquals("Radar A3 Sidi Moumen: 112 km/h > 80", LastPosTest.text(window.findViewById(R.id.markerDevDate)));
    }

    /** "Select all" in the vehicle filter unchecks, then checks again, every vehicle. */
    @Test
    public void selectAllTogglesEveryVehicle() throws Exception {
        RadarAcivity a = radars();
        // "Select all" acts as a toggle: with every vehicle checked, the first press unchecks them
        // all and the list empties.
        filter(a, "Select all");
        assertEquals(0, rows(a).size());
        // The dialog is kept so its check states can still be read after it was confirmed; this
        // second press checks all three again.
        AlertDialog dialog = filter(a, "Select all");
        assertEquals(3, rows(a).size());
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            assertEquals(true, dialog.getListView().isItemChecked(i));
        }
        filter(a, "Renault Master");
        // Item 0 of the kept dialog's list is expected to be the vehicle just unchecked, and only
        // its row drops out.
        assertFalse(dialog.getListView().isItemChecked(0));
        assertEquals(Arrays.asList("Volvo FH16", "Toyota Hilux"), rows(a));
    }

    /** A password with an ampersand still reaches the server's radar list. */
    @Test
    public void passwordWithAmpersand() throws Exception {
        // user2 signs in to the second server with an ampersand in its password; the single row
        // arrives only if the server accepted that password.
        final RadarAcivity a = Steps.open(Steps.withUser(RadarAcivity.class, Steps.user2()));
        Steps.waitFor(() -> rows(a).size() == 1);
        assertEquals(Arrays.asList("Peugeot Partner"), rows(a));
    }

    /**
     * Signs in as the first user, opens the screen and blocks until the server answer has filled
     * the adapter with three rows; later helpers assume the list is loaded.
     */
    private static RadarAcivity radars() throws Exception {
        final RadarAcivity a = Steps.open(Steps.withUser(RadarAcivity.class, Steps.user()));
        Steps.waitFor(() -> ((ListView) a.findViewById(R.id.listViewRepport)).getAdapter().getCount() == 3);
        return a;
    }

    /** Opens the vehicle filter, shows its rows (their check marks are set as they are shown), toggles one and presses OK. */
    private static AlertDialog filter(RadarAcivity a, String name) {
        shadowOf(a).clickMenuItem(R.id.action_filter);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // Every row view is built before any click, so each click hits a view whose check mark is
        // already in place; a null convertView makes getView build a new view each time.
        View[] shown = new View[items.getCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = items.getAdapter().getView(i, null, items);
        }
        for (int i = 0; i < shown.length; i++) {
            // Entries are matched by their adapter item, the label string. A label absent from the
            // list clicks nothing, and a duplicate label is toggled once per match.
            if (name.equals(items.getAdapter().getItem(i))) {
                items.performItemClick(shown[i], i, i);
            }
        }
        // OK applies the selection, and idling the main looper lets queued main-thread work finish
        // before rows() reads the list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /**
     * Reads device names from the report list's adapter in display order; every item must be a
     * DeviceData or the cast fails.
     */
    private static List<String> rows(RadarAcivity a) {
        ListAdapter adapter = ((ListView) a.findViewById(R.id.listViewRepport)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((DeviceData) adapter.getItem(i)).getDevName());
        }
        return names;
    }
}
