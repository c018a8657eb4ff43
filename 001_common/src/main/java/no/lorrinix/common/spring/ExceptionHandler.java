/*
 * Handles exceptions in three ordered steps: it logs the error, optionally sends a mail, then sets
 * status 500 and applies the superclass's view mapping. All collaborators and settings come from
 * required setters. The mail is built from the exception's string form, stack trace and message,
 * and MailSender renders it through the configured template.
 */
package no.lorrinix.common.spring;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import no.lorrinix.common.model.Mail;
import no.lorrinix.common.util.MailSender;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.SimpleMappingExceptionResolver;

/**
 * Logs resolved exceptions, mails them unless their class is ignored, and
 * answers with status 500.
 */
public class ExceptionHandler extends SimpleMappingExceptionResolver {

	private MailSender mailSender;
	private String mailAddress;
	private Properties ignoreExceptions;
	private String fromAddress;
	private String fromName;
	private String exceptionMailTemplate;
	private boolean sendMail;
	
	private final static Logger log = LoggerFactory.getLogger(ExceptionHandler.class);

	@SuppressWarnings("unchecked")
	protected ModelAndView doResolveException(HttpServletRequest request,
			HttpServletResponse response, Object handler, Exception ex) {

		log.error("Exception thrown", ex);

		// The check uses the canonical name of the exact class, so a subclass of a listed
		// exception is still mailed; when sendMail is false, no mail is sent whatever the list
		// holds.
		if (!this.ignoreExceptions.containsKey(ex.getClass().getCanonicalName()) && sendMail) {
			try {
				Mail mail = new Mail();

				mail.setFromAddress(fromAddress);
				mail.setFromName(fromName);
				mail.setToAddress(mailAddress);
				mail.setSubject(ex.toString());				
				// The body is the stack trace with one frame per CRLF-terminated line, followed by
				// "| Message: " and the message when it is non-null; a null message leaves just
				// the frames.
				mail.setBody(getStackTraceAsString(ex.getStackTrace()) 
						+ (ex.getMessage() == null ? 
								"" : "| Message: " + ex.getMessage() ));
				
				Map map = new HashMap();
				// Exposes the exception to the mail template under the key "exception".
				map.put("exception", ex);

				this.mailSender.sendEmail(mail, map, this.exceptionMailTemplate);
			} catch (Exception e) {
				log.error("Sending of exceptionmail failed", e);
			}
		}

		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		
		return super.doResolveException(request, response, handler, ex);
	}
	
	@Required
	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}

	@Required
	public void setIgnoreExceptions(Properties ignoreExceptions) {
		this.ignoreExceptions = ignoreExceptions;
	}

	private String getStackTraceAsString(StackTraceElement[] stackTrace) {

		StringBuffer string = new StringBuffer();
		for (StackTraceElement ste : stackTrace) {
			string.append(ste.toString()).append("\r\n");
		}
		
		return string.toString();
	}

	@Required
	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	@Required
	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	@Required
	public void setExceptionMailTemplate(String exceptionMailTemplate) {
		this.exceptionMailTemplate = exceptionMailTemplate;
	}

	@Required
	public void setSendMail(boolean sendMail) {
		this.sendMail = sendMail;
	}

	@Required
	public void setMailSender(MailSender mailSender) {
		this.mailSender = mailSender;
	}
	
}
