package gpstracker.lexusingenierie.com.geotech.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import gpstracker.lexusingenierie.com.geotech.R;
import gpstracker.lexusingenierie.com.geotech.data.DeviceData;

import java.util.ArrayList;

/**
 * List adapter for vehicle rows: name, address, the date in the vehicle's timezone and a parked or
 * working icon. It keeps its list the way NotificationCustomAdapter does, so add, addAll and clear
 * change getData() too.
 */
public class DeviceCustomAdapter extends NotificationCustomAdapter {

    public DeviceCustomAdapter(Context context, int layoutResourceId, ArrayList<DeviceData> dataList) {
        super(context, layoutResourceId, dataList, null);
    }

    public ArrayList<DeviceData> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public DeviceData getItem(int position) {
        return data.get(position);
    }

    /**
     * Fills the missing addresses by geocoding, which blocks, so it runs on a background thread,
     * and takes the list without drawing it; refreshList draws it afterwards.
     */
    public void updateViewWithoutRendering(ArrayList<DeviceData> dataList) {
        MarkerUtil.getAdress(dataList, context);
        data = dataList;
    }

    public void refreshList() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = ((Activity) context).getLayoutInflater().inflate(layoutResourceId, parent, false);
        }
        DeviceData device = data.get(position);
        ((TextView) row.findViewById(R.id.textView1)).setText(device.getDevName());
        ((TextView) row.findViewById(R.id.textView2)).setText(device.getAdress());
        ((TextView) row.findViewById(R.id.textView3)).setText(
                MarkerUtil.getFormatedDate(Long.valueOf(device.getDate()) * 1000, device.getTimezone()));
        ((ImageView) row.findViewById(R.id.imgViewList)).setImageResource(
                MarkerUtil.getDefImageMarker(device.getRawDataObject().getIgnition()));
        return row;
    }
}
