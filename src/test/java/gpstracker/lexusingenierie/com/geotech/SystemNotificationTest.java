/*
 * Checks the system notifications that NotificationProcessActivity posts. pushed fetches the
 * server's notification list for the first account and parses the first entry of a given type the
 * way a pushed notification is parsed. titled finds a posted notification by its title in the
 * shadow NotificationManager. The alarm test feeds parsed events into notifySpeed and follows each
 * content intent to the map screen's extras. The message test posts through notifyMsg and opens
 * Home with the saved intent to read the message and the title.
 */
package gpstracker.lexusingenierie.com.geotech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import gpstracker.lexusingenierie.com.geotech.data.DeviceData;
import gpstracker.lexusingenierie.com.geotech.data.UserData;
import gpstracker.lexusingenierie.com.geotech.utils.ParseData;
import gpstracker.lexusingenierie.com.geotech.utils.ServiceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemNotificationTest {

    /** Today's pushed event of the given type, parsed as the app parses a pushed notification. */
    private static DeviceData pushed(String type) throws Exception {
        // The query is appended to the URL that getServerNotificationSHOWNotification builds for a
        // null argument, using the same account Steps.user signs in with.
        JSONArray all = new JSONArray(ServiceUtil.GET(ServiceUtil.getServerNotificationSHOWNotification(null)
                + "&a=demo&u=admin&p=demo123"));
        for (int i = 0; i < all.length(); i++) {
            // The first entry of the type wins; its valueNotification field holds a JSON object as
            // a string, so it is parsed a second time.
            if (all.getJSONObject(i).getString("type").equals(type)) {
                return new ParseData().parseNotificationData(
                        new JSONObject(all.getJSONObject(i).getString("valueNotification")));
            }
        }
        throw new AssertionError("no " + type);
    }

    private static Notification titled(Context context, String title) {
        for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            // String.valueOf turns a missing title into "null" instead of throwing, so such
            // notifications are skipped unless the title sought is "null".
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        throw new AssertionError("no notification titled " + title);
    }

    /** An alarm notification is titled by its type and time and its tap opens the vehicle's notification map. */
    @Test
    public void alarmNotificationOpensNotificationMap() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UserData user = Steps.user();
        DeviceData speed = pushed("speed");
        // The time string becomes part of the posted title, so the lookup below depends on
        // "12:00".
        NotificationProcessActivity.notifySpeed("speed", context, "12:00", speed.getAdress(), speed.getDevName(), 1,
                speed, user, null, null);
        Notification n = titled(context, "Speed alert at 12:00");
        assertEquals("Renault Master exceeded the speed limit", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotificationMapActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("speed", tap.getStringExtra("Option"));
        // The tap carries the parsed device and the signed-in user, so the map screen can show
        // that vehicle's event.
        assertEquals("veh1", ((DeviceData) tap.getSerializableExtra("selectedDev")).getDevID());
        assertEquals("demo", ((UserData) tap.getSerializableExtra("userInfo")).getAccount());

        DeviceData capot = pushed("capot");
        NotificationProcessActivity.notifySpeed("capot", context, "07:41", capot.getAdress(), capot.getDevName(), 1,
                capot, user, null, null);
        n = titled(context, "Hood opened");
        assertEquals("Renault Master: the hood was opened", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("capot", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("Option"));

        // A hood alarm whose hood input is not 1 posts nothing and leaves the speed alert.
        int posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size();
        NotificationProcessActivity.notifySpeed("capot", context, "12:05", speed.getAdress(), speed.getDevName(), 1,
                speed, user, null, null);
        assertEquals(posted, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // titled throws if the earlier speed alert is gone, so this call asserts that it is still
        // posted.
        titled(context, "Speed alert at 12:00");
    }

    /** A pushed message is posted and its tap opens Home showing the message. */
    @Test
    public void messageNotificationOpensHomeWithMessage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationProcessActivity.notifyMsg(context, "Maintenance", "Oil change due", Steps.user());
        Notification n = titled(context, "Maintenance");
        assertEquals("Oil change due", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A posted notification must name a channel, and the manager must hold that channel.
        assertNotNull("no channel", n.getChannelId());
        assertNotNull(((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(n.getChannelId()));
        // Home is launched with the exact intent the notification holds, so its extras alone must
        // carry the message and the user.
        HomeActivity home = Steps.open(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals("Maintenance\nOil change due", ((TextView) home.findViewById(R.id.homeMessage)).getText().toString());
        assertEquals("Demo Transport", home.getSupportActionBar().getTitle());
    }
}
