/*
 * Signs the user in. onCreate pre-fills the fields from the default preferences. The sign-in
 * button calls attemptLogin, which stores the server choice, builds the query from the typed
 * credentials and runs UserLoginTask on a pool thread. Back on the main thread, the task either
 * shows the server's error text, or saves the credentials and starts HomeActivity with a UserData
 * built from the answer. Credentials are written only after a successful answer, so a failed
 * attempt leaves the previously saved ones in place.
 */
package gpstracker.lexusingenierie.com.geotech;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import gpstracker.lexusingenierie.com.geotech.data.UserData;
import gpstracker.lexusingenierie.com.geotech.utils.ParseData;
import gpstracker.lexusingenierie.com.geotech.utils.ServiceUtil;

import org.json.JSONObject;

/**
 * The start screen: account, user, password and server 1 or 2. A successful sign-in saves them
 * (logout clears the three credentials) and opens HomeActivity with the user and its vehicles.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * These are the default preferences, also read by ServiceUtil for the server URL; the drawer's
     * logout blanks the credentials stored here.
     */
    private SharedPreferences sharedpreferences;
    private EditText m_account;
    private EditText m_username;
    private EditText m_password;
    /**
     * Only the second server's button is held; when it is unchecked, server 1 is chosen.
     */
    private RadioButton m_server2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);

        m_account = findViewById(R.id.account);
        m_username = findViewById(R.id.username);
        m_password = findViewById(R.id.password);
        m_server2 = findViewById(R.id.server2);

        // The empty defaults leave the fields blank on first launch. After logout they are blank
        // too, because logout writes empty strings.
        m_account.setText(sharedpreferences.getString("Account", ""));
        m_username.setText(sharedpreferences.getString("Username", ""));
        m_password.setText(sharedpreferences.getString("Password", ""));
        // Any stored value other than "2", or no value at all, leaves server 2 unchecked.
        m_server2.setChecked("2".equals(sharedpreferences.getString("Server", "1")));

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    private void attemptLogin() {
        // The account and user name are trimmed. The password is kept as typed, so any leading or
        // trailing spaces are part of it.
        String account = m_account.getText().toString().trim();
        String username = m_username.getText().toString().trim();
        String password = m_password.getText().toString();

        // ServiceUtil picks the server from this preference
        sharedpreferences.edit().putString("Server", m_server2.isChecked() ? "2" : "1").commit();

        // The URL is built after the server choice is committed, so it points at the server just
        // picked. The values are URL-encoded so that characters such as & cannot break the query.
        String strUrl = ServiceUtil.getServerURL(sharedpreferences)
                + "&a=" + Uri.encode(account)
                + "&u=" + Uri.encode(username)
                + "&p=" + Uri.encode(password)
                + "&g=" + "all"
                + "&l=" + "1";
        // The typed values travel with the task so that it saves exactly what was sent, even if
        // the fields are edited while the request runs.
        new UserLoginTask(account, username, password).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strUrl);
    }

    /**
     * An inner class, so it can use the activity's preferences, strings and startActivity.
     */
    public class UserLoginTask extends AsyncTask<String, Void, String> {

        private final String mAccount;
        private final String mUsername;
        private final String mPassword;

        UserLoginTask(String account, String username, String password) {
            mAccount = account;
            mUsername = username;
            mPassword = password;
        }

        @Override
        protected String doInBackground(String... urls) {
            // Runs off the main thread and returns the raw answer for onPostExecute to parse.
            return ServiceUtil.GET(urls[0]);
        }

        @Override
        protected void onPostExecute(final String result) {
            ParseData data = new ParseData();
            try {
                JSONObject object = new JSONObject(result);
                // A non-null "Error" entry means the server refused the sign-in. Its text is shown
                // and nothing is saved.
                String error = data.getItemFromString(object, "Error");
                if (error != null) {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                    return;
                }

                // The credentials are saved only after a successful answer. commit writes
                // synchronously before the home screen starts.
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("Account", mAccount);
                editor.putString("Username", mUsername);
                editor.putString("Password", mPassword);
                editor.commit();

                // The account and its description come from the answer rather than from the field.
                // The user name and password are the typed ones, and the vehicles come from
                // parseData.
                UserData user = new UserData(data.getItemFromString(object, "Account"),
                        data.getItemFromString(object, "Account_desc"),
                        data.getItemFromString(object, "TimeZone"),
                        mUsername, mPassword, data.parseData(object));
                // This screen is not finished, so going back from the home screen returns here.
                Intent home = new Intent(LoginActivity.this, HomeActivity.class);
                home.putExtra("userInfo", user);
                startActivity(home);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
            }
        }
    }
}
