/*
 * Authenticates any request without checking credentials, granting every role in a fixed list. It
 * claims support only while the system property developermode is exactly "true". The returned
 * token keeps the caller's principal and credentials.
 */
package no.lorrinix.common.plugin.nullauthplugin.auth;

import java.util.LinkedList;
import java.util.List;

import org.springframework.security.Authentication;
import org.springframework.security.AuthenticationException;
import org.springframework.security.GrantedAuthority;
import org.springframework.security.providers.AuthenticationProvider;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;

public class NullAuthenticationProvider implements AuthenticationProvider {

	/**
	 * Each name becomes one authority, in this order, in every token.
	 */
	private String[] roles = { "ROLE_MASKINIST", "ROLE_ANSVARLIG_REDAKTØR", "ROLE_KULTURREDAKTØR",
			"ROLE_NYHETSREDAKTØR", "ROLE_REPORTASJEREDAKTØR", "ROLE_ANNONSEANSVARLIG", "ROLE_LAYOUT",
			"ROLE_FOTOGRAF", "ROLE_ILLUSTRATØR", "ROLE_DATA", "ROLE_ANNONSE", "ROLE_ØKONOMI", "ROLE_KORREKTUR",
			"ROLE_GJENGSJEF", "ROLE_SIVILARBEIDER", "ROLE_DEBATT-_OG_KRONIKKANSVARLIG", "ROLE_OVERSETTER", "ROLE_USER" };

	/**
	 * Does no developermode check of its own; that check is only in supports.
	 */
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		return new UsernamePasswordAuthenticationToken(authentication.getPrincipal(), authentication
				.getCredentials(), createGrantedAuthority());
	}

	public boolean supports(Class authentication) {
		String devmode = System.getProperty("developermode");
		// Case-sensitive: "TRUE" or an unset property both give false, whatever class is passed.
		return devmode != null && devmode.equals("true");
	}

	private GrantedAuthority[] createGrantedAuthority() {
		List<GrantedAuthority> gas = new LinkedList<GrantedAuthority>();
		for (final String ga : roles) {
			// A new authority object is built per role on every call, capturing that role string.
			gas.add(new GrantedAuthority() {

				@Override
				public String getAuthority() {
					return ga;
				}

				public int compareTo(Object o) {
					return ga.compareTo(((GrantedAuthority) o).getAuthority());
				}

			});
		}
		return gas.toArray(new GrantedAuthority[gas.size()]);
	}
}
