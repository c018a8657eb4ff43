/*
 * JPA entity for the service tests, carrying a name and the inherited external ID, with named
 * queries that list the Things of one name in ID order and count them.
 */
package no.lorrinix.common.service.impl;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import no.lorrinix.common.model.LorrinixObject;

@Entity
@NamedQueries({
    @NamedQuery(name = "Thing.byName", query = "select t from Thing t where t.name = :name order by t.ID"),
    @NamedQuery(name = "Thing.countByName", query = "select count(t) from Thing t where t.name = :name")
})
public class Thing extends LorrinixObject {
    private String name;

    public Thing() {
    }

    public Thing(String name, Long externalID) {
        this.name = name;
        this.externalID = externalID;
    }

    public String toString() {
        return "Thing " + name;
    }
}
