package com.tortatix.sdk.core.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of {@link OutputStream} that stores the data in a list of byte blocks.
 */
public final class ByteArrayBuilderStream extends OutputStream {
    /**
     * Returned for every empty stream, so callers must not write into it.
     */
    private static final byte[] EMPTY_BYTES = new byte[0];

    /** The blocks that hold the data. */
    private final List<byte[]> blocks;
    private byte[] currentBlock;
    private int blockIndex;
    /**
     * flushedBytes is the total length of the blocks before currentBlock, so count - flushedBytes
     * is the write offset inside currentBlock.
     */
    private int flushedBytes;
    private int count;

    /**
     * Constructs a new {@code ByteArrayBuilderStream} whose first block holds 1024 bytes.
     */
    public ByteArrayBuilderStream() {
        this((byte) 0);
    }

    private ByteArrayBuilderStream(byte unused) {

        blocks = new ArrayList<>();
        synchronized (this) {
            addBlock(1024);
        }
    }

    /**
     * Moves to the next block, adding a new one if needed. A new block is large enough for the
     * total capacity to reach at least <tt>minimum</tt> bytes and holds at least twice the amount
     * of memory as the current block.
     *
     * @param minimum the minimum total size
     */
    private void addBlock(int minimum) {

        // An existing later block is reused instead of allocating a new one.
        if (blockIndex < blocks.size() - 1) {

            // we have another block
            flushedBytes += currentBlock.length;
            blockIndex++;
            currentBlock = blocks.get(blockIndex);
        } else {

            // add new block
            int newSize;
            // The first block takes exactly the requested size, 1024 from the constructor.
            if (currentBlock == null) {
                flushedBytes = 0;
                newSize = minimum;
            } else {
                // The new block doubles the last one or covers the shortfall: current 1024,
                // flushed 0, minimum 10000 gives max(2048, 10000) = 10000, for 11024 bytes in
                // total.
                newSize = Math.max(currentBlock.length << 1, minimum - flushedBytes);
                flushedBytes += currentBlock.length;
            }

            blockIndex++;
            currentBlock = new byte[newSize];
            blocks.add(currentBlock);
        }
    }

    public synchronized byte[] toByteArray() {
        byte[] result;

        // An empty stream returns the shared empty array without allocating.
        if (count != 0) {
            result = new byte[count];

            int offset = 0;
            int remaining = count;
            // Blocks are read in write order, and only the first count bytes are copied, so the
            // last block may be copied in part.
            for (byte[] block : blocks) {
                int c = Math.min(block.length, remaining);
                System.arraycopy(block, 0, result, offset, c);
                offset += c;
                remaining -= c;
                if (remaining == 0) {
                    break;
                }
            }
        } else {
            result = EMPTY_BYTES;
        }
        return result;
    }

    /**
     * Nothing is released, and the data stays readable after close.
     */
    @Override
    public void close() throws IOException {
        // do nothing
    }

    @Override
    public String toString() {
        // Bytes are decoded with the platform default charset.
        return new String(toByteArray());
    }

    @Override
    public synchronized void write(int oneByte) {

        int useBlockOffset = count - flushedBytes;
        if (useBlockOffset == currentBlock.length) {
            // no more space in the current block
            // add a new block and set the cursor to the beginning of it
            addBlock(count + 1);
            useBlockOffset = 0;
        }

        currentBlock[useBlockOffset] = (byte) oneByte;
        count++;
    }

    @Override
    public void write(byte[] buffer, int offset, int len) {
        // The offset + len < 0 check catches int overflow of the sum.
        if (offset < 0 || offset > buffer.length || len < 0
                || offset + len > buffer.length || offset + len < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return;
        }
        synchronized (this) {
            int newCount = count + len;
            int remaining = len;
            int inBufferPos = offset;
            int useBlockOffset = count - flushedBytes;
            while (remaining > 0) {
                // how much can be copied into the current block
                int c = Math.min(remaining, currentBlock.length - useBlockOffset);

                System.arraycopy(buffer, inBufferPos, currentBlock, useBlockOffset, c);

                remaining -= c;
                // A new block is added only while data remains, so a write that exactly fills a
                // block leaves the next one for the next write.
                if (remaining > 0) {
                    inBufferPos += c;
                    addBlock(newCount);
                    useBlockOffset = 0;
                }
            }
            // count is raised only after all bytes are copied.
            count = newCount;
        }
    }
}
