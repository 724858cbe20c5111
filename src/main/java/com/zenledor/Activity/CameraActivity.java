/*
 * Shows a live camera preview through GPUImage filters and saves filtered photos. Once camera
 * permission is held, onCreate registers the filters, binds every button to onClick and builds a
 * CameraLoader. The loader opens and configures the camera in onResume and releases it in onPause
 * or before a switch. A shot is taken at once, after autofocus, or, with the timer on, after a
 * CaptureCountdownTimer whose length comes from the delay kept in default SharedPreferences.
 * PictureTakenCallback writes the JPEG, rotates it, lets GPUImage save a filtered copy, then
 * restarts the preview and opens CropActivity unless continuous selfie mode is on. Modes live in
 * boolean fields of the activity, and results are handed on through static AppState fields.
 */
package com.zenledor.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.melbera.greencamera.Activity.CropActivity;
import com.melbera.greencamera.Activity.MainActivity;
import com.melbera.greencamera.R;
import com.zenledor.Camera.CameraHelper;
import com.zenledor.filter.GPUImageFilterTools.FilterAdjuster;
import com.zenledor.filter.GPUImageFilterTools.FilterList;
import com.zenledor.filter.GPUImageFilterTools.FilterType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImage.OnPictureSavedListener;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.zenledor.filter.GPUImageFilterTools.createFilterForType;

public class CameraActivity extends Activity implements OnClickListener {

