/*
 * Tests AccessTokenForCorp, which fetches a corp's address book access token from WorkStubs.STUB,
 * writes the answer into an AccessToken, calls its storeToken and keeps it for getCorp. Recorder
 * snapshots the token at each storeToken. Tests can then see every fetch, failed ones included,
 * after later fetches overwrite the live fields. The runThread tests cover the refresh loop: a new
 * token before the old one expires, and a retry after waitSecond when a fetch fails.
 */
package cn.net.brivedex.common.weixin.work.inner.server_api.storage;

import cn.net.brivedex.common.result.InterfaceResult;
import cn.net.brivedex.common.weixin.work.WorkStubs;
import cn.net.brivedex.common.weixin.work.inner.pojo.Corp;
import cn.net.brivedex.common.weixin.work.inner.pojo.token.AccessToken;
import cn.net.brivedex.common.weixin.work.inner.server_api.pojo.token.AccessTokenRes;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AccessTokenForCorpTest {

    /** 记录每次 storeToken 时的凭证 */
    static class Recorder extends AccessToken {
        /**
         * A CopyOnWriteArrayList is used because storeToken runs on the refresh thread while the
         * test thread reads the list through WorkStubs.await.
         */
        final List<AccessToken> stored = new CopyOnWriteArrayList<>();

        @Override
        public void storeToken() {
            // A fresh copy is stored because the recorder itself is overwritten by each later
            // fetch. Only code, value, expiresIn and resTime are kept, not the token type or corp
            // id.
            AccessToken copy = new AccessToken();
            copy.setCode(getCode());
            copy.setValue(getValue());
            copy.setExpiresIn(getExpiresIn());
            copy.setResTime(getResTime());
            stored.add(copy);
        }
    }

    /**
     * Registers the corp id and secret with WorkStubs.STUB and builds a Corp carrying that secret
     * as its address book secret, so the init call can authenticate.
     */
    static Corp<AccessToken> corp(String corpId, String secret) {
        WorkStubs.STUB.registerCorp(corpId, secret);
        Corp<AccessToken> corp = new Corp<>();
        corp.setCorpId(corpId);
        corp.setAddressBookSecret(secret);
        return corp;
    }

    @Test
    void initTokenForAddressBookStoresTokenByDefault() {
        InterfaceResult<AccessTokenRes> result = AccessTokenForCorp.initTokenForAddressBook(corp("ww-book", "book-secret"));

        assertTrue(result.isSuccess());
        AccessToken token = AccessTokenForCorp.getCorp("ww-book").getAddressBookToken();
        assertEquals(result.getData().getToken(), token.takeToken());
        assertTrue(WorkStubs.STUB.validToken(token.takeToken()));
        assertEquals(AccessToken.TokenType.address_book, token.getTokenType());
        // Five seconds is the lifetime issued here, and the runThread tests depend on this short
        // value.
        assertEquals(5, token.getExpiresIn());
    }

    @Test
    void initTokenForAddressBookStoresCallersToken() {
        Recorder token = new Recorder();
        // Passing a Recorder makes AccessTokenForCorp fill and store the caller's own object.
        AccessTokenForCorp.initTokenForAddressBook(corp("ww-book-own", "book-secret"), token);

        assertEquals(1, token.stored.size());
        assertSame(token, AccessTokenForCorp.getCorp("ww-book-own").getAddressBookToken());
        // Init copies the corp id onto the caller's token.
        assertEquals("ww-book-own", token.getCorpId());
        assertTrue(WorkStubs.STUB.validToken(token.takeToken()));
    }

    @Test
    void wrongSecretGivesFailedResult() {
        // Registers the corp with the right secret, so the failure below comes from the wrong
        // secret and not from an unknown corp id.
        corp("ww-book-wrong", "book-secret");
        // The overload that takes an id and a secret builds the Corp itself. The test expects
        // errcode 40001 as the result's code string.
        InterfaceResult<AccessTokenRes> result = AccessTokenForCorp.initTokenForAddressBook("ww-book-wrong", "wrong");

        assertFalse(result.isSuccess());
        assertEquals("40001", result.getCode());
        AccessToken token = AccessTokenForCorp.getCorp("ww-book-wrong").getAddressBookToken();
        // A failed fetch still leaves a token under the corp, carrying the errcode and no token
        // value.
        assertEquals("40001", token.getCode());
        assertNull(token.takeToken());
    }

    @Test
    void runThreadGetsNewTokenBeforeOldOneExpires() throws Exception {
        Recorder token = new Recorder();
        // 有效期 5 秒，剩余 4 秒时重新获取：每秒一个新令牌
        AccessTokenForCorp.runThreadInitTokenForAddressBook(corp("ww-book-thread", "book-secret"), token, 4, 60);
        WorkStubs.await(() -> token.stored.size() >= 2);

        AccessToken first = token.stored.get(0);
        AccessToken second = token.stored.get(1);
        assertNotEquals(first.getValue(), second.getValue());
        // Worked check: the first resTime plus 5 × 1000 ms is the old token's expiry in
        // milliseconds. The second fetch must land before it, about 1000 ms after the first rather
        // than 5000.
        assertTrue(second.getResTime() < first.getResTime() + first.getExpiresIn() * 1000L);
    }

    @Test
    void runThreadTriesAgainAfterWaitSecond() throws Exception {
        Recorder token = new Recorder();
        // The corp is not registered yet, so the first fetch fails. Residue is 4 and wait is 1, so
        // the retry comes about a second later.
        AccessTokenForCorp.runThreadInitTokenForAddressBook("ww-book-late", "book-secret", 4, 1, token);
        WorkStubs.await(() -> token.stored.size() >= 1);
        // An unknown corp id is expected to give errcode 40013 in the first stored copy.
        assertEquals("40013", token.stored.get(0).getCode());

        // Registering now lets a later retry succeed, which shows that the loop keeps running
        // after a failure.
        WorkStubs.STUB.registerCorp("ww-book-late", "book-secret");
        // Waits until the live token's code reads success, which a successful retry sets.
        WorkStubs.await(() -> "success".equals(token.getCode()));
        assertTrue(WorkStubs.STUB.validToken(token.takeToken()));
    }
}
