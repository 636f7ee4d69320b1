/*
 * Tests the RSA helpers with one Base64 key pair shared by the class. It checks encryption in both
 * directions: public key to private key, and private key to public key. A pair written to a
 * temporary folder is read back and used. SHA256withRSA signatures are checked against the helper
 * itself and against the JDK Signature API. As the decodeHex and encodeHex calls show, signatures
 * travel as Hex strings.
 */
package cn.net.brivedex.common.security.rsa;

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

class RsaUtilTest {

    /**
     * JUnit creates this directory for each test and removes it afterwards, so the key files do
     * not outlive the test.
     */
    @TempDir
    File dir;

    /**
     * Static, so every test in the class uses the single key pair made at class load.
     */
    private static final KeyPairBase64 pair = RsaUtil.getKeyPairBase64();

    @Test
    void encryptByOneKeyDecryptByTheOther() {
        String text = "RSA 文本";
        assertEquals(text, RsaUtil.decryptByPri(RsaUtil.encryptByPub(text, pair.getPublicKey()), pair.getPrivateKey()));
        assertEquals(text, RsaUtil.decryptByPub(RsaUtil.encryptByPri(text, pair.getPrivateKey()), pair.getPublicKey()));
    }

    @Test
    void keysWrittenToFilesReadBack() {
        // The two file paths sit in the temp directory, and the returned KeyPairFiles point at the
        // written files.
        KeyPairFiles files = RsaUtil.getKeyPairFiles(new File(dir, "rsa.pub").getPath(), new File(dir, "rsa.pri").getPath());
        PublicKey pub = RsaUtil.getPublicKeyByFilePath(files.getPublicKey().getPath());
        PrivateKey pri = RsaUtil.getPrivateKeyByFile(files.getPrivateKey());
        assertEquals("abc", RsaUtil.decrypt(RsaUtil.encrypt("abc", pub), pri));
    }

    @Test
    void sha256SignatureVerifiesOnlyForTheSignedText() {
        String sign = RsaUtil.getSignatureForSha256(pair.getPrivateKey(), "data");
        assertTrue(RsaUtil.verifySignatureForSha256(pair.getPublicKey(), "data", sign));
        // Changing one character of the text must make verification fail.
        assertFalse(RsaUtil.verifySignatureForSha256(pair.getPublicKey(), "data!", sign));
    }

    @Test
    void signatureIsOverTheUtf8BytesOfTheText() throws Exception {
        // Cross-check with the JDK: the helper's Hex signature must verify over the UTF-8 bytes,
        // and a JDK-made signature must pass the helper's verify.
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initVerify(RsaUtil.getPublicKeyByBase64(pair.getPublicKey()));
        sig.update("签名".getBytes(StandardCharsets.UTF_8));
        assertTrue(sig.verify(CodecUtil.decodeHex(RsaUtil.getSignatureForSha256(pair.getPrivateKey(), "签名"))));
        // initSign resets the Signature object, so the same bytes are fed again before signing.
        sig.initSign(RsaUtil.getPrivateKeyByBase64(pair.getPrivateKey()));
        sig.update("签名".getBytes(StandardCharsets.UTF_8));
        assertTrue(RsaUtil.verifySignatureForSha256(pair.getPublicKey(), "签名", CodecUtil.encodeHex(sig.sign())));
    }
}
