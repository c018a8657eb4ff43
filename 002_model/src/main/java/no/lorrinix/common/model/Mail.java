/*
 * Mutable holder for one email: recipient, sender address and name, subject, body text and an
 * optional attachment file, each with a plain getter and setter and no checks.
 */
package no.lorrinix.common.model;

import java.io.File;

/**
 * An email to send through a MailSender; templates read it as $mail.
 */
public class Mail {
    private String toAddress;
    /**
     * MailController's test shows an empty value here replaced by the default sender address, on
     * this object too.
     */
    private String fromAddress;
    private String fromName;
    private String subject;
    private String body;
    /**
     * When set, MailController's test shows it sent as an attachment under the file's name.
     */
    private File attachment;

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public File getAttachment() {
        return attachment;
    }

    public void setAttachment(File attachment) {
        this.attachment = attachment;
    }
}
