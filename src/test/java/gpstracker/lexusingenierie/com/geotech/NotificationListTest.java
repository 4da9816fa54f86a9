/*
 * Opens NotificationListActivity for the Steps user, waits for its eleven rows, then checks their
 * order, the intent started by a row's map button and the two filter dialogs. filter() clicks a
 * menu item, picks entries in the resulting dialog by label and confirms it, idling the main
 * looper so the dialog exists and the list is redrawn before rows are read. Each filter check uses
 * a fresh screen, so the two filters are never combined.
 */
package gpstracker.lexusingenierie.com.geotech;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import gpstracker.lexusingenierie.com.geotech.data.DeviceData;
import gpstracker.lexusingenierie.com.geotech.data.UserData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {

    /**
     * The rows load after the screen opens, so the screen is returned only once the adapter holds
     * all 11 notifications.
     */
    private static NotificationListActivity open() throws Exception {
        final NotificationListActivity screen = Steps.open(Steps.withUser(NotificationListActivity.class, Steps.user()));
        Steps.waitFor(() -> rows(screen).getCount() == 11);
        return screen;
    }

    /**
     * Reads the adapter from the list on every call, so a changed adapter after filtering is still
     * seen.
     */
    private static ListAdapter rows(NotificationListActivity screen) {
        return ((ListView) screen.findViewById(R.id.listViewRepport)).getAdapter();
    }

    /** The rows as "device type", newest first. */
    private static List<String> shown(NotificationListActivity screen) {
        // Pairs the device id with the notification type, so the same type on different vehicles
        // stays distinct in the expected list.
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < rows(screen).getCount(); i++) {
            DeviceData d = (DeviceData) rows(screen).getItem(i);
            shown.add(d.getDevID() + " " + d.getNotificationType());
        }
        return shown;
    }

    private static void filter(NotificationListActivity screen, int item, String... labels) {
        // clickMenuItem runs the activity's options-item handling; idle() runs posted work, so the
        // dialog exists before getLatestDialog is called.
        shadowOf(screen).clickMenuItem(item);
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Entries are matched by their toString; a label with no match is skipped silently, and
        // one that matches several entries clicks each of them.
        for (String label : labels) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (label.equals(list.getAdapter().getItem(i).toString())) {
                    list.performItemClick(list, i, i);
                }
            }
        }
        // Only the positive button applies the choice; idling afterwards lets the list rebuild
        // before the assertions.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The list shows all of today's notifications, newest first; a row's button opens its map. */
    @Test
    public void listShowsTodaysNotifications() throws Exception {
        NotificationListActivity screen = open();
        assertEquals(Arrays.asList("veh1 maxTemp", "veh2 unplug", "veh1 speed", "veh1 geozone", "veh3 unplug2",
                "veh3 running", "veh1 capot", "veh4 drain", "veh1 radar", "veh4 radar", "veh4 minTemp"), shown(screen));

        ListView list = screen.findViewById(R.id.listViewRepport);
        // getView builds the third row (index 2, "veh1 speed") and clicks its map button; the
        // started intent carries the notification type as "Option", the row's DeviceData and the
        // signed-in user.
        list.getAdapter().getView(2, null, list).findViewById(R.id.btnMap).performClick();
        Intent map = Steps.next(screen);
        assertEquals(NotificationMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("speed", map.getStringExtra("Option"));
        assertEquals("veh1", ((DeviceData) map.getSerializableExtra("selectedDev")).getDevID());
        assertEquals("demo", ((UserData) map.getSerializableExtra("userInfo")).getAccount());
    }

    /** The vehicle filter and the event filter keep only the matching rows. */
    @Test
    public void filtersKeepMatchingRows() throws Exception {
        NotificationListActivity screen = open();
        // Clicking the Renault Master and Volvo FH16 entries leaves only the veh2 and veh3 rows,
        // still in their original order.
        filter(screen, R.id.action_filter, "Renault Master", "Volvo FH16");
        assertEquals(Arrays.asList("veh2 unplug", "veh3 unplug2", "veh3 running"), shown(screen));

        screen = open();
        // Clicking the speed and unplug entries leaves five rows, with unplug2 among them.
        filter(screen, R.id.action_filterEvent, screen.getString(R.string.speedOp), screen.getString(R.string.unplugOp));
        assertEquals(Arrays.asList("veh1 geozone", "veh3 unplug2", "veh3 running", "veh1 capot", "veh4 drain"),
                shown(screen));
    }
}
