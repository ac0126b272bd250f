package us.zoom.sdk;

/** Stand-in for the meeting SDK's options of an instant meeting (us.zoom.sdk.q; the SDK is not rebuilt). */
public class q {
    public boolean caq, car, cas, cau, cav, caw, cax, cay, caz;
}
