/*
 * Checks that PropertyReplacer fills ${...} placeholders in bean definitions from app.properties,
 * letting the copy in the data directory override the one under WEB-INF key by key and offering
 * the data directory's path as dataDir.
 */
package no.lorrinix.common.plugin.spring;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.simplericity.datadirlocator.spring.DataDirectoryPropertyReplacer;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.mock.web.MockServletContext;

public class PropertyReplacerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void dataDirectoryFileOverridesWebInfFile() throws Exception {
        File webapp = folder.newFolder("webapp");
        File dataDir = folder.newFolder("data");
        new File(webapp, "WEB-INF").mkdir();
        Files.write(new File(webapp, "WEB-INF/app.properties").toPath(), "url=ldap://web\nbase=ou=groups\n".getBytes("UTF-8"));
        Files.write(new File(dataDir, "app.properties").toPath(), "url=ldap://data\n".getBytes("UTF-8"));
        // The servlet context is rooted at the temporary webapp folder, so WEB-INF/app.properties
        // resolves inside it.
        MockServletContext servletContext = new MockServletContext("file:" + webapp.getAbsolutePath());
        // The data directory is handed over through DataDirectoryPropertyReplacer's servlet
        // context attribute.
        servletContext.setAttribute(DataDirectoryPropertyReplacer.SERVLET_CONTEXT_ATTR, dataDir);

        DefaultListableBeanFactory beanFactory = new DefaultListableBeanFactory();
        beanFactory.registerBeanDefinition("values", BeanDefinitionBuilder.rootBeanDefinition(String.class)
                .addConstructorArgValue("${url} ${base} ${dataDir}").getBeanDefinition());
        PropertyReplacer replacer = new PropertyReplacer();
        replacer.setServletContext(servletContext);
        replacer.setFilename("app.properties");
        replacer.postProcessBeanFactory(beanFactory);

        assertEquals("ldap://data ou=groups " + dataDir.getAbsolutePath(), beanFactory.getBean("values"));
    }
}
