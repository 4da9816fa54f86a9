/*
 * Builds a per-device report of readings over a time range: seven line charts plus several summary
 * text fields. onCreate reads the user, the device and the range from the launching Intent,
 * configures each chart with createChart or createMultipleChart, then calls callHistService, which
 * builds a request URL and starts UserLoginTask on a background thread. The task downloads the
 * response text while posting its size to a progress dialog. On the UI thread, onPostExecute then
 * parses it with ParseData, sorts the readings by date, sorts the ignition-on readings into
 * per-series TreeMaps, computes totals and passes the series to setData or setCombinedData. The
 * options menu picks a new range through four stacked pickers and reloads once the end time is
 * set, and the drawer starts other activities, passing the user along.
 */
package gpstracker.lexusingenierie.com.geotech;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import gpstracker.lexusingenierie.com.geotech.data.DeviceData;
import gpstracker.lexusingenierie.com.geotech.data.UserData;
import gpstracker.lexusingenierie.com.geotech.utils.MarkerUtil;
import gpstracker.lexusingenierie.com.geotech.utils.MyMarkerView;
import gpstracker.lexusingenierie.com.geotech.utils.ParseData;
import gpstracker.lexusingenierie.com.geotech.utils.ServiceUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class ConsuptionActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * The four picker dialogs are rebuilt on every date-menu click; only the end-time picker's
     * callback starts a reload.
     */
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private TimePickerDialog fromTimePickerDialog;
    private TimePickerDialog toTimePickerDialog;
    private LineChart mChartCarburant;
    private LineChart mChartCarburantKM;
    private LineChart mChartAccelerator;
    private LineChart mChartODO;
    private LineChart mChartRPM;
    private LineChart mChartSpeed;
    private LineChart mChartTemperature;

    /**
     * Shown by callHistService and dismissed in onPostExecute; the download loop changes its
     * message from the worker thread through runOnUiThread.
     */
    ProgressDialog m_progressDialog;
    private UserData m_user=null;
    private DeviceData m_selectedDevice;
    /**
     * Holds the latest download task; callHistService makes a new instance each time, because an
     * AsyncTask can be executed only once.
     */
    private UserLoginTask mAuthTask = null;
    /**
     * Range bounds in epoch milliseconds. They start from the MarkerUtil defaults, are overridden
     * by the "from"/"to" extras or by the pickers, and are sent as the rf and rt query values.
     */
    private long m_lngFromDate=MarkerUtil.getFromDate();
    private long m_lngToDate=MarkerUtil.getToDate();
    private LinkedHashMap<String,DeviceData> m_lstDevice;
    private String m_strDevKey;
    /**
     * Read by callHistService to get the server URL and cleared on logout; stays null if fetching
     * the default preferences failed in onCreate.
     */
    private SharedPreferences sharedpreferences;
    /**
     * These text views are filled only in onPostExecute, after a successful parse.
     */
    private TextView txtdate1;
    private TextView txtdate2;
    private TextView txttotalConsuption;
    private TextView txttotalOilAdded;
    private TextView txttotalOilAddedP;
    private TextView txtHistoryOilLevel;
    private TextView txtHistoryOilLevelP;
    private TextView txttemperatureMotor;
    private TextView txtKMDB;
    private TextView txtKMFIN;
    private TextView txtKM;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consuption);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // The preferences must be loaded before callHistService below, because that call reads the
        // server URL from them.
        try{
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        try{
            // The user and device extras feed the query string and the title; the user is also
            // passed on to every activity started from the drawer.
            m_user=(UserData) this.getIntent().getSerializableExtra("userInfo");
            m_selectedDevice=(DeviceData) this.getIntent().getSerializableExtra("selectedDev");
            // getLongExtra falls back to the values already in the fields, the MarkerUtil
            // defaults, when the launching Intent carries no "from" or "to".
            m_lngFromDate=this.getIntent().getLongExtra("from",m_lngFromDate);
            m_lngToDate=this.getIntent().getLongExtra("to",m_lngToDate);


            // All views used later by onPostExecute are assigned in this block. An exception here
            // skips callHistService as well, so the screen stays empty.
            txtdate1=findViewById(R.id.date1);
            txtdate2=findViewById(R.id.date2);
            txttotalConsuption=findViewById(R.id.totalConsuption);
            txttotalOilAdded=findViewById(R.id.totalOilAdded);
            txttotalOilAddedP=findViewById(R.id.totalOilAddedPercent);
            txtHistoryOilLevel=findViewById(R.id.txtHistoryOilLevel);
            txtHistoryOilLevelP=findViewById(R.id.txtHistoryOilLevelPurcent);
            txttemperatureMotor=findViewById(R.id.temperatureMotor);
            txtKMDB=findViewById(R.id.txtKMDB);
            txtKMFIN=findViewById(R.id.txtKMFIN);
            txtKM=findViewById(R.id.txtKM);
            mChartCarburant=findViewById(R.id.chartCarburant);
            // createMultipleChart enables both Y axes and the legend, for the charts that later
            // receive two or three series. The configured chart is returned and stored back in the
            // same field.
            mChartCarburant=createMultipleChart(mChartCarburant);

            mChartCarburantKM=findViewById(R.id.chartCarburantKM);
            mChartCarburantKM=createMultipleChart(mChartCarburantKM);

            mChartAccelerator=findViewById(R.id.chartAccelerator);
            // createChart sets up a single-series chart: left axis only and no legend.
            mChartAccelerator=createChart(mChartAccelerator);

            mChartODO=findViewById(R.id.mChartODO);
            mChartODO=createMultipleChart(mChartODO);

            mChartSpeed=findViewById(R.id.chartSpeed);
            mChartSpeed=createChart(mChartSpeed);

            mChartRPM=findViewById(R.id.chartRPM);
            mChartRPM=createChart(mChartRPM);

            mChartTemperature=findViewById(R.id.chartTemperature);
            mChartTemperature=createChart(mChartTemperature);

            callHistService();

        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Runs outside the try block, so it relies on the "selectedDev" extra having been read.
        getSupportActionBar().setTitle(m_selectedDevice.getDevName()+" "+getString(R.string.canbusRepport));

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer icon to the drawer; syncState makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }
    /**
     * Starts one download of the device's readings for the current range. The progress dialog
     * opened here is closed by the task's onPostExecute, and any exception while building or
     * starting the task is only printed.
     */
    private void callHistService() {
        try {
            setProgressBarIndeterminateVisibility(true);
            m_progressDialog = ProgressDialog.show(this,getString(R.string.data_loading),
                    getString(R.string.please_wait));
            // The constructor receives the user name and password, but the request itself carries
            // the credentials in the URL built below.
            mAuthTask = new UserLoginTask(m_user.getUsername(), m_user.getPassword());
            String strURL=ServiceUtil.getServerURL(sharedpreferences);
            // The account, user name and password are URI-encoded before being appended. The
            // device id and the two millisecond range bounds are appended as they are, after the
            // server URL from the preferences.
            strURL+="&a="+Uri.encode(m_user.getAccount())+"&u="+Uri.encode(m_user.getUsername())+"&p="+Uri.encode(m_user.getPassword())+"&d="+m_selectedDevice.getDevID()+
                    "&at=true&rf="+m_lngFromDate+"&rt="+m_lngToDate+"&h=true&l=600000";

            // executeOnExecutor exists from API 11 on. The thread pool lets this download run
            // alongside other AsyncTasks instead of waiting on the serial default executor.
            if (Build.VERSION.SDK_INT >= 11) {
                mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strURL);
            } else {
                mAuthTask.execute(strURL);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Draws one series on the left axis and tints that axis with the series colour. An empty list
     * leaves the chart as it was, so a range with no matching readings keeps any previous data.
     */
    private void setData(ArrayList<Entry> array, LineChart mChart,int color) {
        try {
            if (array.size() > 0) {
                // The "Serie" label is never shown, because createChart disables the legend on
                // every chart passed here.
                LineDataSet set1 = new LineDataSet(array, "Serie");
                set1.setAxisDependency(YAxis.AxisDependency.LEFT);
                set1.setColor(color);
                set1.setLineWidth(2.5f);
                set1.setCircleColor(color);
                set1.setCircleRadius(5f);
                set1.setFillColor(color);
                set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                set1.setDrawValues(true);
                set1.setValueTextSize(10f);
                set1.setValueTextColor(color);

                // These later setters override the value-text settings just above, so point values
                // end up hidden and the white 9f styling has no visible effect.
                set1.setValueTextColor(Color.WHITE);
                set1.setValueTextSize(9f);
                set1.setDrawValues(false);
                mChart.getAxisLeft().setTextColor(color);
                mChart.getAxisLeft().setAxisLineColor(color);
                LineData data = new LineData(set1);
                data.setValueTextColor(Color.WHITE);
                data.setValueTextSize(9f);
                mChart.setData(data);
                mChart.animateX(1000);

                mChart.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Draws two series: the first on the left axis and the second on the right axis, each axis
     * tinted with its series colour. Nothing is drawn unless both lists are non-empty, so one
     * missing sensor leaves the whole chart unchanged.
     */
    private void setCombinedData(ArrayList<Entry> array, String label,int color,ArrayList<Entry> array1, String label1,int color1,LineChart mChart) {
        try {
            if (array.size() > 0&&array1.size() > 0) {
                List<ILineDataSet> sets=new ArrayList<ILineDataSet>();

                mChart.getAxisRight().setTextColor(color1);
                mChart.getAxisRight().setAxisLineColor(color1);

                mChart.getAxisLeft().setTextColor(color);
                mChart.getAxisLeft().setAxisLineColor(color);

                sets.add(getLineData(array,label,color,YAxis.AxisDependency.LEFT));
                sets.add(getLineData(array1,label1,color1,YAxis.AxisDependency.RIGHT));

                LineData data = new LineData(sets);
                data.setValueTextColor(Color.WHITE);
                data.setValueTextSize(9f);
                // Switching values off on the LineData overrides the setDrawValues(true) that
                // getLineData sets on each set.
                data.setDrawValues(false);
                mChart.setData(data);
                mChart.animateX(1000);

                mChart.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Three-series version: the second and third series both use the right axis, which takes only
     * the second colour. All three lists must be non-empty, otherwise the chart is left untouched.
     */
    private void setCombinedData(ArrayList<Entry> array, String label,int color,ArrayList<Entry> array1, String label1,int color1,ArrayList<Entry> array2, String label2,int color2,LineChart mChart) {
        try {
            if (array.size() > 0&&array1.size() > 0&&array2.size() > 0) {
                List<ILineDataSet> sets=new ArrayList<ILineDataSet>();

                mChart.getAxisRight().setTextColor(color1);
                mChart.getAxisRight().setAxisLineColor(color1);

                mChart.getAxisLeft().setTextColor(color);
                mChart.getAxisLeft().setAxisLineColor(color);

                sets.add(getLineData(array,label,color,YAxis.AxisDependency.LEFT));
                sets.add(getLineData(array1,label1,color1,YAxis.AxisDependency.RIGHT));
                sets.add(getLineData(array2,label2,color2,YAxis.AxisDependency.RIGHT));

                LineData data = new LineData(sets);
                data.setValueTextColor(Color.WHITE);
                data.setValueTextSize(9f);
                data.setDrawValues(false);
                mChart.setData(data);
                mChart.animateX(1000);

                mChart.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds one styled dataset bound to the given axis. Callers decide the axis, and they later
     * disable value labels on the combined data.
     */
    private LineDataSet getLineData(ArrayList<Entry> array,  String label,int color,YAxis.AxisDependency axisDependency){
        LineDataSet set1 = new LineDataSet(array, label);
        set1.setColor(color);
        set1.setLineWidth(2.5f);
        set1.setCircleColor(color);
        set1.setCircleRadius(5f);
        set1.setFillColor(color);
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setDrawValues(true);
        set1.setValueTextSize(10f);
        set1.setValueTextColor(color);
        set1.setAxisDependency(axisDependency);
        return set1;
    }
    /**
     * Shared setup for the single-series charts. It enables touch, drag, pinch zoom and a
     * MyMarkerView popup, hides the legend and the right axis, and formats X values as clock
     * times.
     */
    private LineChart createChart(LineChart mChart){
        mChart.getDescription().setEnabled(false);

        // enable touch gestures
        mChart.setTouchEnabled(true);

        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(true);

        mChart.setBackgroundColor(Color.WHITE);

        // set custom chart offsets (automatic offset calculation is hereby disabled)
        mChart.setViewPortOffsets(0f, 0f, 0f, 0f);

        mChart.setPinchZoom(true);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        // Gives the marker the chart so it can keep its popup within the chart bounds.
        mv.setChartView(mChart); // For bounds control
        mChart.setMarker(mv); // Set the marker to the chart
        mChart.getLegend().setEnabled(false);
        //==============X axis============================
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.TOP_INSIDE);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setTextColor(Color.rgb(5,57,140));
        xAxis.setCenterAxisLabels(true);


        // The X values are epoch seconds, so a granularity of 1 means labels are spaced at least
        // one second apart.
        xAxis.setGranularity(1f);
        // Converts an X value in seconds to a local "HH:mm" label. For example, 3600f becomes
        // 3,600,000 ms, which prints as 01:00 in a UTC time zone.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            private SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                long millis = Float.valueOf(value).longValue() * 1000;
                return mFormat.format(new Date(millis));
            }
        });
        //========Left Axis==================================
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);
        // A negative Y offset moves the inside labels up off their grid lines.
        leftAxis.setYOffset(-9f);

        leftAxis.setTextColor(Color.rgb(5,57,140));
        //========Right Axis==================================
        YAxis rightAxis = mChart.getAxisRight();
        // Single-series charts only use the left axis, because setData binds every series to LEFT.
        rightAxis.setEnabled(false);


        return mChart;
    }
    /**
     * Same base setup as createChart, but it also enables the right axis and a legend for the
     * charts filled by setCombinedData. Both axes draw their labels inside the plot.
     */
    private LineChart createMultipleChart(LineChart mChart){
        mChart.getDescription().setEnabled(false);

        mChart.setTouchEnabled(true);

        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(true);

        // set an alternative background color
        mChart.setBackgroundColor(Color.WHITE);
        mChart.setViewPortOffsets(0f, 0f, 0f, 0f);
        mChart.setPinchZoom(true);

        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        mv.setChartView(mChart); // For bounds control
        mChart.setMarker(mv);


        XAxis x = mChart.getXAxis();
        x.setPosition(XAxis.XAxisPosition.TOP_INSIDE);
        x.setTextSize(10f);
        x.setTextColor(Color.WHITE);
        x.setDrawAxisLine(false);
        x.setDrawGridLines(true);
        x.setTextColor(Color.rgb(5,57,140));
        x.setCenterAxisLabels(true);
        x.setGranularity(1f);
        // Same seconds-to-"HH:mm" conversion as in createChart; each formatter keeps its own
        // SimpleDateFormat.
        x.setValueFormatter(new IAxisValueFormatter() {
            private SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                long millis = Float.valueOf(value).longValue() * 1000;
                return mFormat.format(new Date(millis));
            }
        });

        // The legend sits below the plot, centred, and wraps long series labels onto extra lines.
        Legend l = mChart.getLegend();
        l.setWordWrapEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        rightAxis.setEnabled(true);
        rightAxis.setDrawGridLines(true);
        rightAxis.setGranularityEnabled(true);
        rightAxis.setDrawAxisLine(true);
        // The right axis labels are pushed down by 9 while the left ones are pushed up by 9, so
        // the two axes' labels do not overlap at the same heights.
        rightAxis.setYOffset(9f);

        rightAxis.setTextColor(Color.rgb(5,57,140));
        rightAxis.setDrawLabels(true);
        rightAxis.setDrawTopYLabelEntry(true);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setEnabled(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setYOffset(-9f);
        leftAxis.setTextColor(Color.rgb(5,57,140));
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawTopYLabelEntry(true);

        return mChart;
    }




    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; the activity is finished only when the drawer is
        // already closed.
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
        getMenuInflater().inflate(R.menu.temperature, menu);
        return true;
    }

    /**
     * Only the date action is handled here; other items, or the date action when building the
     * dialogs throws, fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_date) {
            try {
                Calendar newCalendar = Calendar.getInstance();
                // The start picker defaults to yesterday. On the 1st the day would become 0, so it
                // is clamped to 1 and then matches the end picker's day.
                int currentDay=newCalendar.get(Calendar.DAY_OF_MONTH)-1;
                if(currentDay<1){
                    currentDay=1;
                }

                // Calendar.getInstance carries the current time of day, so picking a date sets
                // m_lngFromDate to that date at the present hour, minute and second. The time
                // picker then replaces only the hour and minute.
                fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        m_lngFromDate = newDate.getTime().getTime();
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), currentDay);


                // Reads m_lngFromDate back, so the chosen start date must already be stored. The
                // start-date dialog is dismissed before this one because it is stacked above it.
                fromTimePickerDialog = new TimePickerDialog(this, new  TimePickerDialog.OnTimeSetListener() {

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
                // The end picker defaults to today's date; like the start, it keeps the current
                // time until the end-time picker sets the hour and minute.
                toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        m_lngToDate = newDate.getTime().getTime();
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

                // This is the only callback that reloads data. Cancelling any of the four dialogs
                // can leave the range partly changed without a reload.
                toTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.setTimeInMillis(m_lngToDate);
                        newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        newDate.set(Calendar.MINUTE, minute);
                        m_lngToDate = newDate.getTime().getTime();
                        // Starts a new download, with a new progress dialog, for the updated
                        // range.
                        callHistService();
                    }
                }, newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), true);
                toDatePickerDialog.setTitle(getString(R.string.end_date));
                toTimePickerDialog.setTitle(getString(R.string.end_time));
                // Each show() puts its dialog on top of the previous one. The user therefore sees
                // the start date first, then the start time, the end date and finally the end
                // time.
                toTimePickerDialog.show();
                toDatePickerDialog.show();
                fromTimePickerDialog.show();
                fromDatePickerDialog.show();
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each menu entry starts its activity with the current user under "userInfo". The drawer is
     * closed on every path, and returning true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        try {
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

            } else if (id == R.id.nav_radar) {
                Intent intent = new Intent(this, RadarAcivity.class);
                intent.putExtra("userInfo", m_user);
                this.startActivity(intent);

            } else if (id == R.id.abonement) {
                Intent intent = new Intent(this, AbonnementActivity.class);
                intent.putExtra("userInfo", m_user);
                this.startActivity(intent);

            } else if (id == R.id.turn_off_on) {
                Intent intent = new Intent(this, TurnONOFFActivity.class);
                intent.putExtra("userInfo", m_user);
                this.startActivity(intent);

            } else if (id == R.id.nav_share) {
                Intent intent = new Intent(this, NotificationListActivity.class);
                intent.putExtra("userInfo", m_user);
                this.startActivity(intent);
            }else if(id == R.id.logout){
                if(sharedpreferences!=null){
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("Account", "");
                    editor.putString("Username", "");
                    editor.putString("Password", "");
                    // commit writes synchronously, so the cleared values are stored before the
                    // login screen starts.
                    editor.commit();
                }
                Intent intent=new Intent(this,LoginActivity.class);
                this.startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Fetches the report text off the UI thread, then parses it and fills the charts and totals in
     * onPostExecute on the UI thread. Download progress reaches the dialog through runOnUiThread,
     * not publishProgress.
     */
    public class UserLoginTask extends AsyncTask<String, Integer, String> {

        private final String mEmail;
        private final String mPassword;

        UserLoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }




        /**
         * Reads the whole response from the URL at index 0 into one string. Any exception returns
         * null, and the stream is closed in every case.
         */
        @Override
        protected String doInBackground(String... sUrl) {
            InputStream stream = null;
            try {
                URL url = new URL(sUrl[0]);
                stream = url.openStream();
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(stream));
                String line;
                // readLine strips line breaks, so the lines are joined with nothing between them;
                // this works for a JSON body, where the breaks carry no meaning.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                    // The size counts the characters collected so far. It switches to KB above
                    // 1024 characters, using integer division: 2500 characters shows as 2500/1024
                    // = 2 KB.
                    int sizeOfFile = builder.length();
                    String strSize=MarkerUtil.formatingDouble(Double.valueOf(sizeOfFile))+getString(R.string.B);
                    if(sizeOfFile>1024){
                        strSize=MarkerUtil.formatingDouble(Double.valueOf(sizeOfFile/1024))+getString(R.string.KB);
                    }
                    final String strMessage=getString(R.string.download)+" "+strSize;
                    // The dialog may only be changed on the UI thread, so every line read posts a
                    // message update there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                m_progressDialog.setMessage(strMessage);
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    });
                }
                return builder.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    if (stream != null) stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            Log.i("xxxxxxxxxxx", "");
        }

        /**
         * Runs on the UI thread with the downloaded text. An object containing "Error" sends the
         * user to the login screen. Any other object is parsed into readings, reduced to series
         * and totals, and drawn.
         */
        protected void onPostExecute(String result) {
            ParseData parseData = new ParseData();
            try {
                // A null result, from a failed download, cannot be parsed. The catch then prints
                // it and the finally block still closes the dialog.
                JSONObject root = new JSONObject(result);
                if (parseData.getItemFromString(root, "Error") != null) {
                    Intent intent = new Intent(ConsuptionActivity.this, LoginActivity.class);
                    startActivity(intent);

                } else {

                    LinkedHashMap<String, DeviceData> lstDevice = parseData.parseData(root);
                    txtdate1.setText(getString(R.string.from)+" "+MarkerUtil.getFormatedDate(m_lngFromDate,""));
                    txtdate2.setText(getString(R.string.To)+" "+MarkerUtil.getFormatedDate(m_lngToDate,""));
                    // m_lstDevice is reset to an empty map on each successful load.
                    m_lstDevice = new LinkedHashMap<String, DeviceData>();
                    List<DeviceData> lstGroupKey = new ArrayList<DeviceData>(lstDevice.values());
                    Collections.sort(lstGroupKey, new Comparator<DeviceData>() {
                        @Override
                        public int compare(DeviceData o1, DeviceData o2) {
                            // oldest first: the totals below use the first and last readings and refills in time order
                            return Long.valueOf(o1.getDate()).compareTo(Long.valueOf(o2.getDate()));
                        }
                    });
                    // TreeMaps keyed by the second value keep each series in ascending X order.
                    // Two readings in the same second keep only the later one in the sorted list.
                    TreeMap<Long,Entry> mAccelerator=new TreeMap<Long,Entry>();
                    TreeMap<Long,Entry> mCarburant=new TreeMap<Long,Entry>();
                    TreeMap<Long,Entry> mCarburantLVL=new TreeMap<Long,Entry>();
                    TreeMap<Long,Entry> mCarburantLVLPurcent=new TreeMap<Long,Entry>();
                    TreeMap<Long,Entry> mCarburantKM=new TreeMap<Long,Entry>();
                    TreeMap<Long,Entry> mRPM=new TreeMap<Long,Entry>();
                    TreeMap<Long,Entry> mTemperature=new TreeMap<Long,Entry>();
                    TreeMap<Long,Entry> mSpeed=new TreeMap<Long,Entry>();


                    // Accumulators for the summary fields. The "first" flags capture the earliest
                    // reading of each kind, and the "last" values end with the latest one.
                    float lastAddedLevel=0.0f;
                    float lastAddedPercentLevel=0.0f;
                    float totalAddedLevel=0.0f;
                    float totalAddedLevelPercent=0.0f;
                    boolean isFirstLitre=true;
                    boolean isFirstPercentLVL=true;
                    float lastLitre=0.0f;
                    float firstLitre=0.0f;
                    float temperatureMotor=0.0f;
                    float firstKM=0.0f;
                    float lastKM=0.0f;
                    boolean isFirstKM=true;

                    for (int k = 0; k < lstGroupKey.size(); k++) {
                        // Only readings whose ignition value is exactly "1" are used; a null
                        // ignition value fails the equals check and the reading is skipped.
                        if ("1".equals(lstGroupKey.get(k).getRawDataObject().getIgnition())) {
                            Long second = lstGroupKey.get(k).getFormatedSecondDate();
                            if (lstGroupKey.get(k).getRawDataObject().getio82() != null) {
                                mAccelerator.put(second,new Entry(lstGroupKey.get(k).getFormatedSecondDate().floatValue(), Double.valueOf(lstGroupKey.get(k).getRawDataObject().getio82()).floatValue()));
                            }
                            if (lstGroupKey.get(k).getRawDataObject().getio83() != null) {
                                // The io83 value is divided by 10 before charting and for the
                                // total. For example, a first value of 1234 and a last of 1500
                                // give 123.4 and 150.0, which shows a consumption of 26.6.
                                lastLitre=Double.valueOf(lstGroupKey.get(k).getRawDataObject().getio83()).floatValue()/10.0f;
                                if(isFirstLitre){
                                    firstLitre=lastLitre;
                                    isFirstLitre=!isFirstLitre;
                                }
                                mCarburant.put(second,new Entry(lstGroupKey.get(k).getFormatedSecondDate().floatValue(), lastLitre));
                            }
                            // Only upward steps between consecutive io84 readings are added. For
                            // example, readings 40, 35, 50, 48 add only 50 - 35 = 15, and the last
                            // level shown is 48.
                            if (lstGroupKey.get(k).getRawDataObject().getio84() != null) {

                                // refills are only counted from the second level reading on
                                if(isFirstPercentLVL){
                                    isFirstPercentLVL=!isFirstPercentLVL;
                                }else{

                                    if(lastAddedLevel<Double.valueOf(lstGroupKey.get(k).getRawDataObject().getio84()).floatValue()){
                                        totalAddedLevel+=Double.valueOf(lstGroupKey.get(k).getRawDataObject().getio84()).floatValue()-lastAddedLevel;
                                    }
                                    // io89 is tracked in parallel with io84 and read whenever io84
                                    // is present, giving the percentage total and the last
                                    // percentage level.
                                    if(lastAddedPercentLevel<Double.valueOf(lstGroupKey.get(k).getRawDataObject().getio89()).floatValue()){
                                        totalAddedLevelPercent+=Double.valueOf(lstGroupKey.get(k).getRawDataObject().getio89()).floatValue()-lastAddedPercentLevel;
                                    }
                                }
                                lastAddedLevel=Double.valueOf(lstGroupKey.get(k).getRawDataObject().getio84()).floatValue();
                                lastAddedPercentLevel=Double.valueOf(lstGroupKey.get(k).getRawDataObject().getio89()).floatValue();

                                mCarburantLVL.put(second,new Entry(lstGroupKey.get(k).getFormatedSecondDate().floatValue(), Double.valueOf(lstGroupKey.get(k).getRawDataObject().getio84()).floatValue()));
                                mCarburantLVLPurcent.put(second,new Entry(lstGroupKey.get(k).getFormatedSecondDate().floatValue(), Double.valueOf(lstGroupKey.get(k).getRawDataObject().getio89()).floatValue()));
                            }
                            if (lstGroupKey.get(k).getRawDataObject().getio87() != null) {
                                // Dividing the io87 value by 1000 gives the value charted and
                                // shown in km; for example, 152000 becomes 152.0.
                                float distance=Double.valueOf(lstGroupKey.get(k).getRawDataObject().getio87()).floatValue()/1000.0f;
                                if(isFirstKM){
                                    firstKM=distance;
                                    isFirstKM=!isFirstKM;
                                }
                                lastKM=distance;
                                mCarburantKM.put(second,new Entry(lstGroupKey.get(k).getFormatedSecondDate().floatValue(), distance));
                            }
                            if (lstGroupKey.get(k).getRawDataObject().getio85() != null) {
                                mRPM.put(second,new Entry(lstGroupKey.get(k).getFormatedSecondDate().floatValue(), Double.valueOf(lstGroupKey.get(k).getRawDataObject().getio85()).floatValue()));
                            }
                            if (lstGroupKey.get(k).getRawDataObject().getio81() != null) {
                                mSpeed.put(second,new Entry(lstGroupKey.get(k).getFormatedSecondDate().floatValue(), Double.valueOf(lstGroupKey.get(k).getRawDataObject().getio81()).floatValue()));
                            }
                            if (lstGroupKey.get(k).getRawDataObject().getio115() != null) {
                                // The temperature field ends up holding the latest io115 value in
                                // the range, and stays 0.0 when none was seen.
                                temperatureMotor=Double.valueOf(lstGroupKey.get(k).getRawDataObject().getio115()).floatValue();
                                mTemperature.put(second,new Entry(lstGroupKey.get(k).getFormatedSecondDate().floatValue(), Double.valueOf(lstGroupKey.get(k).getRawDataObject().getio115()).floatValue()));
                            }
                        }
                    }

                    setProgressBarIndeterminateVisibility(false);
                    // The dialog is dismissed here and again in the finally block, so error paths
                    // also close it.
                    m_progressDialog.dismiss();

                    txttemperatureMotor.setText(""+temperatureMotor);
                    txtHistoryOilLevel.setText(lastAddedLevel+" ");
                    txttotalOilAdded.setText(totalAddedLevel+" ");
                    txtHistoryOilLevelP.setText(lastAddedPercentLevel+" ");
                    txttotalOilAddedP.setText(totalAddedLevelPercent+" ");
                    // The consumption is the latest minus the earliest io83 reading (after the
                    // divide by 10), not a sum of the drops between readings; it stays 0 when no
                    // reading had io83.
                    txttotalConsuption.setText(MarkerUtil.formatingDoubleFromString(""+(lastLitre-firstLitre))+" "+getString(R.string.Litre));
                    txtKMDB.setText(Double.valueOf(firstKM)+" "+getString(R.string.km));
                    txtKMFIN.setText(Double.valueOf(lastKM)+" "+getString(R.string.km));
                    // The distance is the last minus the first km value; with a single reading, or
                    // none, it shows 0.0.
                    txtKM.setText(Double.valueOf(lastKM).doubleValue()-Double.valueOf(firstKM).doubleValue()+" "+getString(R.string.km));

                    // Each call builds new lists from the TreeMap values in key order. A chart
                    // gets data only when every series it needs is non-empty.
                    setCombinedData(new ArrayList<Entry>(mCarburant.values()),getString(R.string.consuption),Color.rgb(255,0,0),new ArrayList<Entry>(mCarburantLVL.values()),getString(R.string.lvl),Color.rgb(0,153,51),new ArrayList<Entry>(mCarburantLVLPurcent.values()),getString(R.string.lvlPercent),Color.rgb(66,134,244),mChartCarburant);
                    setCombinedData(new ArrayList<Entry>(mCarburant.values()),getString(R.string.consuption),Color.rgb(255,0,0),new ArrayList<Entry>(mCarburantKM.values()),getString(R.string.KM),Color.rgb(255,153,0),mChartCarburantKM);
                    setCombinedData(new ArrayList<Entry>(mCarburantKM.values()),getString(R.string.KM),Color.rgb(255,153,0),new ArrayList<Entry>(mCarburantLVL.values()),getString(R.string.lvl),Color.rgb(0,153,51),new ArrayList<Entry>(mCarburantLVLPurcent.values()),getString(R.string.lvlPercent),Color.rgb(66,134,244),mChartODO);
                    // Each single-series chart is filled from its own map; an empty map leaves
                    // that chart as it was.
                    setData(new ArrayList<Entry>(mAccelerator.values()),mChartAccelerator,Color.rgb(0,0,102));
                    setData(new ArrayList<Entry>(mRPM.values()),mChartRPM,Color.rgb(102,153,153));
                    setData(new ArrayList<Entry>(mTemperature.values()),mChartTemperature,Color.rgb(0,153,115));
                    setData(new ArrayList<Entry>(mSpeed.values()),mChartSpeed,Color.rgb(115,0,153));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Runs after success, error and parse failure alike, so the progress dialog never
                // stays open after the task ends.
                setProgressBarIndeterminateVisibility(false);
                m_progressDialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

}
