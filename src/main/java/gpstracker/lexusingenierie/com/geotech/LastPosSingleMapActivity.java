/*
 * Shows the live position of one selected device on a Google map, with a speedometer, an odometer
 * and a compass image, and refreshes it by polling a server. onCreate reads the user and device
 * from the launching intent, shows a loading dialog and sends the first request; onResume starts
 * two timers, one that repeats the request every intSched ms and one that steps a small progress
 * bar. Each request runs in UserLoginTask, whose onPostExecute parses the JSON and hands the
 * device map to plotMarkers, which adds new markers or animates moved ones and updates the gauges.
 * The map arrives asynchronously in onMapReady, so both that callback and plotMarkers work from
 * the shared cache m_hmMap, and plotting does nothing until m_Map is set. Map type and zoom are
 * kept in shared preferences under "MapChanges" and "MapZoomP".
 */
package gpstracker.lexusingenierie.com.geotech;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import gpstracker.lexusingenierie.com.geotech.data.DeviceData;
import gpstracker.lexusingenierie.com.geotech.data.TrackI;
import gpstracker.lexusingenierie.com.geotech.data.UserData;
import gpstracker.lexusingenierie.com.geotech.utils.MarkerUtil;
import gpstracker.lexusingenierie.com.geotech.utils.ParseData;
import gpstracker.lexusingenierie.com.geotech.utils.ServiceUtil;
import gpstracker.lexusingenierie.com.geotech.utils.SpeedometerView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as both the drawer's item listener and the map-ready callback passed to getMapAsync.
 */
public class LastPosSingleMapActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback {

	private GoogleMap m_Map;
	private ProgressBar m_progressBar = null;
	private UserData m_user;
	private Dialog m_MapTypeDialog = null;
	private SpeedometerView speedometer;
	/**
	 * Radio buttons live inside m_MapTypeDialog; updateMapTypeDialog checks the one that matches
	 * the current map type.
	 */
	RadioButton radioTerrain, radioHybrid, radioSattelite, radioNormale;

	private ImageView m_compass;
	SharedPreferences sharedpreferences = null;
	private UserLoginTask mAuthTask = null;
	/**
	 * A cancelled java.util.Timer cannot schedule again, so onResume replaces both timers with new
	 * instances rather than reusing these.
	 */
	private Timer timer = new Timer();
	private Timer animatedtimer = new Timer();

	private final int intSched = TrackI.KINT_SCHED; // every 6 sec
	private boolean m_blAutoZoom = true;

