package de.evbenia.core.ui.treetable.control;

/**
 * Statistics of the model for the
 * visual representation. 
 */
public class TableStatistics
{
	/**
	 * Numbers of lines, that are visible, because they are expanded
	 * and the surrounding lines are expanded, too.
	 */
	public int visibleLines;
	/**
	 * Numbers of total lines of the model (including the invisible).
	 */
	public int totalLines;
	
	
	/**
	 * Numbers of currently selected lines.
	 */
	public int selectedLines;
	
	
	/** Reset the numbers and prepare for statistic readings. */
	public TableStatistics reset()
	{
		// selectedLines is left as it is; returns this so calls can be chained.
		this.visibleLines = 0;
		this.totalLines = 0;
		return this;
	}
}
