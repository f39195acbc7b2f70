/*
 * Adapts a Reader to an InputStream by encoding characters on demand. fill() tops up the chars
 * buffer from the reader, encodes it into the bytes buffer, and both read methods drain that
 * buffer. Both buffers are kept in read mode between calls, and the two flags record the end of
 * input and the encoder flush. Malformed or unmappable characters are replaced instead of raising
 * an error.
 */
package com.bravimex.weathergo.core.service.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Reads the characters of a Reader as bytes in the given charset, for parsers that take only an
 * InputStream. Closing it closes the Reader.
 */
public class CharsetReader extends InputStream {
    private final Reader reader;
    private final CharsetEncoder encoder;
    /**
     * Holds characters read but not yet encoded. Leftovers, such as a high surrogate still waiting
     * for its pair, carry over to the next pass.
     */
    private final CharBuffer chars = CharBuffer.allocate(1024);
    /**
     * Holds encoded bytes that read has not yet handed out.
     */
    private final ByteBuffer bytes = ByteBuffer.allocate(4096);
    private boolean endOfInput;
    private boolean flushed;

    public CharsetReader(Reader reader, Charset charset) {
        this.reader = reader;
        this.encoder = charset.newEncoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        // Flipping the new buffers leaves them empty in read mode, so the first fill sees nothing
        // remaining and reads from the reader.
        chars.flip();
        bytes.flip();
    }

    // Encodes the next run of characters; false once the reader and the encoder are drained.
    private boolean fill() throws IOException {
        // Loops because a pass can produce no bytes, for example when the reader returns no
        // characters or only a lone high surrogate is pending.
        while (!bytes.hasRemaining()) {
            if (flushed) {
                return false;
            }
            bytes.clear();
            if (!endOfInput) {
                // compact moves any leftover characters to the front before new ones are appended,
                // and flip then returns the buffer to read mode.
                chars.compact();
                if (reader.read(chars) < 0) {
                    endOfInput = true;
                }
                chars.flip();
            }
            // Passing endOfInput tells the encoder that no more characters follow, so it must deal
            // with any incomplete input it holds.
            CoderResult result = encoder.encode(chars, bytes, endOfInput);
            if (result.isError()) {
                result.throwException();
            }
            // flushed is set only when the final encode consumed everything and flush fit into the
            // bytes buffer. Otherwise an overflow is drained first, and a later pass finishes the
            // job.
            if (endOfInput && result.isUnderflow() && encoder.flush(bytes).isUnderflow()) {
                flushed = true;
            }
            bytes.flip();
        }
        return true;
    }

    @Override
    public int read() throws IOException {
        // The & 0xff maps a byte to 0..255, so a byte of 0xff reads as 255 and is never taken as
        // -1, the end of the stream.
        return fill() ? bytes.get() & 0xff : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (!fill()) {
            return -1;
        }
        // Returns at most what one fill produced, which can be fewer bytes than asked for. The
        // InputStream contract allows this.
        int count = Math.min(len, bytes.remaining());
        bytes.get(b, off, count);
        return count;
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
