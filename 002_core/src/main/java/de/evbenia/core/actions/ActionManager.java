/*
 * Lazily created singleton that stores action handlers in lists keyed by the runtime class of each
 * handler's action, and searches one class's list to find actions or handlers. Lookup by name
 * returns the first match in the list, while getHandler matches only the exact action instance.
 */
package de.evbenia.core.actions;

import de.evbenia.core.logging.Logger;
import de.evbenia.core.utils.MapOfLists;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of action handlers, grouped by the class of their action.
 */
public class ActionManager {
	
	private static ActionManager singleton ;
	
	private MapOfLists<Class<? extends Action>,IActionHandler> actionMap = new MapOfLists<>();
	
	private ActionManager() {
		
	}
	
	public synchronized static ActionManager getDefault() {
		if( singleton == null ) {
			singleton = new ActionManager();
		}
		return singleton ;
	}
	
	public void registerAction( IActionHandler handler ) {
		Class<? extends Action> clazz = handler.getAction().getClass();
		Logger.debug(this,"register action: "+handler.getAction().name);
		actionMap.addElement(clazz, handler);
	}
	
	public List<Action> getActions( Class<? extends Action> clazz ) {
		List<IActionHandler> list = actionMap.getElements(clazz) ;
		List<Action> res = new ArrayList<>();
		for( IActionHandler x : list ) {
			res.add(x.getAction());
		}
		return res ;
	}
	
	/**
	 * Returns the first action in that class's list whose name matches, or null if none does.
	 */
	public Action getAction( Class<? extends Action> clazz, String name ) {
		for( IActionHandler x : actionMap.getElements(clazz) ) {
			Action act = x.getAction();
			if( act.name.equals(name) ) {
				return act ;
			}
		}
		return null ;
	}
	
	public IActionHandler getHandler( Action action ) {
		if( action != null ) {
			List<IActionHandler> list = actionMap.getElements(action.getClass()) ;
			for( IActionHandler x : list ) {
				// Compares by identity rather than equals, so a different action object with the
				// same name does not match.
				if( x.getAction() == action ) {
					return x ;
				}
			}
		}
		return null ;
	}

}
