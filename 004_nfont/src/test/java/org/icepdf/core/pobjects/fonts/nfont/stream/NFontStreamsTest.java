/*
 * Tests parts of the stream package. It covers how ByteArrayRandomAccess grows and counts on
 * writes, Clamps.clampLong with a value inside the range, and how seek behaves under setRange. It
 * also covers how ResourceFork lists an unnamed resource, that Ascii85InputStream ends on empty
 * input, and that FileRandomAccess reads back what it wrote.
 */
package org.icepdf.core.pobjects.fonts.nfont.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;

import org.icepdf.core.pobjects.fonts.nfont.util.Clamps;
import org.junit.Test;

public class NFontStreamsTest {

    @Test
    public void writesPastTheEndAreCountedAndFit() throws Exception {
        ByteArrayRandomAccess bytes = new ByteArrayRandomAccess(new byte[0], "rw");
        bytes.write(1); // grows the capacity
        bytes.write(2); // fits in it
        assertEquals(2, bytes.length());
        ByteArrayRandomAccess arrays = new ByteArrayRandomAccess(new byte[0], "rw");
        arrays.write(new byte[]{1});
        arrays.write(new byte[]{2});
        assertEquals(2, arrays.length());
        ByteArrayRandomAccess big = new ByteArrayRandomAccess(new byte[0], "rw");
        // One 6000-byte write into an empty buffer must grow it enough in a single call.
        big.write(new byte[6000]);
        assertEquals(6000, big.length());
    }

    @Test
    public void clampAndSeekKeepTheLowerBound() {
        // A value that already lies between the bounds comes back unchanged.
        assertEquals(5, Clamps.clampLong(5, 3, 10));
        ByteArrayRandomAccess r = new ByteArrayRandomAccess(new byte[]{1, 2, 3, 4}, "r");
        r.setRange(2, 2);
        // The read gives 3, which is data[2], so a negative seek is expected to land at the
        // range's start of 2.
        r.seek(-1);
        assertEquals(3, r.read());
    }

    @Test
    public void unnamedResourcesHaveAnEmptyName() throws Exception {
        // data at 16 ("hi"), map at 22: type list at 28, one type 'sfnt' with an unnamed resource
        // and one named "A", both pointing at the data
        ByteBuffer fork = ByteBuffer.allocate(86).putInt(16).putInt(22).putInt(6).putInt(64)
                .putInt(2).put((byte) 'h').put((byte) 'i');
        fork.position(22 + 24);
        fork.putShort((short) 28).putShort((short) 62).putShort((short) 0)
                .putInt(0x73666E74).putShort((short) 1).putShort((short) 10)
                .putShort((short) 1).putShort((short) -1).putInt(0).putInt(0)
                .putShort((short) 2).putShort((short) 0).putInt(0).putInt(0)
                .put((byte) 1).put((byte) 'A');
        // The fork header starts at offset 0 of the buffer.
        ResourceFork rf = new ResourceFork(new ByteArrayRandomAccess(fork.array(), "r"), 0);
        // The resource with name offset -1 is expected to list as "", ahead of "A".
        assertArrayEquals(new String[]{"", "A"}, rf.getNames(0x73666E74));
        // The data starts at 16 with a 4-byte length prefix, so the entry gives offset 20 and
        // length 2.
        assertArrayEquals(new long[]{20, 2}, rf.findEntry(0x73666E74, "A"));
    }

    @Test
    public void ascii85WithoutDataEnds() throws Exception {
        // Both empty input and a lone "~>" end marker are expected to give -1 on the first read.
        assertEquals(-1, new Ascii85InputStream(new ByteArrayInputStream(new byte[0])).read());
        assertEquals(-1, new Ascii85InputStream(new ByteArrayInputStream("~>".getBytes("US-ASCII"))).read());
    }

    @Test
    public void fileSourceReadsWhatItWrote() throws Exception {
        File f = File.createTempFile("nfont", null);
        f.deleteOnExit();
        FileRandomAccess r = new FileRandomAccess(f, "rw", (byte) 0);
        r.writeAsciiString("ab");
        r.seek(1);
        // The char 'b' is compared as the int 98 that read returns.
        assertEquals('b', r.read());
        assertEquals(2, r.length());
        r.close();
    }
}
