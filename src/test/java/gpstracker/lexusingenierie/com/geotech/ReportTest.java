/*
 * Exercises the consumption report opened from the report vehicle list. tap signs in, opens
 * MainReportListActivity, clicks the row with the given device name and returns the intent it
 * started. openReport then launches that intent and waits until the kilometre field is filled.
 * Assertions read text fields as strings or, through number, as their leading numeric token, and
 * inspect the LineChart data of every chart in CHARTS. The tests cover today's default time range
 * and totals, a second user, a device without CAN readings, and the redirect to LoginActivity when
 * the server refuses the credentials.
 */
package gpstracker.lexusingenierie.com.geotech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import gpstracker.lexusingenierie.com.geotech.data.DeviceData;
import gpstracker.lexusingenierie.com.geotech.data.UserData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Chart ids the tests check together: all must have data for a vehicle with readings, and none
     * for one without.
     */
    private static final int[] CHARTS = {R.id.chartCarburant, R.id.chartCarburantKM, R.id.chartAccelerator,
            R.id.mChartODO, R.id.chartSpeed, R.id.chartRPM, R.id.chartTemperature};

    private static Intent tap(String name) throws Exception {
        return tap(Steps.user(), name);
    }

    /**
     * Every row whose name matches is clicked, so a duplicate name starts one activity per match
     * and next returns the first; a missing name starts none and next returns null.
     */
    private static Intent tap(UserData user, String name) throws Exception {
        MainReportListActivity list = Steps.open(Steps.withUser(MainReportListActivity.class, user));
        ListView rows = list.findViewById(R.id.listView);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((DeviceData) rows.getAdapter().getItem(i)).getDevName().equals(name)) {
                rows.performItemClick(null, i, i);
            }
        }
        return Steps.next(list);
    }

    private static ConsuptionActivity openReport(Intent intent) throws Exception {
        final ConsuptionActivity report = Steps.open(intent);
        // The kilometre field is filled once the server answer is processed, so while it is empty
        // the report is still loading.
        Steps.waitFor(() -> text(report, R.id.txtKM).length() > 0);
        return report;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static double number(Activity a, int id) {
        // Takes the text before the first space, so "30.6" followed by a unit gives 30.6; a field
        // without a leading number throws NumberFormatException.
        return Double.parseDouble(text(a, id).split(" ")[0]);
    }

    /** Today's report of veh1 gives the totals of its ignition-on events, oldest to newest, and fills the charts. */
    @Test
    public void reportOfTodayTotalsAndCharts() throws Exception {
        Intent intent = tap("Renault Master");
        assertEquals(ConsuptionActivity.class.getName(), intent.getComponent().getClassName());
        Calendar day = Calendar.getInstance();
        // The range starts at 00:00:01 today with milliseconds zeroed, so the values compare
        // exactly. The end is that start plus one day minus 1000 ms, which is the following
        // midnight, 00:00:00.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 1);
        day.set(Calendar.MILLISECOND, 0);
        assertEquals(day.getTimeInMillis(), intent.getSerializableExtra("from"));
        day.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(day.getTimeInMillis() - 1000, intent.getSerializableExtra("to"));

        ConsuptionActivity report = openReport(intent);
        assertEquals("13.0 L", text(report, R.id.totalConsuption));
        // Distance is the last odometer minus the first: 48242.7 − 48212.1 = 30.6, compared within
        // 0.01 to absorb double rounding.
        assertEquals(48212.1, number(report, R.id.txtKMDB), 0.01);
        assertEquals(48242.7, number(report, R.id.txtKMFIN), 0.01);
        assertEquals(30.6, number(report, R.id.txtKM), 0.01);
        assertEquals(21.0, number(report, R.id.totalOilAdded), 0.001);
        assertEquals(74.0, number(report, R.id.txtHistoryOilLevel), 0.001);
        assertEquals(66.0, number(report, R.id.temperatureMotor), 0.001);
        for (int id : CHARTS) {
            assertNotNull(report.getResources().getResourceEntryName(id),
                    ((LineChart) report.findViewById(id)).getData());
        }
        // Speeds must appear as one point per reading in time order, oldest first: nine readings
        // give nine entries.
        List<Float> speeds = new ArrayList<Float>();
        for (Entry e : ((LineChart) report.findViewById(R.id.chartSpeed)).getData().getDataSets().get(0).getEntries()) {
            speeds.add(e.getY());
        }
        assertEquals(Arrays.asList(42f, 88f, 112f, 35f, 54f, 95f, 128f, 67f, 48f), speeds);
    }

    /** With a password holding an ampersand the report loads, and readings a second apart keep their own points. */
    @Test
    public void closeReadingsKeepTheirPoints() throws Exception {
        ConsuptionActivity report = openReport(tap(Steps.user2(), "Peugeot Partner"));
        List<Float> speeds = new ArrayList<Float>();
        for (Entry e : ((LineChart) report.findViewById(R.id.chartSpeed)).getData().getDataSets().get(0).getEntries()) {
            speeds.add(e.getY());
        }
        // The readings of 72, 73 and 74 lie one second apart, and each must keep its own point
        // rather than merge into one.
        assertEquals(Arrays.asList(72f, 73f, 74f), speeds);
    }

    /** A vehicle without CAN readings (COBAN) gives zero totals and leaves the charts empty. */
    @Test
    public void vehicleWithoutCanDataGivesZeroTotals() throws Exception {
        // A zero total still fills the kilometre field, so openReport's wait ends; the charts then
        // hold no data and getData returns null.
        ConsuptionActivity report = openReport(tap("Dacia Logan"));
        assertEquals("0.0 L", text(report, R.id.totalConsuption));
        assertEquals(0.0, number(report, R.id.txtKM), 0.0);
        for (int id : CHARTS) {
            assertNull(((LineChart) report.findViewById(id)).getData());
        }
    }

    /** When the server refuses the stored credentials the report sends the user back to sign in. */
    @Test
    public void refusedCredentialsOpenLogin() throws Exception {
        Intent intent = tap("Renault Master");
        UserData user = (UserData) intent.getSerializableExtra("userInfo");
        // The user is rebuilt with the same fields but a different password, so the credentials
        // carried in the intent are refused.
        intent.putExtra("userInfo", new UserData(user.getAccount(), user.getAccountDesc(), user.getTimezone(),
                user.getUsername(), "changed", user.getDevList()));
        final ConsuptionActivity report = Steps.open(intent);
        // The redirect follows the server's answer, so the test polls for a started activity
        // before reading it.
        Steps.waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), Steps.next(report).getComponent().getClassName());
    }
}
