package gpstracker.lexusingenierie.com.geotech.data;

import java.io.Serializable;

/**
 * One event of one vehicle as the server sends it: identity, position, speed, heading, odometer
 * and its RawData readings, plus what the notification and report screens add to it. Values stay
 * the strings the server sent; values no screen reads are not kept.
 */
public class DeviceData implements Serializable {
    private String m_key;
    private String m_devID;
    private String m_devName;
    private String m_address;
    private String m_latitude;
    private String m_longitude;
    private String m_speed;
    private String m_speedUnit;
    private String m_timestamp;
    private String m_timezone;
    private String m_headingDesc;
    private String m_odometer;
    private String m_phone;
    private String m_equipmentType;
    private String m_ignitionStatus;
    private String m_expiredDate;
    private String m_userNamePushed;
    private String m_notificationType;
    private String m_notificationDesc;
    private RadarData m_radarData;
    private RawData m_rawData;

    // report summary values, set by ParseData.parseRepportData
    private String m_distance, m_distance1, m_odoStart, m_odoEnd, m_speedMax, m_speedMoy, m_runningTime,
            m_fRunningTime, m_stoppedTime, m_fStoppedTime, m_parking, m_stops, m_totalConsuption;

    public DeviceData() {
    }

    /**
     * Arguments in the order ParseData reads them from an event.
     */
    public DeviceData(String devID, String devName, String address, String city, String latitude, String longitude,
                      String speed, String speedUnit, String timestamp, String timezone, String heading,
                      String headingDesc, String altitude, String altitudeUnit, String odometer, String odometerUnit,
                      String statusCode, String postalCode, String rawData, String digitalInputMask, String index,
                      String phone, String equipmentType) {
        this.m_devID = devID;
        this.m_devName = devName;
        this.m_address = address;
        this.m_latitude = latitude;
        this.m_longitude = longitude;
        this.m_speed = speed;
        this.m_speedUnit = speedUnit;
        this.m_timestamp = timestamp;
        this.m_timezone = timezone;
        this.m_headingDesc = headingDesc;
        this.m_odometer = odometer;
        this.m_phone = phone;
        this.m_equipmentType = equipmentType;
    }

    /**
     * Builds the RawData from the values in RawData's constructor order (ip between io199 and
     * io240) and hands it this device, which its ignition rule reads.
     */
    public void setRawObject(String priority, String sat, String power, String event, String io2, String io69,
                             String io21, String io182, String io24, String io199, String ip, String io240,
                             String io80, String io66, String io241, String io72, String ioCOT, String io5) {
        m_rawData = new RawData(priority, sat, power, event, io2, io69, io21, io182, io24, io199, ip, io240,
                io80, io66, io241, io72, ioCOT, io5);
        m_rawData.setThisDev(this);
    }

    /**
     * GATOR devices send their ignition as key, next to oil and odometer. Call after setRawObject.
     */
    public void setGatorObject(String key, String oil, String odometer) {
        m_rawData.setGatorPower(key);
        m_rawData.setGatorOil(oil);
        m_rawData.setGatorOdometer(odometer);
    }

    public RawData getRawDataObject() {
        return m_rawData;
    }

    public String getKey() {
        return m_key;
    }

    public void setKey(String key) {
        this.m_key = key;
    }

    public String getDevID() {
        return m_devID;
    }

    public void setDevID(String devID) {
        this.m_devID = devID;
    }

    public String getDevName() {
        return m_devName;
    }

    public void setDevName(String devName) {
        this.m_devName = devName;
    }

    public String getAdress() {
        return m_address;
    }

    public void setAdress(String address) {
        this.m_address = address;
    }

    public String getLatitude() {
        return m_latitude;
    }

    public String getLongitude() {
        return m_longitude;
    }

    /**
     * The position as one value, equal for equal positions.
     */
    public String getLatLon() {
        return m_latitude + "," + m_longitude;
    }

    /**
     * The speed as a number; 0 when the server sent none or not a number.
     */
    public Double getSpeed() {
        try {
            return Double.valueOf(m_speed);
        } catch (Exception e) {
            return 0.0;
        }
    }

    public String getSpeedUnit() {
        return m_speedUnit;
    }

    /**
     * The event's time in epoch seconds, as sent.
     */
    public String getDate() {
        return m_timestamp;
    }

    /**
     * The event's time in epoch seconds, as a number.
     */
    public Long getFormatedSecondDate() {
        return Long.valueOf(m_timestamp);
    }

    public String getTimezone() {
        return m_timezone;
    }

    public void setTimezone(String timezone) {
        this.m_timezone = timezone;
    }

    public String getHeadingDesc() {
        return m_headingDesc;
    }

    public String getOdometer() {
        return m_odometer;
    }

    public String getPhone() {
        return m_phone;
    }

    public String getEquipmentType() {
        return m_equipmentType;
    }

    /**
     * COBAN devices' ignition; the server sends none, so RawData counts them as on.
     */
    public String getIgnitionStatus() {
        return m_ignitionStatus;
    }

    public String getExpiredDate() {
        return m_expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.m_expiredDate = expiredDate;
    }

    public void setUserNamePushed(String userNamePushed) {
        this.m_userNamePushed = userNamePushed;
    }

    public String getNotificationType() {
        return m_notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.m_notificationType = notificationType;
    }

    public String getNotificationDesc() {
        return m_notificationDesc;
    }

    public void setNotificationDesc(String notificationDesc) {
        this.m_notificationDesc = notificationDesc;
    }

    public RadarData getRadarData() {
        return m_radarData;
    }

    public void setRadarData(RadarData radarData) {
        this.m_radarData = radarData;
    }

    public void setDistance(String distance) {
        this.m_distance = distance;
    }

    public void setDistance1(String distance1) {
        this.m_distance1 = distance1;
    }

    public void setOdoStart(String odoStart) {
        this.m_odoStart = odoStart;
    }

    public void setOdoEnd(String odoEnd) {
        this.m_odoEnd = odoEnd;
    }

    public void setSpeedMax(String speedMax) {
        this.m_speedMax = speedMax;
    }

    public void setSpeedMoy(String speedMoy) {
        this.m_speedMoy = speedMoy;
    }

    public void setRunningTime(String runningTime) {
        this.m_runningTime = runningTime;
    }

    public void setFRunningTime(String fRunningTime) {
        this.m_fRunningTime = fRunningTime;
    }

    public void setStoppedTime(String stoppedTime) {
        this.m_stoppedTime = stoppedTime;
    }

    public void setFStoppedTime(String fStoppedTime) {
        this.m_fStoppedTime = fStoppedTime;
    }

    public void setParking(String parking) {
        this.m_parking = parking;
    }

    public void setStops(String stops) {
        this.m_stops = stops;
    }

    public void setTotalConsuption(String totalConsuption) {
        this.m_totalConsuption = totalConsuption;
    }
}
