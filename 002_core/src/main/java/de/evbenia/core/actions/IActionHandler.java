/*
 * Handler contract pairing one action with a description and a varargs run that may throw.
 */
package de.evbenia.core.actions;

public interface IActionHandler {
	
	public Action getAction() ;
	
	public String getActionDescription() ;
	
	public Object run(Object ... input ) throws Exception ;

}
