/*
 * Stand-in for the GPU renderer, which this host lacks: GPUImage hands the photo back as it is
 * instead of drawing it through the filter on the GL thread. Applied to every Robolectric run.
 */
package com.melbera.greencamera.shadows;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.GPUImage;

@Implements(GPUImage.class)
public class ShadowGPUImage {

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        // Input comes back unfiltered and unrecycled; GPUImage filters it.
        return bitmap;
    }
}
