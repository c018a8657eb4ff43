/*
 * Provides a generic read/write service for one entity class by delegating to an injected
 * GenericDao, and it turns DAO failures into null or false results instead of exceptions. The
 * entity class passed to the constructor drives every lookup: it is the DAO's type argument, and
 * its simple name is the entity name in the external-ID query. The class-level transaction setting
 * lets reads join an existing transaction or run without one, read-only, while saveOrUpdate and
 * remove override it to require a writable transaction. The DAO must be set through its setter
 * before any method is called.
 */
package no.lorrinix.common.service.impl;

import java.util.List;

import no.lorrinix.common.dao.GenericDao;
import no.lorrinix.common.model.LorrinixObject;
import no.lorrinix.common.service.GenericService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

@Transactional(propagation = Propagation.SUPPORTS, isolation = Isolation.DEFAULT, readOnly = true)
public class GenericServiceImpl<T extends LorrinixObject> implements
		GenericService<T> {

	protected GenericDao genericDao;
	protected Class<T> type;
	
	protected static final Logger log = LoggerFactory.getLogger(GenericServiceImpl.class);

	public GenericServiceImpl(Class<T> type) {
		Assert.notNull(type, "The type of the generic service may not be null");
		this.type = type;
	}

	public T getEntity(Long id) {
		if(id==null){
			return null;
		}
		T entity = null;
		try{
			// A DataAccessException is only logged here, so a failed lookup and a missing row both
			// return null, and the info line below fires in both cases.
			entity = genericDao.getByID(type, id);
		}catch(DataAccessException dae){
			log.warn("Unable to get {} with ID {}", this.type.getSimpleName(), id);
		}
		if(entity==null){
			log.info("Unable to get {} witd ID {}, it might not exist!", this.type.getSimpleName(), id);
		}
		return entity;
	}
	
	@Override
	public T getEntityReference(Long id) {
		if(id==null){
			return null;
		}
		T entity = null;
		try{
			entity = genericDao.getReference(type, id);
		}catch(DataAccessException dae){
			log.warn("Unable to get reference to {} with ID {}", this.type.getSimpleName(), id);
		}
		return entity;
	}

	@Override
	public T getEntityByExternalID(Long id) {
		if(id == null){
			return null;
		}
		T returnEntity = null;
		
		try {
			List<T> potentialMatches = genericDao.getByQuery("select c from "
				+ type.getSimpleName()
				+ " c where c.externalID = "
				+ id, null);

			if (potentialMatches.size() > 1) {
				log.warn("More than one {} shares externalid {}", this.type.getSimpleName(), id);
				if (log.isInfoEnabled()) {
					log.info(potentialMatches.toString());
				}
			}
			// uniqueResult returns null when nothing matches and throws when there is more than
			// one match; for example, two rows with externalID 7 are logged above, then the throw
			// is caught below and null is returned.
			returnEntity = DataAccessUtils.uniqueResult(potentialMatches);
		} catch (DataAccessException dae) {
			log.warn("Unable to get object with externalID",  dae);
		}

		return returnEntity;
	}
    
	@Transactional(propagation = Propagation.REQUIRED, isolation = Isolation.DEFAULT, readOnly = false)
	public T saveOrUpdate(T entity) {
		if(log.isDebugEnabled()){
			log.debug(entity.toString());
		}
		try {
			return genericDao.saveOrUpdate(entity);
		} catch (DataAccessException e) {
			log.warn("Unable to persist entity {} with id {}", entity.toString(), entity.getID());
		}
		// Null is returned only when the DAO threw a DataAccessException.
		return null;
	}

	@Transactional(propagation = Propagation.REQUIRED, isolation = Isolation.DEFAULT, readOnly = false)
	public boolean remove(T entity) {
		boolean returned = false;
		try {
			genericDao.remove(entity);
			// This is set only after the DAO returns normally, so false means a
			// DataAccessException was caught.
			returned=true;
		} catch (DataAccessException e) {
			log.warn("Unable to remove entity {} with id {}", entity.toString(), entity.getID()); 
		}
		return returned;
	}

	@Autowired
	@Required
	public void setGenericDao(GenericDao genericDao) {
		this.genericDao = genericDao;
	}
}
