/*
 * Holds one record of device readings as strings and derives an ignition state from it. The
 * eighteen-argument constructor fills the m_ fields, and the later readings arrive through
 * individual setters. Several getters turn a missing value into "0". getIgnition picks its source
 * from the attached DeviceData's equipment type. getio84 and getio87 substitute a stored fuel
 * level or odometer whenever that ignition is not "1", so setThisDev must run before any of these
 * three are called.
 */
package gpstracker.lexusingenierie.com.geotech.data;

import java.io.Serializable;

public class RawData implements Serializable {

    /**
     * Dereferenced without a null check by getIgnition, and through it by getio84 and getio87, so
     * those calls throw NullPointerException while this is null. Serializing a RawData writes this
     * reference too, which only works if the DeviceData object is serializable.
     */
    private DeviceData thisDev;
    /**
     * None of these has a setter, so only the eighteen-argument constructor can give them values;
     * after the no-argument constructor they stay null.
     */
    private String m_priority, m_sat, m_event, m_io2, m_io69, m_io21, m_io182, m_io24, m_io199, m_io240, m_io80, m_io66,
            m_io241, m_io72, m_ioCOT, m_io5, m_ip;
    /**
     * Public and writable directly; getIgnition returns it for equipment types matching none of
     * the named prefixes.
     */
    public String m_power;
    private String io82;
    private String io84;
    private String io89;
    private String io85;
    private String io87;
    private String io107;
    private String io115;
    private String io27;
    private String io29;
    private String io32;
    private String io65;
    private String io173;
    private String io81;
    /**
     * When non-null, getio84 returns this instead of io84 unless ignition is "1".
     */
    private String ioFuelLevel;
    private String ioFuelLevel2;
    private String gatorPower;
    private String gatorOil;
    private String gatorOdometer;
    /**
     * Same role for getio87, replacing io87 unless ignition is "1".
     */
    private String ioLastOdo;
    private String sondeLitrage;

    private String io83;
    private String io9;

    public RawData() {

    }

    /**
     * All parameters are positional Strings, so swapped arguments still compile; ip sits between
     * io199 and io240 here although its field is declared last.
     */
    public RawData(String priority, String sat, String power, String event, String io2, String io69, String io21, String io182, String io24, String io199,
                   String ip, String io240, String io80, String io66,
                   String io241, String io72, String ioCOT, String io5) {
        this.m_priority = priority;
        this.m_sat = sat;
        this.m_power = power;
        this.m_event = event;
        this.m_io2 = io2;
        this.m_io69 = io69;
        this.m_io21 = io21;
        this.m_io182 = io182;
        this.m_io24 = io24;
        this.m_io199 = io199;
        this.m_io240 = io240;
        this.m_io80 = io80;
        this.m_io66 = io66;
        this.m_io241 = io241;
        this.m_io72 = io72;
        this.m_ioCOT = ioCOT;
        this.m_io5 = io5;
        this.m_ip = ip;
    }

    /**
     * A null priority comes back as "0", so callers cannot tell an unset value from a real zero.
     */
    public String getPriority() {
        if (m_priority != null) {
            return m_priority;
        } else {
            return "0";
        }
    }

    public String getSat() {
        if (m_sat != null) {
            return m_sat;
        } else {
            return "0";
        }
    }

    public String getEvent() {
        if (m_event != null) {
            return m_event;
        } else {
            return "0";
        }
    }

    /**
     * Prefix checks run in order and stop at the first match. A "COBAN" type whose device status
     * is null yields "1", and any "DAKI" type always yields "1". A "RUPTELA" type returns m_io5
     * even when it is null, unlike the final branch, which falls back to "0". A null type skips
     * every prefix test. startsWith is case sensitive, so "gator" ends up in the m_power branch.
     */
    public String getIgnition() {

        if (thisDev.getEquipmentType() != null && thisDev.getEquipmentType().startsWith("GATOR")) {
            // No "0" fallback on this branch; an unset gatorPower returns null.
            return gatorPower;
        } else if (thisDev.getEquipmentType() != null && thisDev.getEquipmentType().startsWith("COBAN")) {
            if (thisDev.getIgnitionStatus() != null) {
                return thisDev.getIgnitionStatus();
            } else {
                return "1";
            }
        } else if (thisDev.getEquipmentType() != null && thisDev.getEquipmentType().startsWith("DAKI")) {
            return "1";
        } else if (thisDev.getEquipmentType() != null && thisDev.getEquipmentType().startsWith("RUPTELA")) {
            return m_io5;
        } else if (m_power != null) {
            return m_power;
        } else {
            return "0";
        }
    }

    /**
     * No fallback here, so this returns null after the no-argument constructor or a null argument.
     */
    public String getio2() {
        return m_io2;
    }

    public String getio69() {
        return m_io69;
    }

    public String getio21() {
        if (m_io21 != null) {
            return m_io21;
        } else {
            return "0";
        }
    }

