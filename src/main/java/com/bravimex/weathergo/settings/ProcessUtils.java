/*
 * Resolves a pid to a process name in two steps, stopping at the first that yields one: the
 * running app processes list, then the kernel's command-line file for that pid.
 */
package com.bravimex.weathergo.settings;

import android.app.ActivityManager;
import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Looks up the name of a process of this app, such as "com.bravimex.weathergo" or
 * "com.bravimex.weathergo:weatherdetail".
 */
public class ProcessUtils {

    /**
     * Asks ActivityManager first and falls back to /proc/&lt;pid&gt;/cmdline; null when neither
     * knows the pid.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            // getRunningAppProcesses can return null, which goes to the file fallback just like an
            // unmatched pid.
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        return readCmdline(pid);
    }

    private static String readCmdline(int pid) {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/" + pid + "/cmdline");
            byte[] buffer = new byte[256];
            // A single read of at most 256 bytes, so a longer command line is cut; -1 or 0 bytes
            // give null.
            int length = in.read(buffer);
            if (length <= 0) {
                return null;
            }
            // The arguments are separated by NUL bytes; the process name is the first one.
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            // Example: "com.bravimex.weathergo:weatherdetail" followed by a NUL stops end at the
            // NUL. The bytes are decoded with the platform default charset.
            String name = new String(buffer, 0, end).trim();
            return name.isEmpty() ? null : name;
        } catch (IOException e) {
            return null;
        } finally {
            // A failing close is only printed; the value already chosen by return is still
            // returned.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
