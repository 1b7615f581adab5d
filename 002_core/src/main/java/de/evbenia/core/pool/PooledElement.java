package de.evbenia.core.pool;

/**
 * <p>Implements general functionality of pooled element.</p>
 *
 */
public abstract class PooledElement implements IPooledElement {

    /**
     * Related factory to construct and return this element to.
     */
    private PooledElementFactory<? extends IPooledElement> factory;

    /**
     * @param factory Factory to assign.
     */
    public void setFactory(
            PooledElementFactory<? extends IPooledElement> factory) {
        // Kept so that release can hand this element back to the factory that created it.
        this.factory = factory;
    }

    /**
     * Releases the object and returns the element to the pool.
     */
    public void release() {
        // Cleanup runs before the element re-enters the pool. Without a factory, release only
        // disposes.
        dispose();
        if (factory != null) {
            factory.returnToPool(this);
        }
    }

}
