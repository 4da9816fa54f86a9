/*
 * Shows one tracked vehicle on a map after a notification, with its marker and, when the device
 * carries radar data, a second radar marker. onCreate sets up the toolbar and drawer, reads the
 * user, device, option and title extras from the launching intent, and titles the bar after the
 * notification option. onMapReady then applies the saved map type and installs the tooltip
 * adapter, and PlotTask's completion on the UI thread calls plotMarkers. The map-type dialog, its
 * radio and save handlers, the zoom step and logout all share m_Map and the default preferences.
 * The preferences are loaded only when all three of device, option and user arrived.
 */
package gpstracker.lexusingenierie.com.geotech;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import gpstracker.lexusingenierie.com.geotech.data.DeviceData;
import gpstracker.lexusingenierie.com.geotech.data.TrackI;
import gpstracker.lexusingenierie.com.geotech.data.UserData;
import gpstracker.lexusingenierie.com.geotech.utils.MarkerUtil;

/**
 * Serves as both the drawer's item listener and the map-ready callback. Most handlers wrap their
 * work in try/catch blocks that only print the stack trace, so a bad extra or a missing view
 * leaves the screen partly set up instead of closing it.
 */
public class NotificationMapActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback {

    //////////////////////////////////Map Variables/////////////////////////////////////////////////
    private DeviceData m_selectedDevice;
    ///////////////////////////////////System Variables//////////////////////////////////////////////
    private UserData m_user = null;
    ///////////////////////////////////UI Variables//////////////////////////////////////////////////
    private Dialog m_MapTypeDialog = null;
    /**
     * Null until onMapReady. plotMarkers and the radio handler check it first, while
     * updateMapTypeDialog, onMapParamButtonClicked and setupMapTooltip rely on running after it is
     * set, or on their catch blocks.
     */
    private GoogleMap m_Map;
    /**
     * Stays null unless the intent carried the selected device, the option and the user. While it
     * is null, the saved map type, the saved zoom, the type dialog sync and the logout clearing
     * are all skipped.
     */
    SharedPreferences sharedpreferences = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the speed-map layout, which must hold the toolbar, drawer, navigation view and
        // map fragment looked up below.
        setContentView(R.layout.activity_speed_map);

        //Keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.iconmenu);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState makes the toolbar's drawer indicator match whether the drawer is open or
        // closed.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Passing null removes the tint, so menu icons keep their own colours.
        navigationView.setItemIconTintList(null);
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map is delivered later to onMapReady, which is where map styling and plotting begin.
        mapFragment.getMapAsync(this);
        try {
            //Map type dialog
            m_MapTypeDialog = new Dialog(this);
            // The dialog is built once and kept. The settings menu item shows it, and
            // updateMapTypeDialog reads its radio buttons.
            m_MapTypeDialog.setContentView(R.layout.dialog_map_type);
            m_MapTypeDialog.setTitle(getString(R.string.action_settings));

            //variable declaration
            m_user = (UserData) getIntent().getSerializableExtra("userInfo");
            // Each extra is read with getSerializableExtra and cast. A missing one is null; a
            // wrong type throws, and the catch below leaves the later fields unset.
            String option  = (String) getIntent().getSerializableExtra("Option");
            m_selectedDevice = (DeviceData) getIntent().getSerializableExtra("selectedDev");
            String title  = (String) getIntent().getSerializableExtra("TITLE");
            if(title != null)
            {
                // The notification title, when given, is shown briefly as a long toast rather than
                // in the bar.
                Toast.makeText(getApplicationContext(), title, Toast.LENGTH_LONG).show();
            }

            // Title, subtitle and preferences all need these three values; without any one of them
            // the bar keeps its default title.
            if(m_selectedDevice != null && option != null && m_user != null) {
                sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
                ///////////////Title from the notification option, vehicle name as subtitle/////////////////////
                if(option.equals("capot"))
                    getSupportActionBar().setTitle(getString(R.string.capotMM));
                else if(option.equals("running"))
                    getSupportActionBar().setTitle(getString(R.string.runningMM));
                else if(option.equals("speed"))
                    getSupportActionBar().setTitle(getString(R.string.speedMM));
                else if(option.equals("unplug"))
                    getSupportActionBar().setTitle(getString(R.string.unplugMM));
                else if(option.equals("drain"))
                    getSupportActionBar().setTitle(getString(R.string.drainMM));
                else if(option.equals("geozone"))
                    getSupportActionBar().setTitle(getString(R.string.geozoneMM));
                else if (option.equals("minTemp"))
                    getSupportActionBar().setTitle(getString(R.string.temperaturemin));
                else if (option.equals("maxTemp"))
                     getSupportActionBar().setTitle(getString(R.string.temperaturemax));
                else if(option.equals("radar"))
                    getSupportActionBar().setTitle(getString(R.string.radar));
                else
                    getSupportActionBar().setTitle(getString(R.string.alarmMM));

                // The subtitle is the vehicle name. For example, option "speed" gives the speedMM
                // string as the title, and any option not matched above falls back to alarmMM.
                getSupportActionBar().setSubtitle(m_selectedDevice.getDevName());
            }

        }catch (Exception ex){ex.printStackTrace();}

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.single_speed_map_track, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
         try {
            //noinspection SimplifiableIfStatement
            if (id == R.id.action_settings) {
                // The settings item opens the map-type dialog instead of a settings screen.
                m_MapTypeDialog.show();
            }

            if (id == R.id.action_back) {
                onBackPressed();
            }
        }catch (Exception ex){ex.printStackTrace();}

