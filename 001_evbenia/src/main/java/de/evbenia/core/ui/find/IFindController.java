package de.evbenia.core.ui.find;

import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.notification.EventType;

/**
 * This interface describes all necessary methods to query an abstraction to make
 * the {@link FindDialog} searching and filtering in already set data of a client.
 */
public interface IFindController
{
	/** EventType, which tracks the search result and if the query is still ongoing. */
	public static final EventType FIND_MSG_STATE_CHANGED	= new EventType();
	/** EventType, which is fired, if the current hit can be filtered or not. */
	public static final EventType FIND_HIT_STATE_CHANGED	= new EventType();

	/** Get the current name of the client, which has any connection to this controller instance. */
	public II18nMsg getClientName();
	
	/** Set the current name of the client. */
	public void setClientName(II18nMsg msg);
	
	/**
	 * @return The current text of the client of the {@link IFindController}.
	 */
	public String getCurrentText();
	
	/**
	 * @param down True, if the search direction is forward.
	 */
	public boolean setDirection(boolean down);
	
	/**
	 * @param caseSensitive True, if the search has to be case sensitive.
	 */
	public void setCaseSensitive(boolean caseSensitive);
	
	/**
	 * @param text The current text to search.
	 */
	public void setSearchString(String text);
	
	/**
	 * @return True, if some results are yet queried.
	 */
	public boolean isSearching();

	/**
	 * @return The last search (persistent) messages.
	 */
	public String getLastSearchMessage();
	
	/**
	 * Resets the {@link IFindController} that a new search is possible. The {@link FindDialog}
	 * calls it if necessary. The implementing class has to ensure, that the settings are stored
	 * over the entire search process.
	 * 
	 * @param down True, if the direction of the search is downward.
	 * @param caseSensitive True, if the search is case sensitive.
	 * @param search The to search text.
	 */
	public void reset(boolean down,boolean caseSensitive,String search);
	
	/**
	 * Re-evaluates the results if the search string is already set. If that is not
	 * the case, no changes are made.
	 */
	public void findResults();

	/**
	 * The next hit, if any was detected previously, is scrolled up and marked.
	 * The direction is considered.
	 */
	public void markNextHit();
	
	/**
	 * @return The number of the current search results.
	 */
	public int getResultCount();
	
	/**
	 * If any newly calculated data can be added, this method might be called
	 * after the finding {@link IFindTarget} is changed or cleared.
	 */
	public void adjustIndex();

	/**
	 * If there were hits and the current search text was already evaluated, the possibility
	 * exists to filter results. This method queries for this case.
	 * @return True, if the results can be filtered.
	 */
	public boolean hasFilter();
	
	/**
	 * If there was some results found, the internal state is changed and the results are filtered
	 * or unfiltered to rebuild the shown {@link IFindTarget}.
	 */
	public void filterHits();
	
	/**
	 * A search was performed and the filters are active. All new data except the currently found 
	 * hit are discarded. The direction and the case sensitivity is ignored.
	 */
	public void recalculate();
}
