/*
 * Runs the speed job service under Robolectric and checks its two outcomes: when both pings
 * answer, it finishes without a reschedule and stores one of its hosts as the authority; when both
 * fail, it finishes asking to be rescheduled.
 */
package com.bravimex.weathergo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.os.PersistableBundle;

import com.bravimex.weathergo.core.service.NetworkConfig;
import com.bravimex.weathergo.speed.NeedSpeedService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * The speed job pings its two hosts through the ping stand-in of stubs/bin (first on the test PATH), which
 * answers from 127.0.0.1 and fails while the file named by PING_STANDIN_FAIL exists.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedJobTest {
    /**
     * Builds and starts the service as the system would, with job id 4096 and an empty extras
     * bundle. It returns only once the job has called jobFinished, so callers can read the
     * finished job's reschedule flag.
     */
    private NeedSpeedService run() throws InterruptedException {
        NeedSpeedService service = Robolectric.buildService(NeedSpeedService.class).create().get();
        service.onStartJob(new JobParameters(null, null, 4096, new PersistableBundle(), null, null, 0,
                false, false, false, null, null, null));
        // If jobFinished never arrives within waitFor's limit, the test fails here instead of
        // reading flags the job has not set yet.
        assertTrue(StandIn.waitFor(() -> shadowOf(service).getIsJobFinished()));
        return service;
    }

    /** Both hosts answer (from the loopback); the faster, on a tie the second, becomes the authority. */
    @Test
    public void savesFasterHostAsAuthority() throws Exception {
        NeedSpeedService service = run();

        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        // Either host is accepted because both answer from the loopback in about the same time, so
        // which one wins depends on timing.
        assertTrue(List.of("weather.jstinno.com", "weather.loyenjoy.com").contains(NetworkConfig.getInstance().getAuthority()));
    }

    @Test
    public void givesUpWhenBothFail() throws Exception {
        String failFlag = System.getenv("PING_STANDIN_FAIL");
        assertNotNull("PING_STANDIN_FAIL, set in surefire's environment", failFlag);
        File flag = new File(failFlag);
        // createNewFile returns false when the flag file already exists, so a file left by a run
        // that never reached its finally block fails this test.
        assertTrue(flag.createNewFile());
        try {
            assertTrue(shadowOf(run()).getIsRescheduleNeeded());
        } finally {
            // Removed in finally so that later tests in the same JVM see the pings succeed again.
            flag.delete();
        }
    }
}
