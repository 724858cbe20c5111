/*
 * Drives the app's push path under Robolectric. A RECEIVE broadcast must make the app's receiver
 * start GCMNotificationIntentService while holding a wake lock. The service is then run by hand
 * and must post the expected notification and release the lock. A local HTTP server, started
 * before and stopped after each test, serves real PNGs so the image and icon URLs in a push can be
 * downloaded. Each test covers one message kind (custom, picture, custom layout, empty) and checks
 * the notification and the intent its tap opens.
 */
package com.melbera.greencamera;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.PowerManager;

import com.melbera.greencamera.Activity.BackActivity;
import com.melbera.greencamera.gcm_notification.GCMNotificationIntentService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private HttpServer server;
    private String base;

    /** Serves a 4x3 picture and a 2x2 icon on this machine. */
    @Before
    public void servePictures() throws Exception {
        // Port 0 lets the OS pick a free port, so runs don't clash over a fixed one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/picture.png", 4, 3);
        serve("/icon.png", 2, 2);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(String path, int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The image is black, and tests check only its width: 4 for the picture and 2 for the
        // icon.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        server.createContext(path, exchange -> {
            // A plain type, so that URL.getContent() gives a stream here as it does on a device.
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            // The PNG is encoded once at setup, and the same bytes are served on every request
            // with their exact length.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png.toByteArray());
            }
        });
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    /** Sends GCM's broadcast, runs the service that the receiver starts, and waits for its lock to go. */
    private List<Notification> push(String... extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        // Extras come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException at
        // extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            push.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(push);
        // The broadcast is delivered on the main looper. Idling it runs the receiver before the
        // started service is read below.
        shadowOf(getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), started.getComponent().getClassName());
        // A held lock at this point shows the receiver took it before starting the service, and
        // push() later requires that it is released.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Robolectric only records startService, so the service is built and started here with
        // flags 0 and start id 1. Its work may end on another thread, hence the polling below.
        Robolectric.buildService(GCMNotificationIntentService.class, started).create().startCommand(0, 1);
        // Polls up to 400 times at 25 ms, about 10 seconds. The lock's release is the only sign
        // that the service finished.
        for (int i = 0; i < 400 && lock.isHeld(); i++) {
            Thread.sleep(25);
        }
        assertFalse(lock.isHeld());
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void customMessagePostsBigTextOpeningBackActivity() throws Exception {
        // With isCustom, both the title and the big text are expected to be the message.
        List<Notification> posted = push("isCustom", "true", "message", "New filters are here");

        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("New filters are here", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New filters are here", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // getSavedIntent gives the intent wrapped in the notification's PendingIntent.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BackActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("fromNotification", false));
    }

    @Test
    public void pictureMessagePostsBigPictureOpeningPlayLink() throws Exception {
        // With image_url present, the big-picture style is expected and app_name becomes the
        // title.
        List<Notification> posted = push("message", "Try it", "image_url", base + "/picture.png",
                "icon", base + "/icon.png", "app_name", "Other App", "play_link", "market://details?id=other");

        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Other App", notification.extras.getString(Notification.EXTRA_TITLE));
        // A width of 4 shows the served 4x3 picture was downloaded and decoded, not replaced.
        assertEquals(4, ((android.graphics.Bitmap) notification.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        assertEquals(2, notification.getLargeIcon().getBitmap().getWidth());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals("market://details?id=other", opens.getDataString());
    }

    @Test
    public void appMessagePostsCustomLayoutOpeningPlayLink() throws Exception {
        // Without image_url, the same push is expected to use the custom notification_layout
        // instead of a picture.
        List<Notification> posted = push("message", "Try it", "icon", base + "/icon.png",
                "app_name", "Other App", "play_link", "market://details?id=other");

        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(R.layout.notification_layout, notification.contentView.getLayoutId());
        assertEquals("market://details?id=other", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void pushWithoutMessagePostsNothingAndReleasesTheLock() throws Exception {
        // Even when nothing is posted, push() still asserts the lock is released, so the service
        // must release it on this path too.
        assertTrue(push("isCustom", "true").isEmpty());
    }
}
