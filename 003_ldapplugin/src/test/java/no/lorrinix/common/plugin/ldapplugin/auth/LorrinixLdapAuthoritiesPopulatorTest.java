/*
 * Starts an in-memory LDAP server with two groups under ou=groups, each listing members by
 * memberID and naming a role. It then checks which roles LorrinixLdapAuthoritiesPopulator grants a
 * user from the user's employeeNumber attribute. Member 7 is in both groups and member 8 only in
 * photo; a missing, unmatched or non-numeric number gives an empty set.
 */
package no.lorrinix.common.plugin.ldapplugin.auth;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DistinguishedName;
import org.springframework.security.GrantedAuthority;
import org.springframework.security.ldap.DefaultSpringSecurityContextSource;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

public class LorrinixLdapAuthoritiesPopulatorTest {
    private InMemoryDirectoryServer server;
    private LorrinixLdapAuthoritiesPopulator populator;

    @Before
    public void startServer() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=org");
        // Without a schema the server accepts the ad hoc memberID and roleName attributes.
        config.setSchema(null);
        // Port 0 lets the system pick a free port, read back with getListenPort.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getLoopbackAddress(), 0, null));
        server = new InMemoryDirectoryServer(config);
        server.add("dn: dc=example,dc=org", "objectClass: top", "objectClass: domain", "dc: example");
        server.add("dn: ou=groups,dc=example,dc=org", "objectClass: organizationalUnit", "ou: groups");
        server.add("dn: cn=web,ou=groups,dc=example,dc=org", "objectClass: top", "cn: web", "memberID: 7", "roleName: Web editor");
        server.add("dn: cn=photo,ou=groups,dc=example,dc=org", "objectClass: top", "cn: photo", "memberID: 7", "memberID: 8", "roleName: Photographer");
        server.startListening();

        DefaultSpringSecurityContextSource contextSource = new DefaultSpringSecurityContextSource(
                "ldap://127.0.0.1:" + server.getListenPort() + "/dc=example,dc=org");
        // afterPropertiesSet prepares the context source before the populator uses it.
        contextSource.afterPropertiesSet();
        populator = new LorrinixLdapAuthoritiesPopulator(contextSource, "ou=groups");
    }

    @After
    public void stopServer() {
        server.shutDown(true);
    }

    private Set<String> roles(String employeeNumber) {
        DirContextAdapter user = new DirContextAdapter(new DistinguishedName("uid=user,ou=people"));
        if (employeeNumber != null) {
            user.setAttributeValue("employeeNumber", employeeNumber);
        }
        Set<String> roles = new HashSet<String>();
        for (GrantedAuthority authority : populator.getGrantedAuthorities(user, "user")) {
            roles.add(authority.getAuthority());
        }
        return roles;
    }

    @Test
    public void rolesComeFromGroupsOfTheEmployeeNumber() {
        // roleName values become upper-case role names with underscores for spaces and a ROLE_
        // prefix, so "Web editor" gives ROLE_WEB_EDITOR; the value "employeeNumber: 007" matches
        // memberID 7.
        assertEquals(new HashSet<String>(java.util.Arrays.asList("ROLE_WEB_EDITOR", "ROLE_PHOTOGRAPHER")),
                roles("employeeNumber: 007"));
        // No group lists member 9.
        assertEquals(new HashSet<String>(), roles("9"));
    }

    @Test
    public void missingOrNonNumericEmployeeNumberGivesNoRoles() {
        assertEquals(new HashSet<String>(), roles(null));
        // "E-7" gives no roles and no error, though it contains 7.
        assertEquals(new HashSet<String>(), roles("E-7"));
    }
}
