package gpstracker.lexusingenierie.com.geotech.service;

import android.os.AsyncTask;

import gpstracker.lexusingenierie.com.geotech.utils.ServiceUtil;

/**
 * Sends one URL to the server in the background and ignores the answer, as AlarmChangeActivity
 * does for each alarm it adds or edits.
 */
public class SaveURLTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... urls) {
        return ServiceUtil.GET(urls[0]);
    }
}
