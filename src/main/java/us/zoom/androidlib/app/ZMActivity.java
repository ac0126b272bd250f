/*
 * Shared activity type that ActivityTask.run receives; it adds nothing to AppCompatActivity.
 */
package us.zoom.androidlib.app;

public class ZMActivity extends androidx.appcompat.app.AppCompatActivity {}
