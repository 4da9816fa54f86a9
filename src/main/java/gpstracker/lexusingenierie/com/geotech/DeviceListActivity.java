package gpstracker.lexusingenierie.com.geotech;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import gpstracker.lexusingenierie.com.geotech.data.DeviceData;
import gpstracker.lexusingenierie.com.geotech.utils.DeviceCustomAdapter;

import java.util.ArrayList;

/**
 * The user's vehicles; a tap opens the detail screen with "userInfo" and the vehicle as
 * "selectedDev". The last position, history, report and alarm lists differ only in title and
 * detail screen.
 */
public abstract class DeviceListActivity extends DrawerActivity {

    private final int m_titleResId;
    private final Class<?> m_detailScreen;

    protected DeviceListActivity(int titleResId, Class<?> detailScreen) {
        this.m_titleResId = titleResId;
        this.m_detailScreen = detailScreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDrawer(R.layout.activity_device_list);
        getSupportActionBar().setTitle(getString(m_titleResId));

        final DeviceCustomAdapter devAdapter = new DeviceCustomAdapter(this, R.layout.row,
                new ArrayList<DeviceData>(m_user.getDevList().values()));
        ListView deviceList = findViewById(R.id.listView);
        deviceList.setAdapter(devAdapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DeviceListActivity.this, m_detailScreen);
                intent.putExtra("userInfo", m_user);
                intent.putExtra("selectedDev", devAdapter.getItem(position));
                putExtras(intent);
                startActivity(intent);
            }
        });
    }

    /**
     * Adds what the detail screen needs beyond the user and the vehicle.
     */
    protected void putExtras(Intent intent) {
    }
}
