package com.belrozo.videobox;

import android.content.Context;

import com.belrozo.videobox.ptapp.PTAppProtos;

import java.util.ArrayList;
import java.util.List;

import us.zoom.androidlib.app.ZMActivity;

/**
 * Stand-in for the meeting SDK's integration screen, which answers call invitations through the
 * engine (not rebuilt here). It records the invitations accepted and declined.
 */
public class IntegrationActivity extends ZMActivity {
    public static final List<PTAppProtos.InvitationItem> acceptedInvitations = new ArrayList<>();
    public static final List<PTAppProtos.InvitationItem> declinedInvitations = new ArrayList<>();

    public static void acceptInvitation(Context context, PTAppProtos.InvitationItem item) {
        acceptedInvitations.add(item);
    }

    public static void declineInvitation(Context context, PTAppProtos.InvitationItem item) {
        declinedInvitations.add(item);
    }
}
