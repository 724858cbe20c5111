/*
 * Starts the main screen and then finishes itself at once, so it never shows and leaving the main
 * screen does not come back to it.
 */
package com.melbera.greencamera.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/* Opened from a custom notification: takes the user into the app's main screen */

public class BackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
