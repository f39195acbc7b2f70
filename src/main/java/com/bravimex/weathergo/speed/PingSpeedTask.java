/*
 * Runs a single system ping to one host and turns its output into a whole-millisecond latency.
 * ping starts the process and two StreamReaderThreads that feed stdout and stderr back into
 * parseStream. Each stream is tagged, so stdout is searched for the time and stderr is only
 * logged. The stdout reader writes the latency to a field, and ping reads it only after joining
 * that thread.
 */
package com.bravimex.weathergo.speed;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.core.service.common.concurrent.DataService;

public class PingSpeedTask implements DataService.DataLoader, PingOutputParser {
    private static final String TAG = PingSpeedTask.class.getName();

    private String address;
    private PingResult result;
    /**
     * Written by the stdout reader thread. It stays 0 if no line matches the time pattern.
     */
    private int latencyMs;

    @Override
    public Object call(DataService.TaskContext task) {
        return ping(task);
    }

    public PingSpeedTask(String address) {
        this.address = address;
        this.result = new PingResult();
        this.result.address = address;
    }

    public PingResult ping(DataService.TaskContext task) {
        Logger.info(TAG, "==> SPEED thread running, address: %s", address);
        Runtime runtime = Runtime.getRuntime();
        // -c 1 sends one echo request, and -w 1 caps the whole run at one second.
        String command = String.format(Locale.ENGLISH, "ping -c 1 -w 1 %s", address);
        try {
            Process process = runtime.exec(command);
            // Both streams are drained on their own threads, so the process cannot block on a full
            // output pipe.
            StreamReaderThread errorThread = new StreamReaderThread("tag_error_stream", process.getErrorStream(), this);
            StreamReaderThread infoThread = new StreamReaderThread("tag_input_stream", process.getInputStream(), this);
            errorThread.start(); infoThread.start();
            int exit = process.waitFor();
            // Only the stdout reader is joined, because it alone writes latencyMs.
            infoThread.join();
            // Exit code 0 means a reply arrived. Any other code, or an exception below, yields -1.
            this.result.timeMs = exit == 0 ? this.latencyMs : -1;
            Logger.info(TAG, "==> SPEED thread finish, result: %d, elapsed: %d", exit, this.result.timeMs);
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
            this.result.timeMs = -1;
        }
        return this.result;
    }

    @Override
    public void parseStream(String tag, BufferedReader reader) throws IOException {
        String line;
        if ("tag_input_stream".equals(tag)) {
            // Matches lines such as "time=23.8 ms". Group 1 is "23.8", which intValue truncates to
            // 23. If several lines match, the last one wins.
            String regex = "time=(\\d+(\\.\\d+)?) ms";
            Pattern pattern = Pattern.compile(regex);
            while ((line = reader.readLine()) != null) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    String latency = matcher.group(1);
                    // 因为ping的结果是浮点数，这里为了保持两个地址比较，所以使用Int类型。
                    this.latencyMs = Float.valueOf(latency).intValue();
                    Logger.info(TAG, ">>>>>>>> time: %s[%d] <<<<<<<<", latency, this.latencyMs);
                }
                Logger.info(TAG, ">>> %s", line);
            }
        } else if ("tag_error_stream".equals(tag)) {
            // Stderr lines are only logged. A tag that is neither of the two reads nothing.
            while ((line = reader.readLine()) != null) {
                Logger.info(TAG, ">>> %s", line);
            }
        }
    }
}
