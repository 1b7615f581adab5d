package de.evbenia.core.pool;

/**
 * <p>Simple object interface that provides pooling utilities.
 * Implementors use the method {@link #setFactory} to provide a
 * reference back to the factory. The {@link #release} method will be
 * invoked to return the pool element back into the pool for reuse.
 * </p><p>
 * This application allows you to avoid the repeated construction and
 * disposing of objects. Each object must manage itself, i.e., be
 * self-contained, so that it can be pooled without side effects. For
 * instance, an object must release all instance references to other
 * objects before it can be registered in the pool.
 * </p><p>
 * A concrete example using identity maps with database entity
 * implementations caches identity objects. In this way, the
 * construction and inflation of identity objects is only performed
 * for genuinely new objects.
 * </p>
 *
 */
public interface IPooledElement {

    /**
     * Invoked by factory on construction. Allows the pooled element
     * to be aware of its factory.
     *
     * @param factory Reference to the factory.
     */
    public void setFactory(PooledElementFactory<? extends IPooledElement> factory);

    /**
     * Essentially the same as dispose. Typical usage is
     * <code>dispose(); factory.returnToPool(this);</code>
     */
    public void release();

    /**
     * Instance clean up.
     */
    public void dispose();

}
