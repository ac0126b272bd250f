/*
 * Runs the app's entry login screen and picks its path at start from the stored login flag. A user
 * who is already logged in sees no layout here. They get a storage permission request, then either
 * device registration through GcmRegistrationTask (when the stored APP_ID is "0") or the library
 * screen. Anyone else gets email, Facebook and Google login. Both social paths send the profile to
 * the account server on a background AsyncTask, save the returned customer in SessionPrefs, then
 * ask for the full permission set. Denials go through PermissionDialog; its OK callback, the
 * onResume recheck and the shared afterLoginAction and customerId fields let the request be
 * retried later.
 */
package com.synolix.psacademy.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.synolix.psacademy.SynolixApplication;
import com.synolix.psacademy.R;
import com.synolix.psacademy.dialogs.PermissionDialog;
import com.synolix.psacademy.dialogs.PermissionRequester;
import com.synolix.psacademy.support.AppUtils;
import com.synolix.psacademy.support.GcmRegistrationTask;
import com.synolix.psacademy.support.SessionPrefs;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own PermissionDialog OK listener and as the device registration listener, so dialog
 * retries and registration results both come back to methods of this activity.
 */
public class LoginMainActivity extends AppCompatActivity implements PermissionDialog.OnOkListener, GcmRegistrationTask.RegistrationListener {

    private static final String TAG = LoginMainActivity.class.getSimpleName();

    /**
     * Receives every activity result through onActivityResult. It stays null for an already
     * logged-in user, because it is created only in the logged-out branch of onCreate.
     */
    private CallbackManager facebookCallbackManager;
    /**
     * Built only in the logged-out branch of onCreate. enableAutoManage ties its connection to
     * this activity's lifecycle, and OnGoogleButtonClick and onActivityResult use it.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Shown by every GcmRegistrationTask started here, both the first run in onCreate and each
     * Refresh retry in onRegistrationFailure.
     */
    private String configurationMessage = "Configuration on progress... Please wait...";
    /**
     * Always set to this in onCreate. Inside the anonymous callbacks that start registration, this
     * would mean the inner object, so the field carries the activity as listener instead.
     */
    private GcmRegistrationTask.RegistrationListener configurationListener;
    private PermissionRequester mPermissionHandler;
    private PermissionDialog mDialogHandler;
    /**
     * Label used for the screen-view report in onResume and as part of several tracking event
     * names.
     */
    private String screenName = "Login_Main";
    /**
     * Tracking label assigned only when the user denies permissions after a social login. onOk
     * passes it to requestPermissionForAction so the retry's events carry the same label, for
     * example "After_Google_Register" for a newly created Google account.
     */
    private String afterLoginAction;
    /**
     * Overwritten from every parsed server response before its status is checked, and read later
     * by the permission callbacks and requestPermissionForAction for event tracking.
     */
    private String customerId;

