/*
 * Reads each output stream of a child process on its own thread, so a full pipe cannot block the
 * child while another stream is being read. The lines go to the parser together with the stream's
 * tag.
 */
package com.bravimex.weathergo.speed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Drains one output stream of a child process on its own thread and hands the lines to a parser,
 * together with the tag that names the stream.
 */
class StreamReaderThread extends Thread {
    private final String tag;
    private final InputStream in;
    private final PingOutputParser parser;

    StreamReaderThread(String tag, InputStream in, PingOutputParser parser) {
        this.tag = tag;
        this.in = in;
        this.parser = parser;
    }

    @Override
    public void run() {
        // InputStreamReader without a charset decodes with the platform default.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        try {
            parser.parseStream(tag, reader);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the reader also closes the process stream it wraps, and this happens
                // even after a read error.
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
