/*
 * Checks that a length-prefixed string with a non-ASCII letter, followed by an int, reads back in
 * the same order after reset.
 */
package ca.pridetra.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The binary format that messages are built in.
 */
public class ByteArrayTest {

    @Test
    public void aLengthPrefixedStringReadsBackWithWhatFollows() {
        ByteArray b = new ByteArray();
        b.append("G\u00f6del", true);
        b.append(7);
        b.reset();
        assertEquals("G\u00f6del", b.readPString());
        assertEquals(7, b.readInt());
    }
}
