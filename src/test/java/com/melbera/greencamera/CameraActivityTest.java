/*
 * Runs CameraActivity under Robolectric on a simulated device and checks it through its views, its
 * opened Camera and its GPUImage, which are private fields read through reflection. start() sets
 * up GLES 2, one or two cameras (0 at the back mounted at 90, 1 at the front at 270), a flash and
 * the given permissions before the activity is created, so each test chooses its camera count and
 * its grants. Saves finish off the main thread, so the capture tests poll the file system and idle
 * the main looper in waitForSave.
 */
package com.melbera.greencamera;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melbera.greencamera.Activity.CropActivity;
import com.melbera.greencamera.Activity.MainActivity;
import com.zenledor.Activity.AppState;
import com.zenledor.Activity.CameraActivity;
import com.zenledor.filter.GPUImageFilterTools.FilterList;
import com.zenledor.filter.GPUImageFilterTools.FilterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static com.zenledor.filter.GPUImageFilterTools.createFilterForType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /** Sets the host up as a device would be (GLES 2, the given cameras, a flash), then starts the screen. */
    private ActivityController<CameraActivity> start(int cameras, String... granted) {
        ConfigurationInfo gles = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 reads as 2.0.
        gles.reqGlEsVersion = 0x20000;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setDeviceConfigurationInfo(gles);
        // Ids count up from 0: with one camera only the back one exists, and with two the front
        // one is id 1.
        for (int id = 0; id < cameras; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // When no names are passed nothing is granted, which the permission-prompt tests rely on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        // setup() runs create, start, post-create, resume and visible, so by the time it returns
        // the activity is showing and has asked for any permissions it lacks.
        return Robolectric.buildActivity(CameraActivity.class).setup();
    }

    private CameraActivity startGranted() {
        return start(2, CAMERA, WRITE_EXTERNAL_STORAGE).get();
    }

    private static Camera camera(CameraActivity activity) {
        // cameraLoader and openedCamera are private fields, so renaming them in CameraActivity
        // breaks these tests when they run, not when they compile.
        Object loader = ReflectionHelpers.getField(activity, "cameraLoader");
        Camera camera = ReflectionHelpers.getField(loader, "openedCamera");
        // The device's picture sizes: the app takes the narrowest 4:3 one wider than 800.
        camera.getParameters().set("picture-size-values", "640x480,1280x720,1024x768");
        return camera;
    }

    private static GPUImage gpuImage(CameraActivity activity) {
        return ReflectionHelpers.getField(activity, "gpuImage");
    }

    private static void tap(CameraActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper before the test checks the
        // result.
        shadowOf(getMainLooper()).idle();
    }

    private static int iconOf(CameraActivity activity, int id) {
        // Reads back the resource id the button's drawable was inflated from, so icons are
        // compared by id, not by pixels.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static File photoFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                AppState.photoFolder);
    }

    /** Lets GPUImage's background save and the media scan run through to the app's listener. */
    private static void waitForSave() throws InterruptedException {
        // Each loop gives up after 200 waits of 25 ms, about 5 seconds, without failing, and
        // leaves the assertions to report; String.valueOf keeps a photoFileName that is not set
        // yet from throwing in the File constructor.
        for (int i = 0; i < 200 && !new File(photoFolder(), String.valueOf(AppState.photoFileName)).exists(); i++) {
            Thread.sleep(25);
        }
        // The raw IMG_ file goes only once the app's listener has run on the main looper, so each
        // pass idles the looper.
        for (int i = 0; i < 200 && rawFiles().length > 0; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static File[] rawFiles() {
        // listFiles returns null when the folder does not exist yet; that becomes an empty array
        // so callers can read length.
        File[] raw = photoFolder().listFiles((dir, name) -> name.startsWith("IMG_"));
        return raw == null ? new File[0] : raw;
    }

    @Test
    public void deniedCameraShowsDialogWhoseButtonsDismissOrOpenSettings() {
        CameraActivity activity = start(2).get();
        // Without CAMERA granted the screen asks for it first, so it is the first name in the last
        // request.
        assertEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).getNextStartedActivity(); // the system's permission request

        // The result is passed in directly, so the dialog appears without a system prompt; the
        // same denial is sent twice so that each dialog button can be tried.
        activity.onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_later).performClick();
        assertFalse(dialog.isShowing());
        // The later button only closes the dialog; nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_letdothis).performClick();
        assertFalse(dialog.isShowing());
        // The settings intent opens this app's details page, addressed by a package: URI.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.melbera.greencamera", settings.getData().toString());
        assertEquals("Please Give Permission First !!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewOpensFrontCameraIntoGpuImageAndReleasesItOnPause() {
        ActivityController<CameraActivity> controller = start(2, CAMERA);
        CameraActivity activity = controller.get();
        // Storage is asked for once the camera is granted, so a capture can write under Pictures.
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // With two cameras, the front one, id 1, is previewed first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        GPUImageRenderer renderer = gpuImage(activity).getRenderer();
        // Front camera at 270 with the display at rotation 0 gives (270 + 0) % 360 = 270.
        assertEquals(Rotation.ROTATION_270, renderer.getRotation());
        // GPUImage turns the mirror of a camera frame into a flip of the rotated texture.
        assertTrue(renderer.isFlippedVertically());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Twin_cameras).getVisibility());

        // The first Camera is kept because camera() after resume returns the newly opened one.
        Camera first = camera(activity);
        controller.pause();
        // Pausing releases the camera, and resuming opens a fresh one on the same id, 1.
        assertTrue(shadowOf(first).isReleased());
        controller.resume();
        assertFalse(shadowOf(camera(activity)).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void grantingCameraAtThePromptSetsTheScreenUp() {
        ActivityController<CameraActivity> controller = start(2);
        // No camera is loaded while CAMERA is not yet granted.
        assertNull(ReflectionHelpers.getField(controller.get(), "cameraLoader"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // The system hands the prompt's answer back through the activity's own dispatch.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED});
        // dispatchRequestPermissionsResult is private in Activity, so it is called through
        // reflection; it reads the names and results from the extras and calls
        // onRequestPermissionsResult.
        ReflectionHelpers.callInstanceMethod(controller.get(), "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, 1), ClassParameter.from(Intent.class, answer));
        shadowOf(getMainLooper()).idle();
        assertFalse(shadowOf(camera(controller.get())).isReleased());
        assertEquals(Rotation.ROTATION_270, gpuImage(controller.get()).getRenderer().getRotation());
    }

    @Test
    public void singleBackCameraIsPreviewedAndSwitchButtonHidden() {
        CameraActivity activity = start(1, CAMERA, WRITE_EXTERNAL_STORAGE).get();
        // One camera leaves nothing to switch to, so the switch button is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.Twin_cameras).getVisibility());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Back camera at 90 with the display at rotation 0 gives (90 - 0 + 360) % 360 = 90.
        assertEquals(Rotation.ROTATION_90, gpuImage(activity).getRenderer().getRotation());
    }

    @Test
    public void eachEffectButtonAppliesItsOwnFilterAndRetapKeepsIt() {
        CameraActivity activity = startGranted();
        Set<Class<?>> expected = new HashSet<>();
        // The screen filled FilterList.filters during setup; collecting distinct classes shows
        // whether every type builds a filter of a class of its own.
        for (FilterType type : FilterList.filters) {
            expected.add(createFilterForType(activity, type).getClass());
        }
        // 33 is the number of FilterType constants, so no two types share a class.
        assertEquals(33, expected.size());
        // There is no Effects_19 button, so the Brightness effect at position 18 has none.
        expected.remove(createFilterForType(activity, FilterType.BRIGHTNESS).getClass());

        Set<Class<?>> applied = new HashSet<>();
        // The names Effects_1 to Effects_34 are tried; getIdentifier returns 0 for a name that
        // does not exist, and that name is skipped.
        for (int n = 1; n <= 34; n++) {
            int id = activity.getResources().getIdentifier("Effects_" + n, "id", activity.getPackageName());
            if (id != 0) {
                tap(activity, id);
                // Only the class is recorded, since createFilterForType builds a new instance on
                // each call.
                applied.add(ReflectionHelpers.getField(gpuImage(activity), "filter").getClass());
            }
        }
        // Set equality means every button applied an expected class and every expected class was
        // reached by some button.
        assertEquals(expected, applied);

        // The last tap above applied a different class, so the first tap here installs a new
        // filter and the second keeps that same instance, since its class matches.
        tap(activity, R.id.Effects_2);
        GPUImageFilter amaro = ReflectionHelpers.getField(gpuImage(activity), "filter");
        tap(activity, R.id.Effects_2);
        assertSame(amaro, ReflectionHelpers.getField(gpuImage(activity), "filter"));
    }

    @Test
    public void embossAndHighlightShadowAreAdjustedToFull() {
        CameraActivity activity = startGranted();
        tap(activity, R.id.Effects_33);
        GPUImageEmbossFilter emboss = ReflectionHelpers.getField(gpuImage(activity), "filter");
        // A full adjustment is 100: (4.0 - 0.0) * 100 / 100 + 0.0 = 4.0.
        assertEquals(4.0f, emboss.getIntensity(), 0.001f);

        tap(activity, R.id.Effects_34);
        GPUImageHighlightShadowFilter highlightShadow = ReflectionHelpers.getField(gpuImage(activity), "filter");
        // shadows is read from the filter's field through reflection; a full adjustment gives (1.0
        // - 0.0) * 100 / 100 + 0.0 = 1.0.
        assertEquals(1.0f, (float) ReflectionHelpers.getField(highlightShadow, "shadows"), 0.001f);
    }

    @Test
    public void flashCyclesAutoOffOnOnBackCamera() {
        CameraActivity activity = startGranted();
        // The screen starts on the front camera, so one switch moves to the back camera, whose
        // flash starts on auto.
        tap(activity, R.id.Twin_cameras);
        assertEquals(R.drawable.auto_lightflash, iconOf(activity, R.id.light_flash_btns));

        // Each tap steps auto to off, off to on and on back to auto, setting both the camera's
        // flash mode and the icon.
        tap(activity, R.id.light_flash_btns);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(activity).getParameters().getFlashMode());
        assertEquals(R.drawable.tourchoff, iconOf(activity, R.id.light_flash_btns));
        tap(activity, R.id.light_flash_btns);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera(activity).getParameters().getFlashMode());
        assertEquals(R.drawable.tourchon, iconOf(activity, R.id.light_flash_btns));
        tap(activity, R.id.light_flash_btns);
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera(activity).getParameters().getFlashMode());
        assertEquals(R.drawable.auto_lightflash, iconOf(activity, R.id.light_flash_btns));
    }

    @Test
    public void switchOpensTheNextCameraModuloTheCount() {
        CameraActivity activity = startGranted();
        // With two cameras, the next id after 1 is (1 + 1) % 2 = 0, and the next after 0 is 1.
        tap(activity, R.id.Twin_cameras);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(Rotation.ROTATION_90, gpuImage(activity).getRenderer().getRotation());
        // The back camera's frames are not mirrored, so the texture is not flipped.
        assertFalse(gpuImage(activity).getRenderer().isFlippedVertically());

        tap(activity, R.id.Twin_cameras);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void timerShowsAndHidesAndSeekBarStoresTheDelay() {
        CameraActivity activity = startGranted();
        tap(activity, R.id.Timers_btns);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Timer_namerelatives).getVisibility());
        ((SeekBar) activity.findViewById(R.id.seekbar_names_seekbars)).setProgress(5);
        // The seek bar's listener stored progress 5 in the default shared preferences under
        // getCaptureTimeDelay, and the getter returns the same value.
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(activity).getInt("getCaptureTimeDelay", -1));
        assertEquals(5, activity.getCaptureTimeDelay());

        tap(activity, R.id.Timers_btns);
        assertEquals(View.GONE, activity.findViewById(R.id.Timer_namerelatives).getVisibility());
    }

    @Test
    public void captureSavesFilteredPhotoDeletesRawFileAndOpensCrop() throws Exception {
        CameraActivity activity = startGranted();
        Camera camera = camera(activity);
        tap(activity, R.id.Capture_btns);
        // Capture waits for focus; a successful callback from the shadow camera lets the picture
        // be taken and the raw IMG_ file written.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(1, rawFiles().length);
        // Of 640x480, 1280x720 and 1024x768, only 1024x768 is 4:3 and wider than 800.
        assertEquals(1024, camera.getParameters().getPictureSize().width);

        waitForSave();
        assertTrue(new File(photoFolder(), AppState.photoFileName).exists());
        assertEquals(0, rawFiles().length);
        // The preview restarts after the picture, and CropActivity is opened because continuous
        // mode is off.
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(CropActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timedCaptureFiresAfterTheCountdownOfTheSetDelay() throws Exception {
        CameraActivity activity = startGranted();
        Camera camera = camera(activity);
        tap(activity, R.id.Timers_btns);
        ((SeekBar) activity.findViewById(R.id.seekbar_names_seekbars)).setProgress(2);
        tap(activity, R.id.Capture_btns);

        // (2 + 3) x 800 ms: the counter shows 3, 2, 1 and the capture comes on the fourth tick.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        TextView counter = activity.findViewById(R.id.Count_Text);
        assertEquals("1", counter.getText().toString());
        assertEquals(View.VISIBLE, counter.getVisibility());
        // Two ticks in, at 1600 ms, the counter reads 1 and focus has not yet been requested.
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(800));
        // The full-screen mask shows while the camera focuses, and the focus callback hides it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Masking_for_fullscreens).getVisibility());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(View.GONE, activity.findViewById(R.id.Masking_for_fullscreens).getVisibility());

        waitForSave();
        assertTrue(new File(photoFolder(), AppState.photoFileName).exists());
        assertEquals(CropActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void continuousSelfieKeepsCaptureOnCameraScreen() throws Exception {
        CameraActivity activity = startGranted();
        tap(activity, R.id.Gallery_btns);
        // The gallery button toggles continuous selfie mode, which a toast and the icon both show.
        assertEquals("Continues Selfie Mode ON", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.cons_clicking, iconOf(activity, R.id.Gallery_btns));

        Camera camera = camera(activity);
        tap(activity, R.id.Capture_btns);
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        waitForSave();
        assertTrue(new File(photoFolder(), AppState.photoFileName).exists());
        // In this mode the photo is saved but no screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(activity, R.id.Gallery_btns);
        assertEquals("Continues Selfie Mode OFF", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.no_contain, iconOf(activity, R.id.Gallery_btns));
    }

    @Test
    public void backOpensMainScreenAndFinishes() {
        CameraActivity activity = startGranted();
        // Back starts MainActivity and finishes this screen.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
