/*
 * Registers the plugin under its package identifier with a display name and description; the
 * protected constructor limits creation to subclasses and same-package code.
 */
package no.lorrinix.common.plugin.nullauthplugin;

import no.lorrinix.common.plugin.LorrinixPluginAdapter;

public class NullAuthPlugin extends LorrinixPluginAdapter {

	protected NullAuthPlugin() {
		super("no.lorrinix.common.plugin.nullauthplugin");
		setPluginName("Null Auth Plugin");
		setPluginDescription("Provides a Authentication that is true if systemproperty 'developermode' is set to true");
	}
}
