package gpstracker.lexusingenierie.com.geotech.data;

import java.io.Serializable;

/**
 * A speed radar attached to a radar notification: its id, name, position and speed limit, all
 * kept as the strings the server sends.
 */
public class RadarData implements Serializable {
    private String m_id;
    private String m_name;
    private String m_lat;
    private String m_lon;
    private String m_speed;

    public void setRadarID(String id) {
        this.m_id = id;
    }

    public String getRadarName() {
        return m_name;
    }

    public void setRadarName(String name) {
        this.m_name = name;
    }

    public String getRadarLat() {
        return m_lat;
    }

    public void setRadarLat(String lat) {
        this.m_lat = lat;
    }

    public String getRadarLon() {
        return m_lon;
    }

    public void setRadarLon(String lon) {
        this.m_lon = lon;
    }

    public String getRadarSpeed() {
        return m_speed;
    }

    public void setRadarSpeed(String speed) {
        this.m_speed = speed;
    }
}
