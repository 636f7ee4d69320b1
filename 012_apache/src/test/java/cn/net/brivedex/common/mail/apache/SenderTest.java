package cn.net.brivedex.common.mail.apache;

import cn.net.brivedex.common.mail.apache.exception.MailException;
import cn.net.brivedex.common.mail.apache.pojo.MailAddress;
import cn.net.brivedex.common.mail.apache.pojo.MailContent;
import com.icegreen.greenmail.util.DummySSLSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.mail.AuthenticationFailedException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 经 GreenMail 的 SMTPS（构造器对非 25/465/587 端口选 SSL）发信，读收到的邮件
 */
class SenderTest {

    /**
     * The account GreenMail sets up before start. The senders log in with it, and it is also the
     * expected from address.
     */
    private static final String FROM = "from@localhost";
    private static final String PASSWORD = "secret";

    @TempDir
    static Path dir;
    private static String file;

    private GreenMail greenMail;
    private int port;

    @BeforeAll
    static void trustGreenMail() throws Exception {
        // GreenMail 的自签名证书，换成写明 127.0.0.1 的（构造器核对服务器名）
        Security.setProperty("ssl.SocketFactory.provider", DummySSLSocketFactory.class.getName());
        String keystore = dir.resolve("greenmail.p12").toString();
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keystore,
                "-storepass", "changeit", "-keypass", "changeit").inheritIO().start().waitFor());
        // A system property, so every GreenMail started later in this class serves this keystore.
        System.setProperty("greenmail.tls.keystore.file", keystore);
        file = Files.write(dir.resolve("a.txt"), "附件内容".getBytes(StandardCharsets.UTF_8)).toString();
    }

    @BeforeEach
    void start() {
        greenMail = new GreenMail(ServerSetupTest.SMTPS.dynamicPort());
        greenMail.setUser(FROM, PASSWORD);
        greenMail.start();
        // The port chosen by dynamicPort is read back after start and passed to every builder.
        port = greenMail.getSmtps().getPort();
    }

    @AfterEach
    void stop() {
        greenMail.stop();
    }

    private static List<MailAddress> to(String address) {
        // One recipient with a display name, wrapped in the single-element list the senders'
        // setters take.
        return Collections.singletonList(new MailAddress().setAddress(address).setPersonal("收件人"));
    }

    private static MailContent content(boolean html, String text, String attachId) {
        MailContent content = new MailContent().setHtml(html).setText(text);
        // The attachment id may be null, which the expected strings show as an empty Content-ID.
        content.getAttachList().add(new MailContent.Attach().setAttachId(attachId).setFilePath(file).setFileName("附件.txt"));
        return content;
    }

    /** 收件人信箱里唯一的一封 */
    private MimeMessage received(String address) throws Exception {
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        List<MimeMessage> messages = new ArrayList<>();
        // Reads the given user's inbox from GreenMail instead of the global received list, so To,
        // Cc and Bcc recipients can each be checked on their own.
        greenMail.getManagers().getImapHostManager().getInbox(greenMail.getUserManager().getUserByEmail(address))
                .getMessages().forEach(m -> messages.add(m.getMimeMessage()));
        assertEquals(1, messages.size(), address);
        return messages.get(0);
    }

    /** 正文（类型: 内容）与附件（文件名 Content-ID: 内容），逐个部分列出 */
    private static List<String> parts(Part part) throws Exception {
        List<String> list = new ArrayList<>();
        // Multiparts are flattened recursively in part order, so nested alternatives and
        // attachments end up in one flat list.
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                list.addAll(parts(multipart.getBodyPart(i)));
            }
        } else if (part.getFileName() != null) {
            // A part with a file name counts as an attachment. Its name is MIME-decoded because a
            // name such as 附件.txt is sent encoded.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            part.getDataHandler().writeTo(out);
            String[] id = part.getHeader("Content-ID");
            // Format is name, space, Content-ID, colon, content. A missing Content-ID gives
            // "附件.txt : 附件内容".
            list.add(MimeUtility.decodeText(part.getFileName()) + " " + (id == null ? "" : id[0]) + ": "
                    + new String(out.toByteArray(), StandardCharsets.UTF_8));
        } else {
            // Keeps only the lowercased base type, so text/plain; charset=GBK becomes text/plain,
            // followed by the trimmed content.
            list.add(part.getContentType().split(";")[0].toLowerCase() + ": " + part.getContent().toString().trim());
        }
        return list;
    }

    /** 第一个正文部分的字符集 */
    private static String charset(Part part) throws Exception {
        if (part.isMimeType("multipart/*")) {
            // Follows the first body part down through nested multiparts to a leaf, whose
            // Content-Type parameter gives the charset.
            return charset(((Multipart) part.getContent()).getBodyPart(0));
        }
        return new ContentType(part.getContentType()).getParameter("charset");
    }

    private List<String> received() throws Exception {
        MimeMessage message = received("to@localhost");
        assertEquals("主题", message.getSubject());
        // Strips any display name, so "name <from@localhost>" becomes from@localhost, while a bare
        // address is left as is.
        assertEquals(FROM, message.getFrom()[0].toString().replaceAll(".*<|>", ""));
        return parts(message);
    }

    @Test
    void simpleSendsToToCcAndBcc() throws Exception {
        // GBK is set so the charset check shows that setCharset reaches the text part in the copy
        // each recipient gets.
        SimpleSender.create(SimpleBuilder.build("127.0.0.1", port).auth(FROM, PASSWORD).ok())
                .setToMails(to("to@localhost")).setCcMails(to("cc@localhost")).setBccMails(to("bcc@localhost"))
                .setCharset("GBK").sendText("主题", "正文").ok();
        // Each of the three addresses must have received exactly one copy.
        for (String address : new String[]{"to@localhost", "cc@localhost", "bcc@localhost"}) {
            MimeMessage message = received(address);
            assertEquals("GBK", charset(message));
            assertEquals(Collections.singletonList("text/plain: 正文"), parts(message));
        }
    }

    @Test
    void simpleSendsHtml() throws Exception {
        SimpleSender.create(SimpleBuilder.build("127.0.0.1", port).auth(FROM, PASSWORD).ok())
                .setToMail(to("to@localhost").get(0)).sendHtml("主题", "<p>正文</p>").ok();
        assertEquals(Collections.singletonList("text/html: <p>正文</p>"), received());
    }

    private HtmlSender html() {
        return HtmlSender.create(HtmlBuilder.build("127.0.0.1", port).auth(FROM, PASSWORD).ok()).setToMails(to("to@localhost"));
    }

    @Test
    void htmlSendsContent() throws Exception {
        html().sendContent("主题", content(true, "<p>正文</p>", "<a1@localhost>")).ok();
        assertEquals(list("text/html: <p>正文</p>", "附件.txt <a1@localhost>: 附件内容"), received());
    }

    @Test
    void htmlSendsTextContent() throws Exception {
        html().sendContent("主题", content(false, "正文", null)).ok();
        assertEquals(list("text/plain: 正文", "附件.txt : 附件内容"), received());
    }

    @Test
    void htmlSendsContent1() throws Exception {
        html().sendContent1("主题", content(true, "<p>正文</p>", null)).ok();
        assertEquals(list("text/html: <p>正文</p>", "附件.txt : 附件内容"), received());
    }

    @Test
    void htmlSendsTextAndHtml() throws Exception {
        html().sendText("主题", "正文").ok();
        // sendText on HtmlSender yields two parts: the plain text and an HTML version with the
        // text inside a pre block.
        assertEquals(list("text/plain: 正文", "text/html: <html><body><pre>正文</pre></body></html>"), received());
        // Clears every mailbox, so the next received() call again finds exactly one mail.
        greenMail.purgeEmailFromAllMailboxes();
        html().sendHtml("主题", "<p>正文</p>").ok();
        assertEquals(list("text/html: <p>正文</p>"), received());
    }

    private MultiPartSender multiPart() {
        return MultiPartSender.create(MultiPartBuilder.build("127.0.0.1", port).auth(FROM, PASSWORD).ok()).setToMails(to("to@localhost"));
    }

    @Test
    void multiPartSendsContent() throws Exception {
        multiPart().sendContent("主题", content(true, "<p>正文</p>", "<a1@localhost>")).ok();
        assertEquals(list("text/html: <p>正文</p>", "附件.txt <a1@localhost>: 附件内容"), received());
    }

    @Test
    void multiPartSendsTextContent() throws Exception {
        multiPart().sendContent("主题", content(false, "正文", null)).ok();
        assertEquals(list("text/plain: 正文", "附件.txt : 附件内容"), received());
    }

    @Test
    void multiPartSendsContent1() throws Exception {
        // The GBK charset is checked on the first body part only.
        multiPart().setCharset("GBK").sendContent1("主题", content(false, "正文", null)).ok();
        MimeMessage message = received("to@localhost");
        assertEquals("GBK", charset(message));
        assertEquals(list("text/plain: 正文", "附件.txt : 附件内容"), parts(message));
        greenMail.purgeEmailFromAllMailboxes();
        multiPart().sendContent1("主题", content(true, "<p>正文</p>", null)).ok();
        assertEquals(list("text/html: <p>正文</p>", "附件.txt : 附件内容"), received());
    }

    @Test
    void multiPartSendsTextAndHtml() throws Exception {
        multiPart().setCharset("GBK").sendText("主题", "正文").ok();
        MimeMessage message = received("to@localhost");
        assertEquals("GBK", charset(message));
        assertEquals(list("text/plain: 正文"), parts(message));
        greenMail.purgeEmailFromAllMailboxes();
        multiPart().sendHtml("主题", "<p>正文</p>").ok();
        assertEquals(list("text/html: <p>正文</p>"), received());
    }

    @Test
    void wrongPasswordRaisesMailException() {
        // sendText does not throw for a wrong password; the failure is raised only by ok().
        SimpleSender sender = SimpleSender.create(SimpleBuilder.build("127.0.0.1", port).auth(FROM, "wrong").ok())
                .setToMails(to("to@localhost")).sendText("主题", "正文");
        MailException e = assertThrows(MailException.class, sender::ok);
        // The AuthenticationFailedException sits two causes deep inside the MailException.
        assertInstanceOf(AuthenticationFailedException.class, e.getCause().getCause());
    }

    @Test
    void serverNotNamedByItsCertificateIsRefused() {
        SimpleSender sender = SimpleSender.create(SimpleBuilder.build("localhost", port).auth(FROM, PASSWORD).ok())
                .setToMails(to("to@localhost")).sendText("主题", "正文");
        assertThrows(MailException.class, sender::ok);
    }

    /**
     * Builds a list of the expected strings to compare with the list from parts().
     */
    private static List<String> list(String... items) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, items);
        return list;
    }
}