    /**
     * onCreate replaces this with a handler that finishes this activity when it gets a message
     * whose what is 0; any other what is ignored. Being static, it always belongs to the most
     * recently created instance.
     */
    public static Handler finishHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 21 and up the status bar colour takes effect only with system bar backgrounds
        // drawn and translucent status cleared; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.action_bar_background_dark));
        }

        // Both permission helpers are created before the branch because onResume and
        // onRequestPermissionsResult use them in either case.
        mPermissionHandler = new PermissionRequester();
        mDialogHandler = new PermissionDialog(this, this);
        configurationListener = this;
        SessionPrefs prefs = SessionPrefs.getInstance(LoginMainActivity.this);

        // A logged-in user never gets a layout from this activity; they only pass the permission
        // check on the way to another screen or to registration.
        if (prefs.isLoggedIn()) {

            // Asks only for the read storage set here. Request code 101 is handed back through
            // onRequestPermissionsResult so the requester can call this callback.
            mPermissionHandler.request(LoginMainActivity.this, AppUtils.readStoragePermissions, 101,
                    new PermissionRequester.Callback() {
                @Override
                public void onPermissionGranted() {

                    SessionPrefs prefs = SessionPrefs.getInstance(LoginMainActivity.this);
                    // APP_ID "0" sends the user through device registration first.
                    // onRegistrationSuccess then opens the library, or onRegistrationFailure shows
                    // the retry dialog; any other value opens the library at once.
                    if (prefs.get("APP_ID").equals("0")) {
                        new GcmRegistrationTask(LoginMainActivity.this, configurationMessage, configurationListener).execute();
                    } else {
                        Intent intent = new Intent(LoginMainActivity.this, LibraryActivity.class);
                        startActivity(intent);
                        // Finishing removes this screen from the back stack, so Back from the
                        // library does not return to it.
                        finish();
                        if (AppUtils.isNetworkAvailable(LoginMainActivity.this))
                            AppUtils.trackEvent("Permission_Allow_" + screenName,
                                    "Logged_In", prefs.get("CUSTOMER_ID"));
                    }

                    // Runs after either branch, so the user session starts even while device
                    // registration is still in progress.
                    AppUtils.startUserSession(LoginMainActivity.this,
                            prefs.get("CUSTOMER_ID"), false);
                }

                @Override
                public void onPermissionDenied() {
                    // A plain denial shows the OK dialog. Pressing OK reaches onOk, which asks
                    // again through requestPermissionForAction.
                    mDialogHandler.showOkDialog();
                    if (AppUtils.isNetworkAvailable(LoginMainActivity.this))
                        AppUtils.trackEvent("Permission_Denied_" + screenName,
                                "Logged_In", SessionPrefs.getInstance(LoginMainActivity.this).get("CUSTOMER_ID"));
                }

                @Override
                public void onPermissionPermanentlyDenied() {
                    // A permanent denial shows the other dialog form. onResume rechecks the
                    // permissions while it is showing and closes it once they are present.
                    mDialogHandler.showPermissionDialog();
                    if (AppUtils.isNetworkAvailable(LoginMainActivity.this))
                        AppUtils.trackEvent("Permission_Permanently_Denied_" + screenName,
                                "Logged_In", SessionPrefs.getInstance(LoginMainActivity.this).get("CUSTOMER_ID"));
                }
            });

        } else {

            // The SDK is initialised before setContentView because the inflated layout contains
            // the SDK's LoginButton.
            FacebookSdk.sdkInitialize(getApplicationContext());
            facebookCallbackManager = CallbackManager.Factory.create();
            setContentView(R.layout.activity_main_login);

            TextView textView = findViewById(R.id.privacy_policy_text_view);
            // The privacy text is an HTML string resource; LinkMovementMethod makes its links
            // respond to taps.
            textView.setText(Html.fromHtml(getString(R.string.privacy_policy_text)));
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            LoginButton loginButton = findViewById(R.id.login_with_fb_button);
            // Profile, email and friends read permissions are asked for when the Facebook login
            // dialog runs.
            loginButton.setReadPermissions("public_profile", "email", "user_friends");

            // These callbacks fire only because onActivityResult forwards each result to
            // facebookCallbackManager.
            loginButton.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    requestFacebookProfile(loginResult);
                    // The Graph request was already built with this login's token, so logging out
                    // here only clears the SDK's current login and makes the next tap start a
                    // fresh one.
                    LoginManager.getInstance().logOut();
                }

                // Cancelling does nothing, and an error is only printed, so the user sees no
                // message in either case.
                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException error) {
                    error.printStackTrace();
                }
            });

            // Email is requested on top of the default sign-in so the account carries the address
            // that loginWithGoogle sends to the server.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            googleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            Log.d("onConnectionFailed:", connectionResult.toString());
                        }
                    })
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            // The client is connected right away so the sign-in intent can be built from it when
            // the Google button is pressed.
            googleApiClient.connect();
        }

        finishHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        finish();
                        break;
                }
            }
        };
    }

    /**
     * Both email buttons hand off to AppUtils without the network check that the social buttons
     * make.
     */
    public void OnEmailLoginButtonClick(View view) {
        AppUtils.openEmailLogin(this);
    }

    public void OnEmailSigninButtonClick(View view) {
        AppUtils.openEmailSignin(this);
    }

    /**
     * Offline, only the no-internet message shows. Online, the click is tracked and the SDK
     * LoginButton is clicked in code, so the callback registered in onCreate gets the outcome.
     */
    public void OnFacebookButtonClick(View view) {
        if (AppUtils.isNetworkAvailable(this)) {
            AppUtils.trackClick(this, "Facebook", "Login", screenName);
            LoginButton loginButton = findViewById(R.id.login_with_fb_button);
            loginButton.performClick();
        } else
            AppUtils.showNoInternetMessage(this);
    }

    /**
     * Asks the Graph API for the user's profile with the token from the login. On completion it
     * posts the whole profile to the server in the background and handles the reply on the main
     * thread: it saves the login, then asks for permissions, or shows the server's error.
     */
    private void requestFacebookProfile(LoginResult loginResult) {

        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(final JSONObject graphResponse, GraphResponse response) {

                        Log.i("FB Graph Response", response.toString());

                        // A null or empty profile gives only a toast and never reaches the server.
                        if (graphResponse != null && graphResponse.length() > 0) {
                            new AsyncTask<String, Void, String>() {

                                // State is kept per task. The permission callbacks created in
                                // onPostExecute read isNewRegistration after the task has
                                // finished.
                                private ProgressDialog progressDialog;
                                private boolean isNewRegistration = false;

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    progressDialog = new ProgressDialog(LoginMainActivity.this);
                                    progressDialog.setMessage("Logging in progress...");
                                    progressDialog.setCancelable(false);
                                    // The dialog is shown only while the activity is not
                                    // finishing, since showing a window for a finishing activity
                                    // can throw. The dismiss in onPostExecute checks the same
                                    // condition.
                                    if (!LoginMainActivity.this.isFinishing())
                                        progressDialog.show();
                                }

                                @Override
                                protected String doInBackground(String... strings) {
                                    try {
                                        // login_source is put into the profile object before it is
                                        // serialised, so the server receives it inside
                                        // fb_response.
                                        graphResponse.put("login_source",
                                                "android_app_EXAMPLE_SCHOOL");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    String response = null;

                                    try {
                                        // The whole profile JSON is URL-encoded into one form
                                        // field. Any failure leaves response null, which
                                        // onPostExecute reports as a connection problem.
                                        response = AppUtils.postRequest(
                                                LoginMainActivity.this,
                                                "https://www.bookstore.example/index.php?route=account/register/registerWithFB",
                                                "fb_response=" + URLEncoder.encode(graphResponse.toString(), "UTF-8"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    return response;
                                }

                                @Override
                                protected void onPostExecute(String response) {
                                    super.onPostExecute(response);

                                    if (!LoginMainActivity.this.isFinishing() && progressDialog != null && progressDialog.isShowing())
                                        progressDialog.dismiss();

                                    if (response != null) {
                                        Log.i("Login Details via Facebook", response);

                                        try {
                                            // getBoolean and getString throw when a key is
                                            // missing, which lands in the catch below and shows a
                                            // generic toast. new_registration is optional: if it
                                            // is absent or any value other than "1", the reply
                                            // counts as a plain login.
                                            JSONObject jsonResponse = new JSONObject(response);
                                            boolean status = jsonResponse.getBoolean("status");
                                            // Assigned before status is checked, so a failed login
                                            // also replaces the stored customerId.
                                            customerId = jsonResponse.getString("customer_id");
                                            String email = jsonResponse.getString("email");
                                            String newRegistrationType = null;
                                            if (jsonResponse.has("new_registration"))
                                                newRegistrationType = jsonResponse.getString("new_registration");

                                            if (status) {
                                                if (newRegistrationType != null && newRegistrationType.equals("1")) {
                                                    isNewRegistration = true;
                                                    AppUtils.showToast(jsonResponse.getString("messageStatus"),
                                                            LoginMainActivity.this);
                                                    AppUtils.trackEvent("Register", "Facebook", customerId);
                                                } else
                                                    AppUtils.trackEvent("Login", "Facebook", customerId);

                                                // The login is saved before permissions are
                                                // requested, so it is kept even if the user then
                                                // denies them.
                                                SessionPrefs.getInstance(LoginMainActivity.this)
                                                        .saveLogin(email, customerId);
                                                // optString gives an empty name when the Graph
                                                // response has no name field.
                                                SessionPrefs.getInstance(LoginMainActivity.this).set("customer_name", graphResponse.optString("name"));
                                                SynolixApplication.getInstance().onUserLoggedIn(LoginMainActivity.this);

                                                // After login the full permission set is requested
                                                // with the same request code 101, routed back
                                                // through onRequestPermissionsResult.
                                                mPermissionHandler.request(LoginMainActivity.this,
                                                        AppUtils.allPermissions, 101,
                                                        new PermissionRequester.Callback() {
                                                    @Override
                                                    public void onPermissionGranted() {
                                                        AppUtils.onPermissionsGranted(LoginMainActivity.this);
                                                        AppUtils.startUserSession(LoginMainActivity.this, null,
                                                                false);

                                                        if (isNewRegistration)
                                                            AppUtils.trackEvent("Permission_Allow" + screenName,
                                                                    "Facebook_Register", customerId);
                                                        else
                                                            AppUtils.trackEvent("Permission_Allow" + screenName,
                                                                    "Facebook_Login", customerId);
                                                    }

                                                    @Override
                                                    public void onPermissionDenied() {
                                                        // Stored so that a later onOk retry tracks under the
                                                        // same label. The register label replaces the login
                                                        // label when the account was just created.
                                                        afterLoginAction = "After_Facebook_Login";
                                                        if (isNewRegistration)
                                                            afterLoginAction = "After_Facebook_Register";

                                                        mDialogHandler.showOkDialog();

                                                        if (isNewRegistration)
                                                            AppUtils.trackEvent("Permission_Denied",
                                                                    "Facebook_Register", customerId);
                                                        else
                                                            AppUtils.trackEvent("Permission_Denied",
                                                                    "Facebook_Login", customerId);
                                                    }

                                                    @Override
                                                    public void onPermissionPermanentlyDenied() {

                                                        mDialogHandler.showPermissionDialog();

                                                        if (isNewRegistration)
                                                            AppUtils.trackEvent("Permission_Permanently_Denied",
                                                                    "Facebook_Register", customerId);
                                                        else
                                                            AppUtils.trackEvent("Permission_Permanently_Denied",
                                                                    "Facebook_Login", customerId);
                                                    }
                                                });
                                            } else {
                                                // When status is false, the server's messageStatus
                                                // is shown in the error dialog and tracked together
                                                // with the returned email.
                                                String errorMessage = jsonResponse.getString("messageStatus");

                                                AppUtils.trackEvent("Login", errorMessage, email);

                                                final AlertDialog alertDialog = AppUtils.createAlertBox(LoginMainActivity.this);
                                                // The dialog is shown before its views are looked
                                                // up, because an AlertDialog's content views are
                                                // only created once it is shown.
                                                alertDialog.show();

                                                ImageView dialogIcon = alertDialog.findViewById(R.id.dialog_icon);
                                                dialogIcon.setImageResource(R.drawable.error_icon);

                                                TextView dialogTitle = alertDialog.findViewById(R.id.dialog_title);
                                                dialogTitle.setText("Error");

                                                TextView dialogMessage = alertDialog.findViewById(R.id.dialog_message);
                                                dialogMessage.setText(errorMessage);

                                                LinearLayout dialogOneButton = alertDialog.findViewById(R.id.dialog_one_button);
                                                // The layout's single-button row is made visible,
                                                // and its button only closes the dialog.
                                                dialogOneButton.setVisibility(View.VISIBLE);

                                                Button dialogOneButtonButton = alertDialog.findViewById(R.id.dialog_one_button_button);
                                                dialogOneButtonButton.setText("Ok");
                                                dialogOneButtonButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        alertDialog.dismiss();
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {
                                            // Any parse or missing-key failure ends here with a
                                            // generic Facebook error toast.
                                            e.printStackTrace();
                                            AppUtils.showToast("Some error in Login with Facebook", LoginMainActivity.this);
                                        }
                                    } else {
                                        // A null response means the post failed or threw in
                                        // doInBackground.
                                        Log.e("Error Login", "Problem in login");
                                        AppUtils.showToast("Error in Login. Check Internet Connection.",
                                                LoginMainActivity.this);
                                    }
                                }
                            }.execute();
                        } else
                            AppUtils.showToast("Some error in Login with Facebook", LoginMainActivity.this);
                    }
                });

        Bundle params = new Bundle();
        // Only name is read back from these fields directly; the rest reach the server inside the
        // posted profile.
        params.putString("fields", "id,email,birthday,first_name,gender,last_name,link,location,locale,name,updated_time,verified");
        request.setParameters(params);
        request.executeAsync();
    }

    public void OnGoogleButtonClick(View view) {
        if (AppUtils.isNetworkAvailable(this)) {
            AppUtils.trackClick(this, "Google", "Login", screenName);
            // The result of the sign-in intent comes back through onActivityResult with
            // RC_SIGN_IN.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else
            AppUtils.showNoInternetMessage(this);
    }

    /**
     * Every result first goes to the Facebook callback manager when it exists, then Google access
     * is revoked. Only results tagged RC_SIGN_IN are then read as Google sign-ins.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Facebook
        if (facebookCallbackManager != null)
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);

        //Google
        try {
            // Revoking runs before the sign-in result is read. The account details come from the
            // returned Intent, so this login still proceeds.
            Auth.GoogleSignInApi.revokeAccess(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    Log.d(TAG, "Revoke Access of Google Login : " + status);
                }
            });
        } catch (IllegalStateException e) {
            // Any failure of the revoke, including a client that is not connected or was never
            // built in the logged-in branch, is only printed.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }
    }

    /**
     * Request code checked in onActivityResult to tell the Google sign-in result apart from other
     * activity results.
     */
    private static final int RC_SIGN_IN = 7;

    /**
     * Only a successful result with a non-null account goes on to the server. A failure is just
     * logged and the user sees nothing.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();

            if (acct != null) {
                String firstName = acct.getGivenName();
                String lastName = acct.getFamilyName();
                String email = acct.getEmail();
                String id = acct.getId();

                Log.e(TAG, "Google Login Details: First Name : " + firstName
                        + ", Last Name : " + lastName
                        + ", Email ID : " + email
                        + ", ID : " + id);

                // Missing given or family names become empty strings so encoding and the stored
                // name still work; email and id are passed as they are.
                loginWithGoogle(firstName != null ? firstName : "", lastName != null ? lastName : "", email, id);
            }
        }
    }

    /**
     * Posts the Google account details to the server in the background and handles the reply as
     * the Facebook path does. Offline, only the no-internet message shows.
     */
    private void loginWithGoogle(final String firstName, final String lastName,
                                 final String email, final String id) {

        if (AppUtils.isNetworkAvailable(this)) {
            // Held in a final local so the anonymous task and its nested callbacks can use the
            // activity as a Context.
            final Context context = LoginMainActivity.this;

            new AsyncTask<String, Void, String>() {

                ProgressDialog progressDialog;
                boolean isNewRegistration = false;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Please wait, Logging in progress...");
                    progressDialog.setCancelable(false);
                    if (!LoginMainActivity.this.isFinishing())
                        progressDialog.show();
                }

                @Override
                protected String doInBackground(String... strings) {

                    String response = null;

                    try {
                        // Each field is URL-encoded into a form body. A null email or id makes
                        // URLEncoder.encode throw; the catch leaves response null, and that is
                        // reported as a connection problem.
                        response = AppUtils.postRequest(
                                context,
                                "https://www.bookstore.example/index.php?route=account/register/registerWithGoogle",
                                "firstname=" + URLEncoder.encode(firstName, "UTF-8") +
                                        "&lastname=" + URLEncoder.encode(lastName, "UTF-8") +
                                        "&email=" + URLEncoder.encode(email, "UTF-8") +
                                        "&id=" + URLEncoder.encode(id, "UTF-8") +
                                        "&login_source=" + URLEncoder.encode("android_app_EXAMPLE_SCHOOL", "UTF-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return response;
                }

                @Override
                protected void onPostExecute(String response) {
                    super.onPostExecute(response);

                    if (!LoginMainActivity.this.isFinishing() && progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    if (response != null) {
                        Log.i("Login Detail via Google", response);

                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // A missing status, customer_id or email key throws into the catch
                            // below; new_registration is optional, as in the Facebook path.
                            boolean status = jsonResponse.getBoolean("status");
                            customerId = jsonResponse.getString("customer_id");
                            String email = jsonResponse.getString("email");
                            String newRegistrationType = null;
                            if (jsonResponse.has("new_registration"))
                                newRegistrationType = jsonResponse.getString("new_registration");

                            if (status) {
                                if (newRegistrationType != null && newRegistrationType.equals("1")) {
                                    isNewRegistration = true;
                                    AppUtils.showToast(jsonResponse.getString("messageStatus"),
                                            context);
                                    AppUtils.trackEvent("Register", "Google", customerId);
                                } else
                                    AppUtils.trackEvent("Login", "Google", customerId);
                                SessionPrefs.getInstance(context).saveLogin(email, customerId);
                                // Trimming drops the joining space when a name part is empty. For
                                // example, "Ana" and "" give "Ana " and then "Ana".
                                SessionPrefs.getInstance(context).set("customer_name", (firstName + " " + lastName).trim());

                                // The full permission set is requested with request code 101. The
                                // callbacks read this task's isNewRegistration and the shared
                                // customerId.
                                mPermissionHandler.request(LoginMainActivity.this,
                                        AppUtils.allPermissions, 101,
                                        new PermissionRequester.Callback() {
                                    @Override
                                    public void onPermissionGranted() {
                                        AppUtils.onPermissionsGranted(context);
                                        AppUtils.startUserSession(LoginMainActivity.this, null,
                                                false);

                                        if (isNewRegistration)
                                            AppUtils.trackEvent("Permission_Allow",
                                                    "Google_Register", customerId);
                                        else
                                            AppUtils.trackEvent("Permission_Allow",
                                                    "Google_Login", customerId);
                                    }

                                    @Override
                                    public void onPermissionDenied() {
                                        // Kept so that pressing OK on the dialog retries under
                                        // this label through onOk.
                                        afterLoginAction = "After_Google_Login";
                                        if (isNewRegistration)
                                            afterLoginAction = "After_Google_Register";

                                        mDialogHandler.showOkDialog();

                                        if (isNewRegistration)
                                            AppUtils.trackEvent("Permission_Denied",
                                                    "Google_Register", customerId);
                                        else
                                            AppUtils.trackEvent("Permission_Denied",
                                                    "Google_Login", customerId);
                                    }

                                    @Override
                                    public void onPermissionPermanentlyDenied() {

                                        mDialogHandler.showPermissionDialog();

                                        if (isNewRegistration)
                                            AppUtils.trackEvent("Permission_Permanently_Denied",
                                                    "Google_Register", customerId);
                                        else
                                            AppUtils.trackEvent("Permission_Permanently_Denied",
                                                    "Google_Login", customerId);
                                    }
                                });
                            } else {
                                // A false status shows the server's message in a one-button error
                                // dialog, the same as the Facebook path.
                                String errorMessage = jsonResponse.getString("messageStatus");

                                AppUtils.trackEvent("Login", errorMessage, email);

                                final AlertDialog alertDialog = AppUtils.createAlertBox(context);
                                // Shown first so that the findViewById calls below can find the
                                // dialog's views.
                                alertDialog.show();

                                ImageView dialogIcon = alertDialog.findViewById(R.id.dialog_icon);
                                dialogIcon.setImageResource(R.drawable.error_icon);

                                TextView dialogTitle = alertDialog.findViewById(R.id.dialog_title);
                                dialogTitle.setText("Error");

                                TextView dialogMessage = alertDialog.findViewById(R.id.dialog_message);
                                dialogMessage.setText(errorMessage);

                                LinearLayout dialogOneButton = alertDialog.findViewById(R.id.dialog_one_button);
                                dialogOneButton.setVisibility(View.VISIBLE);

                                Button dialogOneButtonButton = alertDialog.findViewById(R.id.dialog_one_button_button);
                                dialogOneButtonButton.setText("Ok");
                                dialogOneButtonButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog.dismiss();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.showToast("Some error in Login with Google", context);
                        }
                    } else
                        AppUtils.showToast("Error in Login. Check Internet Connection.", context);
                }
            }.execute();
        } else
            AppUtils.showNoInternetMessage(this);
    }

    /**
     * Forwarding lets PermissionRequester match request code 101 and call whichever Callback was
     * passed to its last request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen view is reported on every resume, including a return from another activity.
        AppUtils.trackScreenView(this, screenName);

        // Permissions are rechecked only while a permission dialog is up, such as when the user
        // leaves to change permissions and comes back.
        if (mDialogHandler.isShowing()) {
            SessionPrefs prefs = SessionPrefs.getInstance(this);

            if (prefs.isLoggedIn()) {
                // A logged-in user needs only the read storage set, as in onCreate, and goes on to
                // the library. A logged-out user needs the full set, and the dialog is only
                // dismissed.
                if (AppUtils.hasPermissions(this, AppUtils.readStoragePermissions)) {
                    mDialogHandler.dismiss();
                    Intent intent = new Intent(LoginMainActivity.this, LibraryActivity.class);
                    startActivity(intent);
                    finish();

                    AppUtils.startUserSession(this, SessionPrefs.getInstance(this).get("CUSTOMER_ID"), false);
                }
            } else {
                if (AppUtils.hasPermissions(this, AppUtils.allPermissions))
                    mDialogHandler.dismiss();
            }
        }
    }

    /**
     * Called by PermissionDialog when OK is pressed. It retries the request with the label saved
     * by the last post-login denial.
     */
    @Override
    public void onOk() {
        mDialogHandler.dismiss();
        requestPermissionForAction(afterLoginAction);
    }

    /**
     * Asks again for the full permission set, reusing request code 101, and tracks each outcome
     * under the given action label with the current customerId. A further denial shows the dialog
     * again, so the user can loop through OK until they grant or deny permanently.
     */
    private void requestPermissionForAction(final String action) {

        mPermissionHandler.request(LoginMainActivity.this, AppUtils.allPermissions, 101,
                new PermissionRequester.Callback() {
            @Override
            public void onPermissionGranted() {
                AppUtils.onPermissionsGranted(LoginMainActivity.this);
                AppUtils.startUserSession(LoginMainActivity.this, null,
                        false);

                // Tracking events here are sent only when the network is available; the permission
                // outcome itself is handled either way.
                if (AppUtils.isNetworkAvailable(LoginMainActivity.this))
                    AppUtils.trackEvent("Permission_Allow",
                            action, customerId);
            }

            @Override
            public void onPermissionDenied() {
                mDialogHandler.showOkDialog();
                if (AppUtils.isNetworkAvailable(LoginMainActivity.this))
                    AppUtils.trackEvent("Permission_Denied",
                            action, customerId);
            }

            @Override
            public void onPermissionPermanentlyDenied() {
                mDialogHandler.showPermissionDialog();
                if (AppUtils.isNetworkAvailable(LoginMainActivity.this))
                    AppUtils.trackEvent("Permission_Permanently_Denied",
                            action, customerId);
            }
        });
    }

    /**
     * Called when device registration succeeds: opens the library and finishes this screen before
     * tracking.
     */
    @Override
    public void onRegistrationSuccess() {
        startActivity(new Intent(LoginMainActivity.this, LibraryActivity.class));
        finish();

        if (AppUtils.isNetworkAvailable(LoginMainActivity.this))
            AppUtils.trackEvent("Register_Device_Id", "Success",
                    SessionPrefs.getInstance(LoginMainActivity.this).get("CUSTOMER_ID"));
    }

    /**
     * Called when device registration fails. It shows a dialog with three instruction lines and a
     * Refresh button.
     */
    @Override
    public void onRegistrationFailure() {
        final AlertDialog alertDialog = AppUtils.createAlertDialog(this, R.layout.library_dialog_box);
        // Touching outside does not close the dialog, so Refresh is the only way out.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        TextView dialogTitle = alertDialog.findViewById(R.id.dialog_title_text);
        ListView dialogListView = alertDialog.findViewById(R.id.dialog_list_view);

        View dialogInfo = alertDialog.findViewById(R.id.dialog_info_text);
        // INVISIBLE hides the info text but keeps its space in the layout.
        dialogInfo.setVisibility(View.INVISIBLE);

        Button dialogButton = alertDialog.findViewById(R.id.dialog_bottom_button);
        dialogTitle.setText("Missing Configuration");
        dialogButton.setText("Refresh");

        String[] dialogContent = new String[3];
        dialogContent[0] = "Please follow below steps to access the app:";
        dialogContent[1] = "1. Connect to WiFi or Mobile network";
        dialogContent[2] = "2. Press the refresh button";

        ArrayAdapter<String> dialogAdapter = new ArrayAdapter<String>(this,
                R.layout.library_textview, dialogContent);
        dialogListView.setAdapter(dialogAdapter);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // Refresh runs a new registration task with the same listener, so another failure
                // brings this dialog back and a success opens the library.
                new GcmRegistrationTask(LoginMainActivity.this, configurationMessage, configurationListener).execute();
            }
        });

        // The failure is tracked only when the network is available, using the stored CUSTOMER_ID.
        if (AppUtils.isNetworkAvailable(LoginMainActivity.this))
            AppUtils.trackEvent("Register_Device_Id", "Error_Occurred",
                    SessionPrefs.getInstance(LoginMainActivity.this).get("CUSTOMER_ID"));
    }
}
