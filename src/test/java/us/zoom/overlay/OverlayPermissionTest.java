/*
 * Uses OverlayPermission's singleton with Robolectric's shadows. Overlays start out refused, the
 * singleton begins watching the system-alert-window app op, and it sees a change to allowed. After
 * stopWatching it ignores a change back to errored and keeps its last answer.
 */
package us.zoom.overlay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import org.robolectric.shadow.api.Shadow;

import android.app.AppOpsManager;
import android.app.Application;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class OverlayPermissionTest {
    @Test
    public void followsTheOverlaySettingWhileWatching() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppOpsManager ops = Shadow.extract(app.getSystemService(AppOpsManager.class));
        OverlayPermission permission = OverlayPermission.getInstance();
        ShadowSettings.setCanDrawOverlays(false);
        permission.startWatching(app);
        permission.startWatching(app); // as on a second resume: still one listener
        assertFalse(permission.getOverlayAllowed());
        // The mode is changed through the shadow, with no new call on permission, so the true that
        // follows has to come from the watcher.
        ops.setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(permission.getOverlayAllowed());
        permission.stopWatching(app);
        ops.setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // getOverlayAllowed is expected to return the value cached while watching, so the errored
        // mode set after stopWatching is not seen.
        assertTrue("no longer watched", permission.getOverlayAllowed());
        // This expects false at the SDK level Robolectric runs the test on.
        assertFalse(permission.isBuggyApiLevel());
    }
}
