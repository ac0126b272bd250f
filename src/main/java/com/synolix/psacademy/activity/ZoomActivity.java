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

import us.zoom.sdk.aa;
import us.zoom.sdk.ax;
import us.zoom.sdk.q;
import us.zoom.sdk.s;
import us.zoom.sdk.v;
import us.zoom.sdk.x;

public class ZoomActivity extends AppCompatActivity implements x, ZoomHelper.Listener, View.OnClickListener, ZoomEventListener {

    private View progressPanel, joinLayout;
    boolean meetingStarted = false;
    private boolean leavingForNewMeeting = false;
    private ax zoomSdk;
    Session meetingItem;

    private boolean activityVisible = false;


    private void startRawDataView(){
        if (ax.asS().ata().asJ()) {
            SharedPreferences preferences = getSharedPreferences("UI_Setting", MODE_PRIVATE);
            preferences.getBoolean("enable_rawdata", false);
            Intent intent = new Intent(this, ConfActivityNormal.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    private void refreshMeetingState() {
        aa mobileRTCMeetingState;
        mobileRTCMeetingState = ax.asS().asW().asH();
        if (ax.asS().ata().asJ()) {
            if (mobileRTCMeetingState == aa.MEETING_STATUS_INMEETING && activityVisible)
                ZoomMeetingNotifier.getInstance().showMeetingWindow(this);
            else {
                ZoomMeetingNotifier.getInstance().hideMeetingWindow(true);
            }
        }
    }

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
    public void a(aa mobileRTCMeetingState, int errorCode, int internalErrorCode) {

        if (!meetingStarted) {
            Log.d("ZoomSDKExample", "onMeetingStatusChanged " + mobileRTCMeetingState);
            if (!ax.asS().isInitialized()) {
                setLoadingState(false);
                return;
            }
            if (ax.asS().ata().asJ()) {
                if (mobileRTCMeetingState == aa.MEETING_STATUS_CONNECTING) {
                    startRawDataView();
                }
            }
            return;
        }
        Log.i("ZoomSDKExample", "onMeetingStatusChanged, meetingStatus=" + mobileRTCMeetingState + ", errorCode=" + errorCode + ", internalErrorCode=" + internalErrorCode);

        if (mobileRTCMeetingState == aa.MEETING_STATUS_FAILED && errorCode == 4) {
            Toast.makeText(this, "Version of ZoomSDK is too low!", Toast.LENGTH_LONG).show();
        }

        if (leavingForNewMeeting && mobileRTCMeetingState == aa.MEETING_STATUS_IDLE) {
            leavingForNewMeeting = false;
            startMeeting();
        }
        if (mobileRTCMeetingState == aa.MEETING_STATUS_CONNECTING) {
            startRawDataView();
        }
        refreshMeetingState();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZoomMeetingNotifier.getInstance().handleActivityResult(requestCode, this);
    }

    @Override
    public void onBackPressed() {
        ZoomHelper.getInstance().removeListener(this);
        if (ax.asS().asW() != null)
            ax.asS().asW().b(this);
        ZoomInitializer.getInstance().reset();

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (!zoomSdk.isInitialized()) {
            Toast.makeText(this, "Init SDK First", Toast.LENGTH_SHORT).show();
            ZoomInitializer.getInstance().initSdk(this, this);
            return;
        }

        if (v.getId() == R.id.btnStartMeeting) {
            startMeeting();
        }
    }

    public void onClickBtnLoginUserStartInstant(View view) {
        ax sdk = ax.asS();
        if (!sdk.isInitialized()) {
            Toast.makeText(this, "ZoomSDK has not been initialized successfully", Toast.LENGTH_LONG).show();
            return;
        }

        v meetingService = sdk.asW();
        q opts = new q();
        opts.caq = true;
        opts.car = true;
        opts.cas = true;
        opts.cau = true;
        opts.cav = true;
        opts.caw = true;
        opts.cax = true;
        opts.cay = true;
        opts.caz = true;

        meetingService.a(this, opts);
    }

    public void onClickJoin(View view) {
        if (AppUtils.isNetworkAvailable(this)) {

            boolean showRealNameUI = false;
            if (!zoomSdk.isInitialized()) {
                Toast.makeText(this, "Init SDK First", Toast.LENGTH_SHORT).show();
                ZoomInitializer.getInstance().initSdk(this, this);
                return;
            }

            if (!ax.asS().ata().asJ()) {
                showRealNameUI = true;
            }
            ax.asS().asX().enableZoomAuthRealNameMeetingUIShown(showRealNameUI);
            s params = new s();
            params.cai = AppUtils.meetingId;
            params.GK = AppUtils.meetingPassword;
            params.displayName = SessionPrefs.getInstance(this).get("customer_name");


            ax.asS().asW().a(this, params);
        } else {
            AppUtils.showNoInternetMessage(this);
        }
    }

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

        if (errorCode != 0) {
            Toast.makeText(this, "Failed to initialize Zoom SDK. Error: " + errorCode + ", internalErrorCode=" + internalErrorCode,
                    Toast.LENGTH_LONG).show();
        } else {
            ax.asS().ata().fL(true);
            ax.asS().ata().fN(true);
            ax.asS().ata().fM(true);
            ax.asS().asW().a(this);

            int status = zoomSdk.asV();
            if (status == 0) {
                ZoomHelper.getInstance().addListener(this);
                setLoadingState(true);
            } else {
                setLoadingState(false);
            }
        }
    }

    @Override
    public void onZoomIdentityExpired() {
        if (zoomSdk.asU())
            zoomSdk.asT();
    }

    @Override
    public void onZoomAuthIdentityExpired() {
        Log.e("ZoomSDKExample", "onZoomAuthIdentityExpired");
    }

    public void startMeeting() {

        String meetingNo = AppUtils.meetingId;
        String vanityId = "";
        if (meetingNo.length() == 0 && vanityId.length() == 0) {
            Toast.makeText(this, "You need to enter a meeting number/ vanity  which you want to join.", Toast.LENGTH_LONG).show();
            return;
        }

        if (meetingNo.length() != 0 && vanityId.length() != 0) {
            Toast.makeText(this, "Both meeting number and vanity  have value,  just set one of them", Toast.LENGTH_LONG).show();
            return;
        }

        ax sdk = ax.asS();
        if (!sdk.isInitialized()) {
            Toast.makeText(this, "ZoomSDK has not been initialized successfully", Toast.LENGTH_LONG).show();
            return;
        }
        meetingStarted = true;

        final v meetingService = sdk.asW();
        aa mobileRTCMeetingState = meetingService.asH();
        if (mobileRTCMeetingState != aa.MEETING_STATUS_IDLE) {
            long myMeetingNumber = 0;
            try {
                myMeetingNumber = Long.parseLong(meetingNo);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Invalid meeting number: " + meetingNo, Toast.LENGTH_LONG).show();
                return;
            }

            if (meetingService.asI() == myMeetingNumber) {
                meetingService.cV(this);
                return;
            }

            new AlertDialog.Builder(this)
                    .setMessage("Do you want to leave current meeting and start another?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            leavingForNewMeeting = true;
                            meetingService.W(false);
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
    public void onZoomSdkLoginResult(long l) {
        if (((int) l) == 0) {
            finish();
        } else {
            setLoadingState(false);
        }
    }

    @Override
    public void onZoomSdkLogoutResult(long l) {
    }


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

        zoomSdk = ax.asS();
        if (zoomSdk.asU()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_zoom);
        progressPanel = findViewById(R.id.progressPanel);
        joinLayout = findViewById(R.id.layout_join);

        ZoomInitializer.getInstance().initSdk(this, this);

        if (zoomSdk.isInitialized()) {
            setLoadingState(false);
            joinLayout.setVisibility(View.VISIBLE);
            ax.asS().asW().a(this);
            ax.asS().ata().fL(true);
        } else {
            joinLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ZoomHelper.getInstance().removeListener(this);
        if (ax.asS().asW() != null)
            ax.asS().asW().b(this);
        ZoomInitializer.getInstance().reset();
    }

}
