package no.lorrinix.common.service;

import no.lorrinix.common.model.LorrinixObject;

/**
 * Typed service over the GenericDao. Failures give null or false.
 */
public interface GenericService<T extends LorrinixObject> {
    T getEntity(Long id);

    T getEntityReference(Long id);

    /**
     * Gives null when no entity, or more than one, has this external ID.
     */
    T getEntityByExternalID(Long id);

    T saveOrUpdate(T entity);

    boolean remove(T entity);
}
