/*
 * Runs the speed test as the body of a scheduled job and reports the outcome to JobScheduler.
 */
package com.bravimex.weathergo.speed;

import android.app.job.JobParameters;

import com.bravimex.weathergo.core.service.common.concurrent.DataService;

class SpeedJobCallback implements DataService.DataLoader<Object> {
    final NeedSpeedService service;
    final JobParameters jobParams;

    SpeedJobCallback(NeedSpeedService service, JobParameters jobParams) {
        this.service = service;
        this.jobParams = jobParams;
    }

    @Override
    public Object call(DataService.TaskContext task) {
        // here to do some real job!
        boolean result = service.runSpeedTest(service.taskRunner);
        // A false result means both pings failed, so the second argument asks JobScheduler to
        // reschedule the job.
        service.jobFinished(jobParams, !result);
        return null;
    }
}
