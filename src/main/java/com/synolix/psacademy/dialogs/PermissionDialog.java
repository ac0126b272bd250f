/*
 * Shows a permission dialog built from the permissions_view layout, in one of two modes. In
 * showPermissionDialog the button opens this app's system settings page and the dialog stays up;
 * in showOkDialog the button closes the dialog and calls the OnOkListener. Both modes fill the
 * same title, subtitle and icon list, and both store the new dialog in one field, so isShowing and
 * dismiss act on whichever dialog was shown last. Each show method does nothing when the activity
 * is null or finishing.
 */
package com.synolix.psacademy.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.synolix.psacademy.R;
import com.synolix.psacademy.adapter.PermissionListAdapter;
import com.synolix.psacademy.support.AppUtils;

public class PermissionDialog {

    /**
     * Only showOkDialog's button uses this; the one-argument constructor never sets it, so that
     * constructor fits showPermissionDialog.
     */
    private OnOkListener listener;
    private Activity mActivity;
    /**
     * Each show call replaces this without dismissing the earlier dialog, so only the latest
     * dialog can be queried or closed through this object.
     */
    private AlertDialog dialog;

    public PermissionDialog(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public PermissionDialog(Activity mActivity, OnOkListener listener) {
        this.mActivity = mActivity;
        this.listener = listener;
    }

    public void showPermissionDialog() {

        // Showing a window for a finishing activity can fail, so nothing is shown in that case.
        if (mActivity != null && !mActivity.isFinishing()) {

            dialog = AppUtils.createAlertDialog(mActivity, R.layout.permissions_view);

            // Back presses and outside taps cannot close it, so it stays until dismiss() is called
            // or, in showOkDialog, its button is pressed.
            dialog.setCancelable(false);

            dialog.show();

            // The views are looked up after show() because the dialog's content has been built by
            // then; before that these lookups could return null.
            TextView permissionTitle = dialog.findViewById(R.id.permission_title);
            TextView permissionSubTitle = dialog.findViewById(R.id.permission_sub_title);
            ListView permissionsListView = dialog.findViewById(R.id.permission_list_view);
            Button settingButton = dialog.findViewById(R.id.permission_setting_button);

            permissionTitle.setText(mActivity.getResources().getString(R.string.permission_text));
            permissionTitle.setMaxLines(3);
            // The subtitle resource is parsed as HTML so that its markup renders as styled spans.
            permissionSubTitle.setText(Html.fromHtml(mActivity.getResources().getString(R.string.permission_sub_text)), TextView.BufferType.SPANNABLE);
            permissionSubTitle.setMaxLines(3);
            // The adapter receives the permission label array and the icon array together to build
            // the list rows.
            permissionsListView.setAdapter(new PermissionListAdapter(mActivity, mActivity.getResources().getStringArray(R.array.permission_text_array), AppUtils.permissionIcons));

            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the system details page for this app, where the user can grant
                    // permissions by hand. The dialog is left open, so the caller decides when to
                    // dismiss it, for example after checking permissions again.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The package scheme yields a URI of the form package:<package name>, which
                    // selects this app's own page.
                    Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                    intent.setData(uri);
                    mActivity.startActivity(intent);

                }
            });

        }
    }

    public void showOkDialog() {

        if (mActivity != null && !mActivity.isFinishing()) {

            dialog = AppUtils.createAlertDialog(mActivity, R.layout.permissions_view);

            dialog.setCancelable(false);

            dialog.show();

            TextView permissionTitle = dialog.findViewById(R.id.permission_title);
            TextView permissionSubTitle = dialog.findViewById(R.id.permission_sub_title);
            ListView permissionsListView = dialog.findViewById(R.id.permission_list_view);
            Button settingButton = dialog.findViewById(R.id.permission_setting_button);
            // This uses the same layout as showPermissionDialog, but the settings button is
            // relabelled and reused as a confirm button.
            settingButton.setText("Ok");

            permissionTitle.setText(mActivity.getResources().getString(R.string.permission_text2));
            permissionTitle.setMaxLines(3);
            permissionSubTitle.setText(Html.fromHtml(mActivity.getResources().getString(R.string.permission_sub_text2)), TextView.BufferType.SPANNABLE);
            permissionSubTitle.setMaxLines(3);
            permissionsListView.setAdapter(new PermissionListAdapter(mActivity, mActivity.getResources().getStringArray(R.array.permission_text_array), AppUtils.permissionIcons));

            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The dialog is dismissed before the listener runs, so the listener finds it
                    // already closed.
                    dialog.dismiss();
                    listener.onOk();

                }
            });

        }
    }

    /**
     * Reports false when no dialog has been shown yet.
     */
    public boolean isShowing() {
        if (dialog != null)
            return dialog.isShowing();
        return false;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public interface OnOkListener{
        void onOk();
    }

}
