package de.evbenia.core.utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

/**
 * A list that any thread may change while others iterate over it.
 * <p>
 * Iterators are live: they see elements appended behind them, and they keep their place when
 * elements before them are inserted or removed, so nothing is skipped or repeated. If the list
 * shrinks between hasNext and next, next returns null instead of throwing, so loops end at a null
 * element. The list keeps track of its iterators until they are exhausted; a loop left early hands
 * its iterator back through {@link #finished(Iterator)}.
 * <p>
 * Every method locks an internal object, not the list, so <code>synchronized (list)</code> only
 * excludes other code that locks the list as well.
 * <p>
 * Create it as an anonymous subclass, e.g. <code>new ThreadsafeList&lt;Foo&gt;() {}</code>, or pass
 * the element class, so that {@link #clazz} is known and {@link #toArray()} gives a real Foo[].
 */
public class ThreadsafeList<E> extends AbstractList<E> implements RandomAccess {

	/** lastRet of an iterator that has returned nothing since its creation or last change. */
	private static final int NONE = -1;

	/** lastRet of an iterator whose last returned element was removed by someone else. */
	private static final int GONE = -2;

	/**
	 * Element class: the type argument of the generic superclass, the class given to the
	 * constructor, or Object if there is neither.
	 */
	public final Class<E> clazz;

	private final ArrayList<E> elements;

	private final Object lock = new Object();

	/** Registered iterators. Weak, so iterators abandoned without finished do not pile up. */
	private final List<WeakReference<Itr>> iterators = new ArrayList<WeakReference<Itr>>();

	/** Registry size at which cleared references are dropped. */
	private int purgeAt = 16;

	/**
	 * Reads the element class from the generic superclass, so create it as
	 * <code>new ThreadsafeList&lt;Foo&gt;() {}</code>.
	 */
	public ThreadsafeList() {
		this(10);
	}

	/**
	 * Like {@link #ThreadsafeList()}, with an initial capacity.
	 * 
	 * @param initialCapacity number of elements that fit before the storage grows
	 */
	public ThreadsafeList(int initialCapacity) {
		clazz = readElementClass();
		elements = new ArrayList<E>(initialCapacity);
	}

	/**
	 * For plain instantiation without a subclass body.
	 * 
	 * @param clazz the element class
	 */
	public ThreadsafeList(Class<E> clazz) {
		this.clazz = clazz;
		elements = new ArrayList<E>();
	}

	@SuppressWarnings("unchecked")
	private Class<E> readElementClass() {
		final Type superclass = getClass().getGenericSuperclass();
		if (superclass instanceof ParameterizedType) {
			Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
			if (type instanceof ParameterizedType)
				type = ((ParameterizedType) type).getRawType();
			if (type instanceof Class)
				return (Class<E>) type;
		}
		// a type variable, e.g. ThreadsafeList itself, has no class to read
		return (Class<E>) Object.class;
	}

	@SuppressWarnings("unchecked")
	private E[] newArray(int length) {
		return (E[]) Array.newInstance(clazz, length);
	}

	@Override
	public int size() {
		synchronized (lock) {
			return elements.size();
		}
	}

	@Override
	public boolean isEmpty() {
		synchronized (lock) {
			return elements.isEmpty();
		}
	}

	@Override
	public boolean contains(Object o) {
		synchronized (lock) {
			return elements.contains(o);
		}
	}

	@Override
	public int indexOf(Object o) {
		synchronized (lock) {
			return elements.indexOf(o);
		}
	}

	@Override
	public int lastIndexOf(Object o) {
		synchronized (lock) {
			return elements.lastIndexOf(o);
		}
	}

	/**
	 * Returns the element at the index, or null when the index lies outside the list, e.g.
	 * because the list shrank meanwhile.
	 */
	@Override
	public E get(int index) {
		synchronized (lock) {
			return index >= 0 && index < elements.size() ? elements.get(index) : null;
		}
	}

	@Override
	public E set(int index, E element) {
		synchronized (lock) {
			return elements.set(index, element);
		}
	}

	@Override
	public boolean add(E e) {
		synchronized (lock) {
			final int index = elements.size();
			elements.add(e);
			inserted(index, 1);
			return true;
		}
	}

	@Override
	public void add(int index, E element) {
		synchronized (lock) {
			elements.add(index, element);
			inserted(index, 1);
		}
	}

	/**
	 * Appends the elements of c; null elements are dropped.
	 */
	@Override
	public boolean addAll(Collection<? extends E> c) {
		final List<E> toAdd = withoutNulls(c);
		synchronized (lock) {
			final int index = elements.size();
			elements.addAll(toAdd);
			inserted(index, toAdd.size());
		}
		return !toAdd.isEmpty();
	}

