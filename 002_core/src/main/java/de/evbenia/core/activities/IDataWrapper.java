/*
 * Generic contract for objects that expose one wrapped element.
 */
package de.evbenia.core.activities;

public interface IDataWrapper<E> {
	
	public E getElement() ;

}
