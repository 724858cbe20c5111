/*
 * Wraps the static android.hardware.Camera calls in instance methods: counting cameras, opening
 * one by id, reading each one's CameraInfo, and finding a front or back camera by scanning ids 0
 * to count minus 1. getCameraDisplayOrientation combines the display's current rotation with the
 * camera's mounting angle to give the turn that a preview must apply.
 */
package com.zenledor.Camera;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.view.Surface;

/* Opens the device's cameras and tells how each is mounted, over android.hardware.Camera */

public class CameraHelper {

    public CameraHelper(Activity activity) {
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(int id) {
        return Camera.open(id);
    }

    public boolean hasFrontCamera() {
        return hasCamera(CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return hasCamera(CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * One CameraInfo is refilled for each id, and the scan stops at the first camera facing the
     * given way; with no cameras the loop never runs and the answer is false.
     */
    private boolean hasCamera(int facing) {
        CameraInfo info = new CameraInfo();
        for (int id = 0; id < getNumberOfCameras(); id++) {
            getCameraInfo(id, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * The rotation that shows the camera's frames upright on the display as it is turned now. A
     * front camera's frames are mirrored afterwards, so its mounting adds to the display's turn.
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        CameraInfo info = new CameraInfo();
        getCameraInfo(cameraId, info);
        // Example: a front camera mounted at 270 with the display at ROTATION_90 gives (270 + 90)
        // % 360 = 0.
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        }
        // Adding 360 keeps the value non-negative before the modulo: a back camera at 90 with the
        // display at ROTATION_270 gives (90 - 270 + 360) % 360 = 180, not -180.
        return (info.orientation - degrees + 360) % 360;
    }

    public void getCameraInfo(int cameraId, CameraInfo cameraInfo) {
        Camera.getCameraInfo(cameraId, cameraInfo);
    }
}
