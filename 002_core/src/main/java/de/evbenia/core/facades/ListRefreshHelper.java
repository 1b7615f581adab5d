package de.evbenia.core.facades;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Helper class for a{@link IFacade} to provide the refresh of an complete list
 * if one of their childs was modified.
 *
 * @param <REF>
 *            the domain object type
 * @param <CLIENT>
 *            the facade type
 */
public abstract class ListRefreshHelper<REF, CLIENT extends IFacade<REF>> {

	/**
	 * Refresh the facades so that they match the given domain objects.
	 *
	 * @param referenceList
	 *            the domain objects
	 * @param clients
	 *            the facades to update
	 */
	public void refresh(final REF[] referenceList, final Collection<CLIENT> clients) {
		// The array is only viewed as a list here; the collection overload copies it before use.
		refresh(Arrays.asList(referenceList), clients);
	}

	/**
	 * Refresh the facades so that they match the given domain objects.
	 *
	 * @param referenceList
	 *            the domain objects
	 * @param clients
	 *            the facades to update
	 */
	public void refresh(final Collection<REF> referenceList, final Collection<CLIENT> clients) {
		// Work on a copy taken under the list's lock. Matched elements are removed from the copy,
		// so whatever is left still needs a new facade.
		final List<REF> tempElements = new ArrayList<REF>();
		synchronized (referenceList) {
			tempElements.addAll(referenceList);
		}

		synchronized (clients) {
			// Iterate a copy because clients is modified inside the loop.
			final List<CLIENT> tempClients = new ArrayList<CLIENT>();
			tempClients.addAll(clients);
			for (final CLIENT client : tempClients) {
				// Matching goes through contains/remove, so by equals. With duplicate domain
				// objects, each facade consumes one occurrence and any surplus gets a new facade.
				// A null entry is removed and passed to notifyRemoved as null.
				if (client != null && tempElements.contains(client.getElement())) {
					tempElements.remove(client.getElement());
					if (notifyChanged(client)) {
						client.refresh();
					} else {
						// A rejected facade is dropped without notifyRemoved. Its element is
						// already out of tempElements, so no replacement is created.
						clients.remove(client);
					}
				} else {
					clients.remove(client);
					notifyRemoved(client);
				}
			}

			// New facades are appended at the end, so order is not kept. A null from
			// createNewFacade leaves the element without a facade.
			for (final REF element : tempElements) {
				final CLIENT client = createNewFacade(element);
				if (client != null) {
					client.refresh();
					clients.add(client);
				}
			}
		}
	}

	/**
	 * Refresh the list and keep the sequence.
	 *
	 * @param referenceList
	 *            the domain objects
	 * @param clients
	 *            the facades to update
	 */
	public void refreshWithSequence(final List<REF> referenceList, final List<CLIENT> clients) {
		final List<REF> tempElements = new ArrayList<REF>();
		synchronized (referenceList) {
			tempElements.addAll(referenceList);
		}

		synchronized (clients) {
			final List<CLIENT> tempClients = new ArrayList<CLIENT>();
			tempClients.addAll(clients);

			// clients is rebuilt from scratch in referenceList order.
			clients.clear();
			elements: for (final REF element : tempElements) {
				CLIENT client = null;
				for (final Iterator<CLIENT> it = tempClients.iterator(); it.hasNext();) {
					final CLIENT temp = it.next();
					// Unlike refresh, matching here is by identity (==), not equals.
					if (temp != null && temp.getElement() == element) {
						// The rejected facade stays in tempClients, so it reaches notifyRemoved
						// below. The element gets no facade at all.
						if (!notifyChanged(temp)) {
							// the element is dropped from the list
							continue elements;
						}
						// Taking the facade out of tempClients marks it as reused, so each facade
						// serves at most one element.
						it.remove();
						client = temp;
						break;
					}
				}
				if (client == null) {
					client = createNewFacade(element);
				}
				if (client != null) {
					// Both reused and new facades are refreshed. Only this method calls
					// notifyRefreshed.
					client.refresh();
					notifyRefreshed(client);
					clients.add(client);
				}
			}

			// These are the facades whose element is gone by identity, or that notifyChanged
			// rejected.
			for (final CLIENT client : tempClients) {
				clients.remove(client);
				notifyRemoved(client);
			}
		}
	}

	/**
	 * Called from refreshWithSequence after a facade was refreshed.
	 * @param client
	 *            the refreshed facade
	 */
	protected void notifyRefreshed(final CLIENT client) {
		// do nothing by default
	}

	/**
	 * Called from refresh after an existing facade was removed.
	 * @param client
	 *            the removed facade
	 */
	protected void notifyRemoved(final CLIENT client) {
		// do nothing by default
	}

	/**
	 * Called from refresh before a facade would be updated.
	 * @param client
	 *            the facade to update
	 * @return false to remove the facade instead of updating it
	 */
	protected boolean notifyChanged(final CLIENT client) {
		// accept every change by default
		return true;
	}

	/**
	 * Create a new facade for this domain object.
	 *
	 * @param element
	 *            the reference to the domain object
	 * @return the created facade or null if there was no creation anymore
	 */
	protected abstract CLIENT createNewFacade(REF element);
}
