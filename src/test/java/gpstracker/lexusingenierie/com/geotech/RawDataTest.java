/*
 * Checks the RawData object that a DeviceData builds. device() makes a device whose only varying
 * field is the equipment type, and raw() fills just the power, io5 and key readings before asking
 * for the raw data. The tests assert which reading getIgnition reports for each type, and that
 * setRawObject's eighteen arguments land in the matching getters. They also check that io84 and
 * io87 give way to the stored fuel level and last odometer when ignition reads off.
 */
package gpstracker.lexusingenierie.com.geotech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import gpstracker.lexusingenierie.com.geotech.data.DeviceData;
import gpstracker.lexusingenierie.com.geotech.data.RawData;

import java.util.Arrays;

import org.junit.Test;

public class RawDataTest {

    /**
     * Builds a device at fixed coordinates with every optional field null and the given equipment
     * type as the last constructor argument.
     */
    private static DeviceData device(String type) {
        return new DeviceData("d", "Car", null, null, "33.5", "-7.6", "0", "km/h", "100", "UTC", null, "N", null,
                null, null, null, null, null, null, null, null, null, type);
    }

    /**
     * Power goes into the third setRawObject slot, io5 into the last, and the key into the first
     * setGatorObject slot, so these three are the only ignition sources a test varies.
     */
    private static RawData raw(String type, String power, String io5, String key) {
        DeviceData d = device(type);
        d.setRawObject(null, null, power, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, io5);
        d.setGatorObject(key, null, null);
        return d.getRawDataObject();
    }

    /** Ignition comes from the source the equipment type's prefix names (case-sensitive). */
    @Test
    public void ignitionFollowsTheEquipmentType() {
        // For the key-reading family, power and io5 of 1 are ignored and a key of 0 wins; with no
        // key the ignition is null.
        assertEquals("0", raw("GATOR1", "1", "1", "0").getIgnition());
        assertNull(raw("GATOR", "1", "1", null).getIgnition());
        // These two types report 1 while power, io5 and key are all 0, so their ignition comes
        // from none of those readings.
        assertEquals("1", raw("COBAN", "0", "0", "0").getIgnition());
        assertEquals("1", raw("DAKI-2", "0", "0", "0").getIgnition());
        // Here io5 is the only reading at 0 and the result is 0, so io5 decides for this type.
        assertEquals("0", raw("RUPTELA Pro", "1", "0", "1").getIgnition());
        // For this type power decides: power 1 gives 1, and a null power gives 0 even though io5
        // and key are 1.
        assertEquals("1", raw("FMB920", "1", "0", "0").getIgnition());
        // The lowercase prefix does not match, so the default applies and the power reading of 1
        // is returned, as for a null type with power 0.
        assertEquals("1", raw("gator", "1", "0", "0").getIgnition());
        assertEquals("0", raw("FMB920", null, "1", "1").getIgnition());
        assertEquals("0", raw(null, "0", "1", "1").getIgnition());
    }

    /** setRawObject keeps each value in its place (ip between io199 and io240); missing values give "0" or null per getter. */
    @Test
    public void setRawObjectKeepsEachValueInItsPlace() {
        DeviceData d = device("FMB920");
        // Each argument is a distinct marker string, so a swapped position shows up as a mismatch
        // in the list below; for this type the ignition getter returns the power slot.
        d.setRawObject("pr", "sat", "pw", "ev", "io2", "io69", "io21", "io182", "io24", "io199", "ip", "io240", "io80",
                "io66", "io241", "io72", "cot", "io5");
        RawData r = d.getRawDataObject();
        assertEquals(Arrays.asList("pr", "sat", "pw", "ev", "io2", "io69", "io21", "io182", "io24", "io199", "ip",
                        "io240", "io80", "io66", "io241", "io72", "cot"),
                Arrays.asList(r.getPriority(), r.getSat(), r.getIgnition(), r.getEvent(), r.getio2(), r.getio69(),
                        r.getio21(), r.getio182(), r.getio24(), r.getio199(), r.getip(), r.getio240(), r.getio80(),
                        r.getio66(), r.getio241(), r.getio72(), r.getioCOT()));

        // With nothing set, some getters default to "0" and others return null; io27, io29, io32
        // and io65 are not among setRawObject's arguments and stay null.
        RawData empty = raw("FMB920", null, null, null);
        assertEquals(Arrays.asList("0", "0", "0", "0", "0", "0"), Arrays.asList(empty.getPriority(), empty.getSat(),
                empty.getEvent(), empty.getio21(), empty.getio182(), empty.getio199()));
        assertEquals(Arrays.asList((String) null, null, null, null, null, null, null, null, null, null, null, null,
                        null, null),
                Arrays.asList(empty.getio2(), empty.getio69(), empty.getio24(), empty.getip(), empty.getio240(),
                        empty.getio80(), empty.getio66(), empty.getio241(), empty.getio72(), empty.getioCOT(),
                        empty.getIo27(), empty.getIo29(), empty.getIo32(), empty.getIo65()));
    }

    /** With ignition off the stored fuel level and last odometer replace io84 and io87. */
    @Test
    public void fuelAndOdometerFallBackWhenIgnitionIsOff() {
        // The two objects share type and readings except power, so only the ignition state differs
        // between them.
        RawData off = raw("FMB920", "0", null, null);
        RawData on = raw("FMB920", "1", null, null);
        for (RawData r : new RawData[] {off, on}) {
            r.setio84("55");
            r.setio87("1000");
            r.setIoFuelLevel("60");
            r.setIoLastOdo("999");
        }
        assertEquals("60", off.getio84());
        assertEquals("999", off.getio87());
        assertEquals("55", on.getio84());
        assertEquals("1000", on.getio87());

        // No fuel level or last odometer is stored, so io84 keeps its own 55 and io87, never set,
        // stays null.
        RawData unset = raw("RUPTELA", "1", "0", null);
        unset.setio84("55");
        assertEquals("55", unset.getio84());
        assertNull(unset.getio87());

        // a GATOR box that sent no key reading counts as off, like an unknown power reading
        RawData noKey = raw("GATOR1", "1", null, null);
        noKey.setio84("55");
        noKey.setIoFuelLevel("60");
        noKey.setIoLastOdo("999");
        // Both getters return the stored 60 and 999 instead of the 55 set as io84.
        assertEquals("60", noKey.getio84());
        assertEquals("999", noKey.getio87());
    }
}
