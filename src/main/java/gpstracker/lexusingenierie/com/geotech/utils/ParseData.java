/*
 * Turns JSON tracking payloads into DeviceData objects, each keyed by its device id joined to the
 * entry's date. parseData and parseRepportData both walk a root object's DeviceList array and each
 * device's EventData array, building one entry per event. When the filtering flag is on, they then
 * rebuild their result map after reordering it and dropping each entry whose position and ignition
 * match the one just before it. parseNotificationData reads a single flat event object, with no
 * lists and no filtering. All three read values through getJsArray and getItemFromString, which
 * return null on a failed lookup instead of throwing, so absent fields reach DeviceData as null.
 * The only shared state is the filtering flag, which setEnableFiltering must change before a parse
 * call for that call to see it.
 */
package gpstracker.lexusingenierie.com.geotech.utils;

import gpstracker.lexusingenierie.com.geotech.data.DeviceData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no parsed data between calls; each parse builds a fresh map or object, so one instance can
 * serve repeated calls that share a filtering setting.
 */
public class ParseData {

    /**
     * Read only at the end of parseData and parseRepportData; it starts true, so both methods
     * filter unless setEnableFiltering(false) is called first.
     */
    boolean mblEnableFiltering = true;

    /**
     * The root holds a "DeviceList" array and a "TimeZone" string, and that time zone is copied
     * into every entry. Failures never propagate: a bad event is skipped, and any other exception
     * is printed and the map is returned as it stood at that moment. A root with no DeviceList
     * array yields an empty map.
     */
    public LinkedHashMap<String, DeviceData> parseData(JSONObject aoGeoTechDataObject) {
        // LinkedHashMap keeps insertion order, which is device order and then event order within
        // each device, until the filtering step rebuilds it.
        LinkedHashMap<String, DeviceData> aoDataList = new LinkedHashMap<>();

        try {
            // Null when the key is absent or not an array, so the device loop is skipped rather
            // than throwing.
            JSONArray aoDeviceList = getJsArray(aoGeoTechDataObject, "DeviceList");
            // One time zone for the whole payload; every DeviceData built below receives this same
            // string.
            String asTimezone = getItemFromString(aoGeoTechDataObject, "TimeZone");
            if (aoDeviceList != null) {
                for (int i = 0; i < aoDeviceList.length(); i++) {
                    // getJSONObject throws if an element isn't an object, and that throw is
                    // outside the per-event try, so it ends the whole walk through the outer
                    // handler. The map then keeps the entries built so far, and the filtering step
                    // is skipped because it sits in the same try.
                    JSONObject itemDevice = aoDeviceList.getJSONObject(i);
                    // Device-level values are read once here and reused for every event of this
                    // device.
                    String asDevice = getItemFromString(itemDevice, "Device");
                    String asDeviceDesc = getItemFromString(itemDevice, "Device_desc");
                    String asDeviceSimPhone = getItemFromString(itemDevice, "Device_sim_phone");
                    String asDeviceEquipmentType = getItemFromString(itemDevice, "Device_EquipmentType");

                    // A device without an EventData array contributes no entries.
                    JSONArray aoEventDataList = getJsArray(itemDevice, "EventData");
                    if (aoEventDataList != null) {
                        for (int j = 0; j < aoEventDataList.length(); j++) {
                            // Also outside the per-event try: a non-object event element aborts
                            // the whole parse, the same as at the device level.
                            JSONObject itemEvent = aoEventDataList.getJSONObject(j);
                            // Each event field is null when its key is missing; none of them is
                            // checked here.
                            String asAddress = getItemFromString(itemEvent, "Address");
                            String asCity = getItemFromString(itemEvent, "City");
                            String asGPSPoint_lat = getItemFromString(itemEvent, "GPSPoint_lat");
                            String asGPSPoint_lon = getItemFromString(itemEvent, "GPSPoint_lon");

                            String asSpeed = getItemFromString(itemEvent, "Speed");
                            String asSpeedUnit = getItemFromString(itemEvent, "Speed_units");
                            String asTimeStamp = getItemFromString(itemEvent, "Timestamp");
                            String asHeading = getItemFromString(itemEvent, "Heading");
                            String asHeadingDesc = getItemFromString(itemEvent, "Heading_desc");

                            String asAltitude = getItemFromString(itemEvent, "Altitude");
                            String asAltitudeUnit = getItemFromString(itemEvent, "Altitude_units");

                            String asOdometer = getItemFromString(itemEvent, "Odometer");
                            String asOdometerUnit = getItemFromString(itemEvent, "Odometer_units");

                            String asStatusCode = getItemFromString(itemEvent, "StatusCode");
                            String asPostalCode = getItemFromString(itemEvent, "PostalCode");
                            // rawData is a string holding nested JSON, which is parsed separately
                            // below; the string itself is also stored on the entry.
                            String asRawData = getItemFromString(itemEvent, "rawData");

                            String asDigitalInputMask = getItemFromString(itemEvent, "DigitalInputMask");
                            String asIndex = getItemFromString(itemEvent, "Index");

                            // ExpiredDate is read only by this method; parseNotificationData never
                            // sets it.
                            String asExpiredDate = getItemFromString(itemEvent,
                                    "ExpiredDate");

                            // Per-event guard: if rawData doesn't parse as JSON or any later step
                            // throws, only this event is dropped, its stack trace is printed, and
                            // the loop moves to the next event.
                            try {
                                //Get raw data object
                                JSONObject rawDataObject = new JSONObject(asRawData);
                                // Raw values are looked up by name in the parsed rawData object;
                                // any name that is absent gives null.
                                String asPriority = getItemFromString(rawDataObject,
                                        "priority");
                                String asSat = getItemFromString(rawDataObject,
                                        "sat");
                                String asPower = getItemFromString(rawDataObject,
                                        "power");
                                String asEvent = getItemFromString(rawDataObject,
                                        "event");

                                String as_IO2 = getItemFromString(rawDataObject,
                                        "io2");
                                String as_IO69 = getItemFromString(rawDataObject,
                                        "io69");
                                String as_IO21 = getItemFromString(rawDataObject,
                                        "io21");

                                String as_IO182 = getItemFromString(rawDataObject,
                                        "io182");
                                String as_IO24 = getItemFromString(rawDataObject,
                                        "io24");
                                String as_IO199 = getItemFromString(rawDataObject,
                                        "io199");

                                String as_IO240 = getItemFromString(rawDataObject,
                                        "io240");
                                String as_IO80 = getItemFromString(rawDataObject,
                                        "io80");
                                String as_IO66 = getItemFromString(rawDataObject,
                                        "io66");
                                String as_IO241 = getItemFromString(rawDataObject,
                                        "io241");

                                String as_IO72 = getItemFromString(rawDataObject,
                                        "io72");
                                String as_IOCOT = getItemFromString(rawDataObject,
                                        "ioCOT");
                                String as_IP = getItemFromString(rawDataObject,
                                        "ip");

                                String as_IO81 = getItemFromString(rawDataObject,
                                        "io81");
                                String as_IO82 = getItemFromString(rawDataObject,
                                        "io82");
                                String as_IO83 = getItemFromString(rawDataObject,
                                        "io83");
                                String as_IO84 = getItemFromString(rawDataObject,
                                        "io84");
                                String as_IO85 = getItemFromString(rawDataObject,
                                        "io85");
                                String as_IO87 = getItemFromString(rawDataObject,
                                        "io87");
                                String as_IO89 = getItemFromString(rawDataObject,
                                        "io89");



                                String as_IO107 = getItemFromString(rawDataObject,
                                        "io107");
                                String as_IO115 = getItemFromString(rawDataObject,
                                        "io115");

                                String asIO5 = getItemFromString(rawDataObject,
                                        "io5");

                                String asI27 = getItemFromString(rawDataObject,
                                        "io27");
                                String asI29 = getItemFromString(rawDataObject,
                                        "io29");
                                String asI32 = getItemFromString(rawDataObject,
                                        "io32");
                                String asI65 = getItemFromString(rawDataObject,
                                        "io65");
                                String asI173 = getItemFromString(rawDataObject,
                                        "io173");




                                String as_KEY = getItemFromString(rawDataObject,
                                        "key");
                                String as_ODOMETER = getItemFromString(rawDataObject,
                                        "odometer");
                                String as_OIL = getItemFromString(rawDataObject,
                                        "oil");

                                String as_IOLastOdo = getItemFromString(rawDataObject,
                                        "ioLastOdo");
                                String as_IOFuelLevel = getItemFromString(rawDataObject,
                                        "ioFuelLevel");


                                // The constructor takes its strings by position: the time zone
                                // comes from the root, sim phone and equipment type from the
                                // device, and the rest from the event. Swapping two adjacent
                                // arguments still compiles, so the order must match the
                                // constructor's parameters.
                                DeviceData deviceData = new DeviceData(asDevice,
                                        asDeviceDesc,
                                        asAddress,
                                        asCity,
                                        asGPSPoint_lat,
                                        asGPSPoint_lon,
                                        asSpeed,
                                        asSpeedUnit,
                                        asTimeStamp,
                                        asTimezone,
                                        asHeading,
                                        asHeadingDesc,
                                        asAltitude,
                                        asAltitudeUnit,
                                        asOdometer,
                                        asOdometerUnit,
                                        asStatusCode,
                                        asPostalCode,
                                        asRawData,
                                        asDigitalInputMask,
                                        asIndex, asDeviceSimPhone,
                                        asDeviceEquipmentType);

                                // setRawObject takes its strings in a fixed order that differs
                                // from the read order above: ip comes before io240, and io5 is
                                // last.
                                deviceData.setRawObject(asPriority,
                                        asSat,
                                        asPower,
                                        asEvent,
                                        as_IO2,
                                        as_IO69,
                                        as_IO21,
                                        as_IO182,
                                        as_IO24, as_IO199,
                                        as_IP, as_IO240, as_IO80, as_IO66, as_IO241, as_IO72, as_IOCOT, asIO5);

                                deviceData.setExpiredDate(asExpiredDate);

                                // The arguments go in the order key, oil, odometer, not the order
                                // in which they were read.
                                deviceData.setGatorObject(as_KEY, as_OIL, as_ODOMETER);

                                // The remaining raw values go through setters on
                                // getRawDataObject() after setRawObject has run; io81 through
                                // io173 and the last-odometer and fuel-level values are stored
                                // only this way.
                                deviceData.getRawDataObject().setIoLastOdo(as_IOLastOdo);
                                deviceData.getRawDataObject().setIoFuelLevel(as_IOFuelLevel);

                                deviceData.getRawDataObject().setio81(as_IO81);
                                deviceData.getRawDataObject().setio82(as_IO82);
                                deviceData.getRawDataObject().setio84(as_IO84);
                                deviceData.getRawDataObject().setio89(as_IO89);
                                deviceData.getRawDataObject().setio83(as_IO83);
                                deviceData.getRawDataObject().setio85(as_IO85);
                                deviceData.getRawDataObject().setio87(as_IO87);
                                deviceData.getRawDataObject().setio107(as_IO107);
                                deviceData.getRawDataObject().setio115(as_IO115);

                                deviceData.getRawDataObject().setio27(asI27);
                                deviceData.getRawDataObject().setio29(asI29);
                                deviceData.getRawDataObject().setio32(asI32);
                                deviceData.getRawDataObject().setio65(asI65);
                                deviceData.getRawDataObject().setio173(asI173);



                                // The key joins the device id and getDate() of the fully built
                                // entry, so device "12" with date value 1700 gives "12_1700". Two
                                // events of one device with the same date produce the same key.
                                deviceData.setKey(asDevice + "_" + deviceData.getDate());
                                // LinkedHashMap.put on an existing key replaces the value but
                                // keeps the original position, so of two same-key events the later
                                // one's data sits where the earlier one was first inserted.
                                aoDataList.put(deviceData.getKey(),
                                        deviceData);

                            } catch (Exception e) {
                                // The trace is only printed; the caller gets no sign that an event
                                // was dropped.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Reached only when both loops finished without leaving the outer try.
            if (mblEnableFiltering) {
                // Snapshot of the entries taken before the map is cleared; the map is then
                // refilled only from this list.
                List<DeviceData> itemList = new ArrayList<DeviceData>(aoDataList.values());
                // Reordered with MarkerUtil.sortByDevName; the check below compares neighbours, so
                // which entries survive depends on this order.
                itemList = MarkerUtil.sortByDevName(itemList);
                // Always refers to the entry just before position k, whether or not that entry was
                // kept.
                DeviceData filteredDeviceData = null;
                // Cleared after the copy so the surviving entries are reinserted in the sorted
                // order, which is the order the caller sees.
                aoDataList.clear();
                // Skip consecutive entries with the same position and ignition state
                for (int k = 0; k < itemList.size(); k++) {
                    // The first entry is always kept; each later one is kept only when it differs
                    // from its immediate predecessor.
                    if (filteredDeviceData != null) {
                        boolean blLatLon = itemList.get(k).getLatLon().equals(filteredDeviceData
                                .getLatLon());
                        // Objects.equals treats two null ignitions as equal. Trace: positions P,
                        // P, Q, Q with one ignition value keep the 1st and 3rd entries, while P, P
                        // with ignitions on then off keep both.
                        if (blLatLon && Objects.equals(itemList.get(k).getRawDataObject().getIgnition(),
                                filteredDeviceData.getRawDataObject().getIgnition())) {
                            // Advances the comparison point even when the entry is dropped, so a
                            // long run at one spot keeps only its first entry.
                            filteredDeviceData = itemList.get(k);
                        } else {
                            // Keys are already unique because they came from the map, so
                            // reinsertion keeps this list's order in the result.
                            aoDataList.put(itemList.get(k).getKey(), itemList.get(k));
                            filteredDeviceData = itemList.get(k);
                        }
                    } else {
                        aoDataList.put(itemList.get(k).getKey(), itemList.get(k));
                        filteredDeviceData = itemList.get(k);
                    }
                }
            }

        } catch (Exception e) {
            // The method still returns the map in whatever state it reached, which may be cleared
            // and partly refilled if the filtering step threw.
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        // Never null; at worst an empty map.
        return aoDataList;
    }

    /**
     * Builds report entries holding distances, odometer start and end, max and mean speed, running
     * and stopped times, parkings, stops and consumption, from the same DeviceList/EventData
     * layout as parseData. It uses the no-arg DeviceData and setters instead of the positional
     * constructor, and it parses no rawData. Failures are handled as in parseData.
     */
    public LinkedHashMap<String, DeviceData> parseRepportData(JSONObject aoGeoTechDataObject) {
        LinkedHashMap<String, DeviceData> aoDataList = new LinkedHashMap<>();
        try {
            JSONArray aoDeviceList = getJsArray(aoGeoTechDataObject, "DeviceList");
            // Applied to each entry through setTimezone rather than through a constructor.
            String asTimezone = getItemFromString(aoGeoTechDataObject, "TimeZone");
            if (aoDeviceList != null) {
                for (int i = 0; i < aoDeviceList.length(); i++) {
                    JSONObject itemDevice = aoDeviceList.getJSONObject(i);
                    String asDevice = getItemFromString(itemDevice, "Device");
                    String asDeviceDesc = getItemFromString(itemDevice, "Device_desc");
                    String asDeviceSimPhone = getItemFromString(itemDevice,
                            "Device_sim_phone");
                    String asDeviceEquipmentType = getItemFromString(itemDevice,
                            "Device_EquipmentType");

                    JSONArray aoEventDataList = getJsArray(itemDevice, "EventData");
                    if (aoEventDataList != null) {
                        for (int j = 0; j < aoEventDataList.length(); j++) {
                            // Unlike parseData, this try also covers getJSONObject, so a
                            // non-object element skips only that event.
                            try {
                                JSONObject itemEvent = aoEventDataList.getJSONObject(j);
                                // Only the id, name, time zone and the report fields below are
                                // set; position and raw data stay as the no-arg constructor leaves
                                // them.
                                DeviceData deviceData = new DeviceData();
                                deviceData.setDevID(asDevice);
                                deviceData.setDevName(asDeviceDesc);
                                deviceData.setTimezone(asTimezone);
                                // Distance1 and Distance are separate keys, each stored through
                                // its own setter.
                                String asDistance1 = getItemFromString(itemEvent, "Distance1");
                                String asDistance = getItemFromString(itemEvent, "Distance");
                                String asStartOdo = getItemFromString(itemEvent, "OdoStart");
                                String asEndOdo = getItemFromString(itemEvent, "OdoEnd");
                                String asSpeedMax = getItemFromString(itemEvent, "SpeedMax");
                                String asSpeedMoy = getItemFromString(itemEvent, "SpeedMoy");
                                String asRunningTime = getItemFromString(itemEvent,
                                        "RunningTime");
                                String asStopedTime = getItemFromString(itemEvent,
                                        "StoppedTime");
                                // Running and stopped times come in plain and "F"-prefixed forms,
                                // and all four are stored separately.
                                String asFRunningTime = getItemFromString(itemEvent,
                                        "FRunningTime");
                                String asFStopedTime = getItemFromString(itemEvent,
                                        "FStoppedTime");
                                String asParking = getItemFromString(itemEvent, "Parkings");
                                String asStops = getItemFromString(itemEvent, "Stops");
                                // The JSON key is spelled "Consuption" and is stored through
                                // setTotalConsuption.
                                String asConsuption = getItemFromString(itemEvent,
                                        "Consuption");

                                deviceData.setDistance1(asDistance1);
                                deviceData.setDistance(asDistance);
                                deviceData.setOdoStart(asStartOdo);
                                deviceData.setOdoEnd(asEndOdo);
                                deviceData.setSpeedMax(asSpeedMax);
                                deviceData.setSpeedMoy(asSpeedMoy);
                                deviceData.setRunningTime(asRunningTime);
                                deviceData.setFRunningTime(asFRunningTime);
                                deviceData.setStoppedTime(asStopedTime);
                                deviceData.setFStoppedTime(asFStopedTime);
                                deviceData.setParking(asParking);
                                deviceData.setStops(asStops);
                                deviceData.setTotalConsuption(asConsuption);
                                // Same key scheme as parseData, so events that share a device and
                                // a date collapse into one entry, as they do there.
                                deviceData.setKey(asDevice + "_" + deviceData.getDate());
                                aoDataList.put(deviceData.getKey(), deviceData);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }

            // Controlled by the same flag as parseData, but here the list is ordered by date
            // instead of by device name.
            if (mblEnableFiltering) {
                List<DeviceData> itemList = new ArrayList<DeviceData>(aoDataList.values());
                // The comparator swaps its arguments, so dates 100, 300, 200 come out as 300, 200,
                // 100. It compares only dates, so entries of different devices interleave by time;
                // Collections.sort is stable, so equal dates keep their map order.
                Collections.sort(itemList, new Comparator<DeviceData>() {
                    @Override
                    public int compare(DeviceData lhs, DeviceData rhs) {
                        // Puts the newest entry first.
                        return Long.valueOf(rhs.getDate()).compareTo(Long.valueOf(lhs.getDate()));
                    }
                });
                // Same neighbour check as parseData: each entry is compared with the one just
                // before it in date order, and the comparison point advances whether or not the
                // entry is kept.
                DeviceData filteredDeviceData = null;
                // The map is cleared so it can be refilled newest first from the sorted list.
                aoDataList.clear();
                // Skip consecutive entries with the same position and ignition state
                for (int k = 0; k < itemList.size(); k++) {
                    if (filteredDeviceData != null) {
                        boolean blLatLon = itemList.get(k).getLatLon().equals(filteredDeviceData
                                .getLatLon());
                        // Same rule as in parseData: an entry with the same position and the same
                        // ignition as its predecessor is dropped.
                        if (blLatLon && itemList.get(k).getRawDataObject().getIgnition().equals
                                (filteredDeviceData.getRawDataObject().getIgnition())) {
                            filteredDeviceData = itemList.get(k);
                        } else {
                            aoDataList.put(itemList.get(k).getKey(), itemList.get(k));
                            filteredDeviceData = itemList.get(k);
                        }
                    } else {
                        aoDataList.put(itemList.get(k).getKey(), itemList.get(k));
                        filteredDeviceData = itemList.get(k);
                    }
                }
            }

        } catch (Exception e) {
            // As in parseData, the map is returned in whatever state it reached.
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        // Never null; at worst an empty map.
        return aoDataList;
    }

    /**
     * Wraps getJSONArray so that a missing key, a non-array value or a null object all come back
     * as null; callers test for null instead of catching.
     */
    public JSONArray getJsArray(JSONObject aoObject, String asKey) {
        JSONArray user = null;
        try {
            user = aoObject.getJSONArray(asKey);
        } catch (Exception e) {
        }
        return user;
    }

    /**
     * Any exception from getString, including one for a missing key or a null object, yields null.
     * Every field read in this class goes through here, so a built DeviceData can carry null in
     * any of them.
     */
    public String getItemFromString(JSONObject aoObject, String asKey) {
        String asRet = null;
        try {
            asRet = aoObject.getString(asKey);
        } catch (Exception e) {
        }
        return asRet;
    }

    /**
     * Takes effect on the next parseData or parseRepportData call; parseNotificationData does not
     * read it.
     */
    public void setEnableFiltering(boolean ablValue) {
        mblEnableFiltering = ablValue;
    }

    /**
     * Reads one event whose device fields, event fields, rawData and accountID all sit at the top
     * level of the given object. Returns null only when the input itself is null; a partial
     * failure still returns an object.
     */
    public DeviceData parseNotificationData(JSONObject aoGeoTechDataObject) {
        DeviceData deviceData = null;
        try {
            if (aoGeoTechDataObject != null) {
                // Created first so that a failure early in the inner try returns this empty
                // DeviceData rather than null.
                deviceData = new DeviceData();
                // accountID is read up front but stored last, through setUserNamePushed, and only
                // if every step before it succeeds.
                String asUserNameEncoded = getItemFromString(aoGeoTechDataObject, "accountID");

                String asDevice = getItemFromString(aoGeoTechDataObject, "Device");
                String asDeviceDesc = getItemFromString(aoGeoTechDataObject, "Device_desc");
                String asDeviceSimPhone = getItemFromString(aoGeoTechDataObject,
                        "Device_sim_phone");
                String asDeviceEquipmentType = getItemFromString(aoGeoTechDataObject,
                        "Device_EquipmentType");

                String asAddress = getItemFromString(aoGeoTechDataObject, "Address");
                String asCity = getItemFromString(aoGeoTechDataObject, "City");
                String asGPSPoint_lat = getItemFromString(aoGeoTechDataObject,
                        "GPSPoint_lat");
                String asGPSPoint_lon = getItemFromString(aoGeoTechDataObject,
                        "GPSPoint_lon");

                String asSpeed = getItemFromString(aoGeoTechDataObject, "Speed");
                String asSpeedUnit = getItemFromString(aoGeoTechDataObject, "Speed_units");
                String asTimeStamp = getItemFromString(aoGeoTechDataObject, "Timestamp");
                String asHeading = getItemFromString(aoGeoTechDataObject, "Heading");
                String asHeadingDesc = getItemFromString(aoGeoTechDataObject,
                        "Heading_desc");

                String asAltitude = getItemFromString(aoGeoTechDataObject, "Altitude");
                String asAltitudeUnit = getItemFromString(aoGeoTechDataObject,
                        "Altitude_units");

                String asOdometer = getItemFromString(aoGeoTechDataObject, "Odometer");
                String asOdometerUnit = getItemFromString(aoGeoTechDataObject,
                        "Odometer_units");

                String asStatusCode = getItemFromString(aoGeoTechDataObject, "StatusCode");
                String asPostalCode = getItemFromString(aoGeoTechDataObject, "PostalCode");
                String asRawData = getItemFromString(aoGeoTechDataObject, "rawData");

                String asDigitalInputMask = getItemFromString(aoGeoTechDataObject,
                        "DigitalInputMask");
                String asIndex = getItemFromString(aoGeoTechDataObject, "Index");
                // If rawData fails to parse, deviceData stays the empty instance. If the failure
                // comes after the constructor call, the partly filled new object is returned
                // instead.
                try {
                    //Get raw data object
                    JSONObject rawDataObject = new JSONObject(asRawData);
                    String asPriority = getItemFromString(rawDataObject,
                            "priority");
                    String as_IOCOT = getItemFromString(rawDataObject,
                            "ioCOT");

                    String asSat = getItemFromString(rawDataObject,
                            "sat");
                    String asPower = getItemFromString(rawDataObject,
                            "power");
                    String asEvent = getItemFromString(rawDataObject,
                            "event");

                    String as_IO2 = getItemFromString(rawDataObject,
                            "io2");
                    String as_IO69 = getItemFromString(rawDataObject,
                            "io69");
                    String as_IO21 = getItemFromString(rawDataObject,
                            "io21");

                    String as_IO182 = getItemFromString(rawDataObject,
                            "io182");
                    String as_IO24 = getItemFromString(rawDataObject,
                            "io24");
                    String as_IO199 = getItemFromString(rawDataObject,
                            "io199");

                    String as_IO240 = getItemFromString(rawDataObject,
                            "io240");
                    String as_IO80 = getItemFromString(rawDataObject,
                            "io80");
                    String as_IO66 = getItemFromString(rawDataObject,
                            "io66");
                    String as_IO241 = getItemFromString(rawDataObject,
                            "io241");

                    String as_IO72 = getItemFromString(rawDataObject,
                            "io72");

                    String asIO5 = getItemFromString(rawDataObject, "io5");
                    String as_IP = getItemFromString(rawDataObject, "ip");


                    String as_IO81 = getItemFromString(rawDataObject,
                            "io81");
                    String as_IO82 = getItemFromString(rawDataObject,
                            "io82");
                    String as_IO83 = getItemFromString(rawDataObject,
                            "io83");
                    String as_IO84 = getItemFromString(rawDataObject,
                            "io84");
                    String as_IO85 = getItemFromString(rawDataObject,
                            "io85");
                    String as_IO87 = getItemFromString(rawDataObject,
                            "io87");

                    String as_IO107 = getItemFromString(rawDataObject,
                            "io107");
                    String as_IO115 = getItemFromString(rawDataObject,
                            "io115");
                    String as_IO89 = getItemFromString(rawDataObject,
                            "io89");


                    String asI27 = getItemFromString(rawDataObject,
                            "io27");
                    String asI29 = getItemFromString(rawDataObject,
                            "io29");
                    String asI32 = getItemFromString(rawDataObject,
                            "io32");
                    String asI65 = getItemFromString(rawDataObject,
                            "io65");
                    String asI173 = getItemFromString(rawDataObject,
                            "io173");

                    String as_IOLastOdo = getItemFromString(rawDataObject,
                            "ioLastOdo");
                    String as_IOFuelLevel = getItemFromString(rawDataObject,
                            "ioFuelLevel");

                    String as_KEY = getItemFromString(rawDataObject,
                            "key");
                    String as_ODOMETER = getItemFromString(rawDataObject,
                            "odometer");
                    String as_OIL = getItemFromString(rawDataObject,
                            "oil");

                    // The time zone is passed as the empty string, since this payload has no root
                    // TimeZone; ExpiredDate is not read here either.
                    deviceData = new DeviceData(asDevice,
                            asDeviceDesc,
                            asAddress,
                            asCity,
                            asGPSPoint_lat,
                            asGPSPoint_lon,
                            asSpeed,
                            asSpeedUnit,
                            asTimeStamp,
                            "",
                            asHeading,
                            asHeadingDesc,
                            asAltitude,
                            asAltitudeUnit,
                            asOdometer,
                            asOdometerUnit,
                            asStatusCode,
                            asPostalCode,
                            asRawData,
                            asDigitalInputMask,
                            asIndex, asDeviceSimPhone,
                            asDeviceEquipmentType);

                    // Same argument order as in parseData, with ip before io240 and io5 last.
                    deviceData.setRawObject(asPriority,
                            asSat,
                            asPower,
                            asEvent,
                            as_IO2,
                            as_IO69,
                            as_IO21,
                            as_IO182,
                            as_IO24, as_IO199, as_IP,
                            as_IO240, as_IO80, as_IO66, as_IO241, as_IO72, as_IOCOT, asIO5);

                    // Same key, oil, odometer order as in parseData.
                    deviceData.setGatorObject(as_KEY, as_OIL, as_ODOMETER);

                    deviceData.getRawDataObject().setIoLastOdo(as_IOLastOdo);
                    deviceData.getRawDataObject().setIoFuelLevel(as_IOFuelLevel);

                    deviceData.getRawDataObject().setio81(as_IO81);
                    deviceData.getRawDataObject().setio82(as_IO82);
                    deviceData.getRawDataObject().setio84(as_IO84);
                    deviceData.getRawDataObject().setio89(as_IO89);
                    deviceData.getRawDataObject().setio83(as_IO83);
                    deviceData.getRawDataObject().setio85(as_IO85);
                    deviceData.getRawDataObject().setio87(as_IO87);
                    deviceData.getRawDataObject().setio107(as_IO107);
                    deviceData.getRawDataObject().setio115(as_IO115);

                    deviceData.getRawDataObject().setio27(asI27);
                    deviceData.getRawDataObject().setio29(asI29);
                    deviceData.getRawDataObject().setio32(asI32);
                    deviceData.getRawDataObject().setio65(asI65);
                    deviceData.getRawDataObject().setio173(asI173);


                    // The key is built as in the list parsers, although nothing here stores the
                    // entry in a map.
                    deviceData.setKey(asDevice + "_" + deviceData.getDate());
                    deviceData.setUserNamePushed(asUserNameEncoded);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Prints the message and trace, then returns whatever deviceData holds at that point.
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        // Null only when the input object was null.
        return deviceData;
    }
}
