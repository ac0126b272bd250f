/*
 * Runs a sign-in domain notice task under Robolectric. It first checks which activity class names
 * the task accepts. It then runs the task against a live activity and expects the domain choice
 * dialog only while the app reports no web sign-on. The dialog is found in the fragment manager by
 * its class name used as the tag, after the main looper is drained. The test then matches the
 * title, message and button text to the constructor arguments and checks that the positive button
 * removes the dialog.
 */
package com.belrozo.videobox.conf;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.JoinByURLActivity;
import com.belrozo.videobox.LauncherActivity;
import com.belrozo.videobox.dialog.ZMNoticeChoiceDomainDialog;
import com.belrozo.videobox.ptapp.PTApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import us.zoom.androidlib.app.ZMActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInDomainNoticeTaskTest {

    @Test
    public void showsDomainNoticeOutsideLauncherWhenNotWebSignedOn() {
        // The second, fourth and fifth arguments come back as the dialog's title, message and
        // positive-button text in the assertions below.
        SignInDomainNoticeTask task = new SignInDomainNoticeTask("domain", "Sign in", false, "Pick your domain", "OK");
        // Launcher and join-by-URL activities are refused, while the generic base activity class
        // is accepted.
        assertFalse(task.isValidActivity(LauncherActivity.class.getName()));
        assertFalse(task.isValidActivity(JoinByURLActivity.class.getName()));
        assertTrue(task.isValidActivity(ZMActivity.class.getName()));

        ZMActivity activity = Robolectric.buildActivity(ZMActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        String tag = ZMNoticeChoiceDomainDialog.class.getName();
        // While signed on, running the task must add no dialog fragment.
        PTApp.getInstance().setWebSignedOn(true);
        task.run(activity);
        // Fragment transactions commit through the main looper, so it is idled before each lookup;
        // without this the fragment manager would not hold the dialog yet.
        shadowOf(getMainLooper()).idle();
        assertNull(fm.findFragmentByTag(tag));

        PTApp.getInstance().setWebSignedOn(false);
        task.run(activity);
        shadowOf(getMainLooper()).idle();
        DialogFragment notice = (DialogFragment) fm.findFragmentByTag(tag);
        // A non-cancelable fragment ignores back and outside touches, so the positive button is
        // the only way to close it.
        assertFalse(notice.isCancelable());
        AlertDialog dialog = (AlertDialog) notice.getDialog();
        ShadowAlertDialog shadow = Shadow.extract(dialog);
        assertEquals("Sign in", shadow.getTitle().toString());
        assertEquals("Pick your domain", shadow.getMessage().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The click plus another looper idle must remove the fragment from the manager.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(fm.findFragmentByTag(tag));
    }
}
