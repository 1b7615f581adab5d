/*
 * Base for named actions whose equality, hash code and natural order come from the name alone; the
 * constructor rejects a null name.
 */
package de.evbenia.core.actions;

public abstract class Action implements Comparable<Action> {
	
	public final String name ;
	
	public Action(String name) {
		if( name == null ) {
			throw new de.evbenia.core.utils.InternalError("Action needs a name");
		}
		this.name = name ;
	}

	@Override
	public boolean equals(Object o) {
		// The subclass is not compared, so actions of different classes with the same name count
		// as equal.
		if( o instanceof Action && name.equals(((Action)o).name) ) {
			return true ;
		}
		return false ;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public int compareTo(Action o) {
		return name.compareTo(o.name);
	}
	
	public String toString() {
		return name ;
	}

}
