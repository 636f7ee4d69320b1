/*
 * Round-trip tests for AES and DES. Each mode is checked by encrypting and then decrypting, and
 * CBC output must differ from ECB output for the same key and text.
 */
package cn.net.brivedex.common.security.symmetry;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SymmetryTest {

    @Test
    void aesEcbAndCbcWithPlainAndBase64Keys() {
        // Sixteen ASCII characters make 16 bytes, which is the AES block size and the AES-128 key
        // size. These are passed as plain text keys.
        String key = "1234567890abcdef", iv = "fedcba0987654321";
        assertEquals("AES 文本", AesUtil.decrypt(AesUtil.encrypt("AES 文本", key), key));
        String cbc = AesUtil.encrypt("AES 文本", key, iv);
        assertNotEquals(AesUtil.encrypt("AES 文本", key), cbc);
        assertEquals("AES 文本", AesUtil.decrypt(cbc, key, iv));

        String key64 = AesUtil.generateKey(), iv64 = AesUtil.getRandomIv();
        // Generated key and IV go through the overloads with a true flag, which the test name ties
        // to Base64 keys.
        assertEquals("AES 文本", AesUtil.decrypt(AesUtil.encrypt("AES 文本", key64, true), key64, true));
        assertEquals("AES 文本", AesUtil.decrypt(AesUtil.encrypt("AES 文本", key64, iv64, true), key64, iv64, true));
    }

    @Test
    void desEcbAndCbc() {
        // DES key and IV both come from the helper's own generators.
        String key = DesUtil.generateKey(), iv = DesUtil.getRandomIv();
        assertEquals("DES 文本", DesUtil.decrypt(DesUtil.encipher("DES 文本", key), key));
        String cbc = DesUtil.encipher("DES 文本", key, iv);
        assertNotEquals(DesUtil.encipher("DES 文本", key), cbc);
        assertEquals("DES 文本", DesUtil.decrypt(cbc, key, iv));
    }
}
