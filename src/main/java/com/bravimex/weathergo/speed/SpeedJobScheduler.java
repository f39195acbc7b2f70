/*
 * Schedules the daily speed-test job, but only on devices whose lowercased brand exactly matches
 * an entry in the supported list. register removes any pending job with the same ID and schedules
 * a fresh periodic job that needs any network and survives reboots.
 */
package com.bravimex.weathergo.speed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.bravimex.weathergo.core.service.log.Logger;

import java.util.List;

public class SpeedJobScheduler {
    private static final String TAG = SpeedJobScheduler.class.getName();

    private static final int SPEED_JOB_ID = 4096;

    /**
     * Lowercased once at class load, so entries in the list must be lowercase to match.
     */
    private static final String brand = Build.BRAND.toLowerCase();
    private static final String[] supportedBrands = new String[] {
            "sugar",
            "soap"
    };

    public static void register(Context context) {
        Logger.info(TAG, "register, build brands: %s", brand);
        // 只在列出的品牌上注册测速任务
        boolean isSupportedBrand = false;
        for (String supported: supportedBrands) {
            if (supported.equals(brand)) {
                isSupportedBrand = true;
                break;
            }
        }
        if (!isSupportedBrand) {
            Logger.info(TAG, "register, do nothing, return");
            return;
        }
        // The application context is used for the service lookup and the ComponentName, not the
        // caller's context.
        context = context.getApplicationContext();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            List<JobInfo> jobs = scheduler.getAllPendingJobs();
            for (JobInfo job: jobs) {
                // Cancelling first means each register call restarts the 24-hour period instead of
                // keeping the old schedule.
                if (job.getId() == SPEED_JOB_ID) {
                    Logger.info(TAG, "the job scheduler has been register.");
                    scheduler.cancel(SPEED_JOB_ID);
                }
            }

            // setPersisted keeps the job across reboots, which requires the boot-completed
            // permission.
            JobInfo info = new JobInfo.Builder(
                    SPEED_JOB_ID,
                    new ComponentName(context, NeedSpeedService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    // 24小时执行一次
                    .setPeriodic(24 * 60 * 60 * 1000L)
                    .setPersisted(true)
                    .build();
            scheduler.schedule(info);
        }
    }

}
