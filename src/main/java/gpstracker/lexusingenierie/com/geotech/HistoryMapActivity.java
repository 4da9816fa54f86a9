/*
 * Downloads the position history of one tracked device for a chosen time window, draws it on a map
 * as markers joined by red segments, and can replay the trip by moving the camera and markers from
 * point to point. onCreate reads the user and device from the intent, sets up the dialogs and
 * gauges, and starts UserLoginTask through callHistService. That task fetches the text, parses it,
 * and stores the positions sorted by date in m_lstDevice. It then calls plotMarkers, which
 * onMapReady also calls, because the map and the data can arrive in either order and drawing needs
 * both. Replay state lives in shared fields: m_LatLngDev holds the resume point, m_intDuration the
 * time per leg, and m_markers and m_lstLines the drawn objects. plotMarkers, animatedMarkers and
 * the highlight helpers all read and change these fields.
 */
package gpstracker.lexusingenierie.com.geotech;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import gpstracker.lexusingenierie.com.geotech.data.DeviceData;
import gpstracker.lexusingenierie.com.geotech.data.UserData;
import gpstracker.lexusingenierie.com.geotech.utils.DirectionsJSONParser;
import gpstracker.lexusingenierie.com.geotech.utils.MarkerUtil;
import gpstracker.lexusingenierie.com.geotech.utils.ParseData;
import gpstracker.lexusingenierie.com.geotech.utils.ServiceUtil;
import gpstracker.lexusingenierie.com.geotech.utils.SpeedometerView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Receives drawer selections and the map-ready callback. Every map operation depends on m_Map,
 * which stays null until onMapReady runs.
 */
public class HistoryMapActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback {
    /**
     * Read from the "userInfo" extra. Its account, username and password go into the history URL,
     * and it is passed on to every activity opened from the drawer.
     */
    private UserData m_user;
    /**
     * History positions keyed by getKey. onPostExecute inserts them sorted by date and a
     * LinkedHashMap keeps insertion order, so iterating it walks oldest to newest. It is null
     * until the first download parses.
     */
    private LinkedHashMap<String, DeviceData> m_lstDevice;
    /**
     * Null until onMapReady. Code that runs earlier either checks it or relies on a surrounding
     * catch.
     */
    private GoogleMap m_Map;
    /**
     * Created by each callHistService call, updated from the download thread through
     * runOnUiThread, and dismissed in onPostExecute's finally block.
     */
    ProgressDialog m_progressDialog;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private TimePickerDialog fromTimePickerDialog;
    private TimePickerDialog toTimePickerDialog;

    /**
     * Bounds of the requested window, sent as the rf and rt parameters. They start from
     * MarkerUtil's values, and the date and time pickers overwrite them with Calendar millisecond
     * times.
     */
    private long m_lngFromDate = MarkerUtil.getFromDate();
    private long m_lngToDate = MarkerUtil.getToDate();
    /**
     * Milliseconds per replay leg, used both for the camera animation and for the marker slide.
     * The forward and backward buttons subtract or add m_intStep, and animatedMarkers raises
     * anything under 100 to 100.
     */
    private int m_intDuration = 3000;
    private int m_intStep = 1000;

    private Dialog m_MapTypeDialog = null;
    private Dialog m_MapAnimationDialog = null;
    SharedPreferences sharedpreferences = null;
    /**
     * Replay trail, recreated at each play and extended by one point per animation frame in
     * updatePolyLine.
     */
    private Polyline polyLine;
    private TextView m_txtOdometer;
    private ImageView m_compass;
    private SpeedometerView speedometer;
    /**
     * Maps each position key to its marker so that highlight, removeHighlight and getMarker can
     * find it. plotMarkers rebuilds it, and removeHighlight replaces entries with new marker
     * objects.
     */
    private HashMap<String, Marker> m_markers = new HashMap<String, Marker>();
    /**
     * Static segments drawn by plotMarkers. animatedMarkers removes them from the map before a
     * replay starts.
     */
    private ArrayList<Polyline> m_lstLines = new ArrayList<Polyline>();
    private DeviceData m_selectedDevice;
    /**
     * Zoom used for replay cameras. It is 25 until onCreate loads the saved "MapZoomP" value, and
     * animatedMarkers takes the current zoom when resuming a paused replay.
     */
    private float intZoom = 25;

    /**
     * Camera target of the leg currently being animated.
     */
    private LatLng m_LatLng;
    /**
     * Position the replay has reached. Non-null means a replay is running or paused, so the next
     * play resumes there. It is cleared at the end of the track or by rollback.
     */
    private DeviceData m_LatLngDev = null;
    /**
     * One callback reused for every replay leg; each finished leg schedules the next one with it.
     */
    GoogleMap.CancelableCallback simpleAnimationCancelableCallback = null;
    private UserLoginTask mAuthTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView. The title-bar spinner is
        // toggled later by callHistService and onPostExecute.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.activity_map_hist);

        // Keeps the screen on while this activity is in front, so a long replay is not interrupted
        // by the display sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.iconmenu);


        // If any of the view setup below fails, the method returns after logging, so the intent
        // data is never read and no history is requested.
        try
        {
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);

            m_compass = findViewById(R.id.img_compass);

            // Both dialogs are built once and reused. updateMapTypeDialog checks the radio button
            // in the first one that matches the map's current type.
            m_MapTypeDialog = new Dialog(this);
            m_MapTypeDialog.setContentView(R.layout.dialog_map_type);
            m_MapTypeDialog.setTitle(getString(R.string.action_settings));


            m_MapAnimationDialog = new Dialog(this);
            m_MapAnimationDialog.setContentView(R.layout.dialog_map_animation);
            m_MapAnimationDialog.setTitle(getString(R.string.animate));

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            navigationView.setItemIconTintList(null);


