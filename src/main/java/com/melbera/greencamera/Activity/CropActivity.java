/*
 * Wraps the bitmap left in AppState.photoToCrop in an ImageView that fills the content area; the
 * static is read only once, in onCreate, so a later photo needs a new instance to show.
 */
package com.melbera.greencamera.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.zenledor.Activity.AppState;

/* Shows the photo just taken, which CameraActivity leaves in AppState.photoToCrop */

public class CropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView photo = new ImageView(this);
        photo.setImageBitmap(AppState.photoToCrop);
        setContentView(photo);
    }
}