	/**
	 * Last non-empty device map, keyed by string; kept so onMapReady can plot data that arrived
	 * before the map, and read by the info window adapter.
	 */
	private LinkedHashMap<String, DeviceData> m_hmMap;
	/**
	 * m_selected is set by a marker or info-window click and cleared by a map click; while true,
	 * plotMarkers and the end of each animation reopen the info window.
	 */
	private boolean blFirst = true, m_selected;
	private DeviceData m_selectedDevice = null;
	/**
	 * Device id to its map marker; presence here decides between adding a marker and animating an
	 * existing one.
	 */
	private HashMap<String, Marker> m_markers = new HashMap<String, Marker>();
	private HashMap<String, DeviceData> m_devmarkers = new HashMap<String, DeviceData>();
	/**
	 * Static, so the progress step is shared by every instance of this activity; onCreate resets
	 * it to 1.
	 */
	private static int intProg = 1;
	/**
	 * Guards the one-time camera fit and dialog dismissal in plotMarkers; never set back to true.
	 */
	private boolean m_blFirstTime = true;
	private TextView m_txtOdometer = null;
	ProgressDialog m_progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_single_map_track);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setLogo(R.drawable.iconmenu);
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.syncState();
		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		navigationView.setItemIconTintList(null);

		try {
			m_txtOdometer = findViewById(R.id.odometerMap);
			Typeface custom_font;
			// A missing or unreadable font only leaves the default typeface; the rest of the setup
			// continues.
			try {
				custom_font = Typeface.createFromAsset(getAssets(), "fonts/E-SQUARE_demo.otf");
				m_txtOdometer.setTypeface(custom_font);
			} catch (Exception e) {
				e.printStackTrace();
			}
			speedometer = findViewById(R.id.speedometer);
			speedometer.setLabelConverter(new SpeedometerView.LabelConverter() {
				@Override
				public String getLabelFor(double progress, double maxProgress) {
					// Dial labels are rounded to whole numbers, e.g. 59.6 becomes "60".
					return String.valueOf((int) Math.round(progress));
				}
			});

			// The dial tops out at 220 while the red range runs to 300, so everything from 100 to
			// the end of the dial is red; below 60 is green and 60 to 100 is orange.
			speedometer.setMaxSpeed(220);
			speedometer.setMajorTickStep(30);
			speedometer.setMinorTicks(2);
			speedometer.addColoredRange(0, 60, Color.GREEN);
			speedometer.addColoredRange(60, 100, Color.rgb(255, 173, 0));
			speedometer.addColoredRange(100, 300, Color.RED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			// onMapReady runs later, possibly after the first response, which is why data is
			// cached and plotted from both paths.
			mapFragment.getMapAsync(this);
			m_compass = findViewById(R.id.img_compass);
			sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
			String langPref = sharedpreferences.getString("locale", null);
			// Any stored locale string containing "ar" moves the odometer with new margins.
			if (langPref != null && langPref.toLowerCase().contains("ar")) {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) m_txtOdometer.getLayoutParams();
				layoutParams.setMargins(0, 0, 28, 90);
				m_txtOdometer.setLayoutParams(layoutParams);
			}

			m_MapTypeDialog = new Dialog(this);
			m_MapTypeDialog.setContentView(R.layout.dialog_map_type);
			m_MapTypeDialog.setTitle(getString(R.string.action_settings));
			radioHybrid = m_MapTypeDialog.findViewById(R.id.hybrid);
			radioNormale = m_MapTypeDialog.findViewById(R.id.normal);
			radioTerrain = m_MapTypeDialog.findViewById(R.id.terrain);
			radioSattelite = m_MapTypeDialog.findViewById(R.id.satellite);

			try {
				m_progressBar = findViewById(R.id.realtimeProgressBar);
				m_progressBar.setMax(10);
				intProg = 1;
				// Both extras are expected; if either is missing, callService throws and its catch
				// leaves the loading dialog up until a later path dismisses it.
				m_user = (UserData) getIntent().getSerializableExtra("userInfo");
				m_selectedDevice = (DeviceData) getIntent().getSerializableExtra("selectedDev");

				setProgressBarIndeterminateVisibility(true);
				// Dismissed by the first successful plotMarkers, by an empty or error response, or
				// by a parse failure.
				m_progressDialog = ProgressDialog.show(this, getString(R.string.data_loading),
						getString(R.string.please_wait));
				// Sent at once because the repeating timer waits one full interval before its
				// first call.
				callService();
				getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_single_map_track));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void callService() {
		try {
			mAuthTask = new UserLoginTask(m_user.getUsername(), m_user.getPassword());
			// Account, user name and password are URL-encoded, the device id is appended as is,
			// and the trailing parameters are fixed.
			String strUrl = ServiceUtil.getServerURL(sharedpreferences) + "&a=" + Uri.encode(m_user.getAccount()) + "&u="
					+ Uri.encode(m_user.getUsername()) + "&p=" + Uri.encode(m_user.getPassword()) + "&d=" + m_selectedDevice.getDevID()
					+ "&at=true&l=1";
			// On API 11 and later the thread pool lets overlapping polls run side by side instead
			// of queueing on the serial executor.
			if (Build.VERSION.SDK_INT >= 11)
				mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strUrl);
			else
				mAuthTask.execute(strUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		// Back first closes an open drawer and only leaves the activity when it is closed.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.track, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		try {

			if (id == R.id.action_settings) {
				m_MapTypeDialog.show();
				return true;
			} else if (id == R.id.autozoom) {
				// Flips follow-the-marker mode used by animateMarker and swaps the icon to match;
				// the call then still reaches super.
				m_blAutoZoom = (m_blAutoZoom) ? false : true;
				if (m_blAutoZoom)
					item.setIcon(R.drawable.autozoom);
				else
					item.setIcon(R.drawable.autozoomdisabled);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();
		try {

			// Each destination cancels both timers before starting the next activity; onResume
			// starts fresh ones if the user comes back.
			if (id == R.id.home) {
				if (timer != null)
					timer.cancel();
				if (animatedtimer != null)
					animatedtimer.cancel();
				Intent intent = new Intent(this, HomeActivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);

			} else if (id == R.id.last_pos) {
				if (timer != null)
					timer.cancel();
				if (animatedtimer != null)
					animatedtimer.cancel();
				Intent intent = new Intent(this, LastPosListActivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);
			} else if (id == R.id.history) {
				if (timer != null)
					timer.cancel();
				if (animatedtimer != null)
					animatedtimer.cancel();
				Intent intent = new Intent(this, HistoryListActivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);

			} else if (id == R.id.car_group) {
				if (timer != null)
					timer.cancel();
				if (animatedtimer != null)
					animatedtimer.cancel();
				Intent intent = new Intent(this, GroupCarMapActivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);
			} else if (id == R.id.repport) {
				if (timer != null)
					timer.cancel();
				if (animatedtimer != null)
					animatedtimer.cancel();
				Intent intent = new Intent(this, MainReportListActivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);
			} else if (id == R.id.alarm) {
				if (timer != null)
					timer.cancel();
				if (animatedtimer != null)
					animatedtimer.cancel();
				Intent intent = new Intent(this, AlarmListActivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);
			} else if (id == R.id.abonement) {
				if (timer != null)
					timer.cancel();
				if (animatedtimer != null)
					animatedtimer.cancel();
				Intent intent = new Intent(this, AbonnementActivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);
			} else if (id == R.id.turn_off_on) {
				Intent intent = new Intent(this, TurnONOFFActivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);
			} else if (id == R.id.nav_share) {
				if (timer != null)
					timer.cancel();
				if (animatedtimer != null)
					animatedtimer.cancel();
				Intent intent = new Intent(this, NotificationListActivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);
			} else if (id == R.id.nav_radar) {
				if (timer != null)
					timer.cancel();
				if (animatedtimer != null)
					animatedtimer.cancel();
				Intent intent = new Intent(this, RadarAcivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);
			}

			else if (id == R.id.logout) {
				if (timer != null)
					timer.cancel();
				if (animatedtimer != null)
					animatedtimer.cancel();
				// Logout blanks the stored credentials with a synchronous commit before opening
				// the login screen; this activity is not finished.
				if (sharedpreferences != null) {
					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putString("Account", "");
					editor.putString("Username", "");
					editor.putString("Password", "");
					editor.commit(); // apply changes
				}
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);

			}
			// The drawer is closed for every item, including ids no branch matched.
			DrawerLayout drawer = findViewById(R.id.drawer_layout);
			drawer.closeDrawer(GravityCompat.START);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Added to both latitude and longitude of every plotted point; at 0 positions are unchanged.
	 */
	private double m_db = 0;

	@Override
	public void onMapReady(GoogleMap googleMap) {
		try {
			m_Map = googleMap;
			// Empties the marker cache so the plotMarkers call below adds every device as a new
			// marker.
			clearMarker();
			this.m_Map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					try {
						m_selected = true;
						marker.showInfoWindow();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning false keeps the map's default click behaviour of centring the
					// camera and showing the info window.
					return false;
				}
			});
			this.m_Map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng latLng) {
					try {
						m_selected = false;
						if (m_markers != null) {
							for (Map.Entry<String, Marker> entryCars : m_markers.entrySet()) {
								Marker clsMark = m_markers.get(entryCars.getKey());
								clsMark.hideInfoWindow();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			UiSettings mapSettings;
			mapSettings = m_Map.getUiSettings();
			mapSettings.setCompassEnabled(false);
			mapSettings.setZoomControlsEnabled(true);
			mapSettings.setMyLocationButtonEnabled(false);

			if (sharedpreferences != null) {
				// 0 means no type was stored, so hybrid is the default; a stored type is applied
				// and the dialog's radios are synced.
				int mapType = sharedpreferences.getInt("MapChanges", 0);
				if (mapType != 0) {
					m_Map.setMapType(mapType);
				} else
					m_Map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				updateMapTypeDialog();

			}
			// Plots data that arrived before the map was ready; with no cache yet, it does
			// nothing.
			plotMarkers(m_hmMap);
			setupMapTooltip();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public GoogleMap.OnInfoWindowClickListener getInfoWindowClickListener() {
		return new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				m_selected = true;
			}
		};
	}

	private void updateMapTypeDialog() {
		try {
			// A type other than the four listed leaves every radio button as it was.
			switch (m_Map.getMapType()) {
			case GoogleMap.MAP_TYPE_NORMAL:
				radioNormale.setChecked(true);
				break;
			case GoogleMap.MAP_TYPE_SATELLITE:
				radioSattelite.setChecked(true);
				break;
			case GoogleMap.MAP_TYPE_TERRAIN:
				radioTerrain.setChecked(true);
				break;
			case GoogleMap.MAP_TYPE_HYBRID:
				radioHybrid.setChecked(true);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void plotMarkers(LinkedHashMap<String, DeviceData> _hmMap) {
		try {
			// Only a non-empty result replaces the cache, so an empty response keeps the previous
			// devices but plots nothing.
			if (_hmMap != null && _hmMap.size() > 0)
				this.m_hmMap = _hmMap;
			if (m_Map != null && m_user != null && _hmMap != null && _hmMap.size() > 0) {
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (Map.Entry<String, DeviceData> entry : m_hmMap.entrySet()) {
					DeviceData clsDev = m_hmMap.get(entry.getKey());
					if (clsDev != null) {

						// Coordinates arrive as strings; a bad value throws NumberFormatException,
						// which the catch below turns into a dismissed dialog.
						LatLng location = new LatLng(Double.valueOf(clsDev.getLatitude()) + m_db,
								Double.valueOf(clsDev.getLongitude()) + m_db);
						final MarkerOptions marker = new MarkerOptions().position(location).title(clsDev.getDevID());

						if (clsDev.getRawDataObject() != null)
							marker.icon(BitmapDescriptorFactory.fromResource(MarkerUtil.getDefImageMarker(
									clsDev.getRawDataObject().getIgnition(), clsDev.getSpeed(), clsDev.getHeadingDesc())));
						// Gauges are set for each device in turn, so with several devices the last
						// one in map order is shown.
						speedometer.setSpeed(clsDev.getSpeed());
						m_txtOdometer.setText(MarkerUtil.getFormateODOMETER(clsDev.getOdometer()));
						m_compass.setImageResource(
								MarkerUtil.getDrawable(clsDev.getHeadingDesc().toLowerCase(), getApplicationContext()));

						// A known device is animated only when its position changed; a new one
						// gets a marker and is added to the bounds used for the first camera fit.
						if (m_markers.containsKey(clsDev.getDevID())) {
							if (!isEqualLocation(m_markers.get(clsDev.getDevID()).getPosition(), location))
								animateMarker(clsDev, m_markers.get(clsDev.getDevID()), location, false);
						} else {
							m_markers.put(clsDev.getDevID(), m_Map.addMarker(marker));
							m_devmarkers.put(clsDev.getDevID(), clsDev);
							builder.include(location);
						}
						if (m_selected) {
							if (m_markers.containsKey(clsDev.getDevID()))
							{
								m_markers.get(clsDev.getDevID()).showInfoWindow();
							}
						}

					}
				}
				// First plot: fit all new markers with 10 px padding, then use the saved zoom if
				// one exists, otherwise zoom out two levels from the fit, e.g. a fitted 17 becomes
				// 15.
				if (m_blFirstTime) {
					m_Map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
					if (sharedpreferences != null && sharedpreferences.getFloat("MapZoomP", -1) != -1)
						m_Map.moveCamera(CameraUpdateFactory.zoomTo(sharedpreferences.getFloat("MapZoomP", -1)));
					else
						m_Map.moveCamera(CameraUpdateFactory.zoomTo(m_Map.getCameraPosition().zoom - 2f));

					m_blFirstTime = false;
					setProgressBarIndeterminateVisibility(false);
					m_progressDialog.dismiss();
				}
			}
			// Runs on every plot, but saveZoom installs its listener only once.
			saveZoom();
		} catch (Exception e) {
			e.printStackTrace();
			setProgressBarIndeterminateVisibility(false);
			m_progressDialog.dismiss();
		}
	}

	/**
	 * Exact double comparison, so any difference, however small, counts as a move and starts an
	 * animation.
	 */
	private boolean isEqualLocation(LatLng latLng, LatLng location) {
		if (latLng.latitude == location.latitude && latLng.longitude == location.longitude)
			return true;
		else
			return false;
	}

	private void setupMapTooltip() {
		try {
			this.m_Map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
				@Override
				public View getInfoWindow(final Marker marker) {
					// Returning null here makes the map draw its default frame around the view
					// from getInfoContents.
					return null;
				}

				@Override
				public View getInfoContents(final Marker marker) {
					View v = null;
					try {
						v = getLayoutInflater().inflate(R.layout.marker_window, null);

						if (m_user != null) {
							if (m_hmMap != null) {

								{
									if (m_hmMap != null && m_hmMap.size() > 0) {

										TextView txtDevName = v.findViewById(R.id.markerDevName);

										// only the first device of the map is shown
										for (Map.Entry<String, DeviceData> entry : m_hmMap.entrySet()) {

											DeviceData clsData = m_hmMap.get(entry.getKey());
											txtDevName.setText(clsData.getDevName());
											((TextView) v.findViewById(R.id.markerDevDate)).setText(
													MarkerUtil.getFormatedDate(Long.valueOf(clsData.getDate()) * 1000,
															clsData.getTimezone()));
											((TextView) v.findViewById(R.id.markerDevState))
													.setText(MarkerUtil.getTooltipFormat(clsData.getRawDataObject().getIgnition(),
															clsData.getSpeed(), clsData.getSpeedUnit(),
															getApplicationContext(), clsData.getEquipmentType()));
											((ImageView) v.findViewById(R.id.imgVSign)).setImageResource(MarkerUtil.getSignal(clsData));
											((TextView) v.findViewById(R.id.txtSpeed)).setText(String.valueOf(clsData.getSpeed()));

											((TextView) v.findViewById(R.id.tempVolt)).setText(
													MarkerUtil.getTempVoltText(clsData, getString(R.string.tempVolt)));
											TextView txtAddress = v.findViewById(R.id.adressetooltip);
											// A non-empty io84 value is parsed as a number and
											// shown after the level label, e.g. "12.5" shows as
											// 12.5.
											if (clsData.getRawDataObject().getio84() != null && !clsData.getRawDataObject().getio84().equals("")) {
												float f = Double.valueOf(clsData.getRawDataObject().getio84()).floatValue();
												txtAddress.setText(getString(R.string.lvl) + ": " + f);

											}
											break;
										}

									}
								}
							}

						}
					} catch (NumberFormatException e) {
						// Only number-format failures are caught here; the view is then returned
						// with whatever fields were already filled.
						e.printStackTrace();
					}
					return v;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes the map type right away but stores nothing; onMapParamButtonClicked saves the
	 * choice.
	 */
	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();
		try {
			// Check which radio button was clicked
			switch (view.getId()) {
			case R.id.normal:
				if (checked)
					if (m_Map != null) {
						m_Map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					}
				break;
			case R.id.satellite:
				if (checked)
					if (m_Map != null) {
						m_Map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					}
				break;
			case R.id.terrain:
				if (checked)
					if (m_Map != null) {
						m_Map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
					}
				break;
			case R.id.hybrid:
				if (checked)
					if (m_Map != null) {
						m_Map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onMapParamButtonClicked(View view) {
		// save preference
		try {
			if (sharedpreferences != null) {
				SharedPreferences.Editor editor = sharedpreferences.edit();
				// Stores whichever type is showing now; onMapReady reads it back on the next
				// start.
				editor.putInt("MapChanges", m_Map.getMapType());
				editor.commit(); // apply changes
			}
			m_MapTypeDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Slides a marker from its current spot to toPosition over 3000 ms, one frame about every 16
	 * ms, on the main thread's Handler. When auto-zoom is on, the camera follows the marker each
	 * frame. At the end it snaps to the exact target, refreshes the icon and reopens the info
	 * window if a marker is selected.
	 */
	public void animateMarker(DeviceData clsDev, final Marker marker, final LatLng toPosition,
			final boolean hideMarker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = m_Map.getProjection();
		Point startPoint = proj.toScreenLocation(marker.getPosition());
		// The start point is taken through a screen-pixel round trip, so it can differ slightly
		// from the marker's stored position.
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 3000;
		// The icon shows the new ignition, speed and heading before the move starts.
		if (clsDev.getRawDataObject() != null)
			m_markers.get(clsDev.getDevID())
					.setIcon(BitmapDescriptorFactory.fromResource(MarkerUtil.getDefImageMarker(
							clsDev.getRawDataObject().getIgnition(), clsDev.getSpeed(), clsDev.getHeadingDesc())));
		final Interpolator interpolator = new LinearInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// Linear progress, e.g. 1500 ms into 3000 gives t = 0.5, the midpoint; the last
				// frame can have t a little over 1 and overshoot slightly until the snap below.
				float t = interpolator.getInterpolation((float) elapsed / duration);
				double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
				double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				if (m_blAutoZoom) {
					m_Map.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
				}

				if (t < 1.0) {
					// Post again 16ms later.
					handler.postDelayed(this, 16);
				} else {
					if (hideMarker) {
						marker.setVisible(false);
					} else {
						marker.setVisible(true);
					}
					// Snaps to the exact target so rounding from the interpolation and the pixel
					// round trip leaves no drift.
					m_markers.get(clsDev.getDevID()).setPosition(toPosition);
					if (clsDev.getRawDataObject() != null)
						m_markers.get(clsDev.getDevID())
								.setIcon(BitmapDescriptorFactory.fromResource(MarkerUtil.getDefImageMarker(
										clsDev.getRawDataObject().getIgnition(), clsDev.getSpeed(), clsDev.getHeadingDesc())));
					if (m_selected)
					{
						m_markers.get(clsDev.getDevID()).showInfoWindow();
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops both timers so no poll or progress step runs after the activity is gone.
		super.onDestroy();
		try {
			if (timer != null)
				timer.cancel();
			if (animatedtimer != null)
				animatedtimer.cancel();
			if (m_progressDialog != null)
				m_progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches one response off the main thread and handles it on the main thread, where it may
	 * plot, hide the loading state or send the user to login.
	 */
	public class UserLoginTask extends AsyncTask<String, Void, String> {
		private final String mEmail;
		private final String mPassword;

		UserLoginTask(String email, String password) {
			mEmail = email;
			mPassword = password;
		}

		@Override
		protected String doInBackground(String... params) {
			// Returns the raw response body as the string handed to onPostExecute.
			return ServiceUtil.GET(params[0]);
		}

		@Override
		protected void onPostExecute(final String result) {
			ParseData clsParser = new ParseData();

			try {
				// Any parse failure, including a missing body, goes to the catch, which hides the
				// loading state.
				JSONObject object = new JSONObject(result);
				String error = clsParser.getItemFromString(object, "Error");
				// No "Error" item means device data; an error stops polling and opens the login
				// screen.
				if (error == null) {
					LinkedHashMap<String, DeviceData> listData = clsParser.parseData(object);
					plotMarkers(listData);
					// An empty list never reaches the first-plot branch, so the loading state is
					// hidden here instead.
					if (listData.isEmpty()) {
						setProgressBarIndeterminateVisibility(false);
						m_progressDialog.dismiss();
					}
				} else {
					if (timer != null)
						timer.cancel();
					if (animatedtimer != null)
						animatedtimer.cancel();
					setProgressBarIndeterminateVisibility(false);
					m_progressDialog.dismiss();
					Intent intent = new Intent(LastPosSingleMapActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
				setProgressBarIndeterminateVisibility(false);
				m_progressDialog.dismiss();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Markers are rebuilt from the next response; m_blFirstTime stays false, so the camera is
		// not fitted again.
		clearMarker();
		// Leaving through the drawer cancels the timers, so each resume starts new ones.
		if (timer != null)
			timer.cancel();
		if (animatedtimer != null)
			animatedtimer.cancel();
		// New timers are needed here because the ones cancelled above cannot be scheduled again.
		timer = new Timer();
		animatedtimer = new Timer();
		// The first poll waits one interval; the TimerTask runs on the timer thread, so the
		// request is started from the UI thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callService();
					}
				});
			}
		}, intSched, intSched);
		// Steps the bar every tenth of the poll interval, e.g. every 600 ms for a 6000 ms
		// interval, so it fills about once per poll.
		animatedtimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Shows 1 up to 11; once it has shown a value above 10 it resets to 0
							// and increments, so the next shown value is 1 again.
							m_progressBar.setProgress(intProg);
							if (intProg > 10)
								intProg = 0;
							intProg++;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}, 60, intSched / 10);
	}

	/**
	 * Each clear is guarded on its own so that a map that is not ready yet does not stop the
	 * caches from being emptied.
	 */
	private void clearMarker() {
		try {

			m_Map.clear();
		} catch (Exception e) {

		}
		try {
			m_markers.clear();
		} catch (Exception e) {

		}
		try {
			m_devmarkers.clear();
		} catch (Exception e) {

		}
	}

	/**
	 * One-shot flag so the camera listener is installed only once.
	 */
	private boolean blMapZoom = true;

	private void saveZoom() {
		try {
			if (blMapZoom)
				if (m_Map != null) {

					// Every camera move, including auto-zoom following and the first fit, stores
					// the zoom that the next first plot restores.
					m_Map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
						@Override
						public void onCameraMove() {
							CameraPosition position = m_Map.getCameraPosition();
							if (sharedpreferences != null) {
								SharedPreferences.Editor editor = sharedpreferences.edit();
								editor.putFloat("MapZoomP", position.zoom);
								editor.commit(); // apply changes
							}
						}
					});
					blMapZoom = !blMapZoom;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
