package com.selbenix.Hospital.Register.ArmedForceTYSD;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (see README): starts the hospital-server stand-in, launches the app's launcher
 * activity on a Robolectric device and prints what each screen shows as the app moves on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.newProcess();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        System.out.println(Host.describe(main));
        controller.start().resume().visible();
        Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null
                || main.findViewById(R.id.privaceView) != null || Host.shownDialog() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next == null) {
            System.out.println(Host.describe(main));
            return;
        }
        Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        Host.idle();
        System.out.println(Host.describe(activity));
    }
}