    public String getio182() {
        if (m_io182 != null) {
            return m_io182;
        } else {
            return "0";
        }
    }

    public String getio24() {
        return m_io24;
    }

    public String getio199() {
        if (m_io199 != null) {
            return m_io199;
        } else {
            return "0";
        }
    }

    public String getip() {
        return m_ip;
    }

    public String getio72() {
        return m_io72;
    }

    public String getioCOT() {
        return m_ioCOT;
    }

    public String getio240() {
        return m_io240;
    }

    public String getio80() {
        return m_io80;
    }

    public String getio66() {
        return m_io66;
    }

    public String getio241() {
        return m_io241;
    }


    public void setThisDev(DeviceData aThisDev) {
        this.thisDev = aThisDev;
    }

    public DeviceData getThisDev() {
        return thisDev;
    }

    public void setio82(String io82) {
        this.io82 = io82;
    }

    public String getio82() {
        return io82;
    }

    public void setio84(String io84) {
        this.io84 = io84;
    }

    /**
     * Calls getIgnition, so thisDev must be set. With ioFuelLevel "40", ignition "0" gives "40"
     * and ignition "1" gives io84. A null ignition also counts as not "1", so the stored fuel
     * level is returned.
     */
    public String getio84() {
        if ((ioFuelLevel != null) && (!"1".equals(getIgnition())))
            return ioFuelLevel;
        else
            return io84;
    }

    public String getio89() {
        return io89;
    }

    public void setio89(String io89) {
        this.io89 = io89;
    }

    public void setio85(String io85) {
        this.io85 = io85;
    }

    public String getio85() {
        return io85;
    }

    /**
     * Same rule as getio84 applied to the odometer: a non-null ioLastOdo wins whenever ignition is
     * not "1", otherwise io87 is returned.
     */
    public String getio87() {
        if ((ioLastOdo != null) && (!"1".equals(getIgnition())))
            return ioLastOdo;
        else
            return io87;
    }

    public void setio107(String io107) {
        this.io107 = io107;
    }

    public String getio107() {
        return io107;
    }

    public void setio115(String io115) {
        this.io115 = io115;
    }

    public String getio115() {
        return io115;
    }

    public void setio87(String io87) {
        this.io87 = io87;
    }

    public void setio83(String io83) {
        this.io83 = io83;
    }

    public String getio83() {
        return io83;
    }

    public void setio81(String io81) {
        this.io81 = io81;
    }

    public String getio81() {
        return io81;
    }

    public void setio27(String io27) {
        this.io27 = io27;
    }

    public String getIo27() {
        if (io27 != null) return io27;
        return null;
    }

    public void setio29(String io29) {
        this.io29 = io29;
    }

    public String getIo29() {
        if (io29 != null) return io29;
        return null;
    }

    public void setio32(String io32) {
        this.io32 = io32;
    }

    public String getIo32() {
        if (io32 != null) return io32;
        return null;
    }

    public void setio65(String io65) {
        this.io65 = io65;
    }

    public String getIo65() {
        if (io65 != null) return io65;
        return null;
    }

    public void setio173(String io173) {
        this.io173 = io173;
    }

    /**
     * For equipment types starting with "GATOR", getIgnition returns this value as the ignition
     * state.
     */
    public void setGatorPower(String gatorPower) {
        this.gatorPower = gatorPower;
    }

    public String getGatorPower() {
        return gatorPower;
    }

    public void setGatorOil(String gatorOil) {
        this.gatorOil = gatorOil;
    }

    public String getGatorOil() {
        return gatorOil;
    }

    public void setGatorOdometer(String gatorOdometer) {
        this.gatorOdometer = gatorOdometer;
    }

    public String getGatorOdometer() {
        return gatorOdometer;
    }

    public String getIoLastOdo() {
        return ioLastOdo;
    }

    /**
     * A non-null value here changes what getio87 reports whenever ignition is not "1".
     */
    public void setIoLastOdo(String ioLastOdo) {
        this.ioLastOdo = ioLastOdo;
    }

    public String getIoFuelLevel() {
        return ioFuelLevel;
    }

    /**
     * A non-null value here changes what getio84 reports whenever ignition is not "1".
     */
    public void setIoFuelLevel(String ioFuelLevel) {
        this.ioFuelLevel = ioFuelLevel;
    }

    public void setIoFuelLevel2(String ioFuelLevel2) {
        this.ioFuelLevel2 = ioFuelLevel2;
    }

    public String getIoFuelLevel2() {
        return ioFuelLevel2;
    }


    public void setio9(String io9) {
        this.io9 = io9;
    }

    public String getio9() {
        return io9;
    }

    public void setSondeLitrage(String sondeLitrage) {
        this.sondeLitrage = sondeLitrage;
    }

    public String getSondeLitrage() {
        return sondeLitrage;
    }
}
