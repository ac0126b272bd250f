/*
 * Launches the app's entry activity the way the launcher would and prints the visible text of its
 * first screen; the test fails only if the manifest names no launcher activity or if startup
 * throws.
 */
package com.synolix.psacademy;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synolix.psacademy.stub.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * Starts the app as Android does, with Robolectric as its host: the store stand-in server comes up,
 * the launcher activity is looked up in the manifest and started, and what its first screen shows is
 * printed. Run it alone with: mvn -B test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartAppTest {
    @Test
    public void startsTheLauncherActivity() throws Exception {
        // Started first so that any request made while the first screen is created finds the
        // server listening.
        StoreServer.start();
        // The launch intent comes from the package manager's reading of the manifest, so the test
        // follows whichever activity the manifest marks as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("the manifest names no launcher activity", launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launcher.getSimpleName() + "; the screen shows:");
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first, skipping any view that is not VISIBLE along with all of its
     * children, and prints each TextView that has text, buttons and other subclasses included.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
