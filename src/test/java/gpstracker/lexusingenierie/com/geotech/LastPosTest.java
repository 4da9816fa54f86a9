/*
 * Tests the live single-vehicle map and holds helpers shared by the other map tests: tap, map,
 * pickMapType and text. Screens are built through ActivityController, so the finally blocks can
 * destroy them even when an assertion fails. The tests cover the marker and its gauges, the saved
 * map type, a redirect to login when credentials are refused, and polling after the screen is left
 * and resumed.
 */
package gpstracker.lexusingenierie.com.geotech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import gpstracker.lexusingenierie.com.geotech.data.DeviceData;
import gpstracker.lexusingenierie.com.geotech.data.UserData;
import gpstracker.lexusingenierie.com.geotech.utils.SpeedometerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LastPosTest {

    /** Vehicle list -> live map: marker, speedometer, odometer, compass, info window, saved map type. */
    @Test
    public void lastPosition() throws Exception {
        Intent intent = tap(Steps.open(Steps.withUser(LastPosListActivity.class, Steps.user())), "Toyota Hilux");
        // setup runs the activity through create, start and resume, so its map and first request
        // are underway.
        ActivityController<LastPosSingleMapActivity> screen = Robolectric.buildActivity(LastPosSingleMapActivity.class, intent).setup();
        ActivityController<LastPosSingleMapActivity> again = null;
        try {
            LastPosSingleMapActivity a = screen.get();
            final GoogleMap map = map(a);
            Steps.waitFor(() -> map.getMarkers().size() == 1);
            Marker marker = map.getMarkers().get(0);
            assertEquals("veh2", marker.getTitle());
            assertEquals(R.drawable.marker_blue, marker.getIcon().getResourceId());
            assertEquals(33.5605, marker.getPosition().latitude, 1e-9);
            assertEquals(-7.6702, marker.getPosition().longitude, 1e-9);
            assertEquals(0.0, ((SpeedometerView) a.findViewById(R.id.speedometer)).getSpeed(), 0);
            // The odometer is written with a decimal comma.
            assertEquals("127481,4", text(a.findViewById(R.id.odometerMap)));
            assertEquals(R.drawable.n, shadowOf(((ImageView) a.findViewById(R.id.img_compass)).getDrawable()).getCreatedFromResId());
            marker.showInfoWindow();
            View window = marker.getInfoWindowView();
            assertEquals("Toyota Hilux", text(window.findViewById(R.id.markerDevName)));
            assertEquals(a.getString(R.string.onstop), text(window.findViewById(R.id.markerDevState)));
            assertEquals("(53.7L/12.6V)", text(window.findViewById(R.id.tempVolt)));

            assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
            // Choosing satellite stores its map type under "MapChanges". A second screen built
            // from the same intent must start in satellite, which shows the saved type is applied
            // on creation.
            pickMapType(a, R.id.satellite);
            assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
            assertEquals(GoogleMap.MAP_TYPE_SATELLITE, PreferenceManager.getDefaultSharedPreferences(a).getInt("MapChanges", 0));
            again = Robolectric.buildActivity(LastPosSingleMapActivity.class, intent).setup();
            assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(again.get()).getMapType());
        } finally {
            screen.destroy();
            if (again != null) {
                again.destroy();
            }
        }
    }

    /** When the server refuses the saved credentials (here one with a '#'), the live map sends the user to sign in, once. */
    @Test
    public void refusedCredentialsReturnToLogin() throws Exception {
        UserData user = Steps.user();
        // Same user except the password, which gains a '#' suffix, so the server refuses it.
        UserData stale = new UserData(user.getAccount(), user.getAccountDesc(), user.getTimezone(),
                user.getUsername(), user.getPassword() + "#2", user.getDevList());
        Intent intent = tap(Steps.open(Steps.withUser(LastPosListActivity.class, stale)), "Renault Master");
        ActivityController<LastPosSingleMapActivity> screen = Robolectric.buildActivity(LastPosSingleMapActivity.class, intent).setup();
        try {
            final LastPosSingleMapActivity a = screen.get();
            Steps.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            assertEquals(LoginActivity.class.getName(), Steps.next(a).getComponent().getClassName());
            // The wait dialog must already be closed when the screen hands off to login.
            assertFalse(a.m_progressDialog.isShowing());
            // past the next 6-second poll: no second sign-in screen
            final long end = System.currentTimeMillis() + 8000;
            Steps.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null || System.currentTimeMillis() > end);
            assertNull(Steps.next(a));
        } finally {
            screen.destroy();
        }
    }

    /** Back on the live map from a drawer screen, polling goes on; a vehicle the server sends no position for closes the wait dialog. */
    @Test
    public void pollingGoesOnAfterDrawerScreen() throws Exception {
        Intent intent = tap(Steps.open(Steps.withUser(LastPosListActivity.class, Steps.user())), "Toyota Hilux");
        ActivityController<LastPosSingleMapActivity> screen = Robolectric.buildActivity(LastPosSingleMapActivity.class, intent).setup();
        // A device carrying only an id, for which the server returns no position.
        DeviceData gone = new DeviceData();
        gone.setDevID("veh9");
        ActivityController<LastPosSingleMapActivity> empty = Robolectric.buildActivity(LastPosSingleMapActivity.class,
                new Intent(intent).putExtra("selectedDev", gone)).setup();
        try {
            final LastPosSingleMapActivity a = screen.get();
            final GoogleMap map = map(a);
            Steps.waitFor(() -> map.getMarkers().size() == 1);
            // Choosing a drawer item and then pausing and resuming stands for leaving to another
            // screen and coming back.
            a.onNavigationItemSelected(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(R.id.history));
            screen.pause().resume();
            // Right after resume the map holds no marker, so the marker awaited next must come
            // from a fresh poll.
            assertEquals(0, map.getMarkers().size());
            Steps.waitFor(() -> map.getMarkers().size() == 1);
            Steps.waitFor(() -> !empty.get().m_progressDialog.isShowing());
        } finally {
            empty.destroy();
            screen.destroy();
        }
    }

    /** Taps the row of the named vehicle in a vehicle list; returns the intent it started. */
    static Intent tap(Activity list, String name) {
        ListView rows = list.findViewById(R.id.listView);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (name.equals(((DeviceData) rows.getAdapter().getItem(i)).getDevName())) {
                // Passes a real row view from the adapter. Only the first matching row is tapped,
                // and the started intent is returned at once. A missing name ends in an
                // AssertionError.
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                return Steps.next(list);
            }
        }
        throw new AssertionError("no row " + name);
    }

    static GoogleMap map(FragmentActivity screen) {
        // The one-element array lets the lambda hand the map out. getMapAsync delivers its
        // callback through the main looper, so idling that looper runs it before returning. The
        // result stays null if no callback ran.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    /** Opens the map-type dialog from the menu, checks the radio button and presses save. */
    static void pickMapType(Activity screen, int radioId) {
        shadowOf(screen).clickMenuItem(R.id.action_settings);
        View radio = ShadowDialog.getLatestDialog().findViewById(radioId);
        radio.performClick();
        ((ViewGroup) radio.getParent().getParent()).getChildAt(1).performClick();
    }

    static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }
}
