/*
 * Mail address plus display name and charset, with setters that return this for chaining.
 */
package cn.net.brivedex.common.mail.apache.pojo;

/**
 * 文件描述: 邮件地址
 */
public class MailAddress {

    // 地址
    private String address;
    // 名称
    private String personal;
    /**
     * Defaults to "UTF-8" and is kept as a name string rather than a Charset, so a misspelled
     * value is not caught here.
     */
    private String charset = "UTF-8";

    public String getAddress() {
        return address;
    }

    public MailAddress setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getPersonal() {
        return personal;
    }

    public MailAddress setPersonal(String personal) {
        this.personal = personal;
        return this;
    }

    public String getCharset() {
        return charset;
    }

    public MailAddress setCharset(String charset) {
        this.charset = charset;
        return this;
    }
}