            // onMapReady is called later, either before or after the history download finishes.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);

            try
            {
                m_txtOdometer = findViewById(R.id.odometerMap);

                try
                {
                    // If the font asset cannot be loaded, the failure is only logged and the
                    // odometer keeps its default typeface.
                    Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/E-SQUARE_demo.otf");
                    m_txtOdometer.setTypeface(typeface);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                speedometer = findViewById(R.id.speedometer);
                // Tick labels are rounded to whole numbers, so a tick value of 30.0 is shown as
                // "30".
                speedometer.setLabelConverter(new SpeedometerView.LabelConverter() {
                    @Override
                    public String getLabelFor(double progress, double maxProgress) {
                        return String.valueOf((int) Math.round(progress));
                    }
                });
                // The dial reads 0 to 220 with a major tick every 30. The red band is declared up
                // to 300, past the dial's maximum.
                speedometer.setMaxSpeed(220);
                speedometer.setMajorTickStep(30);
                speedometer.setMinorTicks(2);
                // Configure value range colors
                speedometer.addColoredRange(0, 60, Color.GREEN);
                speedometer.addColoredRange(60, 100, Color.rgb(0xff, 0xad, 0x00));
                speedometer.addColoredRange(100, 300, Color.RED);


                // When the stored "locale" value contains "ar", ignoring case, the odometer text
                // gets extra right and bottom margins. A null value, meaning nothing saved, leaves
                // the layout as it is.
                String strLang = sharedpreferences.getString("locale", null);

                if(strLang!=null)
                {
                    if (strLang.toLowerCase().contains("ar"))
                    {
                        // Add margins to TextView
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) m_txtOdometer.getLayoutParams();
                        // setMargins takes pixels: left 0, top 0, right 28, bottom 90.
                        layoutParams.setMargins(0, 0, 28, 90);
                        m_txtOdometer.setLayoutParams(layoutParams);
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        // Failures here are only logged. If the extras are missing, m_user or m_selectedDevice
        // stays null and callHistService fails inside its own catch.
        try
        {
            m_user = (UserData)this.getIntent().getSerializableExtra("userInfo");
            m_selectedDevice = (DeviceData)this.getIntent().getSerializableExtra("selectedDev");

            // The request is started here, and its result arrives later in
            // UserLoginTask.onPostExecute on the UI thread.
            callHistService();


            getSupportActionBar().setTitle(this.getResources().getString(R.string.history));


            // The -1 default marks "not saved", so intZoom keeps 25 until a camera move has stored
            // a zoom.
            if(sharedpreferences!=null && sharedpreferences.getFloat("MapZoomP", -1) != -1)
            {
                intZoom = sharedpreferences.getFloat("MapZoomP", -1);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Shows a blocking progress dialog, builds the history URL from the user, the device and the
     * current window, and starts a new download task. It is called from onCreate and again each
     * time an end time is chosen.
     */
    private void callHistService()
    {
        try
        {
            setProgressBarIndeterminateVisibility(true);
            //Create ProgressDialog
            m_progressDialog = ProgressDialog.show(HistoryMapActivity.this, getString(R.string.data_loading),
                    getString(R.string.please_wait));

            mAuthTask = new UserLoginTask(m_user.getUsername(), m_user.getPassword());
            // Account, username and password are passed through Uri.encode so that characters such
            // as & or spaces do not split the query. The device id and the two millisecond bounds
            // are appended as they are.
            String strURL = ServiceUtil.getServerURL(sharedpreferences)
                    +"&a="+Uri.encode(m_user.getAccount())
                    +"&u="+Uri.encode(m_user.getUsername())
                    +"&p="+Uri.encode(m_user.getPassword())
                    +"&d="+m_selectedDevice.getDevID()
                    +"&at=true&rf="+m_lngFromDate+"&rt="+m_lngToDate+"&h=true&l=600000";

            // From Honeycomb on, execute() runs tasks one after another on a single background
            // thread, so the thread pool lets this download run next to other AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strURL);
            else
                mAuthTask.execute(strURL);


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hist, menu);
        return true;
    }

    /**
     * Handles three items: settings opens the map type dialog, date opens the four pickers, and
     * animate opens the replay controls. Any other item, or an exception, falls through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        try
        {
            if (id == R.id.action_settings) {
                m_MapTypeDialog.show();
                return true;
            } else if (id == R.id.action_date) {

                java.util.Calendar now = java.util.Calendar.getInstance();


                // The start picker defaults to yesterday's day number. On the 1st, 1 - 1 = 0 is
                // raised to 1, so it shows the 1st of the current month, not the last day of the
                // previous month.
                int daySelected = now.get(java.util.Calendar.DAY_OF_MONTH)-1;
                if(daySelected<1)
                {
                    daySelected=1;
                }


                fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        // getInstance starts at the current moment and set(year, month, day) keeps
                        // its time of day. The later time picker then replaces only hour and
                        // minute, leaving the current seconds and milliseconds in the value.
                        java.util.Calendar _c = java.util.Calendar.getInstance();
                        _c.set(year, monthOfYear, dayOfMonth);

                        m_lngFromDate=_c.getTime().getTime();
                    }
                }, now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH),
                        daySelected);



                fromTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        java.util.Calendar _c = java.util.Calendar.getInstance();
                        // Starting from m_lngFromDate keeps the date picked just before and
                        // changes only hour and minute.
                        _c.setTimeInMillis(m_lngFromDate);
                        _c.set(java.util.Calendar.HOUR_OF_DAY, hourOfDay);
                        _c.set(java.util.Calendar.MINUTE, minute);

                        m_lngFromDate=_c.getTime().getTime();
                    }
                }, now.get(java.util.Calendar.HOUR_OF_DAY), now.get(java.util.Calendar.MINUTE), true);

                fromDatePickerDialog.setTitle(getString(R.string.start_date));
                fromTimePickerDialog.setTitle(getString(R.string.start_time));



                toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        java.util.Calendar _c = java.util.Calendar.getInstance();
                        _c.set(year, monthOfYear, dayOfMonth);

                        m_lngToDate=_c.getTime().getTime();
                    }
                }, now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH),
                        now.get(java.util.Calendar.DAY_OF_MONTH));



                toTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        java.util.Calendar _c = java.util.Calendar.getInstance();
                        _c.setTimeInMillis(m_lngToDate);
                        _c.set(java.util.Calendar.HOUR_OF_DAY, hourOfDay);
                        _c.set(java.util.Calendar.MINUTE, minute);

                        m_lngToDate=_c.getTime().getTime();

                        // Only setting the end time reloads: the map is wiped and a new download
                        // is requested with both bounds.
                        if (m_Map != null) {
                            m_Map.clear();
                        }

                        callHistService();
                    }
                }, now.get(java.util.Calendar.HOUR_OF_DAY), now.get(java.util.Calendar.MINUTE), true);


                toDatePickerDialog.setTitle(getString(R.string.end_date));
                toTimePickerDialog.setTitle(getString(R.string.end_time));



                // Dialogs shown later sit on top, so the user answers them in this order: start
                // date, start time, end date, end time. The last one triggers the reload.
                toTimePickerDialog.show();
                toDatePickerDialog.show();
                fromTimePickerDialog.show();
                fromDatePickerDialog.show();


                return true;
            }
            else if (id == R.id.action_animate) {
                // Halts any running replay but keeps m_LatLngDev, so pressing play in the dialog
                // resumes from the same point.
                m_MapAnimationDialog.show();

                stopAnimation(false);

                return true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Each entry opens its screen with the same "userInfo" extra. Logout first blanks the saved
     * Account, Username and Password. The drawer is closed and true is returned in every case,
     * even after an exception.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        try {
            if(id == R.id.home)
            {
                Intent startMain = new Intent(HistoryMapActivity.this, HomeActivity.class);
                startMain.putExtra("userInfo", m_user);
                startActivity(startMain);
            }
            else if(id == R.id.last_pos)
            {
                Intent startMain = new Intent(HistoryMapActivity.this, LastPosListActivity.class);
                startMain.putExtra("userInfo", m_user);
                startActivity(startMain);
            }
            else  if(id == R.id.history)
            {
                Intent startMain = new Intent(HistoryMapActivity.this, HistoryListActivity.class);
                startMain.putExtra("userInfo", m_user);
                startActivity(startMain);
            }
            else  if(id == R.id.car_group)
            {
                Intent startMain = new Intent(HistoryMapActivity.this, GroupCarMapActivity.class);
                startMain.putExtra("userInfo", m_user);
                startActivity(startMain);
            }
            else  if(id == R.id.repport)
            {
                Intent startMain = new Intent(HistoryMapActivity.this, MainReportListActivity.class);
                startMain.putExtra("userInfo", m_user);
                startActivity(startMain);
            }
            else if( id== R.id.alarm)
            {
                Intent startMain = new Intent(HistoryMapActivity.this, AlarmListActivity.class);
                startMain.putExtra("userInfo", m_user);
                startActivity(startMain);
            }
            else if( id== R.id.abonement)
            {
                Intent startMain = new Intent(HistoryMapActivity.this, AbonnementActivity.class);
                startMain.putExtra("userInfo", m_user);
                startActivity(startMain);
            }
            else if( id== R.id.turn_off_on)
            {
                Intent startMain = new Intent(HistoryMapActivity.this, TurnONOFFActivity.class);
                startMain.putExtra("userInfo", m_user);
                startActivity(startMain);
            }
            else  if(id == R.id.nav_share)
            {
                Intent startMain = new Intent(HistoryMapActivity.this, NotificationListActivity.class);
                startMain.putExtra("userInfo", m_user);
                startActivity(startMain);
            }
            else  if(id == R.id.nav_radar)
            {
                Intent startMain = new Intent(HistoryMapActivity.this, RadarAcivity.class);
                startMain.putExtra("userInfo", m_user);
                startActivity(startMain);
            }
            else  if(id == R.id.logout)
            {
                if(sharedpreferences!=null)
                {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("Account", "");
                    editor.putString("Username", "");
                    editor.putString("Password", "");
                    // commit writes synchronously, so the credentials are already blank when the
                    // login screen starts.
                    editor.commit();
                }
                startActivity(new Intent(this, LoginActivity.class));
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Stores the map, turns on its controls, applies the saved map type, installs the custom info
     * window, and then draws the history in case the download finished first.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            m_Map = googleMap;
            UiSettings uiSettings = m_Map.getUiSettings();

            uiSettings.setCompassEnabled(true);
            uiSettings.setZoomControlsEnabled(true);
            uiSettings.setMyLocationButtonEnabled(true);


            if(sharedpreferences!=null){
                // "MapChanges" is written by onMapParamButtonClicked. A stored value of 0 means
                // nothing was saved, which selects hybrid.
                int mapType = sharedpreferences.getInt("MapChanges", 0);
                if(mapType!=0)
                {
                    m_Map.setMapType(mapType);
                }
                else
                {
                    m_Map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }

                // Must run after setMapType, because it reads the map's current type to pick the
                // radio button.
                updateMapTypeDialog();
            }

            setupMapTooltip();

            // the history may have arrived before the map
            plotMarkers();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Checks the radio button that matches the map's type. Any other type leaves the buttons as
     * they were.
     */
    private  void updateMapTypeDialog (){
        try {
            RadioButton btnRoad = m_MapTypeDialog.findViewById(R.id.hybrid);
            RadioButton btnNormal = m_MapTypeDialog.findViewById(R.id.normal);
            RadioButton btnTerrain = m_MapTypeDialog.findViewById(R.id.terrain);
            RadioButton btnSatellite = m_MapTypeDialog.findViewById(R.id.satellite);

            switch (m_Map.getMapType()) {

                case GoogleMap.MAP_TYPE_NORMAL:
                    btnNormal.setChecked(true);
                    break;
                case GoogleMap.MAP_TYPE_SATELLITE:
                    btnSatellite.setChecked(true);
                    break;
                case GoogleMap.MAP_TYPE_TERRAIN:
                    btnTerrain.setChecked(true);
                    break;
                case GoogleMap.MAP_TYPE_HYBRID:
                    btnRoad.setChecked(true);
                    break;
                default:
                    break;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Redraws the whole history from scratch. It does nothing until the map, the user and a
     * non-empty history all exist, so whichever of onMapReady and onPostExecute comes second does
     * the drawing. It is also called when a replay animation is cancelled, which restores the full
     * static view.
     */
    private void plotMarkers() {
        try {
            if (m_Map != null && m_user != null && m_lstDevice != null && m_lstDevice.size() > 0) {

                // clear removes every marker and polyline, including the replay trail, so the
                // local lists are emptied to stop them holding removed objects.
                m_Map.clear();
                m_markers.clear();
                m_lstLines.clear();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                LatLngBounds.Builder builderDevice = new LatLngBounds.Builder();

                //Set Hashmap values into arraylist
                List<DeviceData> list_items = new ArrayList<DeviceData>(m_lstDevice.values());
                ListIterator<DeviceData> itr = list_items.listIterator();

                boolean blFirst = true;

                while (itr.hasNext()) {
                    DeviceData clsData = itr.next();
                    if (clsData != null) {
                        // Coordinates are stored as strings. A value that does not parse throws,
                        // and the catch then skips all remaining points and the camera fit.
                        LatLng ltmp = new LatLng(Double.valueOf(clsData.getLatitude()), Double.valueOf(clsData.getLongitude()));

                        MarkerOptions markerOptions = new MarkerOptions().position(ltmp).title(clsData.getKey());

                        // Icons are applied in order: the default icon from ignition, speed and
                        // heading first, then the start icon on the first point, then the end icon
                        // on the last. A single-point history is both first and last, so it ends
                        // up with the end icon.
                        if(clsData.getRawDataObject()!=null)
                        {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(MarkerUtil.getDefImageMarker(clsData.getRawDataObject().getIgnition(),
                                                                        clsData.getSpeed(), clsData.getHeadingDesc())));
                        }

                        if(blFirst==true)
                        {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.starting));
                            blFirst=false;
                        }

                        if(!itr.hasNext())
                        {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ending));
                        }



                        Marker mk = m_Map.addMarker(markerOptions);
                        m_markers.put(clsData.getKey(), mk);

                        // Peeks at the next point with next() and steps back with previous(), so
                        // the loop still visits that point itself. Every consecutive pair gets one
                        // segment, so five points give four segments.
                        if (itr.hasNext() == true) {

                            DeviceData clsDataNext = itr.next();


                            LatLng ltmp1 = new LatLng(Double.valueOf(clsDataNext.getLatitude()), Double.valueOf(clsDataNext.getLongitude()));


                            itr.previous();

                            PolylineOptions rectOptions = new PolylineOptions();

                            //set width of line
                            rectOptions.width(9);
                            rectOptions.color(Color.RED);

                            // segment from this position to the next one
                            rectOptions.add(ltmp);
                            rectOptions.add(ltmp1);
                            Polyline polyline = m_Map.addPolyline(rectOptions);

                            m_lstLines.add(polyline);

                        }

                        builder.include(markerOptions.getPosition());
                        // Every point is included, so the camera fits the whole track.
                        builderDevice.include(ltmp);
                    }
                }
                // Installs the zoom-saving listener on the first draw only; later calls do
                // nothing.
                saveZoom();


                // The bounds are applied with 7 pixels of padding around the track.
                LatLngBounds bounds1 = builderDevice.build();

                //create padding
                int padding = 7;

                //create updated cameraUpdate object
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds1, padding);

                //move updated camera bounds
                m_Map.moveCamera(cu);

                //apply zoom
                m_Map.moveCamera(CameraUpdateFactory.zoomTo(m_Map.getCameraPosition().zoom));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Stops the camera animation in progress. The map then calls onCancel on the replay callback,
     * which redraws through plotMarkers. With true, it also forgets the resume point so the next
     * play starts from the first position.
     */
    private void stopAnimation(boolean blResetCam)
    {
        m_Map.stopAnimation();
        m_Map.moveCamera(CameraUpdateFactory.zoomTo(m_Map.getCameraPosition().zoom));

        if(blResetCam)
            m_LatLngDev =null;

    }
    /**
     * Only true has an effect: it hides every marker in m_markers. False leaves them unchanged.
     */
    private void hideMarkers(boolean val)
    {
        if(val==true)
        {
            if(m_markers!=null)
            {
                for (Map.Entry<String, Marker> entry : m_markers.entrySet())
                {
                    Marker marker = entry.getValue();
                    marker.setVisible(false);
                }
            }
        }
    }
    /**
     * Turns a JSON text into routes, each a list of points with "lat" and "lng" strings, and draws
     * one of them in red on the UI thread.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>>  {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            try
            {
                JSONObject jObject;

                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        // Executes in UI thread, after the parsing process
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            try
            {
                ArrayList<LatLng> points = null;
                PolylineOptions lineOptions = null;
                MarkerOptions markerOptions = new MarkerOptions();

                // Each pass builds a new PolylineOptions, so when the loop ends lineOptions holds
                // only the final route. A null result throws inside the try and is only logged.
                for (int i = 0; i < result.size(); i++) {
                    points = new ArrayList<LatLng>();
                    lineOptions = new PolylineOptions();

                    List<HashMap<String, String>> path = result.get(i);

                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        // Coordinates are decimal strings parsed with Double.parseDouble. A
                        // missing key makes parseDouble throw, and the rest of the drawing is
                        // skipped.
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                    }

                    lineOptions.addAll(points);
                    lineOptions.width(9);
                    lineOptions.color(Color.RED);
                }

                // Drawing the polyline of the last route in the Google Map
                if(lineOptions!=null)
                {
                    m_Map.addPolyline(lineOptions);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }


    }

    /**
     * Passes its text result to a new ParserTask once it finishes.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try
            {
                // AsyncTask.execute must be called on the UI thread, which onPostExecute runs on.
                ParserTask parserTask = new ParserTask();
                parserTask.execute(result);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts or resumes a replay. It removes the static segments, starts an empty trail, hides the
     * markers and picks the starting point. It then chains camera animations, one per position,
     * each lasting m_intDuration, with the callback's onFinish moving on to the next position.
     */
    private void animatedMarkers()
    {
        try
        {
            // Lower bound for leg length: after three forward taps from 3000 with a step of 1000
            // the value is 0, and it is raised to 100 here.
            if(m_intDuration < 100)
            {
                m_intDuration = 100;
            }

            for (int i = 0; i < m_lstLines.size(); i++)
            {
                Polyline polyline = m_lstLines.get(i);
                polyline.remove();
            }
            m_lstLines.clear();



            // The old trail is dropped and a new red polyline is started; animateMarker adds a
            // point to it on each frame.
            if (polyLine != null)
            {
                polyLine.remove();
            }

            polyLine = initializePolyLine();


            // When resuming, the replay keeps the zoom the user is currently at instead of the
            // saved one.
            if(m_LatLngDev != null)
            {
                intZoom = m_Map.getCameraPosition().zoom;
            }


            // All markers start hidden; highlight shows the marker of each leg as it is animated.
            hideMarkers(true);

            // Halts a camera animation left from an earlier run before the new chain begins.
            stopAnimation(false);

            List<DeviceData> list_items = new ArrayList<DeviceData>(m_lstDevice.values());


            if(list_items.size()>0)
            {
                final ListIterator<DeviceData> itr = list_items.listIterator();
                // Without a resume point, the camera's first target is the oldest position.
                DeviceData dev = itr.next();

                if(m_LatLngDev!=null)
                {
                    // Finds the resume point by key and leaves dev at the position before it, with
                    // the iterator's next element being the resume point. For A, B, C, D resuming
                    // at C: dev is B, and the first onFinish moves to C. If no later element
                    // matches, the iterator ends exhausted, so the first leg's onFinish clears
                    // m_LatLngDev and stops.
                    while (itr.hasNext())
                    {
                        DeviceData tmp = itr.next();
                        if (m_LatLngDev.getKey().equals(tmp.getKey()))
                        {
                            itr.previous();
                            // resume on the leg to this position: the camera starts at the one before it, not at the first
                            dev = itr.previous();
                            itr.next();
                            break;
                        }
                    }
                }

                // From here m_LatLngDev is the position the camera is moving to.
                m_LatLngDev = dev;

                m_LatLng = new LatLng(Double.valueOf(m_LatLngDev.getLatitude()),Double.valueOf(m_LatLngDev.getLongitude()));

                // The compass image comes from the lowercase heading description of the starting
                // point.
                m_compass.setImageResource(MarkerUtil.getDrawable(dev.getHeadingDesc().toLowerCase(), getApplicationContext()));

                // Callback shared by all legs. onCancel fires when stopAnimation or another camera
                // move interrupts a leg, and redraws the full history. onFinish advances the
                // shared iterator and starts the next leg with this same callback.
                simpleAnimationCancelableCallback = new GoogleMap.CancelableCallback() {
                    @Override
                    public void onCancel() {

                        Log.d("cancel",m_intDuration + " ");
                        plotMarkers();
                    }

                    @Override
                    public void onFinish() {


                        // When the track is exhausted, m_LatLngDev is cleared so the next play
                        // starts again from the first position.
                        if (itr.hasNext()) {
                            final DeviceData clsData = itr.next();

                            m_LatLngDev = clsData;

                            m_LatLng = new LatLng(Double.valueOf(m_LatLngDev.getLatitude()),
                                    Double.valueOf(m_LatLngDev.getLongitude()));



                            // Bearing from the camera's current target to the next point, so the
                            // map turns to face the direction of travel.
                            final float dir = bearingBetweenLatLngs(m_Map.getCameraPosition().target,m_LatLng);
                            Log.d("GEOLOC", MarkerUtil.getFormatedDate(Long.parseLong(clsData.getDate()) * 1000L,clsData.getTimezone()));

                            // Legs are tilted 90 degrees while more points follow. The last leg
                            // uses tilt 0, so the replay ends on a flat view.
                            CameraPosition currentPlace =
                                    new CameraPosition.Builder()
                                    .target(m_LatLng)
                                    .tilt(itr.hasNext() ? 90.0f : 0.0f)
                                    .bearing(dir)
                                    .zoom(intZoom).build();

                            // Steps back twice, getting the current point and then the one before
                            // it, clears the highlight on both, and steps forward twice to restore
                            // the cursor. The current point is never the first element here, so
                            // the second previous() always finds an element.
                            if(itr.hasPrevious())
                            {
                                DeviceData clsDataPtmp = itr.previous();
                                removeHighlight(clsDataPtmp);

                                DeviceData clsDataPP = itr.previous();
                                removeHighlight(clsDataPP);

                                itr.next();itr.next();

                                if(getMarker(clsData) != null)
                                {
                                    // The previous point's marker slides to the new position over
                                    // one leg and is hidden when it gets there, drawing the trail
                                    // as it moves.
                                    animateMarker(clsDataPP, getMarker(clsDataPP), new LatLng(Double.valueOf(m_LatLngDev.getLatitude()),
                                            Double.valueOf(m_LatLngDev.getLongitude())), true);
                                }
                                // The gauges show the speed, odometer reading and heading of the
                                // point just reached.
                                speedometer.setSpeed(clsData.getSpeed());

                                m_txtOdometer.setText(MarkerUtil.getFormateODOMETER(clsData.getOdometer()));

                                m_compass.setImageResource(MarkerUtil.getDrawable(clsData.getHeadingDesc().toLowerCase(), getApplicationContext()));

                            }

                            // The next leg uses the same callback, so its onFinish continues the
                            // chain.
                            m_Map.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace),
                                    m_intDuration, simpleAnimationCancelableCallback);
                        }else {
                            m_LatLngDev = null;
                        }
                    }

                };



                // The first leg flies from wherever the camera is to the starting point, always
                // tilted.
                final float dir = bearingBetweenLatLngs(m_Map.getCameraPosition().target,m_LatLng);

                CameraPosition currentPlace =
                        new CameraPosition.Builder()
                        .target(m_LatLng)
                        .tilt(90.0f)
                        .bearing(dir)
                        .zoom(intZoom).build();

                m_Map.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace), m_intDuration, simpleAnimationCancelableCallback);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Slides a marker in a straight line, in latitude and longitude, from its current position to
     * toPosition over m_intDuration. It reposts itself on a Handler and adds each frame's position
     * to the replay trail. At the end it restores the point's normal icon and either hides or
     * shows the marker.
     */
    public void animateMarker(final DeviceData clsData, final Marker marker, final LatLng toPosition,
                              final boolean hideMarker)
    {
        try {
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            Projection proj = m_Map.getProjection();
            // The start is taken by projecting the marker's position to the screen and back
            // through the current projection.
            Point startPoint = proj.toScreenLocation(marker.getPosition());
            final LatLng startLatLng = proj.fromScreenLocation(startPoint);
            // The duration is captured once, so speed changes made during a leg do not affect that
            // leg.
            final long duration = m_intDuration;

            final Interpolator interpolator = new LinearInterpolator();

            highlight(clsData);
            handler.post(new Runnable() {

                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    // LinearInterpolator returns its input, so t equals elapsed / duration. For
                    // example, 1500 ms into a 3000 ms leg gives t = 0.5, and the marker sits
                    // halfway between the start and toPosition.
                    float t = interpolator.getInterpolation((float) elapsed
                            / duration);
                    double lng = t * toPosition.longitude + (1 - t)
                            * startLatLng.longitude;
                    double lat = t * toPosition.latitude + (1 - t)
                            * startLatLng.latitude;

                    LatLng myP = new LatLng(lat, lng);
                    marker.setPosition(myP);



                    updatePolyLine(myP);

                    if (t < 1.0) {
                        // Reposted about every 16 ms, roughly sixty frames a second, until t
                        // reaches 1.
                        handler.postDelayed(this, 16);
                    } else {
                        removeHighlight(clsData);
                        if (hideMarker) {
                            marker.setVisible(false);
                        } else {
                            marker.setVisible(true);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Adds the replay trail to the map from the shared rectOptions in red; updatePolyLine then
     * grows it.
     */
    private Polyline initializePolyLine() {
        List<DeviceData> list_items = new ArrayList<DeviceData>(m_lstDevice.values());

        rectOptions.color(Color.RED);

        return m_Map.addPolyline(rectOptions);
    }
    /**
     * Field initializers run at construction whatever their place in the class, so this is never
     * null when the methods above and below use it.
     */
    private PolylineOptions rectOptions = new PolylineOptions();
    /**
     * Starts a new trail at obj's marker, so obj must have an entry in m_markers.
     */
    private Polyline initializePolyLine( DeviceData obj) {
        rectOptions = new PolylineOptions();

        rectOptions.add(getMarker(obj).getPosition())
                .color(Color.RED);
        return m_Map.addPolyline(rectOptions);
    }

    /**
     * Add the point to the polyline.
     */
    private void updatePolyLine(LatLng latLng) {
        // getPoints returns a list; the new point is appended and the whole list is set back, so
        // each call sends the full trail. polyLine must already exist, which animatedMarkers
        // ensures before any frame runs.
        List<LatLng> points = polyLine.getPoints();
        points.add(latLng);
        polyLine.setPoints(points);
    }



    /**
     * Restores a point's normal icon. It then replaces the marker with a new one at the same
     * position and title and stores the new one in m_markers. The new marker is visible by
     * default, so a hidden marker reappears. An unknown key throws at the lookup and only logs.
     */
    private void removeHighlight(DeviceData clsData)
    {
        try
        {
            BitmapDescriptor icn = clsData.getRawDataObject() == null ? null : BitmapDescriptorFactory.fromResource(MarkerUtil.getDefImageMarker(clsData.getRawDataObject().getIgnition(),
                      clsData.getSpeed(), clsData.getHeadingDesc()));

            if(m_markers.containsKey(clsData.getKey()))
            {
                Marker m =m_markers.get(clsData.getKey());
                m.setIcon(icn);
            }

            MarkerOptions markerOptions = new MarkerOptions().position(m_markers.get(clsData.getKey()).getPosition()).
                    title(clsData.getKey());

            if(clsData.getRawDataObject()!=null)
            {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(MarkerUtil.getDefImageMarker(clsData.getRawDataObject().getIgnition(),
                        clsData.getSpeed(), clsData.getHeadingDesc())));
            }

            Marker mk = m_Map.addMarker(markerOptions);
            m_markers.get(clsData.getKey()).remove();
            m_markers.put(clsData.getKey(), mk);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows the point's marker with the highlight icon, based on ignition (null when there is no
     * raw data) and speed, and opens its info window. That runs getInfoContents, which updates the
     * gauges from this point. An unknown key changes nothing.
     */
    private void highlight(DeviceData clsData)
    {
        try
        {
            BitmapDescriptor icn = BitmapDescriptorFactory.fromResource(MarkerUtil.highlightMarker(clsData.getRawDataObject() == null ? null : clsData.getRawDataObject().getIgnition(),
                    clsData.getSpeed()));

            if(m_markers.containsKey(clsData.getKey()))
            {
                Marker m = m_markers.get(clsData.getKey());
                m.setVisible(true);
                m.setIcon(icn);
                m.showInfoWindow();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Returns null for a point with no marker, for example before plotMarkers has drawn the
     * history.
     */
    private Marker getMarker( DeviceData clsData){
        if(m_markers.containsKey(clsData.getKey()))
        {
            return  m_markers.get(clsData.getKey());
        }
        else
        {
            return null;
        }
    }

    /**
     * The provider name is just a label; only latitude and longitude are set, which is all
     * bearingTo needs.
     */
    private Location convertLatLngToLocation(LatLng latLng){
        Location loc = new Location("someLoc");
        try {
            loc.setLatitude(latLng.latitude);
            loc.setLongitude(latLng.longitude);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return loc;
    }



    /**
     * Compass bearing in degrees east of true north from begin to end, from Location.bearingTo; a
     * point due east gives about 90.
     */
    private float bearingBetweenLatLngs(LatLng begin,LatLng end) {
        Location beginL = null;
        Location endL = null;

        try
        {
            beginL = convertLatLngToLocation(begin);
            endL = convertLatLngToLocation(end);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return beginL.bearingTo(endL);
    }


    /**
     * Installs an info window whose content is filled from the history entry matching the marker's
     * title. getInfoWindow returns null, so the map keeps its default frame and shows
     * getInfoContents inside it. Opening any tooltip also sets the speedometer, odometer and
     * compass to that point.
     */
    private void setupMapTooltip()
    {
        try
        {
            m_Map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    View v = getLayoutInflater().inflate(R.layout.marker_window, null);

                    // Before the history arrives, or for a marker with an unknown title, the empty
                    // layout is returned as it is.
                    if(m_user!=null && m_lstDevice!=null && m_lstDevice.size() > 0)
                    {
                        TextView txtDevName = v.findViewById(R.id.markerDevName);

                        // plotMarkers titles every marker with its position key, so the title
                        // finds the entry directly.
                        DeviceData clsData = m_lstDevice.get(marker.getTitle());

                        if(clsData != null)
                        {
                            txtDevName.setText(clsData.getDevName());

                            TextView txtDate = v.findViewById(R.id.markerDevDate);
                            // The stored date is multiplied by 1000 before formatting, as in the
                            // replay's log line.
                            txtDate.setText(MarkerUtil.getFormatedDate(Long.valueOf(clsData.getDate())*1000L, clsData.getTimezone()));

                            TextView markerDevState = v.findViewById(R.id.markerDevState);

                            markerDevState.setText(
                                    MarkerUtil.getTooltipFormat(clsData.getRawDataObject() == null ? null : clsData.getRawDataObject().getIgnition(),
                                            clsData.getSpeed(), clsData.getSpeedUnit(), getApplicationContext(), clsData.getEquipmentType()));


                            TextView txtSpeed = v.findViewById(R.id.txtSpeed);
                            txtSpeed.setText(String.valueOf(clsData.getSpeed()));


                            ImageView imgVSign = v.findViewById(R.id.imgVSign);
                            imgVSign.setImageResource(MarkerUtil.getSignal(clsData));


                            TextView txtVoltage = v.findViewById(R.id.tempVolt);
                            txtVoltage.setText(MarkerUtil.getTempVoltText(clsData,getString(R.string.tempVolt)));


                            TextView addressTooltip = v.findViewById(R.id.adressetooltip);


                            // The getio84 value is shown only when it is present and non-empty. It
                            // is parsed as a double and shown as a float, so "12.5" is displayed
                            // as 12.5 after the label.
                            if(clsData.getRawDataObject()!=null && clsData.getRawDataObject().getio84()!=null && !clsData.getRawDataObject().getio84().equals(""))
                            {
                                float val = Double.valueOf(clsData.getRawDataObject().getio84()).floatValue();
                                addressTooltip.setText(getString(R.string.lvl)   + ": " + val);
                            }


                            speedometer.setSpeed(clsData.getSpeed());
                            m_txtOdometer.setText(MarkerUtil.getFormateODOMETER(clsData.getOdometer()));

                            m_compass.setImageResource(MarkerUtil.getDrawable(clsData.getHeadingDesc().toLowerCase(), getApplicationContext()));
                        }
                    }
                    return v;
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Every button first stops the replay, keeping the resume point, and closes the dialog. Play
     * resumes, pause only stops, and rollback forgets the point and plays from the start. Backward
     * and forward lengthen or shorten each leg by m_intStep and replay, so from the default 3000
     * one backward tap gives 4000.
     */
    public void onMapAnimationClicked(View view) {
        try
        {
            int i=view.getId();

            stopAnimation(false);

            m_MapAnimationDialog.dismiss();

            if (i == R.id.img_play) {
                animatedMarkers();
            } else if (i == R.id.img_pause) {
                stopAnimation(false);
            } else if (i == R.id.img_rollback) {
                stopAnimation(true);
                animatedMarkers();
            } else if (i == R.id.img_backward) {
                m_intDuration += m_intStep;
                animatedMarkers();
            } else if (i == R.id.img_forward) {
                m_intDuration -= m_intStep;
                animatedMarkers();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A checked button changes the map type at once. Saving happens only in
     * onMapParamButtonClicked, and unchecked events or a missing map are ignored.
     */
    public void onRadioButtonClicked(View view) {
        try
        {
            boolean checked = ((RadioButton) view).isChecked();

            // Check which radio button was clicked
            switch (view.getId()) {
                case R.id.hybrid:
                    if (checked) {
                        if (m_Map != null) {
                            m_Map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        }
                    }
                    break;
                case R.id.normal:
                    if (checked) {
                        if (m_Map != null) {
                            m_Map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                    }
                    break;
                case R.id.satellite:
                    if (checked) {
                        if (m_Map != null) {
                            m_Map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        }
                    }
                    break;
                case R.id.terrain:
                    if (checked) {
                        if (m_Map != null) {
                            m_Map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        }
                    }
                    break;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Saves the current map type under "MapChanges" for onMapReady to restore, and closes the
     * dialog even when there are no preferences.
     */
    public void onMapParamButtonClicked(View view) {
        try
        {
            if(sharedpreferences!=null) {

                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt("MapChanges", m_Map.getMapType());
                editor.commit();
            }
            m_MapTypeDialog.dismiss();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * One-shot flag: saveZoom installs its listener only while this is true, then sets it to
     * false.
     */
    private boolean blMapZoom = true;
    private void saveZoom()
    {
        try
        {
            if(blMapZoom==true && m_Map!=null)
            {
                // Every camera move, from gestures or from replay legs, writes the zoom to
                // "MapZoomP" with a synchronous commit. onCreate reads it on the next visit as the
                // replay zoom.
                m_Map.setOnCameraMoveListener(
                        new GoogleMap.OnCameraMoveListener() {
                            @Override
                            public void onCameraMove() {

                                CameraPosition cameraPosition = m_Map.getCameraPosition();

                                if(sharedpreferences!=null) {

                                    SharedPreferences.Editor editor = sharedpreferences.edit();
                                    editor.putFloat("MapZoomP", cameraPosition.zoom);
                                    editor.commit();
                                }
                            }
                        });

                blMapZoom=!blMapZoom;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole response of the given URL as text on a background thread and shows the
     * running size in the progress dialog. On the UI thread it then parses the text into
     * date-sorted positions and draws them.
     */
    public class UserLoginTask extends AsyncTask<String, Integer, String> {

        private final String mEmail;
        private final String mPassword;

        UserLoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }
        @Override
        protected String doInBackground(String... params) {
            InputStream is = null;
            try
            {
                //Get Content
                is = new URL(params[0]).openStream();
                BufferedReader br = null;
                String text = null;

                StringBuilder total = new StringBuilder();
                String line;

                br = new BufferedReader( new InputStreamReader(is));

                while ((line = br.readLine()) != null) {
                    total.append(line);

                    // The size counts characters received so far. Above 1024 it is divided in
                    // integer arithmetic before formatting, so 2600 characters become 2 with the
                    // KB label, and exactly 1024 still shows with the B label.
                    int totalSize= total.length();
                    text = String.valueOf(MarkerUtil.formatingDouble(Double.valueOf(totalSize))) + getString(R.string.B);


                    if(totalSize>1024)
                    {
                        text = String.valueOf(MarkerUtil.formatingDouble(Double.valueOf(totalSize/1024))) + getString(R.string.KB);
                    }

                    Log.d("XXXXXXXXXXXXXX",text);
                    final String msg = "" + getString(R.string.download) + " "+ text;
                    try
                    {
                        // the dialog is a view: set its message on the UI thread
                        runOnUiThread(new Runnable() {
                            public void run() {
                                m_progressDialog.setMessage(msg);
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }


                }
                // Any exception returns null after the finally block has closed the stream.
                return total.toString();


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try { if (is != null) is.close(); } catch (Exception e) { e.printStackTrace(); }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Log.i("xxxxxxxxxxx","");
        }
        @Override
        protected void onPostExecute(final String success) {
            ParseData mParseData = new ParseData();

            try {
                JSONObject json = new JSONObject(success);
                // check for error tag
                String error = mParseData.getItemFromString(json, "Error");

                // A non-null Error item sends the user to the login screen and nothing is drawn.
                if (error != null) {
                    Intent startMain = new Intent(HistoryMapActivity.this, LoginActivity.class);
                    startActivity(startMain);
                } else {


                    // The parsed map is copied into a new map in date order, replacing any earlier
                    // history.
                    LinkedHashMap<String, DeviceData> tmpClsDevices = mParseData.parseData(json);


                    m_lstDevice = new LinkedHashMap<String, DeviceData>();

                    //Set Hashmap values into arraylist
                    List<DeviceData> list_items = new ArrayList<DeviceData>(tmpClsDevices.values());


                    // Oldest first: plotMarkers marks the first as start, the last as end, and playback runs forward
                    java.util.Collections.sort(list_items, new Comparator<DeviceData>() {
                        public int compare(DeviceData f1, DeviceData f2) {
                            // Dates are compared as numbers parsed from their strings, so a
                            // non-numeric date throws and ends in the error toast.
                            // Collections.sort is stable, so entries with equal dates keep their
                            // parsed order.
                            return Long.valueOf(f1.getDate()).compareTo(Long.valueOf(f2.getDate()));
                        }
                    });


                    for (int i = 0; i < list_items.size(); i++) {
                        m_lstDevice.put(list_items.get(i).getKey(), list_items.get(i));
                    }

                    // Draws only if the map is ready; otherwise onMapReady draws once it arrives.
                    plotMarkers();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
            }
            finally
            {
                setProgressBarIndeterminateVisibility(false);
                m_progressDialog.dismiss();
            }
        }
        @Override
        protected void onCancelled() {
        }
    }



}
