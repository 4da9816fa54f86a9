/*
 * Tests the history map reached by tapping a vehicle in the history list. history checks the order
 * of the track markers, the red segments between them, the info window and the playback delays.
 * dateRange answers the date menu's pickers to reload a shorter range. oldestFirst feeds a
 * reversed server answer straight into the activity's UserLoginTask. The helpers step, idle and at
 * drive Robolectric's main looper in simulated time and compare coordinates.
 */
package gpstracker.lexusingenierie.com.geotech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import gpstracker.lexusingenierie.com.geotech.utils.SpeedometerView;

import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /** Vehicle list -> today's track: start/end and state markers, red segments, info window, playback speeds. */
    @Test
    public void history() throws Exception {
        HistoryMapActivity a = Steps.open(LastPosTest.tap(Steps.open(Steps.withUser(HistoryListActivity.class, Steps.user())), "Renault Master"));
        final GoogleMap map = LastPosTest.map(a);
        Steps.waitFor(() -> !map.getMarkers().isEmpty());
        List<Marker> markers = map.getMarkers();
        int[] icons = new int[markers.size()];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = markers.get(i).getIcon().getResourceId();
        }
        // Fourteen icons in the order the markers were added: the start icon, twelve
        // direction-coloured state markers, then the end icon.
        assertArrayEquals(new int[] {R.drawable.starting, R.drawable.marker_green_w, R.drawable.marker_grey_sw,
                R.drawable.marker_yellow_w, R.drawable.marker_green_n, R.drawable.marker_blue, R.drawable.marker_green_sw,
                R.drawable.marker_grey_s, R.drawable.marker_blue, R.drawable.marker_yellow_ne, R.drawable.marker_grey_ne,
                R.drawable.marker_blue, R.drawable.marker_green_se, R.drawable.ending}, icons);
        assertTrue(at(markers.get(0).getPosition(), 33.6032, -7.5478));
        assertTrue(at(markers.get(13).getPosition(), 33.58, -7.52));
        List<Polyline> lines = map.getPolylines();
        // Fourteen markers give thirteen segments, one per consecutive pair, with segment i
        // running from marker i to marker i+1.
        assertEquals(13, lines.size());
        for (int i = 0; i < lines.size(); i++) {
            assertEquals(Color.RED, lines.get(i).getColor());
            assertEquals(markers.get(i).getPosition(), lines.get(i).getPoints().get(0));
            assertEquals(markers.get(i + 1).getPosition(), lines.get(i).getPoints().get(1));
        }

        // Opening marker 9's window also updates the speedometer, the odometer text (written with
        // a decimal comma) and the compass image in the activity, which is why those are read from
        // the activity and not the window.
        markers.get(9).showInfoWindow();
        View window = markers.get(9).getInfoWindowView();
        assertEquals("Renault Master", LastPosTest.text(window.findViewById(R.id.markerDevName)));
        assertEquals(a.getString(R.string.onmove), LastPosTest.text(window.findViewById(R.id.markerDevState)));
        assertEquals("128.0", LastPosTest.text(window.findViewById(R.id.txtSpeed)));
        assertEquals(128.0, ((SpeedometerView) a.findViewById(R.id.speedometer)).getSpeed(), 0);
        assertEquals("48236,5", LastPosTest.text(a.findViewById(R.id.odometerMap)));
        assertEquals(R.drawable.ne, shadowOf(((ImageView) a.findViewById(R.id.img_compass)).getDrawable()).getCreatedFromResId());

        // Play is expected to move the camera after 3000 ms.
        assertEquals(3000, step(a, map, R.id.img_play));
        int steps = 1;
        // Each idle(3000) lets one playback step run. steps starts at 1 for the move already seen,
        // so 13 counts one move per segment from the start marker to the end. The cap of 20 stops
        // the loop if the end is never reached.
        while (!at(map.getCameraPosition().target, 33.58, -7.52) && steps < 20) {
            idle(3000);
            steps++;
        }
        assertEquals(13, steps);
        // One more interval after reaching the end must leave the 14 markers as they are.
        idle(3000);
        assertEquals(14, map.getMarkers().size());
        // Backward slows the step to 4000 ms, forward returns it to 3000, and three further
        // forwards bring it down to 100 ms.
        assertEquals(4000, step(a, map, R.id.img_backward));
        assertEquals(3000, step(a, map, R.id.img_forward));
        step(a, map, R.id.img_forward);
        step(a, map, R.id.img_forward);
        assertEquals(100, step(a, map, R.id.img_forward));
    }

    /** The date menu's pickers (from, then to) reload the track for that range only. */
    @Test
    public void dateRange() throws Exception {
        HistoryMapActivity a = Steps.open(LastPosTest.tap(Steps.open(Steps.withUser(HistoryListActivity.class, Steps.user())), "Renault Master"));
        final GoogleMap map = LastPosTest.map(a);
        Steps.waitFor(() -> map.getMarkers().size() == 14);
        shadowOf(a).clickMenuItem(R.id.action_date);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        Calendar today = Calendar.getInstance();
        int n = shown.size();
        // The menu shows four dialogs, and the loop answers the newest four from the last one
        // down. Date pickers get today's date. The time picker at n-2 gets 08:00 and the other
        // gets 12:00.
        for (int i = n - 1; i >= n - 4; i--) {
            if (shown.get(i) instanceof DatePickerDialog) {
                ((DatePickerDialog) shown.get(i)).updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
            } else {
                ((TimePickerDialog) shown.get(i)).updateTime(i == n - 2 ? 8 : 12, 0);
            }
            ((AlertDialog) shown.get(i)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // idle(0) runs the work posted by each button press before the next dialog is
            // answered, without moving the clock.
            idle(0);
        }
        // The narrower range is expected to give four markers and so three segments.
        Steps.waitFor(() -> map.getMarkers().size() == 4);
        assertTrue(at(map.getMarkers().get(0).getPosition(), 33.587, -7.63));
        assertTrue(at(map.getMarkers().get(3).getPosition(), 33.58, -7.59));
        assertEquals(3, map.getPolylines().size());
    }

    /** An answer that lists the positions oldest first is plotted from the oldest too. */
    @Test
    public void oldestFirst() throws Exception {
        HistoryMapActivity a = Steps.open(LastPosTest.tap(Steps.open(Steps.withUser(HistoryListActivity.class, Steps.user())), "Renault Master"));
        final GoogleMap map = LastPosTest.map(a);
        Steps.waitFor(() -> map.getMarkers().size() == 14);
        // The raw event answer is read straight from the events server for the same device, and
        // its EventData array is rebuilt in reverse by walking from the last index.
        JSONObject answer = new JSONObject(new Scanner(new URL("http://server1.tracker.example:8080/events/"
                + "org.opengts.war.events.Eventsdata.jsonx?a=demo&u=admin&p=demo123&d=veh1").openStream()).useDelimiter("\\A").next());
        JSONObject dev = answer.getJSONArray("DeviceList").getJSONObject(0);
        JSONArray events = dev.getJSONArray("EventData");
        JSONArray oldestFirst = new JSONArray();
        for (int i = events.length() - 1; i >= 0; i--) {
            oldestFirst.put(events.get(i));
        }
        dev.put("EventData", oldestFirst);
        // Calling onPostExecute directly on the main thread plots the altered answer at once,
        // skipping the background fetch. The start icon and both end positions must come out the
        // same as in the history test.
        a.new UserLoginTask("admin", "demo123").onPostExecute(answer.toString());
        List<Marker> markers = map.getMarkers();
        assertEquals(R.drawable.starting, markers.get(0).getIcon().getResourceId());
        assertTrue(at(markers.get(0).getPosition(), 33.6032, -7.5478));
        assertTrue(at(markers.get(13).getPosition(), 33.58, -7.52));
    }

    /** Presses a playback button of the animation dialog; returns the ms until the camera moves on. */
    private static int step(HistoryMapActivity a, GoogleMap map, int button) {
        // The animation dialog is opened again from the menu for each press. The camera target is
        // then polled in 50 ms steps until it changes, so results come in multiples of 50. If the
        // camera never moves, the result stops at 10000.
        shadowOf(a).clickMenuItem(R.id.action_animate);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        LatLng start = map.getCameraPosition().target;
        int ms = 0;
        while (map.getCameraPosition().target.equals(start) && ms < 10000) {
            idle(50);
            ms += 50;
        }
        return ms;
    }

    private static void idle(long ms) {
        // idleFor advances the looper's simulated clock and runs every task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean at(LatLng p, double lat, double lon) {
        // A tolerance of 1e-9 degrees makes this an exact position match that still allows for
        // floating-point rounding.
        return Math.abs(p.latitude - lat) < 1e-9 && Math.abs(p.longitude - lon) < 1e-9;
    }
}
