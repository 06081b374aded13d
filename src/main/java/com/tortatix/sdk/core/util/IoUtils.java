/*
 * Reads whole input streams into a byte array or a string, and exposes the platform's line and
 * file separators. Bytes are copied in 4096-byte chunks into a growing block stream. Text passes
 * through a reader into an unsynchronized string-builder writer.
 */
package com.tortatix.sdk.core.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;

public final class IoUtils {
    /**
     * The system's line separator.
     */
    public static final String LINE_SEPARATOR;

    /**
     * The system's file separator.
     */
    public static final char FILE_SEPARATOR = File.separatorChar;

    static {
        // The line separator is found by printing an empty line into a small in-memory writer and
        // keeping exactly the characters println produced.
        StringBuilderWriter buf = new StringBuilderWriter((byte) 0);
        PrintWriter out = new PrintWriter(buf);
        out.println();
        LINE_SEPARATOR = buf.toString();
        out.close();
    }

    private static long copy(Reader input, Writer output) throws IOException {
        long count = 0;
        char[] buffer = new char[4096];
        // read returns -1 only at end of input; each chunk of n chars is written and added to the
        // count, so the return value is the total number of characters copied.
        for (int n; -1 != (n = input.read(buffer)); ) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Returns all bytes read from 'in'.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayBuilderStream out = new ByteArrayBuilderStream();
        byte[] buf = new byte[4096];
        // Only the bytesRead bytes of each read are written, so a short final read does not copy
        // stale buffer contents.
        for (int bytesRead; -1 != (bytesRead = in.read(buf)); ) {
            out.write(buf, 0, bytesRead);
        }
        return out.toByteArray();
    }

    /**
     * Returns the contents of 'in' as a string.
     */
    public static String readString(InputStream in) throws IOException {
        StringBuilderWriter out = new StringBuilderWriter();
        // The reader decodes with the platform default charset, because none is given here.
        copy(new InputStreamReader(in), out);
        return out.toString();
    }
}
