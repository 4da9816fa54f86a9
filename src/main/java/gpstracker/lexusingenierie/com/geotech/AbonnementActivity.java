/*
 * Shows one plain text row for each vehicle of the signed-in user. Each row is filled from the
 * expired_date_template string with the vehicle's name and expiry date, and the rows have no click
 * handler.
 */
package gpstracker.lexusingenierie.com.geotech;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import gpstracker.lexusingenierie.com.geotech.data.DeviceData;

import java.util.ArrayList;

/**
 * The subscription of each vehicle: its name and the date it expires on.
 */
public class AbonnementActivity extends DrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the device list layout, whose listView holds these rows.
        setupDrawer(R.layout.activity_device_list);
        getSupportActionBar().setTitle(getString(R.string.title_activity_abonnement));

        ArrayList<String> rows = new ArrayList<String>();
        for (DeviceData device : m_user.getDevList().values()) {
            // The template takes two arguments in this order: the name, then the date.
            rows.add(getString(R.string.expired_date_template, device.getDevName(), device.getExpiredDate()));
        }
        ListView list = findViewById(R.id.listView);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }
}
