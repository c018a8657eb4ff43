package no.lorrinix.common.dao;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

/**
 * Data access for any persistent type.
 */
public interface GenericDao {
    <T, PK extends Serializable> T getByID(Class<T> type, PK ID) throws DataAccessException;

    <T, PK extends Serializable> T getReference(Class<T> type, PK ID) throws DataAccessException;

    <T> List<T> getByQuery(String query, Map<String, ?> params) throws DataAccessException;

    <T> void remove(T object) throws DataAccessException;

    <T> T saveOrUpdate(T object) throws DataAccessException;
}
