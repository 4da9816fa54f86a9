/*
 * Shows the notifications for the signed-in user's devices and lets the user filter them by device
 * or by event type. onCreate takes the UserData passed in the intent, attaches the adapter to the
 * list, starts a NotificationTask through callNotificationService, and builds both filter dialogs
 * once. The task downloads a JSON array off the UI thread. onPostExecute then turns each element
 * into a DeviceData and adds it both to the adapter and to listDev, the unfiltered copy that each
 * filter rebuilds the adapter from. The date menu item moves m_lngFromDate and fetches again, and
 * the drawer hands the same UserData to other screens.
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
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import gpstracker.lexusingenierie.com.geotech.data.DeviceData;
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
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationListActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Set in onCreate. It supplies the server base URL and holds the saved credentials that logout
	 * blanks.
	 */
	private SharedPreferences sharedpreferences = null;
	private NotificationCustomAdapter devAdapter;
	private ListView deviceList;
	/**
	 * Passed to the adapter as its initial item list.
	 */
	private ArrayList<DeviceData> devArray;
	/**
	 * Start of the notification window in milliseconds. It is sent to the server divided by 1000,
	 * so in seconds.
	 */
	private long m_lngFromDate = MarkerUtil.getFromDate();
	private DatePickerDialog fromDatePickerDialog;
	private TimePickerDialog fromTimePickerDialog;
	private UserData m_user;
	/**
	 * Full result of the last fetch. Both filters rebuild the adapter from this list rather than
	 * from the adapter, so a wider filter can bring back entries that a narrower one removed.
	 */
	private ArrayList<DeviceData> listDev = new ArrayList<DeviceData>();
	/**
	 * Built once in onCreate and reused, so check states carry over from one opening to the next.
	 */
	private AlertDialog m_filterdialog = null;
	private AlertDialog m_Eventfilterdialog = null;
	/**
	 * Guard for the "Select all" row. While it is false, a click on row 0 does not spread to the
	 * device rows.
	 */
	boolean selectAll = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifications);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setLogo(R.drawable.iconmenu);
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,
				toolbar, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		navigationView.setItemIconTintList(null);
		sharedpreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		try {
			m_user = (UserData) getIntent().getSerializableExtra("userInfo");
			// The adapter must exist before callNotificationService, because the task clears it
			// and fills it.
			devArray = new ArrayList<DeviceData>();
			devAdapter = new NotificationCustomAdapter(
					NotificationListActivity.this,
					R.layout.rowrep_notification, devArray, m_user);

			deviceList = findViewById(R.id.listViewRepport);
			deviceList.setItemsCanFocus(false);
			deviceList.setAdapter(devAdapter);
			// The fetch is asynchronous, so listDev stays empty until onPostExecute runs. A filter
			// confirmed before then shows nothing.
			callNotificationService();
			// Both dialogs read m_user, so they need the UserData extra taken above.
			createFilterDialog();
			createEventsFilterDialog();
			getSupportActionBar().setTitle(
					getResources().getString(R.string.notification));
		} catch (Exception e) {
		}

	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		// Back closes an open drawer first and leaves the activity only when the drawer is already
		// closed.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	private void createFilterDialog() {

		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Each array has one slot more than the device count, so index 0 is "Select all" and
			// the i-th device in map order sits at index i. For example, 3 devices give arrays of
			// length 4.
			String[] devListNames = new String[m_user.getDevList().size() + 1];
			final String[] devListID = new String[m_user.getDevList().size() + 1];
			final boolean[] devListcheck = new boolean[m_user.getDevList()
					.size() + 1];
			devListNames[0] = "Select all";
			devListID[0] = "all";
			devListcheck[0] = true;
			int i = 1;

			Iterator<Map.Entry<String, DeviceData>> iterator = m_user
					.getDevList().entrySet().iterator();
			while (iterator.hasNext()) {

				Map.Entry<String, DeviceData> entry = iterator.next();
				// Looks the device up again by its key, which gives the same object as
				// entry.getValue().
				DeviceData d = m_user.getDevList().get(
						entry.getKey());
				devListNames[i] = d.getDevName();
				devListID[i] = d.getDevID();
				devListcheck[i] = true;
				i++;
			}

			// devListcheck supplies the starting checks and is updated on every click, so it
			// mirrors the boxes even when the dialog is cancelled.
			builder.setMultiChoiceItems(devListNames, devListcheck,
					new DialogInterface.OnMultiChoiceClickListener() {

						public void onClick(DialogInterface dialogInterface,
								int which, boolean isChecked) {

							// When row 0 changes, each device row whose state differs from row 0's
							// new state is clicked in code. That re-enters this listener with that
							// row's index, so devListcheck follows as well.
							if (which == 0) {
								if (selectAll) {
									for (int i = 1; i < devListID.length; i++) {

										if ((isChecked && !m_filterdialog
												.getListView()
												.isItemChecked(i))
												|| (!isChecked && m_filterdialog
														.getListView()
														.isItemChecked(i))) {
											m_filterdialog.getListView()
													.performItemClick(
															m_filterdialog
																	.getListView(),
															i, 0);
										}
									}
								}
							} else {
								// Unchecking a single device also unchecks "Select all"
								// without propagating to the other items
								if (!isChecked
										&& m_filterdialog.getListView()
												.isItemChecked(0)) {
									// Clearing the guard stops the row 0 click done in code from
									// unchecking every device. For example, with 3 devices all
									// checked, unchecking device 2 unchecks row 0 while devices 1
									// and 3 stay checked. The flag is restored right after.
									selectAll = false;
									m_filterdialog.getListView()
											.performItemClick(
													m_filterdialog
															.getListView(), 0,
													0);
									selectAll = true;
								}
							}

							devListcheck[which] = isChecked;
						}
					});

			builder.setCancelable(false);
			builder.setTitle(getString(R.string.filtervehicule));

			builder.setPositiveButton(
					getString(R.string.cast_tracks_chooser_dialog_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							// Keeps the fetched entries whose device ID matches a checked ID. This
							// starts again from all of listDev, so any event filter applied
							// earlier is dropped.
							devAdapter.clear();
							for (int j = 0; j < listDev.size(); j++)

							{
								for (int i = 0; i < devListcheck.length; i++) {
									if (devListcheck[i] && listDev.get(j)
											.getDevID().equals(devListID[i])) {
										devAdapter.add(listDev.get(j));
									}
								}

							}
							devAdapter.notifyDataSetChanged();

						}

					});

			builder.setNeutralButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						// Cancel changes nothing in the list, but devListcheck already holds the
						// clicked states, and the next OK applies them.
						public void onClick(DialogInterface dialog, int id) {

						}

					});

			m_filterdialog = builder.create();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createEventsFilterDialog() {

		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// Labels, check states and alarmCurrentVal are matched by index, so all three arrays
			// must keep the same order and length.
			String[] eventsListNames = {
					getString(R.string.runningOp),
					getString(R.string.capotOp),
					getString(R.string.speedOp),
					getString(R.string.unplugOp),
					getString(R.string.unplug2Op),
					getString(R.string.drainOp),
                    getString(R.string.geozone),
                    "Custom"
                    };
			final boolean[] eventsListcheck = { true, true, true, true, true, true,
					true, true };
			// Compared against each entry's type from the server. An entry whose type is none of
			// these is hidden whenever this filter is applied.
			final String[] alarmCurrentVal = { "running", "capot", "speed", "unplug",
					"unplug2", "drain", "geozone", "custom" };

			builder.setMultiChoiceItems(eventsListNames, eventsListcheck,
					new DialogInterface.OnMultiChoiceClickListener() {

						public void onClick(DialogInterface dialogInterface,
								int which, boolean isChecked) {

							eventsListcheck[which] = isChecked;
						}
					});

			builder.setCancelable(false);
			builder.setTitle(getString(R.string.filterevent));

			builder.setPositiveButton(
					getString(R.string.cast_tracks_chooser_dialog_ok),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {

							// Rebuilds from the full listDev, so any device filter applied earlier
							// is dropped.
							devAdapter.clear();
							for (int j = 0; j < listDev.size(); j++)

							{
								for (int i = 0; i < eventsListcheck.length; i++) {
									if (eventsListcheck[i]
											&& listDev.get(j)
													.getNotificationType()
													.equals(alarmCurrentVal[i])) {
										devAdapter.add(listDev.get(j));
									}
								}

							}
							devAdapter.notifyDataSetChanged();

						}

					});

			builder.setNeutralButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}

					});

			m_Eventfilterdialog = builder.create();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void callNotificationService() {

		try {
			// Empties the list at once, so old entries are gone while the new request runs.
			devAdapter.clear();
			NotificationTask notificationTask = new NotificationTask();
			// Adds URL-encoded account, username and password, plus the start date in seconds. For
			// example, an m_lngFromDate of 1500000 ms is sent as date=1500.
			String f_url = ServiceUtil
					.getServerNotificationSHOWNotification(sharedpreferences) + "&a="+Uri.encode(m_user.getAccount())
					+ "&u=" + Uri.encode(m_user.getUsername()) + "&p="
					+ Uri.encode(m_user.getPassword()) + "&date="
					+ (m_lngFromDate / 1000L);
			// From API 11 on, the task goes to the shared thread pool; older versions use plain
			// execute.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				notificationTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, f_url);
			} else {
				notificationTask.execute(f_url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.notifications, menu);
		return true;
	}
	
	/**
	 * Fetches the raw response in the background and fills the adapter and listDev on the UI
	 * thread.
	 */
	public class NotificationTask extends AsyncTask<String, Void, String> {

		NotificationTask() {

		}

		@Override
		protected String doInBackground(String... urls) {
			// Joins the response lines without newlines. Any failure returns null; the JSON parse
			// in onPostExecute then fails and shows the connection error.
			String line;
			StringBuilder totalOutput = new StringBuilder();
			InputStream inputstream = null;
			URL f_url = null;
			BufferedReader reader = null;
			int size = 0;
			try {

				f_url = new URL(urls[0]);
				inputstream = null;

				inputstream = f_url.openStream();
				String formatedSize = "";
				reader = new BufferedReader(
						new InputStreamReader(inputstream));
				while ((line = reader.readLine()) != null) {
					totalOutput.append(line);
					size = totalOutput.length();
					formatedSize = MarkerUtil
							.formatingDouble(Double.valueOf(size))
							+ getString(R.string.B);

					if (size > 1024) {
						double sizeNow = size / 1024;
						formatedSize = MarkerUtil
								.formatingDouble(Double.valueOf(sizeNow))
								+ getString(R.string.KB);
					}

				}

				return totalOutput.toString();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// Closing the underlying stream also ends the reader that wraps it.
				try {
					if (inputstream != null)
						inputstream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		protected void onPostExecute(String result) {
			ParseData parser = new ParseData();
			try {
				// Both lists are cleared, so a new fetch replaces the old results instead of
				// adding to them.
				devAdapter.clear();
				listDev.clear();

				JSONArray jarray = new JSONArray(result);

				for (int i = 0; i < jarray.length(); i++) {
					// Each element holds the alarm description, the notification payload as a JSON
					// string, and the type string the event filter compares against.
					String descNotification = parser.getItemFromString(
							jarray.getJSONObject(i), "valueAlarm");
					String dataNotification = parser.getItemFromString(
							jarray.getJSONObject(i), "valueNotification");
					String notificationType = parser.getItemFromString(
							jarray.getJSONObject(i), "type");
						

					// The payload is a string holding JSON of its own, so it is parsed a second
					// time before it is turned into DeviceData.
					JSONObject jnData = new JSONObject(dataNotification);
					DeviceData tempDeviceData = parser
							.parseNotificationData(jnData);
					tempDeviceData.setNotificationType(notificationType);
					tempDeviceData.setNotificationDesc(descNotification);
					devAdapter.add(tempDeviceData);
					listDev.add(tempDeviceData);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						getString(R.string.error_connection), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_filter) {
			m_filterdialog.show();
			try {
				// Set after show(). It keeps the device list scrolled to its end.
				m_filterdialog.getListView().setTranscriptMode(
						ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		else if (id == R.id.action_filterEvent) {
			m_Eventfilterdialog.show();
			return true;
		}
		else if (id == R.id.action_date) {

			final Calendar c = Calendar.getInstance();
			// The date picker opens on yesterday's day of the month, raised to 1 on the first. For
			// example, on the 1st, 1 - 1 = 0 becomes 1.
			int mDay = c.get(Calendar.DAY_OF_MONTH) - 1;
			if (mDay < 1) {
				mDay = 1;
			}
			fromDatePickerDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							Calendar cal = Calendar.getInstance();
							// Only year, month and day change; the current time of day stays. No
							// fetch happens here.
							cal.set(year, monthOfYear, dayOfMonth);
							m_lngFromDate = cal.getTime().getTime();
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), mDay);

			fromTimePickerDialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hour,
								int minute) {
							// Applies the chosen hour and minute to the date already picked, then
							// fetches from that moment.
							Calendar c = Calendar.getInstance();
							c.setTimeInMillis(m_lngFromDate);
							c.set(Calendar.HOUR_OF_DAY, hour);
							c.set(Calendar.MINUTE, minute);
							m_lngFromDate = c.getTime().getTime();
							callNotificationService();
						}
					}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
					true);
			fromDatePickerDialog
					.setTitle(getString(R.string.start_date));
			fromTimePickerDialog
					.setTitle(getString(R.string.start_time));

			// The date picker is shown second, so the user meets it first. Only confirming the
			// time starts a new fetch.
			fromTimePickerDialog.show();
			fromDatePickerDialog.show();
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		try {
			// Each destination gets the same UserData under "userInfo".
			if (id == R.id.home) {
				Intent myIntent = new Intent(this, HomeActivity.class);
				myIntent.putExtra("userInfo", m_user);

				startActivity(myIntent);

			} else if (id == R.id.last_pos) {
				Intent myIntent = new Intent(this, LastPosListActivity.class);
				myIntent.putExtra("userInfo", m_user);
				startActivity(myIntent);

			} else if (id == R.id.history) {
				Intent myIntent = new Intent(this, HistoryListActivity.class);
				myIntent.putExtra("userInfo", m_user);
				startActivity(myIntent);

			} else if (id == R.id.car_group) {

				Intent myIntent = new Intent(this, GroupCarMapActivity.class);
				myIntent.putExtra("userInfo", m_user);
				startActivity(myIntent);

			} 
			
			else if (id == R.id.repport) {
				Intent myIntent = new Intent(this,
						MainReportListActivity.class);
				myIntent.putExtra("userInfo", m_user);

				startActivity(myIntent);

			} 

			else if (id == R.id.alarm) {
				Intent myIntent = new Intent(this, AlarmListActivity.class);
				myIntent.putExtra("userInfo", m_user);
				
				startActivity(myIntent);

			} 
			
			else if (id == R.id.turn_off_on) {
				Intent myIntent = new Intent(this, TurnONOFFActivity.class);
				myIntent.putExtra("userInfo", m_user);
				startActivity(myIntent);

			} 
			else if (id == R.id.nav_share) {
				// This item opens another instance of this same activity.
				Intent myIntent = new Intent(this,
						NotificationListActivity.class);
				myIntent.putExtra("userInfo", m_user);
				startActivity(myIntent);

			} 
			else if (id == R.id.nav_radar) {
				Intent myIntent = new Intent(this,
						RadarAcivity.class);
				myIntent.putExtra("userInfo", m_user);
				startActivity(myIntent);

			} 
			
			else if (id == R.id.abonement) {
				Intent myIntent = new Intent(this, AbonnementActivity.class);
				myIntent.putExtra("userInfo", m_user);
				startActivity(myIntent);

			} 
			
			else if (id == R.id.logout) {
				// Logout blanks the saved account, username and password, then opens LoginActivity
				// without any user extra.
				if (sharedpreferences != null) {
					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putString("Account", "");
					editor.putString("Username", "");
					editor.putString("Password", "");
					editor.commit();
				}
				Intent myIntent = new Intent(this, LoginActivity.class);
				startActivity(myIntent);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The drawer closes after every item, and returning true marks the selection as handled.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}
}
