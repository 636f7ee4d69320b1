/*
 * Round-trip tests for AesUtil and RsaUtil: text encrypted with one call must decrypt back to the
 * same string. RSA keys must also work after being written to and read from files in a JUnit
 * temporary directory. Signing is checked against a changed text and against a signature made
 * directly with the JDK Signature API.
 */
package cn.net.brivedex.common.crypto;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Base64;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import static org.junit.jupiter.api.Assertions.*;

class CryptoTest {

    @TempDir
    File dir;

    @Test
    void aesEcbAndCbcRoundTrips() {
        String key = AesUtil.generateKey(), iv = AesUtil.getRandomIv();
        assertEquals("AES 文本", AesUtil.decrypt(AesUtil.encrypt("AES 文本", key), key));
        String cbc = AesUtil.encrypt("AES 文本", key, iv);
        // Encrypting with an IV must give a different ciphertext from the form without one.
        assertNotEquals(AesUtil.encrypt("AES 文本", key), cbc);
        assertEquals("AES 文本", AesUtil.decrypt(cbc, key, iv));
    }

    @Test
    void rsaRoundTripsAndKeysFromFiles() {
        KeyPair pair = RsaUtil.getkeyPair();
        assertEquals("RSA 文本", RsaUtil.decrypt(RsaUtil.encrypt("RSA 文本", pair.getPublic()), pair.getPrivate()));
        // Also checks the reverse direction: text encrypted with the private key decrypts with the
        // public key.
        assertEquals("RSA 文本", RsaUtil.decrypt(RsaUtil.encrypt("RSA 文本", pair.getPrivate()), pair.getPublic()));

        String pub = new File(dir, "rsa.pub").getPath(), pri = new File(dir, "rsa.pri").getPath();
        RsaUtil.generatorKeyToFile(pub, pri);
        PublicKey publicKey = RsaUtil.getPublicKey(pub);
        PrivateKey privateKey = RsaUtil.getPrivateKey(pri);
        assertEquals("abc", RsaUtil.decrypt(RsaUtil.encrypt("abc", publicKey), privateKey));
    }

    @Test
    void rsaSignatureVerifiesOnlyForTheSignedText() {
        KeyPair pair = RsaUtil.getkeyPair();
        String sign = RsaUtil.getSignature("SHA256withRSA", pair.getPrivate(), "data");
        assertTrue(RsaUtil.verifySignature("SHA256withRSA", pair.getPublic(), "data", sign));
        assertFalse(RsaUtil.verifySignature("SHA256withRSA", pair.getPublic(), "data!", sign));
    }

    @Test
    void rsaSignatureIsOverTheUtf8BytesOfTheText() throws Exception {
        KeyPair pair = RsaUtil.getkeyPair();
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(pair.getPrivate());
        sig.update("签名".getBytes(StandardCharsets.UTF_8));
        String sign = Base64.getEncoder().encodeToString(sig.sign());
        assertTrue(RsaUtil.verifySignature("SHA256withRSA", pair.getPublic(), "签名", sign));
        // Equality can be asserted because SHA256withRSA signatures are deterministic: the same
        // key and UTF-8 bytes always give the same bytes, here Base64-encoded with the standard
        // encoder.
        assertEquals(sign, RsaUtil.getSignature("SHA256withRSA", pair.getPrivate(), "签名"));
    }
}
