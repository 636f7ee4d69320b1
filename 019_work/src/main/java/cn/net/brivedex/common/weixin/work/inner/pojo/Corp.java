/*
 * Holds an enterprise's ID, its address-book secret and the address-book token. The token is typed
 * by the AddressBookToken parameter, so getAddressBookToken returns the caller's AccessToken
 * subclass without a cast.
 */
package cn.net.brivedex.common.weixin.work.inner.pojo;

import cn.net.brivedex.common.weixin.work.inner.pojo.token.AccessToken;

/**
 * 企业
 *
 * @param <AddressBookToken> 通讯录凭证类型
 */
public class Corp<AddressBookToken extends AccessToken> {

    // 企业微信ID
    private String corpId;
    // 通讯录密钥（Secret）
    private String addressBookSecret;
    // 通讯录凭证
    private AddressBookToken addressBookToken;

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getAddressBookSecret() {
        return addressBookSecret;
    }

    public void setAddressBookSecret(String addressBookSecret) {
        this.addressBookSecret = addressBookSecret;
    }

    public AddressBookToken getAddressBookToken() {
        return addressBookToken;
    }

    /**
     * Stores the token reference as given; nothing here checks that it belongs to this corpId.
     */
    public void setAddressBookToken(AddressBookToken addressBookToken) {
        this.addressBookToken = addressBookToken;
    }
}
