/*
 * Boots the example webapp's admin DispatcherServlet from src/main/webapp against an in-memory
 * LDAP directory loaded from users.ldif and a local SMTP server, then sends requests through the
 * springSecurityFilterChain bean into it. Each test calls start first: it writes a data directory
 * holding the LDAP URL and a plugin store file and points example.dataDir at it before the servlet
 * builds its context. The tests cover plugin and provider loading, LDAP login and roles, plugin
 * store edits saved to disk, developer mode and the mailed 500 error.
 */
package no.lorrinix.common.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.kantega.jexmec.PluginManager;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.Authentication;
import org.springframework.security.providers.ProviderManager;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.FrameworkServlet;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

/**
 * Starts the example's WEB-INF files with an in-process LDAP and SMTP server.
 */
public class ExampleHostTest {
    /**
     * UID of the null-auth plugin; its store file is <uid>.properties and its form fields are
     * named <uid>-<key>.
     */
    private static final String NULL_AUTH_UID = "no.lorrinix.common.plugin.nullauthplugin";
    @Rule
    public GreenMailRule smtp = new GreenMailRule(new ServerSetup(3025, "127.0.0.1", "smtp"));
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The webapp root is a relative path, so the tests must run from the example module's
     * directory.
     */
    private final MockServletContext servletContext = new MockServletContext("file:src/main/webapp");
    private final DispatcherServlet servlet = new DispatcherServlet();
    private InMemoryDirectoryServer ldap;
    private Filter security;

    /**
     * Clearing the system properties keeps one test's developer mode and data directory from
     * leaking into the next.
     */
    @After
    public void stop() {
        System.clearProperty("developermode");
        System.clearProperty("example.dataDir");
        servlet.destroy();
        ldap.shutDown(true);
    }

    private File start() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=org");
        config.setSchema(null);
        ldap = new InMemoryDirectoryServer(config);
        // users.ldif is read relative to the working directory; true clears the server before the
        // import.
        ldap.importFromLDIF(true, "users.ldif");
        ldap.startListening();

        File dataDir = folder.getRoot();
        Files.write(new File(dataDir, "example.properties").toPath(),
                ("ldap.url=ldap://127.0.0.1:" + ldap.getListenPort() + "/dc=example,dc=org\n").getBytes("UTF-8"));
        new File(dataDir, "pluginstore").mkdir();
        // Seeds the null-auth plugin's store with greeting=hello, the value the page shows first.
        Files.write(new File(dataDir, "pluginstore/" + NULL_AUTH_UID + ".properties").toPath(), "greeting=hello\n".getBytes("UTF-8"));
        // Set before servlet.init so the context built there can find the data directory.
        System.setProperty("example.dataDir", dataDir.getAbsolutePath());

        // With no init parameters the DispatcherServlet loads WEB-INF/admin-servlet.xml by
        // Spring's default naming and publishes its context under the servlet name that context()
        // reads.
        servlet.init(new MockServletConfig(servletContext, "admin"));
        // The security filter chain comes from the servlet's own context, since no web.xml filters
        // run here.
        security = context().getBean("springSecurityFilterChain", Filter.class);
        return dataDir;
    }

    private WebApplicationContext context() {
        return (WebApplicationContext) servletContext.getAttribute(FrameworkServlet.SERVLET_CONTEXT_PREFIX + "admin");
    }

    /**
     * user is "name:password", sent in a Basic Authorization header; params alternate name and
     * value, so an odd count fails with an index error.
     */
    private MockHttpServletResponse request(String method, String user, String... params) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(servletContext, method, "/admin/pluginstore");
        request.setServletPath("/admin");
        request.setPathInfo("/pluginstore");
        request.addHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes("UTF-8")));
        for (int i = 0; i < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The filter chain runs first and only its end hands the request to the servlet, so a
        // refused login never reaches a controller.
        security.doFilter(request, response, new FilterChain() {
            public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException {
                servlet.service(request, response);
            }
        });
        return response;
    }

    @Test
    public void pluginsLogInAndPluginStoreEditsSettings() throws Exception {
        File dataDir = start();
        PluginManager<?> pluginManager = context().getBean(PluginManager.class);
        assertEquals(2, pluginManager.getPlugins().size());
        ProviderManager providerManager = context().getBean("_authenticationManager", ProviderManager.class);
        assertEquals(2, providerManager.getProviders().size());

        Authentication kari = providerManager.authenticate(new UsernamePasswordAuthenticationToken("kari", "secret"));
        List<?> roles = Arrays.asList(kari.getAuthorities());
        assertTrue(roles.toString(), roles.toString().contains("ROLE_WEB_EDITOR") && roles.toString().contains("ROLE_PHOTOGRAPHER"));
        assertEquals(401, request("GET", "kari:wrong").getStatus());

        MockHttpServletResponse page = request("GET", "kari:secret");
        assertEquals(200, page.getStatus());
        assertTrue(page.getContentAsString().contains("name=\"" + NULL_AUTH_UID + "-greeting\" value=\"hello\""));
        page = request("POST", "kari:secret", NULL_AUTH_UID + "-greeting", "hei");
        // The POST reports the change as old->new and rewrites the store file.
        assertTrue(page.getContentAsString().contains(NULL_AUTH_UID + "-greeting: hello->hei"));
        assertTrue(new String(Files.readAllBytes(new File(dataDir, "pluginstore/" + NULL_AUTH_UID + ".properties").toPath()), "UTF-8").contains("greeting=hei"));
    }

    @Test
    public void developerModeLetsAnyoneIn() throws Exception {
        start();
        // Without developer mode an unknown user is refused; setting the property at run time lets
        // the same request in.
        assertEquals(401, request("GET", "nobody:x").getStatus());
        System.setProperty("developermode", "true");
        assertEquals(200, request("GET", "nobody:x").getStatus());
    }

    @Test
    public void unsupportedMethodIsMailedAndAnswers500() throws Exception {
        start();
        MockHttpServletResponse response = request("PUT", "kari:secret");
        assertEquals(500, response.getStatus());
        // PUT is not supported, so the exception handler answers 500 with its error page and mails
        // the stack trace, whose last line carries the message.
        assertTrue(response.getContentAsString().contains("Something went wrong"));
        assertEquals(1, smtp.getReceivedMessages().length);
        String body = GreenMailUtil.getBody(smtp.getReceivedMessages()[0]);
        assertTrue(body, body.contains("WebContentGenerator.checkAndPrepare") && body.endsWith("| Message: Request method 'PUT' not supported"));
    }
}
