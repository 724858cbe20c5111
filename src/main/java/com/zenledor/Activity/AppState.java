/*
 * Holds process-wide static fields that one screen sets and the next one reads; they live as long
 * as the process and are shared by every activity in it.
 */
package com.zenledor.Activity;

import android.graphics.Bitmap;

/* Values the camera screen hands on to the screens after it */

public class AppState {
    public static String packageName;
    public static String appName;
    /**
     * The photo just taken, shown by CropActivity.
     */
    public static Bitmap photoToCrop;
    /**
     * File name of the saved photo inside photoFolder; the test looks it up there after a capture.
     */
    public static String photoFileName;
    /**
     * The folder under Pictures that photos are saved in.
     */
    public static String photoFolder = "GreenCamera";
    public static boolean crations_mynames;
    public static boolean hasTempBitmap;
    public static Bitmap tempBitmap;
}
