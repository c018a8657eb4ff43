/*
 * Checks that PluginAuthenticationProviderManager adds plugin AuthenticationProviders to a
 * ProviderManager only after all of its plugin managers have started. It must keep the providers
 * already there and add nothing for a plugin whose provider is null. Each plugin manager here
 * serves one in-memory plugin, so no plugin jars are read.
 */
package no.lorrinix.common.plugin.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import no.lorrinix.common.plugin.LorrinixPlugin;
import no.lorrinix.common.plugin.LorrinixPluginAdapter;

import org.junit.Test;
import org.kantega.jexmec.DefaultPluginManager;
import org.kantega.jexmec.PluginLoader;
import org.kantega.jexmec.PluginManager;
import org.kantega.jexmec.ServiceLocator;
import org.kantega.jexmec.simple.SimpleClassLoaderStrategy;
import org.springframework.security.providers.AuthenticationProvider;
import org.springframework.security.providers.ProviderManager;
import org.springframework.security.providers.anonymous.AnonymousAuthenticationProvider;

public class PluginAuthenticationProviderManagerTest {

    /**
     * Builds a manager whose only loader returns one anonymous adapter plugin carrying the given
     * provider, which may be null.
     */
    private static DefaultPluginManager<LorrinixPlugin> managerOf(final AuthenticationProvider provider) {
        // The UID is built from the provider's toString, so a null provider gives "pluginnull".
        final LorrinixPluginAdapter plugin = new LorrinixPluginAdapter("plugin" + provider) { };
        plugin.setAuthenticationProvider(provider);
        DefaultPluginManager<LorrinixPlugin> manager = new DefaultPluginManager<LorrinixPlugin>(LorrinixPlugin.class);
        manager.addClassLoaderStrategy(new SimpleClassLoaderStrategy(PluginAuthenticationProviderManagerTest.class.getClassLoader()));
        manager.addPluginLoader(new PluginLoader<LorrinixPlugin>() {
            public List<LorrinixPlugin> loadPlugins(Class<LorrinixPlugin> type, ClassLoader loader, ServiceLocator locator) {
                return Collections.<LorrinixPlugin>singletonList(plugin);
            }

            // The plugin lives in memory, so there is nothing to unload, start or stop.
            public void unloadPlugins(ClassLoader loader) { }
            public void start() { }
            public void stop() { }
        });
        return manager;
    }

    @Test
    public void addsPluginProvidersOnceEveryManagerHasStarted() {
        AuthenticationProvider existing = new AnonymousAuthenticationProvider();
        AuthenticationProvider pluginProvider = new AnonymousAuthenticationProvider();
        ProviderManager providerManager = new ProviderManager();
        providerManager.setProviders(Arrays.asList(existing));
        DefaultPluginManager<LorrinixPlugin> first = managerOf(pluginProvider);
        DefaultPluginManager<LorrinixPlugin> second = managerOf(null);

        PluginAuthenticationProviderManager manager = new PluginAuthenticationProviderManager();
        manager.setPluginManagers(Arrays.<PluginManager<LorrinixPlugin>>asList(first, second));
        manager.setAuthenticationManager(providerManager);
        // init is called before either manager starts, the order the assertions below rely on.
        manager.init();

        first.start();
        // With only the first manager started, the list still holds just the existing provider.
        assertEquals(Arrays.asList(existing), providerManager.getProviders());
        second.start();
        // Two providers: the existing one plus the first plugin's; the second plugin's null
        // provider adds no entry.
        assertEquals(2, providerManager.getProviders().size());
        assertTrue(providerManager.getProviders().containsAll(Arrays.asList(existing, pluginProvider)));
    }
}