        // The result of super is returned for every item, including the two handled here.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        try {

            // Each destination gets the same userInfo extra so the next screen keeps the logged-in
            // user. This activity is not finished, so it stays behind the new one.
            if (id == R.id.home) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("userInfo", m_user);
                this.startActivity(intent);
            } else if (id == R.id.last_pos) {
                Intent intent = new Intent(this, LastPosListActivity.class);
                intent.putExtra("userInfo", m_user);
                this.startActivity(intent);
            } else if (id == R.id.history) {
                Intent intent = new Intent(this, HistoryListActivity.class);
                intent.putExtra("userInfo", m_user);
                this.startActivity(intent);
            } else if (id == R.id.car_group) {
                Intent intent = new Intent(this, GroupCarMapActivity.class);
                intent.putExtra("userInfo", m_user);
                this.startActivity(intent);
            } else if (id == R.id.repport) {
                Intent intent = new Intent(this, MainReportListActivity.class);
                intent.putExtra("userInfo", m_user);
                this.startActivity(intent);
            } else if (id == R.id.alarm) {
                Intent intent = new Intent(this, AlarmListActivity.class);
                intent.putExtra("userInfo", m_user);
                this.startActivity(intent);
            } else if (id == R.id.turn_off_on) {
                Intent intent = new Intent(this, TurnONOFFActivity.class);
                intent.putExtra("userInfo",  m_user);
                this.startActivity(intent);
            } else if (id == R.id.nav_radar) {
                Intent intent = new Intent(this, RadarAcivity.class);
                intent.putExtra("userInfo", m_user);
                this.startActivity(intent);
            } else if (id == R.id.nav_share) {
                Intent intent = new Intent(this, NotificationListActivity.class);
                intent.putExtra("userInfo", m_user);
                this.startActivity(intent);
            }else  if (id == R.id.abonement) {
                Intent intent = new Intent(this, AbonnementActivity.class);
                intent.putExtra("userInfo", m_user);
                this.startActivity(intent);
            } else if (id == R.id.logout) {
                // Stored credentials are blanked only when the preferences were loaded, that is
                // when all three extras were present. commit writes synchronously before
                // LoginActivity starts, and that screen gets no userInfo extra.
                if(sharedpreferences != null)
                {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("Account","");
                    editor.putString("Username", "");
                    editor.putString("Password", "");
                    editor.commit();
                }
                Intent intent = new Intent(this, LoginActivity.class);
                this.startActivity(intent);
            }
        }catch (Exception ex){ex.printStackTrace();}

        // Whatever the item, the drawer is closed and true is returned, so even an id not matched
        // above counts as handled and is shown selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * doInBackground does no work, so the task is only a trip through the thread pool. Its
     * onPostExecute then runs plotMarkers on the UI thread, after onMapReady has returned. As an
     * inner class it keeps a reference to the activity.
     */
    public class PlotTask extends AsyncTask<String, Integer, String> {

        // This is called from background thread but runs in UI
        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        // This runs in UI when background thread finishes
        @Override
        protected void onPostExecute(String result) {
            try {
                //Time to draw the markers
                plotMarkers();
            }catch (Exception ex){ex.printStackTrace();}
        }
        // This is run in a background thread
        @Override
        protected String doInBackground(String... params) {
          return null;
        }

        // This in UI when asynctask is cancelled
        @Override
        protected void onCancelled() {
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // Stored first because every later step here, and plotMarkers, read m_Map.
            m_Map = googleMap;
            UiSettings uiSettings = m_Map.getUiSettings();
            uiSettings.setCompassEnabled(false);
            uiSettings.setZoomControlsEnabled(true);
            uiSettings.setMyLocationButtonEnabled(false);
            if(sharedpreferences != null) {
                // MapChanges holds a GoogleMap type constant saved by onMapParamButtonClicked. 0,
                // which is also MAP_TYPE_NONE, means nothing was saved and gives hybrid; a saved 3
                // (terrain) is applied as is.
                int mapChanges = sharedpreferences.getInt("MapChanges", 0);
                if (mapChanges != 0)
                    m_Map.setMapType(mapChanges);
                else
                    m_Map.setMapType(GoogleMap.MAP_TYPE_HYBRID);

                // Checks the dialog's radio button that matches the type just applied.
                updateMapTypeDialog();
            }

            PlotTask plotTask = new PlotTask();
            // executeOnExecutor exists only from API 11, so older devices fall back to execute.
            if (Build.VERSION.SDK_INT >= 11)
                plotTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            else
                plotTask.execute("");

            // The tooltip adapter is installed at once, before the task's result arrives, so it is
            // in place when markers appear.
            setupMapTooltip();
        }catch (Exception ex)
        {ex.printStackTrace();}
    }

    private void plotMarkers()
    {
        try {
            if(m_Map != null && m_user != null) {
                // clear removes earlier markers and the radar marker, so a repeated call does not
                // stack them.
                m_Map.clear();

                //Build the bounding box of all devices
                LatLngBounds.Builder boundsAllDevices = new LatLngBounds.Builder();

                //Build the bounding box of selected device
                LatLngBounds.Builder boundsSelectedDevice = new LatLngBounds.Builder();

                //Put the current device in the center.
                if (m_selectedDevice != null) {
                    // An exception building the position or marker is caught by the outer catch
                    // and printed, leaving the map cleared.
                    LatLng position = new LatLng(Double.valueOf(m_selectedDevice.getLatitude()),
                            Double.valueOf(m_selectedDevice.getLongitude()));

                    // The title is the device key. The tooltip adapter treats any title other than
                    // "radar" as the device marker.
                    MarkerOptions marker = new MarkerOptions().position(position)
                            .title(m_selectedDevice.getKey());

                    // Customize the marker image.
                    if (m_selectedDevice.getRawDataObject() != null) {
                        // getDefImageMarker picks a drawable id from ignition, speed, heading and
                        // date. The decoded bitmap is scaled to TrackI's fixed marker size without
                        // filtering. Without a raw data object the default map pin is kept.
                        Bitmap imageBitmap = BitmapFactory.decodeResource(this.getResources(),
                                MarkerUtil.getDefImageMarker(m_selectedDevice.getRawDataObject().getIgnition(),
                                        m_selectedDevice.getSpeed(),
                                        m_selectedDevice.getHeadingDesc(), m_selectedDevice.getDate(), true, false));
                        Bitmap newImg = Bitmap.createScaledBitmap(imageBitmap, TrackI.KINT_MARKER_WIDTH, TrackI.KINT_MARKER_HEIGHT, false);
                        marker.icon(BitmapDescriptorFactory.fromBitmap(newImg));
                    }
                    m_Map.addMarker(marker);
                    boundsAllDevices.include(marker.getPosition());
                    boundsSelectedDevice.include(position);

                    // The radar marker is added only when the device carries radar data. Its point
                    // also goes into the box, so the camera fit below covers both markers.
                    if (m_selectedDevice.getRadarData() != null) {
                        LatLng radarPos = new LatLng(Double.valueOf(m_selectedDevice.getRadarData().getRadarLat()),
                                Double.valueOf(m_selectedDevice.getRadarData().getRadarLon()));

                        MarkerOptions radarMarker = new MarkerOptions().position(radarPos)
                                .title("radar");

                        radarMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_radar));
                        m_Map.addMarker(radarMarker);
                        boundsAllDevices.include(radarMarker.getPosition());
                        boundsSelectedDevice.include(radarPos);
                    }

                    try {
                        // Fits the camera to the device point, plus the radar point if one was
                        // added, with 10 px padding. With the device alone the box is a single
                        // point, so the fit mainly centres it. A failure here, such as the map
                        // having no size yet, is caught so that the zoom step below still runs.
                        m_Map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsSelectedDevice.build(), 10));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // -1 is the "never saved" sentinel for MapZoomP. A saved zoom, or else 25f,
                    // replaces the zoom chosen by the bounds fit. The map caps a zoom above its
                    // maximum, so 25f gives the closest view available. With a radar marker and
                    // no saved zoom, the bounds fit stays, so that both markers are in view.
                    if (sharedpreferences != null && sharedpreferences.getFloat("MapZoomP", -1) != -1)
                        m_Map.moveCamera(CameraUpdateFactory.zoomTo(sharedpreferences.getFloat("MapZoomP", -1)));
                    else if (m_selectedDevice.getRadarData() == null)
                        m_Map.moveCamera(CameraUpdateFactory.zoomTo(25f));
                }
            }
        }catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Called from onMapReady only when preferences were loaded. MAP_TYPE_NONE matches no case, so
     * no button gets checked.
     */
    private void updateMapTypeDialog()
    {
        try {
             //Radio buttons of the map type dialog:
            RadioButton hybridradioB = m_MapTypeDialog.findViewById(R.id.hybrid);
            RadioButton normalradioB = m_MapTypeDialog.findViewById(R.id.normal);
            RadioButton terrainradioB = m_MapTypeDialog.findViewById(R.id.terrain);
            RadioButton satelliteradioB = m_MapTypeDialog.findViewById(R.id.satellite);
            // Reads the type back from the map rather than from preferences, so the fallback to
            // hybrid is reflected too.
            int mapType = m_Map.getMapType();
            switch (mapType)
            {
                case GoogleMap.MAP_TYPE_HYBRID:
                    hybridradioB.setChecked(true);
                    break;
                case GoogleMap.MAP_TYPE_SATELLITE:
                    satelliteradioB.setChecked(true);

                    break;
                case GoogleMap.MAP_TYPE_TERRAIN:
                    terrainradioB.setChecked(true);

                    break;
                case GoogleMap.MAP_TYPE_NORMAL:
                    normalradioB.setChecked(true);
                    break;
            }
        }catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Applies the chosen type to the live map at once without saving it; only a button that ends
     * up checked changes the map.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        try {
            // Check which radio button was clicked
            switch(view.getId()) {
                case R.id.hybrid:
                    if (checked && m_Map != null)
                        m_Map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    break;
                case R.id.normal:
                    if (checked && m_Map != null)
                        m_Map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                case R.id.satellite:
                    if (checked && m_Map != null)
                        m_Map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                case R.id.terrain:
                    if (checked && m_Map != null)
                        m_Map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
            }
        } catch (Exception ex){ex.printStackTrace();}
    }


    /**
     * Saves the map's current type under MapChanges, which onMapReady reads back, then closes the
     * dialog. For example, after choosing satellite it stores 2. Without loaded preferences it
     * only closes.
     */
    public void onMapParamButtonClicked(View view) {
        try {
            if(sharedpreferences != null) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt("MapChanges", m_Map.getMapType());
                editor.commit();
            }

            m_MapTypeDialog.dismiss();
        }catch (Exception ex){ex.printStackTrace();}
    }


    /**
     * Builds every tooltip from m_selectedDevice; the clicked marker's title only selects the
     * device or the radar layout.
     */
    private void setupMapTooltip() {

        try {
            m_Map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                // Use default InfoWindow frame
                public View getInfoWindow(Marker marker) {
                    // Returning null keeps the default window frame and asks getInfoContents for
                    // the inner view.
                    return null;
                }

                // Defines the contents of the InfoWindow
                public View getInfoContents(Marker marker) {
                    // Get view from marker tooltip
                    View v = getLayoutInflater().inflate(R.layout.marker_window, null);
                    // Both branches read the selected device, so without a user or device the
                    // inflated layout is returned unfilled.
                    if (m_user != null && m_selectedDevice != null) {
                        TextView markerDevName = v.findViewById(R.id.markerDevName);
                        DeviceData data = m_selectedDevice;
                        if (data != null) {
                            //Device marker or radar marker
                            if (!marker.getTitle().equals("radar")) {

                                // Setting the devicename
                                markerDevName.setText(data.getDevName());
                                TextView device_tooltip_date = v.findViewById(R.id.markerDevDate);
                                // getDate is taken as seconds and multiplied by 1000 to get
                                // milliseconds. For example, 1500 becomes 1500000 and is then
                                // formatted in the device's timezone.
                                device_tooltip_date.setText(MarkerUtil.getFormatedDate(Long.valueOf(data.getDate()) * 1000L, data.getTimezone()));
                                TextView device_tooltip_state = v.findViewById(R.id.markerDevState);
                                // Without a raw data object the ignition is unknown and the state row stays empty.
                                if (data.getRawDataObject() != null)
                                    device_tooltip_state.setText(MarkerUtil.getTooltipFormat(data.getRawDataObject().getIgnition(),
                                            data.getSpeed(), data.getSpeedUnit(), getApplicationContext(), data.getEquipmentType()));
                                ImageView signal = v.findViewById(R.id.imgVSign);
                                //////////Get the signal image to draw
                                signal.setImageResource(MarkerUtil.getSignal(data));
                                TextView speedtxt = v.findViewById(R.id.txtSpeed);
                                speedtxt.setText(String.valueOf(data.getSpeed()));

                                TextView txtTempVolt = v.findViewById(R.id.tempVolt);
                                txtTempVolt.setText(MarkerUtil.getTempVoltText(data, getString(R.string.tempVolt)));

                                TextView device_tooltip_adresse = v.findViewById(R.id.adressetooltip);
                                //Fuel level in liters and percent, only while ignition is on
                                float liter = 0;
                                float percent = 0;
                                try {
                                    // Each reading counts only with ignition "1" and a non-empty
                                    // value; otherwise it stays 0. A null raw data object throws
                                    // here, and the catch keeps both values at 0.
                                    if (data.getRawDataObject().getio84() != null &&
                                            data.getRawDataObject().getIgnition().equals("1") &&
                                            !data.getRawDataObject().getio84().equals(""))
                                        liter = Double.valueOf(data.getRawDataObject().getio84()).floatValue();
                                    if (data.getRawDataObject().getio89() != null &&
                                            data.getRawDataObject().getIgnition().equals("1") &&
                                            !data.getRawDataObject().getio89().equals(""))
                                        percent = Double.valueOf(data.getRawDataObject().getio89()).floatValue();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                // Floats print with one decimal, so io84 "42.5" and an empty io89
                                // give the label, then ": 42.5L - 0.0%".
                                String displayedText = getString(R.string.lvlwithoutunit) + ": " + liter + "L" + " - " + percent + "%";
                                device_tooltip_adresse.setText(displayedText);
                            } else {
                                // Setting the radar name
                                markerDevName.setText(data.getRadarData().getRadarName());
                                TextView device_tooltip_date = v.findViewById(R.id.markerDevDate);
                                // In the radar layout, the date row carries the notification text,
                                // or stays blank if the device has none.
                                if(m_selectedDevice.getNotificationDesc() != null)
                                    device_tooltip_date.setText(m_selectedDevice.getNotificationDesc());
                                else
                                    device_tooltip_date.setText("");

                                TextView device_tooltip_state = v.findViewById(R.id.markerDevState);
                                device_tooltip_state.setText("");
                                ImageView signal = v.findViewById(R.id.imgVSign);
                                signal.setImageResource(R.drawable.radar);

                                TextView speedtxt = v.findViewById(R.id.txtSpeed);
                                speedtxt.setText(String.valueOf(data.getRadarData().getRadarSpeed()));

                                TextView txtTempVolt = v.findViewById(R.id.tempVolt);
                                txtTempVolt.setText("");
                                TextView device_tooltip_adresse = v.findViewById(R.id.adressetooltip);
                                // The address row is reused for the device's formatted date, with
                                // the same seconds-to-milliseconds step as the device branch.
                                device_tooltip_adresse.setText(MarkerUtil.getFormatedDate(Long.valueOf(data.getDate()) * 1000L, data.getTimezone()));
                            }
                        }
                    }
                    // A fresh view is inflated on each call, so no text carries over between the
                    // two marker types.
                    return v;
                }
            });
        }catch (Exception ex){ex.printStackTrace();}
    }

    public void onSharePosition(View view) {
        try {
            if(m_selectedDevice != null)
            {
                // The shared link is a maps query on the device's latitude and longitude, followed
                // by a fixed zero speed parameter.
                String devPositionUrl = "http://maps.google.com/?q=" + m_selectedDevice.getLatitude()+ ","
                        + m_selectedDevice.getLongitude() + "&om=1"+ "&speed:" + 0;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, m_selectedDevice.getDevName() + " Position");
                sendIntent.putExtra(Intent.EXTRA_TEXT, devPositionUrl);
                // ACTION_SEND with plain text lets any sharing app take the link. The chooser is
                // titled with the share label, and the subject is the vehicle name plus "
                // Position".
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.action_share)));
            }
        }catch (Exception ex){ex.printStackTrace();}
    }
}
