/*
 * Runtime-permission helpers that share no state and can be called in any order.
 * getDeniedPermissions narrows a list to the entries the app does not hold yet. permissionText
 * turns a list into one explanation string. PermissionDialog shows a dialog that cannot be
 * cancelled, and its positive button opens this app's page in the system settings. A caller can
 * pass the denied array to permissionText and show the result with PermissionDialog.
 */
package com.pridanix.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /** The permissions of the list that are not granted yet (none below API 23). */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        // Below API 23 permissions are granted at install time, so the result is an empty array. A
        // null list also gives an empty array rather than throwing.
        if (permissions != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        return denied.toArray(new String[0]);
    }

    /** Why the SDK needs each permission, as one sentence per permission. */
    public static String permissionText(String[] permissions) {
        StringBuilder sb = new StringBuilder();
        // A null list returns an empty string at once. An empty array gives the same result
        // because the loop never runs.
        if (permissions == null) {
            return "";
        }
        for (String permission : permissions) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                sb.append("存储权限用于下载更新包。");
            } else {
                // Any other permission gets a generic sentence that names the raw permission
                // string, for example android.permission.CAMERA appended as is.
                sb.append("需要权限：").append(permission).append("。");
            }
        }
        return sb.toString();
    }

    /** Tells the user to allow the permissions in the app's settings page, with a button to it. */
    public static void PermissionDialog(final Activity activity, String message) {
        // Back press and outside touches cannot dismiss the dialog, so the user must press one of
        // the two buttons. The negative button has a null listener and only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package: URI with this app's package name makes the settings screen
                        // show this app's details page.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