	/**
	 * Inserts the elements of c at index; null elements are dropped.
	 */
	@Override
	public boolean addAll(int index, Collection<? extends E> c) {
		final List<E> toAdd = withoutNulls(c);
		synchronized (lock) {
			elements.addAll(index, toAdd);
			inserted(index, toAdd.size());
		}
		return !toAdd.isEmpty();
	}

	private List<E> withoutNulls(Collection<? extends E> c) {
		final List<E> result = new ArrayList<E>(c.size());
		for (E e : c) {
			if (e != null)
				result.add(e);
		}
		return result;
	}

	@Override
	public E remove(int index) {
		synchronized (lock) {
			return removeAt(index);
		}
	}

	@Override
	public boolean remove(Object o) {
		synchronized (lock) {
			final int index = elements.indexOf(o);
			if (index < 0)
				return false;
			removeAt(index);
			return true;
		}
	}

	private E removeAt(int index) {
		final E removed = elements.remove(index);
		removed(index, 1);
		return removed;
	}

	@Override
	protected void removeRange(int fromIndex, int toIndex) {
		synchronized (lock) {
			elements.subList(fromIndex, toIndex).clear();
			removed(fromIndex, toIndex - fromIndex);
		}
	}

	@Override
	public void clear() {
		synchronized (lock) {
			final int size = elements.size();
			elements.clear();
			removed(0, size);
		}
	}

	@Override
	public void sort(Comparator<? super E> c) {
		synchronized (lock) {
			elements.sort(c);
			modCount++;
		}
	}

	/**
	 * Cuts the list to newSize elements, or pads it with null up to newSize.
	 */
	public void setSize(int newSize) {
		synchronized (lock) {
			final int size = elements.size();
			if (newSize < size) {
				elements.subList(newSize, size).clear();
				removed(newSize, size - newSize);
			} else if (newSize > size) {
				for (int i = size; i < newSize; i++)
					elements.add(null);
				inserted(size, newSize - size);
			}
		}
	}

	/**
	 * @return the first element, or null if the list is empty
	 */
	public E getFirst() {
		synchronized (lock) {
			return elements.isEmpty() ? null : elements.get(0);
		}
	}

	/**
	 * @return the last element, or null if the list is empty
	 */
	public E getLast() {
		synchronized (lock) {
			return elements.isEmpty() ? null : elements.get(elements.size() - 1);
		}
	}

	/**
	 * @return the element after e, or null if e is the last one or not in the list
	 */
	public E getNext(E e) {
		synchronized (lock) {
			final int index = elements.indexOf(e);
			return index >= 0 && index + 1 < elements.size() ? elements.get(index + 1) : null;
		}
	}

	/**
	 * @return the element before e, or null if e is the first one or not in the list
	 */
	public E getPrev(E e) {
		synchronized (lock) {
			final int index = elements.indexOf(e);
			return index > 0 ? elements.get(index - 1) : null;
		}
	}

	/**
	 * @return the elements in an array of the element class
	 */
	@Override
	public E[] toArray() {
		synchronized (lock) {
			return elements.toArray(newArray(elements.size()));
		}
	}

	@Override
	public <T> T[] toArray(T[] a) {
		synchronized (lock) {
			return elements.toArray(a);
		}
	}

	/**
	 * @param length length of the result
	 * @return the first elements in an array of exactly that length, padded with null if the list
	 *         is shorter
	 */
	public E[] getCopy(int length) {
		synchronized (lock) {
			final E[] copy = newArray(length);
			final int count = Math.min(length, elements.size());
			for (int i = 0; i < count; i++)
				copy[i] = elements.get(i);
			return copy;
		}
	}

	@Override
	public Iterator<E> iterator() {
		return new Itr(0);
	}

	@Override
	public ListIterator<E> listIterator() {
		return new Itr(0);
	}

