/*
 * A vehicle list titled for last positions; a tap opens LastPosSingleMapActivity for that vehicle.
 */
package gpstracker.lexusingenierie.com.geotech;

public class LastPosListActivity extends DeviceListActivity {

    public LastPosListActivity() {
        super(R.string.title_activity_last_pos, LastPosSingleMapActivity.class);
    }
}
