/*
 * Carries out generic entity loading, querying, counting, merging and removal over JPA, through
 * the JpaTemplate that JpaDaoSupport provides. Lookups and unpaged queries go through the
 * template. Paged queries open their own EntityManager from the template's factory and close it
 * before returning. In every query method a null parameter map means the query runs without
 * parameters. Saving merges and flushes at once, and removal merges an unmanaged object first so
 * it can be removed.
 */
package no.lorrinix.common.dao.impl;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import no.lorrinix.common.dao.GenericDao;

import org.springframework.dao.DataAccessException;
import org.springframework.orm.jpa.JpaTemplate;
import org.springframework.orm.jpa.support.JpaDaoSupport;
import org.springframework.stereotype.Repository;

/**
 * JPA based implementation of the GenericDao interface.
 * 
 */
@Repository("genericDao")
public class GenericJpaDao extends JpaDaoSupport implements GenericDao {

    @Override
    public <T, PK extends Serializable> T getByID(Class<T> type, PK ID) throws DataAccessException {
        // find returns null when no row has the given key, whereas getReference below may hand
        // back a lazy proxy that fails only when first accessed.
        return getJpaTemplate().find(type, ID);
    }

    @Override
    public <T, PK extends Serializable> T getReference(Class<T> type, PK ID) throws DataAccessException {
        return getJpaTemplate().getReference(type, ID);
    }

    @Override
    public <T> List<T> getByQuery(String query, Map<String, ?> params) throws DataAccessException {
        // Parameters are bound by name, so each map key must match a :name placeholder in the
        // query string.
        if (params != null) {
            return getJpaTemplate().findByNamedParams(query, params);
        } else {
            return getJpaTemplate().find(query);
        }
    }

    public <T> List<T> getByQuery(String query, Map<String, ?> params, int firstItem, int maxcount) throws DataAccessException {
        // A separate EntityManager is opened so first-result and max-results can be set on the
        // Query, and the finally block closes it even when the query throws.
        EntityManager em = getJpaTemplate().getEntityManagerFactory().createEntityManager();
        try {
            Query q = em.createQuery(query);
            if (params != null) {
                for (Map.Entry<String, ?> me : params.entrySet()) {
                    q.setParameter(me.getKey(), me.getValue());
                }
            }
            // firstItem is zero-based and maxcount caps the page size: firstItem 20 with maxcount
            // 10 returns rows 21 to 30.
            q.setFirstResult(firstItem);
            q.setMaxResults(maxcount);
            return (List<T>) q.getResultList();
        } finally {
            em.close();
        }
    }

    public <T> List<T> getByNamedQuery(String queryname, Map<String, ?> params) throws DataAccessException {
        if (params != null) {
            return getJpaTemplate().findByNamedQueryAndNamedParams(queryname, params);
        } else {
            return getJpaTemplate().findByNamedQuery(queryname);
        }
    }

    /**
     * Meant for count queries: the first row must be a Long, as a JPQL COUNT returns, and is
     * narrowed to int; a null or empty result gives 0.
     */
    public Integer getNumberByNamedQuery(String queryname, Map<String, ?> params) throws DataAccessException {
        List result;
        if (params != null) {
            result = getJpaTemplate().findByNamedQueryAndNamedParams(queryname, params);
        } else {
            result = getJpaTemplate().findByNamedQuery(queryname);
        }
        if (result != null && result.size() >= 1) {
        	return ((Long)result.get(0)).intValue();
        } else {
        	return 0;
        }
    }

    public <T> List<T> getByNamedQuery(String queryname, Map<String, ?> params, int firstItem, int maxcount) throws DataAccessException {
        EntityManager em = getJpaTemplate().getEntityManagerFactory().createEntityManager();
        try {
            Query q = em.createNamedQuery(queryname);
            if (params != null) {
                for (Map.Entry<String, ?> me : params.entrySet()) {
                    q.setParameter(me.getKey(), me.getValue());
                }
            }
            q.setFirstResult(firstItem);
            q.setMaxResults(maxcount);
            return (List<T>) q.getResultList();
        } finally {
            em.close();
        }
    }

    @Override
    public <T> void remove(T object) throws DataAccessException {
        JpaTemplate jpaTemplate = getJpaTemplate();
        // remove needs a managed instance, so an object the context does not hold is merged first
        // and the merged copy is removed.
        Object obj = jpaTemplate.contains(object) ? object : jpaTemplate.merge(object);
        jpaTemplate.remove(obj);
    }

    @Override
    public <T> T saveOrUpdate(T object) throws DataAccessException {
        T e = getJpaTemplate().merge(object);
        // Flushing right after merge sends the SQL now, so constraint errors surface in this call;
        // generated values appear on the returned copy, not on the argument.
        getJpaTemplate().flush();
        return e;
    }
}