	@Override
	public ListIterator<E> listIterator(int index) {
		synchronized (lock) {
			if (index < 0 || index > elements.size())
				throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + elements.size());
			return new Itr(index);
		}
	}

	/**
	 * @return an iterator placed behind the last element, to be walked with hasPrevious and
	 *         previous
	 */
	public ListIterator<E> rearwardsIterator() {
		synchronized (lock) {
			return new Itr(elements.size());
		}
	}

	/**
	 * Hands back an iterator of this list that is left before its end, so the list stops keeping
	 * its place. Exhausted iterators are released without this call.
	 */
	public void finished(Iterator<E> it) {
		synchronized (lock) {
			if (it instanceof ThreadsafeList.Itr && ((Itr) it).list() == this)
				unregister((Itr) it);
		}
	}

	private void register(Itr it) {
		if (it.ref != null)
			return;
		if (iterators.size() >= purgeAt) {
			for (Iterator<WeakReference<Itr>> refs = iterators.iterator(); refs.hasNext();) {
				if (refs.next().get() == null)
					refs.remove();
			}
			purgeAt = Math.max(16, iterators.size() * 2);
		}
		it.ref = new WeakReference<Itr>(it);
		iterators.add(it.ref);
	}

	private void unregister(Itr it) {
		if (it.ref != null) {
			iterators.remove(it.ref);
			it.ref = null;
		}
	}

	/** Moves the registered iterators after count elements were inserted at index. */
	private void inserted(int index, int count) {
		modCount++;
		for (Iterator<WeakReference<Itr>> refs = iterators.iterator(); refs.hasNext();) {
			final Itr it = refs.next().get();
			if (it == null) {
				refs.remove();
				continue;
			}
			if (index < it.cursor)
				it.cursor += count;
			if (it.lastRet >= index)
				it.lastRet += count;
		}
	}

	/** Moves the registered iterators after count elements were removed from index on. */
	private void removed(int index, int count) {
		modCount++;
		final int end = index + count;
		for (Iterator<WeakReference<Itr>> refs = iterators.iterator(); refs.hasNext();) {
			final Itr it = refs.next().get();
			if (it == null) {
				refs.remove();
				continue;
			}
			if (it.cursor >= end)
				it.cursor -= count;
			else if (it.cursor > index)
				it.cursor = index;
			if (it.lastRet >= end)
				it.lastRet -= count;
			else if (it.lastRet >= index)
				it.lastRet = GONE;
		}
	}

	/**
	 * Live iterator; all state is read and changed under the list's lock.
	 */
	private class Itr implements ListIterator<E> {

		/** Index of the element next returns; previous returns the one before. */
		int cursor;

		/** Index of the element returned last, or NONE or GONE. */
		int lastRet = NONE;

		/** Entry in the registry, null while not registered. */
		WeakReference<Itr> ref;

		Itr(int index) {
			synchronized (lock) {
				cursor = index;
				register(this);
			}
		}

		ThreadsafeList<E> list() {
			return ThreadsafeList.this;
		}

		@Override
		public boolean hasNext() {
			synchronized (lock) {
				final boolean more = cursor < elements.size();
				// re-registered when elements are appended after it was exhausted
				if (more)
					register(this);
				else
					unregister(this);
				return more;
			}
		}

		/**
		 * @return the next element, or null if there is none left
		 */
		@Override
		public E next() {
			synchronized (lock) {
				if (cursor >= elements.size()) {
					unregister(this);
					lastRet = NONE;
					return null;
				}
				lastRet = cursor;
				return elements.get(cursor++);
			}
		}

		@Override
		public boolean hasPrevious() {
			synchronized (lock) {
				final boolean more = cursor > 0 && !elements.isEmpty();
				if (more)
					register(this);
				else
					unregister(this);
				return more;
			}
		}

		/**
		 * @return the previous element, or null if there is none left
		 */
		@Override
		public E previous() {
			synchronized (lock) {
				// an iterator that was not registered may lie behind the end
				cursor = Math.min(cursor, elements.size());
				if (cursor <= 0) {
					unregister(this);
					lastRet = NONE;
					return null;
				}
				lastRet = --cursor;
				return elements.get(cursor);
			}
		}

		@Override
		public int nextIndex() {
			synchronized (lock) {
				return cursor;
			}
		}

		@Override
		public int previousIndex() {
			synchronized (lock) {
				return cursor - 1;
			}
		}

		/**
		 * Removes the element returned last. Does nothing if another caller has removed it already.
		 */
		@Override
		public void remove() {
			synchronized (lock) {
				if (lastRet == GONE)
					return;
				if (lastRet < 0)
					throw new IllegalStateException();
				removeAt(lastRet);
				lastRet = NONE;
			}
		}

		@Override
		public void set(E e) {
			synchronized (lock) {
				if (lastRet < 0)
					throw new IllegalStateException();
				elements.set(lastRet, e);
			}
		}

		@Override
		public void add(E e) {
			synchronized (lock) {
				final int index = Math.min(cursor, elements.size());
				elements.add(index, e);
				inserted(index, 1);
				cursor = index + 1;
				lastRet = NONE;
			}
		}
	}
}
