package de.evbenia.core.pool;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * <p>Generic factory for pooled elements. Introduces localized pool
 * in order to avoid collisions across element types.</p>
 *
 */
public abstract class PooledElementFactory<E extends IPooledElement> {

    /**
     * Immediate access to unused objects.
     */
    private Set<E> pool = new HashSet<>();

    /**
     * Object needs to provide a default constructor and an init
     * method, if needed. This way, a single method can be used to
     * encapsulate the needs for object instance creation.
     *
     * @return A fully initialized instance of an object.
     */
    public abstract E createPooledElement();

    /**
     * Returns element from pool if possible or creates a new element
     * by invoking {@link #createPooledElement}. Objects must be set to
     * a well-defined state.
     *
     * @return Element from pool.
     */
    public synchronized E getPooledElement() {

        E element = null;

        // Only new elements get setFactory. Reused ones keep the factory assigned when they were
        // created.
        if (pool.isEmpty()) {
            element = createPooledElement();
            element.setFactory(this);
            return element;
        }
        else {
            // HashSet order is unspecified, so any pooled element may come back. The caller must
            // reset its state.
            Iterator<E> it = pool.iterator();
            element = it.next();
            it.remove();
            return element;
        }

    }

    /**
     * Return pooled element back to pool so it becomes reusable.
     *
     * @param pooledElement Element to be returned to pool.
     */
    public synchronized void returnToPool(IPooledElement pooledElement) {
        // The pool is a set, so returning the same element twice leaves a single entry.
        pool.add((E)pooledElement);
    }
    
}
