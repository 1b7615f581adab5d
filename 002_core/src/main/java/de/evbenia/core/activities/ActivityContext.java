package de.evbenia.core.activities;

import de.evbenia.core.graphics.Dimension;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Elements an activity works on, with an optional primary element and toggle state.
 */
public class ActivityContext {

	public Object primaryElement ;
	
	protected final List<Object> elements = new ArrayList<>();
	
	public boolean toggle ;
	public Dimension mouseOffset ;

	public ActivityContext(Object element) {
		super();
		this.primaryElement = element ;
	}
	
	public List<Object> getElements() {
		// Returns a new list; the primary element is put first unless it is already among the
		// elements, where it keeps its place.
		List<Object> x = new ArrayList<>();
		if( !elements.isEmpty() ) {
			x.addAll(elements);
		}
		if( primaryElement != null && !x.contains(primaryElement)) {
			// primary element is always the first element
			x.add(0,primaryElement);
		}
		return x ;
	}
	
	public void add(Object element) {
		if( element == null ) {
			return ;
		}
		
		// Collections are added as they are, so their entries may duplicate existing ones; single
		// elements are moved to the end.
		if( element instanceof Collection<?> ) {
			elements.addAll((Collection<?>) element);
		} else {
			// To avoid to have the same object twice the object is
			// removed if it already exists
			this.elements.remove(element);
			this.elements.add(element);
		}
	}
}
