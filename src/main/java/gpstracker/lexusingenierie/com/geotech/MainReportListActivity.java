/*
 * A vehicle list whose taps open ConsuptionActivity with the user, the vehicle, and a from and to
 * range taken from MarkerUtil.
 */
package gpstracker.lexusingenierie.com.geotech;

import android.content.Intent;

import gpstracker.lexusingenierie.com.geotech.utils.MarkerUtil;

public class MainReportListActivity extends DeviceListActivity {

    public MainReportListActivity() {
        super(R.string.title_activity_report_list, ConsuptionActivity.class);
    }

    /**
     * The report covers today unless its date menu picks another range.
     */
    @Override
    protected void putExtras(Intent intent) {
        // Both bounds are read when a row is tapped, not when the list opens.
        intent.putExtra("from", Long.valueOf(MarkerUtil.getFromDate()));
        intent.putExtra("to", Long.valueOf(MarkerUtil.getToDate()));
    }
}
