/*
 * Tests the group map screen reached from the home drawer. fromDrawer opens home with a user,
 * selects the car group item and returns the intent that selection started, which each test then
 * opens. The first test checks that every vehicle marker lies inside the map view and that
 * together they span almost the whole width or height. It also checks their icons, their count and
 * the map type. The second test passes a user with a changed password and expects the screen to
 * start the login activity.
 */
package gpstracker.lexusingenierie.com.geotech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.graphics.Rect;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import gpstracker.lexusingenierie.com.geotech.data.UserData;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupCarMapTest {

    /** The drawer's car group item -> every vehicle of the account on one map, all in view. */
    @Test
    public void carGroupMap() throws Exception {
        GroupCarMapActivity a = Steps.open(fromDrawer(Steps.user()));
        final GoogleMap map = LastPosTest.map(a);
        Steps.waitFor(() -> !map.getMarkers().isEmpty());
        View view = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
        // When the test layout gives the view no size, 1080 by 1920 stands in for the bounds
        // checks.
        int width = view.getWidth() > 0 ? view.getWidth() : 1080;
        int height = view.getHeight() > 0 ? view.getHeight() : 1920;
        // spread starts as a zero-size rectangle at the first marker's screen point and grows
        // through union into the bounding box of all marker points.
        Rect spread = null;
        Map<String, Integer> icons = new HashMap<>();
        for (Marker marker : map.getMarkers()) {
            // Icons are keyed by title, so a duplicate title would overwrite an entry; the count
            // check at the end catches that case.
            icons.put(marker.getTitle(), marker.getIcon().getResourceId());
            Point p = map.getProjection().toScreenLocation(marker.getPosition());
            assertTrue(marker.getTitle(), p.x >= 0 && p.x <= width && p.y >= 0 && p.y <= height);
            if (spread == null) {
                spread = new Rect(p.x, p.y, p.x, p.y);
            }
            spread.union(p.x, p.y);
        }
        // Either side within 21 pixels of the view means the camera framed the markers tightly,
        // for example a width of 1080 needs a spread of at least 1059.
        assertTrue(spread.toString(), spread.width() >= width - 21 || spread.height() >= height - 21);
        Map<String, Integer> expected = new HashMap<>();
        expected.put("Renault Master", R.drawable.marker_blue);
        expected.put("Toyota Hilux", R.drawable.marker_blue);
        // One vehicle is expected with the stop icon, the other three with the blue marker.
        expected.put("Dacia Logan", R.drawable.stop_small);
        expected.put("Volvo FH16", R.drawable.marker_blue);
        assertEquals(expected, icons);
        assertEquals(4, map.getMarkers().size());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
    }

    /** When the server refuses the credentials, the group map sends the user to sign in. */
    @Test
    public void refusedCredentialsReturnToLogin() throws Exception {
        UserData user = Steps.user();
        final GroupCarMapActivity a = Steps.open(fromDrawer(new UserData(user.getAccount(), user.getAccountDesc(),
                user.getTimezone(), user.getUsername(), "changed", user.getDevList())));
        // The redirect to login happens after an asynchronous reply, so the test waits until some
        // activity has been started before reading it.
        Steps.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), Steps.next(a).getComponent().getClassName());
    }

    private static android.content.Intent fromDrawer(UserData user) throws Exception {
        HomeActivity home = Steps.open(Steps.withUser(HomeActivity.class, user));
        NavigationView drawer = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.car_group));
        return Steps.next(home);
    }
}
