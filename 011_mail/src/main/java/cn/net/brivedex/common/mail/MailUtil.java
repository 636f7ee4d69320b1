/*
 * Builds an email from a TextMessage and sends it through Transport. The Sender supplies the blank
 * MimeMessage, the From address and the charset used in the From name and the content type of the
 * HTML body. With no attachments the HTML is the whole body. Otherwise it becomes the first part
 * of a multipart message, followed by one part per attachment.
 */
package cn.net.brivedex.common.mail;

import cn.net.brivedex.common.mail.message.TextMessage;
import cn.net.brivedex.common.mail.sender.Sender;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.activation.DataHandler;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public class MailUtil {

    /**
     * Any failure throws and nothing is sent, including a bad address, an unreadable attachment
     * file or a transport error.
     */
    public static void send(Sender sender, TextMessage message)throws Exception{

        MimeMessage mimeMessage = sender.createMimeMessage();
        mimeMessage.setFrom(new InternetAddress(sender.getUsername(),message.getPersonal(),sender.getDefaultEncoding()));
        // setRecipient replaces earlier TO addresses, so exactly one recipient is set.
        mimeMessage.setRecipient(Message.RecipientType.TO,new InternetAddress(message.getTo()));
        mimeMessage.setSubject(message.getSubject());
        if(message.getAnnexes().isEmpty()){//不包含附件
            mimeMessage.setContent(message.getContent(),"text/html;charset="+sender.getDefaultEncoding());
        }else{
            Multipart rootMultipart = new MimeMultipart();
            BodyPart bodyPart = new MimeBodyPart();
            bodyPart.setContent(message.getContent(),"text/html;charset="+sender.getDefaultEncoding());
            rootMultipart.addBodyPart(bodyPart);

            for(TextMessage.Annex annex : message.getAnnexes()){
                bodyPart = new MimeBodyPart();
                // The Content-ID header lets the HTML body refer to this part inline.
                bodyPart.setHeader("Content-ID",annex.getContentId());
                bodyPart.setFileName(annex.getFilename());
                // Each file is read whole into memory before sending, and a missing path throws
                // here.
                bodyPart.setDataHandler(new DataHandler(new ByteArrayDataSource(Files.readAllBytes(Paths.get(annex.getFilepath())),"application/octet-stream")));
                rootMultipart.addBodyPart(bodyPart);
            }
            mimeMessage.setContent(rootMultipart);
        }
        Transport.send(mimeMessage);
    }

}
