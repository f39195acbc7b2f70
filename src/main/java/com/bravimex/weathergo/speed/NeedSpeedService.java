/*
 * Measures ping time to two fixed hosts and saves the faster one as the network authority, as a
 * periodic background job. onStartJob hands a SpeedJobCallback to the shared DataService. That
 * callback calls runSpeedTest, which queues two PingSpeedTask runs on the same DataService, waits
 * for both, picks the winner and writes it through NetworkConfig. The callback then reports
 * completion with jobFinished.
 */
package com.bravimex.weathergo.speed;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.bravimex.weathergo.core.service.NetworkConfig;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.core.service.common.concurrent.AsyncResult;
import com.bravimex.weathergo.core.service.common.concurrent.DataService;

public class NeedSpeedService extends JobService {
    private static final String TAG = NeedSpeedService.class.getName();

    /**
     * Created on the first job start and reused afterwards. runSpeedTest receives it, so the pings
     * go through the same DataService as the job callback.
     */
    DataService taskRunner;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        if (taskRunner == null) {
            taskRunner = new DataService();
        }
        taskRunner.execute(new SpeedJobCallback(this, jobParameters), null, 2);
        // Returning true tells JobScheduler that the work goes on after this method returns, so
        // the job stays active until SpeedJobCallback calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the system not to reschedule a job that it stops early.
        return false;
    }

    final boolean runSpeedTest(DataService taskRunner) {
        AsyncResult externalTask = taskRunner.execute(new PingSpeedTask("weather.jstinno.com"), null, 2);
        AsyncResult internalTask = taskRunner.execute(new PingSpeedTask("weather.loyenjoy.com"), null, 2);
        // Both tasks are queued before either is awaited, so the second is not held back waiting
        // for the first to finish.
        externalTask.await();
        internalTask.await();
        PingResult external = (PingResult) externalTask.getResult();
        PingResult internal = (PingResult) internalTask.getResult();
        int time = external.timeMs; String address = external.address; boolean result = true;
        // A timeMs of -1 marks a failed ping. Example: external 40 and internal 25 picks internal,
        // and equal times also pick internal. Only when both are -1 does the method return false.
        if (external.timeMs == -1 && internal.timeMs == -1) {
            result = false;// given up.
        } else if (external.timeMs == -1) {
            time = internal.timeMs;
            address = internal.address;
        } else if (internal.timeMs == -1) {
            time = external.timeMs;
            address = external.address;
        } else {
            if (external.timeMs < internal.timeMs) {
                time = external.timeMs;
                address = external.address;
            } else {
                time = internal.timeMs;
                address = internal.address;
            }
        }
        Logger.info(TAG, "NeedSpeed ===> external address: %s, time: %d", external.address, external.timeMs);
        Logger.info(TAG, "NeedSpeed ===> internal address: %s, time: %d", internal.address, internal.timeMs);
        Logger.info(TAG, "NeedSpeed ===> best address: %s, time: %d", address, time);
        // NetworkConfig is initialised with the application context before the authority is set
        // and saved, in that order.
        NetworkConfig.getInstance().init(getApplicationContext());
        NetworkConfig.getInstance().setAuthority(address);
        NetworkConfig.getInstance().saveConfig();
        return result;
    }
}
