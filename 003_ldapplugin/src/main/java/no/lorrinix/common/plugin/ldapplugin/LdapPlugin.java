/*
 * Defines a plugin whose constructor passes its own package name as identifier, then sets a
 * display name and description.
 */
package no.lorrinix.common.plugin.ldapplugin;

import no.lorrinix.common.plugin.LorrinixPluginAdapter;

/**
 * The constructor is protected, so only subclasses and code in this package can create instances.
 */
public class LdapPlugin extends LorrinixPluginAdapter {

    /**
     * Initializes plugin.
     */
    protected LdapPlugin() {
        super("no.lorrinix.common.plugin.ldapplugin");

        // Set plugin name and description
        setPluginName("Ldap Plugin");
        setPluginDescription("Provides LDAP support to Aranea.");
    }
}
