/*
 * A process-wide singleton records, for each permission in requiredPermissions, whether the
 * package declares it among its requested permissions, and answers queries from that record.
 * refreshPermissions fills the map, and until it has run isPhoneStatePermitted returns true.
 */
package com.bravimex.weathergo.settings;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionState {
    private static final PermissionState INSTANCE = new PermissionState();
    private static final String[] requiredPermissions = new String[] {
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * Static, so it outlives any single call; each refresh overwrites the entries it checks.
     */
    private static Map<String, Boolean> permissionStatus = new HashMap<>();

    public static PermissionState getInstance() {
        return INSTANCE;
    }

    private PermissionState() {

    }

    public void refreshPermissions(Context context) {
        if (context == null) {
            return;
        }

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            // When the package requests no permissions at all, the map is left as it was.
            if (permissions != null && permissions.length > 0) {
                List<String> list = Arrays.asList(permissions);
                for (String rp : requiredPermissions) {
                    if (list.contains(rp)) {
                        permissionStatus.put(rp, true);
                    } else {
                        permissionStatus.put(rp, false);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when nothing has been recorded yet or when there is no READ_PHONE_STATE entry;
     * otherwise it returns the recorded declaration flag.
     */
    public boolean isPhoneStatePermitted() {
        if (permissionStatus == null || permissionStatus.size() <= 0) {
            return true;
        }

        Boolean ret = permissionStatus.get(Manifest.permission.READ_PHONE_STATE);
        if (ret == null) {
            return true;
        }

        return ret.booleanValue();
    }
}
