/*
 * Tests Sm2Util SM2 encryption and SM3-with-SM2 signatures, with keys given as Base64 text, as key
 * objects, or read back from files. A new key pair is generated for each test instance. The last
 * test checks the utility's signatures against a plain JCA Signature built with the utility's
 * algorithm name and provider.
 */
package cn.net.brivedex.common.security.gm;

import cn.net.brivedex.common.codec.CodecUtil;
import cn.net.brivedex.common.security.pojo.KeyPairBase64;
import cn.net.brivedex.common.security.pojo.KeyPairFiles;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.PrivateKey;
import java.security.PublicKey;

import static org.junit.jupiter.api.Assertions.*;

class Sm2UtilTest {

    @TempDir
    File dir;

    private final KeyPairBase64 pair = Sm2Util.getKeyPairBase64();

    @Test
    void encryptAndDecryptWithBase64KeysAndKeyObjects() {
        String text = "国密 SM2 text";
        // Base64 keys and the key objects parsed from them must both round-trip the same text.
        assertEquals(text, Sm2Util.decrypt(Sm2Util.encrypt(text, pair.getPublicKey()), pair.getPrivateKey()));
        PublicKey pub = Sm2Util.getPublicKeyByBase64(pair.getPublicKey());
        PrivateKey pri = Sm2Util.getPrivateKeyByBase64(pair.getPrivateKey());
        assertEquals(text, Sm2Util.decrypt(Sm2Util.encrypt(text, pub), pri));
    }

    @Test
    void keysWrittenToFilesReadBack() {
        // Writes the pair to the two given paths; the keys are then read back once from a File and
        // once from a path string.
        KeyPairFiles files = Sm2Util.getKeyPairFiles(new File(dir, "sm2.pub").getPath(), new File(dir, "sm2.pri").getPath());
        PublicKey pub = Sm2Util.getPublicKeyByFile(files.getPublicKey());
        PrivateKey pri = Sm2Util.getPrivateKeyByFilePath(files.getPrivateKey().getPath());
        assertEquals("abc", Sm2Util.decrypt(Sm2Util.encrypt("abc", pub), pri));
    }

    @Test
    void signaturesVerifyOnlyForTheSignedText() {
        String sign = Sm2Util.getSignatureForSm3(pair.getPrivateKey(), "data");
        assertTrue(Sm2Util.verifySignatureForSm3(pair.getPublicKey(), "data", sign));
        // Changing one character of the text must make verification fail.
        assertFalse(Sm2Util.verifySignatureForSm3(pair.getPublicKey(), "data!", sign));

        // The second sign and verify pair must behave the same way.
        String sign2 = Sm2Util.signWithSm3(pair.getPrivateKey(), "data");
        assertTrue(Sm2Util.verifyWithSm3(pair.getPublicKey(), "data", sign2));
        assertFalse(Sm2Util.verifyWithSm3(pair.getPublicKey(), "data!", sign2));
    }

    @Test
    void signaturesAreOverTheUtf8BytesOfTheText() throws Exception {
        Signature sig = Signature.getInstance(Sm2Util.SM3_WITH_SM2, Sm2Util.provider);
        // Hex signatures from both signing methods must verify over the UTF-8 bytes of the text.
        sig.initVerify(Sm2Util.getPublicKeyByBase64(pair.getPublicKey()));
        sig.update("签名".getBytes(StandardCharsets.UTF_8));
        assertTrue(sig.verify(CodecUtil.decodeHex(Sm2Util.getSignatureForSm3(pair.getPrivateKey(), "签名"))));
        // A JCA verify call resets the object, so the data is fed again before the next check.
        sig.update("签名".getBytes(StandardCharsets.UTF_8));
        assertTrue(sig.verify(CodecUtil.decodeHex(Sm2Util.signWithSm3(pair.getPrivateKey(), "签名"))));
        // Then the other way round: a signature made by the JCA object must pass both verify
        // methods.
        sig.initSign(Sm2Util.getPrivateKeyByBase64(pair.getPrivateKey()));
        sig.update("签名".getBytes(StandardCharsets.UTF_8));
        String sign = CodecUtil.encodeHex(sig.sign());
        assertTrue(Sm2Util.verifySignatureForSm3(pair.getPublicKey(), "签名", sign));
        assertTrue(Sm2Util.verifyWithSm3(pair.getPublicKey(), "签名", sign));
    }
}
