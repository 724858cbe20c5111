/*
 * Stand-in for the device's media scanner, which this host lacks: it reports each file as
 * scanned at once, with the file's Uri. Applied to every Robolectric run.
 */
package com.melbera.greencamera.shadows;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   OnScanCompletedListener callback) {
        for (String path : paths) {
            if (callback != null) {
                // Calls back at once with a file Uri; Android calls later with a content Uri.
                callback.onScanCompleted(path, Uri.fromFile(new File(path)));
            }
        }
    }
}
