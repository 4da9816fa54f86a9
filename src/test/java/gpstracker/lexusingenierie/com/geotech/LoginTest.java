/*
 * Drives LoginActivity through the Steps helpers and checks what a sign-in leaves behind: the
 * intent it starts, the UserData that intent carries and the values the default SharedPreferences
 * hold for the next sign-in screen. Each test signs in, inspects the next intent, then builds a
 * fresh LoginActivity to see what its form restores. The last Steps.signIn argument picks the
 * server: false leads to server1 being checked afterwards, true to server2.
 */
package gpstracker.lexusingenierie.com.geotech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.RadioButton;

import gpstracker.lexusingenierie.com.geotech.data.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Returns the application's default SharedPreferences, where the tests expect the credentials
     * under the keys Account, Username and Password.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * The id must belong to an EditText, or the cast throws ClassCastException.
     */
    private static String field(LoginActivity login, int id) {
        return ((EditText) login.findViewById(id)).getText().toString();
    }

    /** A good sign-in opens Home with the user and its vehicles, and the next sign-in screen shows it. */
    @Test
    public void signInOpensHomeAndIsRemembered() throws Exception {
        Intent home = Steps.next(Steps.signIn("demo", "admin", "demo123", false));
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        UserData user = (UserData) home.getSerializableExtra("userInfo");
        assertEquals("demo", user.getAccount());
        assertEquals("Demo Transport", user.getAccountDesc());
        assertEquals(4, user.getDevList().size());

        // A new LoginActivity built after the sign-in must read the saved account, user and
        // password back into its form; setup() runs the lifecycle through resume, so the fields
        // are filled before they are read.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("demo", field(again, R.id.account));
        assertEquals("admin", field(again, R.id.username));
        assertEquals("demo123", field(again, R.id.password));
        assertTrue(((RadioButton) again.findViewById(R.id.server1)).isChecked());
    }

    /** Server 2's account is refused on server 1 with the server's error, saving nothing; it works on server 2. */
    @Test
    public void accountIsAnsweredOnlyByItsServer() throws Exception {
        LoginActivity wrong = Steps.signIn("fleet2", "user2", "pass&2", false);
        // The refusal is shown as a toast carrying the server's message text.
        assertEquals("Invalid account/user/password", ShadowToast.getTextOfLatestToast());
        // A null from Steps.next means no activity was started, so Home did not open.
        assertNull(Steps.next(wrong));
        // The password key still reads empty, with "" as the default when absent, so the refused
        // sign-in stored no password.
        assertEquals("", prefs().getString("Password", ""));

        LoginActivity right = Steps.signIn("fleet2", "user2", "pass&2", true);
        UserData user = (UserData) Steps.next(right).getSerializableExtra("userInfo");
        assertEquals("Second Fleet", user.getAccountDesc());
        assertEquals("Peugeot Partner", user.getDevList().values().iterator().next().getDevName());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // server2 being checked shows that the chosen server was remembered along with the
        // credentials.
        assertTrue(((RadioButton) again.findViewById(R.id.server2)).isChecked());
        assertEquals("fleet2", field(again, R.id.account));
    }

    /** Logout from Home's drawer clears the three credentials and opens the sign-in screen, empty. */
    @Test
    public void logoutClearsCredentials() throws Exception {
        // Opens Home from a good sign-in, then fires the drawer menu's logout item through
        // performIdentifierAction, so the drawer never has to be opened.
        HomeActivity home = Steps.open(Steps.next(Steps.signIn("demo", "admin", "demo123", false)));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.logout, 0);
        assertEquals(LoginActivity.class.getName(), Steps.next(home).getComponent().getClassName());
        // Null defaults make these checks fail if logout removed the keys instead of writing empty
        // strings.
        assertEquals("", prefs().getString("Account", null));
        assertEquals("", prefs().getString("Username", null));
        assertEquals("", prefs().getString("Password", null));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("", field(login, R.id.account));
    }
}
