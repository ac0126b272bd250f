package us.zoom.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the meeting SDK's singleton (the SDK and its meeting host are not
 * rebuilt). It keeps whether it is initialised and who is logged in, and reports, on the main
 * thread as the SDK does, the initialisation result to the listener given to initialize() and
 * login / logout / identity expiry to the auth listeners. Initialising needs a network. The
 * host's side is driven by a caller (e.g. a test): setRememberedUser (the account an auto-login
 * finds), expireIdentity, expireAuthIdentity and shutdown; the meeting service is
 * getMeetingService().
 */
public class MeetingSdk {
    public static final int ERROR_SUCCESS = 0;
    public static final int ERROR_NETWORK_UNAVAILABLE = 1;
    public static final int ERROR_NOT_INITIALIZED = 2;
    public static final int ERROR_NO_REMEMBERED_LOGIN = 3;

    public interface InitListener {
        void onZoomSdkInitializeResult(int errorCode, int internalErrorCode);

        void onZoomAuthIdentityExpired();
    }

    public interface AuthListener {
        void onZoomSdkLoginResult(long result);

        void onZoomSdkLogoutResult(long result);

        void onZoomIdentityExpired();
    }

    private static final MeetingSdk INSTANCE = new MeetingSdk();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AuthListener> authListeners = new CopyOnWriteArrayList<>();
    private volatile boolean initialized;
    private InitListener initListener;
    private MeetingService meetingService;
    private MeetingSettings meetingSettings = new MeetingSettings();
    private ZoomAuthSettings authSettings = new ZoomAuthSettings();
    private String loggedInUser;
    private String rememberedUser;

    public static MeetingSdk getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Initialises the SDK; the result comes to the listener later on the main thread. */
    public void initialize(Context context, final InitListener listener) {
        final Context appContext = context.getApplicationContext();
        initListener = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only network connectivity decides the result here and no credentials are
                // checked, whereas the meeting SDK itself authorises the app with its web service,
                // which can fail even on a working network.
                ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    listener.onZoomSdkInitializeResult(ERROR_NETWORK_UNAVAILABLE, 0);
                    return;
                }
                if (!initialized) {
                    meetingService = new MeetingService(appContext);
                    initialized = true;
                }
                listener.onZoomSdkInitializeResult(ERROR_SUCCESS, 0);
            }
        });
    }

    public MeetingSettings getMeetingSettings() {
        return meetingSettings;
    }

    /** The meeting service, or null while the SDK is not initialised. */
    public MeetingService getMeetingService() {
        return initialized ? meetingService : null;
    }

    public ZoomAuthSettings getZoomAuthSettings() {
        return authSettings;
    }

    /** Whether a user is logged in to the SDK. */
    public boolean isLoggedIn() {
        return loggedInUser != null;
    }

    String getLoggedInUser() {
        return loggedInUser;
    }

    /** Logs out; the result comes to the auth listeners. Returns false when nobody is logged in. */
    public boolean logout() {
        if (loggedInUser == null) {
            return false;
        }
        loggedInUser = null;
        rememberedUser = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AuthListener l : authListeners) {
                    l.onZoomSdkLogoutResult(ERROR_SUCCESS);
                }
            }
        });
        return true;
    }

    /**
     * Tries to log in again as the remembered user: returns ERROR_SUCCESS when the login has
     * started (its result comes to the auth listeners), otherwise why it could not start.
     */
    public int tryAutoLogin() {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        final String user = rememberedUser;
        if (user == null) {
            return ERROR_NO_REMEMBERED_LOGIN;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loggedInUser = user;
                for (AuthListener l : authListeners) {
                    l.onZoomSdkLoginResult(ERROR_SUCCESS);
                }
            }
        });
        return ERROR_SUCCESS;
    }

    public void addAuthListener(AuthListener listener) {
        if (!authListeners.contains(listener)) {
            authListeners.add(listener);
        }
    }

    public void removeAuthListener(AuthListener listener) {
        authListeners.remove(listener);
    }

    // ---- the host's side, driven by a caller ----

    /** The account an auto-login (tryAutoLogin) logs in as; null for none. */
    public void setRememberedUser(String user) {
        rememberedUser = user;
    }

    /** The logged-in user's identity expires: the auth listeners hear it. */
    public void expireIdentity() {
        for (AuthListener l : authListeners) {
            l.onZoomIdentityExpired();
        }
    }

    /** The SDK's own authorisation expires: the listener given to initialize() hears it. */
    public void expireAuthIdentity() {
        if (initListener != null) {
            initListener.onZoomAuthIdentityExpired();
        }
    }

    /** Back to the state before the first initialize: nobody logged in, no meeting, no listeners. */
    public void shutdown() {
        initialized = false;
        initListener = null;
        meetingService = null;
        loggedInUser = null;
        rememberedUser = null;
        authListeners.clear();
        meetingSettings = new MeetingSettings();
        authSettings = new ZoomAuthSettings();
    }
}
