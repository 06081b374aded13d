package com.tortatix.sdk.core.util;

import java.io.Serializable;
import java.io.Writer;

/**
 * A {@code StringWriter}-like class that's backed by a {@code StringBuilder} instead of a
 * {@code StringBuffer}, avoiding a bit of unnecessary synchronization.
 */
public final class StringBuilderWriter extends Writer implements Serializable {
    /**
     * Not synchronized, so one writer must not be shared across threads.
     */
    private final StringBuilder builder;

    public StringBuilderWriter() {
        builder = new StringBuilder();
    }

    /**
     * Creates a writer with a small initial capacity.
     */
    public StringBuilderWriter(byte unused) {
        // Starts with capacity 4 and grows as text is appended.
        builder = new StringBuilder(4);
    }

    @Override
    public Writer append(char c) {
        builder.append(c);
        return this;
    }

    @Override
    public Writer append(CharSequence csq) {
        builder.append(csq);
        return this;
    }

    @Override
    public Writer append(CharSequence csq, int start, int end) {
        builder.append(csq, start, end);
        return this;
    }

    /**
     * close and flush do nothing, so the writer stays usable after close.
     */
    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }

    @Override
    public String toString() {
        return builder.toString();
    }

    @Override
    public void write(String str) {
        // A null string is skipped instead of appending "null" as StringBuilder would.
        if (str != null) {
            builder.append(str);
        }
    }

    @Override
    public void write(char[] buffer, int offset, int count) {
        // A null buffer is skipped; bad offset or count values still throw from StringBuilder.
        if (buffer != null) {
            builder.append(buffer, offset, count);
        }
    }
}
