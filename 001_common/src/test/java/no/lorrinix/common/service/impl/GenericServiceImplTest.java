/*
 * Runs GenericService and GenericJpaDao against the Spring context in service-context.xml with the
 * Thing test entity: saving, finding by ID and external ID, removing, and paging and counting
 * through named and ad hoc JPQL queries.
 */
package no.lorrinix.common.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import no.lorrinix.common.dao.impl.GenericJpaDao;
import no.lorrinix.common.service.GenericService;

import org.hibernate.ejb.HibernateEntityManagerFactory;
import org.hibernate.stat.Statistics;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("/service-context.xml")
public class GenericServiceImplTest {
    @Autowired
    private GenericService<Thing> thingService;
    @Autowired
    private GenericJpaDao genericDao;

    @Test
    public void savesFindsAndRemoves() {
        Thing saved = thingService.saveOrUpdate(new Thing("lamp", 41L));
        assertNotNull(saved.getID());
        assertEquals(saved, thingService.getEntity(saved.getID()));
        // Lookup by external ID finds the saved row for 41 and gives null for 40, which no row
        // has.
        assertEquals(saved, thingService.getEntityByExternalID(41L));
        assertNull(thingService.getEntityByExternalID(40L));

        thingService.saveOrUpdate(new Thing("lamp copy", 41L));
        // Once two Things share external ID 41, the lookup gives null instead of either of them.
        assertNull(thingService.getEntityByExternalID(41L));

        assertTrue(thingService.remove(saved));
        assertNull(thingService.getEntity(saved.getID()));
    }

    @Test
    public void pagesAndCountsWithNamedQueries() {
        // Hibernate statistics are reached through the JPA template's entity manager factory and
        // enabled before the DAO calls, so session opens and closes are counted from here on.
        Statistics statistics = ((HibernateEntityManagerFactory) genericDao.getJpaTemplate().getEntityManagerFactory())
                .getSessionFactory().getStatistics();
        statistics.setStatisticsEnabled(true);
        for (int i = 0; i < 5; i++) {
            thingService.saveOrUpdate(new Thing("chair", null));
        }
        Map<String, String> params = Collections.singletonMap("name", "chair");
        List<Thing> all = genericDao.getByNamedQuery("Thing.byName", params);
        assertEquals(5, all.size());
        assertEquals(5, genericDao.getNumberByNamedQuery("Thing.countByName", params).intValue());

        // Paging arguments are first result, then page size: skipping 2 of the 5 chairs and taking
        // 2 gives the third and fourth in ID order.
        List<Thing> page = genericDao.getByNamedQuery("Thing.byName", params, 2, 2);
        assertEquals(all.subList(2, 4), page);
        // Starting at 4 with room for 10 leaves only the fifth chair.
        List<Thing> queried = genericDao.getByQuery("select t from Thing t where t.name = :name order by t.ID", params, 4, 10);
        assertEquals(all.subList(4, 5), queried);
        // Equal counts mean every session the DAO opened was closed again.
        assertEquals(statistics.getSessionOpenCount(), statistics.getSessionCloseCount());
    }
}
