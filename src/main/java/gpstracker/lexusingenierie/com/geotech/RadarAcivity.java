/*
 * Lists radar notifications for the signed-in user's devices over a date range fetched from the
 * tracking server, with a device filter, a date-range picker and a navigation drawer. onCreate
 * takes the user from the launching intent, binds an empty adapter to the list, starts a
 * NotificationTask through callNotificationService, and builds the filter dialog once. The task
 * downloads the JSON body off the main thread. Back on the main thread, it turns each element into
 * a DeviceData with optional radar details and fills both the adapter and listDev. listDev keeps
 * the unfiltered result, so the filter's OK button can rebuild the adapter from it. The pickers
 * change the range fields, and choosing the end time starts a new fetch.
 */
package gpstracker.lexusingenierie.com.geotech;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import gpstracker.lexusingenierie.com.geotech.data.DeviceData;
import gpstracker.lexusingenierie.com.geotech.data.RadarData;
import gpstracker.lexusingenierie.com.geotech.data.UserData;
import gpstracker.lexusingenierie.com.geotech.utils.MarkerUtil;
import gpstracker.lexusingenierie.com.geotech.utils.NotificationCustomAdapter;
import gpstracker.lexusingenierie.com.geotech.utils.ParseData;
import gpstracker.lexusingenierie.com.geotech.utils.ServiceUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadarAcivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private ListView deviceList;
    private NotificationCustomAdapter devAdapter;
    private ArrayList<DeviceData> devArray;
    private UserData m_user;
	/**
	 * Start and end of the requested range, in epoch milliseconds. The start comes first from
	 * MarkerUtil, the end is set in onCreate, and the pickers overwrite both.
	 */
	private long m_lngFromDate = MarkerUtil.getLastMonthDate();
	private long m_lngToDate;
    private DatePickerDialog fromDatePickerDialog;
	private DatePickerDialog toDatePickerDialog;
    private TimePickerDialog fromTimePickerDialog;
	private TimePickerDialog toTimePickerDialog;
    /**
     * Default preferences supply the server address for each request and hold the saved
     * credentials that logout clears.
     */
    private SharedPreferences sharedpreferences=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_acivity);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setLogo(R.drawable.iconmenu);

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
        sharedpreferences=PreferenceManager.getDefaultSharedPreferences(this);
        // callNotificationService and createFilterDialog catch their own failures. So a missing
        // user extra leaves an empty list and no filter dialog, instead of ending onCreate before
        // the title is set.
        try {
            m_user = (UserData) getIntent().getSerializableExtra("userInfo");

			m_lngToDate = MarkerUtil.getToDate();

			devArray = new ArrayList<DeviceData>();

			devAdapter = new NotificationCustomAdapter(RadarAcivity.this, R.layout.rowrep_notification, devArray,m_user);
			deviceList = findViewById(R.id.listViewRepport);
			deviceList.setItemsCanFocus(false);
			deviceList.setAdapter(devAdapter);

            // Starting the fetch before the dialog is built works because the dialog reads only
            // m_user, and listDev is read only when OK is pressed.
            callNotificationService();
            try {
                createFilterDialog();
            }catch (Exception ex){ex.printStackTrace();}
            getSupportActionBar().setTitle(getResources().getString(R.string.radar));
        }catch(Exception ex){}
    }


    /**
     * Built once, so its check states persist between openings. It stays null if building failed,
     * and the try blocks in the filter menu handler absorb that.
     */
    private AlertDialog m_filterdialog=null;
    /**
     * While false, a click on row 0 does not spread to the device rows. The device-row branch
     * clears it briefly so that it can uncheck row 0 alone.
     */
    boolean selectAll=true;
    /**
     * Row 0 is "Select all" with id "all". Rows 1 to n follow the device map's iteration order,
     * with each device id at the same index in devIDs, and every row starts checked. selection
     * mirrors the check states and is read by the OK button.
     */
    private void createFilterDialog() {
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(RadarAcivity.this);
            final String[]items =new String[m_user.getDevList().size()+1];
            final String[]devIDs =new String[m_user.getDevList().size()+1];
            final boolean[]selection =new boolean[m_user.getDevList().size()+1];
            int idx = 0;
            items[idx] = "Select all";
            devIDs[idx] = "all";
            selection[idx] = true;
            idx++;
            for (Map.Entry<String, DeviceData> entry : m_user.getDevList().entrySet()) {
                DeviceData dd = m_user.getDevList().get(entry.getKey());
                items[idx] = dd.getDevName();
                devIDs[idx] = dd.getDevID();
                selection[idx] = true;
                idx++;
            }
            builder.setMultiChoiceItems(items, selection, new DialogInterface.OnMultiChoiceClickListener() {

                @Override
                public void onClick(DialogInterface dialog, final int which,
                                    boolean isChecked) {
                    try {
                        // Item 0 toggles every device; unchecking a single device also unchecks item 0
                        if(which==0) {
                            if(selectAll) {
                                // Clicks each device row whose state differs from row 0, bringing
                                // them all into line. Each performItemClick re-enters this
                                // listener for that row, which records selection[i].
                                for (int i = 1; i < devIDs.length; i++) {
                                    if ((isChecked && !m_filterdialog.getListView().isItemChecked(i)) ||
                                            (!isChecked && m_filterdialog.getListView().isItemChecked(i)))
                                        m_filterdialog.getListView().performItemClick(m_filterdialog.getListView(), i, 0);
                                }
                            }
                        }else{
                            // Example with three devices, all checked: unchecking row 2 clicks row
                            // 0 while selectAll is false, so only row 0 becomes unchecked and
                            // selection[0] turns false. selectAll is then restored and
                            // selection[2] becomes false. Checking a device again does not
                            // re-check row 0.
                            if(!isChecked&&(m_filterdialog.getListView().isItemChecked(0))){
                                selectAll = false;
                                m_filterdialog.getListView().performItemClick(m_filterdialog.getListView(), 0, 0);
                                selectAll = true;
                            }
                        }
                        selection[which] = isChecked;
                    }catch (Exception ex){ex.printStackTrace();}
                }
            });
            // Not cancelable, so the dialog is left only through the OK button, which applies the
            // choices.
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.filtervehicule));
            builder.setPositiveButton(getString(R.string.cast_tracks_chooser_dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Rebuilds the shown list from listDev in fetch order. An entry appears
                        // when its device id equals the id of a checked row; with nothing checked,
                        // the list ends up empty. The "all" row's id is compared like any other.
                        devAdapter.clear();
                        for(int i=0;i<listDev.size();i++){
                            for(int j=0;j<selection.length;j++) {
                                if (selection[j] && listDev.get(i).getDevID().equals(devIDs[j]))
                                    devAdapter.add(listDev.get(i));
                            }
                        }
                        devAdapter.notifyDataSetChanged();
                    }catch (Exception ex){ex.printStackTrace();}
                }
            });

            m_filterdialog = builder.create();
        }catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Full result of the last fetch, regardless of the filter. OK reads it, so a filter applied
     * before the first fetch completes finds it empty.
     */
    private ArrayList<DeviceData> listDev=new ArrayList<DeviceData>();
    /**
     * Clears the shown list, then requests radar notifications for the range. Account, username
     * and password go as URL-encoded query values. Both dates go in seconds: for example,
     * 1700000000123 ms becomes 1700000000, since long division drops the remainder.
     */
    private void callNotificationService() {
        try {
			devAdapter.clear();
            AsyncTask<String, Void, String> notificationTask =new NotificationTask();

            String NotificationURL=ServiceUtil.getServerNotificationSHOWNotification(sharedpreferences)+"&a="+Uri.encode(m_user.getAccount())+"&u="+Uri.encode(m_user.getUsername())+
                  "&p="+Uri.encode(m_user.getPassword())+"&type=radar&date="+(m_lngFromDate/1000)+"&dateEnd="+(m_lngToDate/1000);

            // From API 11 the thread pool lets this task run alongside other AsyncTasks instead of
            // waiting behind them in the serial queue.
            if (Build.VERSION.SDK_INT >= 11)
                notificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, NotificationURL);
            else
                notificationTask.execute(NotificationURL);
        } catch (Exception ex) {ex.printStackTrace();}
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
		getMenuInflater().inflate(R.menu.radars, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
		if (id == R.id.action_filter) {
            try{
                m_filterdialog.show();
            }catch (Exception ex){ex.printStackTrace();}
            try{
                // Keeps the dialog's list scrolled to its last row whenever its data changes.
                m_filterdialog.getListView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }catch (Exception ex){ex.printStackTrace();}
            return true;
        }else if (id == R.id.action_date) {

			Calendar newCalendar = Calendar.getInstance();
			// The start picker defaults to the day before today's day of month, clamped to 1: the
			// 15th gives 14, and the 1st stays 1. Month and year stay current.
			int iDay = newCalendar.get(Calendar.DAY_OF_MONTH)-1;
			if(iDay<1)
				iDay =1;
			fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					Calendar newDate = Calendar.getInstance();
					// Setting year, month and day keeps the current time of day. The start-time
					// picker then replaces hour and minute, but seconds and milliseconds from now
					// remain.
					newDate.set(year, monthOfYear, dayOfMonth);
					m_lngFromDate = newDate.getTime().getTime();

				}

			}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), iDay);

            fromTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    Calendar newDate = Calendar.getInstance();
					newDate.setTimeInMillis(m_lngFromDate);
					newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
					newDate.set(Calendar.MINUTE, minute);
					m_lngFromDate = newDate.getTime().getTime();
                }

            }, newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), true);


			fromDatePickerDialog.setTitle(getString(R.string.start_date));
            fromTimePickerDialog.setTitle(getString(R.string.start_time));


            toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
					m_lngToDate = newDate.getTime().getTime();
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

            toTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    Calendar newDate = Calendar.getInstance();
					newDate.setTimeInMillis(m_lngToDate);
					newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
					newDate.set(Calendar.MINUTE, minute);
					m_lngToDate = newDate.getTime().getTime();
                    // Only the end-time choice reloads the list. Picking the dates or the start
                    // time just updates the fields.
                    callNotificationService();
                }

            }, newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), true);

            toDatePickerDialog.setTitle(getString(R.string.end_date));
            toTimePickerDialog.setTitle(getString(R.string.end_time));

			// Dialogs shown later stack on top, so showing them in reverse order makes the user
			// meet the start date, start time, end date and end time in that order.
			toTimePickerDialog.show();
			toDatePickerDialog.show();
			fromTimePickerDialog.show();
            fromDatePickerDialog.show();
        }

        // The date branch also falls through to here; only the filter branch returns early.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each item opens its screen with the current user as the "userInfo" extra, and this
        // activity stays on the back stack.
        try {
            if (id == R.id.home) {
				Intent intent = new Intent(this, HomeActivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);
			} else if (id == R.id.last_pos) {
				Intent intent = new Intent(this, LastPosListActivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);

			} else if (id == R.id.history) {
				Intent intent = new Intent(this, HistoryListActivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);

			} else if (id == R.id.car_group) {
				Intent intent = new Intent(this, GroupCarMapActivity.class);
                intent.putExtra("userInfo", m_user);
				startActivity(intent);

			} else if (id == R.id.repport) {
				Intent intent = new Intent(this, MainReportListActivity.class);
                intent.putExtra("userInfo", m_user);
				startActivity(intent);

			} else if (id == R.id.alarm) {
				Intent intent = new Intent(this, AlarmListActivity.class);
                intent.putExtra("userInfo", m_user);
				startActivity(intent);

			} else if (id == R.id.turn_off_on) {
				Intent intent = new Intent(this, TurnONOFFActivity.class);
                intent.putExtra("userInfo", m_user);
				startActivity(intent);

			} else if (id == R.id.nav_radar) {
				Intent intent = new Intent(this, RadarAcivity.class);
                intent.putExtra("userInfo", m_user);
				startActivity(intent);

			} else if (id == R.id.nav_share) {
				Intent intent = new Intent(this, NotificationListActivity.class);
                intent.putExtra("userInfo", m_user);
				startActivity(intent);

			}  else if (id == R.id.abonement) {
				Intent intent = new Intent(this, AbonnementActivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);

			}else if (id == R.id.logout) {
                // commit writes the cleared credentials synchronously before the login screen
                // starts.
                if(sharedpreferences!=null){
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("Account", "");
                    editor.putString("Username", "");
                    editor.putString("Password", "");
                    editor.commit();
                }
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);

            }

        }catch(Exception ex){ex.printStackTrace();}
        // The drawer closes for every item, including unmatched ids and launches that failed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public class NotificationTask extends AsyncTask<String, Void, String> {

        NotificationTask() {}

        @Override
        protected String doInBackground(String... path) {

            InputStream in = null;
            try{
                URL url = new URL(path[0]);
                in = url.openStream();
                StringBuilder responseStrBuilder = new StringBuilder();
                String inputStr;
                String size,dwninfo;
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(in));
                while ((inputStr = streamReader.readLine()) != null){
                    responseStrBuilder.append(inputStr);
                    int datalength = (responseStrBuilder.length());
                    size = MarkerUtil.formatingDouble(Double.valueOf(datalength))+getString(R.string.B);
                    if(datalength>1024){
                        dwninfo = MarkerUtil.formatingDouble(Double.valueOf(datalength/1024))+getString(R.string.KB);
                    }
                }
                return responseStrBuilder.toString();
            }catch(Exception ex){ex.printStackTrace();
            }finally{
                try{ if(in!=null) in.close(); }catch(Exception ex){ex.printStackTrace();}
            }
            return null;
        }

        @Override
        protected void onPostExecute(String jsonBuffer) {

            ParseData pd=new ParseData();
            try{
                devAdapter.clear();
				listDev.clear();
                JSONArray jarray = new JSONArray(jsonBuffer);
                for(int i=0;i<jarray.length();i++){
                    String alarmValue=pd.getItemFromString(jarray.getJSONObject(i), "valueAlarm");
                    String dataNotification=pd.getItemFromString(jarray.getJSONObject(i), "valueNotification");
                    String type=pd.getItemFromString(jarray.getJSONObject(i), "type");
                    String radarData=pd.getItemFromString(jarray.getJSONObject(i), "radar");
                    // valueNotification holds a JSON string of its own, which is parsed into the
                    // DeviceData used for the entry.
                    DeviceData selectedDev = pd.parseNotificationData(new JSONObject(dataNotification));
                    RadarData radarPic = null;
                    // Radar details are optional. A null or empty radar value leaves the entry
                    // without RadarData.
                    if(radarData!=null&&!radarData.equals("")){

                        JSONObject radarObj = new JSONObject(radarData);

                        String id = pd.getItemFromString(radarObj, "id");
                        String name = pd.getItemFromString(radarObj, "name");
                        String lat = pd.getItemFromString(radarObj, "lat");
                        String lng = pd.getItemFromString(radarObj, "lng");
                        String radarSpeed = pd.getItemFromString(radarObj, "speed");
                        radarPic = new RadarData();
                        radarPic.setRadarID(id);
                        radarPic.setRadarName(name);
                        radarPic.setRadarLat(lat);
                        radarPic.setRadarLon(lng);
                        radarPic.setRadarSpeed(radarSpeed);
                        selectedDev.setRadarData(radarPic);
                    }
                    // The element's type and valueAlarm are stored on the entry next to its parsed
                    // device data.
                    selectedDev.setNotificationType(type);
                    selectedDev.setNotificationDesc(alarmValue);

                    // Added to both lists, so the adapter shows every entry until the filter's OK
                    // button is pressed again.
                    devAdapter.add(selectedDev);
					listDev.add(selectedDev);
                }
			}catch(Exception ex){ex.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
            }
        }
    }
}
