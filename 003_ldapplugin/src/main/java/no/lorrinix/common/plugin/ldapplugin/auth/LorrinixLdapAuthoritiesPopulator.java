package no.lorrinix.common.plugin.ldapplugin.auth;

import java.util.HashSet;
import java.util.Set;

import org.springframework.ldap.core.ContextSource;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.security.GrantedAuthority;
import org.springframework.security.GrantedAuthorityImpl;
import org.springframework.security.ldap.SpringSecurityLdapTemplate;
import org.springframework.security.ldap.populator.DefaultLdapAuthoritiesPopulator;

public class LorrinixLdapAuthoritiesPopulator extends DefaultLdapAuthoritiesPopulator {

    public LorrinixLdapAuthoritiesPopulator(ContextSource contextSource, String groupSearchBase) {
        super(contextSource, groupSearchBase);

    }

    @Override
    protected Set getAdditionalRoles(DirContextOperations user, String username) {
        // A user without a numeric employeeNumber gets no additional roles. A value may start with
        // its own attribute name, which is removed before parsing.
        String employeeNumberString = user.getStringAttribute("employeeNumber");
        if (employeeNumberString == null) {
            return new HashSet<GrantedAuthority>();
        }

        // Remove silly beginning
        employeeNumberString = employeeNumberString.replaceFirst("employeeNumber: ", "");

        // Parsing drops leading zeros, so "007" searches as "memberID=7".
        Long employeeNumber;
        try {
            employeeNumber = Long.parseLong(employeeNumberString);
        } catch (NumberFormatException e) {
            return new HashSet<GrantedAuthority>();
        }

        SpringSecurityLdapTemplate ldapTemplate = new SpringSecurityLdapTemplate(getContextSource());

        String groupSearchFilter = "memberID=" + employeeNumber;

        // Get the roles the user has
        Set<String> userRoles = ldapTemplate.searchForSingleAttributeValues(getGroupSearchBase(),
                groupSearchFilter, new String[]{user.getDn().toString(), username}, "roleName");

        // Convert roles to GrantedAuthorities
        Set<GrantedAuthority> set = new HashSet<GrantedAuthority>();
        for (String role : userRoles) {
            // Upper-cased with spaces turned to underscores, so "Web editor" becomes
            // "ROLE_WEB_EDITOR".
            set.add(new GrantedAuthorityImpl("ROLE_" + role.toUpperCase().replaceAll(" ", "_")));
        }

        return set;
    }

}
