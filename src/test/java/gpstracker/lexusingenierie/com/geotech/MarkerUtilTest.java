/*
 * Checks MarkerUtil's lookups and formatters: the drawable for a vehicle's status, speed and
 * heading, the list and notification icons, signal bars, the temperature/voltage label, number and
 * date formats, distance and today's date bounds. Devices are built by passing a minimal JSON
 * event to ParseData.parseNotificationData, so the equipment type and rawData reach MarkerUtil
 * inside a parsed DeviceData. Where the heading is part of a drawable's name, the expected id is
 * looked up by that name at run time.
 */
package gpstracker.lexusingenierie.com.geotech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import gpstracker.lexusingenierie.com.geotech.data.DeviceData;
import gpstracker.lexusingenierie.com.geotech.utils.MarkerUtil;
import gpstracker.lexusingenierie.com.geotech.utils.ParseData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarkerUtilTest {

    /**
     * Robolectric's application context, used here for resource ids and string resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * getIdentifier returns 0 when no drawable has that name, so a bad name makes the expected
     * value 0 rather than throwing.
     */
    private int drawable(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Both getDefImageMarker overloads must give the same drawable; the message
     * "status/speed/heading" names the failing case inside a loop. The extra arguments "c", true,
     * false are the same in every call.
     */
    private static void marker(int expected, String status, Double speed, String heading) {
        String what = status + "/" + speed + "/" + heading;
        assertEquals(what, expected, MarkerUtil.getDefImageMarker(status, speed, heading));
        assertEquals(what, expected, MarkerUtil.getDefImageMarker(status, speed, heading, "c", true, false));
    }

    /**
     * Only Device, Timestamp, the equipment type and rawData are set; rawData is a JSON string
     * that the parser turns into the device's raw values.
     */
    private static DeviceData device(String type, String rawData) throws Exception {
        return new ParseData().parseNotificationData(new JSONObject().put("Device", "d").put("Timestamp", "1")
                .put("Device_EquipmentType", type).put("rawData", rawData));
    }

    /** The map marker: stop, then parked, then the heading's arrow coloured by speed band. */
    @Test
    public void markerForStatusSpeedAndHeading() {
        // For each heading the speed bands are checked at their edges: 60.0 is green, 60.5 and
        // 100.0 grey, 100.5 yellow, so green runs up to 60 and grey up to 100, both inclusive.
        for (String h : new String[] {"N", "NE", "E", "SE", "S", "SW", "W", "NW"}) {
            String l = h.toLowerCase();
            marker(drawable("marker_green_" + l), "1", 60.0, h);
            marker(drawable("marker_grey_" + l), "1", 60.5, h);
            marker(drawable("marker_grey_" + l), "1", 100.0, h);
            marker(drawable("marker_yellow_" + l), "1", 100.5, h);
        }
        // Speed 0 gives the stop icon even without a heading; status "0" gives the plain blue
        // marker at any speed, while status "2" still uses the heading arrow. An unknown or
        // lower-case heading falls back to the blue parking marker, but a null heading or a null
        // status gives the plain blue marker.
        marker(R.drawable.stop_small, "1", 0.0, null);
        marker(R.drawable.marker_blue, "0", 120.0, "N");
        marker(R.drawable.marker_green_s, "2", 30.0, "S");
        marker(R.drawable.marker_blue_parking, "1", 30.0, "X");
        marker(R.drawable.marker_blue_parking, "1", 30.0, "n");
        marker(R.drawable.marker_blue, "1", 30.0, null);
        marker(R.drawable.marker_blue, null, 30.0, "N");
    }

    /** The highlight marker, the list's parked/working icon and the notification icons. */
    @Test
    public void highlightListAndNotificationIcons() {
        // highlightMarker takes no heading: status "0" or null is blue; otherwise the same speed
        // bands apply, with speed 0 counted as green rather than as a stop.
        assertEquals(R.drawable.marker_blue, MarkerUtil.highlightMarker("0", 120.0));
        assertEquals(R.drawable.marker_green, MarkerUtil.highlightMarker("1", 0.0));
        assertEquals(R.drawable.marker_green, MarkerUtil.highlightMarker("1", 60.0));
        assertEquals(R.drawable.marker_grey, MarkerUtil.highlightMarker("1", 100.0));
        assertEquals(R.drawable.marker_yellow, MarkerUtil.highlightMarker("1", 100.5));
        assertEquals(R.drawable.marker_blue, MarkerUtil.highlightMarker(null, 10.0));

        // The one-argument getDefImageMarker gives the list icon: working for status "1", parked
        // for "0" and for null.
        assertEquals(R.drawable.parked, MarkerUtil.getDefImageMarker("0"));
        assertEquals(R.drawable.working, MarkerUtil.getDefImageMarker("1"));
        assertEquals(R.drawable.parked, MarkerUtil.getDefImageMarker(null));

        // types and icons are parallel arrays; several types share an icon (drain with speed,
        // unplug and unplug2 with capot), and both radar and null fall to the default notification
        // icon.
        String[] types = {"speed", "capot", "drain", "running", "unplug", "unplug2", "minTemp", "maxTemp", "geozone",
                "radar", null};
        int[] icons = {R.drawable.speedalarm, R.drawable.capot, R.drawable.speedalarm, R.drawable.movealarm,
                R.drawable.capot, R.drawable.capot, R.drawable.tempalarm, R.drawable.tempalarm, R.drawable.geozone,
                R.drawable.notification_default, R.drawable.notification_default};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], icons[i], MarkerUtil.getNotificationImageMarker(types[i]));
        }
    }

    /** Signal bars from io27 thresholds on RUPTELA, from io21 levels elsewhere. */
    @Test
    public void signalBars() throws Exception {
        // io27 values come in pairs around each threshold: 6 gives zero bars, 7 to 13 one, 14 to
        // 17 two, 18 to 24 three and 25 four; io21 is set to 5 in every case to show it is not
        // read here.
        int[] ruptela = {6, 7, 13, 14, 17, 18, 24, 25};
        int[] bars = {R.drawable.signal_zero, R.drawable.signal_one, R.drawable.signal_one, R.drawable.signal_two,
                R.drawable.signal_two, R.drawable.signal_tree, R.drawable.signal_tree, R.drawable.signal_four};
        for (int i = 0; i < ruptela.length; i++) {
            assertEquals("io27 " + ruptela[i], bars[i],
                    MarkerUtil.getSignal(device("RUPTELA", "{\"io27\":\"" + ruptela[i] + "\",\"io21\":\"5\"}")));
        }
        // A RUPTELA device without io27 gives zero bars even though io21 is present.
        assertEquals(R.drawable.signal_zero, MarkerUtil.getSignal(device("RUPTELA", "{\"io21\":\"5\"}")));
        // For other types, io21 levels 0 and 1 give zero bars, 2 to 5 give one to four bars, and 6
        // gives zero again; io27 is set to 30 to show it is not read.
        int[] levels = {R.drawable.signal_zero, R.drawable.signal_zero, R.drawable.signal_one, R.drawable.signal_two,
                R.drawable.signal_tree, R.drawable.signal_four, R.drawable.signal_zero};
        for (int level = 0; level <= 6; level++) {
            assertEquals("io21 " + level, levels[level],
                    MarkerUtil.getSignal(device("FMB920", "{\"io21\":\"" + level + "\",\"io27\":\"30\"}")));
        }
        // A null equipment type with empty rawData gives zero bars.
        assertEquals(R.drawable.signal_zero, MarkerUtil.getSignal(device(null, "{}")));
    }

    /** "(temperature/voltage)" per equipment type, '-' for a missing value. */
    @Test
    public void temperatureAndVoltageText() throws Exception {
        // GATOR1 reads oil in litres and power in volts, with "-" when missing. RUPTELA reads io32
        // in °C rounded to two places (21.456 -> 21.46) and io29 in millivolts (12345 -> 12.35V),
        // ignoring io72 and io66. FMB920 reads io72 in tenths of a degree (235 -> 23.5) and io66
        // in millivolts (12450 -> 12.45V).
        assertEquals("(40L/12.5V)", MarkerUtil.getTempVoltText(device("GATOR1", "{\"oil\":\"40\",\"power\":\"12.5\"}"), "t"));
        assertEquals("(-L/-V)", MarkerUtil.getTempVoltText(device("GATOR1", "{}"), "t"));
        assertEquals("(21.46\u00b0C/12.35V)", MarkerUtil.getTempVoltText(device("RUPTELA",
                "{\"io32\":\"21.456\",\"io29\":\"12345\",\"io72\":\"999\",\"io66\":\"1000\"}"), "t"));
        assertEquals("(-\u00b0C/-V)", MarkerUtil.getTempVoltText(device("RUPTELA", "{\"io72\":\"999\"}"), "t"));
        assertEquals("(23.5\u00b0C/12.45V)", MarkerUtil.getTempVoltText(device("FMB920",
                "{\"io72\":\"235\",\"io66\":\"12450\",\"io32\":\"1\"}"), "t"));
        // A null type takes the io72/io66 reading, so io32 alone gives dashes.
        assertEquals("(-\u00b0C/-V)", MarkerUtil.getTempVoltText(device(null, "{\"io32\":\"1\"}"), "t"));
        // A value that is not a number makes the method return the fallback text given as its
        // second argument.
        assertEquals("t", MarkerUtil.getTempVoltText(device("FMB920", "{\"io72\":\"hot\"}"), "t"));
    }

    /** Odometer, rounding and date formats. */
    @Test
    public void numberAndDateFormats() {
        // The odometer is written with a comma as decimal separator: 12.5 comes out with four
        // decimals, but 1234567.8 keeps one; null gives "".
        assertEquals("12,5000", MarkerUtil.getFormateODOMETER("12.5"));
        assertEquals("1234567,8", MarkerUtil.getFormateODOMETER("1234567.8"));
        assertEquals("", MarkerUtil.getFormateODOMETER(null));

        // formatingDouble rounds to two places with halves going away from zero: 2.675 -> 2.68 and
        // -1.005 -> -1.01, although the double nearest 2.675 lies just below it; NaN becomes 0.0.
        assertEquals(2.68, MarkerUtil.formatingDouble(2.675), 0);
        assertEquals(2.67, MarkerUtil.formatingDouble(2.674), 0);
        assertEquals(-1.01, MarkerUtil.formatingDouble(-1.005), 0);
        assertEquals(0.0, MarkerUtil.formatingDouble(Double.NaN), 0);
        // formatingDoubleFromString keeps at most two decimals, yet shows a whole number as "5.0";
        // unparsable or null input gives "".
        assertEquals("5.0", MarkerUtil.formatingDoubleFromString("5"));
        assertEquals("3.14", MarkerUtil.formatingDoubleFromString("3.14159"));
        assertEquals("", MarkerUtil.formatingDoubleFromString("abc"));
        assertEquals("", MarkerUtil.formatingDoubleFromString(null));

        // getFormatedDate takes epoch milliseconds and a timezone id; an empty id formats in the
        // JVM's default zone, which is what the test computes with the same pattern; a null time
        // gives null.
        assertEquals("01/01/1970 00:00:00", MarkerUtil.getFormatedDate(0L, "UTC"));
        assertEquals("01/01/1970 09:00:00", MarkerUtil.getFormatedDate(0L, "Asia/Tokyo"));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date(1700000000000L)),
                MarkerUtil.getFormatedDate(1700000000000L, ""));
        assertNull(MarkerUtil.getFormatedDate(null, "UTC"));
    }

    /** The info window's state text and the compass image for a heading. */
    @Test
    public void tooltipAndCompass() {
        // Status "1" reads as moving and "0" or "2" as stopped, while the COBAN type or a null
        // status gives ""; the "old" argument appears in none of the results.
        String moving = context.getString(R.string.onmove);
        String stopped = context.getString(R.string.onstop);
        assertEquals(moving, MarkerUtil.getTooltipFormat("1", 50.0, "old", context, "FMB920"));
        assertEquals(stopped, MarkerUtil.getTooltipFormat("0", 0.0, "old", context, null));
        assertEquals(stopped, MarkerUtil.getTooltipFormat("2", 0.0, "old", context, null));
        assertEquals("", MarkerUtil.getTooltipFormat("1", 50.0, "old", context, "COBAN"));
        assertEquals("", MarkerUtil.getTooltipFormat(null, 50.0, "old", context, null));

        // getDrawable resolves a lower-case compass name to its drawable id; an unknown name such
        // as "north" gives 0.
        String[] names = {"n", "ne", "e", "se", "s", "sw", "w", "nw"};
        int[] ids = {R.drawable.n, R.drawable.ne, R.drawable.e, R.drawable.se, R.drawable.s, R.drawable.sw,
                R.drawable.w, R.drawable.nw};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ids[i], MarkerUtil.getDrawable(names[i], context));
        }
        assertEquals(0, MarkerUtil.getDrawable("north", context));
    }

    /** Distance in miles and today's bounds used as the default date range. */
    @Test
    public void distanceAndTodaysBounds() {
        // calcDistance returns miles: one degree of latitude, or of longitude on the equator,
        // gives 69.09; a null point gives -1.
        assertEquals(69.09, MarkerUtil.calcDistance(new LatLng(34.5, -7.6), new LatLng(33.5, -7.6)), 1e-6);
        assertEquals(69.09, MarkerUtil.calcDistance(new LatLng(0, 1), new LatLng(0, 0)), 1e-6);
        assertEquals(-1, MarkerUtil.calcDistance(null, new LatLng(0, 0)), 0);
        // a parked vehicle's repeated fix, where rounding puts the cosine just above 1
        assertEquals(0, MarkerUtil.calcDistance(new LatLng(33.05, -7.6), new LatLng(33.05, -7.6)), 0);

        // getFromDate is one second after today's local midnight and getToDate is the next
        // midnight, both in the JVM's default zone, since GregorianCalendar uses that zone.
        Calendar midnight = new GregorianCalendar();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(midnight.getTimeInMillis() + 1000, MarkerUtil.getFromDate());
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(midnight.getTimeInMillis(), MarkerUtil.getToDate());
    }
}
