package gpstracker.lexusingenierie.com.geotech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import gpstracker.lexusingenierie.com.geotech.data.UserData;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import trackerserver.TrackerServer;

/**
 * Steps the screen tests share: the stand-in server, signing in through LoginActivity, opening the
 * screen an intent names and waiting for the server's answers, which arrive on AsyncTask threads.
 */
final class Steps {

    private Steps() {
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** Fills in the sign-in screen and taps the button; returns the screen once it answered. */
    static LoginActivity signIn(String account, String user, String password, boolean server2) throws Exception {
        TrackerServer.start();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((RadioButton) login.findViewById(server2 ? R.id.server2 : R.id.server1)).setChecked(true);
        ShadowToast.reset();
        login.findViewById(R.id.sign_in_button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null;
            }
        });
        return login;
    }

    /** Signs in with the stand-in's server 1 account and returns the user that Home receives. */
    static UserData user() throws Exception {
        return (UserData) next(signIn("demo", "admin", "demo123", false)).getSerializableExtra("userInfo");
    }

    /** Signs in with the stand-in's server 2 account, whose password holds an ampersand. */
    static UserData user2() throws Exception {
        return (UserData) next(signIn("fleet2", "user2", "pass&2", true)).getSerializableExtra("userInfo");
    }

    static Intent withUser(Class<?> screen, UserData user) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("userInfo", user);
        return intent;
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the screen that the intent names, with that intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
