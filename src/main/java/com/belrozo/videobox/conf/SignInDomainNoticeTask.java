/*
 * An ActivityTask that shows the domain-choice notice dialog on the activity it is run with. The
 * dialog uses the title, cancelable flag, message and button text captured at construction. The
 * task rejects the launcher and join-by-URL activities as hosts, declares itself unsupported in
 * other processes, and shows nothing if the user is already web-signed-on when it runs.
 */
package com.belrozo.videobox.conf;

import com.belrozo.videobox.JoinByURLActivity;
import com.belrozo.videobox.LauncherActivity;
import com.belrozo.videobox.dialog.ZMNoticeChoiceDomainDialog;
import com.belrozo.videobox.ptapp.PTApp;

import us.zoom.androidlib.app.ActivityTask;
import us.zoom.androidlib.app.ZMActivity;

public class SignInDomainNoticeTask extends ActivityTask {
    private String title;
    private boolean cancelable;
    private String message;
    private String buttonText;
    public SignInDomainNoticeTask(String taskName, String title, boolean cancelable, String message, String buttonText) {
        super(taskName);
        this.title = title;
        this.cancelable = cancelable;
        this.message = message;
        this.buttonText = buttonText;
    }

    @Override
    public boolean isOtherProcessSupported() {
        return false;
    }

    @Override
    public boolean isValidActivity(String activityClassName) {
        // A null class name is unequal to both names, so it is accepted as valid.
        return !LauncherActivity.class.getName().equals(activityClassName) && !JoinByURLActivity.class.getName().equals(activityClassName);
    }

    @Override
    public void run(ZMActivity zmActivity) {
        // Checked when run rather than when built, so a sign-in that completes in between
        // suppresses the dialog.
        if (PTApp.getInstance().isWebSignedOn()) {
            return;
        }
        ZMNoticeChoiceDomainDialog.show(zmActivity.getSupportFragmentManager(), ZMNoticeChoiceDomainDialog.class.getName(),
                title, cancelable, message, buttonText);
    }
}
