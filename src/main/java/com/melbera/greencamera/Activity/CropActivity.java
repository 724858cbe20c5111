package com.melbera.greencamera.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.zenledor.Activity.Abbcm;

/* Shows the photo just taken, which CameraActivity leaves in Abbcm.gal_photo_crops */

public class CropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView photo = new ImageView(this);
        photo.setImageBitmap(Abbcm.gal_photo_crops);
        setContentView(photo);
    }
}
