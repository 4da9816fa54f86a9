/*
 * Shows and edits the alarm settings of one tracked device for a signed-in user. onCreate reads
 * the user and device from the launching intent and binds the form. When a device is present, it
 * starts AlarmTask, which fetches the current alarms and fills the fields on the UI thread. The
 * save button sends one request for each of eight alarm types, each on its own concurrent
 * SaveURLTask, and then shows a confirmation at once. The navigation drawer opens other screens
 * and passes the same user along, and logout blanks the stored credentials.
 */
package gpstracker.lexusingenierie.com.geotech;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import gpstracker.lexusingenierie.com.geotech.data.DeviceData;
import gpstracker.lexusingenierie.com.geotech.data.UserData;
import gpstracker.lexusingenierie.com.geotech.service.SaveURLTask;
import gpstracker.lexusingenierie.com.geotech.utils.ParseData;
import gpstracker.lexusingenierie.com.geotech.utils.ServiceUtil;

import org.json.JSONArray;

public class AlarmChangeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Read from the "userInfo" extra, so it is null when the extra is absent. Its account,
     * username and password go into every server URL, and it is forwarded to each screen opened
     * from the drawer.
     */
    private UserData m_user=null;
    /**
     * Default preferences, passed to ServiceUtil to build each server URL and cleared on logout.
     */
    private SharedPreferences sharedpreferences;

    /**
     * On save, an empty speed or drain field turns that alarm off with onoff=false; a non-empty
     * one is sent as its value.
     */
    private EditText m_inputSpeedText=null ;
    private EditText m_inputDrainText=null ;
    private Button m_BtnSave;

    /**
     * Read from the "selectedDev" extra. Its id fills the d parameter of every request, and when
     * it is null the load request is not made.
     */
    private DeviceData m_selectedDevice;
    private TextView m_textDevName;

    /**
     * Each toggle's checked state picks the Save URL or the Edit URL for its alarm type on save,
     * and AlarmTask sets it from the server data.
     */
    private ToggleButton cbxCapot;
    private ToggleButton cbxRunning;
    private ToggleButton cbxUnplug;
    private ToggleButton cbxUnplug2;
    /**
     * Temperature bounds follow the same empty-means-off rule as speed and drain.
     */
    private EditText m_inputtemperaturemaxText=null ;
    private EditText m_inputtemperatureminText=null ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_change);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Extras and view lookups share one try, so a failure here is only printed and the drawer
        // setup below still runs.
        try {
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Both extras are cast from Serializable; a missing extra yields null rather than an
            // exception.
            m_user = (UserData) getIntent().getSerializableExtra("userInfo");
            m_selectedDevice = (DeviceData)getIntent().getSerializableExtra("selectedDev");

            this.m_textDevName =  this.findViewById(R.id.devicenamevalue);
            m_inputSpeedText = this.findViewById(R.id.inputSpeed);
            m_BtnSave = this.findViewById(R.id.alarmBtn);
            this.m_inputDrainText = this.findViewById(R.id.inputDrain);
            this.cbxRunning = this.findViewById(R.id.option_amarche);
            this.cbxUnplug = this.findViewById(R.id.option_unplug);
            this.cbxUnplug2 = this.findViewById(R.id.option_unplug2);
            this.cbxCapot = this.findViewById(R.id.option_capot);
            this.m_inputtemperaturemaxText = this.findViewById(R.id.inputMaxTemp);
            this.m_inputtemperatureminText = this.findViewById(R.id.inputMinTemp);

            if(this.m_selectedDevice != null) {
                this.m_textDevName.setText(this.m_selectedDevice.getDevName());
                // The load is asynchronous. The fields are filled later in
                // AlarmTask.onPostExecute, so anything typed before the response arrives can be
                // overwritten.
                this.callAlarmService();
            }

            // getSupportActionBar is non-null here because setSupportActionBar was called above.
            getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_alarm));

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Links the toolbar's navigation icon to the drawer, and syncState makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Drawer item clicks are routed to onNavigationItemSelected below.
        navigationView.setNavigationItemSelectedListener(this);

    }

    private void callAlarmService()
    {
        try {

            AlarmTask alarmTask = new AlarmTask();

            // The base URL comes from preferences, and parameters are appended starting with "&",
            // so the base must already contain a query part. For example, account "a b" is encoded
            // as "a%20b", while the device id is appended without encoding.
            String url = ServiceUtil.getServerNotificationSHOWAlarms(sharedpreferences);
            url += "&a="+Uri.encode(this.m_user.getAccount())+
                    "&u="+Uri.encode(this.m_user.getUsername())+
                    "&p="+Uri.encode(this.m_user.getPassword())+
                    "&d="+this.m_selectedDevice.getDevID();


            // From API 11, executeOnExecutor on THREAD_POOL_EXECUTOR lets this task run alongside
            // others instead of queuing behind them on the default serial executor.
            if (Build.VERSION.SDK_INT >= 11)
            {
                // Code for Honeycomb and newer version
                // will execute the AsynchTask on different threads, so that you can execute several components in parallel.
                alarmTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            }
            else
            {
                // Code for older version
                alarmTask.execute(url);
            }



        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only a closed drawer lets the activity handle back
        // normally.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each branch starts its screen with the user under "userInfo". This activity is not
        // finished, so it stays on the back stack.
        if (id == R.id.home) {

            Intent i =new Intent(this,HomeActivity.class);
            i.putExtra("userInfo",this.m_user);
            startActivity(i);

        } else if (id == R.id.last_pos) {

            Intent i =new Intent(this,LastPosListActivity.class);
            i.putExtra("userInfo",this.m_user);
            startActivity(i);

        } else if (id == R.id.history) {
            Intent i =new Intent(this,HistoryListActivity.class);
            i.putExtra("userInfo",this.m_user);
            startActivity(i);

        } else if (id == R.id.car_group) {
            Intent i =new Intent(this,GroupCarMapActivity.class);
            i.putExtra("userInfo",this.m_user);
            startActivity(i);

        } else if (id == R.id.repport) {
            Intent i =new Intent(this,MainReportListActivity.class);
            i.putExtra("userInfo",this.m_user);
            startActivity(i);

        } else if (id == R.id.alarm) {
            Intent i =new Intent(this,AlarmListActivity.class);
            i.putExtra("userInfo",this.m_user);
            startActivity(i);

        }  else if (id == R.id.abonement) {
            Intent i =new Intent(this,AbonnementActivity.class);
            i.putExtra("userInfo",this.m_user);
            startActivity(i);

        }else if (id == R.id.turn_off_on) {
            Intent i =new Intent(this,TurnONOFFActivity.class);
            i.putExtra("userInfo",this.m_user);
            startActivity(i);


        } else if (id == R.id.nav_share) {

            Intent i =new Intent(this,NotificationListActivity.class);
            i.putExtra("userInfo",this.m_user);
            startActivity(i);

        } else if (id == R.id.nav_radar) {

            Intent i =new Intent(this,RadarAcivity.class);
            i.putExtra("userInfo",this.m_user);
            startActivity(i);

        } else if (id == R.id.logout) {

            // Logout overwrites the three credential keys with empty strings, and commit writes
            // them synchronously before the login screen opens.
            if(this.sharedpreferences != null){
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("Account", "");
                editor.putString("Username", "");
                editor.putString("Password", "");
                editor.commit();
            }


            // The login screen is started without any user extra.
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
        }

        // The drawer closes after every item, and returning true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }



    /**
     * Every alarm type gets exactly one request in a fixed order: speed, capot, running, unplug,
     * unplug2, drain, maxTemp, minTemp. A filled field or checked toggle uses the Save URL with a
     * value and onoff=true; otherwise the Edit URL with only type and onoff=false is used.
     */
    public void onSaveParamButtonClicked(View view) {
        try {

            String url ;

            // Unlike the load URL, these parameters begin with "a=" and no "&", so the Save and
            // Edit base URLs from ServiceUtil are expected to end ready for the first parameter.
            if(this.m_inputSpeedText.getText().toString().isEmpty())
            {
                url  = ServiceUtil.getServerNotificationURLEditAlarm(sharedpreferences);
                url += "a="+Uri.encode(this.m_user.getAccount())+
                        "&p="+Uri.encode(this.m_user.getPassword())+
                        "&d="+this.m_selectedDevice.getDevID() +
                        "&type=speed"+
                        "&onoff=false";

                saveURL(url);
            }
            else
            {

                // For example, speed "90" appends
                // "a=<account>&p=<password>&d=<id>&type=speed&value=90&geozoneID=&onoff=true".
                // geozoneID is always sent empty, and the username is not sent here.
                url  = ServiceUtil.getServerNotificationURLSaveAlarm(sharedpreferences);
                url += "a="+Uri.encode(this.m_user.getAccount())+
                        "&p="+Uri.encode(this.m_user.getPassword())+
                        "&d="+this.m_selectedDevice.getDevID() +
                        "&type=speed"+
                        "&value="+Uri.encode(this.m_inputSpeedText.getText().toString())+
                        "&geozoneID=" +
                        "&onoff=true";

                saveURL(url);

            }

            // In this branch the toggle is checked, so value is always the string "true".
            if(this.cbxCapot.isChecked())
            {
                url  = ServiceUtil.getServerNotificationURLSaveAlarm(sharedpreferences);
                url += "a="+Uri.encode(this.m_user.getAccount())+
                        "&p="+Uri.encode(this.m_user.getPassword())+
                        "&d="+this.m_selectedDevice.getDevID() +
                        "&type=capot"+
                        "&value="+this.cbxCapot.isChecked()+
                        "&geozoneID="+
                        "&onoff=true";

                saveURL(url);
            }
            else
            {
                url  = ServiceUtil.getServerNotificationURLEditAlarm(sharedpreferences);
                url += "a="+Uri.encode(this.m_user.getAccount())+
                        "&p="+Uri.encode(this.m_user.getPassword())+
                        "&d="+this.m_selectedDevice.getDevID() +
                        "&type=capot"+
                        "&onoff=false";

                saveURL(url);
            }

            // The running toggle follows the same Save/Edit pattern as capot.
            if(this.cbxRunning.isChecked())
            {
                url  = ServiceUtil.getServerNotificationURLSaveAlarm(sharedpreferences);
                url += "a="+Uri.encode(this.m_user.getAccount())+
                        "&p="+Uri.encode(this.m_user.getPassword())+
                        "&d="+this.m_selectedDevice.getDevID() +
                        "&type=running"+
                        "&value="+this.cbxRunning.isChecked()+
                        "&geozoneID=" +
                        "&onoff=true";
                saveURL(url);
            }
            else
            {
                url  = ServiceUtil.getServerNotificationURLEditAlarm(sharedpreferences);
                url += "a="+Uri.encode(this.m_user.getAccount())+
                        "&p="+Uri.encode(this.m_user.getPassword())+
                        "&d="+this.m_selectedDevice.getDevID() +
                        "&type=running"+
                        "&onoff=false";
                saveURL(url);
            }

            // unplug and unplug2 are sent as separate types, each from its own toggle.
            if(this.cbxUnplug.isChecked())
            {
                url  = ServiceUtil.getServerNotificationURLSaveAlarm(sharedpreferences);
                url += "a="+Uri.encode(this.m_user.getAccount())+
                        "&p="+Uri.encode(this.m_user.getPassword())+
                        "&d="+this.m_selectedDevice.getDevID() +
                        "&type=unplug"+
                        "&value="+this.cbxUnplug.isChecked() +
                        "&geozoneID="+
                        "&onoff=true";

                saveURL(url);
            }
            else
            {
                url  = ServiceUtil.getServerNotificationURLEditAlarm(sharedpreferences);
                url += "a="+Uri.encode(this.m_user.getAccount())+
                        "&p="+Uri.encode(this.m_user.getPassword())+
                        "&d="+this.m_selectedDevice.getDevID() +
                        "&type=unplug"+
                        "&onoff=false";
                saveURL(url);
            }

            if(this.cbxUnplug2.isChecked())
            {
                url  = ServiceUtil.getServerNotificationURLSaveAlarm(sharedpreferences);
                url += "a="+Uri.encode(this.m_user.getAccount())+
                        "&p="+Uri.encode(this.m_user.getPassword())+
                        "&d="+this.m_selectedDevice.getDevID() +
                        "&type=unplug2"+
                        "&value="+this.cbxUnplug2.isChecked() +
                        "&geozoneID="+
                        "&onoff=true";

                saveURL(url);
            }
            else
            {
                url  = ServiceUtil.getServerNotificationURLEditAlarm(sharedpreferences);
                url += "a="+Uri.encode(this.m_user.getAccount())+
                        "&p="+Uri.encode(this.m_user.getPassword())+
                        "&d="+this.m_selectedDevice.getDevID() +
                        "&type=unplug2"+
                        "&onoff=false";
                saveURL(url);
            }

            // The drain value is URI-encoded like speed, so any text the field accepts is sent
            // escaped.
            if(this.m_inputDrainText.getText().toString().isEmpty())
            {

                url  = ServiceUtil.getServerNotificationURLEditAlarm(sharedpreferences);
                url += "a="+Uri.encode(this.m_user.getAccount())+
                        "&p="+Uri.encode(this.m_user.getPassword())+
                        "&d="+this.m_selectedDevice.getDevID() +
                        "&type=drain"+
                        "&onoff=false";

                saveURL(url);
            }
            else
            {
                url  = ServiceUtil.getServerNotificationURLSaveAlarm(sharedpreferences);
                url += "a="+Uri.encode(this.m_user.getAccount())+
                        "&p="+Uri.encode(this.m_user.getPassword())+
                        "&d="+this.m_selectedDevice.getDevID() +
                        "&type=drain"+
                        "&value="+Uri.encode(this.m_inputDrainText.getText().toString()) +
                        "&geozoneID="+
                        "&onoff=true";

                saveURL(url);
            }

            // Max and min temperature use the type names "maxTemp" and "minTemp" with this exact
            // casing, which is the casing AlarmTask matches when loading.
            if(this.m_inputtemperaturemaxText.getText().toString().isEmpty())
            {

                url  = ServiceUtil.getServerNotificationURLEditAlarm(sharedpreferences);
                url += "a="+Uri.encode(this.m_user.getAccount())+
                        "&p="+Uri.encode(this.m_user.getPassword())+
                        "&d="+this.m_selectedDevice.getDevID() +
                        "&type=maxTemp"+
                        "&onoff=false";

                saveURL(url);
            }
            else
            {
                url  = ServiceUtil.getServerNotificationURLSaveAlarm(sharedpreferences);
                url += "a="+Uri.encode(this.m_user.getAccount())+
                        "&p="+Uri.encode(this.m_user.getPassword())+
                        "&d="+this.m_selectedDevice.getDevID() +
                        "&type=maxTemp"+
                        "&value="+Uri.encode(this.m_inputtemperaturemaxText.getText().toString()) +
                        "&geozoneID="+
                        "&onoff=true";

                saveURL(url);
            }

            if(this.m_inputtemperatureminText.getText().toString().isEmpty())
            {

                url  = ServiceUtil.getServerNotificationURLEditAlarm(sharedpreferences);
                url += "a="+Uri.encode(this.m_user.getAccount())+
                        "&p="+Uri.encode(this.m_user.getPassword())+
                        "&d="+this.m_selectedDevice.getDevID() +
                        "&type=minTemp"+
                        "&onoff=false";

                saveURL(url);
            }
            else
            {
                url  = ServiceUtil.getServerNotificationURLSaveAlarm(sharedpreferences);
                url += "a="+Uri.encode(this.m_user.getAccount())+
                        "&p="+Uri.encode(this.m_user.getPassword())+
                        "&d="+this.m_selectedDevice.getDevID() +
                        "&type=minTemp"+
                        "&value="+Uri.encode(this.m_inputtemperatureminText.getText().toString()) +
                        "&geozoneID="+
                        "&onoff=true";

                saveURL(url);
            }



            // Shown as soon as all eight tasks are queued. The requests run concurrently in no
            // guaranteed order, and their results are not checked before the dialog appears. If an
            // exception occurs partway through, requests already queued still run, later ones are
            // skipped and no dialog is shown.
            changeDone();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeDone() {

        // The dialog cannot be dismissed by back or an outside tap; its OK button only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.changeDone))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    private void saveURL(String url) {
        try {
            // A new task is created on each call because an AsyncTask instance can be executed
            // only once. Any handling of the response is inside SaveURLTask.
            SaveURLTask saveURLTask = new SaveURLTask();

            if (Build.VERSION.SDK_INT >= 11)
            {
                // Code for Honeycomb and newer version
                // will execute the AsynchTask on different threads, so that you can execute several components in parallel.
                saveURLTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            }
            else
            {
                // Code for older version
                saveURLTask.execute(url);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * An inner class, so onPostExecute, which runs on the UI thread, can write directly to the
     * activity's widgets.
     */
    public class AlarmTask extends AsyncTask<String, Void, String> {
        AlarmTask() {

        }

        @Override
        protected String doInBackground(String... urlInfo) {

            // Runs off the UI thread, and only the first URL passed to execute is used.
            return ServiceUtil.GET(urlInfo[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // The result is expected to be non-null; an empty string leaves the form untouched.
            ParseData parseData = new ParseData();


            try {
                if (!result.isEmpty()) {

                    // The response is expected to be a JSON array of objects, each with type,
                    // onoff and value. Malformed JSON is caught and printed, leaving the fields as
                    // they are.
                    JSONArray array = new JSONArray(result);


                    String typeStr;
                    String valueStr;
                    String onOffStr;

                    for (int i = 0; i < array.length(); i++) {


                        typeStr = parseData.getItemFromString(array.getJSONObject(i), "type");
                        onOffStr = parseData.getItemFromString(array.getJSONObject(i), "onoff");
                        valueStr = parseData.getItemFromString(array.getJSONObject(i), "value");

                        // An entry missing any of the three keys is skipped entirely.
                        if (typeStr != null && valueStr != null && onOffStr != null) {
                            String type = typeStr.toLowerCase();
                            // Boolean.valueOf is true only for "true", ignoring case; any other
                            // text counts as off.
                            boolean on = Boolean.valueOf(onOffStr);

                            // Only enabled alarms change the form. Disabled entries leave the
                            // fields at their layout defaults, so the form shows off for them.
                            if(on == true) {


                                // The type is lower-cased, so "Speed" matches too. For example,
                                // {"type":"Speed","onoff":"true","value":"80"} puts "80" in the
                                // speed field.
                                if (type.toLowerCase().equals("speed")) {
                                    m_inputSpeedText.setText(valueStr);
                                } else if (type.toLowerCase().equals("capot")) {
                                    // Inside this branch onOffStr is always "true", so any
                                    // matching toggle is always set to checked.
                                    cbxCapot.setChecked(Boolean.valueOf(onOffStr));
                                } else if (type.toLowerCase().equals("running")) {
                                    cbxRunning.setChecked(Boolean.valueOf(onOffStr));
                                }

                                if (type.toLowerCase().equals("unplug")) {
                                    cbxUnplug.setChecked(Boolean.valueOf(onOffStr));
                                }
                                if (type.toLowerCase().equals("unplug2")) {
                                    cbxUnplug2.setChecked(Boolean.valueOf(onOffStr));
                                }


                                // Drain is matched case-insensitively like speed, and its text
                                // value is copied as received.
                                if (type.toLowerCase().equals("drain")) {
                                    m_inputDrainText.setText(valueStr);
                                }

                                // temperature types are matched case-sensitively
                                if (typeStr.equals("maxTemp")) {
                                    m_inputtemperaturemaxText.setText(valueStr);
                                }

                                // An entry typed "mintemp" in lower case matches no field and is
                                // ignored.
                                if (typeStr.equals("minTemp")) {
                                    m_inputtemperatureminText.setText(valueStr);
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * A cancelled load leaves the form unchanged.
         */
        @Override
        protected void onCancelled() {
        }
    }


}
