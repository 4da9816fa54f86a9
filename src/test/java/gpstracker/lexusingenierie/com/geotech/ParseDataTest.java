/*
 * Feeds hand-built server answers to ParseData and checks the maps it returns. An answer is a
 * TimeZone plus a DeviceList of devices, each with an EventData array; event() and power() build
 * events, device() and answer() wrap them. parseData keys each kept event as device_timestamp,
 * parseRepportData reads report summaries, and parseNotificationData reads one pushed event from
 * the top level. allRaw gives every raw key the distinct value "v" plus the key, so assertRawRead
 * can tell which getter reads which key.
 */
package gpstracker.lexusingenierie.com.geotech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gpstracker.lexusingenierie.com.geotech.data.DeviceData;
import gpstracker.lexusingenierie.com.geotech.data.RawData;
import gpstracker.lexusingenierie.com.geotech.utils.ParseData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseDataTest {

    /**
     * The longitude is always -7.6, so events differ only by time and latitude; a null rawData
     * leaves the key out.
     */
    private static JSONObject event(String time, String lat, String rawData) throws JSONException {
        JSONObject e = new JSONObject().put("Timestamp", time).put("GPSPoint_lat", lat).put("GPSPoint_lon", "-7.6");
        return rawData == null ? e : e.put("rawData", rawData);
    }

    /**
     * rawData holds only "power"; for the FMB920 device b, getIgnition later returns this value.
     */
    private static JSONObject power(String time, String lat, String power) throws JSONException {
        return event(time, lat, "{\"power\":\"" + power + "\"}");
    }

    private static JSONObject device(String id, String name, Object... events) throws JSONException {
        return new JSONObject().put("Device", id).put("Device_desc", name)
                .put("EventData", new JSONArray(Arrays.asList(events)));
    }

    private static JSONObject answer(Object... devices) throws JSONException {
        return new JSONObject().put("TimeZone", "Africa/Casablanca")
                .put("DeviceList", new JSONArray(Arrays.asList(devices)));
    }

    /**
     * RAW is in the same order as the getters in assertRawRead; io5, io84 and io87 are kept out
     * because they are checked separately and, for a pushed event, their getters read other keys.
     */
    private static final String[] RAW = {"priority", "sat", "event", "io2", "io69", "io21", "io182", "io24", "io199",
            "ip", "io240", "io80", "io66", "io241", "io72", "ioCOT", "io81", "io82", "io83", "io85", "io89", "io107",
            "io115", "io27", "io29", "io32", "io65", "key", "oil", "odometer", "ioLastOdo", "ioFuelLevel", "power"};

    private static String allRaw() throws JSONException {
        JSONObject raw = new JSONObject().put("io5", "vio5").put("io84", "vio84").put("io87", "vio87");
        for (String key : RAW) {
            raw.put(key, "v" + key);
        }
        return raw.toString();
    }

    /**
     * One list comparison, so a mismatch shows every getter's value at once; key is read by
     * getGatorPower and power by the m_power field.
     */
    private static void assertRawRead(RawData r) {
        List<String> expected = new ArrayList<>();
        for (String key : RAW) {
            expected.add("v" + key);
        }
        assertEquals(expected, Arrays.asList(r.getPriority(), r.getSat(), r.getEvent(), r.getio2(), r.getio69(),
                r.getio21(), r.getio182(), r.getio24(), r.getio199(), r.getip(), r.getio240(), r.getio80(), r.getio66(),
                r.getio241(), r.getio72(), r.getioCOT(), r.getio81(), r.getio82(), r.getio83(), r.getio85(),
                r.getio89(), r.getio107(), r.getio115(), r.getIo27(), r.getIo29(), r.getIo32(), r.getIo65(),
                r.getGatorPower(), r.getGatorOil(), r.getGatorOdometer(), r.getIoLastOdo(), r.getIoFuelLevel(),
                r.m_power));
    }

    /**
     * LinkedHashMap keeps insertion order, so the list shows the order in which parseData produced
     * its entries.
     */
    private static List<String> keys(LinkedHashMap<String, DeviceData> map) {
        return new ArrayList<>(map.keySet());
    }

    /** Events keyed device_time, sorted by name, same-spot same-ignition repeats dropped unless filtering is off. */
    @Test
    public void parseDataKeysSortsAndFiltersRepeats() throws Exception {
        // Device b has four events: 100 and 101 at the same spot with power 1, 102 at that spot
        // with power 0, and 103 at a new latitude.
        JSONObject first = power("100", "33.5", "1").put("Speed", "42.5").put("Heading_desc", "NE")
                .put("Odometer", "1234.5").put("Address", "Rue 1").put("ExpiredDate", "2027-06-30").put("TimeZone", "UTC");
        JSONObject data = answer(
                device("b", "Beta", first, power("101", "33.5", "1"), power("102", "33.5", "0"), power("103", "33.6", "0"))
                        .put("Device_sim_phone", "0611111111").put("Device_EquipmentType", "FMB920"),
                device("a", "alpha", power("200", "34.0", "1")));

        // Filtering drops b_101 as a repeat of b_100, keeps b_102 because the ignition value
        // changed and keeps b_103 because the point moved; device a now comes before b.
        LinkedHashMap<String, DeviceData> map = new ParseData().parseData(data);
        assertEquals(Arrays.asList("a_200", "b_100", "b_102", "b_103"), keys(map));
        DeviceData d = map.get("b_100");
        // The timezone is the answer's, not the event's "UTC"; latitude and longitude are joined
        // as "lat,lon", and phone and equipment type come from the device object.
        assertEquals(Arrays.asList("b", "Beta", "33.5,-7.6", "NE", "1234.5", "Rue 1", "0611111111", "FMB920",
                        "Africa/Casablanca", "2027-06-30", "1"),
                Arrays.asList(d.getDevID(), d.getDevName(), d.getLatLon(), d.getHeadingDesc(), d.getOdometer(),
                        d.getAdress(), d.getPhone(), d.getEquipmentType(), d.getTimezone(), d.getExpiredDate(),
                        d.getRawDataObject().getIgnition()));
        assertEquals(42.5, d.getSpeed(), 0);

        ParseData all = new ParseData();
        all.setEnableFiltering(false);
        // With filtering off every event is kept and devices stay in answer order, so the
        // reordering only happens with filtering on.
        assertEquals(Arrays.asList("b_100", "b_101", "b_102", "b_103", "a_200"), keys(all.parseData(data)));

        // a GATOR box without a key reading has no ignition: its repeat is dropped and the list goes on
        JSONObject noKey = answer(device("g", "Gator", power("300", "35", "1"), power("301", "35", "1"),
                power("302", "35.1", "1")).put("Device_EquipmentType", "GATOR"));
        // g_301 repeats g_300's spot and is dropped; g_302 moved and is kept.
        assertEquals(Arrays.asList("g_300", "g_302"), keys(new ParseData().parseData(noKey)));
    }

    /** Each raw value reaches its getter; an event without usable rawData is dropped; no DeviceList gives an empty map. */
    @Test
    public void parseDataReadsRawDataAndDropsEventsWithoutIt() throws Exception {
        // Event 1 has no rawData and event 2's rawData is not JSON; both are dropped, leaving only
        // c_3.
        JSONObject data = answer(device("c", "Car", event("1", "30", null), event("2", "31", "not json"),
                event("3", "32", allRaw())).put("Device_EquipmentType", "DAKI"));
        LinkedHashMap<String, DeviceData> map = new ParseData().parseData(data);
        assertEquals(Arrays.asList("c_3"), keys(map));
        RawData raw = map.get("c_3").getRawDataObject();
        assertRawRead(raw);
        assertEquals("vio84", raw.getio84());
        assertEquals("vio87", raw.getio87());
        // An answer without DeviceList, or a null answer, gives an empty map rather than null or
        // an exception.
        assertTrue(new ParseData().parseData(new JSONObject().put("TimeZone", "UTC")).isEmpty());
        assertTrue(new ParseData().parseData(null).isEmpty());
    }

    /** A non-object event or device ends the parse, returning what was gathered, unfiltered. */
    @Test
    public void parseDataStopsAtANonObjectEntry() throws Exception {
        // Device b's second entry is the string "oops": parsing stops there with a_1, a_2 and b_3
        // and never reaches c; a_2 survives although it repeats a_1, so the stop skips the repeat
        // filter.
        JSONObject data = answer(
                device("a", "A", power("1", "30", "1"), power("2", "30", "1")),
                device("b", "B", power("3", "31", "1"), "oops", power("4", "31", "1")),
                device("c", "C", power("5", "32", "1")));
        assertEquals(Arrays.asList("a_1", "a_2", "b_3"), keys(new ParseData().parseData(data)));

        // A bare number in DeviceList likewise ends the parse after device a.
        JSONObject badDevice = answer(device("a", "A", power("1", "30", "1")), 7, device("c", "C", power("5", "32", "1")));
        assertEquals(Arrays.asList("a_1"), keys(new ParseData().parseData(badDevice)));
    }

    /** Report summaries carry device, name and timezone; a bad report element skips only itself. */
    @Test
    public void parseRepportDataKeepsEveryDevice() throws Exception {
        // The same report object serves both devices; device a's EventData starts with the
        // non-object "bad", which is skipped, and each device still appears.
        JSONObject report = new JSONObject().put("Distance", "120.5").put("Consuption", "9.1");
        JSONObject data = answer(device("a", "Alpha", "bad", report), device("b", "Beta", report));
        LinkedHashMap<String, DeviceData> map = new ParseData().parseRepportData(data);
        List<String> read = new ArrayList<>();
        for (DeviceData d : map.values()) {
            // Each summary's key is devID_date; map order is not relied on, so the names are
            // sorted before comparing.
            assertEquals(d.getDevID() + "_" + d.getDate(), d.getKey());
            assertEquals("Africa/Casablanca", d.getTimezone());
            read.add(d.getDevID() + " " + d.getDevName());
        }
        Collections.sort(read);
        assertEquals(Arrays.asList("a Alpha", "b Beta"), read);
        assertTrue(new ParseData().parseRepportData(new JSONObject()).isEmpty());
    }

    /** A pushed event is read from the top level with an empty timezone; bad rawData gives an empty DeviceData. */
    @Test
    public void parseNotificationDataReadsTheTopLevelEvent() throws Exception {
        // The pushed event carries a TimeZone, yet the resulting DeviceData's timezone is empty.
        JSONObject pushed = new JSONObject().put("accountID", "ZGVtbw==").put("Device", "veh4")
                .put("Device_desc", "Volvo FH16").put("Device_EquipmentType", "RUPTELA").put("Timestamp", "1700000000")
                .put("TimeZone", "Africa/Casablanca").put("GPSPoint_lat", "33.6").put("GPSPoint_lon", "-7.5")
                .put("rawData", allRaw());
        ParseData parser = new ParseData();
        DeviceData d = parser.parseNotificationData(pushed);
        assertEquals("veh4_1700000000", d.getKey());
        assertEquals("", d.getTimezone());
        assertEquals("Volvo FH16", d.getDevName());
        assertEquals("33.6,-7.5", d.getLatLon());
        assertRawRead(d.getRawDataObject());
        // For a pushed event getIgnition reads io5, and getio84 and getio87 read ioFuelLevel and
        // ioLastOdo, unlike parseData, where they read io84 and io87.
        assertEquals("vio5", d.getRawDataObject().getIgnition());
        assertEquals("vioFuelLevel", d.getRawDataObject().getio84());
        assertEquals("vioLastOdo", d.getRawDataObject().getio87());

        // Null input gives null, but rawData that fails to parse gives a DeviceData with nothing
        // set rather than null; put changes the same pushed object, whose earlier result was
        // already checked.
        assertNull(parser.parseNotificationData(null));
        DeviceData empty = parser.parseNotificationData(pushed.put("rawData", "{broken"));
        assertNotNull(empty);
        assertNull(empty.getKey());
        assertNull(empty.getDevID());
        assertNull(empty.getRawDataObject());
    }
}
