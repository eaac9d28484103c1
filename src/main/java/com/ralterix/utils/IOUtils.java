/*
 * Byte-stream helpers: copy pumps 4 KB chunks from input to output, and toByteArray and toString
 * build on it to read a whole stream into memory. None of them closes a stream.
 */
package com.ralterix.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Passing false means the copy runs to the end of the stream.
        copy(in, out, false);
        return out.toByteArray();
    }

    public static String toString(InputStream in) throws IOException {
        // Always decodes as UTF-8, whatever the stream's real encoding.
        return new String(toByteArray(in), "UTF-8");
    }

    /**
     * Copies until the end of the input, or not at all when canceled is true.
     *
     * @return the number of bytes copied
     */
    public static int copy(InputStream in, OutputStream out, boolean canceled) throws IOException {
        byte[] buffer = new byte[4096];
        int count = 0;
        int len;
        // canceled is a plain parameter, so its value is fixed for the whole call: true returns 0
        // without reading, false copies to the end.
        while (!canceled && (len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
            count += len;
        }
        return count;
    }
}
