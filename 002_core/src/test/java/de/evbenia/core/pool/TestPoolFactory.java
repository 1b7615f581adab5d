/*
 * Checks that the factory creates elements while its pool is empty, takes a released element back
 * and hands that same instance out again. It reads the factory's pool set through the path "pool"
 * and checks its size after each release.
 */
package de.evbenia.core.pool;

import de.evbenia.core.reflection.ReflectionHelper;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import org.junit.Test;

/**
 * Tests the pooling factory implementations.
 *
 */
public class TestPoolFactory {

    /**
     * Sample pooled element with disposal.
     */
    class Entity extends PooledElement {

        public boolean inUse;

        public Entity() {
            inUse = true;
        }

        public void dispose() {
            // release calls this before the element goes back into the pool, so a pooled entity
            // reads as not in use.
            inUse = false;
        }
    }

    /**
     * Tests the general behavior of creating new instances and
     * returning them for reuse.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void testPooling() {

        PooledElementFactory<Entity> f = new PooledElementFactory<Entity>() {
            @Override
            public Entity createPooledElement() {
                return new Entity();
            }
        };

        Entity e1,e2,e3;
        e1 = f.getPooledElement();
        e2 = f.getPooledElement();

        // This is the factory's own set, so later size checks see each release.
        Set<PooledElement> pool = (Set<PooledElement>)
                ReflectionHelper.getValue("pool", f);
        assertEquals(0, pool.size());
        assertEquals(true, e1.inUse);
        assertEquals(true, e2.inUse);

        e1.release();
        assertEquals(1, pool.size());
        assertEquals(false, e1.inUse);

        e3 = f.getPooledElement();
        // The pool held only e1, so this request removes and returns it instead of creating a new
        // element.
        assertEquals(e1, e3);

        // now return everything to pool
        e2.release();
        e3.release();
        // Two, not three: e3 is e1, and the set keeps one entry for it.
        assertEquals(2, pool.size());

        assertEquals(true, pool.contains(e1));
        assertEquals(true, pool.contains(e2));
        assertEquals(true, pool.contains(e3));

        assertEquals(false, e2.inUse);
        assertEquals(false, e3.inUse);

    }

}
