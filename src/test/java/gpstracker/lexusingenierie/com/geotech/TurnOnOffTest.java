/*
 * Tests the screen that sends engine on, engine off and locate commands by SMS. open signs in and
 * waits until the list reloads have settled. command clicks a vehicle's row and then the dialog
 * button with a given label, and returns the intent that was started. assertSms checks that intent
 * is an smsto view with the expected body. The tests cover the name search, the command text
 * chosen per equipment type, the error toast for a vehicle without a phone, and reloading with a
 * password that holds an ampersand.
 */
package gpstracker.lexusingenierie.com.geotech;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import gpstracker.lexusingenierie.com.geotech.data.DeviceData;
import gpstracker.lexusingenierie.com.geotech.data.UserData;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TurnOnOffTest {

    /** Waits until both reloads of the list (onCreate and onResume) are done. */
    private static TurnONOFFActivity open() throws Exception {
        final UserData user = Steps.user();
        // A reload replaces the user's device map, so a different map reference shows that the
        // server answered.
        final Map<String, DeviceData> before = user.getDevList();
        TurnONOFFActivity screen = Steps.open(Steps.withUser(TurnONOFFActivity.class, user));
        // Also requiring an empty AsyncTask pool and an idle main looper makes the wait cover the
        // second reload, not just the first, which alone already swaps the map.
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Steps.waitFor(() -> user.getDevList() != before && pool.getQueue().isEmpty() && pool.getActiveCount() == 0
                && shadowOf(getMainLooper()).isIdle());
        // Four vehicles are expected once loading is done; the search test returns to this count.
        assertEquals(4, list(screen).getAdapter().getCount());
        return screen;
    }

    /** With a password holding an ampersand, the vehicles are still reloaded from the server. */
    @Test
    public void passwordWithAmpersandReloadsTheVehicles() throws Exception {
        final UserData user = Steps.user2();
        final Map<String, DeviceData> before = user.getDevList();
        Steps.open(Steps.withUser(TurnONOFFActivity.class, user));
        // Only the swapped device map is awaited here; the first device's name shows that the
        // second account's list arrived.
        Steps.waitFor(() -> user.getDevList() != before);
        assertEquals("Peugeot Partner", user.getDevList().values().iterator().next().getDevName());
    }

    private static ListView list(TurnONOFFActivity screen) {
        return (ListView) screen.findViewById(R.id.listView);
    }

    /** Picks the vehicle, taps the dialog's button labelled label; returns the started intent. */
    private static Intent command(TurnONOFFActivity screen, String name, int label) {
        ListView rows = list(screen);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((DeviceData) rows.getAdapter().getItem(i)).getDevName().equals(name)) {
                // Clicking a row opens the command dialog, and the latest dialog shown is the one
                // used below.
                rows.performItemClick(null, i, i);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog title is the vehicle name, which confirms that the right row was clicked.
        assertEquals(name, ((TextView) dialog.findViewById(R.id.turnonofftitle)).getText().toString());
        // Buttons are found among the title's siblings and matched by their visible text, so the
        // label resource must equal the button text exactly.
        ViewGroup buttons = (ViewGroup) dialog.findViewById(R.id.turnonofftitle).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View b = buttons.getChildAt(i);
            if (b instanceof Button && ((Button) b).getText().toString().equals(screen.getString(label))) {
                b.performClick();
            }
        }
        // Idling lets the click's main-thread work finish before the started intent is read; if
        // nothing started, null is returned.
        shadowOf(getMainLooper()).idle();
        return Steps.next(screen);
    }

    private static void assertSms(Intent sms, String phone, String body) {
        // The SMS app is reached through ACTION_VIEW on an smsto: URI, with the body in the
        // sms_body extra.
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:" + phone, sms.getDataString());
        assertEquals(body, sms.getStringExtra("sms_body"));
    }

    /** Search filters the vehicles by name; turning off veh1 (FMB920) opens an SMS with its command. */
    @Test
    public void searchThenTurnOffSendsSms() throws Exception {
        TurnONOFFActivity screen = open();
        EditText search = screen.findViewById(R.id.inputSearch);
        // Mixed case still finds one vehicle, so the search ignores case; clearing the text brings
        // back all four.
        search.setText("hILux");
        assertEquals(1, list(screen).getAdapter().getCount());
        assertEquals("Toyota Hilux", ((DeviceData) list(screen).getAdapter().getItem(0)).getDevName());
        search.setText("");
        assertEquals(4, list(screen).getAdapter().getCount());

        assertSms(command(screen, "Renault Master", R.string.turn_off), "0611111111", "lex trk setdigout 11");
    }

    /** The command follows the equipment type, and a vehicle without phone gives the error toast. */
    @Test
    public void commandsFollowEquipmentTypeAndNeedAPhone() throws Exception {
        TurnONOFFActivity screen = open();
        // Each vehicle's equipment type selects its own texts for off, on and locate, and the
        // number is the vehicle's phone.
        assertSms(command(screen, "Toyota Hilux", R.string.turn_off), "0622222222", "CLOSE OIL,*123456*");
        assertSms(command(screen, "Toyota Hilux", R.string.turn_on), "0622222222", "RESTORE OIL,*123456*");
        assertSms(command(screen, "Renault Master", R.string.turn_on), "0611111111", "lex trk setdigout 00");
        assertSms(command(screen, "Dacia Logan", R.string.sms_localisation), "0633333333", "fix030s001n123456");
        assertSms(command(screen, "Dacia Logan", R.string.turn_off), "0633333333", "disable eng,123456");
        assertSms(command(screen, "Dacia Logan", R.string.turn_on), "0633333333", "enable eng,123456");
        assertSms(command(screen, "Renault Master", R.string.sms_localisation), "0611111111", "lex trk ggps");
        // No intent starts for the vehicle without a phone, and the msgSMSError toast is shown
        // instead.
        assertNull(command(screen, "Volvo FH16", R.string.turn_off));
        assertEquals(screen.getString(R.string.msgSMSError), ShadowToast.getTextOfLatestToast());
    }
}
