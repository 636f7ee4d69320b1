package cn.net.brivedex.common.weixin.work.inner.server_api.storage;

import cn.net.brivedex.common.result.InterfaceResult;
import cn.net.brivedex.common.util.DateUtil;
import cn.net.brivedex.common.util.Threads;
import cn.net.brivedex.common.weixin.work.inner.pojo.Corp;
import cn.net.brivedex.common.weixin.work.inner.pojo.token.AccessToken;
import cn.net.brivedex.common.weixin.work.inner.server_api.pojo.token.AccessTokenReq;
import cn.net.brivedex.common.weixin.work.inner.server_api.pojo.token.AccessTokenRes;
import cn.net.brivedex.common.weixin.work.inner.server_api.util.WorkInnerUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AccessToken-企业凭证 相关方法类。
 * <p>
 * <p>
 * 定义了 企业 的 Token 全局缓存方法。<br/>
 * 提供了 企业 的 Token 定时维护方法。
 * <p>
 * ================================<br/>
 * 默认情况下 企业 的 Token 存储在内存中:<br/>
 * 如无需使用 Token 持久化存储，则无需做多余的操作。<br/>
 * 如需使用 Token 持久化存储，则需要对 {@see storeToken} 等相关方法进行重写。<br/>
 * ================================
 */
public class AccessTokenForCorp {

    /**
     * Logger shared by every address-book refresh thread this class starts.
     */
    private static Logger logger = LoggerFactory.getLogger(AccessTokenForCorp.class);

    /**
     * Corps are cached by corpId alone, one address-book token per corp. The synchronized wrapper
     * makes each single put or get atomic, but not a get followed by a put.
     */
    private static Map<String, Corp> corpMap = Collections.synchronizedMap(new HashMap<String, Corp>());

    /**
     * 存储 corp 凭证到缓存，方便统一管理。
     *
     * @param corpId            企业微信ID。
     * @param corp              凭证（Token）相关数据对象。
     * @param <AddressBookToken>
     */
    public static <AddressBookToken extends AccessToken> void putCorp(String corpId, Corp<AddressBookToken> corp) {
        // The token is stored before the corp is put in the map. If getAddressBookToken() returns
        // null, or storeToken throws, the map is not changed.
        corp.getAddressBookToken().storeToken();
        corpMap.put(corpId, corp);
    }

    /**
     * 从缓存中获取 corp 相关数据对象。
     *
     * @param corpId            企业微信ID。
     * @param <AddressBookToken>
     * @return corp 相关数据对象
     */
    public static <AddressBookToken extends AccessToken> Corp<AddressBookToken> getCorp(String corpId) {
        // For a missing corpId this returns a new Corp that is not in the map. Changes only
        // persist through putCorp.
        return corpMap.getOrDefault(corpId, new Corp<AddressBookToken>());
    }

    /**
     * 初始化通讯录的 Token。
     *
     * @param corp 企业对象。
     * @return InterfaceResult
     */
    public static InterfaceResult<AccessTokenRes> initTokenForAddressBook(Corp corp) {
        String corpId = corp.getCorpId();
        String addressBookSecret = corp.getAddressBookSecret();
        // Uses the corp's address-book secret and caches a default AccessToken.
        return initTokenForAddressBook(corpId, addressBookSecret, null);
    }

    /**
     * 初始化通讯录的 Token。
     *
     * @param corp             企业对象。
     * @param addressBookToken 自定义的 企业凭证 对象
     * @return InterfaceResult
     */
    public static <AddressBookToken extends AccessToken> InterfaceResult<AccessTokenRes> initTokenForAddressBook(Corp corp,
                                                                                                                 AddressBookToken addressBookToken) {
        String corpId = corp.getCorpId();
        String addressBookSecret = corp.getAddressBookSecret();
        // The caller's object becomes the cached token and is overwritten by the fetch.
        return initTokenForAddressBook(corpId, addressBookSecret, addressBookToken);
    }

    /**
     * 初始化通讯录的 Token。
     *
     * @param corpId             企业微信ID。
     * @param addressBookSecret  通讯录密钥（Secret）。
     * @return InterfaceResult
     */
    public static InterfaceResult<AccessTokenRes> initTokenForAddressBook(String corpId,
                                                                          String addressBookSecret) {
        return initTokenForAddressBook(corpId, addressBookSecret, null);
    }

