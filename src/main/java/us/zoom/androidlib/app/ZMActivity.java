package us.zoom.androidlib.app;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base class of the SDK's screens: they host its dialog fragments and run its ActivityTasks.
 */
public class ZMActivity extends AppCompatActivity {
}
