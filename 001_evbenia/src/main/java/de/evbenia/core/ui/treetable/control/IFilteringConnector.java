package de.evbenia.core.ui.treetable.control;

/**
 * Connector whose lines can be filtered. A true result means the line will be refreshed.
 */
public interface IFilteringConnector	{
	
	/**
	 * Filters the connector and its line elements.
	 * @return true if the filter was successful, i.e. if the line will be refreshed.
	 */
	boolean filter(TreeLine line);
	
}
