/*
 * Stand-in for jexmec's plug-in store, which no registry serves. The settings of one plug-in,
 * read from its properties file when it is there and written back on every setString.
 */
package org.kantega.jexmec.store;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;
import java.util.Set;

public class PluginStore {
    private final File file;
    private final Properties properties = new Properties();

    PluginStore(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public Set<String> getStrings() {
        return properties.stringPropertyNames();
    }

    public String getString(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public void setString(String key, String value) {
        properties.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
