/*
 * Mail body text with an HTML flag, a charset name and a list of attachments. Setters on both
 * MailContent and the nested Attach return this for chaining.
 */
package cn.net.brivedex.common.mail.apache.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述: 邮件内容
 */
public class MailContent {

    // 是否 HTML
    private boolean html;
    // 正文
    private String text;
    /**
     * The charset name defaults to "UTF-8", and html stays false until setHtml(true) is called.
     */
    private String charset = "UTF-8";
    // 附件
    private List<Attach> attachList = new ArrayList<>();

    public boolean isHtml() {
        return html;
    }

    public MailContent setHtml(boolean html) {
        this.html = html;
        return this;
    }

    public String getText() {
        return text;
    }

    public MailContent setText(String text) {
        this.text = text;
        return this;
    }

    public String getCharset() {
        return charset;
    }

    public MailContent setCharset(String charset) {
        this.charset = charset;
        return this;
    }

    /**
     * attachList starts as an empty ArrayList, so attachments can be added to the returned list
     * directly; setAttachList(null) removes that guarantee.
     */
    public List<Attach> getAttachList() {
        return attachList;
    }

    public MailContent setAttachList(List<Attach> attachList) {
        this.attachList = attachList;
        return this;
    }

    /**
     * 附件
     */
    public static class Attach {

        // Content-ID
        private String attachId;
        // 文件路径
        private String filePath;
        // 文件名
        private String fileName;

        public String getAttachId() {
            return attachId;
        }

        /**
         * attachId, filePath and fileName are stored as given, with no check that the file exists.
         */
        public Attach setAttachId(String attachId) {
            this.attachId = attachId;
            return this;
        }

        public String getFilePath() {
            return filePath;
        }

        public Attach setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public String getFileName() {
            return fileName;
        }

        public Attach setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }
    }
}
