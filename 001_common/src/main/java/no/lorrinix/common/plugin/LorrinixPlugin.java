package no.lorrinix.common.plugin;

import org.kantega.jexmec.Plugin;
import org.springframework.security.providers.AuthenticationProvider;

/**
 * A plugin that may offer an AuthenticationProvider to the host.
 */
public interface LorrinixPlugin extends Plugin {
    /**
     * @return the plugin's AuthenticationProvider, or null if it has none
     */
    AuthenticationProvider getAuthenticationProvider();
}
