/*
 * Checks LorrinixObject's identity rules: equal objects need the same class and ID and share a
 * hash code, while compareTo orders by ID alone, so an Apple and a Pear with ID 2 compare as 0 yet
 * are not equal.
 */
package no.lorrinix.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LorrinixObjectTest {
    static class Apple extends LorrinixObject {
        Apple(Long id) {
            ID = id;
        }

        public String toString() {
            return "Apple " + ID;
        }
    }

    static class Pear extends Apple {
        Pear(Long id) {
            super(id);
        }
    }

    @Test
    public void equalityAndOrderFollowClassAndID() {
        assertEquals(new Apple(1L), new Apple(1L));
        assertEquals(new Apple(1L).hashCode(), new Apple(1L).hashCode());
        assertFalse(new Apple(1L).equals(new Apple(2L)));
        assertFalse(new Apple(1L).equals(new Pear(1L)));
        assertTrue(new Apple(1L).compareTo(new Apple(2L)) < 0);
        assertEquals(0, new Apple(2L).compareTo(new Pear(2L)));
    }
}
