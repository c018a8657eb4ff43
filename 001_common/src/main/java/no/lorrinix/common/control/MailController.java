/*
 * Sends a templated plain-text email. The caller's model is copied, and a MimeMessagePreparator
 * fills in the recipient, sender and subject, then adds a body rendered by Velocity from the given
 * template. The injected JavaMailSender runs that preparator when it sends. A null or empty sender
 * address is replaced by the configured default, and an attached file makes the message multipart.
 * The mail sender and Velocity engine must be injected before sendEmail is called.
 */
package no.lorrinix.common.control;

import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import no.lorrinix.common.model.Mail;
import no.lorrinix.common.util.MailSender;

import org.apache.velocity.app.VelocityEngine;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.core.io.FileSystemResource;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.mail.javamail.MimeMessagePreparator;
import org.springframework.ui.velocity.VelocityEngineUtils;

/**
 * Implementation of the MailSender interface for sending emails.
 * 
 */
public class MailController implements MailSender {
	private JavaMailSender mailSender;
    private VelocityEngine velocityEngine;
	private String defaultSenderAddress;

	@Override
	public void sendEmail(final Mail mail, final Map model, final String template) {
		// Copying into a new map keeps the caller's model unchanged when the "mail" entry is added
		// below; a null model just gives an empty map.
		final Map map = new HashMap();
		if (model != null) {
			map.putAll(model);
		}
		MimeMessagePreparator preparator = new MimeMessagePreparator() {
			public void prepare(MimeMessage mimeMessage) throws Exception {
				// Multipart mode is turned on only when there is an attachment, because
				// addAttachment below needs a multipart message.
				MimeMessageHelper message = new MimeMessageHelper(mimeMessage, mail.getAttachment() != null);
				message.setTo(mail.getToAddress());
				// The default is written back onto the Mail object itself, so the caller sees the
				// filled-in sender afterwards and the template reads it through "mail".
				if (mail.getFromAddress() == null || mail.getFromAddress().equals("")) {
					mail.setFromAddress(defaultSenderAddress);
				}
				message.setFrom(mail.getFromAddress());
				message.setSubject(mail.getSubject());
				// Any "mail" key in the caller's model is overwritten, so templates always see the
				// Mail being sent.
				map.put("mail", mail);

				String text = VelocityEngineUtils.mergeTemplateIntoString(velocityEngine, template, map);
				// false marks the rendered body as plain text rather than HTML.
				message.setText(text, false);

				if (mail.getAttachment() != null) {
					FileSystemResource res = new FileSystemResource(mail.getAttachment());
					message.addAttachment(mail.getAttachment().getName(), res);
				}
			}
		};
		// The prepare body above runs inside this call, when the sender builds the MimeMessage.
		mailSender.send(preparator);
	}

	@Required
	public void setMailSender(JavaMailSender mailSender) {
		this.mailSender = mailSender;
	}

	@Required
	public void setVelocityEngine(VelocityEngine velocityEngine) {
		this.velocityEngine = velocityEngine;
	}

	public void setDefaultSenderAddress(String defaultSenderAddress) {
		this.defaultSenderAddress = defaultSenderAddress;
	}
}
