package no.lorrinix.common.plugin;

import org.kantega.jexmec.AbstractPlugin;
import org.springframework.security.providers.AuthenticationProvider;

/**
 * Base class for plugins. The AuthenticationProvider is handed in by the
 * plugin's Spring descriptor.
 */
public abstract class LorrinixPluginAdapter extends AbstractPlugin implements LorrinixPlugin {
    /**
     * Stays null until the plugin's Spring descriptor calls the setter, so a plugin without a
     * provider reports none.
     */
    private AuthenticationProvider authenticationProvider;

    protected LorrinixPluginAdapter(String pluginUid) {
        super(pluginUid);
    }

    public AuthenticationProvider getAuthenticationProvider() {
        return authenticationProvider;
    }

    public void setAuthenticationProvider(AuthenticationProvider authenticationProvider) {
        this.authenticationProvider = authenticationProvider;
    }
}
