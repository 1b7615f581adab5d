package de.evbenia.core.facades;

import de.evbenia.core.activities.IDataWrapper;

/**
 * The wrapped domain object comes from IDataWrapper.getElement; ListRefreshHelper uses it to pair
 * each facade with its domain object.
 */
public interface IFacade <E> extends IDataWrapper<E> {

	/**
	 * Refresh the underlying domain object.
	 */
	public void refresh();

}
