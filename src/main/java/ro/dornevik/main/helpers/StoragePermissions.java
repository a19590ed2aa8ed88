/*
 * Asks for write access to external storage from a fragment and runs a caller-supplied action once
 * access is granted, and separately reports whether fine location is granted.
 * requestStoragePermission either runs the action at once or asks the system, recording in the
 * caller's AtomicBoolean whether a rationale was due beforehand. The fragment must forward its
 * permission callback to onPermissionResult with the same flag and action. If access is refused
 * and neither the recorded flag nor a fresh check shows a rationale, a dialog offers to open the
 * app's system settings page.
 */
package ro.dornevik.main.helpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;

public class StoragePermissions {

  /**
   * onPermissionResult reads only grantResults[0], so it relies on this array holding a single
   * entry.
   */
  private static final String[] storagePermissions = {
      android.Manifest.permission.WRITE_EXTERNAL_STORAGE
  };


  /**
   * Returns without acting when the fragment is detached, or its activity is missing or finishing;
   * the action is then neither run nor requested.
   */
  public static void requestStoragePermission(final Fragment context, AtomicBoolean showRequestPermissionRationale, final Runnable runnable) {

    if (!context.isAdded()) {
      return;
    }

    final Activity activy = context.getActivity();
    if (activy == null || activy.isFinishing()) {
      return;
    }

    if (ActivityCompat.checkSelfPermission(activy, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
      // When access is already granted, the action runs on the UI thread, and immediately if this
      // is called from that thread.
      activy.runOnUiThread(runnable);
    } else {
      // Should we show an explanation?
      showRequestPermissionRationale.set(ActivityCompat.shouldShowRequestPermissionRationale(activy, android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
      // Request code 199 must equal the code onPermissionResult checks. The rationale flag is
      // stored before the prompt appears, so the result handler can compare the state before and
      // after the prompt.
      context.requestPermissions(
              storagePermissions,
              199);
    }
  }

  public static void onPermissionResult(int requestCode, int[] grantResults, Fragment context, AtomicBoolean showRequestPermissionRationale, final Runnable runnable) {
    if (requestCode != 199) {
      return;
    }

    if (!context.isAdded()) {
      return;
    }

    // An empty grantResults array, which Android returns when a request is interrupted, counts as
    // a refusal.
    if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      // The action is posted to the main looper, so it runs after this callback returns.
      new Handler(Looper.getMainLooper()).post(runnable);
    } else {
        final Activity activity = context.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // If a rationale was due before the prompt or is due now, the app can still ask again, so
        // no dialog is shown. Only when both checks are false does the user go to settings.
        if (showRequestPermissionRationale.get() || ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

      showSettingsDialog(activity);
    }
  }

  private static void showSettingsDialog(final Activity activity) {

        new AlertDialog.Builder(activity)
            .setMessage(activity.getString(R.string.request_storage_permission_go_to_settings_hint))
            .setPositiveButton(activity.getString(R.string.request_storage_permission_go_to_settings_hint), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int paramInt) {
                    // send to settings
                    if (activity.isFinishing()) {
                      return;
                    }

                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package",
                        activity.getPackageName(), null);
                    intent.setData(uri);
                    // Opens this app's details page in system settings, where the user can grant
                    // the permission by hand.
                    activity.startActivityForResult(intent, 6753);

                    dialog.dismiss();
                }
            })
            .setNegativeButton(activity.getString(R.string.label_cancel), new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            }).show();


  }

  /**
   * Check if the location permission is granted
   *
   * @return the result of the permission check, or -1 if an Exception was thrown
   */
  public static int checkLocationPermission() {
    int permission = -1;
    try {
      // The application context comes from EVAppController, so this check needs no activity or
      // fragment.
      permission = android.support.v4.content.ContextCompat.checkSelfPermission(EVAppController.getInstance().getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION);
    } catch (RuntimeException e) {
    }
    return permission;
  }
}
