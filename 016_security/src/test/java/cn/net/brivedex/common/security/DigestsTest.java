/*
 * Checks the Digests hex helpers for MD5, SHA-1, SHA-256 and SHA-512 on byte arrays and streams,
 * how salt and iteration counts combine, and salt generation.
 */
package cn.net.brivedex.common.security;

import cn.net.brivedex.common.codec.CodecUtil;
import cn.net.brivedex.common.util.StringUtil;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;

import static org.junit.jupiter.api.Assertions.*;

class DigestsTest {

    private final byte[] abc = StringUtil.getBytes("abc");

    @Test
    void hexOfBytesAndStreams() {
        // Expected hex digests of the bytes of abc.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Digests.md5Hex(abc));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Digests.sha1Hex(abc));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Digests.sha256Hex(abc));
        // Only the first 16 bytes of the SHA-512 value are checked.
        assertTrue(Digests.sha512Hex(abc).startsWith("ddaf35a193617abacc417349ae204131"));
        // Stream overloads must give the same hex as the array overloads.
        assertEquals(Digests.md5Hex(abc), Digests.md5Hex(new ByteArrayInputStream(abc)));
        assertEquals(Digests.sha1Hex(abc), Digests.sha1Hex(new ByteArrayInputStream(abc)));
        assertEquals(Digests.sha256Hex(abc), Digests.sha256Hex(new ByteArrayInputStream(abc)));
        assertEquals(Digests.sha512Hex(abc), Digests.sha512Hex(new ByteArrayInputStream(abc)));
    }

    @Test
    void saltGoesFirstAndIterationsDigestAgain() {
        // Salt is prepended: salt xy with abc hashes like xyabc.
        assertEquals(Digests.sha256Hex(StringUtil.getBytes("xyabc")), Digests.sha256Hex(abc, StringUtil.getBytes("xy")));
        // A second iteration digests the raw bytes of the first digest, not its hex text.
        String twice = Digests.md5Hex(CodecUtil.decodeHex(Digests.md5Hex(abc)));
        assertEquals(twice, Digests.md5Hex(abc, 2));
        // With salt and two iterations, the salt goes into the first round only.
        assertEquals(Digests.sha512Hex(CodecUtil.decodeHex(Digests.sha512Hex(StringUtil.getBytes("xyabc")))),
                Digests.sha512Hex(abc, StringUtil.getBytes("xy"), 2));
    }

    @Test
    void saltHasTheSizeAskedAndRefusesUnderOne() {
        assertEquals(16, Digests.generateSalt(16).length);
        // Zero length is rejected rather than giving an empty salt.
        assertThrows(IllegalArgumentException.class, () -> Digests.generateSalt(0));
    }
}
