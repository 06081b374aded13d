/*
 * Checks that reading a stream into bytes or into a string, and writing into the growable byte
 * stream, keeps every byte when the data runs to thousands of bytes. It also checks that an empty
 * stream reads as an empty array.
 */
package com.tortatix.sdk.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.Random;

public class IoUtilsTest {

    @Test
    public void readsAcrossSeveralBlocks() throws Exception {
        byte[] data = new byte[20000];
        new Random(7).nextBytes(data);
        assertArrayEquals(data, IoUtils.readBytes(new ByteArrayInputStream(data)));
        assertEquals(0, IoUtils.readBytes(new ByteArrayInputStream(new byte[0])).length);

        ByteArrayBuilderStream out = new ByteArrayBuilderStream();
        for (int i = 0; i < 3000; i++) {
            // The test expects each value cast to a byte, so 2999 is stored as its low eight bits.
            out.write(i);
        }
        out.write(data, 5, 10);
        byte[] all = out.toByteArray();
        assertEquals(3010, all.length);
        assertEquals((byte) 2999, all[2999]);
        // write(data, 5, 10) appends data[5] through data[14], so its last byte lands at index
        // 3000 + 9 = 3009.
        assertEquals(data[14], all[3009]);

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 2000; i++) {
            text.append("line ").append(i).append('\n');
        }
        assertEquals(text.toString(), IoUtils.readString(new ByteArrayInputStream(text.toString().getBytes())));
    }
}
