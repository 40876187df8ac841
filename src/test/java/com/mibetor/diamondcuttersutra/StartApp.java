/*
 * Starts the launcher activity that the package manager names and prints every row of its
 * android.R.id.list view.
 */
package com.mibetor.diamondcuttersutra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of starting the app, with Robolectric standing for Android: it starts the
 * launcher activity that the manifest names and prints the rows of the contents screen. Its name
 * keeps it out of the test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // This expects the launcher to have the list view with id android.R.id.list, as a
        // ListActivity does.
        ListView contents = activity.findViewById(android.R.id.list);
        for (int i = 0; i < contents.getCount(); i++) {
            System.out.println(contents.getItemAtPosition(i));
        }
    }
}
