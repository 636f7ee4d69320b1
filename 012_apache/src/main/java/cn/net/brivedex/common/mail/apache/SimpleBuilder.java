/*
 * Configures an Apache Commons SimpleEmail, which carries a plain-text message, for a given SMTP
 * server and sender account. build sets host and port and derives SSL or STARTTLS from the port.
 * The auth methods save the account and install it as the SMTP login. ok writes the saved account
 * into From, with the display name and charset, and returns the email. The account has to be set,
 * through auth or setFromEmail, before ok is called.
 */
package cn.net.brivedex.common.mail.apache;

import cn.net.brivedex.common.mail.enums.SmtpServer;
import cn.net.brivedex.common.mail.apache.exception.MailException;

import org.apache.commons.mail.SimpleEmail;

/**
 * 文件描述: 构造
 */
public class SimpleBuilder {

    /**
     * Built in build and used by auth and ok; setEmail replaces it along with all server settings.
     */
    private SimpleEmail email;
    private String fromEmail;
    private String password;


    // 构造

    public static SimpleBuilder build(SmtpServer smtp) {
        return build(smtp.getHost(), smtp.getPort());
    }

    /**
     * Port 25 sends in the clear, 465 wraps the connection in SSL, and 587 requires a STARTTLS
     * upgrade. The default branch covers any other port, for example 994, with SSL on connect just
     * like 465.
     */
    public static SimpleBuilder build(String host, int port) {
        SimpleBuilder builder = new SimpleBuilder();
        builder.email = new SimpleEmail();
        builder.email.setHostName(host);
        builder.email.setSmtpPort(port);
        // The certificate host is verified against host whenever SSL or STARTTLS is in use.
        builder.email.setSSLCheckServerIdentity(true);

        switch (port) {
            case 25:
                break;
            case 465:
                builder.email.setSSLOnConnect(true);
                builder.email.setSslSmtpPort(String.valueOf(port));
                break;
            case 587:
                builder.email.setStartTLSEnabled(true);
                builder.email.setStartTLSRequired(true);
                break;
            default:
                builder.email.setSSLOnConnect(true);
                builder.email.setSslSmtpPort(String.valueOf(port));
                break;
        }
        return builder;
    }

    public SimpleBuilder auth() {
        email.setAuthentication(fromEmail, password);
        return this;
    }

    /**
     * The saved account is both the SMTP login and the From address that ok sets.
     */
    public SimpleBuilder auth(String fromEmail, String password) {
        this.fromEmail = fromEmail;
        this.password = password;

        return auth();
    }

    public SimpleEmail ok() {
        try {
            // The defaults for personal and charset are set by initializers at construction, so
            // they hold here despite being declared later. Any checked exception from setFrom is
            // converted to MailException.
            this.email.setFrom(fromEmail, personal, charset);

        } catch (Exception e) {
            throw new MailException(e);
        }
        return email;
    }

    // getter setter

    private String personal = "发件人";
    private String charset = "UTF-8";

    public SimpleEmail getEmail() {
        return email;
    }

    public SimpleBuilder setEmail(SimpleEmail email) {
        this.email = email;
        return this;
    }

    public String getFromEmail() {
        return fromEmail;
    }

    public SimpleBuilder setFromEmail(String fromEmail) {
        this.fromEmail = fromEmail;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public SimpleBuilder setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getPersonal() {
        return personal;
    }

    public SimpleBuilder setPersonal(String personal) {
        this.personal = personal;
        return this;
    }

    public String getCharset() {
        return charset;
    }

    public SimpleBuilder setCharset(String charset) {
        this.charset = charset;
        return this;
    }


}
