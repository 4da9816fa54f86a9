/*
 * A vehicle list whose taps open AlarmChangeActivity for that vehicle.
 */
package gpstracker.lexusingenierie.com.geotech;

public class AlarmListActivity extends DeviceListActivity {

    public AlarmListActivity() {
        super(R.string.title_activity_alarm_list, AlarmChangeActivity.class);
    }
}
