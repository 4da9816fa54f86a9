/*
 * Tests the navigation drawer. assertDrawerPassesUser fires each drawer item on a given screen and
 * checks which activity starts. It also checks that the userInfo extra carries the demo account.
 * It then stores login preferences, logs out, and expects the login screen with both preferences
 * emptied. It runs on home after sign-in and on each screen with its own drawer. A last test reads
 * the subscription list.
 */
package gpstracker.lexusingenierie.com.geotech;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import gpstracker.lexusingenierie.com.geotech.data.DeviceData;
import gpstracker.lexusingenierie.com.geotech.data.UserData;
import gpstracker.lexusingenierie.com.geotech.utils.MarkerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {

    /**
     * ITEMS and SCREENS pair by index, so an item added to one array needs its screen at the same
     * position in the other.
     */
    private static final int[] ITEMS = {R.id.home, R.id.last_pos, R.id.history, R.id.car_group, R.id.repport,
            R.id.alarm, R.id.turn_off_on, R.id.nav_share, R.id.nav_radar, R.id.abonement};
    private static final Class<?>[] SCREENS = {HomeActivity.class, LastPosListActivity.class,
            HistoryListActivity.class, GroupCarMapActivity.class, MainReportListActivity.class,
            AlarmListActivity.class, TurnONOFFActivity.class, NotificationListActivity.class, RadarAcivity.class,
            AbonnementActivity.class};

    private static void assertDrawerPassesUser(Activity screen) {
        Menu menu = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
        String where = screen.getClass().getSimpleName();
        for (int i = 0; i < ITEMS.length; i++) {
            // performIdentifierAction runs the activity's item handler as a tap would, and
            // Steps.next then reads the intent it started.
            menu.performIdentifierAction(ITEMS[i], 0);
            Intent next = Steps.next(screen);
            assertEquals(where, SCREENS[i].getName(), next.getComponent().getClassName());
            UserData user = (UserData) next.getSerializableExtra("userInfo");
            // A missing extra becomes null here, so the failure names the screen and item index
            // instead of throwing a NullPointerException.
            assertEquals(where + " " + i, "demo", user == null ? null : user.getAccount());
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        // commit writes synchronously, so the logout handler sees both values.
        prefs.edit().putString("Account", "demo").putString("Password", "demo123").commit();
        menu.performIdentifierAction(R.id.logout, 0);
        assertEquals(where, LoginActivity.class.getName(), Steps.next(screen).getComponent().getClassName());
        // A removed key would read back as null and concatenate to "nullnull", so only both keys
        // holding empty strings gives "".
        assertEquals(where, "", prefs.getString("Account", null) + prefs.getString("Password", null));
    }

    /** Home is titled with the account and each drawer item opens its screen with the user. */
    @Test
    public void homeDrawerOpensEveryScreenWithUser() throws Exception {
        HomeActivity home = Steps.open(Steps.next(Steps.signIn("demo", "admin", "demo123", false)));
        assertEquals("Demo Transport", home.getSupportActionBar().getTitle());
        assertEquals(home.getString(R.string.welcome), ((TextView) home.findViewById(R.id.homeMessage)).getText().toString());
        assertDrawerPassesUser(home);
    }

    /** The screens with a drawer of their own pass the user on too (and log out). */
    @Test
    public void ownDrawerScreensPassUser() throws Exception {
        UserData user = Steps.user();
        // Any first device of the user serves, since these screens only need one as their
        // selectedDev extra.
        DeviceData dev = user.getDevList().values().iterator().next();
        // The consumption screen also needs from and to dates, which MarkerUtil supplies.
        assertDrawerPassesUser(Steps.open(Steps.withUser(ConsuptionActivity.class, user).putExtra("selectedDev", dev)
                .putExtra("from", MarkerUtil.getFromDate()).putExtra("to", MarkerUtil.getToDate())));
        assertDrawerPassesUser(Steps.open(Steps.withUser(AlarmChangeActivity.class, user).putExtra("selectedDev", dev)));
        assertDrawerPassesUser(Steps.open(Steps.withUser(TurnONOFFActivity.class, user)));
        assertDrawerPassesUser(Steps.open(Steps.withUser(NotificationListActivity.class, user)));
        assertDrawerPassesUser(Steps.open(Steps.withUser(RadarAcivity.class, user)));
    }

    /** The drawer's subscription item lists each vehicle with its expiry date. */
    @Test
    public void subscriptionListsEachVehicleExpiry() throws Exception {
        HomeActivity home = Steps.open(Steps.next(Steps.signIn("demo", "admin", "demo123", false)));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.abonement, 0);
        AppCompatActivity screen = Steps.open(Steps.next(home));
        ListView list = screen.findViewById(R.id.listView);
        // Four vehicles are expected in name order, each as "name: expires on date".
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Dacia Logan: expires on 2027-09-30", list.getAdapter().getItem(0));
        assertEquals("Renault Master: expires on 2027-06-30", list.getAdapter().getItem(1));
        assertEquals("Toyota Hilux: expires on 2027-03-31", list.getAdapter().getItem(2));
        assertEquals("Volvo FH16: expires on 2028-01-15", list.getAdapter().getItem(3));
        assertEquals(screen.getString(R.string.title_activity_abonnement), screen.getSupportActionBar().getTitle());
    }
}
