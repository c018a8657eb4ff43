/*
 * Sends one mail through MailController to a local GreenMail SMTP server and checks what arrives:
 * the Velocity template merged with the model and the Mail, the default sender filled in for an
 * empty from address, the subject, and the attachment by file name.
 */
package no.lorrinix.common.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;

import javax.mail.internet.MimeMessage;

import no.lorrinix.common.model.Mail;

import org.apache.velocity.app.VelocityEngine;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mail.javamail.JavaMailSenderImpl;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class MailControllerTest {
    @Rule
    public GreenMailRule smtp = new GreenMailRule(new ServerSetup(3025, "127.0.0.1", "smtp"));
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mergesTemplateFillsDefaultSenderAndAttaches() throws Exception {
        JavaMailSenderImpl javaMailSender = new JavaMailSenderImpl();
        javaMailSender.setHost("127.0.0.1");
        javaMailSender.setPort(3025);
        Properties velocityProperties = new Properties();
        // Velocity loads templates from the classpath, so mail-test.vm has to be a test resource.
        velocityProperties.setProperty("resource.loader", "class");
        velocityProperties.setProperty("class.resource.loader.class",
                "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        MailController controller = new MailController();
        controller.setMailSender(javaMailSender);
        controller.setVelocityEngine(new VelocityEngine(velocityProperties));
        controller.setDefaultSenderAddress("noreply@example.org");

        File attachment = folder.newFile("report.txt");
        Files.write(attachment.toPath(), "report".getBytes("UTF-8"));
        Mail mail = new Mail();
        mail.setToAddress("editor@example.org");
        // An empty sender address is the case under test: the assertions expect it replaced by the
        // default sender both on the received message and on this Mail object.
        mail.setFromAddress("");
        mail.setSubject("Weekly");
        mail.setBody("the body");
        mail.setAttachment(attachment);
        controller.sendEmail(mail, Collections.singletonMap("name", "Kari"), "mail-test.vm");

        MimeMessage[] received = smtp.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("noreply@example.org", received[0].getFrom()[0].toString());
        assertEquals("noreply@example.org", mail.getFromAddress());
        assertEquals("Weekly", received[0].getSubject());
        String message = GreenMailUtil.getWholeMessage(received[0]);
        // The expected text joins the model's name value with the Mail body, so the template reads
        // both.
        assertTrue(message.contains("Hello Kari: the body"));
        assertTrue(message.contains("filename=report.txt"));
    }
}
