/*
 * Checks that tapping the open_camera view on the app's launcher screen starts CameraActivity. The
 * launcher class is read from the manifest's launch intent, not named, so the test follows
 * whichever activity the manifest marks as launcher.
 */
package com.melbera.greencamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenledor.Activity.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherButtonOpensCameraScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();

        main.findViewById(R.id.open_camera).performClick();

        // Robolectric records started activities instead of running them. If the click started
        // nothing, getNextStartedActivity is null and the test fails with a NullPointerException
        // rather than an assertion.
        assertEquals(CameraActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
