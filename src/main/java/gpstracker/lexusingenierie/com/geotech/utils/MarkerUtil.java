/*
 * Maps raw tracker readings (status flag, speed, heading, signal and sensor values) to marker
 * icons, tooltip text and formatted strings for the map and notification screens, and also holds
 * date-range, distance and rounding helpers. Every method is static and keeps no state between
 * calls. Most methods catch any exception and fall back to a fixed icon, an empty string, null or
 * -1, so bad input never reaches the caller. getAdress is the one method that changes its input:
 * it writes reverse-geocoded addresses back into the passed list.
 */
package gpstracker.lexusingenierie.com.geotech.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import gpstracker.lexusingenierie.com.geotech.R;
import gpstracker.lexusingenierie.com.geotech.data.DeviceData;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MarkerUtil {

    /**
     * Status "1" gives the moving label and any other status the stopped label, both read from
     * string resources. A cobanState equal to the checked marker clears the text. A null status
     * throws, and the catch turns that into "".
     */
    public static String getTooltipFormat(String status, Double speed, String tooltip, Context context, String cobanState) {
        try {

            tooltip = status.equals("1") ? context.getString(R.string.onmove) : context.getString(R.string.onstop);

            if (cobanState != null) {

                // COBAN devices get an empty tooltip
                if (cobanState.equals("COBAN")) {
                    tooltip = "";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            tooltip = "";
        }

        return tooltip;
    }

    /**
     * Expects epoch milliseconds and formats them as day/month/year with a 24-hour clock in the US
     * locale. If time is null or formatting fails, the exception is caught and null is returned.
     */
    public static String getFormatedDate(Long time, String timeZoneId) {

        SimpleDateFormat dateFormat = null;
        String formattedDate = null;
        try {

            dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

            // A null or empty zone id skips setTimeZone, so the formatter keeps the device's
            // default zone.
            if (timeZoneId != null && !timeZoneId.equals(""))
                dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));

            formattedDate = dateFormat.format(new Date(time)).toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return formattedDate;
    }

    /**
     * Copies the map's keys into an array in iteration order, which for a LinkedHashMap is
     * insertion order. Index i therefore names the i-th device added.
     */
    public static String[] getDevicePostion(LinkedHashMap<String, DeviceData> itemsMap) {

        String[] keysArr = new String[itemsMap.size()];
        try {
            int keysIdx = 0;
            for (String key : itemsMap.keySet()) {
                keysArr[keysIdx] = key;
                keysIdx++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keysArr;
    }

    /**
     * Checks status first. Status "1" with speed exactly 0 gives the stop icon, and status "0"
     * gives the blue marker. Any other case picks a heading-specific icon whose colour depends on
     * speed.
     */
    public static int getDefImageMarker(String status, Double speed, String Heading) {


        try {

            if (status.equals("1") && speed == 0.0)
                return R.drawable.stop_small;
            else if (status.equals("0"))
                return R.drawable.marker_blue;


            // Both thresholds are strict: above 100 gives yellow, above 60 up to 100 gives grey,
            // and anything else gives green. For example, status "1", speed 75 and heading "SE"
            // give marker_grey_se, and speed exactly 100 still gives grey.
            switch (Heading) {

                case "N":

                    if (speed > 100.0)
                        return R.drawable.marker_yellow_n;
                    else if (speed > 60.0)
                        return R.drawable.marker_grey_n;
                    else
                        return R.drawable.marker_green_n;

                case "NE":

                    if (speed > 100.0)
                        return R.drawable.marker_yellow_ne;
                    else if (speed > 60.0)
                        return R.drawable.marker_grey_ne;
                    else
                        return R.drawable.marker_green_ne;

                case "E":

                    if (speed > 100.0)
                        return R.drawable.marker_yellow_e;
                    else if (speed > 60.0)
                        return R.drawable.marker_grey_e;
                    else
                        return R.drawable.marker_green_e;

                case "SE":

                    if (speed > 100.0)
                        return R.drawable.marker_yellow_se;
                    else if (speed > 60.0)
                        return R.drawable.marker_grey_se;
                    else
                        return R.drawable.marker_green_se;

                case "S":

                    if (speed > 100.0)
                        return R.drawable.marker_yellow_s;
                    else if (speed > 60.0)
                        return R.drawable.marker_grey_s;
                    else
                        return R.drawable.marker_green_s;

                case "SW":

                    if (speed > 100.0)
                        return R.drawable.marker_yellow_sw;
                    else if (speed > 60.0)
                        return R.drawable.marker_grey_sw;
                    else
                        return R.drawable.marker_green_sw;

                case "W":

                    if (speed > 100.0)
                        return R.drawable.marker_yellow_w;
                    else if (speed > 60.0)
                        return R.drawable.marker_grey_w;
                    else
                        return R.drawable.marker_green_w;

                case "NW":

                    if (speed > 100.0)
                        return R.drawable.marker_yellow_nw;
                    else if (speed > 60.0)
                        return R.drawable.marker_grey_nw;
                    else
                        return R.drawable.marker_green_nw;

                // A heading other than the eight compass codes gives the parking icon.
                default:
                    return R.drawable.marker_blue_parking;

            }
        } catch (Exception e) {
            // A null status, a null speed (unboxing) or a null heading (the string switch) all end
            // here and get the blue marker.
            e.printStackTrace();
            return R.drawable.marker_blue;
        }
    }

    /**
     * Uses the same speed colour bands as the heading icons but without a stop case, so status "1"
     * at speed 0 gives green.
     */
    public static int highlightMarker(String status, Double speed) {

        try {
            if (status.equals("0"))
                return R.drawable.marker_blue;
            else if (speed > 100.0)
                return R.drawable.marker_yellow;
            else if (speed > 60.0)
                return R.drawable.marker_grey;
            else
                return R.drawable.marker_green;
        } catch (Exception ex) {
            ex.printStackTrace();
            return R.drawable.marker_blue;
        }

    }

    /**
     * Only "0" counts as parked; every other non-null status, "1" included, gives the working
     * icon.
     */
    public static int getDefImageMarker(String status) {

        try {
            return status.equals("0") ? R.drawable.parked : R.drawable.working;
        } catch (Exception ex) {
            ex.printStackTrace();
            return R.drawable.parked;
        }

    }

    /**
     * Devices whose equipment type starts with the checked prefix report raw strength in io27,
     * which is split into bands. All others report a level from 1 to 5 in io21.
     */
    public static int getSignal(DeviceData device) {

        try {

			if (device.getEquipmentType() != null && device.getEquipmentType().startsWith("RUPTELA")) {
				int signalStrength = Integer.valueOf(device.getRawDataObject().getIo27());

				// For example, io27 = 15 fails the first two tests and passes "< 18", so it gives
				// signal_two. Values of 25 or more give the top icon.
				if (signalStrength < 7)
					return R.drawable.signal_zero;
				else if (signalStrength < 14)
					return R.drawable.signal_one;
				else if (signalStrength < 18)
					return R.drawable.signal_two;
				else if (signalStrength < 25)
					return R.drawable.signal_tree;
				else
					return R.drawable.signal_four;
			} else {

				int signalStrength = Integer.valueOf(device.getRawDataObject().getio21());
				// Levels 1 to 5 map in order to the five icons, and any other number falls to the
				// lowest.
				switch (signalStrength) {
					case 1:
						return R.drawable.signal_zero;
					case 2:
						return R.drawable.signal_one;
					case 3:
						return R.drawable.signal_two;
					case 4:
						return R.drawable.signal_tree;
					case 5:
						return R.drawable.signal_four;
					default:
						return R.drawable.signal_zero;
				}
			}

        } catch (Exception e) {
            // A missing raw-data object or a non-numeric reading ends here and shows no signal.
            e.printStackTrace();
            return R.drawable.signal_zero;
        }
    }

    /**
     * Looks a drawable up by name at runtime. Resources.getIdentifier returns 0 when no drawable
     * has that name.
     */
    public static int getDrawable(String name, Context context) {

        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Applies the spherical law of cosines to two points and returns the great-circle distance in
     * statute miles, or -1 if either point is null.
     */
    public static double calcDistance(LatLng mEnd, LatLng mStart) {

        try {
            double lat1 = mStart.latitude;
            double lng1 = mStart.longitude;
            double lat2 = mEnd.latitude;
            double lng2 = mEnd.longitude;

            // Rounding can push the cosine a little above 1. Math.acos would then return NaN, so
            // the value is capped at 1 first.
            double degrees = rad2deg(Math.acos(Math.min(1, Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(lng1 - lng2)))));

            // Each degree of arc is 60 nautical miles, and 1.1515 converts nautical miles to
            // statute miles.
            double miles = degrees * 60 * 1.1515;

            return miles;

        } catch (Exception e) {
            e.printStackTrace();

            return -1;
        }
    }

    public static double deg2rad(double deg) {
        return deg * Math.PI / 180;
    }

    public static double rad2deg(double rad) {
        return rad * 180 / Math.PI;
    }

    /**
     * Rounds half-up to two decimals. For example, 2.345 gives 2.35.
     */
    public static double formatingDouble(double value) {


        BigDecimal b = new BigDecimal(new Double(0));
        try {
            // Going through Double.toString gives BigDecimal the short decimal text. new
            // BigDecimal(2.345) would hold the exact binary value 2.34499... and round down to
            // 2.34.
            b = new BigDecimal(Double.toString(value));
            b = b.setScale(2, BigDecimal.ROUND_HALF_UP);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // NaN or infinity make the BigDecimal constructor throw, so the initial zero is returned.
        return b.doubleValue();
    }

    /**
     * Parses the text, rounds it with formatingDouble and returns the double's string form. For
     * example, "12.346" gives "12.35" and "3" gives "3.0". Unparseable or null input gives "".
     */
    public static String formatingDoubleFromString(String value) {


        String b = "";
        try {
            b = formatingDouble(Double.valueOf(value)) + "";

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return b;
    }

    /**
     * Resolves a public host name through DNS, which blocks until the lookup finishes. It returns
     * false only when resolution throws.
     */
    public static boolean isInternetAvailable() {
        try {
            InetAddress ipAddr = InetAddress.getByName("google.com");

            if (ipAddr.equals("")) {
                return false;
            } else {
                return true;
            }

        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Builds a bracketed suffix with either oil and power or temperature and voltage, using "-"
     * for each missing reading. Any exception leaves the passed text unchanged.
     */
    public static String getTempVoltText(DeviceData device, String text) {

        try {

            if (device.getEquipmentType() != null && device.getEquipmentType().startsWith("GATOR")) {
                // Builds "(oil L/power V)" from the raw values as they are, with no scaling or
                // rounding.
                String gatorText = device.getRawDataObject().getGatorOil() != null ? "(" + device.getRawDataObject().getGatorOil() : "(" + "-";
                gatorText += "L/";
                gatorText = device.getRawDataObject().m_power != null ? gatorText + device.getRawDataObject().m_power : gatorText + "-";
                gatorText += "V)";
                text = gatorText;
            } else {
                // One equipment prefix uses io32, rounded to two decimals. The others use io72
                // divided by 10 with no rounding, so io72 = "253" gives "(25.3".
                String tempVoltText = device.getEquipmentType() != null && device.getEquipmentType().startsWith("RUPTELA") ?
                        (device.getRawDataObject().getIo32() != null ? "(" + MarkerUtil.formatingDouble(Double.valueOf(device.getRawDataObject().getIo32())) : "(" + "-")
                        : (device.getRawDataObject().getio72() != null ? "(" + (Double.valueOf(device.getRawDataObject().getio72()) / 10) : "(" + "-");
                tempVoltText += "°C/";
                // Voltage arrives in millivolts and is divided by 1000. For example, io66 =
                // "12450" gives 12.45, so the full text becomes "(25.3°C/12.45V)".
                tempVoltText = device.getEquipmentType() != null && device.getEquipmentType().startsWith("RUPTELA") ?
                        (device.getRawDataObject().getIo29() != null ? tempVoltText + MarkerUtil.formatingDouble(Double.valueOf(device.getRawDataObject().getIo29()) / 1000) : tempVoltText + "-")
                        : (device.getRawDataObject().getio66() != null ? tempVoltText + MarkerUtil.formatingDouble(Double.valueOf(device.getRawDataObject().getio66()) / 1000) : tempVoltText + "-");
                tempVoltText += "V)";
                text = tempVoltText;
            }

        } catch (Exception e) {
        }

        return text;
    }

    /**
     * Swaps the decimal point for a comma and right-pads with zeros to at least seven characters.
     * For example, "12.5" gives "12,5000". Longer strings are not cut, and null gives "".
     */
    public static String getFormateODOMETER(String odometer) {
        String odometr = "";

        if (odometer != null) {
            odometr = odometer.replace(".", ",");

            while (odometr.length() < 7) {
                odometr += "0";
            }

        }

        return odometr;

    }

    /**
     * Returns today's local midnight plus one second, in epoch milliseconds. It is the lower bound
     * that pairs with getToDate.
     */
    public static long getFromDate() {
        Calendar cal = new GregorianCalendar();
        cal.setTime(new Date());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 1);
        cal.set(Calendar.MILLISECOND, 0);

        long from = cal.getTime().getTime();
        return from;
    }

    /**
     * Returns the next local midnight in epoch milliseconds, so with getFromDate it covers the
     * current calendar day.
     */
    public static long getToDate() {

        Calendar to = new GregorianCalendar();
        to.set(Calendar.HOUR_OF_DAY, 0);
        to.set(Calendar.MINUTE, 0);
        to.set(Calendar.SECOND, 0);
        to.set(Calendar.MILLISECOND, 0);
        to.add(Calendar.DAY_OF_MONTH, 1);
        long toDate = to.getTime().getTime();
        return toDate;
    }

    /**
     * Several alarm types share an icon, such as "capot", "unplug" and "unplug2". An unknown or
     * null type gives the default icon.
     */
    public static int getNotificationImageMarker(String notiType) {

        try {
            if (notiType.equals("speed"))
                return R.drawable.speedalarm;
            else if (notiType.equals("capot"))
                return R.drawable.capot;
            else if (notiType.equals("drain"))
                return R.drawable.speedalarm;
            else if (notiType.equals("running"))
                return R.drawable.movealarm;
            else if (notiType.equals("unplug"))
                return R.drawable.capot;
            else if (notiType.equals("unplug2"))
                return R.drawable.capot;
            else if (notiType.equals("minTemp"))
                return R.drawable.tempalarm;
            else if (notiType.equals("maxTemp"))
                return R.drawable.tempalarm;
            else if (notiType.equals("geozone"))
                return R.drawable.geozone;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return R.drawable.notification_default;
    }

    /**
     * Fills in missing addresses in place by reverse-geocoding each entry's latitude and longitude
     * strings, with one result per lookup. Each Geocoder call blocks. The static synchronized lock
     * lets only one fill run at a time. The first exception ends the loop silently, so later
     * entries keep their empty address.
     */
    public static synchronized void getAdress(final ArrayList<DeviceData> notificationList, final Context context) {

        try {
            for (int i = 0; i < notificationList.size(); i++) {

                DeviceData notification = notificationList.get(i);
                // Entries that already have an address are skipped, so calling this again only
                // looks up the ones still missing.
                if (notification.getAdress().equals("")) {
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    List<Address> addresses = geocoder.getFromLocation(Double.valueOf(notification.getLatitude()), Double.valueOf(notification.getLongitude()), 1);
                    if (addresses != null && addresses.size() > 0) {
                        // Joins address line, locality and admin area with spaces. Null parts
                        // become empty, so the result can hold doubled spaces.
                        String address = formateString(addresses.get(0).getAddressLine(0))+" "+formateString(addresses.get(0).getLocality()) + " " + formateString(addresses.get(0).getAdminArea());
                        notification.setAdress(address.replace("Unnamed Road", "Route Inconnue"));
                    }
                }

            }
        } catch (Exception e1) {
        }

    }

    /**
     * Treats both null and the literal text "null" as missing.
     */
    private static String formateString(String value) {
        return (value == null || value.equals("null")) ? "" : value;
    }

    /**
     * Sorts the given list in place, comparing names trimmed and lower-cased, and returns the same
     * list. A null device name throws out of the sort, because nothing here catches it.
     */
    public static List<DeviceData> sortByDevName(List<DeviceData> deviceList) {
        Collections.sort(deviceList, new Comparator<DeviceData>()
        {
            @Override
            public int compare(final DeviceData object1, final DeviceData object2)
            {
                return object1.getDevName().trim().toLowerCase().compareTo(object2.getDevName().trim().toLowerCase());
            }
        });

        return deviceList;
    }

    public static long getLastMonthDate()
    {
        Date date =new Date();
        long time =date.getTime();
        // 2592000000 ms is 30 × 24 × 3600 × 1000, so the result is exactly 30 days before now.
        return time-2592000000l;
    }

    /**
     * Chooses exactly as the three-argument overload does, from status, speed and direction. The
     * colour, work and side-stand arguments do not change the result.
     */
    public static int getDefImageMarker(String status, Double speed,
			String direction, String color, boolean work, boolean sideStand) {

	        try {
                
                if (status.equals("1") && speed == 0.0)
                    return R.drawable.stop_small;
                else if (status.equals("0"))
                    return R.drawable.marker_blue;
                
                switch (direction) {
                
                case "N":
                    
                    if (speed > 100.0)
                        return R.drawable.marker_yellow_n;
                    else if (speed > 60.0)
                        return R.drawable.marker_grey_n;
                    else
                        return R.drawable.marker_green_n;
                    
                case "NE":
                    
                    if (speed > 100.0)
                        return R.drawable.marker_yellow_ne;
                    else if (speed > 60.0)
                        return R.drawable.marker_grey_ne;
                    else
                        return R.drawable.marker_green_ne;
                    
                case "E":
                    
                    if (speed > 100.0)
                        return R.drawable.marker_yellow_e;
                    else if (speed > 60.0)
                        return R.drawable.marker_grey_e;
                    else
                        return R.drawable.marker_green_e;
                    
                case "SE":
                    
                    if (speed > 100.0)
                        return R.drawable.marker_yellow_se;
                    else if (speed > 60.0)
                        return R.drawable.marker_grey_se;
                    else
                        return R.drawable.marker_green_se;

                case "S":

                    if (speed > 100.0)
                        return R.drawable.marker_yellow_s;
                    else if (speed > 60.0)
                        return R.drawable.marker_grey_s;
                    else
                        return R.drawable.marker_green_s;
                    
                case "SW":
                    
                    if (speed > 100.0)
                        return R.drawable.marker_yellow_sw;
                    else if (speed > 60.0)
                        return R.drawable.marker_grey_sw;
                    else
                        return R.drawable.marker_green_sw;

                case "W":

                    if (speed > 100.0)
                        return R.drawable.marker_yellow_w;
                    else if (speed > 60.0)
                        return R.drawable.marker_grey_w;
                    else
                        return R.drawable.marker_green_w;

                case "NW":

                    if (speed > 100.0)
                        return R.drawable.marker_yellow_nw;
                    else if (speed > 60.0)
                        return R.drawable.marker_grey_nw;
                    else
                        return R.drawable.marker_green_nw;

                default:
                    return R.drawable.marker_blue_parking;
                
                }
            } catch (Exception e) {
                e.printStackTrace();
                return R.drawable.marker_blue;
            }
    }
    
}
