/*
 * Sends a single-part email, plain text or HTML, through a commons-email SimpleEmail handed to
 * create(). Callers chain create(), the recipient and charset setters, then sendText or sendHtml
 * to set subject and body, and finally ok(). Nothing is sent until ok(), which copies the stored
 * recipients onto the email and calls send(). Every checked failure is rethrown as MailException
 * wrapping the cause.
 */
package cn.net.brivedex.common.mail.apache;

import cn.net.brivedex.common.mail.apache.exception.MailException;
import cn.net.brivedex.common.mail.apache.pojo.MailAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.mail.SimpleEmail;

/**
 * 文件描述: 发件人
 */
public class SimpleSender {
    /**
     * Sets the field directly; the new sender starts with UTF-8 and empty recipient lists.
     */
    public static SimpleSender create(SimpleEmail email) {
        SimpleSender sender = new SimpleSender();
        sender.email = email;
        return sender;
    }

    /**
     * The charset field must be set before this call because it is applied to the email just
     * before the message text.
     */
    public SimpleSender sendText(final String subject, final String text) {
        try {
            email.setSubject(subject);
            email.setCharset(charset);
            email.setMsg(text);
        } catch (Exception e) {
            throw new MailException(e);
        }
        return this;
    }

    /**
     * The content type fixes UTF-8, so the charset field has no effect on HTML mail.
     */
    public SimpleSender sendHtml(final String subject, final String html) {
        try {
            email.setSubject(subject);
            email.setContent(html, "text/html;charset=utf-8");
        } catch (Exception e) {
            throw new MailException(e);
        }
        return this;
    }

    /**
     * Each call appends all stored recipients again before sending, so repeating it on one sender
     * duplicates addresses. A null toMail or null list is skipped.
     */
    public void ok() {
        try {
            if (Objects.nonNull(toMail)) {
                email.addTo(toMail.getAddress(), toMail.getPersonal(), toMail.getCharset());
            }
            if (Objects.nonNull(toMails)) {
                for (MailAddress mailAddress : toMails) {
                    email.addTo(mailAddress.getAddress(), mailAddress.getPersonal(), mailAddress.getCharset());
                }
            }
            if (Objects.nonNull(ccMails)) {
                for (MailAddress mailAddress : ccMails) {
                    email.addCc(mailAddress.getAddress(), mailAddress.getPersonal(), mailAddress.getCharset());
                }
            }
            if (Objects.nonNull(bccMails)) {
                for (MailAddress mailAddress : bccMails) {
                    email.addBcc(mailAddress.getAddress(), mailAddress.getPersonal(), mailAddress.getCharset());
                }
            }
            // send() returns the message ID, which is printed to standard output.
            String result = this.email.send();
            System.out.println("result = " + result);
        } catch (Exception e) {
            throw new MailException(e);
        }
    }

    // getter setter
    private String charset = "UTF-8";
    private SimpleEmail email;
    private MailAddress toMail;
    /**
     * Setters store the list passed in, and getters return the live list, so changes by either
     * side are seen by ok().
     */
    private List<MailAddress> toMails = new ArrayList<>();
    private List<MailAddress> ccMails = new ArrayList<>();
    private List<MailAddress> bccMails = new ArrayList<>();


    public String getCharset() {
        return charset;
    }

    /**
     * Only affects sendText calls made after it.
     */
    public SimpleSender setCharset(String charset) {
        this.charset = charset;
        return this;
    }

    public SimpleEmail getEmail() {
        return email;
    }

    public SimpleSender setEmail(SimpleEmail email) {
        this.email = email;
        return this;
    }

    public MailAddress getToMail() {
        return toMail;
    }

    public SimpleSender setToMail(MailAddress toMail) {
        this.toMail = toMail;
        return this;
    }

    public List<MailAddress> getToMails() {
        return toMails;
    }

    public SimpleSender setToMails(List<MailAddress> toMails) {
        this.toMails = toMails;
        return this;
    }

    public List<MailAddress> getCcMails() {
        return ccMails;
    }

    public SimpleSender setCcMails(List<MailAddress> ccMails) {
        this.ccMails = ccMails;
        return this;
    }

    public List<MailAddress> getBccMails() {
        return bccMails;
    }

    public SimpleSender setBccMails(List<MailAddress> bccMails) {
        this.bccMails = bccMails;
        return this;
    }
}
