/*
 * Shows the user's tracked devices in a searchable list and, when one is tapped, opens a dialog
 * whose buttons become device-specific SMS commands for that device's phone number. The user
 * object arrives in the "userInfo" intent extra, and its device map fills the list at once.
 * callService then fetches a fresh device map in the background, and UserLoginTask parses it to
 * rebuild the adapter and the unfiltered copy the search bar filters. The list click stores the
 * chosen device in m_selectedDev, which sendSMS reads later, so a device must be picked before any
 * command button can produce a message. The navigation drawer passes the same user object on to
 * the app's other screens.
 */
package gpstracker.lexusingenierie.com.geotech;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gpstracker.lexusingenierie.com.geotech.data.DeviceData;
import gpstracker.lexusingenierie.com.geotech.data.UserData;
import gpstracker.lexusingenierie.com.geotech.utils.DeviceCustomAdapter;
import gpstracker.lexusingenierie.com.geotech.utils.ParseData;
import gpstracker.lexusingenierie.com.geotech.utils.ServiceUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class TurnONOFFActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    ListView deviceList;
    DeviceCustomAdapter devAdapter;
    /**
     * Latest device list, taken from the user's map; rebuilt after each successful server response
     * and handed to every new adapter.
     */
    ArrayList<DeviceData> devArray = null;
    private UserLoginTask mAuthTask;
    private UserData m_user = null;
    /**
     * Set only by a list click; sendSMS shows an error toast instead of sending while this is null
     * or has no phone number.
     */
    private DeviceData m_selectedDev = null;
    private TextView m_textName = null;
    /**
     * One dialog, built once in onCreate and reused for every device; only its title text changes
     * between clicks.
     */
    private Dialog m_TurnONOFFDialog = null;
    private CoordinatorLayout coordinatorLayout;
    private SharedPreferences sharedpreferences;
    private static final int REQUEST_SEND_SMS = 0;
    private SmsManager smsManager;
    /**
     * Number and text of the last command, kept so onRequestPermissionsResult can send them after
     * the user answers a permission request.
     */
    private String m_phoneNo = "";
    private String m_message = "";
    private EditText inputSearch;
    /**
     * Unfiltered copy of the device list that the search watcher filters from; it stays null until
     * the first successful server response.
     */
    private ArrayList<DeviceData> listDev;
    private static final String KSTR_ADMIN_PHONE = "0000000000";
    /**
     * Replaced by a new instance before each run, because an AsyncTask instance can execute only
     * once.
     */
    GeoCodeTask geoCodeTask = new GeoCodeTask();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The search bar is wired before devAdapter exists; this works because the watcher reads
        // devAdapter only when text changes.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_turn_onoff);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.iconmenu);


        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        //create search bar
        createSearchBar();

        try{
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // If the extra is missing, m_user is null and the getDevList call below throws; the
            // catch then leaves the list without an adapter.
            m_user = (UserData)getIntent().getSerializableExtra("userInfo");

            m_TurnONOFFDialog = new Dialog(TurnONOFFActivity.this);
            m_TurnONOFFDialog.setContentView(R.layout.dialog_turnonoff);
            m_TurnONOFFDialog.setTitle(getString(R.string.turnonoff));
            m_textName = m_TurnONOFFDialog.findViewById(R.id.turnonofftitle);

            devArray = new ArrayList<DeviceData>(m_user.getDevList().values());
            devAdapter = new DeviceCustomAdapter(TurnONOFFActivity.this, R.layout.row, devArray);
            deviceList =findViewById(R.id.listView);
            deviceList.setItemsCanFocus(false);
            deviceList.setAdapter(devAdapter);

            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick( AdapterView<?> parent, View view, int position, long id) {

                    try{

                        // select the device and show the command dialog
                        m_selectedDev = devAdapter.getData().get(position);

                        // A null or empty name shows a blank title rather than leaving the
                        // previous device's name in the reused dialog.
                        if(m_textName != null
                                &&  m_selectedDev.getDevName() != null
                                && !m_selectedDev.getDevName().isEmpty()){

                            m_textName.setText(m_selectedDev.getDevName());

                        }
                        else{
                            m_textName.setText("");
                        }

                        m_TurnONOFFDialog.show();

                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

            getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_turn_onoff));

        }
        catch (Exception e){
            e.printStackTrace();
        }

        // onResume also runs right after onCreate, so a fresh start makes two server requests and
        // the later response rebuilds the list again.
        callService();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only with the drawer closed does it leave the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the action bar gets no option items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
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

        try{
            // Each branch opens another screen and hands it m_user under the same "userInfo" key
            // the screens read it from.
            if (id == R.id.home) {

                Intent mainPage = new Intent(TurnONOFFActivity.this, HomeActivity.class);
                mainPage.putExtra("userInfo", m_user);
                startActivity(mainPage);

            } else if (id == R.id.last_pos) {

                Intent mainPage = new Intent(TurnONOFFActivity.this, LastPosListActivity.class);
                mainPage.putExtra("userInfo", m_user);
                startActivity(mainPage);

            } else if (id == R.id.history) {

                Intent mainPage = new Intent(TurnONOFFActivity.this, HistoryListActivity.class);
                mainPage.putExtra("userInfo", m_user);
                startActivity(mainPage);

            }  else if (id == R.id.car_group) {

                Intent mainPage = new Intent(TurnONOFFActivity.this, GroupCarMapActivity.class);
                mainPage.putExtra("userInfo", m_user);
                startActivity(mainPage);

            }   else if (id == R.id.repport) {

                Intent mainPage = new Intent(TurnONOFFActivity.this, MainReportListActivity.class);
                mainPage.putExtra("userInfo", m_user);
                startActivity(mainPage);

            } else if (id == R.id.alarm) {

                Intent mainPage = new Intent(TurnONOFFActivity.this, AlarmListActivity.class);
                mainPage.putExtra("userInfo", m_user);
                startActivity(mainPage);

            } else if (id == R.id.turn_off_on) {
                Intent mainPage = new Intent(TurnONOFFActivity.this, TurnONOFFActivity.class);
                mainPage.putExtra("userInfo", m_user);
                startActivity(mainPage);
            } else if (id == R.id.nav_share) {

                Intent mainPage = new Intent(TurnONOFFActivity.this, NotificationListActivity.class);
                mainPage.putExtra("userInfo", m_user);
                startActivity(mainPage);

            }  else if (id == R.id.nav_radar) {

                Intent mainPage = new Intent(TurnONOFFActivity.this, RadarAcivity.class);
                mainPage.putExtra("userInfo", m_user);
                startActivity(mainPage);

            } else if (id == R.id.abonement) {

                Intent mainPage = new Intent(TurnONOFFActivity.this, AbonnementActivity.class);
                mainPage.putExtra("userInfo", m_user);
                startActivity(mainPage);

            } else if (id == R.id.logout) {

                //clear saved user info
                if (sharedpreferences != null) {

                    // The stored account, username and password are blanked rather than removed;
                    // commit writes them synchronously, before the login screen starts.
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("Account", "");
                    editor.putString("Username", "");
                    editor.putString("Password", "");
                    editor.commit();
                }

                Intent loginPage = new Intent(TurnONOFFActivity.this, LoginActivity.class);
                startActivity(loginPage);
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer closes after any item, and returning true marks the item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Click handlers for the dialog buttons; each passes a command code to sendSMS: 0 off, 1 on, 2
     * flush, 3 warning signal, 4 localisation, 5 reset.
     */
    public void onturnoff(View view) {

        sendSMS(0);

    }

    public void onturnon(View view) {

        sendSMS(1);
    }

    public void oncpureset(View view) {

        sendSMS(2);
    }

    public void onwarningsignal(View view) {

        sendSMS(3);
    }

    public void onSMSLocalisation(View view) {

        sendSMS(4);
    }

    public void onSMSCPUReset(View view) {

        sendSMS(5);
    }

    /**
     * Chooses the message text from the command code and the device's equipment type ("GATOR1",
     * "COBAN" or any other), then hands it to sendTextMessage. For example, command 0 on a COBAN
     * device picks the COBAN engine-disable text, while a device with a null type gets the generic
     * digital-output text. A code with no matching branch leaves msg empty.
     */
    private void sendSMS(int command){

        if( m_selectedDev != null
                && m_selectedDev.getPhone() != null
                && !m_selectedDev.getPhone().isEmpty()){

            String msg = "";
            Log.i("Send SMS", "");

            String number = m_selectedDev.getPhone();
            if(command == 1 ){

                if(  m_selectedDev.getEquipmentType() != null
                        &&  m_selectedDev.getEquipmentType().equals("GATOR1")){
                    msg = "RESTORE OIL,*123456*";
                }
                else if( m_selectedDev.getEquipmentType() != null
                        &&  m_selectedDev.getEquipmentType().equals("COBAN")){

                    msg = "enable eng,123456";

                }
                else{

                    msg = "lex trk setdigout 00";
                }
            }

            if(command == 0 ){

                if(  m_selectedDev.getEquipmentType() != null
                        &&  m_selectedDev.getEquipmentType().equals("GATOR1")){

                    msg = "CLOSE OIL,*123456*";
                }
                else if( m_selectedDev.getEquipmentType() != null
                        &&  m_selectedDev.getEquipmentType().equals("COBAN")){

                    msg = "disable eng,123456";

                }
                else{
                    msg = "lex trk setdigout 11";
                }
            }

            if( command == 2 ) {

                String strIPadress = ServiceUtil.getIPAdress(sharedpreferences);
                // The flush text joins the device ID, network access settings, the server IP read
                // from preferences and port 5027 into one comma-separated line.
                msg = "lex trk flush " + m_selectedDev.getDevID() +  ",internet1.meditel.ma,MEDINET,MEDINET,"+strIPadress+",5027,0";
            }

            if(command == 3 ){ // warning signal

                // Code 3 produces an empty body, so the messaging screen opens with no text filled
                // in.
                msg = "";
            }

            if( command == 4){ // SMS localisation
                if( m_selectedDev.getEquipmentType() != null
                        &&  m_selectedDev.getEquipmentType().equals("COBAN")){

                    msg = "fix030s001n123456";
                }
                else{

                    msg = "lex trk ggps";
                }
            }


            if( command == 5){ // SMS command reset

                if( m_selectedDev.getEquipmentType() != null
                        &&  m_selectedDev.getEquipmentType().equals("COBAN")){

                    msg = "reset123456";
                }
                else{

                    msg = "lex trk cpureset";
                }

            }

            //send message to device number
            try{

                smsManager = SmsManager.getDefault();

                // Stored before sending so a permission callback can reuse the same number and
                // text.
                m_phoneNo = number;
                m_message = msg;

                if (mayRequestSMS()) {

                    try{
                        sendTextMessage(number, msg, false);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

            // The dialog closes only when a number existed; in the error case it stays open so
            // another device can be picked.
            m_TurnONOFFDialog.dismiss();
        }
        else{

            Toast.makeText(getApplicationContext(), getString(R.string.msgSMSError), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Sends nothing itself: it opens the user's messaging app on an smsto: URI with the text in
     * the "sms_body" extra, and the user sends it from there.
     */
    private void sendTextMessage(String phoneNum,String message, boolean prompt) {

        Uri uri = Uri.parse("smsto:"+phoneNum);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        intent.putExtra("sms_body",message);
        startActivity(intent);

    }

    private  void sendit(String m_stringPhone,String m_stringSMS){

        try {
            SMSTask atask = new SMSTask(m_stringPhone, m_stringSMS);
            if (Build.VERSION.SDK_INT >= 11) {
                // From API 11 on, the default executor runs tasks one after another; the thread
                // pool lets this task run alongside the others.
                atask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
            } else {
                atask.execute(new String[]{""});
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_SEND_SMS) {
            // Sends only when exactly one permission was requested and granted, using the number
            // and text saved by the last sendSMS call; a refusal does nothing.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                try{
                    smsManager.sendTextMessage(m_phoneNo, null, m_message, null, null);
                    Toast.makeText(getApplicationContext(), getString(R.string.msgSMSSuccess), Toast.LENGTH_LONG).show();
                }
                catch (Exception e){

                    Toast.makeText(getApplicationContext(), getString(R.string.msgSMSFailure), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Performs a GET on its first argument in the background, then sends the stored SMS on the UI
     * thread whatever the GET returned.
     */
    public class SMSTask extends AsyncTask<String, Void, String> {

        String                                  m_stringSMS = "";
        String                                  m_stringPhone = "";

        SMSTask(String stringPhone, String stringSMS) {

            m_stringSMS = stringSMS;
            m_stringPhone = stringPhone;
        }

        protected String doInBackground(String... urls) {

             return ServiceUtil.GET(urls[0]);
        }

        protected void onPostExecute(final String result) {

            try{
                // smsManager is the activity's field, so it must have been set by sendSMS before
                // this task finishes.
                smsManager.sendTextMessage(m_stringPhone, null, m_stringSMS, null, null);
                Toast.makeText(getApplicationContext(), getString(R.string.msgSMSSuccess), Toast.LENGTH_LONG).show();

            }
            catch (Exception e){

                Toast.makeText(getApplicationContext(), getString(R.string.msgSMSFailure), Toast.LENGTH_LONG).show();
                e.printStackTrace();

            }
        }
    }

    private void callService(){
        try {

            //call Service

            mAuthTask = new UserLoginTask(m_user.getUsername(), m_user.getPassword());

            // Query values go through Uri.encode so characters such as '&' or spaces in the
            // account, username or password cannot break the query; g and l are fixed at "all" and
            // "1".
            String strUrl = ServiceUtil.getServerURL(sharedpreferences)
                    + "&a=" + Uri.encode(m_user.getAccount())
                    + "&u=" + Uri.encode(m_user.getUsername())
                    + "&p=" + Uri.encode(m_user.getPassword())
                    + "&g=" + "all"
                    + "&l=" + "1";

            if (Build.VERSION.SDK_INT >= 11) {
                mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{strUrl});
            } else {

                mAuthTask.execute(new String[]{strUrl});
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        callService();
    }

    /**
     * Passes the current device array to the adapter in the background, performs a GET on its
     * first argument, and then has the adapter refresh its rows on the UI thread.
     */
    public class GeoCodeTask extends AsyncTask<String, Void, String> {

        GeoCodeTask() {
        }

        protected String doInBackground(String... url) {

            devAdapter.updateViewWithoutRendering(devArray);
            return ServiceUtil.GET(url[0]);
        }

        protected void onPostExecute(final String result) {
            try {

                devAdapter.refreshList();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class UserLoginTask extends AsyncTask<String, Void, String> {

        private final String mEmail;
        private final String mPassword;

        UserLoginTask(String email, String password) {

            mEmail = email;
            mPassword = password;
        }

        protected String doInBackground(String... urls) {

            return ServiceUtil.GET(urls[0]);

        }

        /**
         * Runs on the UI thread. A response carrying an "Error" item leaves the current list
         * untouched; otherwise the parsed map replaces the user's devices before the list is
         * rebuilt.
         */
        protected void onPostExecute(final String result) {

            ParseData data = new ParseData();

            try {
                // A null or non-JSON result throws here and is caught below, so a failed request
                // also leaves the old list in place.
                JSONObject object = new JSONObject(result);
                String errorDesc = data.getItemFromString(object, "Error");
                if(errorDesc!= null){

                    return;
                }
                else{

                    LinkedHashMap<String, DeviceData> mapDeviceList =  data.parseData(object);

                    m_user.setDevList(mapDeviceList);
                    devArray = new ArrayList<DeviceData>(m_user.getDevList().values());

                    //geo code here

                    if(devAdapter.getData() != null && devAdapter.getData().size() > 0 ) {

                        try {

                            geoCodeTask = new GeoCodeTask();

                            if (Build.VERSION.SDK_INT >= 11) {
                                geoCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
                            } else {

                                geoCodeTask.execute(new String[]{""});
                            }
                        }
                        catch (Exception e){

                            e.printStackTrace();
                        }

                    }

                    try {
                        devAdapter.notifyDataSetChanged();
                        // A new adapter is built over devArray instead of updating the old one,
                        // which resets any search filter shown on screen.
                        devAdapter = new DeviceCustomAdapter(TurnONOFFActivity.this, R.layout.row, devArray);
                        deviceList.setAdapter(devAdapter);

                        listDev = new ArrayList<>();
                        // Fills the search source from the fresh list; until this runs the
                        // watcher's loop over listDev throws and its catch absorbs it.
                        listDev.addAll(devArray);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
            catch(Exception e){

                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    private void createSearchBar(){

        try{

            inputSearch = findViewById(R.id.inputSearch);
            inputSearch.setSelected(false);

            inputSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                    try{
                        // Non-empty text keeps only devices whose trimmed name contains the
                        // trimmed query, ignoring case; devices with a null name are dropped.
                        // Typing "van" keeps "Delivery Van 2" but not "Truck 1".
                        if (cs!= null && !cs.toString().equals("")){

                            devAdapter.clear();

                            for (int i = 0; i < listDev.size(); i++)
                            {
                                if (listDev.get(i).getDevName() != null && listDev.get(i).getDevName().trim().toLowerCase().contains(cs.toString().toLowerCase().trim()))
                                    devAdapter.add(listDev.get(i));
                            }

                        }
                        else{
                            // Clearing the text restores every device from listDev.
                            devAdapter.clear();
                            devAdapter.addAll(listDev);
                        }

                        devAdapter.notifyDataSetChanged();
                        // The filtered data moves into a fresh adapter, so later list clicks index
                        // into the filtered list.
                        devAdapter = new DeviceCustomAdapter(TurnONOFFActivity.this, R.layout.row, devAdapter.getData());
                        deviceList.setAdapter(devAdapter);

                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                }
            });

        }
        catch(Exception e){

            e.printStackTrace();
        }

    }

    private boolean mayRequestSMS() {

        // Always true, so sendSMS always goes straight to sendTextMessage.
        return true;
    }
}
