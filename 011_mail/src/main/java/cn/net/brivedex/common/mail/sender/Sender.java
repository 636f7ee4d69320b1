/*
 * Provides MailUtil.send with the From address, charset and a blank message.
 */
package cn.net.brivedex.common.mail.sender;

import javax.mail.internet.MimeMessage;

public interface Sender {


    public String getUsername();
    public String getDefaultEncoding();

    public MimeMessage createMimeMessage();
}
