/*
 * Mail message data with a sender display name, a single recipient string, a subject, an HTML body
 * and attachments. Every setter, including those of the nested Annex, returns this, so a message
 * can be built in one chained expression.
 */
package cn.net.brivedex.common.mail.message;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述: 邮件内容
 */
public class TextMessage {

    // 发件人名称
    private String personal;
    // 收件人
    private String to;
    // 主题
    private String subject;
    // 内容（HTML）
    private String content;
    // 附件
    private List<Annex> annexes = new ArrayList<>();

    public String getPersonal() {
        return personal;
    }

    public TextMessage setPersonal(String personal) {
        this.personal = personal;
        return this;
    }

    public String getTo() {
        return to;
    }

    public TextMessage setTo(String to) {
        this.to = to;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public TextMessage setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getContent() {
        return content;
    }

    public TextMessage setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * annexes starts as an empty ArrayList, so attachments can be added to the returned list
     * without first calling setAnnexes.
     */
    public List<Annex> getAnnexes() {
        return annexes;
    }

    /**
     * Replaces the list as a whole; passing null leaves getAnnexes returning null.
     */
    public TextMessage setAnnexes(List<Annex> annexes) {
        this.annexes = annexes;
        return this;
    }

    /**
     * 附件
     */
    public static class Annex {

        /**
         * contentId, filename and filepath are stored as given, and nothing here checks that the
         * path exists.
         */
        private String contentId;
        private String filename;
        private String filepath;

        public String getContentId() {
            return contentId;
        }

        public Annex setContentId(String contentId) {
            this.contentId = contentId;
            return this;
        }

        public String getFilename() {
            return filename;
        }

        public Annex setFilename(String filename) {
            this.filename = filename;
            return this;
        }

        public String getFilepath() {
            return filepath;
        }

        public Annex setFilepath(String filepath) {
            this.filepath = filepath;
            return this;
        }
    }
}
