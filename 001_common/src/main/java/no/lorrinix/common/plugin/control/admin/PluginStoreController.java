/*
 * Admin web controller that shows and edits the string settings each loaded plugin keeps in its
 * PluginStore. On POST it walks every plugin of every plugin manager and compares each stored
 * setting with a request parameter named after the plugin uid and key. It stores the values that
 * changed and records those changes for the view. On every request it then reads all settings
 * again, so the page shows values after any update, and hands them with the default locale to a
 * fixed view. Both dependencies are autowired and must be set before requests arrive.
 */
package no.lorrinix.common.plugin.control.admin;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import no.lorrinix.common.plugin.LorrinixPlugin;

import org.kantega.jexmec.PluginManager;
import org.kantega.jexmec.store.PluginStore;
import org.kantega.jexmec.store.PluginStoreProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

/**
 * Controller for editing PluginStore settings
 * 
 */
public class PluginStoreController extends AbstractController {
    private PluginStoreProvider pluginStoreProvider;
    private List<PluginManager<LorrinixPlugin>> pluginManagers;
    private String view = "no/lorrinix/common/plugin/admin/pluginStore/edit";

    protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map<String, Object> model = new HashMap<String, Object>();
        // Only POST counts as a submission; a GET just displays the current settings.
        if (isFormSubmission(request)) {
            Map<String, String> updateMap = new HashMap<String, String>();
            for (PluginManager<LorrinixPlugin> pluginManager : pluginManagers) {
                for (LorrinixPlugin plugin : pluginManager.getPlugins()) {
                    PluginStore pluginStore = pluginStoreProvider.getStore(plugin);
                    // Only keys already in the store are checked, so the form cannot add new
                    // settings.
                    Set<String> keys = pluginStore.getStrings();
                    for (String key : keys) {
                        // For plugin uid "mail" and key "host" the form field must be named
                        // "mail-host".
                        String settingKey = plugin.getPluginUid().concat("-").concat(key);
                        String value = ServletRequestUtils.getStringParameter(request, settingKey, null);
                        String oldValue = pluginStore.getString(key, null);
                        // A setting changes only when the parameter is present, the stored value
                        // is non-null and the two differ; an absent field leaves the stored value
                        // as it is.
                        if (value != null && oldValue != null && !value.equals(oldValue)) {
                            pluginStore.setString(key, value);
                            // Records the change as old->new under the parameter name: "mail-host"
                            // maps to "a->b" when the value goes from "a" to "b".
                            updateMap.put(settingKey, oldValue.concat("->").concat(value));
                        }
                    }
                }
            }
            model.put("updatemap", updateMap);
        }

        // Plugins are map keys here, so plugins are told apart by their equals and hashCode.
        Map<LorrinixPlugin, Map<String, String>> pluginMaps = new HashMap<LorrinixPlugin, Map<String, String>>();
        for (PluginManager<LorrinixPlugin> pluginManager : pluginManagers) {
            for (LorrinixPlugin plugin : pluginManager.getPlugins()) {
                PluginStore pluginStore = pluginStoreProvider.getStore(plugin);
                pluginMaps.put(plugin, getKeyValueMap(pluginStore));
            }
        }
        model.put("plugins", pluginMaps);
        // The server's default locale is passed, not the request's.
        model.put("locale", Locale.getDefault());
        return new ModelAndView(view, model);
    }

    private Map<String, String> getKeyValueMap(PluginStore pluginStore) {
        Map<String, String> keyValueMap = new HashMap<String, String>();
        for (String key : pluginStore.getStrings()) {
            String value = pluginStore.getString(key, null);
            keyValueMap.put(key, value);
        }
        return keyValueMap;
    }

    /**
     * Protected so a subclass can change what counts as a form submission.
     */
    protected boolean isFormSubmission(HttpServletRequest request) {
        return "POST".equals(request.getMethod());
    }

    @Autowired
    public void setPluginStoreProvider(PluginStoreProvider pluginStoreProvider) {
        this.pluginStoreProvider = pluginStoreProvider;
    }

    @Autowired
    public void setPluginManagers(List<PluginManager<LorrinixPlugin>> pluginManagers) {
        this.pluginManagers = pluginManagers;
    }
}
