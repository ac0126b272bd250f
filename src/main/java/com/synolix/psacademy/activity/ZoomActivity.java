/*
 * Joins or starts a Zoom meeting for a session passed in the "item" extra, using the Zoom SDK.
 * onCreate copies the session's fields into static AppUtils fields, which startMeeting and
 * onClickJoin read later, then asks ZoomInitializer to set up the SDK with this activity as the
 * listener. When initialization succeeds, onZoomSdkInitializeResult registers for meeting status
 * changes and tries an automatic login; a successful login closes the screen. The meetingStarted
 * flag gates how status changes and onResume are handled, and both back and destroy unregister the
 * listeners and reset the initializer.
 */
package com.synolix.psacademy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belrozo.videobox.ConfActivityNormal;

import com.synolix.psacademy.R;
import com.synolix.psacademy.model.Session;
import com.synolix.psacademy.support.AppUtils;
import com.synolix.psacademy.support.SessionPrefs;
import com.synolix.psacademy.zoom.ZoomApiUser;
import com.synolix.psacademy.zoom.ZoomEventListener;
import com.synolix.psacademy.zoom.ZoomHelper;
import com.synolix.psacademy.zoom.ZoomInitializer;
import com.synolix.psacademy.zoom.ZoomJoiner;
import com.synolix.psacademy.zoom.ZoomMeetingNotifier;
import com.synolix.psacademy.zoom.ZoomUserInfo;

import us.zoom.sdk.InstantMeetingOptions;
import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.MeetingSdk;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.MeetingStatus;

public class ZoomActivity extends AppCompatActivity implements MeetingServiceListener, ZoomHelper.Listener, View.OnClickListener, ZoomEventListener {

    private View progressPanel, joinLayout;
    /**
     * Set only by startMeeting; before that, onMeetingStatusChanged handles just init loss and the
     * custom-UI connecting case, and onResume skips refresh and user info lookup.
     */
    boolean meetingStarted = false;
    /**
     * Set when the user agrees to leave the current meeting; the next IDLE status then calls
     * startMeeting again.
     */
    private boolean leavingForNewMeeting = false;
    private MeetingSdk zoomSdk;
    Session meetingItem;

    /**
     * True between onResume and onPause; refreshMeetingState shows the floating meeting window
     * only while this is true.
     */
    private boolean activityVisible = false;


