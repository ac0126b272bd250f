/*
 * Robolectric tests drive LoginMainActivity from the launcher intent through Facebook, Google and
 * e-mail sign-in, push registration and the runtime-permission prompts. Each test checks the
 * outcome against three things: the StoreServer stub's customers, events and calls, the
 * SessionPrefs values, and the Robolectric shadows for started activities, dialogs, toasts and
 * permission requests. setUp clears the shared stub state before every test. Sign-in and
 * registration finish on other threads, so tests poll with waitFor, which also idles the main
 * looper so that posted results reach the activity.
 */
package com.synolix.psacademy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.iid.FirebaseInstanceId;
import com.synolix.psacademy.R;
import com.synolix.psacademy.stub.StoreServer;
import com.synolix.psacademy.support.AppUtils;
import com.synolix.psacademy.support.GcmRegistrationTask;
import com.synolix.psacademy.support.SessionPrefs;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's start and sign-in, from the launcher activity as the manifest starts it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoginMainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests write a saved login or APP_ID here before start() and read back what the activity
     * stored afterwards.
     */
    private final SessionPrefs prefs = SessionPrefs.getInstance(app);
    /**
     * Only start() assigns this, so a test can later drive lifecycle steps on the same activity,
     * as the permission test does with pause and resume.
     */
    private ActivityController<LoginMainActivity> controller;

    @Before
    public void setUp() {
        // The server is started before reset so that customers, events and recorded calls left by
        // an earlier test are cleared on a running stub.
        StoreServer.start();
        StoreServer.reset();
        // Clearing the stubbed Facebook user and Firebase token means a test only sees the
        // identity or token it sets itself.
        FacebookSdk.setSignedInUser(null);
        FirebaseInstanceId.getInstance().setToken(null);
    }

    private LoginMainActivity start() {
        // Using the package manager's launch intent starts the activity as the launcher would;
        // setup() then runs it through create, start and resume.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(LoginMainActivity.class, launch).setup();
        return controller.get();
    }

    /**
     * Polls at most 800 times with a 25 ms sleep, about 20 seconds, idling the main looper each
     * round so callbacks posted by background work run. A condition that is already true returns
     * without sleeping; one still false at the end fails with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Depth-first search that returns the first TextView, buttons included, whose text equals the
     * given string, or null when none matches. contentEquals compares the characters, so styled or
     * spanned text still matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * If no view carries the text, withText returns null and the click throws, which fails the
     * test. The idle lets click handlers that post work finish before the next assertion.
     */
    private static void click(Activity activity, String text) {
        withText(activity.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Dialog dialog, String text) {
        withText(dialog.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a permission-result array of one repeated value; for example, all(PERMISSION_DENIED,
     * 2) gives {-1, -1}.
     */
    private static int[] all(int result, int count) {
        int[] results = new int[count];
        Arrays.fill(results, result);
        return results;
    }

    private void assertLibraryOpened(LoginMainActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // activity launched, not one already inspected.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static boolean sessionStarted(String customerId) {
        // Locked on the stub state because the server thread appends events while this loop reads
        // them.
        synchronized (StoreServer.state()) {
            for (java.util.Map<String, String> event : StoreServer.state().events) {
                if (event.get("event").equals("Session_Start") && event.get("label").equals(customerId)) {
                    return true;
                }
            }
            return false;
        }
    }

    private StoreServer.Customer onlyCustomer() {
        // Asserting exactly one customer proves that a sign-in neither created a duplicate nor
        // created nothing.
        assertEquals(1, StoreServer.state().customers.size());
        return StoreServer.state().customers.values().iterator().next();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void firstStartShowsTheLoginScreenWithThePolicyLinks() {
        LoginMainActivity activity = start();
        TextView policy = activity.findViewById(R.id.privacy_policy_text_view);
        URLSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.length(), URLSpan.class);
        // The policy text carries two link spans, and the second must point at the privacy page.
        assertEquals(2, links.length);
        assertTrue(links[1].getURL().endsWith("information/privacy"));
        for (String button : new String[]{"Log in with e-mail", "Sign up with e-mail", "Continue with Facebook", "Continue with Google"}) {
            assertTrue(button, withText(activity.getWindow().getDecorView(), button).isShown());
        }
        // On a first start with nobody logged in, no permission is requested.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void facebookSignInRegistersSavesTheLoginAndOpensTheLibraryOnceAllowed() throws Exception {
        prefs.set("STORE_LAST_API_CALL_TIME", "1700000000");
        FacebookSdk.setSignedInUser(new JSONObject().put("id", "fb-7").put("email", "ann@mail.example")
                .put("first_name", "Ann").put("last_name", "Lee").put("name", "Ann Lee"));
        LoginMainActivity activity = start();
        click(activity, "Continue with Facebook");
        // The permission request only comes after the server round trip, so it marks the end of
        // sign-in.
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);

        StoreServer.Customer customer = onlyCustomer();
        assertEquals("fb-7", customer.facebookId);
        assertTrue(prefs.isLoggedIn());
        assertEquals(customer.id, prefs.get("CUSTOMER_ID"));
        assertEquals("Ann Lee", prefs.get("customer_name"));
        assertEquals("0", prefs.get("STORE_LAST_API_CALL_TIME"));
        assertEquals("Welcome Ann, your account has been created.", ShadowToast.getTextOfLatestToast());

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(AppUtils.allPermissions), Arrays.asList(asked.requestedPermissions));
        // The first three permissions are granted while results 3 and 4 report denial; the library
        // must still open with location refused.
        shadowOf(app).grantPermissions(Arrays.copyOf(asked.requestedPermissions, 3));
        int[] results = all(PackageManager.PERMISSION_GRANTED, 5);
        results[3] = results[4] = PackageManager.PERMISSION_DENIED; // location may be refused
        // 101 is the request code the activity's permission prompts use here.
        activity.onRequestPermissionsResult(101, asked.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
        assertLibraryOpened(activity);
        // The Session_Start event reaches the stub asynchronously after the library opens, so it
        // is polled for.
        waitFor(() -> sessionStarted(customer.id));
    }

    @Test
    public void googleSignInFindsTheCustomerByEmailAndOpensTheLibrary() throws Exception {
        // An existing customer with the same e-mail lets the test show that Google sign-in reuses
        // that account and attaches the Google id.
        StoreServer.Customer known = StoreServer.state().addCustomer("bo@mail.example", "Bo", "Ng");
        // Granting every permission up front leaves nothing to prompt for, so a successful sign-in
        // goes straight to the library.
        shadowOf(app).grantPermissions(AppUtils.allPermissions);
        LoginMainActivity activity = start();
        click(activity, "Continue with Google");
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // 7 is the request code for the Google sign-in activity.
        assertEquals(7, signIn.requestCode);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, Auth.GoogleSignInApi.signInResultData(
                signIn.intent, new GoogleSignInAccount("g-1", "bo@mail.example", "Bo", "Ng")));
        waitFor(activity::isFinishing);

        assertEquals(known, onlyCustomer());
        assertEquals("g-1", known.googleId);
        assertEquals(known.id, prefs.get("CUSTOMER_ID"));
        assertEquals("Bo Ng", prefs.get("customer_name"));
        assertLibraryOpened(activity);
    }

    @Test
    public void aRefusedSignInShowsTheServersMessageAndSavesNothing() throws Exception {
        // A disabled message on the customer makes the server refuse the sign-in with that text.
        StoreServer.state().addCustomer("cy@mail.example", "Cy", "Oh").disabledMessage = "This account is blocked.";
        LoginMainActivity activity = start();
        click(activity, "Continue with Google");
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, Auth.GoogleSignInApi.signInResultData(
                signIn.intent, new GoogleSignInAccount("g-2", "cy@mail.example", "Cy", "Oh")));
        // Requiring the message view means the wait ends only when the error dialog, and not
        // merely some other dialog, is the latest.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);

        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("This account is blocked.", ((TextView) error.findViewById(R.id.dialog_message)).getText().toString());
        click(error, "Ok");
        assertFalse(error.isShowing());
        assertFalse(prefs.isLoggedIn());
        assertFalse(activity.isFinishing());
    }

    /**
     * Clicks the Google button, then answers the sign-in activity it started with a successful
     * result for the given account.
     */
    private void signInWithGoogle(LoginMainActivity activity, GoogleSignInAccount account) {
        click(activity, "Continue with Google");
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, Auth.GoogleSignInApi.signInResultData(signIn.intent, account));
    }

    @Test
    public void googleSignInWithoutNamesRegistersAndAFailedRequestSaysSo() throws Exception {
        LoginMainActivity activity = start();
        // An account with null first and last names must still register a customer.
        signInWithGoogle(activity, new GoogleSignInAccount("g-3", "jo@mail.example", null, null));
        waitFor(prefs::isLoggedIn);
        assertEquals("g-3", onlyCustomer().googleId);

        // Stopping the server makes the second sign-in fail with the connection toast; finally
        // restarts it so later tests run against a live stub.
        StoreServer.stop();
        try {
            signInWithGoogle(activity, new GoogleSignInAccount("g-4", "ko@mail.example", "Ko", "Ra"));
            waitFor(() -> "Error in Login. Check Internet Connection.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StoreServer.start();
        }
    }

    @Test
    public void startWhileLoggedInRegistersForPushRetryingAfterAFailureThenOpensTheLibrary() throws Exception {
        StoreServer.Customer customer = StoreServer.state().addCustomer("di@mail.example", "Di", "Ma");
        // A saved login with no APP_ID and no Firebase token makes push registration fail on
        // start.
        prefs.saveLogin("di@mail.example", customer.id);
        // Only read-storage permissions are granted, the set a logged-in start asks for, so the
        // permission prompt does not block registration.
        shadowOf(app).grantPermissions(AppUtils.readStoragePermissions);
        LoginMainActivity activity = start();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_text) != null);

        Dialog missing = ShadowDialog.getLatestDialog();
        assertEquals("Missing Configuration", ((TextView) missing.findViewById(R.id.dialog_title_text)).getText().toString());
        assertEquals(3, ((ListView) missing.findViewById(R.id.dialog_list_view)).getAdapter().getCount());
        // APP_ID stays "0" after the failed registration.
        assertEquals("0", prefs.get("APP_ID"));

        // With a token available, Refresh retries registration; the server stores the token keyed
        // by AppUtils.getAppId, and prefs keep that id.
        FirebaseInstanceId.getInstance().setToken("token-1");
        click(missing, "Refresh");
        waitFor(activity::isFinishing);
        String appId = AppUtils.getAppId(app);
        assertEquals("token-1", customer.pushTokens.get(appId));
        assertEquals(appId, prefs.get("APP_ID"));
        assertLibraryOpened(activity);
    }

    @Test
    public void aRegistrationWithAMessageButNoScreenReportsItsFailure() throws Exception {
        // A one-element array lets the anonymous listener record the failure.
        boolean[] failed = {false};
        new GcmRegistrationTask(null, "Configuring", new GcmRegistrationTask.RegistrationListener() {
            public void onRegistrationSuccess() {
            }

            public void onRegistrationFailure() {
                failed[0] = true;
            }
        }).execute();
        waitFor(() -> failed[0]);
    }

    @Test
    public void aRegisteredDeviceOpensTheLibraryAtOnce() {
        prefs.saveLogin("ed@mail.example", "9");
        prefs.set("APP_ID", "device-9");
        shadowOf(app).grantPermissions(AppUtils.readStoragePermissions);
        LoginMainActivity activity = start();
        assertLibraryOpened(activity);
        assertTrue(StoreServer.state().calls("account/applogin/addGCMRegistration").isEmpty());
    }

    @Test
    public void aRefusedPermissionIsAskedAgainThenSettingsOpenAndTheLibraryFollowsTheGrant() {
        prefs.saveLogin("fa@mail.example", "5");
        prefs.set("APP_ID", "device-5");
        LoginMainActivity activity = start();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(AppUtils.readStoragePermissions), Arrays.asList(asked.requestedPermissions));

        // With rationale reported as true, a denial shows the explanatory dialog, and its Ok asks
        // again, this time for all five permissions.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], true);
        activity.onRequestPermissionsResult(101, asked.requestedPermissions, all(PackageManager.PERMISSION_DENIED, 2));
        Dialog okDialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_text2), ((TextView) okDialog.findViewById(R.id.permission_title)).getText().toString());
        assertEquals(3, ((ListView) okDialog.findViewById(R.id.permission_list_view)).getAdapter().getCount());
        click(okDialog, "Ok");
        assertFalse(okDialog.isShowing());

        asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(AppUtils.allPermissions), Arrays.asList(asked.requestedPermissions));
        // With rationale false, the denial counts as final, so the dialog offers the app's
        // settings page instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], false);
        activity.onRequestPermissionsResult(101, asked.requestedPermissions, all(PackageManager.PERMISSION_DENIED, 5));
        Dialog settingsDialog = ShadowDialog.getLatestDialog();
        click(settingsDialog, "Settings");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        shadowOf(app).grantPermissions(AppUtils.readStoragePermissions);
        // Granting in settings and then pausing and resuming makes the activity recheck, dismiss
        // the settings dialog and open the library.
        controller.pause().resume();
        assertFalse(settingsDialog.isShowing());
        assertLibraryOpened(activity);
    }

    @Test
    public void theEmailButtonsOpenTheStoresLoginAndRegistrationPages() {
        LoginMainActivity activity = start();
        // Each pair holds a button's text and the store route its page URL must end with.
        String[][] pages = {{"Log in with e-mail", "account/login"}, {"Sign up with e-mail", "account/register"}};
        for (String[] buttonAndRoute : pages) {
            click(activity, buttonAndRoute[0]);
            // Because getNextStartedActivity removes what it returns, each loop pass sees only the
            // page its own click opened.
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(page.getStringExtra("web_url").endsWith("route=" + buttonAndRoute[1]));
        }
    }
}
