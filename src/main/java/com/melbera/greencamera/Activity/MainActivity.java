/*
 * Sets the activity_main layout and hooks its open_camera button to start CameraActivity; this
 * screen is not finished, so it stays on the back stack below the camera.
 */
package com.melbera.greencamera.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melbera.greencamera.R;
import com.zenledor.Activity.CameraActivity;

/* The app's start: one button that opens the camera screen */

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, or findViewById below returns null and setting the
        // listener throws.
        setContentView(R.layout.activity_main);
        findViewById(R.id.open_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CameraActivity.class));
            }
        });
    }
}
