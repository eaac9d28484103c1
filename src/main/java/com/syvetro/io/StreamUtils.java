/*
 * Stream helpers that never close what they are given. copy moves bytes in 4 KB chunks and counts
 * them in a long; readString and readText collect the whole stream in memory and then decode it;
 * closeQuietly is for the caller's finally block.
 */
package com.syvetro.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream reading and closing.
 */
public class StreamUtils {

    /** Reads the rest of the stream as text in the given charset; the stream stays open. */
    public static String readString(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // Decoding runs once on the full byte array, so a multi-byte character split across two
        // reads still decodes correctly. An unknown charset name throws
        // UnsupportedEncodingException, an IOException.
        return out.toString(charset);
    }

    /** Reads the rest of the stream as UTF-8 text; the stream stays open. */
    public static String readText(InputStream in) throws IOException {
        return readString(in, "UTF-8");
    }

    /** Copies the rest of the input to the output and returns the byte count; neither is closed. */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        // A long total, so streams over 2 GB are counted without overflow.
        long total = 0;
        int count;
        while ((count = in.read(buffer)) != -1) {
            // Only the count bytes just read are written, since the last chunk is usually shorter
            // than the buffer.
            out.write(buffer, 0, count);
            total += count;
        }
        return total;
    }

    /** Closes the stream, ignoring null and any error on closing. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do: the stream is done with either way
            }
        }
    }
}
