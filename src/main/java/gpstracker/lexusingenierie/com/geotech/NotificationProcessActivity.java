/*
 * Builds and posts Android notifications for tracker events and for free-text messages, all under
 * the tag "Speed". notifySpeed maps an event mode to title and text resources and to a
 * notification id for that mode, then posts through the system notification manager. notifyMsg
 * does the same for a given title and message, using the fixed id 10. Below Android O, both send
 * their posts through the private notify helper. cancel removes the id-0 entry. Every method
 * catches and prints its exceptions, so a failure to build or post leaves no notification and
 * throws nothing to the caller.
 */
package gpstracker.lexusingenierie.com.geotech;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import gpstracker.lexusingenierie.com.geotech.data.DeviceData;
import gpstracker.lexusingenierie.com.geotech.data.UserData;

public class NotificationProcessActivity {


    /**
     * Tag shared by every post and cancel here. Together with the entry id, it decides which
     * earlier notification a new one replaces.
     */
    private static final String NOTIFICATION_TAG = "Speed";

    /**
     * Chooses title, text and id from mode. The ids are 0 speed, 1 running, 2 capot open, 4
     * unplug, 5 drain, 6 geozone, 7 minTemp, 8 maxTemp and 9 unplug2. Any other mode gets 30, and
     * its text is the address instead of a resource. A second event of the same mode replaces the
     * first instead of stacking. nums becomes the badge count. user, selectedDev, mode and the
     * text travel as extras to the map screen opened on tap.
     */
    public static void notifySpeed(String mode,Context mContext ,String time,String address,String deviceId,int nums,DeviceData selectedDev,UserData user,String direction,String geoZoneName){

        try{
            String title="";
            String text="";
            final Resources res = mContext.getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(res,R.drawable.example_picture);
            int entry = 0;
            // A null mode throws here; the catch swallows it and nothing is posted.
            if(mode.equals("speed")) {
                title = res.getString(R.string.speed_notification_title_template,time);
                text = res.getString(R.string.speed_notification_placeholder_text_template,deviceId);
                entry = 0;
            }else if(mode.equals("running")) {
                title = res.getString(R.string.running_notification_title_template);
                text = res.getString(R.string.running_notification_placeholder_text_template,deviceId);
                entry = 1;
            }else if(mode.equals("unplug")) {
                title = res.getString(R.string.unplug_notification_title_template);
                text = res.getString(R.string.unplug_notification_placeholder_text_template,deviceId);
                entry = 4;
            }else if(mode.equals("unplug2")) {
                title = res.getString(R.string.unplug2_notification_title_template);
                text = res.getString(R.string.unplug2_notification_placeholder_text_template,deviceId);
                entry = 9;
            }else if(mode.equals("capot")) {
                // Only an io2 value of exactly "1" counts as open. selectedDev and its raw data
                // must be non-null here, otherwise the exception ends the call with nothing
                // posted.
                if(selectedDev.getRawDataObject().getio2().equals("1")){
                    title = res.getString(R.string.capotopen_notification_title_template);
                    text = res.getString(R.string.capotopen_notification_placeholder_text_template,deviceId);
                    entry = 2;
                }
                else {
                    text = "";
                    entry = 0;
                    // Hood not open: nothing to show, and a blank post would replace entry 0.
                    return;
                }
            }else if(mode.equals("drain")) {
                title = res.getString(R.string.drain_notification_title_template,time);
                text = res.getString(R.string.drain_notification_placeholder_text_template,deviceId);
                entry = 5;
            }else if(mode.equals("geozone")) {
                // The geozone templates still receive time and deviceId. The zone name and
                // direction are prefixed only when both are given.
                String titleTemp = res.getString(R.string.geozone_notification_title_template,time);
                String textTemp = res.getString(R.string.geozone_notification_placeholder_text_template,deviceId);
                // Example: direction "enter" and zone "Depot" give a title of "Geozone Depot
                // (Entrée) " followed by the template text. "leave" becomes "Sortie"; any other
                // direction word passes through unchanged inside the brackets.
                if(direction!=null&&geoZoneName!=null) {
                    String str = direction.replace("enter","Entrée");
                    str = str.replace("leave","Sortie");
                    direction = "("+str+")";
                    title = "Geozone "+ geoZoneName +" "+direction+" "+titleTemp;
                    text = "Geozone "+geoZoneName+" "+direction+" "+textTemp;
                }else{
                    title = "Geozone "+titleTemp;
                    text = "Geozone "+textTemp;
                }
                entry = 6;
            }else if(mode.equals("minTemp")) {
                title = res.getString(R.string.minTemp_notification_title_template,time);
                text = res.getString(R.string.minTemp_notification_placeholder_text_template,deviceId);
                entry = 7;
            }else if(mode.equals("maxTemp")) {
                title = res.getString(R.string.maxTemp_notification_title_template,time);
                text = res.getString(R.string.maxTemp_notification_placeholder_text_template,deviceId);
                entry = 8;
            }else {
                title = res.getString(R.string.alarm_notification_title_template, time);
                text = address;
                entry = 30;
            }
            // Summary line under the expanded text: the alarms label joined to the device id by a
            // colon.
            String msg = res.getString(R.string.alarms) + ":" + deviceId;
            Intent resultIntent = new Intent(mContext, NotificationMapActivity.class);
            // A new action on each call makes each Intent differ under filter equality. So, even
            // with request code 0, every notification gets its own PendingIntent and opens with
            // its own extras, and FLAG_CANCEL_CURRENT drops only a matching older one.
            resultIntent.setAction(Long.toString(System.currentTimeMillis()));
            resultIntent.putExtra("userInfo",user);
            resultIntent.putExtra("selectedDev",selectedDev);
            resultIntent.putExtra("Option",mode);
            resultIntent.putExtra("TITLE",text);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            // This fuller builder (defaults, large icon, big text, badge number, auto-cancel) is
            // posted only below Android O.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(mContext)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setSmallIcon(R.drawable.ic_stat_speed)
                            .setContentTitle(title)
                            .setContentText(text)
                            .setPriority(Notification.PRIORITY_DEFAULT)
                            .setLargeIcon(bitmap)
                            .setTicker(title)
                            .setNumber(nums).setContentIntent(resultPendingIntent)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(text).setBigContentTitle(title)
                                    .setSummaryText(msg)).setAutoCancel(true);

            // From Android O a notification needs a channel. The post here uses a plain
            // Notification.Builder that carries only the small icon, title, text, channel and tap
            // intent. Creating a channel whose id already exists updates it instead of adding
            // another.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = mContext.getString(R.string.app_name);
                String CHANNEL_ID = "my_lexustrack_channel0004";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                Notification notification = new Notification.Builder(mContext)
                        .setSmallIcon(R.drawable.ic_stat_speed)
                        .setContentTitle(title)
                        .setContentText(text).setChannelId(CHANNEL_ID).setContentIntent(resultPendingIntent)
                        .build();
                NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.createNotificationChannel(mChannel);
                mNotificationManager.notify(NOTIFICATION_TAG, entry, notification);

                mNotificationManager.createNotificationChannel(mChannel);
            }else {
                notify(mContext, mBuilder.build(), entry);
            }
        }catch (Exception ex){ex.printStackTrace();}
    }
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void notify(Context context, Notification notification, int id) {
        try {
            final NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                nm.notify(NOTIFICATION_TAG, id, notification);
            } else {
                nm.notify(NOTIFICATION_TAG.hashCode(), notification);
            }
        }catch(Exception ex){ex.printStackTrace();}
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(final Context context) {
        try{final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.cancel(NOTIFICATION_TAG, 0);
        } else {
            nm.cancel(NOTIFICATION_TAG.hashCode());
        }}catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Posts a free-text message whose tap opens HomeActivity with the title and message as extras.
     * The fixed id 10 means a new message replaces the previous one, and the badge number is
     * always 10.
     */
    public static void notifyMsg(Context context,String title,String msg,UserData user){
        try {

            final Resources res = context.getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.example_picture);
            Intent resultIntent = new Intent(context, HomeActivity.class);
            resultIntent.setAction(Long.toString(System.currentTimeMillis()));
            resultIntent.putExtra("userInfo", user);
            resultIntent.putExtra("NotifTitle", title);
            resultIntent.putExtra("NotifMSg", msg);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            String CHANNEL_ID = "my_lexustrack_channel0004";
            // The channel must exist before the builder's channel id takes effect on Android O and
            // later. Older versions ignore the channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(mChannel);
            }
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, CHANNEL_ID)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setSmallIcon(R.drawable.ic_stat_speed)
                            .setContentTitle(title)
                            .setContentText(msg)
                            .setPriority(Notification.PRIORITY_DEFAULT)
                            .setLargeIcon(bitmap)
                            .setTicker(title)
                            .setNumber(10).setContentIntent(resultPendingIntent)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(msg).setBigContentTitle(title)
                                    .setSummaryText(title)).setAutoCancel(true);
            notify(context, mBuilder.build(), 10);
        }catch(Exception ex){ex.printStackTrace();}
    }
}