    /**
     * Type selectors for outputMediaFile: 1 names an IMG_ file ending in .jpg, 2 a VID_ file
     * ending in .mp4, and any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static String keyPrefix = "h";
    /**
     * Stays null when onCreate skipped setup for lack of camera permission; onResume and onPause
     * test it before use, while each use in onClick sits inside a try block.
     */
    private CameraLoader cameraLoader;
    /**
     * Renders the preview into the Gallery_opensurfaces GLSurfaceView with the current filter, and
     * also produces the saved filtered photo.
     */
    private GPUImage gpuImage;
    private View maskScreen;
    /**
     * Replaced only together with filterAdjuster inside applyFilter, so the adjuster always wraps
     * the filter GPUImage is using.
     */
    private GPUImageFilter currentFilter;
    private FilterAdjuster filterAdjuster;
    private ImageButton captureButton;
    /**
     * Orders sizes by width; getPictureSize replaces it with a new instance before each sort.
     */
    private SizeComparator sizeComparator;
    private TextView counterText;
    /**
     * Null until the first timed capture; each new timed tap cancels the running timer before
     * starting another.
     */
    CountDownTimer captureCountdown;
    private CameraHelper cameraHelper;
    /**
     * Camera id passed to CameraHelper. It starts at 1 (0 on a device with a single camera) and
     * advances modulo the camera count on each switch.
     */
    private int cameraIndex = 1;
    View cameraSwitchButton;
    ImageButton flashButton;
    ImageButton continuousSelfieButton;
    SeekBar delaySeekBar;
    RelativeLayout timerLayout;
    /**
     * Created on the main thread when the timer is switched on, so runnables posted from the
     * countdown thread run on the main thread and may touch views.
     */
    Handler handler;
    FilterList filterList;
    /**
     * Device-level flash support, read once in onCreate; the flash code consults it only when
     * cameraIndex is 0.
     */
    Boolean hasFlash = false;
    /**
     * The three flash flags form a cycle with exactly one of them set: auto at start, then off,
     * on, and auto again on each flash tap.
     */
    Boolean autoFlashMode = true;
    Boolean offFlashMode = false;
    Boolean onFlashMode = false;
    /**
     * When set, a saved photo leaves the user on this screen instead of opening CropActivity.
     */
    Boolean continuousSelfie = false;
    /**
     * Cleared when a switch starts and set again only at the end of configureCamera, so taps
     * during a switch are ignored.
     */
    Boolean canSwitchCamera = true;
    /**
     * Chooses between an immediate shot and a countdown shot on the capture button; toggled by the
     * timer button.
     */
    private boolean timerEnabled = false;
    /**
     * Keeps CountdownRunnable looping; its posted HideCounterRunnable clears it, and a timer tap
     * sets it again before starting a new thread.
     */
    Boolean countdownActive = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xyzabca);
        // Setup runs only when camera permission is already granted. Otherwise a request is made
        // and cameraLoader stays null, which onResume and onPause check for, until the grant
        // recreates the screen.
        if (checkCameraPermission()) {
            // Its request uses code 123, and onRequestPermissionsResult recreates the screen only
            // for code 1, so a storage grant leaves the screen as it is.
            checkStoragePermission();
            sizeComparator = new SizeComparator();

            AppState.packageName = getPackageName();
            AppState.appName = this.getResources().getString(R.string.app_name);
            // onClick later reads FilterList.filters at fixed positions 0 to 32, and 33 filters
            // are registered by the calls below.
            filterList = new FilterList();
            filterList.addFilter("1977", FilterType.I_1977);
            filterList.addFilter("Amaro", FilterType.I_AMARO);
            filterList.addFilter("Brannan", FilterType.I_BRANNAN);
            filterList.addFilter("Earlybird", FilterType.I_EARLYBIRD);
            filterList.addFilter("Hefe", FilterType.I_HEFE);
            filterList.addFilter("Hudson", FilterType.I_HUDSON);
            filterList.addFilter("Inkwell", FilterType.I_INKWELL);
            filterList.addFilter("Lomo", FilterType.I_LOMO);
            filterList.addFilter("LordKelvin", FilterType.I_LORDKELVIN);
            filterList.addFilter("Nashville", FilterType.I_NASHVILLE);
            filterList.addFilter("Rise", FilterType.I_RISE);
            filterList.addFilter("Sierra", FilterType.I_SIERRA);
            filterList.addFilter("sutro", FilterType.I_SUTRO);

            filterList.addFilter("Toaster", FilterType.I_TOASTER);
            filterList.addFilter("Valencia", FilterType.I_VALENCIA);
            filterList.addFilter("Walden", FilterType.I_WALDEN);
            filterList.addFilter("Xproll", FilterType.I_XPROII);

            filterList.addFilter("Contrast", FilterType.CONTRAST);
            filterList.addFilter("Brightness", FilterType.BRIGHTNESS);
            filterList.addFilter("Sepia", FilterType.SEPIA);
            filterList.addFilter("Vignette", FilterType.VIGNETTE);
            filterList.addFilter("ToneCurve", FilterType.TONE_CURVE);
            filterList.addFilter("Lookup (Amatorka)", FilterType.LOOKUP_AMATORKA);
            filterList.addFilter("SOBEL_EDGE_DETECTION", FilterType.SOBEL_EDGE_DETECTION);
            filterList.addFilter("SHARPEN", FilterType.SHARPEN);
            filterList.addFilter("GRAYSCALE", FilterType.GRAYSCALE);
            filterList.addFilter("FILTER_GROUP", FilterType.FILTER_GROUP);

            filterList.addFilter("Posterize", FilterType.POSTERIZE);
            filterList.addFilter("Invert", FilterType.INVERT);

            filterList.addFilter("Hue", FilterType.HUE);
            filterList.addFilter("Monochrome", FilterType.MONOCHROME);
            filterList.addFilter("Emboss", FilterType.EMBOSS);
            filterList.addFilter("Highlight Shadow", FilterType.HIGHLIGHT_SHADOW);

            // Every button here, and the camera switch below, reports to this activity's onClick,
            // which branches on the view id.
            findViewById(R.id.Capture_btns).setOnClickListener(this);
            findViewById(R.id.light_flash_btns).setOnClickListener(this);
            findViewById(R.id.Timers_btns).setOnClickListener(this);
            findViewById(R.id.Gallery_btns).setOnClickListener(this);
            findViewById(R.id.Effects_1).setOnClickListener(this);
            findViewById(R.id.Effects_2).setOnClickListener(this);
            findViewById(R.id.Effects_3).setOnClickListener(this);
            findViewById(R.id.Effects_4).setOnClickListener(this);
            findViewById(R.id.Effects_5).setOnClickListener(this);
            findViewById(R.id.Effects_6).setOnClickListener(this);
            findViewById(R.id.Effects_7).setOnClickListener(this);
            findViewById(R.id.Effects_8).setOnClickListener(this);
            findViewById(R.id.Effects_9).setOnClickListener(this);
            findViewById(R.id.Effects_10).setOnClickListener(this);
            findViewById(R.id.Effects_11).setOnClickListener(this);
            findViewById(R.id.Effects_12).setOnClickListener(this);
            findViewById(R.id.Effects_13).setOnClickListener(this);
            findViewById(R.id.Effects_14).setOnClickListener(this);
            findViewById(R.id.Effects_15).setOnClickListener(this);
            findViewById(R.id.Effects_16).setOnClickListener(this);
            findViewById(R.id.Effects_17).setOnClickListener(this);
            findViewById(R.id.Effects_18).setOnClickListener(this);
            findViewById(R.id.Effects_20).setOnClickListener(this);
            findViewById(R.id.Effects_21).setOnClickListener(this);
            findViewById(R.id.Effects_22).setOnClickListener(this);
            findViewById(R.id.Effects_23).setOnClickListener(this);
            findViewById(R.id.Effects_24).setOnClickListener(this);
            findViewById(R.id.Effects_25).setOnClickListener(this);
            findViewById(R.id.Effects_26).setOnClickListener(this);
            findViewById(R.id.Effects_27).setOnClickListener(this);
            findViewById(R.id.Effects_29).setOnClickListener(this);
            findViewById(R.id.Effects_30).setOnClickListener(this);
            findViewById(R.id.Effects_31).setOnClickListener(this);
            findViewById(R.id.Effects_32).setOnClickListener(this);
            findViewById(R.id.Effects_33).setOnClickListener(this);
            findViewById(R.id.Effects_34).setOnClickListener(this);

            // Kept in a field so configureCamera can set the flash icon whenever the camera opens.
            flashButton = (ImageButton) findViewById(R.id.light_flash_btns);
            continuousSelfieButton = (ImageButton) findViewById(R.id.Gallery_btns);
            // The icon starts on the "off" image to match continuousSelfie being false.
            continuousSelfieButton.setImageResource(R.drawable.no_contain);

            maskScreen = findViewById(R.id.Masking_for_fullscreens);

            counterText = (TextView) findViewById(R.id.Count_Text);
            captureButton = (ImageButton) findViewById(R.id.Capture_btns);
            delaySeekBar = (SeekBar) findViewById(R.id.seekbar_names_seekbars);
            timerLayout = (RelativeLayout) findViewById(R.id.Timer_namerelatives);

            // GPUImage is bound to its surface before the CameraLoader exists, because
            // configureCamera hands the opened camera to gpuImage.setUpCamera.
            gpuImage = new GPUImage(this);
            gpuImage.setGLSurfaceView((GLSurfaceView) findViewById(R.id.Gallery_opensurfaces));
            cameraHelper = new CameraHelper(this);
            cameraLoader = new CameraLoader();
            cameraSwitchButton = findViewById(R.id.Twin_cameras);
            cameraSwitchButton.setOnClickListener(this);

            // Switching is offered only when the device reports both a front and a back camera.
            if (!cameraHelper.hasFrontCamera() || !cameraHelper.hasBackCamera()) {
                cameraSwitchButton.setVisibility(View.GONE);
            }
            // With a single camera the default id 1 would not exist, so id 0 is used instead.
            if (cameraHelper.getNumberOfCameras() < 2) {
                cameraIndex = 0;
            }

            // check if the device has flash
            hasFlash = getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH);

            // From here on each progress change, from the user or from setProgress, stores the new
            // delay.
            delaySeekBar.setOnSeekBarChangeListener(new DelaySeekBarListener());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening happens here rather than in onCreate, so coming back to the screen reopens the
        // camera with the current cameraIndex.
        if (cameraLoader != null) {
            cameraLoader.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released before super.onPause so it is free as soon as this screen leaves
        // the foreground.
        if (cameraLoader != null) {
            cameraLoader.onPause();
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each Effects button takes a fixed position in FilterList.filters, not in button
            // order: Effects_1 takes 21, Effects_22 takes 0 and Effects_34 takes 32. Any exception
            // from the lookup, from createFilterForType or from applyFilter is swallowed, so the
            // button then has no effect.
            case R.id.Effects_1:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(21)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_2:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(1)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_3:

                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(2)));
                } catch (Exception ignored) {
                }
                break;
            case R.id.Effects_4:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(3)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_5:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(4)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_6:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(5)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_7:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(6)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_8:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(7)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_9:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(8)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_10:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(9)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_11:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(10)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_12:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(11)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_13:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(12)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_14:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(13)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_15:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(14)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_16:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(15)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_17:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(16)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_18:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(17)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_20:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(19)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_21:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(20)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_22:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(0)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_23:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(22)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_24:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(23)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_25:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(24)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_26:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(25)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_27:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(26)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_29:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(27)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_30:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(28)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_31:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(29)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_32:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(30)));
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_33:

                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(31)));
                    // After the filter is applied its adjuster is set to 100; since applyFilter
                    // keeps the old filter and adjuster when the class is the same, this adjusts
                    // whichever filter is current.
                    if (filterAdjuster != null) {
                        filterAdjuster.adjust(100);
                    }
                } catch (Exception ignored) {

                }
                break;
            case R.id.Effects_34:
                try {
                    applyFilter(createFilterForType(this, FilterList.filters.get(32)));
                    if (filterAdjuster != null) {
                        filterAdjuster.adjust(100);
                    }
                } catch (Exception ignored) {

                }
                break;
            case R.id.Gallery_btns:
                try {
                    // Only flips the flag and the icon; the flag is read later in
                    // PictureSavedListener.
                    if (continuousSelfie) {
                        continuousSelfie = false;
                        continuousSelfieButton.setImageResource(R.drawable.no_contain);
                        Toast.makeText(this, "Continues Selfie Mode OFF", Toast.LENGTH_SHORT).show();
                    } else {
                        continuousSelfie = true;
                        continuousSelfieButton.setImageResource(R.drawable.cons_clicking);
                        Toast.makeText(this, "Continues Selfie Mode ON", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ignored) {
                }

                break;
            case R.id.Timers_btns:

                try {
                    // Switching off just hides the layout; switching on resets the delay to 3 and
                    // shows that number for about one second.
                    if (timerEnabled) {
                        timerEnabled = false;
                        timerLayout.setVisibility(View.GONE);
                    } else {
                        timerLayout.setVisibility(View.VISIBLE);
                        timerEnabled = true;
                        // setProgress reaches DelaySeekBarListener only if the value changes, and
                        // then also stores 3 as the delay; if the bar was already at 3 the stored
                        // delay is left as is.
                        delaySeekBar.setProgress(3);
                        counterText.setText("3");
                        counterText.setVisibility(View.VISIBLE);
                        countdownActive = true;
                        // The sleeping loop runs off the main thread so the UI stays responsive;
                        // it hands its view change back through this main-thread handler.
                        handler = new Handler();
                        CountdownRunnable countdownRunnable = new CountdownRunnable();
                        Thread backgroundThread = new Thread(countdownRunnable);
                        backgroundThread.start();
                    }
                } catch (Exception ignored) {

                }
                break;
            case R.id.Capture_btns:
                try {
                    // Without the timer the shot is taken now: at once if the camera focuses
                    // continuously, otherwise after an autofocus pass whose callback shoots.
                    if (!timerEnabled) {
                        if (cameraLoader.openedCamera.getParameters().getFocusMode()
                                .equals(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                            takePictureWithSize();
                        } else {
                            FocusCaptureCallback captureCallback = new FocusCaptureCallback();
                            cameraLoader.openedCamera.autoFocus(captureCallback);
                        }
                    } else {

                        // On the first timed shot captureCountdown is still null; this inner catch
                        // absorbs that, so the new timer below still starts.
                        try {
                            captureCountdown.cancel();
                            maskScreen.setVisibility(View.GONE);
                            counterText.setVisibility(View.GONE);
                            captureButton.setImageResource(R.drawable.pcpe_snoozebefore);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        captureButton.setImageResource(R.drawable.pcpe_snoozebefore);
                        // Length is (delay + 3) × 800 ms with 800 ms ticks. With delay 3 that is 6
                        // × 800 = 4800 ms, and onTick fires the shot when about 1600 ms remain.
                        captureCountdown = new CaptureCountdownTimer(
                                ((getCaptureTimeDelay() + 3) * 800),
                                800).start();

                    }
                } catch (Exception ignored) {

                }
                break;
            case R.id.light_flash_btns:
                try {
                    // Flash is handled only for camera id 0; on other ids the tap does nothing.
                    if (cameraIndex == 0) {

                        Parameters parameters = cameraLoader.openedCamera
                                .getParameters();

                        if (hasFlash) {
                            // Cycle order is auto, then off, then on, then auto; the flags move
                            // before the camera is asked which modes it supports.
                            if (autoFlashMode) {
                                autoFlashMode = false;
                                onFlashMode = false;
                                offFlashMode = true;

                            } else if (onFlashMode) {
                                autoFlashMode = true;
                                onFlashMode = false;
                                offFlashMode = false;
                            } else if (offFlashMode) {
                                autoFlashMode = false;
                                onFlashMode = true;
                                offFlashMode = false;
                            }

                            flashButton = (ImageButton) findViewById(R.id.light_flash_btns);

                            List<String> list = null;
                            if (cameraLoader.openedCamera != null) {
                                parameters = cameraLoader.openedCamera.getParameters();
                                list = parameters.getSupportedFlashModes();
                            }

                            // A mode is written, and its icon shown, only if the camera lists it
                            // as supported; otherwise the camera's mode and the icon stay as they
                            // were while the flags have already moved on.
                            if (autoFlashMode && list.contains(Parameters.FLASH_MODE_AUTO)) {
                                parameters
                                        .setFlashMode(Parameters.FLASH_MODE_AUTO);

                                flashButton
                                        .setImageResource(R.drawable.auto_lightflash);
                            } else if (onFlashMode && list.contains(Parameters.FLASH_MODE_ON)) {
                                parameters
                                        .setFlashMode(Parameters.FLASH_MODE_ON);

                                flashButton.setImageResource(R.drawable.tourchon);
                            } else if (offFlashMode && list.contains(Parameters.FLASH_MODE_OFF)) {
                                flashButton.setImageResource(R.drawable.tourchoff);
                                parameters
                                        .setFlashMode(Parameters.FLASH_MODE_OFF);
                            }
                        }
                        // Parameters are written back even without flash, in which case they are
                        // the ones read just before and nothing changes.
                        cameraLoader.openedCamera.setParameters(parameters);
                    }
                } catch (Exception ignored) {

                }
                break;
            case R.id.Twin_cameras:
                try {

                    // Clearing the guard before switching makes further taps do nothing until
                    // configureCamera sets it again.
                    if (canSwitchCamera) {
                        canSwitchCamera = false;
                        cameraLoader.switchCamera();
                    }

                } catch (Exception ignored) {

                }
                break;
            default:
                break;
        }
    }

    /**
     * Sorts the caller's list in place by ascending width. It then returns the first size wider
     * than desiredWidth whose aspect is within 0.20 of 1.33. For example, with desiredWidth 800
     * and sizes 640x480, 960x540 and 1024x768, 640 is too narrow, 960x540 (1.78) is off-ratio, and
     * 1024x768 (1.33) is picked. If nothing qualifies, it returns null.
     */
    public Camera.Size getPreviewSize(List<Camera.Size> sizes, int desiredWidth) {
        // Sorts the list passed in, so the caller's list is reordered too.
        Collections.sort(sizes, sizeComparator);

        int index = 0;
        for (Camera.Size s : sizes) {
            if (s.width > desiredWidth && hasRatio(s, 1.33f)) {
                break;
            }
            index++;
        }
        // index equals the list size when the loop never broke, which is the no-match case; an
        // empty list also gives null.
        return index < sizes.size() ? sizes.get(index) : null;
    }

    /**
     * Same selection as getPreviewSize. It creates a fresh comparator before sorting. On null,
     * takePictureWithSize keeps the camera's own picture size.
     */
    public Camera.Size getPictureSize(List<Camera.Size> sizes, int desiredWidth) {
        sizeComparator = new SizeComparator();
        Collections.sort(sizes, sizeComparator);

        int index = 0;
        for (Camera.Size s : sizes) {
            if (s.width > desiredWidth && hasRatio(s, 1.33f)) {
                break;
            }
            index++;
        }
        return index < sizes.size() ? sizes.get(index) : null;
    }

    /**
     * True when width/height lies within 0.20 of ratio. With ratio 1.33: 800x600 gives 1.333 and
     * passes, 720x480 gives 1.5 (off by 0.17) and passes, 1280x720 gives 1.78 (off by 0.45) and
     * fails.
     */
    public boolean hasRatio(Camera.Size s, float ratio) {

        return (Math.abs((s.width / (float) (s.height)) - ratio) <= 0.20);
    }

    /**
     * Owns the one open Camera: configureCamera opens and sets it up, releaseCamera frees it, and
     * switchCamera does both for the next id.
     */
    private class CameraLoader {
        /**
         * Null after releaseCamera or when opening failed; onClick reaches it directly for focus,
         * flash and capture.
         */
        private Camera openedCamera;

        public void onResume() {
            configureCamera(cameraIndex);

        }

        public void onPause() {
            releaseCamera();
        }

        /**
         * Releases the current camera, opens the next id once and releases it again, advances
         * cameraIndex, then reopens through configureCamera; any exception is swallowed.
         */
        public void switchCamera() {
            try {
                releaseCamera();
                Camera camera = openCameraById((cameraIndex + 1)
                        % cameraHelper.getNumberOfCameras());
                // Ids wrap modulo the camera count: with two cameras and cameraIndex 1, (1 + 1) %
                // 2 = 0, and the next switch gives (0 + 1) % 2 = 1.
                cameraIndex = (cameraIndex + 1) % cameraHelper.getNumberOfCameras();
                camera.release();
                configureCamera(cameraIndex);
            } catch (Exception ignored) {
            }
        }

        @SuppressLint("InlinedApi")
        private void configureCamera(int cameraId) {
            // Stays null if opening failed; the later steps then throw inside their own try blocks
            // and are skipped.
            Parameters parameters = null;
            try {
                openedCamera = openCameraById(cameraId);
                parameters = openedCamera.getParameters();
            } catch (Exception ignored) {
            }

            try {
                // Flash is set only for camera id 0 and only on a device with flash; the flags
                // keep their last value across a reopen, so the chosen mode is restored.
                if (cameraIndex == 0) {
                    if (hasFlash) {
                        List<String> list = null;
                        if (cameraLoader.openedCamera != null) {
                            parameters = cameraLoader.openedCamera.getParameters();
                            list = parameters.getSupportedFlashModes();
                        }

                        if (autoFlashMode && list.contains(Parameters.FLASH_MODE_AUTO)) {
                            parameters.setFlashMode(Parameters.FLASH_MODE_AUTO);
                            flashButton.setImageResource(R.drawable.auto_lightflash);
                        } else if (onFlashMode && list.contains(Parameters.FLASH_MODE_ON)) {
                            parameters.setFlashMode(Parameters.FLASH_MODE_ON);
                            flashButton.setImageResource(R.drawable.flash_light);
                        } else if (offFlashMode && list.contains(Parameters.FLASH_MODE_OFF)) {
                            flashButton.setImageResource(R.drawable.tourchoff);
                            parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                        }
                    }
                } else {
                    // On other ids the icon is reset and the camera's own flash setting is left
                    // untouched.
                    flashButton.setImageResource(R.drawable.flash_light);
                }
            } catch (Exception ignored) {
            }
            try {
                // The flash choice is applied first, so a camera that refuses the preview size
                // below still keeps it; the second call applies the size and focus.
                openedCamera.setParameters(parameters);
                // Fixed preview size of 720x480; no size lookup is done here.
                parameters.setPreviewSize(720, 480);

                // Continuous-picture focus is requested only when supported; the capture code
                // checks this same mode to decide whether to autofocus first.
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                openedCamera.setParameters(parameters);
            } catch (Exception ignored) {
            }

            try {
                // Display orientation is computed for the current id and this activity, and the
                // CameraInfo supplies which way the lens faces.
                int orientation = cameraHelper.getCameraDisplayOrientation(CameraActivity.this,
                        cameraIndex);
                CameraInfo info = new CameraInfo();
                cameraHelper.getCameraInfo(cameraIndex, info);

                // GPUImage's setUpCamera takes the display rotation, a horizontal flip and a
                // vertical flip. The preview is mirrored horizontally only for a front camera,
                // and never vertically.
                gpuImage.setUpCamera(openedCamera, orientation,
                        info.facing == CameraInfo.CAMERA_FACING_FRONT, false);
            } catch (Exception ignored) {
            }
            try {

                // Sleeps 500 ms on the calling thread, which for onResume and onClick is the main
                // thread, before switching is enabled again.
                Thread.sleep(500);
                canSwitchCamera = true;

            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }

        /**
         * Returns null instead of throwing when the helper fails to open the camera.
         */
        private Camera openCameraById(int id) {
            Camera camera = null;

            try {
                camera = cameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return camera;
        }

        /**
         * Clears the preview callback before release and nulls the field; when no camera is open
         * the exception is swallowed and nothing changes.
         */
        private void releaseCamera() {
            try {
                openedCamera.setPreviewCallback(null);
                openedCamera.release();
                openedCamera = null;
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Handles the JPEG returned by takePicture; the shot passes through a temporary file, a
     * decoded bitmap, a rotated bitmap and a GPUImage save.
     */
    class PictureTakenCallback implements PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, final Camera camera) {
            // The JPEG bytes go first to a file in Pictures/<AppState.photoFolder>. It is deleted
            // once GPUImage has saved the processed copy.
            File pictureFile = outputMediaFile(MEDIA_TYPE_IMAGE);
            if (pictureFile == null) {
                Log.d("ASDF", "Error creating media file, check storage permissions");
            } else {
                try {
                    // A write failure is only logged; decoding below then decides whether the shot
                    // goes on.
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    fos.write(data);
                    fos.close();
                } catch (FileNotFoundException e) {
                    Log.d("ASDF", "File not found: " + e.getMessage());
                } catch (IOException e) {
                    Log.d("ASDF", "Error accessing file: " + e.getMessage());
                }

                Bitmap bmp = BitmapFactory.decodeFile(pictureFile.getAbsolutePath());
                // A failed write leaves nothing to decode: the shot is dropped and the preview,
                // stopped by takePicture, starts again.
                if (bmp == null) {
                    camera.startPreview();
                    return;
                }
                // AppState.photoToCrop keeps the decoded bitmap before rotation; the rotated copy
                // goes to GPUImage and AppState.tempBitmap.
                AppState.photoToCrop = bmp;
                final GLSurfaceView glSurface = (GLSurfaceView) findViewById(R.id.Gallery_opensurfaces);
                // The live surface renders on demand until PictureSavedListener sets it back to
                // continuous.
                glSurface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                // Named by milliseconds since the epoch, unlike the temporary file, which is named
                // to the second.
                AppState.photoFileName = (System.currentTimeMillis() + ".jpg");
                gpuImage.saveToPictures(
                        rotateBitmap(bmp)
                        , AppState.photoFolder, AppState.photoFileName,
                        new PictureSavedListener(pictureFile, camera, glSurface));
            }
        }

        /**
         * Runs after GPUImage has saved; it holds the temporary file, the camera and the surface
         * from the shot that started it.
         */
        class PictureSavedListener implements OnPictureSavedListener {
            private final File pictureFile;
            private final Camera camera;
            private final GLSurfaceView glSurface;

            PictureSavedListener(File pictureFile, Camera camera, GLSurfaceView glSurface) {
                this.pictureFile = pictureFile;
                this.camera = camera;
                this.glSurface = glSurface;
            }

            @Override
            public void onPictureSaved(Uri uri) {
                try {
                    // Deletes the temporary JPEG, restarts the preview and resumes continuous
                    // rendering; any exception is swallowed, and the crop screen opens only
                    // outside continuous selfie mode.
                    AppState.crations_mynames = false;
                    pictureFile.delete();
                    camera.startPreview();
                    glSurface.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                    if (!continuousSelfie) {
                        startActivity(new Intent(CameraActivity.this, CropActivity.class));
                    }

                } catch (Exception ignored) {
                }
            }
        }

    }


    /**
     * Picks the narrowest roughly 4:3 picture size wider than 800 px, if any, and fixes JPEG
     * rotation at 90 degrees. It requests only the JPEG callback. Any failure drops the shot.
     */
    private void takePictureWithSize() {
        try {
            // The size list comes from a second getParameters call and is sorted in place by
            // getPictureSize.
            Camera.Parameters parameters = cameraLoader.openedCamera.getParameters();
            // 800 is the width floor: the narrowest size near 4:3 and wider than 800 px is chosen;
            // with none, the camera keeps its current picture size.
            Camera.Size size = getPictureSize(cameraLoader.openedCamera.getParameters()
                    .getSupportedPictureSizes(), 800);
            if (size != null) {
                parameters.setPictureSize(size.width, size.height);
            }

            // Rotation 90 is set for every shot, whatever the camera id or device orientation.
            parameters.setRotation(90);

            cameraLoader.openedCamera.setParameters(parameters);

            // Logs every supported size; it has no effect on the shot.
            for (Camera.Size size1 : cameraLoader.openedCamera.getParameters()
                    .getSupportedPictureSizes()) {
                Log.i("ASDF", "Supported: " + size1.width + "x" + size1.height);
            }
            // Shutter and raw callbacks are null; only the JPEG data reaches PictureTakenCallback.
            cameraLoader.openedCamera
                    .takePicture(null, null, new PictureTakenCallback());
        } catch (Exception ignored) {
        }

    }

    /**
     * Used on the timer path: shoots after autofocus, then hides the mask shown by the countdown.
     */
    class FocusThenCaptureCallback implements AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // The success flag is ignored, so the shot is taken even when focusing failed.
            takePictureWithSize();
            maskScreen.setVisibility(View.GONE);
        }
    }

    /**
     * Used on the direct capture path; shoots after autofocus whatever its outcome and leaves the
     * mask alone.
     */
    class FocusCaptureCallback implements AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            takePictureWithSize();
        }
    }

    /**
     * setScale(-1,1), then postRotate(270), then postScale(-1,1) compose to mirror·rotate·mirror.
     * That equals a plain 90-degree rotation in the opposite direction, with no net mirroring, so
     * a 640x480 bitmap comes out 480x640. The result also replaces AppState.tempBitmap.
     */
    protected Bitmap rotateBitmap(Bitmap m) {
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        matrix.postRotate(270);
        matrix.postScale(-1, 1);
        // Flags that AppState.tempBitmap holds a bitmap.
        AppState.hasTempBitmap = true;
        AppState.tempBitmap = m;
        // The last argument turns on filtering, so the rotated pixels are smoothed.
        AppState.tempBitmap = Bitmap.createBitmap(AppState.tempBitmap, 0, 0, AppState.tempBitmap.getWidth(), AppState.tempBitmap.getHeight(), matrix, true);

        return AppState.tempBitmap;
    }

    /**
     * Create a File for saving an image or video
     */
    @SuppressLint("SimpleDateFormat")
    private static File outputMediaFile(int type) {
        File mediaFile = null;
        // Files go to Pictures/<AppState.photoFolder> in public external storage; a folder that
        // cannot be created makes the method return null.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AppState.photoFolder);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(AppState.photoFolder, "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name has second precision, so two calls within one second yield the same path.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }


    /**
     * A new filter replaces the current one only when none is set yet, or when the new one is
     * non-null and of another class. Choosing a filter of the same class as the current one keeps
     * the current filter and adjuster.
     */
    private void applyFilter(GPUImageFilter filter) {

        if (currentFilter == null
                || (filter != null && !currentFilter.getClass().equals(filter.getClass()))) {
            currentFilter = filter;
            gpuImage.setFilter(currentFilter);
            filterAdjuster = new FilterAdjuster(currentFilter);
        }
    }

    /**
     * Returns the seek bar delay saved by setCaptureTimeDelay, or 8 when none has been saved.
     */
    public int getCaptureTimeDelay() {
        int delay = 8;
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        if (preferences == null) {
            delay = 8;
        } else {
            // -1 marks a missing entry. The default 8 is then written back so later reads find it.
            // The key must match the one setCaptureTimeDelay writes.
            delay = preferences.getInt("getCaptureTimeDelay", -1);
            if (delay == -1) {
                preferences.edit().putInt("getCaptureTimeDelay", 8).commit();
                delay = 8;
            }
        }

        return (delay);
    }

    /**
     * Compares by width only; since Collections.sort is stable, sizes of equal width keep their
     * incoming order.
     */
    public class SizeComparator implements Comparator<Camera.Size> {

        @Override
        public int compare(Camera.Size left, Camera.Size right) {
            int result;

            if (left.width == right.width) {
                result = 0;
            } else if (left.width > right.width) {
                result = 1;
            } else {
                result = -1;
            }
            return (result);
        }
    }


    /**
     * Mirrors the seek bar into counterText: shown while dragging, hidden when released, and every
     * change is saved as the new delay.
     */
    private class DelaySeekBarListener implements OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, final int progress,
                                      boolean fromUser) {
            // Both calls read the same value, since seekBar.getProgress() equals progress here.
            counterText.setText(seekBar.getProgress() + "");
            setCaptureTimeDelay(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            counterText.setText(seekBar.getProgress() + "");
            counterText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            counterText.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on its own thread: sleeps one second, then posts a hide to the main thread; it stops
     * once the posted runnable has cleared countdownActive.
     */
    class CountdownRunnable implements Runnable {
        @Override
        public void run() {
            // If the main thread has not yet run the hide when the loop checks again, the loop
            // sleeps and posts once more; the repeated hide changes nothing.
            while (countdownActive) {
                try {
                    Thread.sleep(1000);
                    handler.post(new HideCounterRunnable());
                } catch (Exception ignored) {
                }
            }
        }


        /**
         * Runs on the main thread via handler, so it may change views.
         */
        class HideCounterRunnable implements Runnable {
            @Override
            public void run() {
                countdownActive = false;
                counterText.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Called from CaptureCountdownTimer while the mask covers the screen; the mask is hidden once
     * the shot is started, or by FocusThenCaptureCallback after autofocus.
     */
    public void captureAfterDelay() {
        captureButton.setImageResource(R.drawable.pcpe_snoozebefore);
        try {
            if (cameraLoader.openedCamera.getParameters().getFocusMode()
                    .equals(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                takePictureWithSize();
                maskScreen.setVisibility(View.GONE);
            } else {
                AutoFocusCallback focusCallback = new FocusThenCaptureCallback();
                cameraLoader.openedCamera.autoFocus(focusCallback);
            }
        } catch (Exception e) {
            // On failure the mask is hidden so the screen does not stay covered.
            maskScreen.setVisibility(View.GONE);
        }
    }


    /**
     * Counts in 800 ms steps and fires the shot two steps before its nominal end.
     */
    class CaptureCountdownTimer extends CountDownTimer {

        CaptureCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Runs only if no tick saw two steps left, because that tick cancels the timer.
         */
        @Override
        public void onFinish() {
            counterText.setVisibility(View.GONE);
        }

        @SuppressLint("NewApi")
        @Override
        public void onTick(long millisUntilFinished) {
            // k = millisUntilFinished / 800 in integer division. A tick near 2399 ms gives k = 2:
            // the timer is cancelled, the counter hidden, the mask shown and the capture started.
            if ((millisUntilFinished / 800) == 2) {
                cancel();
                counterText.setVisibility(View.GONE);
                maskScreen.setVisibility(View.VISIBLE);
                captureAfterDelay();

            }
            // While k is above 2 the counter shows k - 2: a tick near 3199 ms gives k = 3 and
            // shows 1. At k = 2 the value is 0, so nothing is shown.
            if ((millisUntilFinished / 800) - 2 > 0) {
                counterText.setVisibility(View.VISIBLE);
                counterText.setText(((int) (millisUntilFinished / 800) - 2) + "");

            }
        }
    }


    /**
     * Stores the delay under the key getCaptureTimeDelay reads; commit() writes synchronously.
     * This runs on every progress change, including setProgress from code.
     */
    public void setCaptureTimeDelay(int delay) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        if (preferences != null) {
            preferences.edit().putInt("getCaptureTimeDelay", delay).commit();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is read, since each request here asks for a single permission. A
        // denial shows the dialog that leads to the app's settings page; a camera grant recreates
        // the screen so that onCreate runs the setup it skipped.
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            showPermissionDialog();
        } else if (requestCode == 1) {
            recreate();
        }
    }



    /**
     * Offers the app's settings page after a denial; the "later" button just closes the dialog.
     */
    private void showPermissionDialog() {
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.permission_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside do not close it; the two buttons are the intended way out.
        dialog.setCanceledOnTouchOutside(false);
        Button letDoThisButton = (Button) dialog.findViewById(R.id.btn_letdothis);
        Button laterButton = (Button) dialog.findViewById(R.id.btn_later);
        laterButton.setOnClickListener(new DismissDialogListener(dialog));
        letDoThisButton.setOnClickListener(new SettingsOpenListener(dialog));
        dialog.show();
    }

    /**
     * From API level M on, the permission is checked at runtime and requested with code 123 when
     * missing; earlier levels grant it at install, so true is returned.
     */
    @SuppressLint("NewApi")
    public boolean checkStoragePermission() {
        boolean hasPermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Marshmallow+
            if (checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String[] PERMISSIONS = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,

                };
                requestPermissions(PERMISSIONS, 123);
                hasPermission = false;
            } else {

                hasPermission = true;
            }
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }

    /**
     * Same check for the camera with request code 1; false means onCreate skips its setup until
     * the grant recreates the screen.
     */
    @SuppressLint("NewApi")
    public boolean checkCameraPermission() {
        boolean hasPermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Marshmallow+
            if (checkSelfPermission(CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Camera permission has not been granted yet. Request
                // it directly.
                String[] PERMISSIONS = {

                        Manifest.permission.CAMERA
                };


                requestPermissions(PERMISSIONS, 1);
                hasPermission = false;
            } else {

                hasPermission = true;
            }
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }

    /**
     * Closes the dialog and nothing else.
     */
    class DismissDialogListener implements View.OnClickListener {
        private final Dialog dialog;

        DismissDialogListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Closes the dialog and opens this app's details page in system settings, addressed by a
     * "package:" URI built from the app's own package name.
     */
    class SettingsOpenListener implements View.OnClickListener {
        private final Dialog dialog;

        SettingsOpenListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package",
                    CameraActivity.this.getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
            Toast.makeText(getApplicationContext(),
                    "Please Give Permission First !!!", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Back goes to MainActivity with CLEAR_TASK and CLEAR_TOP set and finishes this activity, in
     * place of the default back behaviour.
     */
    @Override
    @SuppressLint("InlinedApi")
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

}
