/*
 * Stand-in for jexmec's plug-in store, which no registry serves. Written from its one caller,
 * PluginStoreController: one store per plug-in UID, kept in <directory>/<pluginUid>.properties.
 */
package org.kantega.jexmec.store;

import java.io.File;

import org.kantega.jexmec.Plugin;

public class PluginStoreProvider {
    private final File directory;

    public PluginStoreProvider(File directory) {
        this.directory = directory;
    }

    public PluginStore getStore(Plugin plugin) {
        return new PluginStore(new File(directory, plugin.getPluginUid() + ".properties"));
    }
}
