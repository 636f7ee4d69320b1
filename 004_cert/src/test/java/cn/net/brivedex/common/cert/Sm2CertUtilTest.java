/*
 * Writes an SM2 certificate for a new key pair into a JUnit temporary folder and checks it. The
 * file holds Base64 text, so its content serves as the base64 argument and can be decoded into an
 * X509CertificateHolder.
 */
package cn.net.brivedex.common.cert;

import cn.net.brivedex.common.security.gm.Sm2Util;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;

import static org.junit.jupiter.api.Assertions.*;

class Sm2CertUtilTest {

    @TempDir
    File dir;

    @Test
    void certificateVerifiesSignaturesOfItsKeyOnlyForTheSignedData() throws Exception {
        KeyPair keys = Sm2Util.getKeyPair();
        Sm2CertUtil.createCertFile(keys.getPrivate(), keys.getPublic(),
                X500NameUtil.getSubjectForPersonSM2("Li Lei", "IT"), dir.getPath(), "li.cer");
        File cert = new File(dir, "li.cer");
        String base64 = new String(Files.readAllBytes(cert.toPath()));
        String sign = Sm2Util.getSignatureForSm3(keys.getPrivate(), "data");

        // Verification succeeds by path, by File and by Base64 for the signed data. It fails for
        // different data, and for a signature made with another key pair's private key.
        assertTrue(Sm2CertUtil.verifyWithCertFile(cert.getPath(), "data", sign));
        assertTrue(Sm2CertUtil.verifyWithCertBase64(base64, "data", sign));
        assertFalse(Sm2CertUtil.verifyWithCertFile(cert, "other", sign));
        assertFalse(Sm2CertUtil.verifyWithCertBase64(base64, "data",
                Sm2Util.getSignatureForSm3(Sm2Util.getKeyPair().getPrivate(), "data")));
    }

    @Test
    void defaultValidityIsAYear() throws Exception {
        KeyPair keys = Sm2Util.getKeyPair();
        Sm2CertUtil.createCertFile(keys.getPrivate(), keys.getPublic(),
                X500NameUtil.getSubjectForPersonSM2("Li Lei", "IT"), dir.getPath(), "li.cer");
        X509CertificateHolder cert = new X509CertificateHolder(Base64.decode(Files.readAllBytes(new File(dir, "li.cer").toPath())));
        // 86400000 ms is one day. Rounding absorbs small offsets, so 365 days plus a few seconds
        // still gives 365.
        assertEquals(365, Math.round((cert.getNotAfter().getTime() - cert.getNotBefore().getTime()) / 86400000.0));
    }
}
