/*
 * Sends mails through MailUtil to a GreenMail SMTP server started fresh for each test on a free
 * port, then reads what arrived. The Sender passed in is an anonymous implementation. Its username
 * serves as the from address and UTF-8 as the default encoding. Every MimeMessage it creates
 * belongs to a Session pointed at the test server. One test checks an HTML mail's headers and
 * body; the other checks that annexes arrive as extra parts with their content IDs, file names and
 * bytes intact.
 */
package cn.net.brivedex.common.mail;

import cn.net.brivedex.common.mail.message.TextMessage;
import cn.net.brivedex.common.mail.sender.Sender;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MailUtilTest {

    private GreenMail greenMail;
    private Sender sender;

    @BeforeEach
    void start() {
        // dynamicPort avoids a fixed port that might already be taken, and starting and stopping
        // per test gives each test an empty server.
        greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        greenMail.start();
        Properties props = new Properties();
        props.put("mail.smtp.host", "127.0.0.1");
        // Host and port point the session at the test server, and no login properties are set.
        props.put("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
        Session session = Session.getInstance(props);
        sender = new Sender() {
            public String getUsername() { return "from@localhost"; }
            public String getDefaultEncoding() { return "UTF-8"; }
            public MimeMessage createMimeMessage() { return new MimeMessage(session); }
        };
    }

    @AfterEach
    void stop() {
        greenMail.stop();
    }

    private MimeMessage received() {
        // Waits up to 5000 ms for one mail and then requires exactly one, so a duplicate send
        // would fail here.
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage[] messages = greenMail.getReceivedMessages();
        assertEquals(1, messages.length);
        return messages[0];
    }

    @Test
    void sendsHtml() throws Exception {
        MailUtil.send(sender, new TextMessage().setPersonal("发件人").setTo("to@localhost")
                .setSubject("主题").setContent("<p>你好</p>"));

        MimeMessage message = received();
        assertEquals("主题", message.getSubject());
        InternetAddress from = (InternetAddress) message.getFrom()[0];
        assertEquals("from@localhost", from.getAddress());
        assertEquals("发件人", from.getPersonal());
        assertEquals("to@localhost", message.getAllRecipients()[0].toString());
        assertTrue(message.isMimeType("text/html"));
        // Trimmed because the received content may carry line endings added in transport.
        assertEquals("<p>你好</p>", message.getContent().toString().trim());
    }

    @Test
    void sendsAnnexes(@TempDir Path dir) throws Exception {
        byte[] a = "第一个附件".getBytes(StandardCharsets.UTF_8);
        // Includes 0 and 255, so the check passes only if the annex survives as binary data and
        // not as text.
        byte[] b = {0, 1, 2, (byte) 255};
        TextMessage message = new TextMessage().setPersonal("发件人").setTo("to@localhost")
                .setSubject("附件").setContent("<p>见附件</p>");
        // The files are named 1 and 2 on disk, so the names a.txt and b.bin in the mail can only
        // come from setFilename.
        message.getAnnexes().add(new TextMessage.Annex().setContentId("<a1@localhost>")
                .setFilename("a.txt").setFilepath(Files.write(dir.resolve("1"), a).toString()));
        message.getAnnexes().add(new TextMessage.Annex().setContentId("<a2@localhost>")
                .setFilename("b.bin").setFilepath(Files.write(dir.resolve("2"), b).toString()));
        MailUtil.send(sender, message);

        MimeMultipart multipart = (MimeMultipart) received().getContent();
        // Expects the HTML body as the first part, then the annexes in the order they were added.
        assertEquals(3, multipart.getCount());
        assertEquals("<p>见附件</p>", multipart.getBodyPart(0).getContent().toString().trim());
        assertAnnex((MimeBodyPart) multipart.getBodyPart(1), "<a1@localhost>", "a.txt", a);
        assertAnnex((MimeBodyPart) multipart.getBodyPart(2), "<a2@localhost>", "b.bin", b);
    }

    private static void assertAnnex(MimeBodyPart part, String contentId, String filename, byte[] bytes) throws Exception {
        assertEquals(contentId, part.getContentID());
        assertEquals(filename, part.getFileName());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes the decoded part data, so the comparison is against the original file bytes
        // whatever transfer encoding was used.
        part.getDataHandler().writeTo(out);
        assertArrayEquals(bytes, out.toByteArray());
    }
}
