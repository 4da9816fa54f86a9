/*
 * A base class for the screens that have a toolbar and navigation drawer. A subclass's onCreate
 * calls setupDrawer with its layout, which wires up the toolbar, the drawer toggle and the menu
 * listener and reads the signed-in user from the starting intent. Each drawer item maps to one
 * screen class, which is started with that same user as "userInfo", so the user travels from
 * screen to screen in intent extras. Logout blanks the stored credentials and opens the login
 * screen.
 */
package gpstracker.lexusingenierie.com.geotech;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import gpstracker.lexusingenierie.com.geotech.data.UserData;

/**
 * The toolbar and navigation drawer of the home, list, group map and subscription screens: each
 * drawer item opens its screen with the signed-in user, and logout clears the saved credentials.
 */
public abstract class DrawerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * This is null until setupDrawer runs, and stays null if the starting intent carried no
     * "userInfo". It is passed on unchanged to every screen opened from the drawer.
     */
    protected UserData m_user;
    /**
     * These are the default preferences that LoginActivity also uses; the credentials, the server
     * choice and the "MapChanges" map type are kept there.
     */
    protected SharedPreferences sharedpreferences;

    /**
     * Shows the layout, which holds drawer_layout, toolbar and nav_view, and takes the user that
     * the previous screen passed as "userInfo".
     */
    protected void setupDrawer(int layoutResId) {
        // This must run before the lookups below, which find the toolbar, drawer and menu inside
        // this layout. Subclasses must call setupDrawer in onCreate before they read m_user or
        // sharedpreferences.
        setContentView(layoutResId);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.iconmenu);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Brings the toolbar's drawer indicator in line with the drawer's current open or closed
        // state.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Passing null turns off the menu's icon tint, so the icons keep their own colours.
        navigationView.setItemIconTintList(null);
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        m_user = (UserData) getIntent().getSerializableExtra("userInfo");
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the back key first; the screen is left only when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Stays null for any id not listed below, including logout, which is handled separately.
        Class<?> screen = null;
        if (id == R.id.home) {
            screen = HomeActivity.class;
        } else if (id == R.id.last_pos) {
            screen = LastPosListActivity.class;
        } else if (id == R.id.history) {
            screen = HistoryListActivity.class;
        } else if (id == R.id.car_group) {
            screen = GroupCarMapActivity.class;
        } else if (id == R.id.repport) {
            screen = MainReportListActivity.class;
        } else if (id == R.id.alarm) {
            screen = AlarmListActivity.class;
        } else if (id == R.id.turn_off_on) {
            screen = TurnONOFFActivity.class;
        } else if (id == R.id.nav_share) {
            screen = NotificationListActivity.class;
        } else if (id == R.id.nav_radar) {
            screen = RadarAcivity.class;
        } else if (id == R.id.abonement) {
            screen = AbonnementActivity.class;
        }

        if (screen != null) {
            // The chosen screen starts on top of this one; this screen is not finished.
            Intent intent = new Intent(this, screen);
            intent.putExtra("userInfo", m_user);
            startActivity(intent);
        } else if (id == R.id.logout) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            // The keys get blank values rather than being removed. LoginActivity reads them with
            // an empty default, so its fields come up empty either way. The "Server" choice is
            // kept.
            editor.putString("Account", "");
            editor.putString("Username", "");
            editor.putString("Password", "");
            editor.commit();
            startActivity(new Intent(this, LoginActivity.class));
        }

        // This runs for every item, even an unmatched id, so the drawer closes after any tap.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true shows the tapped item as selected in the drawer.
        return true;
    }
}
