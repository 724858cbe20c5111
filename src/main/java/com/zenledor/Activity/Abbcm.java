package com.zenledor.Activity;

import android.graphics.Bitmap;

/* Values the camera screen hands on to the screens after it */

public class Abbcm {
    public static String Appname_spaces;
    public static String Appnames;
    /**
     * The photo just taken, shown by CropActivity.
     */
    public static Bitmap gal_photo_crops;
    public static String names_files;
    /**
     * The folder under Pictures that photos are saved in.
     */
    public static String editor_photos = "GreenCamera";
    public static boolean crations_mynames;
    public static boolean event_tempretures;
    public static Bitmap temp_btimaps;
}
