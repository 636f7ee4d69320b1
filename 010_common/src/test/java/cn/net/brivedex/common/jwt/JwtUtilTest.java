/*
 * Checks JwtUtil token creation and parsing along two routes, a signing value and a Key. The
 * checks cover custom header and claim values, expiration, and rejection of tokens signed with
 * something else. Each token gets a fresh BuilderData from data(), because its setters change the
 * object in place.
 */
package cn.net.brivedex.common.jwt;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureException;
import org.junit.jupiter.api.Test;

import javax.crypto.spec.SecretKeySpec;
import java.security.Key;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.*;

class JwtUtilTest {

    /**
     * Each call builds a new object, so a change such as setExpirationTime(-1) in one test does
     * not leak into others.
     */
    private static BuilderData data() {
        BuilderData data = new BuilderData().setId("7").setIssuer("brivedex").setSubject("user")
                .setAudience("app").setIssuedAt(new Date());
        data.getHeader().put("kid", "k1");
        data.getClaims().put("role", "admin");
        return data;
    }

    private static void assertClaims(Claims claims) {
        assertEquals("7", claims.getId());
        assertEquals("brivedex", claims.getIssuer());
        assertEquals("user", claims.getSubject());
        assertEquals("app", claims.getAudience());
        assertEquals("admin", claims.get("role"));
        // data() sets no expiration time, so this relies on the default expiration lying in the
        // future.
        assertTrue(claims.getExpiration().after(new Date()));
    }

    @Test
    void tokenBySigningParsesBackWithItsClaims() {
        String token = JwtUtil.createTokenBySigning(data());
        assertClaims(JwtUtil.parseTokenBySigning(token));
        // Parses with the jjwt parser directly to read the header, because the JwtUtil parse
        // methods return only claims.
        assertEquals("k1", Jwts.parser().setSigningKey(JwtUtil.SIGNING).parseClaimsJws(token).getHeader().get("kid"));
    }

    @Test
    void tokenByKeyParsesBackWithItsClaims() {
        assertClaims(JwtUtil.parseTokenByKey(JwtUtil.createTokenByKey(data())));
        Key key = new SecretKeySpec("another-secret-key".getBytes(), "AES");
        assertClaims(JwtUtil.parseTokenByKey(JwtUtil.createTokenByKey(data(), key), key));
    }

    @Test
    void expiredOrOtherwiseSignedTokensAreRefused() {
        // A negative expiration time makes the token already expired when parsed, so parsing fails
        // with ExpiredJwtException.
        String expired = JwtUtil.createTokenBySigning(data().setExpirationTime(-1));
        assertThrows(ExpiredJwtException.class, () -> JwtUtil.parseTokenBySigning(expired));

        Key other = new SecretKeySpec("another-secret-key".getBytes(), "AES");
        // The token is created with another key but parsed with the default key, so signature
        // verification fails.
        assertThrows(SignatureException.class, () -> JwtUtil.parseTokenByKey(JwtUtil.createTokenByKey(data(), other)));
        assertThrows(SignatureException.class,
                () -> JwtUtil.parseTokenBySigning(JwtUtil.createTokenBySigning(data(), "b3RoZXJzaWduaW5na2V5")));
    }

    @Test
    void payloadTokenParsesBackAsItsClaims() {
        BuilderData data = new BuilderData().setPayload("{\"sub\":\"user\"}");
        // The subject comes only from the JSON payload string, and both creation routes must
        // accept a payload.
        assertEquals("user", JwtUtil.parseTokenBySigning(JwtUtil.createTokenBySigning(data)).getSubject());
        assertEquals("user", JwtUtil.parseTokenByKey(JwtUtil.createTokenByKey(data)).getSubject());
    }
}
