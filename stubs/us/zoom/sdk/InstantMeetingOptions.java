package us.zoom.sdk;

/** Stand-in for the meeting SDK's options of an instant meeting (the SDK is not rebuilt). */
public class InstantMeetingOptions {
    public boolean caq, car, cas, cau, cav, caw, cax, cay, caz;
}
