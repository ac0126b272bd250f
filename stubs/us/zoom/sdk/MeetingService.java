package us.zoom.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Stand-in for the meeting SDK's meeting service (the SDK and its meeting host are
 * not rebuilt). It keeps the meeting status, number, password and display name, and reports each
 * status change to its listeners (MeetingServiceListener) on the main thread. Joining or starting
 * goes CONNECTING, then INMEETING, and opens the SDK's meeting screen (an activity intent with
 * ACTION_MEETING_SCREEN, which is not in this app); bad arguments report FAILED, then IDLE. The
 * host's side is driven by a caller (e.g. a test) with setStatus (a meeting ended or failed at the
 * host).
 */
public class MeetingService {
    public static final String ACTION_MEETING_SCREEN = "us.zoom.sdk.action.MEETING";
    public static final int MEETING_ERROR_SUCCESS = 0;
    public static final int MEETING_ERROR_INVALID_ARGUMENTS = 1;
    public static final int MEETING_ERROR_NOT_LOGGED_IN = 2;
    public static final int MEETING_ERROR_NOT_AUTHORIZED = 3;
    public static final int MEETING_ERROR_NOT_INITIALIZED = 5;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<MeetingServiceListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Long> vanityRooms = new HashMap<>();
    private MeetingStatus status = MeetingStatus.MEETING_STATUS_IDLE;
    private long meetingNumber;
    private String password;
    private String displayName;

    MeetingService(Context context) {
        this.context = context;
    }

    /** The current status. */
    public MeetingStatus getMeetingStatus() {
        return status;
    }

    /** The number of the current meeting, 0 when there is none. */
    public long getCurrentMeetingNumber() {
        return meetingNumber;
    }

    public String getMeetingPassword() {
        return password;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void addListener(MeetingServiceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MeetingServiceListener listener) {
        listeners.remove(listener);
    }

    /** Starts an instant meeting as the logged-in user. */
    public int startInstantMeeting(Context ctx, InstantMeetingOptions options) {
        String user = MeetingSdk.getInstance().getLoggedInUser();
        if (user == null) {
            return MEETING_ERROR_NOT_LOGGED_IN;
        }
        // The meeting number is drawn at random from 10-digit values in this stub, whereas the
        // meeting SDK gets an instant meeting's number from its servers when the meeting is
        // created.
        enter(ctx, ThreadLocalRandom.current().nextLong(1_000_000_000L, 10_000_000_000L), null, user);
        return MEETING_ERROR_SUCCESS;
    }

    /** Joins the meeting with the number, password and display name given. */
    public int joinMeeting(Context ctx, JoinMeetingParams params) {
        long number = parseNumber(params.meetingNo);
        if (number <= 0 || params.displayName == null || params.displayName.isEmpty()) {
            fail(MEETING_ERROR_INVALID_ARGUMENTS);
            return MEETING_ERROR_INVALID_ARGUMENTS;
        }
        enter(ctx, number, params.password, params.displayName);
        return MEETING_ERROR_SUCCESS;
    }

    /**
     * Starts, as the API user with the given credentials, the meeting with the number or (when the
     * number is empty) the personal room with the vanity id, which the host numbers on first use.
     */
    public int startAsApiUser(Context ctx, String meetingNo, String vanityId, String userId,
                              String apiKey, String apiSecret) {
        if (isEmpty(userId) || isEmpty(apiKey) || isEmpty(apiSecret)) {
            return MEETING_ERROR_NOT_AUTHORIZED;
        }
        long number;
        if (!isEmpty(meetingNo)) {
            number = parseNumber(meetingNo);
        } else if (!isEmpty(vanityId)) {
            Long room = vanityRooms.get(vanityId);
            number = room != null ? room : ThreadLocalRandom.current().nextLong(1_000_000_000L, 10_000_000_000L);
            vanityRooms.put(vanityId, number);
        } else {
            number = 0;
        }
        if (number <= 0) {
            fail(MEETING_ERROR_INVALID_ARGUMENTS);
            return MEETING_ERROR_INVALID_ARGUMENTS;
        }
        enter(ctx, number, null, userId);
        return MEETING_ERROR_SUCCESS;
    }

    /** Brings the meeting screen back; false when there is no meeting. */
    public boolean returnToMeeting(Context ctx) {
        if (status != MeetingStatus.MEETING_STATUS_INMEETING && status != MeetingStatus.MEETING_STATUS_CONNECTING) {
            return false;
        }
        openMeetingScreen(ctx);
        return true;
    }

    /** Leaves the current meeting ({@code end}: end it for everyone; this host has no one else); reports IDLE. */
    public void leaveCurrentMeeting(final boolean end) {
        if (status == MeetingStatus.MEETING_STATUS_IDLE) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setStatus(MeetingStatus.MEETING_STATUS_IDLE, MEETING_ERROR_SUCCESS, 0);
            }
        });
    }

    /** The host's side: the meeting's status changes; IDLE and FAILED end the meeting. */
    public void setStatus(MeetingStatus newStatus, int errorCode, int internalErrorCode) {
        status = newStatus;
        if (newStatus == MeetingStatus.MEETING_STATUS_IDLE || newStatus == MeetingStatus.MEETING_STATUS_FAILED) {
            meetingNumber = 0;
            password = null;
            displayName = null;
        }
        for (MeetingServiceListener listener : listeners) {
            listener.onMeetingStatusChanged(newStatus, errorCode, internalErrorCode);
        }
    }

    private void enter(final Context ctx, final long number, final String meetingPassword, final String name) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                meetingNumber = number;
                password = meetingPassword;
                displayName = name;
                setStatus(MeetingStatus.MEETING_STATUS_CONNECTING, MEETING_ERROR_SUCCESS, 0);
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (status == MeetingStatus.MEETING_STATUS_CONNECTING && meetingNumber == number) {
                    setStatus(MeetingStatus.MEETING_STATUS_INMEETING, MEETING_ERROR_SUCCESS, 0);
                    openMeetingScreen(ctx);
                }
            }
        });
    }

    private void fail(final int errorCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setStatus(MeetingStatus.MEETING_STATUS_FAILED, errorCode, 0);
                setStatus(MeetingStatus.MEETING_STATUS_IDLE, MEETING_ERROR_SUCCESS, 0);
            }
        });
    }

    private void openMeetingScreen(Context ctx) {
        Intent intent = new Intent(ACTION_MEETING_SCREEN).putExtra("meeting_number", meetingNumber);
        if (ctx == null) {
            ctx = context;
        }
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    private static long parseNumber(String text) {
        try {
            return text == null ? 0 : Long.parseLong(text.replace(" ", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
