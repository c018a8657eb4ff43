/*
 * Checks ExceptionHandler with a recording MailSender. Every resolved exception answers 500, and
 * the view comes from the exception mappings or falls back to the default view. A mail with the
 * stack trace goes to the admin address unless the exception class is ignored or sending is
 * switched off.
 */
package no.lorrinix.common.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import no.lorrinix.common.model.Mail;
import no.lorrinix.common.util.MailSender;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;

public class ExceptionHandlerTest {
    private final List<Mail> sent = new ArrayList<Mail>();
    private final ExceptionHandler handler = new ExceptionHandler();

    @Before
    public void setUp() {
        // The fake sender keeps each mail and checks that it is asked for the exception.vm
        // template with the exception in the model.
        handler.setMailSender(new MailSender() {
            public void sendEmail(Mail mail, Map model, String template) {
                assertEquals("exception.vm", template);
                assertTrue(model.get("exception") instanceof Exception);
                sent.add(mail);
            }
        });
        handler.setMailAddress("admin@example.org");
        handler.setFromAddress("web@example.org");
        handler.setFromName("Web");
        handler.setExceptionMailTemplate("exception.vm");
        handler.setSendMail(true);
        Properties ignored = new Properties();
        // Ignored exceptions are keyed by full class name, with an empty value.
        ignored.setProperty("java.lang.UnsupportedOperationException", "");
        handler.setIgnoreExceptions(ignored);
        Properties mappings = new Properties();
        // Mappings are keyed by the short class name and give a view name.
        mappings.setProperty("IllegalStateException", "brokenstate");
        handler.setExceptionMappings(mappings);
        handler.setDefaultErrorView("error");
    }

    private MockHttpServletResponse resolve(Exception ex, String expectedView) {
        MockHttpServletResponse response = new MockHttpServletResponse();
        ModelAndView mav = handler.resolveException(new MockHttpServletRequest(), response, null, ex);
        assertEquals(expectedView, mav.getViewName());
        assertEquals(500, response.getStatus());
        return response;
    }

    @Test
    public void mailsStackTraceAndAnswers500WithMappedView() {
        resolve(new IllegalStateException("broken"), "brokenstate");
        assertEquals(1, sent.size());
        Mail mail = sent.get(0);
        assertEquals("admin@example.org", mail.getToAddress());
        assertEquals("web@example.org", mail.getFromAddress());
        // The subject is the exception's class name and message joined by ": ".
        assertEquals("java.lang.IllegalStateException: broken", mail.getSubject());
        // The body holds the stack trace, so the test method's own frame shows up in it.
        assertTrue(mail.getBody().contains("ExceptionHandlerTest.mailsStackTraceAndAnswers500WithMappedView"));
        assertTrue(mail.getBody().endsWith("| Message: broken"));
    }

    @Test
    public void ignoredClassOrMailOffSendsNothing() {
        // UnsupportedOperationException has no mapping, so the default view "error" is used; being
        // ignored, it sends no mail, yet it still answers 500.
        resolve(new UnsupportedOperationException(), "error");
        handler.setSendMail(false);
        resolve(new IllegalStateException(), "brokenstate");
        assertTrue(sent.isEmpty());
    }
}
