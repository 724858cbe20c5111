/*
 * Launches the manifest's launcher activity under Robolectric and prints every visible text view
 * on its screen by walking the window's view tree.
 */
package com.melbera.greencamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/* The README's start command: Robolectric, the app's host here, launches the activity that the
 * manifest names as the launcher, as Android would, and the words on its screen are printed. */

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, resume and visible, so the layout is
        // attached to the window before it is printed.
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        System.out.println("Started " + launch.getComponent().getClassName() + "; the screen shows:");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false if the view or any ancestor is not visible, so hidden text is skipped.
        // Buttons are TextView subclasses and print as "[Button] label".
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        // Depth first: a view's own text prints before its children's, and children print in index
        // order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
