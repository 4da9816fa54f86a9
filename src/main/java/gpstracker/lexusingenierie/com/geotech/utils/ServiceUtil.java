/*
 * Sends blocking HTTP GET requests and returns the whole response body as one string, and picks
 * endpoint URLs and an IP address from the "Server" preference. GET opens the connection, reads
 * the body through convertInputStreamToString, and disconnects in its finally block. Each getter
 * reads "Server" from the given SharedPreferences, and the value "2" selects the second host. Any
 * other value, a missing key or null prefs selects the first host. The methods share no state, so
 * they can be called in any order.
 */
package gpstracker.lexusingenierie.com.geotech.utils;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServiceUtil {
    /**
     * fonction GET
     */
    public static String GET(String urlString) {
        // result starts as "", so when an exception is caught the method returns an empty string
        // rather than null.
        InputStream inputStream = null;
        String result = "";
        HttpURLConnection urlConnection = null;
        try {
            // open the connection
            URL url = new URL(urlString);
            // openConnection does not send anything yet; the request goes out when getInputStream
            // is called, which throws on connection failure or on an HTTP error status and drops
            // into the catch below.
            urlConnection = (HttpURLConnection) url.openConnection();
            // make GET request to the given URL
            inputStream = urlConnection.getInputStream();

            // convert inputstream to string
            if (inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";

        } catch (Exception e) {
            // The logging call has its own try, so a failure while logging is only printed and the
            // method still reaches finally and returns.
            try {
                Log.d("InputStream", e.getLocalizedMessage());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            // urlConnection stays null if new URL threw, so the null check keeps disconnect from
            // failing; otherwise it runs on both success and failure.
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        // Possible results are the body text, "Did not work!", "" after an exception, or null if
        // convertInputStreamToString failed.
        return result;
    }

    /**
     * fonction pour convertir le flux en chaine
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            String result = "";
            // readLine strips line terminators and the concatenation adds none back, so a body of
            // "a\nb" comes back as "ab".
            while ((line = bufferedReader.readLine()) != null)
                result += line;

            // The stream is closed only on this success path; if reading throws, the exception is
            // printed and the method returns null.
            inputStream.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getServerURL(SharedPreferences prefs) {
        String serveur = null;
        if (prefs != null)
            serveur = prefs.getString("Server", null);

        // Only the exact string "2" selects server2; for example "1", "02" or no stored value all
        // give the server1 URL. The trailing "?" lets callers append query parameters directly.
        if (serveur != null && serveur.equals("2"))
            return "http://server2.tracker.example:8080/events/org.opengts.war.events.Eventsdata.jsonx?";
        else
            return "http://server1.tracker.example:8080/events/org.opengts.war.events.Eventsdata.jsonx?";
    }

    public static String getServerNotificationSHOWAlarms(SharedPreferences prefs) {
        String serveur = null;
        if (prefs != null)
            serveur = prefs.getString("Server", null);

        if (serveur != null && serveur.equals("2")) {
            return "http://server2.tracker.example/api/mobile/showAlarms.php?";
        } else
            return "http://server1.tracker.example/api/mobile/showAlarms.php?";
    }

    public static String getServerNotificationSHOWNotification(SharedPreferences prefs) {
        String serveur = null;
        if (prefs != null)
            serveur = prefs.getString("Server", null);

        if (serveur != null && serveur.equals("2"))
            return "http://server2.tracker.example/api/mobile/showNotifications.php?";
        else
            return "http://server1.tracker.example/api/mobile/showNotifications.php?";
    }

    public static String getServerNotificationURLSaveReg(SharedPreferences prefs) {
        String serveur = null;
        if (prefs != null)
            serveur = prefs.getString("Server", null);

        if (serveur != null && serveur.equals("2"))
            return "http://server2.tracker.example/api/mobile/regids.php?";
        else
            return "http://server1.tracker.example/api/mobile/regids.php?";
    }

    public static String getServerNotificationURLSaveAlarm(SharedPreferences prefs) {
        String serveur = null;
        if (prefs != null)
            serveur = prefs.getString("Server", null);

        if (serveur != null && serveur.equals("2"))
            return "http://server2.tracker.example/api/mobile/addAlarm.php?";
        else
            return "http://server1.tracker.example/api/mobile/addAlarm.php?";
    }

    public static String getServerNotificationURLEditAlarm(SharedPreferences prefs) {
        String serveur = null;
        if (prefs != null)
            serveur = prefs.getString("Server", null);

        if (serveur != null && serveur.equals("2"))
            return "http://server2.tracker.example/api/mobile/editAlarm.php?";
        else
            return "http://server1.tracker.example/api/mobile/editAlarm.php?";
    }

    public static String getIPAdress(SharedPreferences prefs) {
        String serveur = null;
        if (prefs != null)
            serveur = prefs.getString("Server", null);

        // Same selection rule as the URL getters, but returns a bare address with no scheme, port
        // or path.
        if (serveur != null && serveur.equals("2"))
            return "203.0.113.2";
        else
            return "203.0.113.1";
    }
}
