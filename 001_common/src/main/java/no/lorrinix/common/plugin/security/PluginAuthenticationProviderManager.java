/*
 * Listens to several plugin managers and, once each has reported a start, merges the
 * AuthenticationProviders of all their plugins into the shared ProviderManager. init must be
 * called after both setters, so the listener is registered on every manager. A counter of start
 * events decides when to act: the merge happens only on the call that brings the counter to the
 * number of managers. Class loader events are ignored.
 */
package no.lorrinix.common.plugin.security;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import no.lorrinix.common.plugin.LorrinixPlugin;

import org.kantega.jexmec.PluginManager;
import org.kantega.jexmec.PluginManagerListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.providers.AuthenticationProvider;
import org.springframework.security.providers.ProviderManager;

/**
 * {@link PluginManagerListener} that manages the ProviderManager.
 * Supports an arbitrary number of PluginManagers. Once all of them have
 * started, it adds the AuthenticationProvider of each plugin that has one
 * to the main ProviderManager. 
 * 
 */
public class PluginAuthenticationProviderManager implements PluginManagerListener<LorrinixPlugin> {
    private List<PluginManager<LorrinixPlugin>> pluginManagers;
    private ProviderManager authenticationManager;
    /**
     * Counts pluginManagerStarted calls and is never reset, so start events beyond the manager
     * count do not rebuild the provider list.
     */
    private int pluginManagersStarted = 0;

    public void init(){
    	for(PluginManager<LorrinixPlugin> pm: pluginManagers){
    		pm.addPluginManagerListener(this);
    	}
    }
    
    @Autowired
    public void setPluginManagers(List<PluginManager<LorrinixPlugin>> pluginManagers) {
        this.pluginManagers = pluginManagers;
    }
    
    @Autowired
    public void setAuthenticationManager(ProviderManager authenticationManager) {
        this.authenticationManager = authenticationManager;
    }

    public void pluginManagerStarted() {
        // With three managers, the third start event triggers the merge and the first two do
        // nothing; an empty manager list never matches, since the counter is at least 1 after the
        // increment.
        if(++pluginManagersStarted == pluginManagers.size()){
        	// The set drops a provider that is already present; the final list follows HashSet
        	// iteration order, not the order in which providers were added.
        	Set<AuthenticationProvider> providers = new HashSet<AuthenticationProvider>();
        	// An IllegalArgumentException from reading the existing providers is swallowed,
        	// leaving the set to hold only plugin providers.
        	try{
        		providers.addAll(authenticationManager.getProviders());
        	} catch(IllegalArgumentException iae){ }
        	for(PluginManager<LorrinixPlugin> pm: pluginManagers){
        		for (LorrinixPlugin plugin : pm.getPlugins()) {
        	        AuthenticationProvider provider = plugin.getAuthenticationProvider();
        	        if (provider != null) {
        	            providers.add(provider);
        	        }
        	    }
        	}
        	// Replaces the provider list with the merged set; providers registered earlier stay in
        	// it because they were copied into the set first.
        	authenticationManager.setProviders(new LinkedList<AuthenticationProvider>(providers));
        }
    }

    public void classLoaderAdded(ClassLoader classLoader) { }
    public void classLoaderRemoved(ClassLoader classLoader) { }
}
