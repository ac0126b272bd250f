package us.zoom.overlay;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.RequiresApi;

import us.zoom.androidlib.util.OsUtil;
import us.zoom.androidlib.util.StringUtil;

/**
 * Process-wide singleton, so the cached overlay state and the registered listener are shared by
 * every caller.
 */
public class OverlayPermission {
  private static final OverlayPermission INSTANCE = new OverlayPermission();
  private volatile boolean overlayAllowed;
  private AppOpsManager.OnOpChangedListener listener;

  private OverlayPermission() {
    listener = null;
  }

  public static OverlayPermission getInstance() {
    return INSTANCE;
  }

  /**
   * True only on API levels 26 and 27.
   */
  public boolean isBuggyApiLevel() {
    return (OsUtil.isAtLeastM()
        && (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
        || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1));
  }

  public boolean getOverlayAllowed() {
    return overlayAllowed;
  }

  /**
   * Seeds the cached state from the current setting before listening, so each later op change can
   * flip it. A listener from an earlier call is removed first. Returns without registering when the
   * service or package name is missing.
   */
  @RequiresApi(api = Build.VERSION_CODES.M)
  public void startWatching(Context context) {
    AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    if (appOpsManager == null) {
      return;
    }
    // A listener from an earlier start would flip the cached state a second time.
    stopWatching(context);
    overlayAllowed = Settings.canDrawOverlays(context);
    final String packageName = context.getPackageName();
    if (StringUtil.isEmptyOrNull(packageName)) {
      return;
    }

    listener = new AppOpsManager.OnOpChangedListener() {
      @Override
      public void onOpChanged(String op, String opPackageName) {
        // Each change of the overlay op for this package flips the cached state
        if (packageName.equals(opPackageName) && "android:system_alert_window".equals(op)) {
          overlayAllowed = !overlayAllowed;
        }
      }
    };

    appOpsManager.startWatchingMode("android:system_alert_window", null, listener);
  }

  /**
   * Does nothing when no listener is registered. Clearing the field makes repeated calls harmless.
   */
  @RequiresApi(api = Build.VERSION_CODES.M)
  public void stopWatching(Context context) {
    if (listener != null) {
      AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
      if (appOpsManager == null) {
        return;
      }
      appOpsManager.stopWatchingMode(listener);
      listener = null;
    }
  }
}