    /**
     * 初始化通讯录的 Token。
     *
     * @param corpId             企业微信ID。
     * @param addressBookSecret  通讯录密钥（Secret）。
     * @param addressBookToken   自定义的 企业凭证 对象。若为空，则存储为默认对象。
     * @param <AddressBookToken> 通讯录凭证类型。
     * @return InterfaceResult
     */
    public static <AddressBookToken extends AccessToken> InterfaceResult<AccessTokenRes> initTokenForAddressBook(String corpId,
                                                                                                                 String addressBookSecret,
                                                                                                                 AddressBookToken addressBookToken) {
        // One remote request per call. No cached value is checked first.
        AccessTokenReq req = AccessTokenReq.build(corpId, addressBookSecret);
        InterfaceResult<AccessTokenRes> result = WorkInnerUtil.getAccessToken(req);
        AccessToken accessToken = new AccessToken();
        accessToken.setCorpId(corpId);
        // Address-book tokens carry no agentId. They are keyed and typed by corp only.
        accessToken.setTokenType(AccessToken.TokenType.address_book);
        accessToken.setCode(result.getCode());
        accessToken.setMsg(result.getMsg());
        // The local time is a fallback, replaced by the response's resTime on success.
        accessToken.setResTime(DateUtil.nowLong());
        // On failure no value or expiry is set, but the token is still stored below. It replaces
        // any earlier token for this corp.
        if (result.isSuccess()) {
            AccessTokenRes data = result.getData();
            accessToken.setValue(data.getToken());
            accessToken.setExpiresIn(data.getExpiresIn());
            accessToken.setResTime(data.getResTime());
        }

        // With no custom object, a new plain AccessToken is created and cached on every call.
        if (Objects.isNull(addressBookToken)) {
            Corp corp = getCorp(corpId);
            corp.setAddressBookToken(accessToken);
            putCorp(corpId, corp);
            logger.debug("企业微信ID: {}, 执行默认存储通讯录令牌完成 ...", corpId);
        } else {
            // The fetched fields are copied into the caller's object, which the refresh loop then
            // reuses and updates in place.
            addressBookToken.setCorpId(corpId);
            addressBookToken.setTokenType(accessToken.getTokenType());
            addressBookToken.setCode(accessToken.getCode());
            addressBookToken.setMsg(accessToken.getMsg());
            addressBookToken.setValue(accessToken.getValue());
            addressBookToken.setExpiresIn(accessToken.getExpiresIn());
            addressBookToken.setResTime(accessToken.getResTime());

            // Get, set and put are three separate map operations. Concurrent calls for one corpId
            // can interleave, and the last put wins.
            Corp<AddressBookToken> corp = getCorp(corpId);
            corp.setAddressBookToken(addressBookToken);
            putCorp(corpId, corp);
            logger.debug("企业微信ID: {}, 执行自定义存储通讯录令牌完成 ...", corpId);
        }

        // Returns the raw interface result. Success must be checked by the caller.
        return result;
    }

    /**
     * 初始化通讯录的 Token 线程。
     * 默认情况下，剩余有效期（residueSecond）为 30 秒，获取失败等待休眠（waitSecond）时间为 60 秒。
     *
     * @param corp   企业对象。
     */
    public static void runThreadInitTokenForAddressBook(Corp corp) {
        String corpId = corp.getCorpId();
        String addressBookSecret = corp.getAddressBookSecret();
        // Null residue and wait select the 30 s and 60 s defaults inside the thread.
        runThreadInitTokenForAddressBook(corpId, addressBookSecret, null, null, null);
    }

    /**
     * 初始化通讯录的 Token 线程。
     * 默认情况下，剩余有效期（residueSecond）为 30 秒，获取失败等待休眠（waitSecond）时间为 60 秒。
     *
     * @param corp               企业对象。
     * @param addressBookToken   自定义的 企业凭证 对象
     * @param <AddressBookToken> 通讯录凭证类型。
     */
    public static <AddressBookToken extends AccessToken> void runThreadInitTokenForAddressBook(Corp corp,
                                                                                               AddressBookToken addressBookToken) {
        String corpId = corp.getCorpId();
        String addressBookSecret = corp.getAddressBookSecret();
        runThreadInitTokenForAddressBook(corpId, addressBookSecret, null, null, addressBookToken);
    }

    /**
     * 初始化通讯录的 Token 线程。
     *
     * @param corp           企业对象。
     * @param residueSecond  剩余有效期，即有效期还有 XX 秒时进行重新获取。
     * @param waitSecond     获取失败时等待休眠时间。
     */
    public static <AddressBookToken extends AccessToken> void runThreadInitTokenForAddressBook(Corp corp,
                                                                                               Integer residueSecond,
                                                                                               Integer waitSecond) {
        String corpId = corp.getCorpId();
        String addressBookSecret = corp.getAddressBookSecret();
        runThreadInitTokenForAddressBook(corpId, addressBookSecret, residueSecond, waitSecond, null);
    }

