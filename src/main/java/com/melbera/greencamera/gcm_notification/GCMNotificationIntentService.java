/*
 * Turns incoming GCM push extras into system notifications, on the IntentService worker thread, so
 * the image downloads it makes stay off the main thread. onHandleIntent passes the extras bundle
 * to handleMessage and then completes the wakeful intent. handleMessage picks one of three layouts
 * by checking keys in order: an isCustom flag gives a text notification opening BackActivity, a
 * message with a .png or .jpg image_url gives a big-picture notification, and any other message
 * gives a custom RemoteViews layout. The last two open the play_link address and fetch their icon
 * through getBitmapFromURL.
 */
package com.melbera.greencamera.gcm_notification;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.melbera.greencamera.Activity.BackActivity;
import com.melbera.greencamera.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/* Handles GCM push messages delivered through intents */

public class GCMNotificationIntentService extends IntentService {
    public static final String TAG = "GCMIntentService";
    public static int NOTIFICATION_ID = 1;
    public static int REQUESTCODE = 111222;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    /**
     * Reassigned by the first two branches of handleMessage just before each notify; the third
     * branch uses a local manager instead.
     */
    private NotificationManager notificationManager;

    /**
     * The string given to super names the worker thread that IntentService starts for queued
     * intents.
     */
    public GCMNotificationIntentService() {
        super("GcmIntentService");
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            handleMessage(getApplicationContext(),extras);
            Log.i(TAG, "Received: " + extras.toString());
        }
        // Sits outside the if so it runs for every intent, handled or not, releasing the wake lock
        // held for the wakeful start.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /* Handle Received messages from Google GCM Notifications */
    private void handleMessage(Context mContext, Bundle data) {
        int icon = R.mipmap.notification_icon;
        Random rand = new Random();
        Bitmap bitmap = null;
        // nextInt(50) yields 0 to 49, so the id is 1 to 50. Posting with an id already on screen
        // replaces that notification, so two messages that both draw 17 leave only the later one.
        int n = rand.nextInt(50) + 1;
        Log.i(TAG, "handleMessage:  DEVICE_ID");

        // The keys are checked in a fixed order and at most one branch runs. A custom message with
        // no text shows nothing, because the else-if chain does not fall through to the image or
        // layout branches.
        if ("true".equalsIgnoreCase(data.getString("isCustom"))) {
            if (data.getString("message") != null) {
                try {
                    // sets the notification manager
                    notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    Intent gotoIntent = new Intent(this, BackActivity.class);
                    gotoIntent.putExtra("fromNotification", true);
                    // The request code is 0 to 99. With FLAG_UPDATE_CURRENT, a later PendingIntent
                    // with the same code and an equal intent reuses the earlier one and updates
                    // its extras.
                    PendingIntent contentIntent = PendingIntent.getActivity(mContext, (int) (Math.random() * 100), gotoIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // build notification
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
                    Notification notification  = mBuilder.setSmallIcon(icon)
                            .setTicker(getString(R.string.app_name))
                            .setWhen(0)
                            .setAutoCancel(true)
                            .setContentTitle(data.getString("message"))
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(data.getString("message")))
                            .setContentIntent(contentIntent)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentText(data.getString("message"))
                            .setColor(getResources().getColor(R.color.colorPrimary))
                            .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher)).build();
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        mBuilder.setSmallIcon(R.mipmap.notification_icon);
                    } else {
                        mBuilder.setSmallIcon(R.mipmap.notification_icon);
                    }
                    // This is an assignment, not an OR, so it replaces whatever flags build() set
                    // and leaves only auto-cancel.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;

                    notificationManager.notify(n, notification);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else if(data.getString("message") != null && data.getString("image_url") != null &&
                (data.getString("image_url").endsWith(".png") || data.getString("image_url").endsWith(".jpg"))) {
            // Only reached when isCustom is not "true". endsWith is case-sensitive, so
            // "a/photo.jpg" lands here while "a/photo.JPG" falls to the layout branch below.
            try {
                Log.v("TAG_IMAGE",""+data.getString("message"));
                Log.v("TAG_IMAGE",""+data.getString("image_url"));
                Log.v("TAG_IMAGE",""+data.getString("play_link"));
                String image_icon = data.getString("icon");
                String app_name = data.getString("app_name");
                NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
                notiStyle.setSummaryText(data.getString("message"));
                Bitmap remote_picture = null;
                // Fetched synchronously before the picture, and null if the download fails. The
                // notification is still built, just without a large icon.
                bitmap = getBitmapFromURL(image_icon);
                try {
                    InputStream picture =
                            (InputStream) new URL(data.getString("image_url")).getContent();
                    remote_picture = BitmapFactory.decodeStream(picture);
                    picture.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                notiStyle.bigPicture(remote_picture);
                notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                String url = data.getString("play_link");
                Intent gotoIntent = new Intent(Intent.ACTION_VIEW);
                gotoIntent.setData(Uri.parse(url));
                PendingIntent contentIntent = PendingIntent.getActivity(mContext, (int) (Math.random() * 100),
                        gotoIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
                // setStyle is called twice and the later call wins, so the expanded view shows the
                // picture with the message as summary, not the big-text style.
                Notification notification  = mBuilder.setSmallIcon(R.mipmap.notification_icon)
                        .setTicker(app_name)
                        .setWhen(0)
                        .setAutoCancel(true)
                        .setContentTitle(app_name)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(data.getString("message")))
                        .setContentIntent(contentIntent)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentText(data.getString("message"))
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setLargeIcon(bitmap)
                        .setStyle(notiStyle).build();


                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    mBuilder.setSmallIcon(R.mipmap.notification_icon);
                } else {
                    mBuilder.setSmallIcon(R.mipmap.notification_icon);
                }

                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(n, notification);


            } catch (Throwable e) {
                e.printStackTrace();
            }
        }else if (data.getString("message") != null) {
            // The custom layout supplies its own title, text and two images, in place of the
            // builder's title and text fields.
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);
            try {
                Log.v("TAG_IMAGE",""+data.getString("message"));
                Log.v("TAG_IMAGE",""+data.getString("icon"));
                Log.v("TAG_IMAGE",""+data.getString("play_link"));
                Log.v("TAG_IMAGE",""+data.getString("app_name"));
                String image_icon = data.getString("icon");
                String app_name = data.getString("app_name");
                String msg = data.getString("message");

                // If the icon download fails, this is null and the left image gets no bitmap.
                bitmap = getBitmapFromURL(image_icon);
                remoteViews.setImageViewBitmap(R.id.imagenotileft, bitmap);
                remoteViews.setImageViewResource(R.id.imagenotiright, R.mipmap.download);
                remoteViews.setTextViewText(R.id.title, app_name);
                remoteViews.setTextViewText(R.id.text, msg);

                String url = data.getString("play_link");
                Intent gotoIntent = new Intent(Intent.ACTION_VIEW);
                gotoIntent.setData(Uri.parse(url));
                // Every notification from this branch uses request code 0. Intent equality
                // compares action and data, so different play_link values still get separate
                // PendingIntents, while a repeated link reuses and updates the existing one.
                PendingIntent pIntent = PendingIntent.getActivity(this, 0, gotoIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.notification_icon).setTicker(app_name).setAutoCancel(true)
                        .setContentIntent(pIntent)
                        .setContent(remoteViews);

                NotificationManager notificationmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Any exception from the URL parsing, download or layout calls above lands in the
                // catch below, and that message then produces no notification.
                notificationmanager.notify(n, builder.build());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a blocking HTTP connection, so it must run off the main thread, as it does here inside
     * onHandleIntent. A malformed or unreachable address ends in the catch, and null is returned.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        Bitmap myBitmap = null;
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // This decode's result is not kept. The bitmap returned is decoded from a second
            // connection opened on the same URL just below.
            BitmapFactory.decodeStream(input);
            input.close();
            InputStream second = url.openConnection().getInputStream();
            myBitmap = BitmapFactory.decodeStream(second);
            second.close();
            // Only the first connection is disconnected. The second stream is closed but its
            // connection object is not kept.
            connection.disconnect();
        } catch (IOException e) {
            Log.i("vv", "getBitmapFromURL: "+e);
            e.printStackTrace();
        }
        return myBitmap;
    }

}
