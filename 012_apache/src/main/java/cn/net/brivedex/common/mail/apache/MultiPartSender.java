/*
 * Builds and sends a multipart email through a commons-email MultiPartEmail handed to create(),
 * which must already carry any setting this class never touches. A caller chains create(), the
 * recipient and charset setters, then one of the send methods to fill in subject, body and
 * attachments, and finally ok(). Nothing is sent until ok(), which copies the stored recipients
 * onto the email and calls send(). Every checked failure from the mail libraries is rethrown as
 * MailException wrapping the cause, so callers deal with one exception type.
 */
package cn.net.brivedex.common.mail.apache;

import cn.net.brivedex.common.mail.apache.exception.MailException;
import cn.net.brivedex.common.mail.apache.pojo.MailAddress;
import cn.net.brivedex.common.mail.apache.pojo.MailContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.MultiPartEmail;

/**
 * 文件描述: 发件人
 */
public class MultiPartSender {
    /**
     * Sets the field directly instead of calling setEmail; the returned sender still has the
     * default UTF-8 charset and empty recipient lists.
     */
    public static MultiPartSender create(MultiPartEmail email) {
        MultiPartSender sender = new MultiPartSender();
        sender.email = email;
        return sender;
    }

    /**
     * The charset field is applied before setMsg so the text part is built with it, which means
     * setCharset must be called before this method to have any effect.
     */
    public MultiPartSender sendText(final String subject, final String text) {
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
     * The content type fixes UTF-8 and ignores the charset field.
     */
    public MultiPartSender sendHtml(final String subject, final String html) {
        try {
            email.setSubject(subject);
            email.setContent(html, "text/html;charset=utf-8");
        } catch (Exception e) {
            throw new MailException(e);
        }
        return this;
    }

    /**
     * Delegates to sendContent2, so attachment Content-IDs set on the content are honoured.
     */
    public MultiPartSender sendContent(final String subject, final MailContent content) {
        return sendContent2(subject, content);
    }

    /**
     * HTML text is added through addPart with a fixed UTF-8 type, while plain text goes through
     * setMsg with the charset field; attachments become EmailAttachment objects that commons-email
     * loads from their paths, and no Content-ID header is set here.
     */
    public MultiPartSender sendContent1(final String subject, final MailContent content) {
        try {
            email.setSubject(subject);
            if (content.isHtml()) {
                email.addPart(content.getText(), "text/html;charset=utf-8");
            } else {
                email.setCharset(charset);
                email.setMsg(content.getText());
            }

            // A null attachment list is skipped, and an empty list adds nothing.
            if (Objects.nonNull(content.getAttachList())) {
                List<MailContent.Attach> attachList = content.getAttachList();
                for (MailContent.Attach attach : attachList) {
                    EmailAttachment attachment = new EmailAttachment();
                    attachment.setPath(attach.getFilePath());

                    String fileName = attach.getFileName();
                    // A null or whitespace-only name leaves the attachment name to commons-email.
                    if (Objects.nonNull(fileName) && fileName.trim().length() > 0) {
                        // encodeText returns an ASCII name such as report.pdf unchanged and turns
                        // a non-ASCII name into an RFC 2047 encoded word, so it survives in the
                        // header.
                        attachment.setName(MimeUtility.encodeText(attach.getFileName()));
                    }
                    email.attach(attachment);
                }

            }
        } catch (Exception e) {
            throw new MailException(e);
        }
        return this;
    }

    /**
     * Builds its own MimeMultipart whose first part is the body and each later part is one
     * attachment, in list order, then adds the whole multipart to the email as a single nested
     * part.
     */
    public MultiPartSender sendContent2(final String subject, final MailContent content) {
        try {
            email.setSubject(subject);

            MimeMultipart multipart = new MimeMultipart();

            MimeBodyPart bodyPart = new MimeBodyPart();
            if (content.isHtml()) {
                bodyPart.setContent(content.getText(), "text/html; charset=utf-8");
            } else {
                // Plain text takes the charset carried by the content, not this sender's charset
                // field.
                bodyPart.setText(content.getText(), content.getCharset());
            }
            multipart.addBodyPart(bodyPart);

            if (Objects.nonNull(content.getAttachList())) {
                List<MailContent.Attach> attachList = content.getAttachList();
                for (MailContent.Attach attach : attachList) {
                    MimeBodyPart attachmentPart = new MimeBodyPart();

                    String attachId = attach.getAttachId();
                    // A non-blank id becomes the Content-ID header, which lets HTML in the body
                    // point at this part with a cid: reference.
                    if (Objects.nonNull(attachId) && attachId.trim().length() > 0) {
                        attachmentPart.setHeader("Content-ID", attachId);
                    }
                    // attachFile reads the file at the path and takes its file name; a missing or
                    // unreadable file surfaces as MailException.
                    attachmentPart.attachFile(attach.getFilePath());

                    // Only a non-blank name replaces the file name that attachFile took from the
                    // path.
                    String fileName = attach.getFileName();
                    if (Objects.nonNull(fileName) && fileName.trim().length() > 0) {
                        attachmentPart.setFileName(MimeUtility.encodeText(fileName));
                    }
                    multipart.addBodyPart(attachmentPart);
                }
            }

            email.addPart(multipart);
        } catch (Exception e) {
            throw new MailException(e);
        }
        return this;
    }

    /**
     * Recipients are appended to the email on each call, so calling this twice on one sender adds
     * every address again. send() returns the message ID, which is printed.
     */
    public void ok() {
        try {
            // The single toMail address is added before the toMails list, and a null field or list
            // is skipped.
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
            String result = this.email.send();
            System.out.println("result = " + result);
        } catch (Exception e) {
            throw new MailException(e);
        }
    }

    // getter setter
    private String charset = "UTF-8";
    /**
     * Set by create() or setEmail; every send method and ok() use it without a null check.
     */
    private MultiPartEmail email;
    private MailAddress toMail;
    /**
     * The recipient lists start empty, and the setters keep the list passed to them, so later
     * changes the caller makes to that list show up when ok() runs.
     */
    private List<MailAddress> toMails = new ArrayList<>();
    private List<MailAddress> ccMails = new ArrayList<>();
    private List<MailAddress> bccMails = new ArrayList<>();


    public String getCharset() {
        return charset;
    }

    /**
     * Affects only sendText and the plain-text branch of sendContent1, and only for calls made
     * after it.
     */
    public MultiPartSender setCharset(String charset) {
        this.charset = charset;
        return this;
    }

    public MultiPartEmail getEmail() {
        return email;
    }

    /**
     * Swapping the email after a send method drops the subject and body set on the old one,
     * because those are stored on the email, not on this sender.
     */
    public MultiPartSender setEmail(MultiPartEmail email) {
        this.email = email;
        return this;
    }

    public MailAddress getToMail() {
        return toMail;
    }

    public MultiPartSender setToMail(MailAddress toMail) {
        this.toMail = toMail;
        return this;
    }

    /**
     * Returns the live list, so adding to it adds recipients for the next ok() call.
     */
    public List<MailAddress> getToMails() {
        return toMails;
    }

    public MultiPartSender setToMails(List<MailAddress> toMails) {
        this.toMails = toMails;
        return this;
    }

    public List<MailAddress> getCcMails() {
        return ccMails;
    }

    public MultiPartSender setCcMails(List<MailAddress> ccMails) {
        this.ccMails = ccMails;
        return this;
    }

    public List<MailAddress> getBccMails() {
        return bccMails;
    }

    public MultiPartSender setBccMails(List<MailAddress> bccMails) {
        this.bccMails = bccMails;
        return this;
    }
}