    /**
     * 初始化通讯录的 Token 线程。
     *
     * @param corp               企业对象。
     * @param residueSecond      剩余有效期，即有效期还有 XX 秒时进行重新获取。
     * @param waitSecond         获取失败时等待休眠时间。
     * @param addressBookToken   自定义的 企业凭证 对象
     * @param <AddressBookToken> 通讯录凭证类型。
     */
    public static <AddressBookToken extends AccessToken> void runThreadInitTokenForAddressBook(Corp corp,
                                                                                               AddressBookToken addressBookToken,
                                                                                               Integer residueSecond,
                                                                                               Integer waitSecond) {
        String corpId = corp.getCorpId();
        String addressBookSecret = corp.getAddressBookSecret();
        // Here the token comes before residueSecond and waitSecond. In the String-based overload
        // it comes last.
        runThreadInitTokenForAddressBook(corpId, addressBookSecret, residueSecond, waitSecond, addressBookToken);
    }

    /**
     * 初始化通讯录的 Token 线程。
     * 默认情况下，剩余有效期（residueSecond）为 30 秒，获取失败等待休眠（waitSecond）时间为 60 秒。
     *
     * @param corpId              企业微信ID。
     * @param addressBookSecret   通讯录密钥（Secret）。
     */
    public static void runThreadInitTokenForAddressBook(String corpId, String addressBookSecret) {
        runThreadInitTokenForAddressBook(corpId, addressBookSecret, null, null, null);
    }

    /**
     * 初始化通讯录的 Token 线程。
     * 默认情况下，剩余有效期（residueSecond）为 30 秒，获取失败等待休眠（waitSecond）时间为 60 秒。
     *
     * @param corpId              企业微信ID。
     * @param addressBookSecret   通讯录密钥（Secret）。
     * @param addressBookToken    自定义的 企业凭证 对象。若为空，则存储为默认对象。
     * @param <AddressBookToken> 通讯录凭证类型。
     */
    public static <AddressBookToken extends AccessToken> void runThreadInitTokenForAddressBook(String corpId,
                                                                                               String addressBookSecret,
                                                                                               AddressBookToken addressBookToken) {
        runThreadInitTokenForAddressBook(corpId, addressBookSecret, null, null, addressBookToken);
    }

    /**
     * 初始化通讯录的 Token 线程。
     *
     * @param corpId              企业微信ID。
     * @param addressBookSecret   通讯录密钥（Secret）。
     * @param residueSecond       剩余有效期，即有效期还有 XX 秒时进行重新获取。
     * @param waitSecond          获取失败时等待休眠时间。
     */
    public static void runThreadInitTokenForAddressBook(String corpId,
                                                        String addressBookSecret,
                                                        Integer residueSecond,
                                                        Integer waitSecond) {
        runThreadInitTokenForAddressBook(corpId, addressBookSecret, residueSecond, waitSecond, null);
    }

    /**
     * 初始化通讯录的 Token 线程。
     *
     * @param corpId              企业微信ID。
     * @param addressBookSecret   通讯录密钥（Secret）。
     * @param residueSecond       剩余有效期，即有效期还有 XX 秒时进行重新获取。
     * @param waitSecond          获取失败时等待休眠时间。
     * @param addressBookToken    自定义的 企业凭证 对象。若为空，则存储为默认对象。
     * @param <AddressBookToken>  通讯录凭证类型。
     */
    public static <AddressBookToken extends AccessToken> void runThreadInitTokenForAddressBook(String corpId,
                                                                                               String addressBookSecret,
                                                                                               Integer residueSecond,
                                                                                               Integer waitSecond,
                                                                                               AddressBookToken addressBookToken) {
        // Each call starts one new unnamed thread that loops forever. Starting it twice for one
        // corpId makes both loops overwrite the same entry.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // The fetched token, failed or not, is cached before the result is
                        // checked.
                        InterfaceResult<AccessTokenRes> result = initTokenForAddressBook(corpId, addressBookSecret, addressBookToken);
                        if (!result.isSuccess()) {
                            logger.error("企业微信ID: {}, 定时任务获取 通讯录令牌 失败, errCode:{} errMsg:{}",
                                    corpId, result.getCode(), result.getMsg());
                            // Waits waitSecond, 60 s when null: 60 * 1000 = 60000 ms.
                            Threads.sleep((null == waitSecond ? 60 : waitSecond) * 1000);
                        } else {
                            // A null expiresIn throws a NullPointerException on unboxing below.
                            // The catch treats it like a failure.
                            Integer expiresIn = result.getData().getExpiresIn();
                            logger.debug("企业微信ID: {}, 定时任务获取 通讯录令牌 成功，expiresIn = {}",
                                    corpId, expiresIn);

                            // Refreshes residueSecond before expiry, 30 s by default. For example,
                            // expiresIn 7200 gives 7170000 ms.
                            Threads.sleep(1000 * (expiresIn - (null == residueSecond ? 30 : residueSecond)));
                        }
                    } catch (Exception e) {
                        // Exceptions from the request, storeToken or unboxing are logged. The loop
                        // continues after the wait.
                        logger.error("企业微信ID: " + corpId + ", 定时任务获取 通讯录令牌 异常", e);
                        Threads.sleep((null == waitSecond ? 60 : waitSecond) * 1000);
                    }
                }
            }
        }).start();
    }
}
