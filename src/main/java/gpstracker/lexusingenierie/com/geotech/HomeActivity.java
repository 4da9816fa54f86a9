package gpstracker.lexusingenierie.com.geotech;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The screen after sign-in, titled with the account. Opened from a pushed message
 * (NotificationProcessActivity.notifyMsg), it shows that message.
 */
public class HomeActivity extends DrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDrawer(R.layout.activity_home);
        getSupportActionBar().setTitle(m_user.getAccountDesc());

        String title = getIntent().getStringExtra("NotifTitle");
        String message = getIntent().getStringExtra("NotifMSg");
        if (title != null || message != null) {
            ((TextView) findViewById(R.id.homeMessage)).setText(title + "\n" + message);
        }
    }
}
