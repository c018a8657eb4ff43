package no.lorrinix.common.plugin.spring;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.simplericity.datadirlocator.spring.DataDirectoryPropertyReplacer;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.core.io.Resource;
import org.springframework.web.context.ServletContextAware;
import org.springframework.web.context.support.ServletContextResourceLoader;

/**
 * BeanFactoryPostProcessor that replaces placeholders with properties read
 * from the configured file. It also provides the dataDir property, taken from
 * the data directory located by {@link DataDirectoryPropertyReplacer}.
 */
public class PropertyReplacer implements BeanFactoryPostProcessor, ServletContextAware {
    private ServletContext servletContext;
    private String filename;

    public void postProcessBeanFactory(ConfigurableListableBeanFactory configurableListableBeanFactory) throws BeansException {
        ServletContextResourceLoader resourceLoader = new ServletContextResourceLoader(servletContext);
        Properties props = new Properties();
        // DataDirectoryPropertyReplacer must already have stored the data directory in the
        // context; if it has not, getAbsolutePath() throws.
        File dataDir = (File) servletContext.getAttribute(DataDirectoryPropertyReplacer.SERVLET_CONTEXT_ATTR);
        // Files are loaded over these local properties, so a dataDir entry in a file replaces this
        // value.
        props.setProperty("dataDir", dataDir.getAbsolutePath());

        List<Resource> resources = new ArrayList<Resource>();
        // This file must exist, or the configurer fails. It is listed first, so the optional data
        // directory copy added after it overrides its keys.
        resources.add(resourceLoader.getResource("/WEB-INF/" + filename));

        File dataDirConfigFile = new File(dataDir.getAbsolutePath(), filename);

        if (dataDirConfigFile.exists()) {
            resources.add(resourceLoader.getResource("file:" + dataDirConfigFile.getAbsolutePath()));
        }

        // A private configurer is built on each call and applies placeholders to the same bean
        // factory straight away.
        PropertyPlaceholderConfigurer configurer = new PropertyPlaceholderConfigurer();
        configurer.setLocations(resources.toArray(new Resource[0]));
        configurer.setProperties(props);
        configurer.postProcessBeanFactory(configurableListableBeanFactory);
    }

    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    /**
     * Filename to load. Loaded from WEB-INF folder as well as from the
     * current data directory, if available.
     * @param filename The filename to load
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }
}
