/*
 * Base class for JPA-mapped entities, giving each one a table-generated ID, a creation timestamp,
 * an optimistic-lock version and an optional external ID. Equality and hashing both use getUuid,
 * which combines the runtime class with the ID. So two unsaved instances of the same class are
 * equal, and an instance's hash code changes once an ID is assigned. compareTo orders by ID alone.
 */
package no.lorrinix.common.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Version;

import org.compass.annotations.SearchableId;

@MappedSuperclass
public abstract class LorrinixObject implements Serializable, Comparable {

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @SearchableId
    protected Long ID;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(nullable = false)
    protected Calendar timeCreated = new GregorianCalendar();

    /**
     * JPA manages this counter for optimistic locking.
     */
    @Version
    protected Integer version;

    @Basic(optional = true)
    @Column(name = "externalid")
    protected Long externalID;

    public String getUuid() {
        if (this.getID() == null) {
            // Class.toString adds a "class " prefix, so an unsaved entity yields "class <fully
            // qualified name> #_new", and a saved one with ID 5 yields the same prefix followed by
            // " #5".
            return this.getClass() + " #_new";
        }
        return this.getClass() + " #" + this.getID();
    }

    public abstract String toString();

    @Override
    public final int hashCode() {
        // Uses the same string as equals, so equal objects always share a hash code.
        return getUuid().hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test is already false for null.
        if (o == null || !(o instanceof LorrinixObject)) {
            return false;
        }

        LorrinixObject that = (LorrinixObject) o;

        return getUuid().equals(that.getUuid());
    }

    /**
     * Orders by ID only. Throws if either ID is null or the argument is not a LorrinixObject.
     */
    @Override
    public int compareTo(Object o) {
        LorrinixObject that = (LorrinixObject) o;
        return this.getID().compareTo(that.getID());
    }

    public Long getID() {
        return ID;
    }

    public void setID(Long ID) {
        this.ID = ID;
    }

    public Long getExternalID() {
        return externalID;
    }

    public void setExternalID(Long externalID) {
        this.externalID = externalID;
    }

    public Calendar getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(Calendar timeCreated) {
        this.timeCreated = timeCreated;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }
}
