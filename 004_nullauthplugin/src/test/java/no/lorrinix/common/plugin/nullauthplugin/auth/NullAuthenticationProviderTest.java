/*
 * Checks that NullAuthenticationProvider takes part only when the developermode system property is
 * "true", and then accepts any username and password, returning an authenticated token with them
 * and 18 authorities.
 */
package no.lorrinix.common.plugin.nullauthplugin.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.springframework.security.Authentication;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;

public class NullAuthenticationProviderTest {
    /**
     * System properties are shared by the whole JVM, so the value at construction is kept and put
     * back after the test.
     */
    private final String developerMode = System.getProperty("developermode");

    @After
    public void restoreDeveloperMode() {
        if (developerMode == null) {
            System.clearProperty("developermode");
        } else {
            System.setProperty("developermode", developerMode);
        }
    }

    @Test
    public void logsAnyoneInWithEveryRoleOnlyInDeveloperMode() {
        NullAuthenticationProvider provider = new NullAuthenticationProvider();
        // supports reads the property when called, not when the provider is built; absent and
        // "false" both switch it off.
        System.clearProperty("developermode");
        assertFalse(provider.supports(UsernamePasswordAuthenticationToken.class));
        System.setProperty("developermode", "false");
        assertFalse(provider.supports(UsernamePasswordAuthenticationToken.class));

        System.setProperty("developermode", "true");
        assertTrue(provider.supports(UsernamePasswordAuthenticationToken.class));
        Authentication auth = provider.authenticate(new UsernamePasswordAuthenticationToken("ola", "secret"));
        assertEquals("ola", auth.getPrincipal());
        assertEquals("secret", auth.getCredentials());
        assertTrue(auth.isAuthenticated());
        assertEquals(18, auth.getAuthorities().length);
        // The last of the 18 authorities is ROLE_USER.
        assertEquals("ROLE_USER", auth.getAuthorities()[17].getAuthority());
    }
}
