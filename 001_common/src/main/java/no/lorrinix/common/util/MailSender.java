package no.lorrinix.common.util;

import java.util.Map;

import no.lorrinix.common.model.Mail;

/**
 * Sends a mail whose text is the given template merged with the model.
 */
public interface MailSender {
    /**
     * The model's entries become the template's variables, alongside the mail.
     */
    void sendEmail(Mail mail, Map model, String template);
}
