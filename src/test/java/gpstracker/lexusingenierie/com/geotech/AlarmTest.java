/*
 * Robolectric test of the alarm screen for one vehicle. openAlarms taps the vehicle in the alarm
 * list and opens the screen that tap starts. It then waits until the speed field shows a given
 * value, which marks the server's alarms as loaded. The test edits fields and toggles, presses
 * save and checks the confirmation dialog. It then polls the server's alarm listing through
 * serverAlarms until it matches, and reopens the screen to see the saved values read back. The
 * reopen only passes once the save has reached the server, so the order of these steps matters.
 */
package gpstracker.lexusingenierie.com.geotech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import gpstracker.lexusingenierie.com.geotech.data.DeviceData;
import gpstracker.lexusingenierie.com.geotech.data.UserData;
import gpstracker.lexusingenierie.com.geotech.utils.ServiceUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Every row whose device name equals name is clicked, so duplicate names would each get a
     * click. The screen that opens is then checked against the device name field.
     */
    private static AlarmChangeActivity openAlarms(UserData user, String name, final String shownSpeed) throws Exception {
        AlarmListActivity list = Steps.open(Steps.withUser(AlarmListActivity.class, user));
        ListView rows = list.findViewById(R.id.listView);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((DeviceData) rows.getAdapter().getItem(i)).getDevName().equals(name)) {
                // No row view is passed, only the position, so the list's click handler has to
                // work from the position alone.
                rows.performItemClick(null, i, i);
            }
        }
        final AlarmChangeActivity screen = Steps.open(Steps.next(list));
        // Waiting on the speed text rather than asserting at once gives the asynchronous load time
        // to fill the form; a caller expecting a stale value would wait until Steps.waitFor gives
        // up.
        Steps.waitFor(() -> shownSpeed.equals(edit(screen, R.id.inputSpeed).getText().toString()));
        assertEquals(name, ((TextView) screen.findViewById(R.id.devicenamevalue)).getText().toString());
        return screen;
    }

    private static EditText edit(AlarmChangeActivity a, int id) {
        return (EditText) a.findViewById(id);
    }

    private static ToggleButton toggle(AlarmChangeActivity a, int id) {
        return (ToggleButton) a.findViewById(id);
    }

    /** The server's alarms of veh1 as type -> "value onoff". */
    private static Map<String, String> serverAlarms(AlarmChangeActivity a) throws Exception {
        // The device listing is fetched from the notification base address kept in the default
        // shared preferences. Each entry maps its type to value and onoff joined by a space, so
        // speed 95 switched on becomes "95 true". A TreeMap keeps keys sorted, so failure messages
        // list them in a stable order.
        String json = ServiceUtil.GET(ServiceUtil.getServerNotificationSHOWAlarms(PreferenceManager.getDefaultSharedPreferences(a))
                + "&a=demo&u=admin&p=demo123&d=veh1");
        JSONArray array = new JSONArray(json);
        Map<String, String> alarms = new TreeMap<String, String>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            alarms.put(o.getString("type"), o.getString("value") + " " + o.getString("onoff"));
        }
        return alarms;
    }

    /** The alarms of veh1 are shown, saved changes reach the server as typed (off ones as onoff false) and are confirmed. */
    @Test
    public void changedAlarmsAreSavedAndShown() throws Exception {
        UserData user = Steps.user();
        final AlarmChangeActivity screen = openAlarms(user, "Renault Master", "120");
        // Starting state as loaded from the server: capot on, running off, drain empty.
        assertTrue(toggle(screen, R.id.option_capot).isChecked());
        assertFalse(toggle(screen, R.id.option_amarche).isChecked());
        assertEquals("", edit(screen, R.id.inputDrain).getText().toString());

        edit(screen, R.id.inputSpeed).setText("95");
        edit(screen, R.id.inputDrain).setText("20");
        // The plus sign is kept, and both the server map and the reopened form expect the text
        // exactly as typed.
        edit(screen, R.id.inputMaxTemp).setText("+30");
        toggle(screen, R.id.option_amarche).setChecked(true);
        toggle(screen, R.id.option_capot).setChecked(false);
        screen.findViewById(R.id.alarmBtn).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The latest dialog is expected to be the save confirmation, which shows the changeDone
        // string as its message.
        assertEquals(screen.getString(R.string.changeDone),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        final Map<String, String> expected = new TreeMap<String, String>();
        expected.put("speed", "95 true");
        expected.put("drain", "20 true");
        expected.put("maxTemp", "+30 true");
        // Toggle alarms go over as value "true", with onoff following the switch, so turning capot
        // off yields "true false" rather than dropping the entry.
        expected.put("running", "true true");
        expected.put("capot", "true false");
        try {
            Steps.waitFor(() -> expected.equals(serverAlarms(screen)));
        } catch (AssertionError notYet) {
            assertEquals(expected, serverAlarms(screen));
        }

        // A fresh screen waits for speed "95", so it only proceeds once the saved values come back
        // from the server.
        AlarmChangeActivity again = openAlarms(user, "Renault Master", "95");
        assertEquals("20", edit(again, R.id.inputDrain).getText().toString());
        assertEquals("+30", edit(again, R.id.inputMaxTemp).getText().toString());
        assertTrue(toggle(again, R.id.option_amarche).isChecked());
        assertFalse(toggle(again, R.id.option_capot).isChecked());
    }
}
