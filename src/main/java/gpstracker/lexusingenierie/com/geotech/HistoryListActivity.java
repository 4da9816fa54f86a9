/*
 * A vehicle list titled for history; a tap opens HistoryMapActivity for that vehicle.
 */
package gpstracker.lexusingenierie.com.geotech;

public class HistoryListActivity extends DeviceListActivity {

    public HistoryListActivity() {
        super(R.string.title_activity_history_list, HistoryMapActivity.class);
    }
}
