/*
 * List adapter for notification rows. Each row shows the device name, the notification text, the
 * formatted time and a type icon, plus a button that opens the map screen for that notification.
 * Rows are reused through a view holder stored in the row's tag. The add, remove and clear
 * overrides change the shared list directly and then notify the view.
 */
package gpstracker.lexusingenierie.com.geotech.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import gpstracker.lexusingenierie.com.geotech.NotificationMapActivity;
import gpstracker.lexusingenierie.com.geotech.R;
import gpstracker.lexusingenierie.com.geotech.data.DeviceData;
import gpstracker.lexusingenierie.com.geotech.data.UserData;

import java.util.ArrayList;
import java.util.Collection;

public class NotificationCustomAdapter extends ArrayAdapter<DeviceData> {

    int layoutResourceId;
    Context context;
    /**
     * Holds the same list handed to the superclass constructor, so edits made here are what the
     * superclass counts and returns.
     */
    ArrayList<DeviceData> data = new ArrayList<>();
    private final UserData m_user;
    public NotificationCustomAdapter(Context context, int layoutResourceId, ArrayList<DeviceData> dataList, UserData m_user) {

        super(context, layoutResourceId, dataList);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = dataList;
        this.m_user = m_user;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        try {
            DeviceHolder holder = null;

            // A new row is inflated once and its views are cached in a holder. Recycled rows read
            // the holder back from the tag instead of calling findViewById again.
            if (row == null) {

                // The context must be an Activity to get an inflater. Otherwise the cast throws,
                // and the catch returns the row without filling it.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new DeviceHolder();


                holder.textName = row.findViewById(R.id.textView1);
                holder.textAddress = row.findViewById(R.id.textView2);
                holder.textDate = row.findViewById(R.id.textView3);
                holder.btnShow = row.findViewById(R.id.btnMap);
                holder.imgView = row.findViewById(R.id.imgViewList);

                row.setTag(holder);

            } else {

                holder = (DeviceHolder) row.getTag();
            }

            final DeviceData device = data.get(position);

            holder.textName.setText(device.getDevName());
            holder.textAddress.setText( device.getNotificationDesc());
            // The stored date is in seconds, so it is multiplied by 1000 to give the milliseconds
            // that getFormatedDate expects.
            holder.textDate.setText(MarkerUtil.getFormatedDate(Long.valueOf(device.getDate())*1000 , device.getTimezone()));
            holder.imgView.setImageResource(MarkerUtil.getNotificationImageMarker(device.getNotificationType()));

            // The listener is set again on every bind because rows are recycled. This keeps the
            // button tied to this position's device rather than to whatever the row showed before.
            holder.btnShow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getContext(), NotificationMapActivity.class);
                    intent.putExtra("userInfo", m_user);
                    intent.putExtra("selectedDev", device);
                    intent.putExtra("Option", device.getNotificationType());
                    getContext().startActivity(intent);


                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return row;
    }


    /**
     * These overrides write to the shared list and then call notifyDataSetChanged, so the list
     * view redraws after each change.
     */
    @Override
    public void add(DeviceData object) {
        try {
            data.add(object);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addAll(Collection<? extends DeviceData> deviceItems) {
        try {
            data.addAll(deviceItems);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void insert(DeviceData object, int index) {
        try {
            data.add(index, object);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void remove(DeviceData object) {
        try {
            data.remove(object);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void clear() {
        try {
            data.clear();
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 if reading the list throws.
     */
    public int size() {
        int size = -1;
        try {
            size = data.size();
        } catch (Exception e) {

        }
        return size;
    }

    /**
     * Cached views for one row, stored in the row's tag.
     */
    static class DeviceHolder {
        TextView textName;
        TextView textAddress;
        TextView textDate;
        ImageButton btnShow;
        ImageView imgView;

    }
}
