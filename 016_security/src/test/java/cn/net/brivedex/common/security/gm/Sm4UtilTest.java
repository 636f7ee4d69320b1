/*
 * Tests SM4 key generation and encryption. A random key and IV drive a CBC round trip, and the
 * same key drives an ECB round trip. Seeded key generation must repeat for the same seed and
 * differ for another seed, while unseeded keys must differ on each call.
 */
package cn.net.brivedex.common.security.gm;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class Sm4UtilTest {

    @Test
    void cbcAndEcbRoundTrips() {
        String key = Sm4Util.generateKey();
        String iv = Sm4Util.generateIv();
        String cbc = Sm4Util.encryptCBC(key, iv, "国密 SM4");
        assertEquals("国密 SM4", Sm4Util.decryptCBC(key, iv, cbc));
        String ecb = Sm4Util.encryptECB(key, "国密 SM4");
        // CBC mixes in the IV, so with the same key and text its output must differ from ECB
        // output.
        assertNotEquals(cbc, ecb);
        assertEquals("国密 SM4", Sm4Util.decryptECB(key, ecb));
    }

    @Test
    void sameSeedGivesSameKey() {
        assertEquals(Sm4Util.generateKey("seed"), Sm4Util.generateKey("seed"));
        assertNotEquals(Sm4Util.generateKey("seed"), Sm4Util.generateKey("other"));
    }

    @Test
    void keyWithoutSeedIsNewEachTime() {
        assertNotEquals(Sm4Util.generateKey(), Sm4Util.generateKey());
    }
}
