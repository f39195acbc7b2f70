/*
 * Checks and requests runtime permissions in numbered groups: 0 for every listed permission not
 * yet granted, 1 for location, 2 for storage and 4 for phone state. getRequiredPermissions turns a
 * group number into a list, and the check, request and denial methods build on that list. Below
 * API 23, checks report nothing missing and requests do nothing.
 */
package com.bravimex.weathergo.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bravimex.weathergo.ads.AdSettings;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * Order matters because getRequiredPermissions picks groups by index: 0-1 are location, 2-3
     * storage and 4 phone state.
     */
    private static final String[] permissions = new String[] {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * True when at least one listed permission is not granted, since group 0 lists only those.
     */
    public static boolean hasMissingAllPermissions(Context context) {
        return hasMissingPermissionsInGroup(context, 0);
    }

    public static boolean hasMissingPermissionsForGroup(Context context, int group) {
        return hasMissingPermissionsInGroup(context, group);
    }

    /**
     * False below API 23 or for an empty group, such as an unknown group number; otherwise true as
     * soon as one permission in the group is not granted.
     */
    private static boolean hasMissingPermissionsInGroup(Context context, int group) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        List<String> requiredPermissions = getRequiredPermissions(context, group);
        if (requiredPermissions == null || requiredPermissions.isEmpty()) {
            return false;
        }

        for (String permission : requiredPermissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }

        return false;
    }

    public static void requestPermissions(Activity activity, int group) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        List<String> requiredPermissions = getRequiredPermissions(activity, group);
        if (requiredPermissions == null || requiredPermissions.isEmpty()) {
            return;
        }

        // group doubles as the request code, so the result callback can tell which group was asked
        // for.
        activity.requestPermissions(requiredPermissions.toArray(new String[requiredPermissions.size()]), group);
    }

    /**
     * Group 0 lists only ungranted permissions. Groups 1, 2 and 4 list theirs whether granted or
     * not, and any other value gives an empty list. READ_PHONE_STATE is removed from every group
     * when AdSettings says it is not required, so group 4 can end up empty.
     */
    private static List<String> getRequiredPermissions(Context context, int group) {
        List<String> requiredPermissions = new ArrayList<>();
        switch (group) {
            // all permissions not yet granted
            case 0:
                for (String permission : permissions) {
                    if(checkPermission(context,permission)!=PackageManager.PERMISSION_GRANTED){
                        requiredPermissions.add(permission);
                    }
                }
                break;

            // location
            case 1:
                requiredPermissions.add(permissions[0]);
                requiredPermissions.add(permissions[1]);
                break;

            // storage
            case 2:
                requiredPermissions.add(permissions[2]);
                requiredPermissions.add(permissions[3]);
                break;

            // phone state
            case 4:
                // Falls through into default, which only breaks, so no other permission is added.
                requiredPermissions.add(permissions[4]);

            default:
                break;
        }

        if (!AdSettings.isPhoneStateRequired(context)) {
            if (requiredPermissions.contains(Manifest.permission.READ_PHONE_STATE)) {
                requiredPermissions.remove(Manifest.permission.READ_PHONE_STATE);
            }
        }

        return requiredPermissions;
    }

    /**
     * True when the permission is not granted and the system would not show a rationale.
     * shouldShowRequestPermissionRationale is also false before a permission has ever been
     * requested, so a permission never asked for gives true as well.
     */
    public static boolean isPermanentlyDenied(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        return !activity.shouldShowRequestPermissionRationale(permission)
                && checkPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Below API 23 permissions are granted at install time, so PERMISSION_GRANTED is returned
     * without asking.
     */
    public static int checkPermission(Context context, String permission) {
        int ret;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ret = PackageManager.PERMISSION_GRANTED;
        } else {
            ret = context.checkSelfPermission(permission);
        }

        return ret;
    }

}