    private void startRawDataView(){
        // Opens the custom in-meeting screen only when the SDK's custom meeting UI is on;
        // REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
        if (MeetingSdk.getInstance().getMeetingSettings().isCustomMeetingUiEnabled()) {
            SharedPreferences preferences = getSharedPreferences("UI_Setting", MODE_PRIVATE);
            preferences.getBoolean("enable_rawdata", false);
            Intent intent = new Intent(this, ConfActivityNormal.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    /**
     * With the custom UI, shows the meeting window only while in a meeting and this activity is
     * visible, and hides it in every other state.
     */
    private void refreshMeetingState() {
        MeetingStatus mobileRTCMeetingState;
        mobileRTCMeetingState = MeetingSdk.getInstance().getMeetingService().getMeetingStatus();
        if (MeetingSdk.getInstance().getMeetingSettings().isCustomMeetingUiEnabled()) {
            if (mobileRTCMeetingState == MeetingStatus.MEETING_STATUS_INMEETING && activityVisible)
                ZoomMeetingNotifier.getInstance().showMeetingWindow(this);
            else {
                ZoomMeetingNotifier.getInstance().hideMeetingWindow(true);
            }
        }
    }

    /**
     * Loading shows the progress panel and hides the join controls and the settings button; the
     * button is looked up each time and may be missing from the layout, hence the null check.
     */
    private void setLoadingState(boolean isLoading) {
        if (isLoading) {
            progressPanel.setVisibility(View.VISIBLE);
            joinLayout.setVisibility(View.GONE);
            View view = findViewById(R.id.btnSettings);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        } else {
            View view = findViewById(R.id.btnSettings);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            progressPanel.setVisibility(View.GONE);
            joinLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMeetingStatusChanged(MeetingStatus mobileRTCMeetingState, int errorCode, int internalErrorCode) {

        // Before a meeting was started here, status changes only restore the join controls if the
        // SDK is no longer initialized, or open the custom meeting screen while connecting.
        if (!meetingStarted) {
            Log.d("ZoomSDKExample", "onMeetingStatusChanged " + mobileRTCMeetingState);
            if (!MeetingSdk.getInstance().isInitialized()) {
                setLoadingState(false);
                return;
            }
            if (MeetingSdk.getInstance().getMeetingSettings().isCustomMeetingUiEnabled()) {
                if (mobileRTCMeetingState == MeetingStatus.MEETING_STATUS_CONNECTING) {
                    startRawDataView();
                }
            }
            return;
        }
        Log.i("ZoomSDKExample", "onMeetingStatusChanged, meetingStatus=" + mobileRTCMeetingState + ", errorCode=" + errorCode + ", internalErrorCode=" + internalErrorCode);

        // Error code 4 on a failed status is reported as an SDK version that is too old.
        if (mobileRTCMeetingState == MeetingStatus.MEETING_STATUS_FAILED && errorCode == 4) {
            Toast.makeText(this, "Version of ZoomSDK is too low!", Toast.LENGTH_LONG).show();
        }

        // Second half of the leave-and-start dialog in startMeeting: once the old meeting reaches
        // IDLE, the new one is started.
        if (leavingForNewMeeting && mobileRTCMeetingState == MeetingStatus.MEETING_STATUS_IDLE) {
            leavingForNewMeeting = false;
            startMeeting();
        }
        if (mobileRTCMeetingState == MeetingStatus.MEETING_STATUS_CONNECTING) {
            startRawDataView();
        }
        refreshMeetingState();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to ZoomMeetingNotifier together with its request code.
        ZoomMeetingNotifier.getInstance().handleActivityResult(requestCode, this);
    }

    @Override
    public void onBackPressed() {
        // Listeners are removed before leaving so the SDK stops calling into this activity; the
        // service is checked for null before use.
        ZoomHelper.getInstance().removeListener(this);
        if (MeetingSdk.getInstance().getMeetingService() != null)
            MeetingSdk.getInstance().getMeetingService().removeListener(this);
        ZoomInitializer.getInstance().reset();

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Before the SDK is ready a tap only starts initialization; the user has to tap again once
        // it finishes.
        if (!zoomSdk.isInitialized()) {
            Toast.makeText(this, "Init SDK First", Toast.LENGTH_SHORT).show();
            ZoomInitializer.getInstance().initSdk(this, this);
            return;
        }

        if (v.getId() == R.id.btnStartMeeting) {
            startMeeting();
        }
    }

    /**
     * Starts an instant meeting with every listed option set to true; it does nothing beyond a
     * message when the SDK is not initialized.
     */
    public void onClickBtnLoginUserStartInstant(View view) {
        MeetingSdk sdk = MeetingSdk.getInstance();
        if (!sdk.isInitialized()) {
            Toast.makeText(this, "ZoomSDK has not been initialized successfully", Toast.LENGTH_LONG).show();
            return;
        }

        MeetingService meetingService = sdk.getMeetingService();
        InstantMeetingOptions opts = new InstantMeetingOptions();
        opts.caq = true;
        opts.car = true;
        opts.cas = true;
        opts.cau = true;
        opts.cav = true;
        opts.caw = true;
        opts.cax = true;
        opts.cay = true;
        opts.caz = true;

        meetingService.startInstantMeeting(this, opts);
    }

    /**
     * Joins with the meeting id and password that onCreate copied into AppUtils and the stored
     * "customer_name" as display name; offline it only shows the no-internet message.
     */
    public void onClickJoin(View view) {
        if (AppUtils.isNetworkAvailable(this)) {

            boolean showRealNameUI = false;
            if (!zoomSdk.isInitialized()) {
                Toast.makeText(this, "Init SDK First", Toast.LENGTH_SHORT).show();
                ZoomInitializer.getInstance().initSdk(this, this);
                return;
            }

            // The real-name screen is shown only when the SDK's own meeting UI is in use, not the
            // custom one.
            if (!MeetingSdk.getInstance().getMeetingSettings().isCustomMeetingUiEnabled()) {
                showRealNameUI = true;
            }
            MeetingSdk.getInstance().getZoomAuthSettings().enableZoomAuthRealNameMeetingUIShown(showRealNameUI);
            JoinMeetingParams params = new JoinMeetingParams();
            params.meetingNo = AppUtils.meetingId;
            params.password = AppUtils.meetingPassword;
            params.displayName = SessionPrefs.getInstance(this).get("customer_name");


            MeetingSdk.getInstance().getMeetingService().joinMeeting(this, params);
        } else {
            AppUtils.showNoInternetMessage(this);
        }
    }

    /**
     * Only starts SDK initialization when it has not happened yet.
     */
    public void onClickSettings(View view) {
        if (!zoomSdk.isInitialized()) {
            Toast.makeText(this, "Init SDK First", Toast.LENGTH_SHORT).show();
            ZoomInitializer.getInstance().initSdk(this, this);
            return;
        }
    }


    @Override
    public void onZoomSdkInitializeResult(int errorCode, int internalErrorCode) {

        Log.i("ZoomSDKExample", "onZoomSDKInitializeResult, errorCode=" + errorCode + ", internalErrorCode=" + internalErrorCode);

        // On failure the codes are shown to the user; on success the meeting listener is
        // registered before auto-login so no status change is missed.
        if (errorCode != MeetingSdk.ERROR_SUCCESS) {
            Toast.makeText(this, "Failed to initialize Zoom SDK. Error: " + errorCode + ", internalErrorCode=" + internalErrorCode,
                    Toast.LENGTH_LONG).show();
        } else {
            MeetingSdk.getInstance().getMeetingSettings().fL(true);
            MeetingSdk.getInstance().getMeetingSettings().fN(true);
            MeetingSdk.getInstance().getMeetingSettings().fM(true);
            MeetingSdk.getInstance().getMeetingService().addListener(this);

            int status = zoomSdk.tryAutoLogin();
            // A successful auto-login request waits for onZoomSdkLoginResult behind the loading
            // panel; any other status shows the join controls at once.
            if (status == MeetingSdk.ERROR_SUCCESS) {
                ZoomHelper.getInstance().addListener(this);
                setLoadingState(true);
            } else {
                setLoadingState(false);
            }
        }
    }

    @Override
    public void onZoomIdentityExpired() {
        // Logs out only if a login is active.
        if (zoomSdk.isLoggedIn())
            zoomSdk.logout();
    }

    @Override
    public void onZoomAuthIdentityExpired() {
        Log.e("ZoomSDKExample", "onZoomAuthIdentityExpired");
    }

    public void startMeeting() {

        String meetingNo = AppUtils.meetingId;
        String vanityId = "";
        // vanityId is fixed empty, so only an empty AppUtils.meetingId is rejected here and the
        // start below always goes by meeting number.
        if (meetingNo.length() == 0 && vanityId.length() == 0) {
            Toast.makeText(this, "You need to enter a meeting number/ vanity  which you want to join.", Toast.LENGTH_LONG).show();
            return;
        }

        if (meetingNo.length() != 0 && vanityId.length() != 0) {
            Toast.makeText(this, "Both meeting number and vanity  have value,  just set one of them", Toast.LENGTH_LONG).show();
            return;
        }

        MeetingSdk sdk = MeetingSdk.getInstance();
        if (!sdk.isInitialized()) {
            Toast.makeText(this, "ZoomSDK has not been initialized successfully", Toast.LENGTH_LONG).show();
            return;
        }
        // Set before the status check, so even the return-to-meeting and leave-dialog paths switch
        // onMeetingStatusChanged to full handling.
        meetingStarted = true;

        final MeetingService meetingService = sdk.getMeetingService();
        MeetingStatus mobileRTCMeetingState = meetingService.getMeetingStatus();
        // When a meeting is already running, its number is compared to ours, e.g. current
        // 123456789 with meetingId "123456789" returns to it; a non-numeric id stops with a
        // message.
        if (mobileRTCMeetingState != MeetingStatus.MEETING_STATUS_IDLE) {
            long myMeetingNumber = 0;
            try {
                myMeetingNumber = Long.parseLong(meetingNo);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Invalid meeting number: " + meetingNo, Toast.LENGTH_LONG).show();
                return;
            }

            if (meetingService.getCurrentMeetingNumber() == myMeetingNumber) {
                meetingService.returnToMeeting(this);
                return;
            }

            // A different meeting asks first; on "Yes" leaving sets leavingForNewMeeting, and the
            // IDLE status that follows restarts this method.
            new AlertDialog.Builder(this)
                    .setMessage("Do you want to leave current meeting and start another?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            leavingForNewMeeting = true;
                            meetingService.leaveCurrentMeeting(false);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing.
                        }
                    })
                    .show();
            return;
        }

        int ret;
        ret = vanityId.length() != 0 ? ZoomJoiner.getInstance().startMeetingWithVanityId(this, vanityId) : ZoomJoiner.getInstance().startMeetingWithNumber(this, meetingNo);
        Log.i("ZoomSDKExample", "onClickBtnStartMeeting, ret=" + ret);


    }

    @Override
    public void onZoomSdkLoginResult(long result) {
        // A successful login closes the screen, matching onCreate, which also finishes when
        // already logged in.
        if (((int) result) == MeetingSdk.ERROR_SUCCESS) {
            finish();
        } else {
            setLoadingState(false);
        }
    }

    @Override
    public void onZoomSdkLogoutResult(long result) {
    }


    /**
     * Looks up the API user for an email off the UI thread while the loading panel is shown, then
     * hides the panel and tells the user on failure.
     */
    private class ApiUserInfoTask extends AsyncTask<String, Void, ZoomUserInfo> {

        protected void onUserInfoResult(ZoomUserInfo userInfo) {
            super.onPostExecute(userInfo);
            setLoadingState(false);
            if (userInfo == null) {
                Toast.makeText(ZoomActivity.this, "Faild to retrieve Api user info!", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected ZoomUserInfo doInBackground(String... email) {
            return fetchUserInfo(email);
        }

        /**
         * Returns null when the key or secret for the email is missing or empty; otherwise builds
         * the user info and saves it through ZoomApiUser before returning it.
         */
        protected ZoomUserInfo fetchUserInfo(String... email) {
            String apiKey = ZoomApiUser.getApiKey(email[0]);
            String apiSecret = ZoomApiUser.getApiSecret(email[0]);
            if (apiKey == null || apiKey.isEmpty() || apiSecret == null || apiSecret.isEmpty()) {
                return null;
            }

            ZoomUserInfo userInfo = new ZoomUserInfo(email[0], apiKey, apiSecret);
            ZoomApiUser.saveApiUserInfo(userInfo);
            return userInfo;
        }

        @Override
        protected void onPostExecute(ZoomUserInfo userInfo) {
            onUserInfoResult(userInfo);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setLoadingState(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
        // Only after a meeting was started here: refreshes the meeting window and fetches API user
        // info if none is saved yet, keyed by AppUtils.zoomUserId.
        if (meetingStarted) {
            refreshMeetingState();
            if (ZoomApiUser.getApiUserInfo() == null) {
                new ApiUserInfoTask().execute(AppUtils.zoomUserId);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(this.getResources().getColor(R.color.action_bar_background_dark));
        }

        // Copies the session into static AppUtils fields because startMeeting, onClickJoin and
        // onResume read them from there rather than from meetingItem.
        if (getIntent().getExtras().containsKey("item")) {
            meetingItem = (Session) getIntent().getSerializableExtra("item");

            AppUtils.sessionName = meetingItem.getName();
            AppUtils.sessionApiKey = meetingItem.getApiKey();
            AppUtils.sessionProductLink = meetingItem.getProductLink();
            AppUtils.sessionDefaultFormat = meetingItem.getDefaultFormat();
            AppUtils.meetingId = meetingItem.getMeetingId();
            AppUtils.zoomUserId = meetingItem.getZoomUserId();
            AppUtils.meetingPassword = meetingItem.getPassword();
            ZoomApiUser.setLiveClass(meetingItem);
        }

        zoomSdk = MeetingSdk.getInstance();
        // Already logged in means there is nothing to do here, so the activity finishes before any
        // layout is set.
        if (zoomSdk.isLoggedIn()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_zoom);
        progressPanel = findViewById(R.id.progressPanel);
        joinLayout = findViewById(R.id.layout_join);

        ZoomInitializer.getInstance().initSdk(this, this);

        // If initialization has already finished, the join controls are shown and the listener is
        // registered here, since the init callback may not arrive again.
        if (zoomSdk.isInitialized()) {
            setLoadingState(false);
            joinLayout.setVisibility(View.VISIBLE);
            MeetingSdk.getInstance().getMeetingService().addListener(this);
            MeetingSdk.getInstance().getMeetingSettings().fL(true);
        } else {
            joinLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Same cleanup as back, so the listeners are released however the activity ends.
        ZoomHelper.getInstance().removeListener(this);
        if (MeetingSdk.getInstance().getMeetingService() != null)
            MeetingSdk.getInstance().getMeetingService().removeListener(this);
        ZoomInitializer.getInstance().reset();
    }

}
