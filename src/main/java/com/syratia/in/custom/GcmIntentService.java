/*
 * Handles incoming GCM messages on the IntentService worker thread. For a message of type "gcm"
 * with extras, it broadcasts the message count under the action NOT_TEXT_UPDATED. It then reads
 * the text and, if an image link is given, downloads the picture, and posts a big-picture
 * notification. Tapping the notification opens MyTabActivity carrying the JSON from extra "0".
 * That same JSON is parsed and saved into the NotificationFile table through DataBaseHandler. The
 * wakeful intent is released at the end whether or not anything was shown.
 */
package com.syratia.in.custom;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syratia.in.R;
import com.syratia.in.datacontainer.FileDataContainer;
import com.syratia.in.datacontainer.SecurePreferences;
import com.syratia.in.main.MyTabActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONObject;

public class GcmIntentService extends IntentService {
    Bitmap bitmap;
    NotificationCompat.Builder builder;
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override // android.app.IntentService
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        // Only messages whose type is "gcm" and whose extras are not empty get here; other types
        // skip straight to releasing the wake lock.
        if (!extras.isEmpty() && !"send_error".equals(messageType) && !"deleted_messages".equals(messageType) && "gcm".equals(messageType)) {
            Intent i = new Intent("NOT_TEXT_UPDATED");
            Bundle b = new Bundle();
            b.putString("count", extras.getString("message_count"));
            i.putExtras(b);
            sendBroadcast(i);
            String message = "";
            // The "Notification" preference defaults to true; when it is off, the message stays
            // empty and no image is fetched, but a notification is still posted.
            if (SecurePreferences.getPreferenceBoolean("Notification", true, this) && extras.getString("message") != null) {
                message = extras.getString("message");
            }
            // A message without an image link shows no picture, not the previous message's.
            this.bitmap = null;
            if (SecurePreferences.getPreferenceBoolean("Notification", true, this) && extras.getString("image_url") != null) {
                // A blocking network download; this runs on the IntentService worker thread, off
                // the main thread.
                this.bitmap = getBitmapfromUrl(extras.getString("image_url"));
            }
            showBigNotification(this.bitmap, message, extras.getString("0"));
        }
        // Must run on every path so the wake lock taken by the receiver is released.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void showBigNotification(Bitmap bitmap, String message, String json) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
        Intent splash_screen = new Intent(this, MyTabActivity.class);
        if (json != null) {
            Bundle bundle = new Bundle();
            bundle.putString("value", json);
            splash_screen.putExtras(bundle);
            // Saving happens as the notification is built, so the record is stored even if the
            // user never taps it.
            storeFileToNotificationList(json);
        }
        // A random request code makes each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
        // replace the JSON extras of an earlier notification's intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, new Random().nextInt(), splash_screen, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        // Html.fromHtml strips markup so the summary shows plain text; an empty message gives an
        // empty summary.
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
        bigPictureStyle.bigPicture(bitmap);
        Notification notification = mBuilder.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true).setContentTitle("Funny Video For Whatsapp").setStyle(bigPictureStyle).setSmallIcon(R.drawable.ic_launcher).setContentIntent(contentIntent).setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher)).setContentText(message).build();
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 101 makes each new notification replace the one already shown instead of
        // stacking.
        notificationManager.notify(101, notification);
    }

    /**
     * Builds a notification from the custom notification_view layout instead of the big-picture
     * style, with the message, the current time and the image. It uses NOTIFICATION_ID, so each
     * call replaces its previous notification.
     */
    private void sendNotification(String msg, Bitmap image, String json) {
        this.mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent splash_screen = new Intent(this, MyTabActivity.class);
        if (json != null) {
            Bundle bundle = new Bundle();
            bundle.putString("value", json);
            splash_screen.putExtras(bundle);
            storeFileToNotificationList(json);
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this, new Random().nextInt(), splash_screen, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews mContentView = new RemoteViews(getPackageName(), R.layout.notification_view);
        Calendar calendar = Calendar.getInstance();
        // 12-hour clock with an AM/PM marker, for example 02:05 PM.
        SimpleDateFormat df = new SimpleDateFormat("hh:mm aaa");
        String formattedDate = df.format(calendar.getTime());
        mContentView.setTextViewText(R.id.noti_title, msg);
        mContentView.setTextViewText(R.id.txt_time, formattedDate);
        mContentView.setImageViewBitmap(R.id.notification_image_bg, image);
        mContentView.setImageViewBitmap(R.id.iv_drawer_icon, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        mBuilder.setContent(mContentView);
        mBuilder.setContentIntent(contentIntent);
        this.mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * JSONObject.getString throws if any of the nine keys is missing, so a partial payload is
     * caught below and nothing is saved. A complete payload goes through the toggle in
     * addNotificationFile.
     */
    private void storeFileToNotificationList(String json) {
        try {
            FileDataContainer data = new FileDataContainer();
            JSONObject Jobj = new JSONObject(json);
            data.status = Jobj.getString("status");
            data.id = Jobj.getString("id");
            data.file_name = Jobj.getString("file_name");
            data.extension = Jobj.getString("extension");
            data.url = Jobj.getString("url");
            data.preview = Jobj.getString("preview");
            data.size = Jobj.getString("size");
            data.category_name = Jobj.getString("category_name");
            data.download = Jobj.getString("download");
            DataBaseHandler db = new DataBaseHandler(this);
            db.addNotificationFile(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null on any failure, such as a bad URL, a network error or an HTTP error status.
     * decodeStream also returns null when the bytes are not an image, and a null bitmap leaves the
     * big picture empty.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
